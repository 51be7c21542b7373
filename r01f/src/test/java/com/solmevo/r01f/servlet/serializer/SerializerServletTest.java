/*
 * Checks two serializer servlets through the shared test server by recording what the queue worker
 * logs. A handler added once before all tests appends each logged message to a synchronized list.
 * Each test clears that list, sends its requests, then polls until enough messages have arrived.
 */
package com.solmevo.r01f.servlet.serializer;

import static com.solmevo.r01f.servlet.ServletTestServer.get;
import static org.junit.Assert.assertEquals;

import com.solmevo.r01f.log.R01FLog;

import java.util.List;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Both servlets queue on process.TestExecQueue, whose worker logs each object it serves to R01FLog "r01f.test"
 */
public class SerializerServletTest {

	private static final Logger testLog = R01FLog.to("r01f.test");		// held: the log manager keeps loggers weakly
	private static final List<String> served = new Vector<String>();

	@BeforeClass
	public static void listen() {
		testLog.addHandler(new Handler() {
			public void publish(LogRecord rec) { served.add(rec.getMessage()); }
			public void flush() { }
			public void close() { }
		});
	}
	/**
	 * Polls up to 100 times at 20 ms each, so about two seconds, then returns and leaves the next
	 * assertion to report any shortfall.
	 */
	private static void waitFor(int count) throws InterruptedException {
		for (int i = 0; i < 100 && served.size() < count; i++) Thread.sleep(20);
	}

	@Test
	public void servesOnceTheUpperLimitIsReached() throws Exception {
		served.clear();
		assertEquals(200,get("/serializerTest?txt=a").statusCode());	// upper limit 3 in srvtest.properties.xml
		get("/serializerTest?txt=b");
		// Waits long enough for an early serve to show, so the empty list that follows proves the
		// first two requests are still being held.
		Thread.sleep(300);
		assertEquals(List.of(),served);
		get("/serializerTest?txt=c");
		waitFor(3);
		assertEquals(List.of(">>>>>>>>Sirviendo a a",">>>>>>>>Sirviendo a b",">>>>>>>>Sirviendo a c"),served);
	}

	@Test
	public void servesEachRequest() throws Exception {
		served.clear();
		assertEquals("",get("/serializer?txt=one").body());
		waitFor(1);
		assertEquals(List.of(">>>>>>>>Sirviendo a one"),served);
	}
}
