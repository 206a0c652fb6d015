// Stand-in for FineReport's FRContext: holds the current Env, set by the host.
package com.fr.base;

public class FRContext {
	private static Env currentEnv;

	public static Env getCurrentEnv() {
		return currentEnv;
	}

	public static void setCurrentEnv(Env env) {
		currentEnv = env;
	}
}
