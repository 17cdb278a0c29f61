/* Compile-only stand-in for the push SDK's internal class used by f.java. */
package cn.jiguang.b.b;

class h {
    static h a() {
        return null;
    }

    void b(byte[] bytes, String s, int n) {
    }

    void a(long l, String s, Object o) {
    }

    void b(i x) {
    }

    void a(i x) {
    }
}
