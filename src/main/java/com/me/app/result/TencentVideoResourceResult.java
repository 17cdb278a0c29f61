/*
 * Result type that adds a single TencentVideo and a list of its TencentVideoResource entries to
 * the fields inherited from MobileResult.
 */
package com.me.app.result;

import com.me.app.model.TencentVideo;
import com.me.app.model.TencentVideoResource;

import java.util.List;

public class TencentVideoResourceResult extends MobileResult{
	
	private TencentVideo video;
	private List<TencentVideoResource> resource;
	
	public TencentVideo getVideo() {
		return video;
	}
	public void setVideo(TencentVideo video) {
		this.video = video;
	}
	public List<TencentVideoResource> getResource() {
		return resource;
	}
	public void setResource(List<TencentVideoResource> resource) {
		this.resource = resource;
	}

}
