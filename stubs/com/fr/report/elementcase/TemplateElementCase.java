// Stand-in for FineReport's TemplateElementCase: a template's Report element and its cells.
package com.fr.report.elementcase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;

import com.fr.report.cell.TemplateCellElement;

public class TemplateElementCase {
	private final Element report;

	public TemplateElementCase(Element report) {
		this.report = report;
	}

	public Iterator<TemplateCellElement> cellIterator() {
		List<TemplateCellElement> cells = new ArrayList<TemplateCellElement>();
		for (Element cell : report.element("CellElementList").elements("C")) {
			cells.add(new TemplateCellElement(cell));
		}
		return cells.iterator();
	}
}
