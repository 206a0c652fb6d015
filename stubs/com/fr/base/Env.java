// Stand-in for FineReport's Env: a folder whose beans are read and written as "<path>\<dir>\<name>", joined as the reportlets join it.
package com.fr.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Env {
	private final String path;

	public Env(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public InputStream readBean(String name, String dir) throws IOException {
		File file = file(name, dir);
		return file.exists() ? new FileInputStream(file) : null;
	}

	public OutputStream writeBean(String name, String dir) throws IOException {
		File file = file(name, dir);
		file.getParentFile().mkdirs();
		return new FileOutputStream(file);
	}

	// "/" and "\" name the same file, as on the Windows servers the reportlets were written for
	private File file(String name, String dir) {
		return new File(path + ("\\" + dir + "\\" + name).replace('/', '\\'));
	}
}
