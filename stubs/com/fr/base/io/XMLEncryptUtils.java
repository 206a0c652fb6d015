// Stand-in for FineReport's XMLEncryptUtils: templates here are plain XML, so the stream is handed on as it is.
package com.fr.base.io;

import java.io.InputStream;

public class XMLEncryptUtils {
	public static InputStream decodeInputStream(InputStream in) {
		return in;
	}
}
