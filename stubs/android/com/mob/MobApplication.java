/* Stand-in for the SMS SDK's application base class (plain stand-in). */
package com.mob;

/**
 * Empty here, while the SDK's class sets up the SDK.
 */
public class MobApplication extends android.app.Application {
}
