/*
 * Moves a view to a target position over about 400 ms on the main thread, optionally calling back
 * once it arrives. start records the target and the start time, then posts this Runnable. Each run
 * moves the view part of the remaining distance and reposts itself until the time factor reaches
 * 1.
 */
package com.garvitia.android.controller;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MoveAnimator implements Runnable {
    private Handler handler;
    private View view;
    private float destinationX;
    private float destinationY;
    private long startingTime;
    private MoveAnimatorCallback callback;

    public MoveAnimator() {
        // Bound to the main looper, so run always executes on the UI thread, where the view may be
        // changed.
        handler = new Handler(Looper.getMainLooper());
    }

    public void start(View target, float x, float y) {
        destinationX = x;
        destinationY = y;
        view = target;
        // Cleared so that a callback from an earlier start is not fired for this move.
        callback = null;
        startingTime = System.currentTimeMillis();
        handler.post(this);
    }

    public void start(View target, float x, float y, MoveAnimatorCallback moveAnimatorCallback) {
        destinationX = x;
        destinationY = y;
        view = target;

        callback = moveAnimatorCallback;

        startingTime = System.currentTimeMillis();
        handler.post(this);
    }

    @Override
    public void run() {
        // Does nothing once the view is detached, which also ends the repost loop.
        if (view != null && view.getParent() != null) {
            // Time fraction, clamped to 1. Each step moves the view by that fraction of the
            // remaining distance. For example, moving from x 0 toward 100, at 200 ms the view
            // jumps to 50. At or after 400 ms the factor is 1, and the view lands exactly on the
            // target.
            float factor = (System.currentTimeMillis() - startingTime) / 400f;
            factor = Math.min(1f, factor);

            float x = view.getX();
            float y = view.getY();
            float dx = destinationX - x;
            float dy = destinationY - y;
            move(dx * factor, dy * factor);

            if (factor < 1f) {
                handler.post(this);
            }

            int destX = Math.round(destinationX);
            int destY = Math.round(destinationY);
            int viewX = Math.round(view.getX());
            int viewY = Math.round(view.getY());

            // Positions are compared after rounding, so arriving within half a pixel counts. stop
            // removes any repost queued above, and the callback is nulled so it fires only once.
            if (destX == viewX && destY == viewY) {
                stop();

                if (callback != null) {
                    callback.onAnimationComplete(view);
                    callback = null;
                }
            }
        }
    }

    private void move(float dx, float dy) {
        float x = view.getX();
        float y = view.getY();
        view.setX(x + dx);
        view.setY(y + dy);
        view.invalidate();
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    public interface MoveAnimatorCallback {
        public void onAnimationComplete(View view);
    }
}
