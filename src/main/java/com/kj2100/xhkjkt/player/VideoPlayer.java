/*
 * Plays a video into a SurfaceView through one MediaPlayer, with a loading overlay, a tip line and
 * a buffering timeout. The surface drives playback: once it is created, the player attaches to it
 * and either resumes after a pause or plays the path from setPath, so setPath must come first.
 * startPlayback prepares asynchronously, shows the overlay and arms a ten-second
 * BufferTimeoutTimer; onPrepared undoes both, starts, seeks to seekPosition and sends message 0 to
 * the handler. The paused flag tells a user pause apart from a stall.
 */
package com.kj2100.xhkjkt.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;

public class VideoPlayer implements OnBufferingUpdateListener, OnInfoListener, OnPreparedListener,
        Callback, OnErrorListener {
    private SurfaceHolder surfaceHolder;
    public MediaPlayer mediaPlayer;
    private SeekBar progressBar;
    private Context context;
    public int seekPosition = 0;
    private int videoWidth, videoHeight;
    private boolean paused;
    private Handler handler;
    private String path;
    private AVLoadingIndicatorView loadingView;
    private RelativeLayout loadingLayout;
    TextView tipView;

    private CountDownTimer bufferTimer;

    public VideoPlayer(Context context, Handler handler, SurfaceView surfaceView, SeekBar progressBar,
                       RelativeLayout relativeLayout, AVLoadingIndicatorView loadingView,
                       TextView textView) {
        this.handler = handler;
        this.progressBar = progressBar;
        this.context = context;
        this.loadingView = loadingView;
        this.tipView = textView;
        this.loadingLayout = relativeLayout;

        this.surfaceHolder = surfaceView.getHolder();
        this.surfaceHolder.addCallback(this);
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.mediaPlayer.setOnBufferingUpdateListener(this);
        this.mediaPlayer.setOnPreparedListener(this);
    }



    private void startPlayback(String path) throws IOException {
        mediaPlayer.reset();
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepareAsync();
        paused = false;
        // The overlay shows only after setDataSource and prepareAsync succeed. If either throws,
        // play catches it and neither the overlay nor the timer starts.
        showBuffering();

        // shows a hint if preparing takes longer than ten seconds; an earlier timer is dropped
        if (bufferTimer != null) bufferTimer.cancel();
        // Duration and tick interval are both 10,000 ms, so the timer acts as a single delay whose
        // onFinish sets the hint.
        bufferTimer = new BufferTimeoutTimer(this, 10 * 1000, 10 * 1000);
        bufferTimer.start();
    }

    private void showBuffering() {
        tipView.setText("视频正在缓冲...");
        loadingView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void hideBuffering() {
        loadingLayout.setVisibility(View.GONE);
        loadingView.hide();
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (bufferTimer != null) bufferTimer.cancel();

        hideBuffering();
    }
    public void play(String path) {
        Log.i("fy", "MP4_Path:" + path);
        try {
            // A null path shows a not-found tip and leaves the player and overlay as they were.
            if (path == null) {
                tipView.setText("无此视频");
                return;
            }
            startPlayback(path);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        // Null and not-playing cases do nothing. paused is set only for a real pause, which keeps
        // buffering updates from showing the overlay again.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void resume() {
        mediaPlayer.start();
        paused = false;
    }


    /**
     * Switches the loading overlay to follow whether playback is actually running, so that stalls
     * mid-stream show the spinner again; a video the user paused gets no overlay.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent runs from 0 to 100 and is used as is. For example, with a bar max of 1000, a
        // fully buffered stream marks only a tenth of the bar.
        progressBar.setSecondaryProgress(percent);

        if (mediaPlayer.isPlaying()) {
            hideBuffering();
        } else if (!paused) {
            showBuffering();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.i("fy", "MediaPlayer.onError()___what:" + what + "_____extra:" + extra);
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.i("fy", "____MediaPlayer.onInfo()___what:" + what + "_____extra:" + extra);
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        //停止缓冲
        hideBuffering();
        bufferTimer.cancel();

        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();

        // Only a source reporting both dimensions starts. With a zero width or height, the player
        // stays prepared but idle and the handler gets no message.
        if (videoHeight != 0 && videoWidth != 0) {
            mp.start();
            // seekPosition is in milliseconds, as seekTo expects, so 0 plays from the start.
            mediaPlayer.seekTo(seekPosition);
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The display is attached first so frames have a surface. A surface recreated while
            // not paused reloads the path from scratch and seeks to seekPosition.
            mediaPlayer.setDisplay(surfaceHolder);

            if (paused) {
                resume();
            } else {
                play(path);
            }
        } catch (Exception e) {
            Log.e("mediaPlayer", "error", e);
        }
        Log.e("mediaPlayer", "surface created");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
