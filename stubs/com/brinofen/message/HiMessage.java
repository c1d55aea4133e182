// Stand-in for the host framework's message: type, head items and body, with a request id of its own.
package com.brinofen.message;

import com.brinofen.util.HiByteBuffer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class HiMessage {
	private static AtomicLong lastId = new AtomicLong();

	private String requestId;
	private String type;
	private Map<String, Object> head = new LinkedHashMap<String, Object>();
	private HiByteBuffer body;

	public HiMessage(String serverName, String type) {
		this.requestId = serverName + "-" + lastId.incrementAndGet();
		this.type = type;
	}

	public void setHeadItem(String name, Object value) {
		head.put(name, value);
	}

	public void setBody(HiByteBuffer body) {
		this.body = body;
	}

	public String getRequestId() {
		return requestId;
	}

	public String toString() {
		return "id=" + requestId + " type=" + type + " head=" + head + " body=" + body;
	}
}
