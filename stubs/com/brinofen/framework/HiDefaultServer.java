// Stand-in for the host framework's server: it has a name, a log and a context holding SVR.name, and its
// processing only logs the message it is handed.
package com.brinofen.framework;

import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiMessageContext;

public class HiDefaultServer {
	private String name;
	private Logger log;
	private HiContext serverContext = new HiContext();

	public HiDefaultServer(String name) {
		this.name = name;
		this.log = new Logger(name);
		serverContext.setProperty("SVR.name", name);
	}

	public String getName() {
		return name;
	}

	public Logger getLog() {
		return log;
	}

	public HiContext getServerContext() {
		return serverContext;
	}

	public void process(HiMessageContext ctx) {
		log.info("process:[" + ctx.getCurrentMsg() + "]");
	}
}
