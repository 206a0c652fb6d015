// Stand-in for FineReport's WorkBook: holds a template's XML, read and exported with dom4j.
package com.fr.main.impl;

import java.io.InputStream;
import java.io.OutputStream;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

import com.fr.main.TemplateWorkBook;
import com.fr.report.elementcase.TemplateElementCase;

public class WorkBook implements TemplateWorkBook {
	private Document document;

	public void readStream(InputStream in) throws Exception {
		document = new SAXReader().read(in);
	}

	public void export(OutputStream out) throws Exception {
		XMLWriter writer = new XMLWriter(out);
		writer.write(document);
		writer.flush();
	}

	public TemplateElementCase getTemplateReport(int index) {
		return new TemplateElementCase(document.getRootElement().elements("Report").get(index));
	}
}
