package com.leo.jg270.communicate;

/**
 * A command link to a car. Failures are not thrown: a link whose connect or send failed reads
 * isConnect() false.
 */
public interface IToolkit {
	boolean connect(DeviceInfo info);
	boolean isConnect();
	/** Sends the command's text as one line. */
	void send(String cmd);
	/** Sends four values as four bytes. */
	void send(int[] values);
	void close();

	/** The screen that a toolkit is made with hears the car's reply lines through this. */
	interface OnReplyListener {
		void onReply(String line);
	}
}
