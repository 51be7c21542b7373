/*
 * Exercises JobManager and AbstractExecQueue with timing-based checks. The first test builds three
 * jobs on one Performer: a plain one, one that reports to a CallBack, and one whose method throws.
 * It runs them through waitForAll and then checks results, job ids and what the callback received.
 * The second test subclasses AbstractExecQueue with a service that records each item, then checks
 * when pushed items get served and what flush serves.
 */
package com.solmevo.r01f.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class JobManagerTest {
	
	/**
	 * Supplies the reflected methods for the jobs: slowEcho takes 300 ms, so the jobs are still
	 * running when waitForAll is called, and failing always throws.
	 */
	public static class Performer {
		public String slowEcho(final String s) throws InterruptedException {
			Thread.sleep(300);
			return "echo " + s;
		}
		public String failing() {
			throw new IllegalStateException("job failed");
		}
	}
	public static class CallBack implements CallBackCapable {
		/**
		 * Synchronized because the callbacks can be called from job threads; results and
		 * exceptions go into the same list, so its size counts both.
		 */
		final List<Object> received = Collections.synchronizedList(new ArrayList<Object>());
		public void receiveResponse(final Object result) { received.add(result); }
		public void receiveException(final Throwable th) { received.add(th); }
	}

	@Test
	public void runsJobsWithResultsAndCallbacksUntilAllEnd() throws Exception {
		Performer p = new Performer();
		CallBack cb = new CallBack();
		Job plain = new Job(null,p,Performer.class.getMethod("slowEcho",String.class),new Object[] {"a"},null,null);
		Job called = new Job("called",p,Performer.class.getMethod("slowEcho",String.class),new Object[] {"b"},cb,null);
		Job failing = new Job("failing",p,Performer.class.getMethod("failing"),null,cb,null);
		JobManager jm = new JobManager(false,1,2);

		// a finite wait still lasts until the running jobs end
		jm.waitForAll(Arrays.asList(plain,called,failing),10,3000);

		assertTrue(plain.isEnded() && called.isEnded() && failing.isEnded());
		assertEquals("echo a",plain.getResult());
		assertTrue(plain.getJobId().startsWith("r01ftwt"));
		// Two entries: the "echo b" result and the failing job's exception; the plain job has no
		// callback.
		assertEquals(2,cb.received.size());
		assertTrue(cb.received.contains("echo b"));
		try {
			failing.getResult();
			fail();
		} catch (IllegalStateException ex) {
			// getResult rethrows the job's exception, and the callback must have received that
			// same exception.
			assertTrue(cb.received.contains(ex));
		}
		jm.purgeAvailableThreadPool();
	}
	@Test
	public void execQueueServesItsItemsOnceTheUpperLimitIsReached() throws Exception {
		final List<Object> served = Collections.synchronizedList(new ArrayList<Object>());
		AbstractExecQueue queue = new AbstractExecQueue(2,3) {
			public void service(final Object obj) { served.add(obj); }
		};
		Thread.sleep(200);	// let the new worker reach its wait, where a push can wake it
		queue.push("a");
		queue.push("b");
		Thread.sleep(200);
		// With two items queued and an upper limit of 3, nothing has been served yet.
		assertTrue(served.isEmpty());
		queue.push("c");
		for (int i = 0; i < 100 && served.isEmpty(); i++) Thread.sleep(20);
		Thread.sleep(100);

		// Reaching three items served only the oldest one, which leaves two queued.
		assertEquals(Arrays.asList("a"),served);
		assertEquals(2,queue.size());
		queue.flush();		// serves the rest, below the lower limit too
		assertEquals(0,queue.size());
		// flush empties the queue at once, but the items are served asynchronously, so the test
		// polls for up to 2 s and expects them in push order.
		for (int i = 0; i < 100 && served.size() < 3; i++) Thread.sleep(20);
		assertEquals(Arrays.asList("a","b","c"),served);
	}
}
