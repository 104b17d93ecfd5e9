package com.leo.jg270.communicate;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * An IToolkit over one TCP connection to the device's ip and command port. Commands go out as
 * lines ended by "\n", as TcpService and TcpUtil end theirs. Sends and close hold the toolkit's
 * lock, the one AsynSendCMD takes around its KK and GB.
 */
public class SockToolkit implements IToolkit {
	private static final String TAG = "SockToolkit";
	private static final int CONNECT_TIMEOUT = 3000;
	private Socket socket = null;
	private OutputStream out = null;

	public SockToolkit(Context context) {
	}

	public boolean connect(DeviceInfo info) {
		close();
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(info.ip, Integer.parseInt(info.cmdPort)), CONNECT_TIMEOUT);
			out = s.getOutputStream();
			socket = s;
		} catch (IOException e) {
			Log.e(TAG, "connect " + info.ip + ":" + info.cmdPort, e);
		}
		return isConnect();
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

	/** A failed write closes the connection, so isConnect() reads false after it. */
	private synchronized void write(byte[] data) {
		if (socket == null)
			return;
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "send", e);
			close();
		}
	}

	public synchronized void close() {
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
