// Stand-in for the host framework's message context: the message being processed, current per thread.
package com.brinofen.message;

public class HiMessageContext {
	private static ThreadLocal<HiMessageContext> current = new ThreadLocal<HiMessageContext>();

	private HiMessage currentMsg;

	public static void setCurrentMessageContext(HiMessageContext ctx) {
		current.set(ctx);
	}

	public HiMessage getCurrentMsg() {
		return currentMsg;
	}

	public void setCurrentMsg(HiMessage msg) {
		this.currentMsg = msg;
	}
}
