/*
 * Fetches search details for a query, or the album list for an id, and sends one Message to a
 * Handler describing the outcome. The constructor URL-encodes the query, id and size into one
 * parameter string, and requestSearchDetail sends it through HttpUtils.buildUrl with the
 * search_detail resource. handleSearchDetail picks the message code from whether albumId is
 * positive and from what the reply holds. Every message carries the static searchType in arg1.
 */
package com.pridelix.easyvideo.android.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pridelix.easyvideo.android.R;
import com.pridelix.easyvideo.android.http.MovieInfo;
import com.pridelix.easyvideo.android.http.RankInfo;
import com.pridelix.easyvideo.android.http.SearchInfo;
import com.pridelix.easyvideo.android.utils.HttpUtils;
import com.pridelix.easyvideo.android.utils.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SearchDetailTask extends AsyncTaskBase {

    private Context context;

    private Handler handler;

    private String searchQueryParam;
    private String idParam;
    private String sizeParam;

    private String requestParams;
    private long albumId;

    /**
     * Static, so a change is shared by all instances and is read when each result is handled, not
     * when the task is created.
     */
    public static int searchType = 1;

    public SearchDetailTask(Context context, Handler handler, String query, long id, int size) {
        this.context = context;
        this.handler = handler;
        try {
            searchQueryParam = "queryStr=" + URLEncoder.encode(query, "UTF-8");
            idParam = "&id=" + URLEncoder.encode(String.valueOf(id), "UTF-8");
            sizeParam = "&currentSize=" + URLEncoder.encode(String.valueOf(size), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        albumId = id;
        // e.g. query "a b", id 5 and size 20 give queryStr=a+b&id=5&currentSize=20, because
        // URLEncoder encodes the space as +.
        requestParams = searchQueryParam + idParam + sizeParam;
    }

    protected String requestSearchDetail(Void... params) {
        return HttpUtils.buildUrl(context, requestParams, R.string.search_detail);
    }

    protected void handleSearchDetail(String result) {
        // Message.obtain takes a message from the pool; once it is sent, the handler owns it.
        Message msg = Message.obtain();

        if (!TextUtils.isEmpty(result)) {
            Object searchInfo;
            // A positive id means the reply is a JSON array of MovieInfo, which is wrapped in a
            // RankInfo with that id and sent as code 3.
            if (albumId > 0) {
                List<MovieInfo> list = JsonUtils.parseArray(result, MovieInfo.class);
                msg.what = 3;
                RankInfo rankInfo = new RankInfo();
                rankInfo.setId(albumId);
                rankInfo.setAlbumNormals(list);
                searchInfo = rankInfo;
            } else {
                SearchInfo info = JsonUtils.parseObject(result, SearchInfo.class);
                // An object reply counts as a hit (code 0) only if total or other is set; a failed
                // parse, or both being null, gives code 10 with the SearchInfo attached, which may
                // be null.
                if (info != null && (info.getTotal() != null || info.getOther() != null)) {
                    msg.what = 0;
                } else {
                    msg.what = 10;
                }
                searchInfo = info;
            }
            msg.obj = searchInfo;
            msg.arg1 = searchType;
        } else if (result == null) {
            msg.what = 4;
            msg.arg1 = searchType;
        } else {
            msg.what = 10;
            msg.arg1 = searchType;
        }

        handler.sendMessage(msg);

        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return requestSearchDetail((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        handleSearchDetail((String) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
