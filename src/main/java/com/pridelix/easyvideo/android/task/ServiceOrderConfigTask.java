/*
 * Loads the service order configuration, optionally for one province, parses it, splits its
 * service descriptions, saves it to preferences and then hands it to a Handler. The background
 * step does the parsing, splitting and saving. The completion step sends message 0 with the
 * config, or an empty message 4, and then clears its Context and Handler.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.ServiceOrderConfig;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;

public class ServiceOrderConfigTask extends AsyncTaskBase {

    private Context context;

    private Handler handler;

    private String queryParams;

    public ServiceOrderConfigTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // Without a province code the query string is empty, so the request carries no
        // attributionCode.
        queryParams = "";
    }

    public ServiceOrderConfigTask(Context context, Handler handler, String provinceCode) {
        this.context = context;
        this.handler = handler;
        queryParams = "attributionCode=" + provinceCode;
    }

    protected ServiceOrderConfig requestServiceOrderConfig(Void... params) {
        String response = HttpUtils.buildUrl(context, queryParams, R.string.query_service_order_config);
        ServiceOrderConfig serviceOrderConfig = null;
        if (!TextUtils.isEmpty(response)) {
            serviceOrderConfig = JsonUtils.parseObject(response, ServiceOrderConfig.class);
            if (serviceOrderConfig != null) {
                // Splitting happens before saving, and both finish in the background step, so a
                // receiver of message 0 always runs after the save.
                serviceOrderConfig.splitServiceDesc();
                serviceOrderConfig.saveToPreferences(context);
            }
        }
        return serviceOrderConfig;
    }

    protected void handleServiceOrderConfig(ServiceOrderConfig serviceOrderConfig) {
        if (serviceOrderConfig != null) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = serviceOrderConfig;
            handler.sendMessage(msg);
        } else {
            // No reply and an unparsable reply both end here as code 4.
            handler.sendEmptyMessage(4);
        }
        context = null;
        handler = null;
        super.onPostExecute(serviceOrderConfig);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return requestServiceOrderConfig((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleServiceOrderConfig((ServiceOrderConfig) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
