/*
 * Polls a condition while real time passes and the Robolectric main looper clock advances in step,
 * failing after about 5 seconds.
 */
package com.talnolor.shell;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Lets the main looper run, its clock moving with real time, until a reply from another thread has arrived. */
public final class MainLooper {

	public static void idleUntil(BooleanSupplier arrived) throws InterruptedException {
		// 250 rounds of 20 ms make the 5 s limit; a condition that is already true returns without
		// any idling.
		for (int i = 0; i < 250 && !arrived.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue("nothing arrived in 5 s", arrived.getAsBoolean());
	}
}
