/*
 * Each public method returns the value for one RPC call. doComplexThings reads its XML argument
 * with the bzd map, scales one field and sets rpcContext so the result goes back through the same
 * map.
 */
package com.solmevo.r01f.businessdelegate;

import com.solmevo.r01f.businessdelegate.test.TestComplexObj;
import com.solmevo.r01f.businessdelegate.test.TestObj;
import com.solmevo.r01f.rpcdispatcher.RPCExec;
import com.solmevo.r01f.xml.marshalling.XOManager;
import com.solmevo.r01f.xml.marshalling.XOMarshallerException;

import java.util.Date;

/**
 * The RPC module behind the RPCServlet business delegate: TestBzd's methods as the delegate sends them
 */
public class TestBzdRPCExec extends RPCExec {
	private static final String MAP = "/rpctest/bzd.xoMap.xml";

	@Override
	public String service() {
		return null;
	}
	public String doSomething(String param) {
		return new TestObj().doSomething(param);
	}
	public Double doOtherThings(long l,double d,String s) {
		// The long, the double and the length of s are summed: l=2, d=0.5, s="abc" gives 5.5. s
		// must not be null.
		return l + d + s.length();
	}
	public TestComplexObj doComplexThings(int n,String xml) throws XOMarshallerException {
		TestComplexObj obj = (TestComplexObj) XOManager.getObject(MAP,xml);
		// member2 is scaled in place: 3 with n=2 becomes 6.
		obj.member2 *= n;
		rpcContext.resultObectsToXMLMapFile = MAP;
		return obj;
	}
	public String doSomethingWrong(Date date) {
		return new TestObj().doSomethingWrong(date);
	}
}
