/*
 * Base activity that owns one progress dialog: showLoading opens a new indeterminate dialog and
 * keeps only the latest, hideLoading dismisses it if one exists, and onDestroy dismisses it before
 * the activity is torn down.
 */
package com.dortetia.hzparking.view;

import android.app.ProgressDialog;

import com.actionbarsherlock.app.SherlockActivity;

public class BaseSherlockActivity extends SherlockActivity {
    private ProgressDialog loadingDialog;

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void showLoading(String title, String content) {
        loadingDialog = ProgressDialog.show(this, title, content, true);
    }

    protected void showLoading() {
        loadingDialog = ProgressDialog.show(this, "网络请求", "正在登录", true);
    }

    public void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}
