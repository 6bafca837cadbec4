/*
 * Turns a held touch into repeated callbacks. A press fires onRepeatDown at once and, after
 * initialInterval ms, again every currentInterval ms through a Handler, which posts to the looper
 * of the thread that built the listener. Every tenth repeat shortens the interval by 20 ms, down
 * to 20 ms. Example: with a normal interval of 100, repeats 1 to 10 are 100 ms apart, the next ten
 * 80 ms, and from the fortieth repeat on 20 ms. Release or cancel stops the repeats and calls
 * onUp.
 */
package com.briroza.augmentedrealityviewer.app.viewer.simple.listeners;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class FrequencyArrowListener implements View.OnTouchListener {
    private Handler handler = new Handler();
    private int initialInterval;
    private final int normalInterval;
    private View touchedView;
    private int countTimes;
    private int reloadTime;
    private int currentInterval;

    private OnPressListener mPressListener;

    public FrequencyArrowListener(int initialInterval, int normalInterval, OnPressListener listener) {
        if (listener == null)
            throw new IllegalArgumentException("null runnable");
        if (initialInterval < 0 || normalInterval < 0)
            throw new IllegalArgumentException("negative interval");

        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        mPressListener = listener;
    }

    // Repeats the press while the view is held, speeding up every 10 repeats.
    private Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            // A view disabled mid-hold ends the repeats and loses its pressed state, without an
            // onUp call.
            if (touchedView.isEnabled()) {
                reloadTime += currentInterval;
                countTimes++;
                if (countTimes % 10 == 0) {
                    countTimes = 0;
                    currentInterval -= 20;
                    if (currentInterval < 20) {
                        currentInterval = 20;
                    }
                }
                // The next repeat is posted before the callback runs, so the spacing does not
                // include the callback's own time.
                handler.postDelayed(this, currentInterval);
                mPressListener.onRepeatDown(touchedView);
            } else {
                handler.removeCallbacks(handlerRunnable);
                touchedView.setPressed(false);
                touchedView = null;
            }
        }
    };

    @Override
    public boolean onTouch(View view, MotionEvent motion) {
        switch (motion.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // Any repeat left pending from an earlier press is dropped, so only one repeat
                // chain runs at a time.
                handler.removeCallbacks(handlerRunnable);
                handler.postDelayed(handlerRunnable, initialInterval);
                touchedView = view;
                // The interval and counter restart on each press, so every hold begins at
                // normalInterval.
                currentInterval = normalInterval;
                countTimes = 0;
                touchedView.setPressed(true);
                mPressListener.onRepeatDown(touchedView);
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(handlerRunnable);
                touchedView.setPressed(false);
                touchedView = null;
                mPressListener.onUp(view);
                return true;
            default:
                // Moves and other actions are not consumed; a held finger does not change the
                // repeat rate.
                return false;
        }
    }

    public interface OnPressListener {
        void onRepeatDown(View view);
        void onUp(View view);
    }

}
