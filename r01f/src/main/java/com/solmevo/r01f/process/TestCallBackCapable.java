/*
 * Callback that reports results for tests: exceptions go to standard output, while responses and
 * completion messages go to the r01f.test log, tagged with the current thread name.
 */
package com.solmevo.r01f.process;

import com.solmevo.r01f.log.R01FLog;

public class TestCallBackCapable 
	 implements CallBackCapable {

	public void receiveException(final Throwable th) {
		th.printStackTrace(System.out);
	}
	public void receiveResponse(final Object obj) {
		R01FLog.to("r01f.test").info("\t" + Thread.currentThread().getName() + ">>Respuesta Recibida:\t" + obj);
	}

	public void operationCompleted (final String result) { 
		R01FLog.to("r01f.test").info("\t" + Thread.currentThread().getName() + ">>Operation Completed:\t" + result + " - " + Thread.currentThread().getName());
	}
}
