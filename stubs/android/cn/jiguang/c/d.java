/* Compile-only stand-in for the push SDK's internal class used by f.java. */
package cn.jiguang.c;

public class d {
    public static void a(String tag, String msg) {
    }

    public static void c(String tag, String msg) {
    }

    public static void g(String tag, String msg) {
    }

    public static void h(String tag, String msg) {
    }
}
