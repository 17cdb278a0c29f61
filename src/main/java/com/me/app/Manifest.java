/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.me.app;

/**
 * 应用清单类
 * 
 *
 */
public final class Manifest {
	  
	public static final class permission {
		public static final String JPUSH_MESSAGE="com.me.app.permission.JPUSH_MESSAGE";
	}
}
