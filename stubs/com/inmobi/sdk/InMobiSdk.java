package com.inmobi.sdk;

import android.content.Context;

/** Stand-in for InMobi's InMobiSdk (no network; see adstubs.StandIn). */
public class InMobiSdk {
    /**
     * Empty here; InMobi's init starts the SDK for the account.
     */
    public static void init(Context context, String accountId) {
    }
}
