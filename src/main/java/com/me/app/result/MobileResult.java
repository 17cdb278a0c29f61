/*
 * Base of the result classes: a resultCode and a resultMessage, read-only.
 */
package com.me.app.result;

/**
 * 接口返回的基本结果：resultCode大于0为成功
 */
public class MobileResult {

	private int resultCode;
	private String resultMessage;

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMessage() {
		return resultMessage;
	}
}
