/*
 * Posts a phone number and attribution code to a bind endpoint in the background step, parses the
 * JSON reply into a BindUnicom, and reports the outcome to the caller's Handler. doInBackground
 * delegates to requestBind and onPostExecute to handleBindResult, so the request runs first and
 * the Handler gets exactly one message afterward.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pridelix.easyvideo.android.MyApplication;
import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.BindUnicom;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;

public class BindUnicomTask extends AsyncTaskBase {

    private Context context;

    private Handler handler;

    private String bindParams;
    private String apiUrl;

    public BindUnicomTask(Context context, Handler handler, String userNumber, String attributionCode, String apiUrl) {
        this.context = context;
        this.handler = handler;
        // Built once here so both request paths in requestBind send the same parameter string;
        // e.g. userNumber 123 and attributionCode A1 give userPhoneNumber=123&attributionCode=A1.
        bindParams = "userPhoneNumber=" + userNumber + "&attributionCode=" + attributionCode;
        this.apiUrl = apiUrl;
    }

    protected BindUnicom requestBind(Void... params) {
        String response;
        // A non-empty apiUrl wins; with null or "" the request goes through HttpUtils.buildUrl
        // with the carrier_open resource instead.
        if (!TextUtils.isEmpty(apiUrl)) {
            response = HttpUtils.postWithClientInfo(context, apiUrl, bindParams, true);
        } else {
            response = HttpUtils.buildUrl(context, bindParams, R.string.carrier_open);
        }
        BindUnicom bindUnicom = null;
        // A null or empty reply leaves the result null, which handleBindResult reports as message
        // 12.
        if (!TextUtils.isEmpty(response)) {
            bindUnicom = JsonUtils.parseObject(response, BindUnicom.class);
        }
        return bindUnicom;
    }

    protected void handleBindResult(BindUnicom bindUnicom) {
        if (bindUnicom != null) {
            // The check counter is reset whenever a reply parses, whatever its contents.
            MyApplication.resetCheckCounter();
            Message msg = new Message();
            msg.what = 11;
            msg.obj = bindUnicom;
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(12);
        }
        // Cleared after the single message so the finished task no longer references the Context
        // or Handler, which also means this step can run only once.
        context = null;
        handler = null;
        super.onPostExecute(bindUnicom);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return requestBind((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleBindResult((BindUnicom) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
