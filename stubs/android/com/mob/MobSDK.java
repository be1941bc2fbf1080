/*
 * Stand-in for MobSDK (com.mob), the base of ShareSDK (see cn.sharesdk.framework.Platform): init
 * keeps the application context that the sharing service uses.
 */
package com.mob;

import android.content.Context;

public final class MobSDK {
    private static Context context;

    private MobSDK() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** The context given to init, or null before it. */
    public static Context getContext() {
        return context;
    }
}
