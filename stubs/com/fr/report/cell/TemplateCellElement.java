// Stand-in for FineReport's TemplateCellElement: a cell's C element, its widget and its background colour.
package com.fr.report.cell;

import java.awt.Color;

import org.dom4j.Element;

import com.fr.base.Style;
import com.fr.base.background.ColorBackground;

public class TemplateCellElement {
	private final Element cell;

	public TemplateCellElement(Element cell) {
		this.cell = cell;
	}

	public Widget getWidget() {
		Element name = (Element) cell.selectSingleNode("Widget/WidgetName");
		return name == null ? null : new Widget(name.attributeValue("name"));
	}

	public Style getStyle() {
		String color = cell.attributeValue("background");
		return new Style(color == null ? null : ColorBackground.getInstance(Color.decode(color)));
	}

	public void setStyle(Style style) {
		ColorBackground background = style.getBackground();
		cell.addAttribute("background", background == null ? null : String.format("#%06x", background.getColor().getRGB() & 0xffffff));
	}
}
