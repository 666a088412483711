/*
 * Fetches search suggestions for a typed query as a JSON array of strings and sends one Message to
 * a Handler. querySuggestions runs first and records a result code in resultWhat.
 * handleSuggestions copies that code into the message, so both must run in that order on the same
 * instance. arg1 always carries the static searchSource.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SearchSuggestTask extends AsyncTaskBase {

    private Context context;

    private Handler handler;

    /**
     * Stays -1 only if the completion step runs without querySuggestions having run first.
     */
    private int resultWhat = -1;

    /**
     * Stays "" if encoding throws, so the request then carries no query parameter.
     */
    private String queryParam = "";

    public static int searchSource = 2;

    public SearchSuggestTask(Context context, Handler handler, String param) {
        this.context = context;
        this.handler = handler;
        try {
            queryParam = "queryStr=" + URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    protected List<String> querySuggestions(Void... params) {
        String response = HttpUtils.buildUrl(context, queryParam, R.string.search);
        List<String> searchList = null;
        if (response != null) {
            searchList = JsonUtils.parseArray(response, String.class);
            // A reply that does not parse as a string array gives code 4, the same as no reply at
            // all.
            resultWhat = (searchList != null) ? 0 : 4;
        } else if (response == null) {
            resultWhat = 4;
        }
        return searchList;
    }

    protected void handleSuggestions(List<String> list) {
        if (list != null) {
            Message msg = Message.obtain();
            // A parsed but empty list is reported as code 10 rather than the recorded 0, and the
            // empty list is still attached.
            if (list.size() > 0) {
                msg.what = resultWhat;
            } else {
                msg.what = 10;
            }
            msg.obj = list;
            msg.arg1 = searchSource;
            handler.sendMessage(msg);
        } else {
            // Without a list the message has no obj and carries the code 4 recorded in
            // querySuggestions.
            Message msg = Message.obtain();
            msg.what = resultWhat;
            msg.arg1 = searchSource;
            handler.sendMessage(msg);
        }
        super.onPostExecute(list);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return querySuggestions((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleSuggestions((List<String>) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
