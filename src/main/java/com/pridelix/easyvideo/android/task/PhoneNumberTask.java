/*
 * Asks the server for the device's carrier phone number, choosing how the request URL is routed
 * from the carrier code, and delivers the parsed PhoneNumber to a Handler. queryCarrierNumber is
 * the background step and handleCarrierNumber the completion step. The completion step sends
 * message 13 with the result, or an empty 14 without one, and then drops its Context and Handler.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.PhoneNumber;
import com.pridelix.easyvideo.android.proxy.ProxyUtil;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;
import com.pridelix.easyvideo.android.utils.LogUtils;

public class PhoneNumberTask extends AsyncTaskBase {

    private Context context;

    private Handler handler;

    private String carrierCode;

    public PhoneNumberTask(Context context, Handler handler, String carrierCode) {
        this.context = context;
        this.handler = handler;
        this.carrierCode = carrierCode;
    }

    protected PhoneNumber queryCarrierNumber(Void... params) {

        StringBuilder sb = new StringBuilder();
        // The base URL is always host_port followed by carrier_number from string resources, so
        // moving the endpoint means changing those resources.
        sb.append("http://").append(context.getResources().getString(R.string.host_port))
                .append(context.getResources().getString(R.string.carrier_number));

        String response = null;
        // A missing code or "021_01" uses the plain URL; "0431_01" is passed through
        // ProxyUtil.toHostUrl and every other code through ProxyUtil.rewriteUrl, and then the same
        // GET is made.
        if (TextUtils.isEmpty(carrierCode) || "021_01".equals(carrierCode)) {
            response = HttpUtils.getContent(sb.toString(), true, false);
        } else {
            if ("0431_01".equals(carrierCode)) {
                sb = new StringBuilder(ProxyUtil.toHostUrl(sb.toString()));
            } else {
                sb = new StringBuilder(ProxyUtil.rewriteUrl(sb.toString()));
            }
            response = HttpUtils.getContent(sb.toString(), true, false);
        }

        PhoneNumber phoneNumber = null;
        if (!TextUtils.isEmpty(response)) {
            // The raw reply is logged at verbose level before parsing, so a parse failure can be
            // traced to the text the server sent.
            LogUtils.logVerbose("tag", "carrier num : " + response);
            phoneNumber = JsonUtils.parseObject(response, PhoneNumber.class);
        }

        return phoneNumber;
    }

    protected void handleCarrierNumber(PhoneNumber phoneNumber) {
        if (phoneNumber != null) {
            Message msg = new Message();
            msg.what = 13;
            msg.obj = phoneNumber;
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(14);
        }
        // Cleared after the message; a second call to handleCarrierNumber would fail on the null
        // handler, so it must run once only.
        context = null;
        handler = null;
        super.onPostExecute(phoneNumber);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return queryCarrierNumber((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleCarrierNumber((PhoneNumber) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
