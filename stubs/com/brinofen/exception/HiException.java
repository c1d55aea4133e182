// Stand-in for the host framework's exception, which the lifecycle methods declare.
package com.brinofen.exception;

public class HiException extends Exception {
}
