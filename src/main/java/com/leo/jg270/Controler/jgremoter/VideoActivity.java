/*
 * Opens a saved video as a full-screen page, playing it and closing when it ends or fails. Other
 * screens start it through intentTo, which packs the path and title as extras. onCreate builds the
 * view tree in code and wires the player's callbacks. onStart and onStop then attach and tear down
 * the player around each visible stretch. The extras read here are therefore the only input, and
 * onCreate must run before either lifecycle method uses the video view.
 */
package com.leo.jg270.Controler.jgremoter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.buildwin.gosky.widget.media.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays one saved video file full screen through IjkVideoView, with its title over the picture.
 * A spinner shows until the player reports it is prepared; the screen closes when the video ends
 * or cannot be played.
 */
public class VideoActivity extends Activity {
    /**
     * Created in onCreate and used again by onStart and onStop, so it has to outlive a single
     * callback.
     */
    private IjkVideoView mVideoView;
    private ProgressBar mLoadingView;
    /**
     * Read once from the intent and kept, because every onStart hands the same path to the rebuilt
     * player.
     */
    private String mVideoPath;

    /**
     * The extra keys "videoPath" and "videoTitle" must match the ones onCreate reads, or the
     * screen gets null path and title.
     */
    public static void intentTo(Context context, String path, String title) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("videoPath", path);
        intent.putExtra("videoTitle", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mVideoPath = getIntent().getStringExtra("videoPath");

        // A FrameLayout draws its children in the order added, so the title and spinner, added
        // after the video view, sit on top of the picture.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mVideoView = new IjkVideoView(this);
        root.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView titleView = new TextView(this);
        titleView.setText(getIntent().getStringExtra("videoTitle"));
        titleView.setTextColor(Color.WHITE);
        root.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        mLoadingView = new ProgressBar(this);
        root.addView(mLoadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        // Preparing is the first sign the stream can play, so this is the only place the spinner
        // is removed.
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mLoadingView.setVisibility(View.GONE);
            }
        });
        // Any error closes the screen at once; returning true tells the player the error has been
        // dealt with.
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                finish();
                return true;
            }
        });
        // Finishing on completion means a video plays once and never loops.
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                finish();
            }
        });
    }

    /**
     * Playback runs only while the screen is visible: onStop releases the player and onStart
     * builds it again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The order is stop, then release, then stop any background play the view keeps, so
        // nothing keeps playing after the screen is hidden.
        mVideoView.stopPlayback();
        mVideoView.release(true);
        mVideoView.stopBackgroundPlay();
    }
}
