/*
 * Result type that adds a list of FileInfo under the items key.
 */
package com.me.app.result;

import com.me.app.model.FileInfo;

import java.util.List;

public class FileInfoListResult extends MobileResult {

	private List<FileInfo> items;

	public List<FileInfo> getItems() {
		return items;
	}
}
