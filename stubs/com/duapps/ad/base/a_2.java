package com.duapps.ad.base;

import android.content.Context;

/**
 * Stand-in for the DU Ad Platform (Baidu) SDK's initialiser (scrambled name as in this project's
 * build of the SDK): a(context, json) initialises; nothing is contacted.
 */
public class a_2 {
    public static void a(Context context, String placementsJson) {
    }
}
