// Stand-in for the host framework's string manager: formats the strings of LocalStrings.properties.
package com.brinofen.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class HiStringManager {
	private static HiStringManager manager = new HiStringManager();

	private ResourceBundle bundle = ResourceBundle.getBundle("com.brinofen.util.LocalStrings");

	public static HiStringManager getManager() {
		return manager;
	}

	public String getString(String key, Object[] args) {
		return MessageFormat.format(bundle.getString(key), args);
	}
}
