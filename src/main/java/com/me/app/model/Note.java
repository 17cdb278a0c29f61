/*
 * Note record with an id, content, create_time kept as a string, create_user as a long and a list
 * of ImageInfo.
 */
package com.me.app.model;

import java.util.List;

public class Note {

	private long id;
	private String content;
	private String create_time;
	private long create_user;
	private List<ImageInfo> images;

	public long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public long getCreate_user() {
		return create_user;
	}

	public List<ImageInfo> getImages() {
		return images;
	}
}
