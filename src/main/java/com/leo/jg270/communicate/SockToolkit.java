package com.leo.jg270.communicate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * An IToolkit over one TCP connection to the device's ip and command port. Commands go out as
 * lines ended by "\n", as TcpService and TcpUtil end theirs. Sends and close run in the order
 * called on the toolkit's own thread, so the caller never waits on the socket; there they hold
 * the toolkit's lock, the one AsynSendCMD takes around its KK and GB. While connected, each line
 * the car answers reaches the Context the toolkit is made with, on the main thread, when that
 * Context is an OnReplyListener.
 */
public class SockToolkit implements IToolkit {
	private static final String TAG = "SockToolkit";
	private static final int CONNECT_TIMEOUT = 3000;
	private final Context context;
	// At most one thread, which ends when idle, so its tasks run in the order queued.
	private final Executor sender = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	private Socket socket = null;
	private OutputStream out = null;

	public SockToolkit(Context context) {
		this.context = context;
	}

	public boolean connect(DeviceInfo info) {
		closeNow();
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(info.ip, Integer.parseInt(info.cmdPort)), CONNECT_TIMEOUT);
			out = s.getOutputStream();
			socket = s;
			if (context instanceof OnReplyListener)
				readReplies(new BufferedReader(new InputStreamReader(s.getInputStream())));
		} catch (IOException e) {
			Log.e(TAG, "connect " + info.ip + ":" + info.cmdPort, e);
		}
		return isConnect();
	}

	/** Reads the car's lines until the link closes, and posts each to the listener. */
	private void readReplies(final BufferedReader in) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					for (String line; (line = in.readLine()) != null; ) {
						final String reply = line;
						main.post(new Runnable() {
							public void run() {
								((OnReplyListener) context).onReply(reply);
							}
						});
					}
				} catch (IOException e) {
				}
			}
		}).start();
	}

	public boolean isConnect() {
		return socket != null;
	}

	public void send(String cmd) {
		write((cmd + "\n").getBytes());
	}

	public void send(int[] values) {
		write(new byte[] { (byte) values[0], (byte) values[1], (byte) values[2], (byte) values[3] });
	}

	private void write(final byte[] data) {
		sender.execute(new Runnable() {
			public void run() {
				writeNow(data);
			}
		});
	}

	/** A failed write closes the connection, so isConnect() reads false after it. */
	private synchronized void writeNow(byte[] data) {
		if (socket == null)
			return;
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "send", e);
			closeNow();
		}
	}

	public void close() {
		sender.execute(new Runnable() {
			public void run() {
				closeNow();
			}
		});
	}

	private synchronized void closeNow() {
		if (socket == null)
			return;
		try {
			socket.close();
		} catch (IOException e) {
		}
		socket = null;
		out = null;
	}
}
