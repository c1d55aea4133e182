// Stand-in for the host framework's lifecycle event: the server that fires it, its log and context.
package com.brinofen.framework.event;

import com.brinofen.framework.HiContext;
import com.brinofen.framework.HiDefaultServer;
import com.brinofen.hilog4j.Logger;

public class ServerEvent {
	private HiDefaultServer server;

	public ServerEvent(HiDefaultServer server) {
		this.server = server;
	}

	public Logger getLog() {
		return server.getLog();
	}

	public HiDefaultServer getServer() {
		return server;
	}

	public HiContext getServerContext() {
		return server.getServerContext();
	}
}
