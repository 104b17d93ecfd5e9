package com.leo.jg270.communicate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An MJPEG stream over HTTP: each frame is the JPEG from its SOI marker (FF D8) to its EOI marker
 * (FF D9); the part headers between frames are skipped. While recording, every frame read is
 * appended to the video file, so the file is the frames' JPEGs back to back.
 */
public class MjpegInputStream extends DataInputStream {
	private static final int CONNECT_TIMEOUT = 3000;
	private FileOutputStream video = null;

	public MjpegInputStream(InputStream in) {
		super(new BufferedInputStream(in));
	}

	/** Returns null when the stream cannot be opened. */
	public static MjpegInputStream read(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			return new MjpegInputStream(conn.getInputStream());
		} catch (IOException e) {
			Log.e("MjpegInputStream", "open " + url, e);
			return null;
		}
	}

	/**
	 * Returns the next frame, or null when the frame does not decode; throws EOFException at the
	 * end of the stream.
	 */
	public Bitmap readMjpegFrame() throws IOException {
		int prev = 0, b;
		while ((b = read()) != -1 && !(prev == 0xFF && b == 0xD8))
			prev = b;
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(0xFF);
		frame.write(0xD8);
		prev = 0;
		while (b != -1 && !(prev == 0xFF && b == 0xD9)) {
			prev = b;
			b = read();
			frame.write(b);
		}
		if (b == -1)
			throw new EOFException();
		synchronized (this) {
			if (video != null)
				frame.writeTo(video);
		}
		return BitmapFactory.decodeByteArray(frame.toByteArray(), 0, frame.size());
	}

	/**
	 * Closes the stream and its connection, which ends a read blocked on it; a failed close is
	 * dropped.
	 */
	@Override
	public void close() {
		try {
			super.close();
		} catch (IOException e) {
		}
	}

	public synchronized void startVideo(String path) throws IOException {
		stopVideo();
		video = new FileOutputStream(path);
	}

	public synchronized void stopVideo() {
		if (video == null)
			return;
		try {
			video.close();
		} catch (IOException e) {
		}
		video = null;
	}
}
