// Stand-in for FineReport's TemplateWorkBookIO: reads a template from the env's reportlets; null where there is none.
package com.fr.io;

import java.io.InputStream;

import com.fr.base.Env;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;

public class TemplateWorkBookIO {
	public static TemplateWorkBook readTemplateWorkBook(Env env, String name) throws Exception {
		InputStream in = env.readBean(name, "reportlets");
		if (in == null) {
			return null;
		}
		WorkBook workBook = new WorkBook();
		try {
			workBook.readStream(in);
		} finally {
			in.close();
		}
		return workBook;
	}
}
