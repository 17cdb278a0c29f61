/*
 * Song bean with a name, a music_man value that MusicAdapter shows as the singer, and a url.
 */
package com.me.app.model;

public class Music {

	private String name;
	private String music_man;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMusic_man() {
		return music_man;
	}

	public void setMusic_man(String music_man) {
		this.music_man = music_man;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
