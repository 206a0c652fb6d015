// Stand-in for FineReport's Inter: no translations here; a text is its key.
package com.fr.general;

public class Inter {
	public static String getLocText(String key) {
		return key;
	}
}
