/*
 * End-to-end tests of the RPC dispatcher servlet through the Jetty application of RPCTestServer,
 * with TestRPCExec as the module executor. A request goes in as a form post, either as an xmlRPC
 * document or as module, function and paramN fields. Assertions read the result XML's dataType
 * code and returnValue. Other tests cover forwards to pages, the error page, one-use form tokens,
 * the reload password and the refusal of script content. The server and TestRPCExec's static
 * counters live across tests, so counters are read before and after a request and only differences
 * are compared.
 */
package com.solmevo.r01f.rpcdispatcher;

import static com.solmevo.r01f.rpcdispatcher.RPCTestServer.base;
import static com.solmevo.r01f.rpcdispatcher.RPCTestServer.get;
import static com.solmevo.r01f.rpcdispatcher.RPCTestServer.post;
import static com.solmevo.r01f.rpcdispatcher.RPCTestServer.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmevo.r01f.util.DateUtils;

import java.io.InputStream;
import java.net.http.HttpResponse;
import java.util.Date;

import org.junit.Test;

public class RPCDispatcherServletTest {

	private static final String DATE = "17/12/2026-15:30:45:123";	// an afternoon time

	@Test
	public void callModes() throws Exception {
		// Protocol data travels as a separate xmlRPCProtocolData map, and data returns the entry
		// named by its parameter; the full body shows the result envelope, with code 3 for String.
		HttpResponse<String> res = post("/rpc","xmlRPC","<?xml version='1.0' encoding='ISO-8859-1'?><rpcCall module='test'><function name='data'><param name='p' type='String'>k</param></function></rpcCall>",
										"xmlRPCProtocolData","<Map><k>v1</k></Map>");
		assertEquals("<?xml version='1.0' encoding='ISO-8859-1'?><rpcCallResult><dataType code='3'>java.lang.String</dataType><returnValue>v1</returnValue></rpcCallResult>",
					 res.body().trim());
		// In the field form, module and function name the call and param1 is the first argument;
		// the extra field k becomes protocol data, which data reads back.
		assertEquals("v2",value(post("/rpc","module","test","function","data","param1","k","k","v2")));
		assertEquals("7",value(post("/rpc","xmlRPC","<rpcCall module='test'>\n <function name='echo'>\n  <param name='s' type='String'>7</param>\n </function>\n</rpcCall>")));
		// Without a function field the executor's service() runs and reads k from the protocol
		// data; GET query parameters are read the same way.
		assertEquals("service m3",value(post("/rpc","module","test","k","m3")));
		assertEquals("service m4",value(get("/rpc?k=m4")));
		assertEquals("service st",value(post("/rpcst","k","st")));	// single-threaded, modules from the properties
	}

	@Test
	public void resultTypes() throws Exception {
		// Each case holds a kind, the expected dataType code and the expected returnValue text,
		// e.g. int gives code 4 and "7"; a thrown exception comes back with code 16 and its
		// message XML-escaped.
		String[][] cases = {{"int","4","7"},{"long","6","8"},{"double","8","1.5"},{"float","10","2.5"},{"boolean","12","true"},
							{"none","1","null"},{"fail","16","java.lang.IllegalStateException: bad &amp; &lt;wrong&gt;"},
							{"obj","2","<complexObj member1=\"uno &amp; &lt;dos&gt;\"><member2>2</member2><member3>tres</member3></complexObj>"}};
		for (String[] c : cases) {
			HttpResponse<String> res = post("/rpc","module","test","function","value","param1",c[0]);
			assertTrue(c[0] + ": " + res.body(),res.body().contains("<dataType code='" + c[1] + "'>"));
			assertEquals(c[0],c[2],value(res));
		}
		// An object missing from the mapping file also gives code 16, the same code as the thrown
		// exception.
		assertTrue(post("/rpc","module","test","function","value","param1","unmapped").body().contains("<dataType code='16'>"));
		String text = "Ñandú & <b>á</b>";
		// The UTF-8 form text reaches echo intact and comes back with &, < and > escaped, while
		// the accented letters stay as they are.
		assertEquals("Ñandú &amp; &lt;b&gt;á&lt;/b&gt;",value(post("/rpc","module","test","function","echo","param1",text)));
		// a Date keeps its afternoon time both ways
		HttpResponse<String> res = post("/rpc","xmlRPC","<rpcCall module='test'><function name='date'><param name='d' type='Date'>" + DATE + "</param></function></rpcCall>");
		// Code 14 is the Date type; getting back the same serialized text shows that an afternoon
		// hour survives parsing and formatting.
		assertTrue(res.body().contains("<dataType code='14'>"));
		assertEquals(DATE,value(res));
	}

	@Test
	public void clientCallAndParser() throws Exception {
		// Client side: RPCClient posts an RPCCall built in code, and RPCCallResultParser reads the
		// response and unescapes the value back to the text that was sent.
		RPCCall call = new RPCCall("test");
		RPCFunction function = new RPCFunction("echo");
		function.putParameter(new RPCParameter("s","String","Ñandú & <b>á</b>"));
		call.addFunction(function);
		try (InputStream is = new RPCClient(base() + "/rpc").sendPostRPCCall(call)) {
			RPCCallResultParser parser = new RPCCallResultParser(is);
			assertEquals(3,parser.resultTypeCode);
			assertEquals("java.lang.String",parser.resultType);
			assertEquals("Ñandú & <b>á</b>",parser.resultValue.toString());
		}
		call = new RPCCall("test");
		function = new RPCFunction("date");
		// The dates are compared after parsing, so the check is on the instant rather than on the
		// exact text.
		Date date = DateUtils.getDateFromFormatedString(DATE,RPCConstants.DATE_SERIALIZE_FORMAT);
		function.putParameter(new RPCParameter("d","Date",DATE));
		call.addFunction(function);
		try (InputStream is = new RPCClient(base() + "/rpc").sendPostRPCCall(call)) {
			RPCCallResultParser parser = new RPCCallResultParser(is);
			assertEquals(14,parser.resultTypeCode);
			assertEquals(date,DateUtils.getDateFromFormatedString(parser.resultValue.toString(),RPCConstants.DATE_SERIALIZE_FORMAT));
		}
	}

	@Test
	public void forwardsAndErrorPage() throws Exception {
		HttpResponse<String> res = post("/rpc","module","test","function","forward");
		// forward sets targetPage, so the dispatcher forwards to the test page, which prints its
		// path, the module and no exception.
		assertTrue(res.body(),res.body().startsWith("page=/target.jsp\nmodule=test\nexception=null"));
		res = post("/rpc","module","err","function","value","param1","fail");
		// For the err module the exception reaches the error page as a request attribute and is
		// printed unescaped, instead of being returned as a result.
		assertTrue(res.body(),res.body().startsWith("page=/error.jsp\nmodule=err\nexception=java.lang.IllegalStateException: bad & <wrong>"));
		// without an error page the exception comes back as the result
		assertTrue(post("/rpc","module","nomodule","function","x").body().contains("<dataType code='16'>com.solmevo.r01f.rpcdispatcher.RPCException</dataType>"));
	}

	@Test
	public void tokenIsUsedOnce() throws Exception {
		String page = get("/token.jsp").body();
		// The token is everything after "token=", which the page servlet prints on its last line.
		String token = page.substring(page.indexOf("token=") + 6);
		int calls = TestRPCExec.calls;
		HttpResponse<String> res = post("/rpctoken","module","test","function","echo","param1","once","RPCToken",token);
		assertEquals("once",value(res));
		res = post("/rpctoken","module","test","function","echo","param1","twice","RPCToken",token);
		// A reused token gets an empty body and never reaches the executor, so calls rises by
		// exactly one.
		assertEquals("",res.body());
		assertEquals(calls + 1,TestRPCExec.calls);
	}

	@Test
	public void reloadAndXSSBlock() throws Exception {
		get("/rpc?k=x");
		// The request just before ensures the modules are loaded, so this count is a baseline.
		int inits = TestRPCExec.initializations;
		// A wrong reload password gives 500 and runs no initialize().
		assertEquals(500,get("/rpc?reload=true&password=wrong").statusCode());
		assertEquals(inits,TestRPCExec.initializations);
		HttpResponse<String> res = get("/rpc?reload=true&password=secret");
		assertTrue(res.body().contains("Servlet RPC Recargado"));
		assertEquals(inits + 2,TestRPCExec.initializations);	// the modules test and err

		int calls = TestRPCExec.calls;
		res = post("/rpc","module","test","function","echo","param1","<script>alert(1)</script>");
		// A parameter holding a script tag is refused with 403 before the executor runs.
		assertEquals(403,res.statusCode());
		assertEquals(calls,TestRPCExec.calls);
	}
}
