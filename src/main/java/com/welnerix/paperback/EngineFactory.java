package com.welnerix.paperback;

import com.welnerix.paperback.nativeinterface.NativeInterface;

/**
 * Makes the render engine an EngineRenderer attaches: the native engine's Java side.
 */
public class EngineFactory {
	public static RenderEngine create() {
		return new NativeInterface();
	}
}
