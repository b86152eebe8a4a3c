/*
 * Wraps VideoView with a progress task on the main looper that reschedules itself. Starting
 * playback restarts the task, while pausing, stopping, completion and errors cancel it.
 * setVideoplayerListener must run before playVideo, because the task and both listeners call the
 * callback.
 */
package com.pelnotra.yomobads.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

/**
 * Plays one local video file and reports its progress every second while it plays.
 */
public class VideoPlayerView extends VideoView {

    private VideoPlayerCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && getDuration() > 0) {
                callback.onProgress(getDuration(), getCurrentPosition());
            }
            // Keeps rescheduling until removed; ticks that come while nothing plays or before the
            // duration is known report nothing.
            handler.postDelayed(this, 1000);
        }
    };

    public VideoPlayerView(Context context) {
        super(context);
    }

    public void setVideoplayerListener(final VideoPlayerCallback callback) {
        this.callback = callback;
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressTask);
                callback.onComplete();
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.removeCallbacks(progressTask);
                callback.onError("play error " + what + "/" + extra);
                // Returning true marks the error handled, so VideoView shows no error dialog of
                // its own and does not call the completion listener.
                return true;
            }
        });
    }

    public void playVideo(String path) {
        setVideoPath(path);
        startAt(0);
    }

    public void startAt(int position) {
        seekTo(position);
        start();
        // Removing first keeps a single chain of ticks when startAt is called again.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void pausePlayback() {
        pause();
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        handler.removeCallbacks(progressTask);
    }
}
