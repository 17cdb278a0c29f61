/* Compile-only stand-in for the push SDK's internal class used by f.java. */
package cn.jiguang.b.d;

import android.content.Context;

public class c {
    public static void a(Context context, int n) {
    }
}
