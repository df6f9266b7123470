package com.tencent.open.a;

/**
 * Stand-in for com.tencent.open.a.i, the tracer base class of an outside file-logging library that
 * no registry serves. Holds only what a_2 uses: the format, and the hook a_2 overrides.
 */
public abstract class i {
    private final h format;

    public i(int level, boolean debug, h format) {
        this.format = format;
    }

    protected h e() {
        return format;
    }

    /** Writes one entry; the subclass decides where to. */
    protected abstract void a(int level, Thread thread, long time, String tag, String source, Throwable tr);
}
