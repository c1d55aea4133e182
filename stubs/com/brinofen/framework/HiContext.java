// Stand-in for the host framework's server context: string properties by name.
package com.brinofen.framework;

import java.util.Properties;

public class HiContext extends Properties {
	public String getStrProp(String name) {
		return getProperty(name);
	}
}
