// Stand-in for FineReport's ModuleContext: there are no modules to start here.
package com.fr.general;

public class ModuleContext {
	public static void startModule(String className) {
	}
}
