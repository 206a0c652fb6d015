// Stand-in for the gtis platform's SysAuthorService.
package com.gtis.plat.service;

import java.util.List;

import com.gtis.plat.vo.PfPartitionInfoVo;

public interface SysAuthorService {
	List<PfPartitionInfoVo> getTaskFormAuthorList(String taskId, String type, String rid);
}
