/*
 * Probes the camera by opening it and writing back its own parameters. Any exception means
 * unavailable, and an opened camera is always released.
 */
package com.me.app.util;

import android.hardware.Camera;

/**
 * 相机是否可用：能打开相机即可用（被禁用或无权限时打开失败）
 */
public class CheckCameraPermission {

	public static boolean cameraIsCanUse() {
		Camera camera = null;
		try {
			camera = Camera.open();
			camera.setParameters(camera.getParameters());
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (camera != null) {
				camera.release();
			}
		}
	}
}
