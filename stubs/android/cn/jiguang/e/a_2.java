/* Compile-only stand-in for the push SDK's internal class used by f.java. */
package cn.jiguang.e;

import android.content.Context;

public class a_2 {
    public static void h(Context context) {
    }
}
