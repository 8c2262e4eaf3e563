// Stand-in for the RxTool utility library's entry point: keeps the application context.
package com.vondear.rxtool;

import android.content.Context;

public class RxTool {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
