/*
 * Keeps a list of secondary action views that fan out from a head view and collapse back onto it.
 * Each added view is first stacked at the head's current position. displayActions moves every view
 * to the anchor and animates item i to a point (i + 1) of its own sizes away, along the directions
 * it is given. hideActions animates them all back to one point and hides them when each animation
 * ends. The visible flag becomes true as soon as a fan-out starts and false when the first
 * collapse animation finishes.
 */
package com.garvitia.android.controller;

import android.view.View;

import com.garvitia.android.common.ILog;

import java.util.ArrayList;
import java.util.List;

class ActionGroup {

    private String TAG = "Indo.ActionGroup";

    private List<View> mViews = new ArrayList<>();
    /**
     * Running sums of the sizes the views had when added; a view not yet laid out reports 0.
     */
    private float totalHeight = 0;
    private float totalWidth = 0;
    private boolean isVisible = false;
    private View headAction = null;

    public ActionGroup(View headAction) {
        this.headAction = headAction;
    }


    /**
     * ArrayList.add accepts duplicates, so adding the same view twice lists it twice and counts
     * its size twice.
     */
    public void add(View v) {
        if (mViews.add(v)) {
            totalHeight += v.getHeight();
            totalWidth += v.getWidth();

            if (headAction != null) {
                v.setX(headAction.getX());
                v.setY(headAction.getY());
                v.invalidate();
            }

        }
    }

    public void remove(View v) {
        if (mViews.remove(v)){
            totalHeight -= v.getHeight();
            totalWidth -= v.getWidth();

        }
    }

    public void setVisibility(int visibility) {
        for (View v : mViews) {
            v.setVisibility(visibility);
            v.invalidate();
        }
    }

    /**
     * The wall positions are direction multipliers: 1 spreads toward larger coordinates, -1 toward
     * smaller, 0 keeps that axis on the anchor. For example, with item width 100, i = 2,
     * horizontalWallPosition -1 and anchorX 500, the target x is 500 - 300 = 200.
     */
    public void displayActions(final float anchorX, float anchorY, int horizontalWallPosition, int verticalWallPosition) {
        ILog.d(TAG,"displayActions");
        for (int i = 0; i < mViews.size(); i++) {
            View v = mViews.get(i);
            int itemWidth = v.getWidth();
            int itemHeight = v.getHeight();

            // Each item is placed one step further away from the anchor than the previous one
            float destY = itemHeight * (i + 1) * verticalWallPosition + anchorY;

            ILog.d(TAG,"w: " + v.getWidth() + ", h: " + v.getHeight());
            MoveAnimator itemAnimator = new MoveAnimator();
            v.setX(anchorX);
            v.setY(anchorY);
            v.setVisibility(View.VISIBLE);
            isVisible = true;
            itemAnimator.start(v, itemWidth * (i + 1) * horizontalWallPosition + anchorX, destY, new MoveAnimator.MoveAnimatorCallback() {
                @Override
                public void onAnimationComplete(View v) {
                    v.invalidate();                }
            });

        }
    }

    /**
     * The views stay listed after hiding, and isVisible stays true until the first completion
     * callback runs.
     */
    public void hideActions(final float x, final float y) {
        ILog.d(TAG,"hideActions");
        for (int i = 0; i < mViews.size(); i++) {
            final View v = mViews.get(i);
            MoveAnimator itemAnimator = new MoveAnimator();
            itemAnimator.start(v, x, y, new MoveAnimator.MoveAnimatorCallback() {
                @Override
                public void onAnimationComplete(View v) {
                    v.setVisibility(View.GONE);
                    v.invalidate();

                    isVisible = false;
                    ILog.d(TAG,"onAnimationComplete");
                }
            });

        }
    }

    public boolean isVisible() {
        return isVisible;
    }


}
