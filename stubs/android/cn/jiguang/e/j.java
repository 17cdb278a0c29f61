/* Compile-only stand-in for the push SDK's internal class used by f.java. */
package cn.jiguang.e;

public class j {
    public static boolean a(String s) {
        return false;
    }
}
