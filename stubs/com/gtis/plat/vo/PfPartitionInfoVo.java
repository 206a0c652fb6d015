// Stand-in for the gtis platform's PfPartitionInfoVo: an element permission.
package com.gtis.plat.vo;

public class PfPartitionInfoVo {
	private final String elementName;
	private final int operateType;

	public PfPartitionInfoVo(String elementName, int operateType) {
		this.elementName = elementName;
		this.operateType = operateType;
	}

	public String getElementName() {
		return elementName;
	}

	public int getOperateType() {
		return operateType;
	}
}
