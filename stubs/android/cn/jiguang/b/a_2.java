/* Compile-only stand-in for the push SDK's internal class used by f.java. */
package cn.jiguang.b;

public class a_2 {
    public static String a_4;
}
