// Stand-in for the host framework's lifecycle listener, which it fires on each plug-in.
package com.brinofen.framework.event;

import com.brinofen.exception.HiException;

public interface IServerEventListener {
	void serverInit(ServerEvent event) throws HiException;

	void serverStart(ServerEvent event) throws HiException;

	void serverStop(ServerEvent event) throws HiException;

	void serverDestroy(ServerEvent event) throws HiException;

	void serverPause(ServerEvent event);

	void serverResume(ServerEvent event);
}
