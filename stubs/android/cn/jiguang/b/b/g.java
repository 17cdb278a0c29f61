/* Compile-only stand-in for the push SDK's internal class used by f.java. */
package cn.jiguang.b.b;

import java.util.concurrent.atomic.AtomicBoolean;

class g {
    static AtomicBoolean b_3 = new AtomicBoolean();
}
