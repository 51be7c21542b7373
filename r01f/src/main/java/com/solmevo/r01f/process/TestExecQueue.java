/*
 * Small driver for the queue base class. It supplies a `service` implementation that only logs the
 * item it receives, and a `main` that builds a queue with bounds 0 and 5 and pushes fifty strings
 * into it. When `service` runs for each pushed item is decided by the inherited queue code; this
 * class only exercises it.
 */
package com.solmevo.r01f.process;

import com.solmevo.r01f.log.R01FLog;

public class TestExecQueue extends AbstractExecQueue {
	
	public TestExecQueue() {
		super();
	}
	
	public TestExecQueue(int limInf, int limSup) {
		super(limInf,limSup);
	}

	/**
	 * The cast assumes every queued object is a `String`; any other type throws
	 * `ClassCastException` here, and `main` only pushes strings.
	 */
	public void service(Object obj) {
		R01FLog.to("r01f.test").info(">>>>>>>>Sirviendo a " + (String)obj);
	}
	
	public static void main(String[] args) {
		try {
			// A single catch covers construction and all fifty pushes, so the first exception
			// skips the remaining pushes and is only logged.
			TestExecQueue testEQ = new TestExecQueue(0,5);
			testEQ.push("Objeto 1");
			testEQ.push("Objeto 2");
			testEQ.push("Objeto 3");
			testEQ.push("Objeto 4");
			testEQ.push("Objeto 5");
			testEQ.push("Objeto 6");
			testEQ.push("Objeto 7");
			testEQ.push("Objeto 8");
			testEQ.push("Objeto 9");
			testEQ.push("Objeto 10");
			testEQ.push("Objeto 11");
			testEQ.push("Objeto 12");
			testEQ.push("Objeto 13");
			testEQ.push("Objeto 14");
			testEQ.push("Objeto 15");
			testEQ.push("Objeto 16");
			testEQ.push("Objeto 17");
			testEQ.push("Objeto 18");
			testEQ.push("Objeto 19");
			testEQ.push("Objeto 20");
			testEQ.push("Objeto 21");
			testEQ.push("Objeto 22");
			testEQ.push("Objeto 23");
			testEQ.push("Objeto 24");
			testEQ.push("Objeto 25");
			testEQ.push("Objeto 26");
			testEQ.push("Objeto 27");
			testEQ.push("Objeto 28");
			testEQ.push("Objeto 29");
			testEQ.push("Objeto 30");
			testEQ.push("Objeto 31");
			testEQ.push("Objeto 32");
			testEQ.push("Objeto 33");
			testEQ.push("Objeto 34");
			testEQ.push("Objeto 35");
			testEQ.push("Objeto 36");
			testEQ.push("Objeto 37");
			testEQ.push("Objeto 38");
			testEQ.push("Objeto 39");
			testEQ.push("Objeto 40");
			testEQ.push("Objeto 41");
			testEQ.push("Objeto 42");
			testEQ.push("Objeto 43");
			testEQ.push("Objeto 44");
			testEQ.push("Objeto 45");
			testEQ.push("Objeto 46");
			testEQ.push("Objeto 47");
			testEQ.push("Objeto 48");
			testEQ.push("Objeto 49");
			testEQ.push("Objeto 50");
			
		}
		catch(Exception ex) {
			R01FLog.to("r01f.test").info("EXCEPTION!!!!: " + ex.toString());
		}

	}

}
