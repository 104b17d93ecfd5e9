/*
 * Plays and stops sounds by resource id, keeping at most one player per id in a shared map and
 * locking on that map for each change. SynPlay needs runContext set first. The Asyn variants run
 * the Syn methods on new low-priority threads, so a play and a stop issued back to back may run in
 * either order.
 */
package com.leo.jg270.Controler.common;

import android.app.Activity;
import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

public class AudioHelper {
	/**
	 * A finished player stays here until SynStop or a later SynPlay of the same id releases it; a
	 * failed create leaves a null entry.
	 */
	public static Map<Integer, MediaPlayer> loadedMusic = new HashMap<Integer, MediaPlayer>();
	public static Activity runContext;

	public static void SynStop(int wavId) {

		synchronized (loadedMusic) {
			// A stored player, playing or finished, is stopped, released and removed.
			if (loadedMusic.containsKey(wavId)
					&& loadedMusic.get(wavId) != null) { // if stop a Sound, will
														// remove the value that
														// mapped the Sound ID!

				loadedMusic.get(wavId).stop();
				loadedMusic.get(wavId).release();
				loadedMusic.remove(wavId);
			}
		}
	}

	public static void SynPlay(int wavId) {
		if (runContext == null)
			return;

		// Created outside the lock, and null when the resource cannot be loaded; the null is still
		// stored, replacing and releasing any earlier player.
		MediaPlayer p = MediaPlayer.create(runContext, wavId);
		synchronized (loadedMusic) {
			MediaPlayer last = loadedMusic.put(wavId, p); // will remove the last one!
			if (last != null)
				last.release();
		}

		if (p == null)
			return;

		p.setLooping(false); // Set looping
		p.start();
	}

	public static void AsynPlay(int wavId) {

		class playThread extends Thread {
			private int wavID;

			public playThread(int wavId) {
				this.wavID = wavId;
				this.setPriority(Thread.MIN_PRIORITY);
			}

			@Override
			public void run() {
				super.run();
				SynPlay(this.wavID);
			}
		}
		new playThread(wavId).start();
	}

	public static void AsynStop(int wavId) {

		class stopThread extends Thread {
			private int wavID;

			public stopThread(int wavId) {
				this.wavID = wavId;
				this.setPriority(Thread.MIN_PRIORITY);
			}

			@Override
			public void run() {
				super.run();
				SynStop(this.wavID);
			}
		}
		new stopThread(wavId).start();
	}
}
