// Stand-in for the gtis platform's logged-in user.
package com.gtis.plat.vo;

public class UserInfo {
	private final String id;

	public UserInfo(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
