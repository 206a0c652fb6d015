// Stand-in for the gtis platform's SysRequiredFieldsService.
package com.gtis.plat.service;

import java.util.List;

public interface SysRequiredFieldsService {
	List<String> getResourceRequiredFieldsByResourceName(String wfDfid, String activityDefinitionId, String cptName, String proid);
}
