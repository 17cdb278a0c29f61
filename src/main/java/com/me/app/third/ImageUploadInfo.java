/*
 * An image path to upload or, when camBtn is set, the add-photo button, whose path holds a
 * drawable resource id as text.
 */
package com.me.app.third;

/**
 * 待上传的图片，camBtn为添加图片的按钮
 */
public class ImageUploadInfo {

	private String path;
	/**
	 * This is false after construction; the button entry sets it through setCamBtn.
	 */
	private boolean camBtn;

	public ImageUploadInfo(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public boolean isCamBtn() {
		return camBtn;
	}

	public void setCamBtn(boolean camBtn) {
		this.camBtn = camBtn;
	}
}
