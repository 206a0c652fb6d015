// Stand-in for FineReport's Style: a cell's background.
package com.fr.base;

import com.fr.base.background.ColorBackground;

public class Style {
	private final ColorBackground background;

	public Style(ColorBackground background) {
		this.background = background;
	}

	public ColorBackground getBackground() {
		return background;
	}

	public Style deriveBackground(ColorBackground background) {
		return new Style(background);
	}
}
