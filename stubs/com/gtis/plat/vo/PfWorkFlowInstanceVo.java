// Stand-in for the gtis platform's PfWorkFlowInstanceVo.
package com.gtis.plat.vo;

public class PfWorkFlowInstanceVo {
	private final String workflowDefinitionId;

	public PfWorkFlowInstanceVo(String workflowDefinitionId) {
		this.workflowDefinitionId = workflowDefinitionId;
	}

	public String getWorkflowDefinitionId() {
		return workflowDefinitionId;
	}
}
