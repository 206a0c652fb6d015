// Stand-in for FineReport's Reportlet: what the report server calls for a request.
package com.fr.web.core;

import com.fr.main.TemplateWorkBook;
import com.fr.web.WebletException;
import com.fr.web.request.ReportletRequest;

public abstract class Reportlet {
	public abstract TemplateWorkBook createReport(ReportletRequest reportletRequest) throws WebletException;
}
