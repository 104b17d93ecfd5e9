package tv.danmaku.ijk.media.player;

/**
 * Stand-in for the video player library's player interface: only the listener interfaces the
 * drive screen sets on the video view.
 */
public interface IMediaPlayer {
	interface OnPreparedListener { void onPrepared(IMediaPlayer mp); }
	interface OnCompletionListener { void onCompletion(IMediaPlayer mp); }
	interface OnErrorListener { boolean onError(IMediaPlayer mp, int what, int extra); }
	interface OnReceivedRtcpSrDataListener { void onReceivedRtcpSrData(IMediaPlayer mp, byte[] data); }
	interface OnTookPictureListener { void onTookPicture(IMediaPlayer mp, int what, String path); }
	interface OnRecordVideoListener { void onRecordVideo(IMediaPlayer mp, int what, String path); }
}
