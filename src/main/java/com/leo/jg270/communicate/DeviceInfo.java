package com.leo.jg270.communicate;

/**
 * Where a car listens: its ip and, as text, the ports of its commands, its MJPEG video and its RTSP
 * stream.
 */
public class DeviceInfo {
	public String ip;
	public String cmdPort;
	public String videoPort;
	public String rtspPort;

	public DeviceInfo(String ip, String cmdPort, String videoPort, String rtspPort) {
		this.ip = ip;
		this.cmdPort = cmdPort;
		this.videoPort = videoPort;
		this.rtspPort = rtspPort;
	}
}
