/*
 * Holds an image path with only a getter; each Note carries a list of these.
 */
package com.me.app.model;

public class ImageInfo {

	private String path;

	public String getPath() {
		return path;
	}
}
