package com.welnerix.paperback;

import com.welnerix.paperback.util.Pacer;

import java.util.concurrent.TimeUnit;

/**
 * Requests a render of its window at the frame interval of the current power mode until stopped.
 */
public class RenderLoop implements Runnable {
	
	final WindowRecord record;

	private final int runState = 1;
	private final int stopState = 2;
	
	private volatile int state;

	public RenderLoop(WindowRecord w) {
		record = w;
		
		state = runState;
	}
	
	public void stop() {
		state = stopState;
	}
	
	public void run() {
	
		boolean cont = true;
		
		while ( cont ) {
			switch (state) 
			{
				case runState:
					// Kick off the next render frame if we are not waiting for a render yet
					if (!record.renderRequested.compareAndSet(true, false)) continue;

					long defaultIntervalNanos = TimeUnit.MILLISECONDS.toNanos(WinManager.frameIntervalsMs[WinManager.powerMode
					        .ordinal()]);
					long defaultNextFrameDueNanos = defaultIntervalNanos + System.nanoTime();

					record.requestRender();

					long nanos = System.nanoTime();
					// At least 1 ns, so an overrun frame still paces briefly. A 33 ms interval
					// with a 5 ms request leaves about 28 ms.
					long remainingSleepTime = Math.max(1L, (defaultNextFrameDueNanos - nanos));

					try {
						Pacer.pace(remainingSleepTime);
					} catch (InterruptedException e) {}

					// Re-arms so that the next pass requests another frame.
					record.renderRequested.set(true);
					break;
				case stopState:
					cont = false;
					break;
			}
		}
	}
}
