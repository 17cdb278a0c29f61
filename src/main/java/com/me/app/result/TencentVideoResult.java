/*
 * Result type that adds a list of TencentVideo entries to MobileResult.
 */
package com.me.app.result;

import com.me.app.model.TencentVideo;

import java.util.List;

public class TencentVideoResult extends MobileResult{
	
	private List<TencentVideo> video;

	public List<TencentVideo> getVideo() {
		return video;
	}

	public void setVideo(List<TencentVideo> video) {
		this.video = video;
	}

}
