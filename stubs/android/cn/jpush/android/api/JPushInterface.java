/* Stand-in for the JPush push SDK entry point (plain stand-in, never started). */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    // Does nothing: push is not part of this build's runs.
    public static void init(Context context) {
    }
}
