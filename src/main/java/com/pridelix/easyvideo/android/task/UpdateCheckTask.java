/*
 * Checks a stored update address for a newer app version and, if one is offered, shows an update
 * dialog that can start an APK download. onPreExecute may show a progress dialog, and the
 * background step posts to the address and parses an AppUpdate. handleUpdateResult then dismisses
 * that dialog and either messages the Handler or shows the update dialog. The click listener reads
 * ignoreCheckBox and updateDialog, which showUpdateDialog sets, so it works only after that method
 * ran. The ignore_update preference links runs: an automatic check stays silent for versions at or
 * below the code saved there.
 */
package com.pridelix.easyvideo.android.task;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.fragment.ToastHelper;
import com.pridelix.easyvideo.android.http.AppUpdate;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;
import com.pridelix.easyvideo.android.utils.MobileOS;
import com.pridelix.easyvideo.android.utils.PrefsUtils;
import com.pridelix.easyvideo.android.views.ScreenMetrics;
import com.pridelix.easyvideo.android.views.TextViewEx;

import java.io.File;

public class UpdateCheckTask extends AsyncTaskBase {

    private Context context;

    Dialog updateDialog;

    Dialog progressDialog;

    private Handler handler;

    /**
     * True for a check the user started: a progress dialog is shown, and the ignore_update
     * preference is not consulted.
     */
    private boolean showProgress;
    CheckBox ignoreCheckBox;

    public UpdateCheckTask(Context context, Handler handler, boolean showProgress) {
        this.context = context;
        this.handler = handler;
        this.showProgress = showProgress;
    }

    protected AppUpdate requestUpdateInfo(Void... params) {
        // The address comes from the UpdateAddress preference, and the post sends no body
        // parameters.
        String url = PrefsUtils.getString("UpdateAddress", context, "");
        String content = HttpUtils.postWithClientInfo(context, url, "", true);

        AppUpdate appUpdate = null;
        if (!TextUtils.isEmpty(content)) {
            appUpdate = JsonUtils.parseObject(content, AppUpdate.class);
        }
        return appUpdate;
    }

    protected void handleUpdateResult(AppUpdate appUpdate) {
        if (showProgress) {
            // progressDialog is created in onPreExecute only when showProgress is true, so the
            // same flag guards both the creation and the dismissal.
            progressDialog.dismiss();
        }

        // No parsed update, or a result other than "1", sends empty message 10; the dialog is
        // shown only for "1".
        if (appUpdate == null || !appUpdate.getResult().equals("1")) {
            handler.sendEmptyMessage(10);
        } else {
            if (!showProgress) {
                // e.g. ignore_update "12" with an offered versionCode "12" returns here with no
                // dialog and no message, while versionCode "13" goes on to show the dialog.
                int ignoredVersion = Integer.parseInt(PrefsUtils.getString("ignore_update", context, "0"));
                if (Integer.parseInt(appUpdate.getVersionCode()) <= ignoredVersion) {
                    return;
                }
            }
            showUpdateDialog(appUpdate);
        }
        super.onPostExecute(appUpdate);
    }

    // 升级对话框
    private void showUpdateDialog(AppUpdate appUpdate) {
        String version = appUpdate.getVersionName();
        String desc = appUpdate.getVersionDesc();
        String packageSize = appUpdate.getPackageSize();

        // The dialog is not cancelable from the start, so a forced update below only hides the
        // cancel button and the ignore box.
        updateDialog = new Dialog(context, R.style.dialog_1);
        updateDialog.setCancelable(false);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        View dlgView = LayoutInflater.from(context).inflate(R.layout.version_update_dialog_layout, null);
        TextView titleView = (TextView) dlgView.findViewById(R.id.dialog_title);
        titleView.setText("检测到新版本");
        // The title is sized to ScreenMetrics.screenWidth minus 100 px, spanning the dialog rather
        // than wrapping its text.
        param.width = ScreenMetrics.screenWidth - 100;
        titleView.setLayoutParams(param);

        TextView versionNumberView = (TextView) dlgView.findViewById(R.id.version_name);
        TextView packageSizeView = (TextView) dlgView.findViewById(R.id.package_size);
        versionNumberView.setText(version);
        packageSizeView.setText(packageSize);

        TextViewEx descView = (TextViewEx) dlgView.findViewById(R.id.version_desc);
        LinearLayout tipFrame = (LinearLayout) dlgView.findViewById(R.id.frame_tip);
        RelativeLayout progressFrame = (RelativeLayout) dlgView.findViewById(R.id.frame_progress);
        tipFrame.setVisibility(View.VISIBLE);
        progressFrame.setVisibility(View.GONE);

        descView.setText(desc);

        Button commit = (Button) dlgView.findViewById(R.id.commit);
        // The download URL and the version code are stored in the button and checkbox tags, so the
        // shared click listener can read them back without extra fields.
        commit.setTag(appUpdate.getUpdateUrl());
        Button cancel = (Button) dlgView.findViewById(R.id.cancel);
        ignoreCheckBox = (CheckBox) dlgView.findViewById(R.id.ignore);
        ignoreCheckBox.setVisibility(View.VISIBLE);
        ignoreCheckBox.setTag(appUpdate.getVersionCode());

        commit.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);

        updateDialog.setContentView(dlgView);
        // 强制更新
        if (appUpdate.getForceUpdate().equals("1")) {
            updateDialog.setCancelable(false);
            cancel.setVisibility(View.GONE);
            ignoreCheckBox.setVisibility(View.GONE);
        }
        updateDialog.show();
    }

    /**
     * Shared by the commit and cancel buttons. Both write the offered version code to
     * ignore_update when the box is ticked and both dismiss the dialog; only commit starts a
     * download.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.commit:
                    String apkUrl = (String) v.getTag();
                    // The download starts before the ignore choice is saved and the dialog is
                    // closed.
                    downloadIfStorageReady(apkUrl);

                    if (ignoreCheckBox.isChecked())
                        PrefsUtils.putString("ignore_update", (String) ignoreCheckBox.getTag(), context);

                    updateDialog.dismiss();
                    break;

                case R.id.cancel:

                    if (ignoreCheckBox.isChecked())
                        PrefsUtils.putString("ignore_update", (String) ignoreCheckBox.getTag(), context);

                    updateDialog.dismiss();

                    break;
            }
        }
    };
    private void downloadIfStorageReady(String apkUrl) {
        // Without a mounted SD card only a toast is shown and no download starts.
        if (MobileOS.isSdCardMounted()) {
            downloadApk(apkUrl);
        } else {
            new ToastHelper(context).showToast("没有存储卡，不能升级！");
        }
    }

    // 下载升级包
    private void downloadApk(String url) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_update_processing, null);
        TextView tvLoadTip = (TextView) view.findViewById(R.id.tvLoadTip);
        TextView tvPercent = (TextView) view.findViewById(R.id.tvPercent);
        ProgressBar pbProcessing = (ProgressBar) view.findViewById(R.id.pbProcessing);

        // The download task is given the progress views and this task's Handler so it can update
        // the views and report its outcome on its own.
        final DownloadFileTask downloadFileTask = new DownloadFileTask(tvPercent, tvLoadTip, pbProcessing, handler);
        // The package stays in the app's private files, out of reach of other apps
        downloadFileTask.execute(new String[]{url, new File(context.getFilesDir(), "easy_video.apk").getPath()});
        // The dialog's only button cancels the download task with cancel(true), asking it to stop
        // even while it is running.
        new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadFileTask.cancel(true);
                    }
                })
                .show();
    }

    @Override
    protected Object doInBackground(Object... params) {
        return requestUpdateInfo((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleUpdateResult((AppUpdate) o);
    }

    @Override
    protected void onPreExecute() {
        // Shown before the background step starts, and dismissed in handleUpdateResult.
        if (showProgress) {
            // 提示进度条
            progressDialog = new Dialog(context, R.style.dialog);
            progressDialog.setContentView(R.layout.dialog_processing);
            progressDialog.show();
        }
        super.onPreExecute();
    }
}
