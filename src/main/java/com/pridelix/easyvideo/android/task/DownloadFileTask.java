/*
 * Runs an HTTP GET on a background thread and streams the body to disk in 1 KB reads, driving the
 * UI through the AsyncTask callbacks. onPreExecute shows a downloading label, and each chunk
 * publishes a percent that onProgressUpdate hands to updateProgress. onPostExecute shows success
 * or failure text and, on success, sends message 9 if a Handler was given. The views are touched
 * only from these UI-thread callbacks, never from downloadFile.
 */
package com.pridelix.easyvideo.android.task;

import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridelix.easyvideo.android.proxy.ProxyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads params[0] to the file at path params[1], updating a progress bar and percent label as
 * bytes arrive.
 */
public class DownloadFileTask extends AsyncTaskBase {
    private TextView statusText = null;
    private ProgressBar progressBar = null;
    private TextView percentText = null;
    private Handler handler = null;
    private boolean cancelled;

    public DownloadFileTask(TextView progressTip, TextView downloadTextView,
            ProgressBar progressBar, Handler handler) {
        cancelled = false;
        statusText = downloadTextView;
        this.progressBar = progressBar;
        this.handler = handler;
        this.percentText = progressTip;
    }

    protected Boolean downloadFile(String... params)  {
        boolean result = true;
        long sourceLength = 0;

        HttpClient hc = new DefaultHttpClient();
        FileOutputStream out = null;
        // The source URL passes through ProxyUtil.proxifyUrl before the request is built.
        String url = ProxyUtil.proxifyUrl(params[0]);
        try {
            HttpGet request = new HttpGet(url);
            HttpResponse hr = hc.execute(request);
            HttpEntity entity = hr.getEntity();
            sourceLength = entity.getContentLength();
            InputStream in = entity.getContent();
            int len = 0, count = 0;
            if (in != null) {
                byte[] buf = new byte[1024];
                File file = new File(params[1]);
                out = new FileOutputStream(file);
                while ((len = in.read(buf)) != -1) {
                    // Cancellation is checked before each write. When it triggers, the method
                    // returns false and leaves the partly written file on disk.
                    if (isCancelled()) {
                        if(out != null){
                            out.close();
                        }
                        return false;
                    }

                    out.write(buf, 0, len);
                    count += len;

                    // Percent is bytes so far over the declared length: 51200 of 204800 bytes
                    // gives 25.
                    Integer progress = (int) ((float) count / (float) sourceLength * 100);
                    publishProgress(new Integer[]{progress});
                }
                out.flush();

                if (out != null) {
                    out.close();
                }
            } else {
                result = false;
            }

            // Success also needs the byte count to equal the declared length. A truncated body, or
            // a response with no declared length (getContentLength gives -1), therefore ends as
            // failure.
            if (count != sourceLength) {
                result = false;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = false;
        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } catch (Exception e) {
            result = false;
        } finally {
            // Closes the file also when the read or write failed partway
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            // Shutting down the connection manager releases the client's connections on every
            // path, including the early return on cancel.
            if (hc != null) {
                hc.getConnectionManager().shutdown();
            }
        }

        return result;
    }

    protected void showResult(Boolean result) {
        if (result) {
            statusText.setText("下载成功！");

            // The Handler is optional; without one only the label changes.
            if (handler != null) {
                handler.sendEmptyMessage(9);
            }
        } else {
            statusText.setText("下载失败！");
        }
    }

    protected void updateProgress(Integer... values) {
        // values[0] is the single percent published per chunk, shown with a trailing sign such as
        // "25%".
        int i = values[0];
        progressBar.setProgress(i);
        percentText.setText(new StringBuilder(String.format("%d", i)).append("%").toString());
    }

    @Override
    protected Object doInBackground(Object... params) {
        return downloadFile((String[]) params);
    }

    @Override
    protected void onPostExecute(Object r) {
        showResult((Boolean) r);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        statusText.setText("正在下载...");
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        updateProgress((Integer[]) values);
    }

}
