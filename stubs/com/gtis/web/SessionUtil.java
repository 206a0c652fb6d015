// Stand-in for the gtis platform's SessionUtil: the logged-in user, set by the host.
package com.gtis.web;

import com.gtis.plat.vo.UserInfo;

public class SessionUtil {
	private static UserInfo currentUser;

	public static UserInfo getCurrentUser() {
		return currentUser;
	}

	public static void setCurrentUser(UserInfo user) {
		currentUser = user;
	}
}
