/*
 * Holds one img_id value, which has a getter and no setter.
 */
package com.me.app.model;

public class FileInfo {

	private long img_id;

	public long getImg_id() {
		return img_id;
	}
}
