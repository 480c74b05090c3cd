package com.welnerix.paperback.util;

import java.util.concurrent.TimeUnit;

/**
 * Frame pacing: sleeps the render loop until its next frame is due.
 */
public class Pacer {
	public static void pace(long nanos) throws InterruptedException {
		TimeUnit.NANOSECONDS.sleep(nanos);
	}
}
