/*
 * User bean with id, name, phone and token. LoginActivity receives it inside UserResult and passes
 * it to MyApplication, and the tests read its phone and token there.
 */
package com.me.app.model;

public class User {

	private long id;
	private String name;
	private String phone;
	private String token;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
