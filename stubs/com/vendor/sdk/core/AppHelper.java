package com.vendor.sdk.core;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's banner helper, which the original app built in first.onCreate and
 * showed over the game. This stand-in shows nothing.
 */
public class AppHelper
{
    public AppHelper(Activity activity, int backgroundColor, int textColor, int extra) {
    }

    public void show() {
    }
}
