package com.tencent.open.a;

import java.io.IOException;
import java.io.Writer;

/**
 * Stand-in for com.tencent.open.a.g, the entry buffer of an outside file-logging library that no
 * registry serves. Only what a_2 uses: append, size, write out, empty.
 */
public class g {
    private final StringBuilder text = new StringBuilder();

    public synchronized void a(String entry) {
        text.append(entry);
    }

    /** The size in characters. */
    public synchronized int a() {
        return text.length();
    }

    /** Writes all of it through the char array, then flushes; a_2 passes a null writer when its file would not open. */
    public synchronized void a(Writer writer, char[] chunk) throws IOException {
        if (writer == null) {
            return;
        }
        for (int start = 0; start < text.length(); start += chunk.length) {
            int end = Math.min(text.length(), start + chunk.length);
            text.getChars(start, end, chunk, 0);
            writer.write(chunk, 0, end - start);
        }
        writer.flush();
    }

    public synchronized void b() {
        text.setLength(0);
    }
}
