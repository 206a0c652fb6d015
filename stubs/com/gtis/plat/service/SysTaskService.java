// Stand-in for the gtis platform's SysTaskService.
package com.gtis.plat.service;

import com.gtis.plat.vo.PfActivityVo;
import com.gtis.plat.vo.PfTaskVo;

public interface SysTaskService {
	PfTaskVo getTask(String taskId);

	PfActivityVo getActivity(String activityId);
}
