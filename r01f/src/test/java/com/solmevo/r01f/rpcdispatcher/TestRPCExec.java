/*
 * RPC executor for the test modules: each public method is a callable function, and static
 * counters let tests see how often the executor was initialized and reached. service() answers
 * calls that give no function name. Its result comes from the request's protocol data.
 */
package com.solmevo.r01f.rpcdispatcher;

import com.solmevo.r01f.businessdelegate.test.TestComplexObj;

import java.util.Date;

/**
 * Executor of the test modules
 */
public class TestRPCExec extends RPCExec {
	/** calls that reached the executor */
	public static int calls;
	/** initialize() calls */
	public static int initializations;

	@Override
	public void initialize(RPCContext context) {
		// Counts each module instance initialized, so reloading the two modules adds two.
		initializations++;
	}
	@Override
	public String service() {
		calls++;
		return "service " + rpcContext.getProtocolData("k");
	}
	public String echo(String s) {
		calls++;
		return s;
	}
	public String data(String key) {
		return rpcContext.getProtocolData(key);
	}
	public Date date(Date d) {
		return d;
	}
	/**
	 * A result of each kind
	 */
	public Object value(String kind) {
		switch (kind) {
			case "int": return 7;
			case "long": return 8L;
			case "double": return 1.5;
			case "float": return 2.5f;
			case "boolean": return true;
			case "obj":
				// Names the mapping file used to serialize the returned object as XML.
				rpcContext.resultObectsToXMLMapFile = "/rpctest/bzd.xoMap.xml";
				return new TestComplexObj("uno & <dos>",2,"tres");
			case "unmapped":	// not in the mapping file
				rpcContext.resultObectsToXMLMapFile = "/rpctest/bzd.xoMap.xml";
				return new Object();
			case "fail": throw new IllegalStateException("bad & <wrong>");
			default: return null;	// "none"
		}
	}
	public void forward() {
		// Setting targetPage makes the dispatcher forward to that page.
		rpcContext.targetPage = "/target.jsp";
	}
}
