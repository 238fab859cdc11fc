/*
 * Wraps the followed-routes JSON text returned with a user's settings.
 */
package com.vallavia;

/**
 * 服务器返回的用户设置，favroads为关注路线列表的JSON文本
 */
public class UserSettingBean {
	private String favroads;

	public String getFavroads() {
		return favroads;
	}

	public void setFavroads(String favroads) {
		this.favroads = favroads;
	}
}
