/*
 * Plays audio from a path through one MediaPlayer and reports back to the caller through a
 * Handler. load resets the player and prepares it asynchronously while a buffering dialog shows.
 * onPrepared closes the dialog, starts playback, seeks to seekPosition and sends message 0.
 * Callers set seekPosition before load to resume mid-track, and call release when done.
 */
package com.kj2100.xhkjkt.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.util.Log;
import android.widget.SeekBar;

import com.kj2100.xhkjkt.activity.AudioAct;
import com.kj2100.xhkjkt.util.ProgressDialogHelper;

public class AudioPlayer implements OnBufferingUpdateListener, OnInfoListener, OnPreparedListener, OnErrorListener {
    private Context context;
    public MediaPlayer mediaPlayer;
    private SeekBar progressBar;
    public int seekPosition = 0;
    private boolean paused;
    private Handler handler;

    public AudioPlayer(Context context, Handler handler, SeekBar progressBar) {
        this.progressBar = progressBar;
        this.context = context;
        this.handler = handler;
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.mediaPlayer.setOnBufferingUpdateListener(this);
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnErrorListener(this);
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void load(String path) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            paused = false;
            // The dialog helper needs the context as an AudioAct. If setDataSource or prepareAsync
            // throws, this line is skipped and no dialog appears.
            ProgressDialogHelper.showAlert((AudioAct) context, "正在缓冲...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        this.mediaPlayer.pause();
        this.paused = true;
    }


    public void resume() {
        this.mediaPlayer.start();
        this.paused = false;
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent runs from 0 to 100 and is set directly, so it maps one-to-one onto the bar only
        // when the bar's max is 100.
        progressBar.setSecondaryProgress(percent);
        int currentProgress = progressBar.getMax()
                * mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.i("fy", "onError");
        // Closes the buffering dialog so a failed load does not leave it up. Returning false
        // leaves the error unhandled, so MediaPlayer goes on to call its completion listener if
        // one is set.
        ProgressDialogHelper.dismissDialog();
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.i("fy", "onInfo");
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        ProgressDialogHelper.dismissDialog();
        mp.start();
        mediaPlayer.seekTo(seekPosition);
        handler.sendEmptyMessage(0);
    }

}
