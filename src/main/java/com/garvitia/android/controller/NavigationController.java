/*
 * Keeps a stack of screen controllers and shows them inside one full-size layer, which init adds
 * to the activity's app view (the first child of the content view). Pushing swaps the top
 * controller's view out of that layer and puts the new one in, calling onPutBehind, onPush and
 * onPutFront. Popping reverses this, and when the stack empties, dismissView removes the layer and
 * unregisters from Garvitia. Status popups and the loading cover are separate full-size layers
 * added to the same app view, and they share a single popup slot. Back presses, configuration
 * changes and activity results are routed from here into the controllers.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.controller.listener.PopupViewListener;

import java.util.Iterator;
import java.util.Stack;

public class NavigationController {
	private Activity mActivity;
	
	/**
	 * Controller whose view currently sits in mActionRootView; onBackPressed and onActivityResult
	 * are sent to it.
	 */
	private ViewController mTopViewController;
	
	private Stack<ViewController> mStack;
	
	/**
	 * At most one of these two controllers backs mStatusPopupView at a time; onBackPressed uses
	 * the bind one being non-null to choose which close method to call.
	 */
	private StatusPopupViewController mStatusPopupViewController;
	
	private StatusPopupBindViewController mStatusPopupBindViewController;
	
	/**
	 * Shared by both popup kinds: while it is non-null, both show methods return false and
	 * onBackPressed closes the popup instead of going to the stack.
	 */
	private ActionFrameLayout mStatusPopupView;
	
	private ActionFrameLayout mActionRootView;
	
	/**
	 * Non-null exactly while the loading cover is attached; showLoading and closeLoading use it as
	 * the on/off flag.
	 */
	private ActionFrameLayout mLoadingView;
	
	/**
	 * The activity's content view must already hold its app view, because init attaches the root
	 * layer straight away.
	 */
	public NavigationController(Activity activity) {
		mActivity = activity;
		mStack = new Stack<ViewController>();
		init();
	}
	
	private void init() {
		mActionRootView = new ActionFrameLayout(mActivity);
		mActionRootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER)); 
		
		// Every layer in this class is added to and removed from this first child of
		// android.R.id.content, never from content itself.
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		ViewGroup appView = (ViewGroup) content.getChildAt(0);
		
		appView.addView(mActionRootView);
	}
	
	/**
	 * The previous top view is detached rather than hidden, so the layer holds only one stacked
	 * view at a time; onPush runs after the new view is attached and before onPutFront.
	 */
	public void pushViewController(ViewController viewController) {
		if (mTopViewController != null) {
			mActionRootView.removeView(mTopViewController.getView());
			mTopViewController.onPutBehind();
		}
		
		mStack.push(viewController);
		viewController.setNavigationController(this);
		
		mTopViewController = viewController;
		mActionRootView.addView(viewController.getView());
		
		viewController.onPush();
		viewController.onPutFront();
	}
	
	public void popViewController() {
		// Calling pop on an empty stack only dismisses the layer.
		if (mStack.empty()) {
			dismissView();
			return;
		}
		
		ViewController vc = mStack.pop();
		mActionRootView.removeView(vc.getView());
		
		vc.onPop();
		
		// Popping the last controller removes the whole layer; otherwise the controller below is
		// brought to the front and its view is attached again.
		if (mStack.empty()) {
			dismissView();
		}
		else {
			ViewController peekVC = mStack.peek();
			peekVC.onPutFront();
			
			mTopViewController = peekVC;
			mActionRootView.addView(peekVC.getView());
		}
		
		// The navigation link is cleared only after onPop and the reveal, so onPop can still reach
		// this controller.
		vc.setNavigationController(null);
	}
	
	/**
	 * A pending loading cover is closed even when the call then returns false because a popup of
	 * either kind is already showing.
	 */
	public boolean showStatusPopup(String message, PopupViewListener callback) {
		closeLoading();
		
		if (mStatusPopupView != null) return false;
		
		mStatusPopupView = new ActionFrameLayout(mActivity, null);
		mStatusPopupView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER)); 
		
		mStatusPopupViewController = new StatusPopupViewController(mActivity);
		mStatusPopupViewController.setPopupMessage(message);
		mStatusPopupViewController.setCallback(callback);
		mStatusPopupViewController.setNavigationController(this);
		mStatusPopupViewController.init();
		
		mStatusPopupView.addView(mStatusPopupViewController.getView());
		
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		ViewGroup appView = (ViewGroup) content.getChildAt(0);
		
		// Added after the stack layer and any loading cover, so the popup draws on top of them.
		appView.addView(mStatusPopupView);
		return true;
	}
	
	/**
	 * The callback runs after the layer is removed but before the fields are cleared, so a
	 * callback that tries to open another popup still finds mStatusPopupView set and gets false.
	 */
	public void closeStatusPopup() {
		if (mStatusPopupView != null) {
			ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
			ViewGroup appView = (ViewGroup) content.getChildAt(0);
			
			appView.removeView(mStatusPopupView);
			if (mStatusPopupViewController.getCallback() != null) {
				mStatusPopupViewController.getCallback().onCallback();
			}
			
			mStatusPopupView = null;
			mStatusPopupViewController = null;
			
			// A popup with no screen under it (Garvitia.showStatusPopup) takes the layer with it,
			// so the back key reaches the game again.
			if (mStack.empty()) {
				dismissView();
			}
		}
		
	}
	
	public boolean showStatusPopupBind(String message, PopupViewListener callback) {
		closeLoading();
		
		if (mStatusPopupView != null) return false;
		
		mStatusPopupView = new ActionFrameLayout(mActivity, null);
		mStatusPopupView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER)); 
		
		mStatusPopupBindViewController = new StatusPopupBindViewController(mActivity);
		mStatusPopupBindViewController.setPopupMessage(message);
		mStatusPopupBindViewController.setCallback(callback);
		mStatusPopupBindViewController.setNavigationController(this);
		// init reads the message set above, so it must come after setPopupMessage.
		mStatusPopupBindViewController.init();
		
		mStatusPopupView.addView(mStatusPopupBindViewController.getView());
		
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		ViewGroup appView = (ViewGroup) content.getChildAt(0);
		
		appView.addView(mStatusPopupView);
		return true;
	}
	
	/**
	 * Works like closeStatusPopup, but it clears the bind controller and leaves the stack layer in
	 * place even when the stack is empty.
	 */
	public void closeStatusPopupBind() {
		if (mStatusPopupView != null) {
			ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
			ViewGroup appView = (ViewGroup) content.getChildAt(0);
			
			appView.removeView(mStatusPopupView);
			if (mStatusPopupBindViewController.getCallback() != null) {
				mStatusPopupBindViewController.getCallback().onCallback();
			}
			
			mStatusPopupView = null;
			mStatusPopupBindViewController = null;
		}
		
	}
	
	/**
	 * Repeated calls do nothing while a cover is up, so covers never pile up.
	 */
	public void showLoading() {
		if (mLoadingView == null) {
			mLoadingView = new ActionFrameLayout(mActivity, null);
			mLoadingView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER)); 
			
			FrameLayout flayout = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.loading_layout, null);
			mLoadingView.addView(flayout);
			
			ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
			ViewGroup appView = (ViewGroup) content.getChildAt(0);
			
			appView.addView(mLoadingView);
		}
	}
	
	/**
	 * Does nothing when no cover is showing; both popup openers call it first.
	 */
	public void closeLoading() {
		if (mLoadingView != null) {
			ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
			ViewGroup appView = (ViewGroup) content.getChildAt(0);
			
			appView.removeView(mLoadingView);
			
			mLoadingView = null;
		}
	}
	
	public void dismissView() {
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		ViewGroup appView = (ViewGroup) content.getChildAt(0);
		
		appView.removeView(mActionRootView);
		
		// Unregisters from Garvitia. Popup and loading layers are not removed here.
		Garvitia.getInstance(mActivity).removeNavigationController(this);
	}
	
	/**
	 * True means the press was consumed. While loading, the press is swallowed. An open popup is
	 * closed, along with the stack layer if the stack is empty. Otherwise the top controller
	 * decides, and with no top controller the result is still true.
	 */
	public boolean onBackPressed() {
		
		if (mLoadingView != null) {
			return true;
		}
		
		if (mStatusPopupView != null) {
			if (mStatusPopupBindViewController != null) {
				closeStatusPopupBind();
			} else {
				closeStatusPopup();
			}
			
			if (mStack.empty()) {
				dismissView();
			}
			
			return true;
		}
		
		if (mTopViewController != null) {
			return mTopViewController.onBackPressed();
		}
		
		return true;
	}
	
	/**
	 * Every stacked controller is notified, not only the top one, so hidden screens such as the
	 * profile screen can also resize their frames.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		Iterator<ViewController> i = mStack.iterator();
        while (i.hasNext()) {
            ViewController vc = i.next();
            vc.onConfigurationChanged(newConfig);
        }
	}
	
	/**
	 * Only the top controller receives activity results.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mTopViewController != null) {
			mTopViewController.onActivityResult(requestCode, resultCode, data);
		}
    }
}
