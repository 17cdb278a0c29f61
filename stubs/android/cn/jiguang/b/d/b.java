/* Compile-only stand-in for the push SDK's internal class used by f.java. */
package cn.jiguang.b.d;

import android.content.Context;
import android.os.Bundle;

public class b {
    public static b a() {
        return null;
    }

    public static void a(Context context, String s, Bundle bundle) {
    }
}
