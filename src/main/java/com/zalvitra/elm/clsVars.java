/*
 * Holds app-wide static state: a token string and the current activity.
 */
package com.zalvitra.elm;

import android.app.Activity;

public class clsVars {
    public static String token = "";
    public static Activity activity;
}
