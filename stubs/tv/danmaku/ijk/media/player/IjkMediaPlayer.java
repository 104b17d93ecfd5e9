package tv.danmaku.ijk.media.player;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the video player library's native player: it decodes nothing. The video view
 * stand-in makes one per playback and hands it to its listeners; the message bus only keeps its
 * registered objects, and there is no native profiler to end.
 */
public class IjkMediaPlayer implements IMediaPlayer {
	public static class MessageBus {
		private final Set<Object> registered = new HashSet<Object>();

		public void register(Object o) {
			registered.add(o);
		}

		public void unregister(Object o) {
			registered.remove(o);
		}
	}

	private static final MessageBus BUS = new MessageBus();

	public static MessageBus getMessageBus() {
		return BUS;
	}

	public static void native_profileEnd() {
	}
}
