// Stand-in for the gtis platform's AppConfig: its settings are Java system properties here.
package com.gtis.config;

public class AppConfig {
	public static String getProperty(String name) {
		return System.getProperty(name);
	}
}
