/* Compile-only stand-in for the push SDK's internal class used by f.java. */
package cn.jiguang.b.b;

import android.content.Context;

class e {
    Context h_2;
    i a_4;

    void e() {
    }

    static void access$4000(e x) {
    }

    static void access$3900(e x, boolean b) {
    }

    static void access$4100(e x, long l) {
    }

    static void access$4300(e x, long l) {
    }

    static void access$3700(e x, long l) {
    }

    static void access$3800(e x, long l, int n) {
    }

    static void access$4400(e x) {
    }
}
