/*
 * Runs on the GL thread to release a record's renderer, then sets the flag that
 * WinManager.removeWindow waits on.
 */
package com.welnerix.paperback;

import java.util.concurrent.atomic.AtomicBoolean;

class ReleaseTask implements Runnable {
	private final WindowRecord record;
	private final AtomicBoolean released;

	ReleaseTask(WindowRecord w, AtomicBoolean released) {
		this.record = w;
		this.released = released;
	}

	public void run() {
		record.renderer.release();
		released.set(true);
	}
}
