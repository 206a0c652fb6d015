// Stand-in for the gtis platform's Container: beans by name; an unknown name answers null.
package com.gtis.spring;

import java.util.HashMap;
import java.util.Map;

public class Container {
	private static final Map<String, Object> beans = new HashMap<String, Object>();

	public static Object getBean(String name) {
		return beans.get(name);
	}

	public static void registerBean(String name, Object bean) {
		beans.put(name, bean);
	}
}
