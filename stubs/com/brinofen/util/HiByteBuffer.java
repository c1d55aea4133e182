// Stand-in for the host framework's byte buffer: holds a message body.
package com.brinofen.util;

public class HiByteBuffer {
	private byte[] bytes;

	public HiByteBuffer(byte[] bytes) {
		this.bytes = bytes;
	}

	public String toString() {
		return new String(bytes);
	}
}
