/*
 * Reflective job target: `diHola` logs the current thread name, sleeps two seconds, logs again and
 * returns the string given to the constructor, which is null for the default constructor.
 */
package com.solmevo.r01f.process;

import com.solmevo.r01f.log.R01FLog;

public class TestJobPerformer {

	private String str;
	
	public TestJobPerformer(){}
	
	public TestJobPerformer(String newStr) {
		str = newStr;
	}
	
	public String diHola() {
		try {
			R01FLog.to("r01f.test").info("...Comienza la ejecución del trabajo: " + Thread.currentThread().getName());
			// An interrupted sleep is printed, and `str` is still returned.
			Thread.sleep(2000);
			R01FLog.to("r01f.test").info("...Trabajo ejecutado: " + Thread.currentThread().getName());
		}
		catch(Exception ex) {
			ex.printStackTrace(System.out);
		}
		return str;
	}
}
