package com.solmevo.r01f.log;

/**
 * Logger sencillo de texto: se arranca, se escribe y se para.
 */
public interface SimpleLogger {
	public void start();
	public void write(String text);
	public void writeln(String text);
	public void writeln();
	public void stop();
}
