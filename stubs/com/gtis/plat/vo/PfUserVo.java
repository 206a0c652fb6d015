// Stand-in for the gtis platform's PfUserVo.
package com.gtis.plat.vo;

public class PfUserVo {
	private final String loginName;

	public PfUserVo(String loginName) {
		this.loginName = loginName;
	}

	public String getLoginName() {
		return loginName;
	}
}
