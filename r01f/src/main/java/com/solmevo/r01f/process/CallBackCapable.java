package com.solmevo.r01f.process;

/**
 * Objeto que recibe el resultado de un {@link Job} o la excepción con la que terminó.
 */
public interface CallBackCapable {
	public void receiveResponse(Object result);
	public void receiveException(Throwable th);
}
