/* Compile-only stand-in for the push SDK's internal class used by f.java. */
package cn.jiguang.b.b;

public class a {
    public static int b;
}
