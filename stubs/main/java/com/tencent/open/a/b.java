package com.tencent.open.a;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for com.tencent.open.a.b, the tracer configuration of an outside file-logging library
 * that no registry serves. Only what a_2 uses: the file, the thread's name, the buffer size and
 * the thread's priority.
 */
public class b {
    private final File folder;
    private final String name;
    private final int bufferSize;
    private final int priority;

    /** name is the thread's name and the start of the file names; priority an android.os.Process one. */
    public b(File folder, String name, int bufferSize, int priority) {
        this.folder = folder;
        this.name = name;
        this.bufferSize = bufferSize;
        this.priority = priority;
    }

    /** One file a day in the folder, so the file changes at midnight. */
    public File a() {
        return new File(folder, name + "." + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log");
    }

    public String c() {
        return name;
    }

    public int d() {
        return bufferSize;
    }

    public int f() {
        return priority;
    }
}
