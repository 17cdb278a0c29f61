/*
 * Result parsed by LoginActivity; its user is saved when resultCode is positive.
 */
package com.me.app.result;

import com.me.app.model.User;

/**
 * 登录结果
 */
public class UserResult extends MobileResult {

	private User user;

	public User getUser() {
		return user;
	}
}
