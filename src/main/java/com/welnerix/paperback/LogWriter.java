/*
 * Writer that collects characters and writes each finished line as one verbose log entry under the
 * GLSurfaceView tag; flush and close write any partial line.
 */
package com.welnerix.paperback;

import android.util.Log;

import java.io.Writer;

class LogWriter extends Writer {
    private StringBuilder buffer = new StringBuilder();

    private void flushLine() {
        if (buffer.length() > 0) {
            Log.v("GLSurfaceView", buffer.toString());
            buffer.delete(0, buffer.length());
        }
    }

    @Override
    public void close() {
        flushLine();
    }

    @Override
    public void flush() {
        flushLine();
    }

    @Override
    public void write(char[] cbuf, int off, int len) {
        for (int i = 0; i < len; i++) {
            char c = cbuf[off + i];
            // The newline itself is dropped: "ab\ncd" logs "ab" and keeps "cd" buffered.
            if (c == '\n') {
                flushLine();
            } else {
                buffer.append(c);
            }
        }
    }
}
