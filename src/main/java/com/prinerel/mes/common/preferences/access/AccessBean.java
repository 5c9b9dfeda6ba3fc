/*
 * Holds the saved login: user name, password, and two switches for remembering the password and
 * logging in automatically. It is Serializable with a fixed serialVersionUID, so stored copies
 * stay readable only as far as Java serialization's compatible changes allow.
 */
package com.prinerel.mes.common.preferences.access;

import java.io.Serializable;

/**
 * 登录信息: 用户名, 密码, 记住密码, 自动登录
 * 
 */
public class AccessBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String username;
	private String password;
	private boolean rememberPassword;
	private boolean autoLogin;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isRememberPassword() {
		return rememberPassword;
	}

	public void setRememberPassword(boolean rememberPassword) {
		this.rememberPassword = rememberPassword;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
}
