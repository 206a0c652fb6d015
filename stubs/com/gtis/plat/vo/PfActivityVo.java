// Stand-in for the gtis platform's PfActivityVo.
package com.gtis.plat.vo;

public class PfActivityVo {
	private final String activityDefinitionId;

	public PfActivityVo(String activityDefinitionId) {
		this.activityDefinitionId = activityDefinitionId;
	}

	public String getActivityDefinitionId() {
		return activityDefinitionId;
	}
}
