package com.welnerix.paperback;

/**
 * Performance mode. Higher modes means more frames per
 * second, more power drain
 * 
 */
public enum PowerMode {
	/**
	 * Order matters. Ordinals index WinManager.frameIntervalsMs, so add a mode together with its
	 * interval.
	 */
	LowPower, Balanced, Performance, HighPerformance, Unrestricted
}
