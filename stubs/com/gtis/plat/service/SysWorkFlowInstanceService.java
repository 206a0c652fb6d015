// Stand-in for the gtis platform's SysWorkFlowInstanceService.
package com.gtis.plat.service;

import com.gtis.plat.vo.PfWorkFlowInstanceVo;

public interface SysWorkFlowInstanceService {
	PfWorkFlowInstanceVo getWorkflowInstance(String wiid);

	PfWorkFlowInstanceVo getWorkflowInstanceByProId(String proid);
}
