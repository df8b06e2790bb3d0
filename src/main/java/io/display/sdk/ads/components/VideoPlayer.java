/*
 * Builds a RelativeLayout with a centred VideoView and optional overlay views along its bottom
 * edge, added by setFeature. play sets the path and registers a screen-off receiver once; when the
 * view reports prepared, the MediaPlayer is kept so volume can be applied, and autoStart calls
 * resume. resume starts playback and, if a timer exists, restarts a once-per-second countdown on
 * the main handler, which pause, stop and completion remove. Completion also notifies the
 * listeners added with addOnCompleteListener. Each play should be paired with unregisterReceiver
 * before the player is dropped.
 */
package io.display.sdk.ads.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays an ad's video in a {@link VideoView}. The features "soundControl" (a sound toggle),
 * "showTimer" (the seconds left), "adLabel" (an "Ad" label) and "autoStart" (play once the video
 * is ready) change what it shows and does; other features are only kept.
 */
public class VideoPlayer {
    public interface OnCompletionListener {
        void onComplete();
    }

    private final Context context;
    private final RelativeLayout layout;
    private final VideoView videoView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, Boolean> features = new HashMap<String, Boolean>();
    private final ArrayList<OnCompletionListener> completionListeners = new ArrayList<OnCompletionListener>();
    private MediaPlayer mediaPlayer;
    /**
     * Sound is on until changed; a value set before preparation is only stored and applied in
     * onPrepared.
     */
    private boolean soundEnabled = true;
    private Button soundToggle;
    private TextView timer;
    /**
     * Guards against registering twice on repeated play and against unregistering a receiver that
     * was never registered.
     */
    private boolean receiverRegistered;

    /**
     * Pauses the video when the screen goes off.
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pause();
        }
    };

    private final Runnable timerUpdate = new Runnable() {
        @Override
        public void run() {
            // Math.max keeps the value at zero when the duration is unknown or the position has
            // passed it. With duration 15000 and position 3200, left is 11800 and (11800 + 999) /
            // 1000 gives "12s", so a partial second rounds up.
            int left = Math.max(0, videoView.getDuration() - videoView.getCurrentPosition());
            timer.setText((left + 999) / 1000 + "s");
            // The runnable reschedules itself, so only removeCallbacks stops it.
            handler.postDelayed(this, 1000);
        }
    };

    public VideoPlayer(Context context) {
        this.context = context;
        layout = new RelativeLayout(context);
        videoView = new VideoView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(videoView, params);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                enableSound(soundEnabled);
                if (Boolean.TRUE.equals(features.get("autoStart"))) {
                    resume();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(timerUpdate);
                // Iterating over a copy lets a listener add listeners during completion without a
                // ConcurrentModificationException.
                for (OnCompletionListener listener : new ArrayList<OnCompletionListener>(completionListeners)) {
                    listener.onComplete();
                }
            }
        });
    }

    public void setFeature(String name, boolean enabled) {
        features.put(name, enabled);
        // Disabling only records false; views already added for the feature stay in the layout.
        if (!enabled) {
            return;
        }
        // Enabling the same feature twice adds a second overlay view.
        switch (name) {
            case "soundControl":
                soundToggle = new Button(context);
                soundToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        enableSound(!soundEnabled);
                    }
                });
                // Sets the button's first label from the current sound state.
                enableSound(soundEnabled);
                addCorner(soundToggle, RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case "showTimer":
                timer = new TextView(context);
                addCorner(timer, RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case "adLabel":
                TextView label = new TextView(context);
                label.setText("Ad");
                addCorner(label, RelativeLayout.CENTER_HORIZONTAL);
                break;
        }
    }

    private void addCorner(TextView view, int horizontalRule) {
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0x99000000);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Every overlay sits on the bottom edge; the horizontal rule places the toggle right, the
        // timer left and the label in the centre.
        params.addRule(horizontalRule);
        layout.addView(view, params);
    }

    public void enableSound(boolean enabled) {
        soundEnabled = enabled;
        if (mediaPlayer != null) {
            // Volume 0 mutes without pausing playback.
            mediaPlayer.setVolume(enabled ? 1f : 0f, enabled ? 1f : 0f);
        }
        if (soundToggle != null) {
            soundToggle.setText(enabled ? "Mute" : "Sound");
        }
    }

    public void addOnCompleteListener(OnCompletionListener listener) {
        completionListeners.add(listener);
    }

    /**
     * Opens the video file and registers the receiver, which stays until
     * {@link #unregisterReceiver()}.
     */
    public void play(String path) {
        videoView.setVideoPath(path);
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            // From API 33 the flagged overload exists and marks the receiver not exported; older
            // levels only have the plain overload.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(screenOffReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(screenOffReceiver, filter);
            }
            receiverRegistered = true;
        }
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public void pause() {
        videoView.pause();
        handler.removeCallbacks(timerUpdate);
    }

    public void resume() {
        videoView.start();
        // Removing first keeps repeated resume calls from running two countdown chains at once.
        handler.removeCallbacks(timerUpdate);
        if (timer != null) {
            // timer exists only after showTimer was enabled, so without it no countdown runs.
            handler.post(timerUpdate);
        }
    }

    public void stop() {
        videoView.stopPlayback();
        handler.removeCallbacks(timerUpdate);
    }

    public View getView() {
        return layout;
    }

    public void unregisterReceiver() {
        if (receiverRegistered) {
            context.unregisterReceiver(screenOffReceiver);
            receiverRegistered = false;
        }
    }
}
