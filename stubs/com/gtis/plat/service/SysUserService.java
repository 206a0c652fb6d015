// Stand-in for the gtis platform's SysUserService.
package com.gtis.plat.service;

import com.gtis.plat.vo.PfUserVo;

public interface SysUserService {
	PfUserVo getUserVo(String userId);
}
