package com.solmevo.r01f.example;

import com.solmevo.r01f.businessdelegate.test.TestComplexObj;
import com.solmevo.r01f.rpcdispatcher.RPCExec;

import java.util.Date;

/**
 * Executor of the example's RPC module "example": each public method is a function of the module.
 */
public class ExampleRPCExec
	 extends RPCExec {

	/**
	 * Without a function the module answers its name.
	 */
	@Override
	public String service() {
		return "example";
	}
	public String hello(final String name) {
		return "Hola " + name;
	}
	public Integer add(final int a,final int b) {
		return a + b;
	}
	public Date now() {
		return new Date();
	}
	/**
	 * An object comes back as XML through the example's mapping file.
	 */
	public TestComplexObj complex(final String text) {
		rpcContext.resultObectsToXMLMapFile = "/example/example.xoMap.xml";
		return new TestComplexObj(text,text.length(),"example");
	}
}
