package com.leo.jg270.Controler.jgremoter;

/**
 * One step of a command path: the command and how long it is held, in ms.
 */
public class CMDAction {
	public String cmd;
	public int ms;

	public CMDAction(String cmd, int ms) {
		this.cmd = cmd;
		this.ms = ms;
	}
}
