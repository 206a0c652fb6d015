// Stand-in for FineReport's TemplateWorkBook: a template's reports.
package com.fr.main;

import com.fr.report.elementcase.TemplateElementCase;

public interface TemplateWorkBook {
	TemplateElementCase getTemplateReport(int index);
}
