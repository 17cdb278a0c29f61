/*
 * A video's name and img value; VideoAdapter shows the name and loads the image.
 */
package com.me.app.model;

public class TencentVideo {

	private String name;
	private String img;

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}
}
