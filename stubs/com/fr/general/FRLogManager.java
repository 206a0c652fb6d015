// Stand-in for FineReport's FRLogManager: no resource log here; exceptions are handed back as they are.
package com.fr.general;

public class FRLogManager {
	public static void declareResourceReadStart(String name) {
	}

	public static void declareResourceReadEnd() {
	}

	public static void declareResourceWriteStart(String name) {
	}

	public static void declareResourceWriteEnd() {
	}

	public static Exception createLogPackedException(Exception e) {
		return e;
	}
}
