package com.mobpower.a.a;

import android.content.Context;

/** Stand-in for MobPower's SDK entry (scrambled name as in this project's build): a(...) initialise. */
public class e {
    public static void a(Context context, int mode) {
    }

    public static void a(Context context, String appId, String appKey) {
    }
}
