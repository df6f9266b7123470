package com.tencent.open.a;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class a_2 extends i implements Handler.Callback {
    private volatile g e;
    private volatile g f;
    private b a;
	private HandlerThread j;
	private Handler k;
	private FileWriter b;
	private File c_4;
	private char[] d;
	// Double buffering: entries are appended to g while h_2 is written out.
	private volatile g g;
	private volatile g h_2;
	private volatile boolean i = false;

    public a_2(int logLevel, boolean isDebug, h format, b config) {
		super(logLevel, isDebug, format);
		a(config);
		e = new g();
		f = new g();
		g = e;
		h_2 = f;
		d = new char[config.d()];
		g();
		j = new HandlerThread(config.c(), config.f());
		if (j != null)
			j.start();

		if ((j.isAlive() && (j.getLooper() != null))) {
			k = new Handler(j.getLooper(), this);
		}
	}

	public a_2(b config) {
		this(c.b, true, h.a, config);
	}

	@Override
	protected void a(int level, Thread thread, long timestamp, String tag, String source, Throwable tr) {
		a(e().a(level, thread, timestamp, tag, source, tr));
	}

	protected void a(String logEntry) {
		// Under the lock that i() swaps with, so no entry goes into the buffer being written out.
		synchronized (this) {
			g.a(logEntry);
		}
		if (g.a() >= c().d()) {
			a();
		}
	}

	public void a() {
		if (k.hasMessages(1024))
			k.removeMessages(1024);
		k.sendEmptyMessage(1024);
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		case 1024:
			f();
			break;
		case 1025:
			h();
			break;
		}
		return true;
	}

	// Runs on the handler thread only: swaps the buffers and writes out the filled one.
	private void f() {
		if (Thread.currentThread() != j) {
			return;
		}

		if (i) {
			return;
		}

		i = true;
        i();
        try {
        	h_2.a(g(), d);
		} catch (IOException e) {
		} finally {
			h_2.b();
		}
		i = false;
	}

	private Writer g() {
		File file = c().a();

		if (file != null && !file.equals(c_4)
				|| b == null && file != null) {
			c_4 = file;
			h();
			try {
				b = new FileWriter(c_4, true);
			} catch (IOException e) {
				return null;
			}
		}

		return b;
	}

    public void b() {
		// On the thread: writes out what is still buffered, closes the file, then the thread ends.
		a();
		k.sendEmptyMessage(1025);
		j.quitSafely();
	}

	private void h() {
		try {
			if (b != null) {
				b.flush();
				b.close();
			}
		} catch (IOException e) {
            e.printStackTrace();
		}
	}

	private void i() {
		synchronized (this) {
			if (g == e) {
				g = f;
				h_2 = e;
			} else {
				g = e;
				h_2 = f;
			}
		}
	}

	public b c() {
		return a;
	}

	public void a(b config) {
		this.a = config;
	}

}
