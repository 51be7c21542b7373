/*
 * Timing harness: each of 100 iterations builds a new TestAPI, gets a TestBzd through the
 * inherited lookup methods, calls it and prints what it returns, then the total wall-clock time is
 * printed.
 */
package com.solmevo.r01f.businessdelegate.test;

import com.solmevo.r01f.businessdelegate.BaseAPI;

import java.util.Date;

public class TestAPI extends BaseAPI {

	public static void main(final String[] args) {
		try {
			long t1 = System.currentTimeMillis();
			
			int testTimes = 100;
			
			// As set, only the class-based delegate runs on each iteration; the EJB and RPC
			// servlet blocks are skipped.
			boolean doClassBzdTest = true;
				boolean doEJBBzdTest = false;
			boolean doRPCServletTest = false;
			
			for (int i = 0; i < testTimes; i++) {	
				TestAPI api = new TestAPI();
				TestBzd bzd = null;				
				
				if (doClassBzdTest) {
					// The result is cast to TestBzd, so a lookup returning another type throws
					// ClassCastException into the outer catch.
					bzd = (TestBzd)api.getClassBzd("com.solmevo.r01f.businessdelegate.test.TestBzd",
												   "com.solmevo.r01f.businessdelegate.test.TestObj");
					System.out.println(new StringBuffer("Directo Clase: ").append(bzd.doSomething("Obj")).toString());	
				}
				
				if (doEJBBzdTest) {
					bzd = (TestBzd)api.getBzd("r01f","testEJBBZD");
					System.out.println(new StringBuffer("EJB: ").append(bzd.doSomething("EJB")).toString());
				}
				
				if (doRPCServletTest) {
					bzd = (TestBzd)api.getBzd("r01f","testRPCServletBZD");
					System.out.println(new StringBuffer("RPCServlet: ").append(bzd.doSomething("Master Blaster!!!")).toString());
					System.out.println(new StringBuffer("RPCServlet: ").append(bzd.doOtherThings(new Long(1234),new Double(12.12),"Hola caracola")).toString());
					System.out.println(new StringBuffer("RPCServlet: ").append(bzd.doComplexThings(5,new TestComplexObj("hola",45,"caracola"))).toString());
					System.out.println(new StringBuffer("RPCServlet: ").append(bzd.doSomethingWrong(new Date())).toString());
				}		
			}
			
			long t2 = System.currentTimeMillis();
			
			// Seconds use integer division, so 2500 ms prints as "2sg - 2500msg".
			System.out.println(new StringBuffer("\r\n\r\nTime Elapsed: " )
					  				.append((t2 - t1) / 1000).append("sg - ")
					  				.append(t2 - t1).append("msg").toString());
			
		} catch (Exception ex) {
			// Any exception stops every remaining iteration and skips the timing output.
			ex.printStackTrace();
		}
	}
}
