// Stand-in for FineReport's widget of a cell: its name.
package com.fr.report.cell;

public class Widget {
	private final String widgetName;

	public Widget(String widgetName) {
		this.widgetName = widgetName;
	}

	public String getWidgetName() {
		return widgetName;
	}
}
