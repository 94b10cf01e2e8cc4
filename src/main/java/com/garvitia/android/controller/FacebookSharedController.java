/*
 * Shares the file named by setFilename to the Facebook app through an ACTION_SEND image intent
 * limited to that package, or shows a long toast when no activity can take it. setFilename has to
 * run before init, because init builds the file URI from mFilename straight away.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

import custom.CfgIsdk;

/**
 * Shares an image file to the Facebook app. Without that app installed, the user is asked to
 * install it.
 */
public class FacebookSharedController extends ViewController {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private String mFilename;

    public FacebookSharedController(Activity activity) {
        super(activity);
    }

    public void setFilename(String filename) {
        mFilename = filename;
    }

    @Override
    public void init() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mFilename)));
        // Limiting the intent to this package makes resolveActivity return null when that app is
        // absent.
        share.setPackage(FACEBOOK_PACKAGE);

        if (share.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(share);
        } else {
            Toast.makeText(mActivity, CfgIsdk.str_please_install_fb, Toast.LENGTH_LONG).show();
        }
    }
}
