/*
 * Builds and drives a floating, draggable main button over an activity, with a group of action
 * buttons that fan out from it and a trash target at the bottom of the screen. init must run
 * before anything else: it inserts an overlay frame into the content's first child, adds the
 * action layout and trash to it, wires the button clicks and makes this object the main button's
 * touch listener. onTouch clamps drags to the screen, pulls the button onto the trash when it
 * comes near, toggles the group on a tap and snaps the button to a side wall after a drag.
 * goToWall sets the direction fields that moveActionGroup passes to the group. show and hide
 * animate the main button in and out, and releasing it over the trash hides it.
 */
package com.garvitia.android.controller;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.Util;

import custom.CfgIsdk;

public class ActionManager implements View.OnTouchListener {


    private final String TAG = "Indo.ActionManager";
    private Activity mActivity;

    private ViewGroup mRootView;

    private ActionFrameLayout mActionRootView;

    private ActionFrameLayout mActionLayoutView;

    private FrameLayout.LayoutParams mActionLayoutParams;
    /**
     * Set to HORIZONTAL in init; moveActionGroup uses it to choose which axes the group spreads
     * along.
     */
    private int LAYOUT_ORIENTATION = -1;

    /**
     * While false, goToWall does nothing. It is cleared when the button is released over the trash
     * and set back to true when the hide animation ends.
     */
    private boolean shouldStickToWall = true;

    private boolean listenForShake = true;

    public static final int VIBRATION_DURATION_IN_MS = 70;

    private ActionGroup mActionGroup;


    private View mainAction;
    /**
     * Direction multipliers handed to ActionGroup: 1 spreads right or down, -1 left or up.
     * goToWall sets them and the end of hide resets them to 1.
     */
    private int horizontalWallPos = 1;
    private int verticalWallPos = 1;
    /**
     * True from show until hide starts its animation.
     */
    private boolean isActionVisible = false;

    private ImageView trashAction;
    /**
     * Makes sure the trash magnet animations play only when the state actually changes, not on
     * every drag step.
     */
    private boolean magnetismApplied = false;
    private boolean attachedToWindow = true;

    /**
     * Every other method uses fields set here, so this must run first. The activity's layout has
     * to contain main_action and the action_* buttons, and the first child of the content view
     * must be a ViewGroup.
     */
    public void init(Activity activity) {
        mActivity = activity;
        mActionRootView = new ActionFrameLayout(mActivity);
        mActionRootView.setClipChildren(false);
        mActionRootView.setClipToPadding(false);

        // setClipToOutline exists only from API 21.
        if(Build.VERSION.SDK_INT >= 21){
            mActionRootView.setClipToOutline(false);
        }

        mActionRootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The overlay goes into the activity's own root layout. It is brought to the front so it
        // draws above the activity's other views.
        mRootView = (ViewGroup) ((ViewGroup)mActivity.findViewById(android.R.id.content)).getChildAt(0);
        mRootView.addView(mActionRootView);
        mRootView.bringChildToFront(mActionRootView);
        mRootView.setClipChildren(false);
        mRootView.setClipToPadding(false);

        if(mRootView.isHardwareAccelerated()){
            ILog.d(TAG,"rootView is hardware accelerated");
        }else{
            ILog.d(TAG,"rootView is software accelerated");
        }

        // The trash is inflated with no parent, so its size and gravity are set here: a square one
        // button size wide, centred at the bottom, one button size above the edge.
        trashAction = (ImageView) LayoutInflater.from(mActivity).inflate(R.layout.trash_layout, null);
        trashAction.setVisibility(View.GONE);
        FrameLayout.LayoutParams trashLayoutParams = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        trashLayoutParams.height = (int) mActivity.getResources().getDimension(R.dimen.action_button_size);
        trashLayoutParams.width = (int) mActivity.getResources().getDimension(R.dimen.action_button_size);
        trashLayoutParams.bottomMargin = (int) mActivity.getResources().getDimension(R.dimen.action_button_size);
        trashAction.setLayoutParams(trashLayoutParams);

        // The cast requires the root of action_layout to be an ActionFrameLayout.
        mActionLayoutView = (ActionFrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.action_layout, null);

        mActionLayoutView.setClipChildren(false);
        mActionLayoutView.setClipToPadding(false);

        mActionLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);


        LAYOUT_ORIENTATION = LinearLayout.HORIZONTAL;
        animator = new MoveAnimator();

        mActionRootView.addView(mActionLayoutView);
        mActionRootView.addView(trashAction);

        mainAction = mActivity.findViewById(R.id.main_action);
        // Parked off screen until show places it.
        mainAction.setX(-200);
        mainAction.setY(-200);
        final ImageButton bind = (ImageButton) mActivity.findViewById(R.id.action_bind);
        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Garvitia.getInstance(mActivity).bindAccount(mActivity);
            }
        });

        final ImageButton profile = (ImageButton) mActivity.findViewById(R.id.action_profile);
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Garvitia.getInstance(mActivity).openProfile(mActivity);
            }
        });

        final ImageButton event = (ImageButton) mActivity.findViewById(R.id.action_event);
        event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Garvitia.getInstance(mActivity).openEvent(mActivity);
            }
        });

        final ImageButton cs = (ImageButton) mActivity.findViewById(R.id.action_cs);
        cs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Garvitia.getInstance(mActivity).openCS(mActivity);
            }
        });

        final ImageButton payment_history_btn = (ImageButton) mActivity.findViewById(R.id.action_paymenth);
        payment_history_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Garvitia.getInstance(mActivity).openPaymentHistory(mActivity);
            }
        });

        final ImageButton nimo = (ImageButton) mActivity.findViewById(R.id.action_nimo);
        nimo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CfgIsdk.LogCfgIsdk("action_nimo");
                Garvitia.getInstance(mActivity).openNimo(mActivity);
            }
        });


        mainAction.setOnTouchListener(this);

        // The group uses mainAction as its head, so each button added below is stacked at the main
        // button's position (-200, -200 at this point).
        mActionGroup = new ActionGroup(mainAction);
        mActionGroup.add(bind);
        mActionGroup.add(profile);
        mActionGroup.add(event);
        mActionGroup.add(cs);
        mActionGroup.add(payment_history_btn);


        // Empty placeholder view added on top of the root layout.
        View dummyView = new View(mActivity);
        mActionRootView.addView(dummyView);
    }

    /**
     * If the first parse throws, both coordinates stay 0. If only the second throws, x keeps its
     * parsed value and y falls back to 0.
     */
    public void show() {
        ILog.d(TAG,"show clicked");
        if (!mainAction.isInEditMode()) {
            ILog.d(TAG, "edit");
            int x = 0;
            int y = 0;
            try{
                x = Integer.parseInt(CfgIsdk.setget_preference_str("", mActivity, CfgIsdk.get_id, "floating_x2112"));
                y = Integer.parseInt(CfgIsdk.setget_preference_str("", mActivity, CfgIsdk.get_id, "floating_y32112"));
            }
            catch (Exception ex)
            {
                y = 0;
            }

            mainAction.setX(x);
            mainAction.setY(y);

            // The appear animation and the visibility change are applied together, so the button
            // shows from the first frame of the animation.
            AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.action_appear);
            anim.setTarget(mainAction);
            anim.start();
            mainAction.setVisibility(View.VISIBLE);
            isActionVisible = true;

            mRootView.bringChildToFront(mActionRootView);
            mRootView.requestLayout();
            mRootView.invalidate();
        }
    }

    /**
     * Does nothing while the group is fanned out. When the animation ends, the button is reset to
     * (0, 0), both directions go back to 1 and wall snapping is re-enabled. isActionVisible is
     * cleared right away, not at the end of the animation.
     */
    public void hide() {
        ILog.d(TAG,"hide clicked");
        if (!mainAction.isInEditMode()) {
            if (mActionGroup.isVisible()) {
                return;
            }
            ILog.d(TAG, "edit");
            AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.action_disappear);
            anim.setTarget(mainAction);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mainAction.setVisibility(View.GONE);
                    mainAction.setX(0);
                    mainAction.setY(0);
                    mainAction.invalidate();

                    horizontalWallPos = 1;
                    verticalWallPos = 1;
                    shouldStickToWall = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();

            isActionVisible = false;
        }
    }

    public boolean isVisible() {
        return isActionVisible;
    }

    /**
     * Consumes Back only when both the button and its group are showing. moveActionGroup then
     * collapses the group back onto the main button's position.
     */
    public boolean onBackPressed() {
        ILog.d(TAG,"onBackPressed");
        if (isActionVisible && mActionGroup.isVisible()) {
            moveActionGroup(mainAction.getX(), mainAction.getY());
            ILog.d(TAG,"onBackPressed isVisible");

            return true;
        }

        ILog.d(TAG,"onBackPressed do nothing");
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // The new screen size arrives in dp and is converted to pixels before snapping to a wall.
        goToWall(Util.dpToPx(mActivity, newConfig.screenWidthDp), Util.dpToPx(mActivity, newConfig.screenHeightDp));
    }

    /**
     * dX and dY are the offsets from the finger's raw position to the view's top-left at
     * ACTION_DOWN, so the view keeps the same grab point while dragging. lastAction records
     * whether the gesture moved.
     */
    float dX, dY;
    int lastAction;
    private MoveAnimator animator;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;


        if(mActionRootView.isHardwareAccelerated()){
            ILog.d(TAG,"mActionRootView is hardware accelerated");
        }else{
            ILog.d(TAG,"mActionRootView is software accelerated");
        }

        if(mainAction.isHardwareAccelerated()){
            ILog.d(TAG,"mainAction is hardware accelerated");
        }
        else
        {
            ILog.d(TAG,"mainAction is software accelerated");
        }

        final int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                playAnimationClickDown();
                // Stops any running wall snap so the drag starts from where the button is now.
                animator.stop();
                // While the group is fanned out, a press neither resets lastAction nor records
                // offsets, so lastAction keeps the previous gesture's value.
                if (mActionGroup.isVisible()) {
                    break;
                } else {
                    lastAction = MotionEvent.ACTION_DOWN;
                }
                dX = v.getX() - event.getRawX();
                dY = v.getY() - event.getRawY();

                break;

            case MotionEvent.ACTION_MOVE:

                if (mActionGroup.isVisible()) {
                    break;
                } else {
                    float newX = event.getRawX() + dX;
                    float newY = event.getRawY() + dY;

                    float buttonSize = mActivity.getResources().getDimension(R.dimen.action_button_size);

                    // Both axes are clamped to the screen. For example, a width of 1080 and a
                    // button size of 150 give maxX 930; a height of 1920 gives maxY 1920 - 195 =
                    // 1725, since 1.3 button sizes are kept free at the bottom.
                    float maxX = screenWidth - buttonSize;
                    if (newX > maxX) {
                        newX = maxX;
                    } else if (newX < 0) {
                        newX = 0;
                    }
                    float ratio = 1.3f;

                    float maxY = screenHeight - buttonSize * ratio;
                    if (newY > maxY) {
                        newY = maxY;
                    } else if (newY < 0) {
                        newY = 0;
                    }

                    // Positions are compared in whole pixels, so sub-pixel jitter during a tap is
                    // not counted as a move and does not run the trash check.
                    if(Math.round(v.getX()) != Math.round(newX) || Math.round(v.getY()) != Math.round(newY)) {
                        lastAction = MotionEvent.ACTION_MOVE;
                        v.setX(newX);
                        v.setY(newY);
                        v.invalidate();
                        notifyMainActionPositionChanged();
                    }
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
                // The trash check on release runs before goToWall below. Dropping the button on
                // the trash clears shouldStickToWall, so no wall snap follows.
                playAnimationClickUp();
                notifyMainActionRelease();

                float x = v.getX();
                float y = v.getY();

                // A tap with no movement toggles the group (a cancelled one does not); a drag, also
                // a cancelled one, ends with a snap to the nearest side wall.
                if (lastAction == MotionEvent.ACTION_DOWN && action == MotionEvent.ACTION_UP) {
                    moveActionGroup(x, y);
                } else if (lastAction == MotionEvent.ACTION_MOVE) {
                    goToWall(screenWidth, screenHeight);
                } else {
                    if (lastAction == MotionEvent.ACTION_UP) {
                        moveActionGroup(x, y);
                    }
                }

                break;
            }


            // Other actions are not consumed and skip the bring-to-front below.
            default:
                return false;
        }

        // Every consumed event keeps the overlay above the activity's other views.
        mRootView.bringChildToFront(mActionRootView);
        mActionRootView.requestLayout();
        mActionRootView.invalidate();

        return true;
    }

    /**
     * Snaps the button to the left edge if its x is left of the middle, otherwise to the right
     * edge minus its width. For example, width 1080 and x 600 give middle 540, so the target is
     * 1080 minus the width and horizontalWallPos becomes -1. y is only clamped to screenHeight -
     * buttonSize, and verticalWallPos is 1 only when y is exactly 0. An open group collapses
     * toward the new spot.
     */
    private void goToWall(float screenWidth, float screenHeight) {
        if (shouldStickToWall) {
            float middle = screenWidth / 2;
            float newDestX;
            if(mainAction.getX() >= middle) {
                newDestX = screenWidth - mainAction.getWidth();
            }
            else {
                newDestX = 0;
            }
            float buttonSize = mActivity.getResources().getDimension(R.dimen.action_button_size);

            if (newDestX == 0) {
                horizontalWallPos = 1;
            } else {
                horizontalWallPos = -1;
            }
            float destY = mainAction.getY();
            float maxY = screenHeight - buttonSize;
            if (destY > maxY) {
                destY = maxY;
            }
            if (destY == 0) {
                verticalWallPos = 1;
            } else {
                verticalWallPos = -1;
            }

            ILog.d(TAG,"GOTOWALL. X: " + mainAction.getX() + ", Y: " + mainAction.getY() + ", w: " + screenWidth + ", h: " + screenHeight + ", m: " + middle + ", nX: " + newDestX + ", nY: " + destY);
            animator.start(mainAction, newDestX, destY);
            if (mActionGroup.isVisible()) {
                mActionGroup.hideActions(newDestX, destY);
            }
        }

    }

    /**
     * Acts as a toggle: an open group collapses to (x, y), otherwise it fans out from (x, y).
     */
    private void moveActionGroup(float x, float y) {
        if (mActionGroup.isVisible()) {
            mActionGroup.hideActions(x, y);
            return;
        }

        // In horizontal mode the vertical multiplier is 0, so every item keeps the anchor's y.
        if (LAYOUT_ORIENTATION == LinearLayout.HORIZONTAL){
            mActionGroup.displayActions(x, y, horizontalWallPos, 0);
        } else if (LAYOUT_ORIENTATION == LinearLayout.VERTICAL) {
            mActionGroup.displayActions(x, y, 0, verticalWallPos);
        } else {
            mActionGroup.displayActions(x, y, horizontalWallPos, verticalWallPos);
        }


    }

    private void playAnimation() {
        if (!mainAction.isInEditMode()) {
            AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.action_appear);
            anim.setTarget(mainAction);
            anim.start();
        }
    }

    private void playAnimationClickDown() {
        if (!mainAction.isInEditMode()) {
            AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.action_down_click);
            anim.setTarget(mainAction);
            anim.start();
        }
    }

    private void playAnimationClickUp() {
        if (!mainAction.isInEditMode()) {
            AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.action_up_click);
            anim.setTarget(mainAction);
            anim.start();
        }
    }

    /**
     * Plays the given animator resource on the trash view.
     */
    private void playAnimation(final View trash, int id) {
        if (!trash.isInEditMode()) {
            AnimatorSet anim = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, id);
            anim.setTarget(trash);
            anim.start();
        }
    }


    void applyMagnetismToTrash() {
        if (!magnetismApplied) {
            magnetismApplied = true;
            playAnimation(trashAction, R.animator.trash_appear_magnetism);
        }
    }

    void releaseMagnetismFromTrash() {
        if (magnetismApplied) {
            magnetismApplied = false;
            playAnimation(trashAction, R.animator.trash_hide_magnetism);
        }
    }

    void vibrate() {
        // Intentionally does nothing.
    }

    /**
     * An animation plays only when the visibility really changes, but the visibility itself is set
     * on every call.
     */
    void setTrashActionVisibility(int visibility) {
        if (attachedToWindow && visibility != trashAction.getVisibility()) {
            if (visibility == View.VISIBLE) {
                playAnimation(trashAction, R.animator.trash_appear);
            } else {
                playAnimation(trashAction, R.animator.trash_hide);
            }
        }
        trashAction.setVisibility(visibility);
    }


    /**
     * Runs on each drag step that changes the position. It shows the trash and, inside the capture
     * area, pulls the button onto the trash centre.
     */
    public void notifyMainActionPositionChanged() {
        if (trashAction != null) {
            setTrashActionVisibility(View.VISIBLE);
            if (checkIfMainActionIsOverTrash()) {
                applyMagnetismToTrash();
                vibrate();
                applyTrashMagnetismToMainAction();
            } else {
                releaseMagnetismFromTrash();
            }
        }

    }

    /**
     * Centres the button on the trash using the trash's layout position plus half its measured
     * size. For example, trash left 465 and width 150 give a centre of 540, so a 150-wide button
     * goes to x 465.
     */
    private void applyTrashMagnetismToMainAction() {
        int trashCenterX = trashAction.getLeft() + trashAction.getMeasuredWidth() / 2;
        int trashCenterY = trashAction.getTop() + trashAction.getMeasuredHeight() / 2;
        int targetX = trashCenterX - mainAction.getMeasuredWidth() / 2;
        int targetY = trashCenterY - mainAction.getMeasuredHeight() / 2;
        mainAction.setX(targetX);
        mainAction.setY(targetY);
        mainAction.invalidate();

    }

    /**
     * The capture area is the trash's bounds grown by half its size on every side, and the button
     * must fit entirely inside it. For example, trash left 465 and width 150 give edges 390 and
     * 690, so a 150-wide button needs x between 390 and 540.
     */
    private boolean checkIfMainActionIsOverTrash() {
        if (trashAction.getVisibility() == View.VISIBLE) {
            int trashAreaWidth = trashAction.getMeasuredWidth();
            int trashAreaHeight = trashAction.getMeasuredHeight();
            int leftEdgeTrash = trashAction.getLeft() - trashAreaWidth / 2;
            int rightEdgeTrash = trashAction.getLeft() + trashAreaWidth + trashAreaWidth / 2;
            int topEdgeTrash = trashAction.getTop() - trashAreaHeight / 2;
            int bottomEdgeTrash = trashAction.getTop() + trashAreaHeight + trashAreaHeight / 2;

            int mainActionWidth = mainAction.getMeasuredWidth();
            int mainActionHeight = mainAction.getMeasuredHeight();
            float mainActionLeftX = mainAction.getX();
            float mainActionTopY = mainAction.getY();

            if (mainActionLeftX >= leftEdgeTrash && mainActionWidth + mainActionLeftX <= rightEdgeTrash &&
                    mainActionTopY >= topEdgeTrash && mainActionHeight + mainActionTopY <= bottomEdgeTrash) {
                return true;
            }
        }

        return false;
    }

    /**
     * Releasing over the trash turns off wall snapping and hides the button. The trash is hidden
     * after every release.
     */
    public void notifyMainActionRelease() {
        if (trashAction != null) {
            if (checkIfMainActionIsOverTrash()) {
                shouldStickToWall = false;
                hide();

            }
            setTrashActionVisibility(View.GONE);
        }
    }

    public void onDestroy() {
        // Removes the overlay from the same container init added it to.
        ViewGroup view = ((ViewGroup)((ViewGroup)mActivity.findViewById(android.R.id.content)).getChildAt(0));
        view.removeView(mActionRootView);
    }
}
