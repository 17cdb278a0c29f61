/* Stand-in for the FlycoTabLayout library (not served by any registry): data for one tab. */
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
