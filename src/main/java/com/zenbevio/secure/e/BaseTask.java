/*
 * Posts a JSON request to the gateway off the main thread and reports the answer on it. A worker
 * thread builds the request with the subclass's doInBackground and sends it with post. A handler
 * on the main looper then dismisses the optional dialog and either toasts a network error or
 * passes the answer to handleResult, which calls parseResponse only for ret_code "0000".
 */
package com.zenbevio.secure.e;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenbevio.secure.view.AppResources;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * A request to the payment gateway. execute shows the loading message, builds the signed request
 * with doInBackground and posts it off the main thread, then hands the answer to handleResult on
 * the main thread.
 */
public abstract class BaseTask {
    public static final String GATEWAY_URL = "https://pay.example/secure/trans";
    public static final String RET_SUCCESS = "0000";

    protected Context context;
    private String loadingMsg;
    /**
     * Stays null when loadingMsg is empty, which is why the main-thread step checks it before
     * calling dismiss.
     */
    private ProgressDialog dialog;

    public BaseTask(Context context, String loadingMsg) {
        this.context = context;
        this.loadingMsg = loadingMsg;
    }

    /** Builds the signed request from the args; null sends nothing. */
    protected abstract Object doInBackground(Object... params);

    public abstract void parseResponse(JSONObject jsonObject);

    public void execute(final String... args) {
        if (!TextUtils.isEmpty(loadingMsg)) {
            dialog = ProgressDialog.show(context, null, loadingMsg);
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                // Runs on the worker thread, so doInBackground must not touch views; its varargs
                // are the Strings given to execute.
                final JSONObject answer = post((JSONObject) doInBackground((Object[]) args));
                // Toast and dialog calls must run on the main thread, hence the handler made
                // before the thread starts.
                main.post(new Runnable() {
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // A null answer means either that doInBackground gave null or that post
                        // failed; both show the same network-error toast.
                        if (answer == null) {
                            Toast.makeText(context, AppResources.Strings.networkError, Toast.LENGTH_SHORT).show();
                        } else {
                            // optString gives "" for a missing field, so an answer without
                            // ret_code takes the failure branch of handleResult.
                            handleResult(answer, answer.optString("ret_code"), answer.optString("ret_msg"));
                        }
                    }
                });
            }
        }).start();
    }

    /** "0000" goes to parseResponse; any other code shows ret_msg. */
    public void handleResult(JSONObject jsonObject, String ret_code, String ret_msg) {
        if (RET_SUCCESS.equals(ret_code)) {
            parseResponse(jsonObject);
        } else {
            Toast.makeText(context, ret_msg, Toast.LENGTH_SHORT).show();
        }
    }

    private static JSONObject post(JSONObject request) {
        if (request == null) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(GATEWAY_URL).openConnection();
            // Connecting and reading each wait at most 15 s; a timeout throws and ends as null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(request.toString().getBytes("UTF-8"));
            out.close();
            // For an HTTP error status getInputStream throws, so such replies also give null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                body.write(buf, 0, n);
            }
            in.close();
            // A body that isn't a JSON object throws here and is returned as null.
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
