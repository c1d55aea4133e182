// Stand-in for the host framework's logger: writes each line, with its level and thread, to standard output.
package com.brinofen.hilog4j;

public class Logger {
	private String name;

	public Logger(String name) {
		this.name = name;
	}

	public boolean isInfoEnabled() {
		return true;
	}

	public void info(String msg) {
		write("INFO", msg);
	}

	public void warn(String msg) {
		write("WARN", msg);
	}

	public void error(String msg, Throwable t) {
		write("ERROR", msg);
		t.printStackTrace(System.out);
	}

	private void write(String level, String msg) {
		System.out.println(level + " " + name + " [" + Thread.currentThread().getName() + "] " + msg);
	}
}
