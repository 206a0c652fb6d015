// Stand-in for the gtis platform's PfTaskVo.
package com.gtis.plat.vo;

public class PfTaskVo {
	private final String activityId;

	public PfTaskVo(String activityId) {
		this.activityId = activityId;
	}

	public String getActivityId() {
		return activityId;
	}
}
