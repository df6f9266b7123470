/*
 * Collects formatted log entries from any thread and writes them to a file on its own
 * HandlerThread. Entries are handed to whichever of two g objects is currently appendBuffer. Once
 * appendBuffer.a() reaches c().d(), message 1024 is posted, and the handler thread swaps the two
 * and passes the other one to the file writer together with a reusable char array. Adding an entry
 * and swapping the buffers share the object's monitor. b() shuts down by queuing a last write,
 * then closing the writer, then quitting the thread.
 */
package com.tencent.open.a;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class a_2 extends i implements Handler.Callback {
    private volatile g firstBuffer;
    private volatile g secondBuffer;
    private b config;
	private HandlerThread handlerThread;
	private Handler handler;
	private FileWriter fileWriter;
	private File currentFile;
	private char[] chunk;
	// Double buffering: entries are appended to appendBuffer while writeBuffer is written out.
	private volatile g appendBuffer;
	private volatile g writeBuffer;
	private volatile boolean writing = false;

    public a_2(int logLevel, boolean isDebug, h format, b config) {
		super(logLevel, isDebug, format);
		// Must come before obtainFileWriter(), which reads the target file through c().
		a(config);
		firstBuffer = new g();
		secondBuffer = new g();
		appendBuffer = firstBuffer;
		writeBuffer = secondBuffer;
		chunk = new char[config.d()];
		obtainFileWriter();
		// config.c() and config.f() become the thread's name and priority.
		handlerThread = new HandlerThread(config.c(), config.f());
		if (handlerThread != null)
			handlerThread.start();

		if ((handlerThread.isAlive() && (handlerThread.getLooper() != null))) {
			handler = new Handler(handlerThread.getLooper(), this);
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
		// Under the lock that swapBuffers() takes, so no entry goes into the buffer being written out.
		synchronized (this) {
			appendBuffer.a(logEntry);
		}
		// c().d() is the same value that sized chunk in the constructor, so the buffer is flushed
		// once it holds that many.
		if (appendBuffer.a() >= c().d()) {
			a();
		}
	}

	public void a() {
		// Removing a queued 1024 first keeps at most one write request pending, so a burst of
		// full-buffer signals leads to a single writeOut().
		if (handler.hasMessages(1024))
			handler.removeMessages(1024);
		handler.sendEmptyMessage(1024);
	}

	@Override
	public boolean handleMessage(Message message) {
		switch (message.what) {
		case 1024:
			writeOut();
			break;
		case 1025:
			closeFileWriter();
			break;
		}
		return true;
	}

	// Runs on the handler thread only: swaps the buffers and writes out the filled one.
	private void writeOut() {
		// Calls from any other thread are ignored, so only the handler thread touches fileWriter
		// and chunk.
		if (Thread.currentThread() != handlerThread) {
			return;
		}

		if (writing) {
			return;
		}

		writing = true;
        swapBuffers();
        try {
        	writeBuffer.a(obtainFileWriter(), chunk);
		} catch (IOException e) {
		} finally {
			// Runs even when the write throws; the IOException is dropped, so a failed write still
			// ends with writeBuffer.b().
			writeBuffer.b();
		}
		writing = false;
	}

	private Writer obtainFileWriter() {
		File file = c().a();

		// Reopens when the configured file differs from the open one, or opens it the first time.
		// Example: the file changes from x.log to y.log, the old writer is flushed and closed, and
		// y.log is opened for appending. With a null file, the existing writer, possibly null, is
		// returned.
		if (file != null && !file.equals(currentFile)
				|| fileWriter == null && file != null) {
			currentFile = file;
			closeFileWriter();
			try {
				fileWriter = new FileWriter(currentFile, true);
			} catch (IOException e) {
				// The null is passed on to writeBuffer.a in writeOut().
				return null;
			}
		}

		return fileWriter;
	}

    public void b() {
		// On the thread: writes out what is still buffered, closes the file, then the thread ends.
		a();
		handler.sendEmptyMessage(1025);
		handlerThread.quitSafely();
	}

	private void closeFileWriter() {
		try {
			if (fileWriter != null) {
				fileWriter.flush();
				fileWriter.close();
			}
		} catch (IOException e) {
            e.printStackTrace();
		}
	}

	private void swapBuffers() {
		synchronized (this) {
			// The buffer that was taking entries becomes the one to write. Example: appendBuffer
			// == firstBuffer gives appendBuffer = secondBuffer and writeBuffer = firstBuffer.
			if (appendBuffer == firstBuffer) {
				appendBuffer = secondBuffer;
				writeBuffer = firstBuffer;
			} else {
				appendBuffer = firstBuffer;
				writeBuffer = secondBuffer;
			}
		}
	}

	public b c() {
		return config;
	}

	public void a(b config) {
		this.config = config;
	}

}
