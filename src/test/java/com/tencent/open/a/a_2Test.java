/*
 * Feeds entries to a_2, built from a b over a temporary folder, and reads the file named by
 * config.a() to check when they reach disk: nothing after two, all three after the third, the
 * fourth after a(), and nothing more once b() has run.
 */
package com.tencent.open.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Process;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class a_2Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Thread me = Thread.currentThread();

    /**
     * Builds the expected text with h.a.a from the same arguments the test passes to a_2, so the
     * assertions follow its exact format.
     */
    private String entry(String message, Throwable tr) {
        return h.a.a(c.b, me, 0L, "T", message, tr);
    }

    @Test
    public void writesEntriesInOrderWhenFullOrFlushedAndStopsAfterClose() throws Exception {
        // Three entries fill the buffer, two do not.
        b config = new b(folder.getRoot(), "tracer", entry("entry 1", null).length() * 2 + 1,
                Process.THREAD_PRIORITY_BACKGROUND);
        // With one entry L characters long, the size passed above is 2L + 1: entries 1 and 2 make
        // 2L, under it, and entry 3 makes 3L, past it.
        a_2 tracer = new a_2(config);
        File file = config.a();

        tracer.a(c.b, me, 0L, "T", "entry 1", null);
        tracer.a(c.b, me, 0L, "T", "entry 2", null);
        assertEquals("", read(file));
        tracer.a(c.b, me, 0L, "T", "entry 3", null);
        String full = entry("entry 1", null) + entry("entry 2", null) + entry("entry 3", null);
        waitForContent(file, full);

        Throwable failure = new IllegalStateException("boom");
        tracer.a(c.b, me, 0L, "T", "entry 4", failure);
        // a() with no arguments is expected to write the lone fourth entry, though it falls short
        // of the three-entry size.
        tracer.a();
        String flushed = full + entry("entry 4", failure);
        waitForContent(file, flushed);

        tracer.b();
        // Waits up to 5 s for every thread named tracer to end after b().
        long end = System.currentTimeMillis() + 5000;
        while (threadNamed("tracer") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(threadNamed("tracer"));
        tracer.a(c.b, me, 0L, "T", "late", null);
        tracer.a();
        // The late entry and flush get 200 ms; the file must still equal flushed exactly.
        Thread.sleep(200);
        assertEquals(flushed, read(file));
    }

    private static boolean threadNamed(String name) {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> name.equals(t.getName()));
    }

    private static String read(File file) throws Exception {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /**
     * Polls every 20 ms for up to 5 s, since the content may land after the call returns; the
     * final assert reports the last content read.
     */
    private static void waitForContent(File file, String expected) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!expected.equals(read(file)) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(expected, read(file));
    }
}
