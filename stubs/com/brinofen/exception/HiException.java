// Stand-in for the host framework's exception: made from a Throwable.
package com.brinofen.exception;

public class HiException extends Exception {
	public HiException(Throwable cause) {
		super(cause);
	}
}
