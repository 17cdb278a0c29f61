/* Compile-only stand-in for the push SDK's internal class used by f.java. */
package cn.jiguang.b.d;

import android.content.Context;

public class h {
    public static h a() {
        return null;
    }

    public void a(Context context) {
    }
}
