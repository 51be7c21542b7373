/*
 * Drives the search module through the RPC servlet using RPCTestServer's shared client, so every
 * call works on the same session and the search object stored there. page() checks the forward to
 * the results page and returns that page's last line: the current page number and its rows.
 */
package com.solmevo.r01f.rpcdispatcher.search;

import static com.solmevo.r01f.rpcdispatcher.RPCTestServer.post;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SearchRPCExecTest {

	private static String page(String... nameValues) throws Exception {
		String body = post("/rpc",nameValues).body();
		// Position 0 means the body starts with the results page path; on failure the body is
		// shown as the message.
		assertEquals(body,0,body.indexOf("page=/search/results.jsp\n"));
		return body.substring(body.lastIndexOf('\n') + 1);
	}

	@Test
	public void searchAndPages() throws Exception {
		// The value 2 keeps rows 2 to 5, and with two rows per page the first page holds 2 and 3.
		assertEquals("page 1: [{n=2}, {n=3}]",page("module","search","function","search","param1","s","param2","2"));
		assertEquals("page 2: [{n=4}, {n=5}]",page("module","search","function","buscadorNextPg","param1","s"));
		assertEquals("page 2: [{n=4}, {n=5}]",page("module","search","function","buscadorNextPg","param1","s"));	// the last page stays
		assertEquals("page 1: [{n=2}, {n=3}]",page("module","search","function","buscadorPrevPg","param1","s"));
		assertEquals("page 2: [{n=4}, {n=5}]",page("xmlRPC","<rpcCall module='search'><function name='buscadorPg'><param name='id' type='String'>s</param><param name='n' type='int'>2</param></function></rpcCall>"));
		// a new search replaces the one in the session
		assertEquals("page 1: [{n=5}]",page("module","search","function","search","param1","s","param2","5"));
	}
}
