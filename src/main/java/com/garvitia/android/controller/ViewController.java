package com.garvitia.android.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.FrameLayout;

import custom.CfgIsdk;

/**
 * Base of every SDK screen. init builds mView; a NavigationController stacks the screens, hands
 * itself over through setNavigationController and reports pushes, pops and which screen is in
 * front.
 */
public abstract class ViewController {
    protected Activity mActivity;
    protected FrameLayout mView;
    protected NavigationController mNavigation;

    public ViewController(Activity activity) {
        mActivity = activity;
    }

    public abstract void init();

    public FrameLayout getView() {
        return mView;
    }

    public void setNavigationController(NavigationController navigation) {
        mNavigation = navigation;
    }

    public void onPush() {
    }

    public void onPop() {
    }

    public void onPutFront() {
    }

    public void onPutBehind() {
    }

    /**
     * Back closes this screen. Returns true: the press is consumed.
     */
    public boolean onBackPressed() {
        if (mNavigation != null) {
            mNavigation.popViewController();
        }
        return true;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void hideKeyboard() {
        CfgIsdk.hideKeyboard(mActivity);
    }
}
