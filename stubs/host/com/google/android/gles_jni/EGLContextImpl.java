package com.google.android.gles_jni;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Part of the EGL device stand-in (see EGLImpl): android-all's EGLContextImpl builds a native GL in
 * its constructor, and EGL10.EGL_NO_CONTEXT is one. getGL() gives a GL10 whose calls do nothing.
 */
public class EGLContextImpl extends EGLContext {
	private static final GL NO_GL = (GL) Proxy.newProxyInstance(EGLContextImpl.class.getClassLoader(),
			new Class<?>[] { GL10.class, GL11.class }, (proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
			});
	final long mEGLContext;

	public EGLContextImpl(long context) {
		mEGLContext = context;
	}

	@Override
	public GL getGL() {
		return NO_GL;
	}
}
