/*
 * Asks the server to send a verification code to a phone number and shows a toast with the
 * outcome; no Handler is told. requestVerifyCode builds the request from the number and parses the
 * reply into a BindUnicom. handleVerifyCodeResult then shows the success toast only when the
 * return code is 1.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.fragment.ToastHelper;
import com.pridelix.easyvideo.android.http.BindUnicom;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;

public class SendVerifyCodeTask extends AsyncTaskBase {

    private Context context;

    private String phoneNumber;

    ToastHelper toaster;

    public SendVerifyCodeTask(Context context, String phoneNumber) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        // The ToastHelper is created in the constructor from the Context, so toasts can still be
        // shown by the completion step.
        toaster = new ToastHelper(this.context);
    }

    protected BindUnicom requestVerifyCode(Void... params) {
        // e.g. number 123 gives userPhoneNumber=123, which is passed to HttpUtils.buildUrl with
        // the send_verify_code resource.
        String promgParams = "userPhoneNumber=" + phoneNumber;
        String verifyContent = HttpUtils.buildUrl(context, promgParams, R.string.send_verify_code);
        BindUnicom bindUnicom = null;
        if (verifyContent != null && !verifyContent.equals("")) {
            bindUnicom = JsonUtils.parseObject(verifyContent, BindUnicom.class);
        }
        return bindUnicom;
    }

    protected void handleVerifyCodeResult(BindUnicom bindUnicom) {
        if (bindUnicom != null) {
            if (bindUnicom.getReturnCode() == 1) {
                // 发送验证码成功
                toaster.showToast("验证码已发送，请注意查收");
            } else {
                // 发送验证码失败
                toaster.showToast("获取验证码失败");
            }
        } else {
            // A missing or unparsable reply shows the same failure toast as a return code other
            // than 1.
            toaster.showToast("获取验证码失败");
        }
        context = null;
        super.onPostExecute(bindUnicom);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return requestVerifyCode((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleVerifyCodeResult((BindUnicom) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
