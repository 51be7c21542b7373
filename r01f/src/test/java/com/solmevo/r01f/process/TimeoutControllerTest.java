/*
 * Checks that TimeoutController.execute throws its TimeoutException for a task that sleeps past a
 * 100 ms limit and that the task's thread is interrupted. It then checks that a task ending within
 * the limit returns normally.
 */
package com.solmevo.r01f.process;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TimeoutControllerTest {
	@Test
	public void stopsATaskThatRunsTooLong() throws Exception {
		final CountDownLatch interrupted = new CountDownLatch(1);
		try {
			TimeoutController.execute(() -> {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException intEx) {
					interrupted.countDown();
				}
			},100);
			fail();
		} catch (TimeoutController.TimeoutException toEx) {
			// The latch proves the sleep was interrupted, not just abandoned; up to two seconds
			// are allowed for that.
			assertTrue(interrupted.await(2,TimeUnit.SECONDS));
		}
		TimeoutController.execute(() -> { },1000);	// a quick task ends without a timeout
	}
}
