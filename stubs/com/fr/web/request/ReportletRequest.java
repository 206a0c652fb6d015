// Stand-in for FineReport's ReportletRequest: a request's parameters.
package com.fr.web.request;

import java.util.Map;

public class ReportletRequest {
	private final Map<String, Object> parameters;

	public ReportletRequest(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

	public Object getParameter(String name) {
		return parameters.get(name);
	}
}
