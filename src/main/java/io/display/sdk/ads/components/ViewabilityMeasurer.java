/*
 * Polls how much of one view is on screen, on the main thread, and reports only changes. track()
 * stores the view and posts the measuring runnable, which reschedules itself every interval until
 * stopTracking() removes it. Each run compares its result with the last reported percentage, and
 * the listener is called only when the two differ.
 */
package io.display.sdk.ads.components;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Measures, every interval, how much of a view is visible on screen, and reports the percentage,
 * 0 to 100, whenever it changes.
 */
public class ViewabilityMeasurer {
    public interface OnViewabilityChangeListener {
        void onViewabilityChange(int percentage);
    }

    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Rect visibleRect = new Rect();
    private OnViewabilityChangeListener listener;
    private View view;
    private int percentage;

    private final Runnable measure = new Runnable() {
        @Override
        public void run() {
            int visible = 0;
            // The product is taken as a long so that width times height cannot overflow int.
            long area = (long) view.getWidth() * view.getHeight();
            if (view.isShown() && area > 0 && view.getGlobalVisibleRect(visibleRect)) {
                // The result is a truncated share: a 200x100 view with 200x50 visible gives
                // 100*10000/20000 = 50.
                visible = (int) (100L * visibleRect.width() * visibleRect.height() / area);
            }
            if (visible != percentage) {
                percentage = visible;
                if (listener != null) {
                    listener.onViewabilityChange(visible);
                }
            }
            // The runnable reposts itself every time, so only stopTracking() ends the loop.
            handler.postDelayed(this, interval);
        }
    };

    public ViewabilityMeasurer(long interval) {
        this.interval = interval;
    }

    public void setOnViewabilityChangeListener(OnViewabilityChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Starts measuring the view; it counts as not visible until measured otherwise.
     */
    public void track(View view) {
        stopTracking();
        this.view = view;
        // Reset to 0 so that a view still hidden at its first measurement produces no callback.
        percentage = 0;
        handler.post(measure);
    }

    public void stopTracking() {
        handler.removeCallbacks(measure);
    }
}
