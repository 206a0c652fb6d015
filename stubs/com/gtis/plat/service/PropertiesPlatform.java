// Stand-in for the gtis platform's services: answers from a properties data file that takes the place of the platform's database.
package com.gtis.plat.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.gtis.plat.vo.PfActivityVo;
import com.gtis.plat.vo.PfPartitionInfoVo;
import com.gtis.plat.vo.PfTaskVo;
import com.gtis.plat.vo.PfUserVo;
import com.gtis.plat.vo.PfWorkFlowInstanceVo;

public class PropertiesPlatform implements SysAuthorService, SysRequiredFieldsService, SysTaskService, SysWorkFlowInstanceService, SysUserService {
	private final Properties data = new Properties();

	public PropertiesPlatform(File file) throws IOException {
		Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
		try {
			data.load(reader);
		} finally {
			reader.close();
		}
	}

	public PfWorkFlowInstanceVo getWorkflowInstance(String wiid) {
		String workflowDefinitionId = data.getProperty("wiid." + wiid);
		return workflowDefinitionId == null ? null : new PfWorkFlowInstanceVo(workflowDefinitionId);
	}

	public PfWorkFlowInstanceVo getWorkflowInstanceByProId(String proid) {
		String workflowDefinitionId = data.getProperty("proid." + proid);
		return workflowDefinitionId == null ? null : new PfWorkFlowInstanceVo(workflowDefinitionId);
	}

	public PfTaskVo getTask(String taskId) {
		String activityId = data.getProperty("task." + taskId);
		return activityId == null ? null : new PfTaskVo(activityId);
	}

	public PfActivityVo getActivity(String activityId) {
		String activityDefinitionId = data.getProperty("activity." + activityId);
		return activityDefinitionId == null ? null : new PfActivityVo(activityDefinitionId);
	}

	public PfUserVo getUserVo(String userId) {
		String loginName = data.getProperty("user." + userId);
		return loginName == null ? null : new PfUserVo(loginName);
	}

	public List<PfPartitionInfoVo> getTaskFormAuthorList(String taskId, String type, String rid) {
		List<PfPartitionInfoVo> authors = new ArrayList<PfPartitionInfoVo>();
		for (String author : list("author." + taskId + "." + type + "." + rid)) {
			int colon = author.lastIndexOf(':');
			authors.add(new PfPartitionInfoVo(author.substring(0, colon), Integer.parseInt(author.substring(colon + 1))));
		}
		return authors;
	}

	public List<String> getResourceRequiredFieldsByResourceName(String wfDfid, String activityDefinitionId, String cptName, String proid) {
		return list("required." + wfDfid + "." + activityDefinitionId + "." + cptName);
	}

	// the comma-separated values of a key; none where the key is missing
	public List<String> list(String key) {
		List<String> values = new ArrayList<String>();
		for (String value : data.getProperty(key, "").split(",")) {
			if (value.trim().length() > 0) {
				values.add(value.trim());
			}
		}
		return values;
	}
}
