package com.tencent.open.a;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for com.tencent.open.a.h, the entry format of an outside file-logging library that no
 * registry serves. Only what a_2 uses: the default format a, and the line for one entry.
 */
public class h {
    public static final h a = new h();

    /** "time level/thread tag: message", then the stack trace when there is one; ends with a newline. */
    public String a(int level, Thread thread, long time, String tag, String source, Throwable tr) {
        String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
        String letter = level >= Log.VERBOSE && level <= Log.ASSERT ? String.valueOf("VDIWEA".charAt(level - Log.VERBOSE)) : String.valueOf(level);
        String line = when + " " + letter + "/" + (thread == null ? "" : thread.getName()) + " " + tag + ": " + source + "\n";
        return tr == null ? line : line + Log.getStackTraceString(tr);
    }
}
