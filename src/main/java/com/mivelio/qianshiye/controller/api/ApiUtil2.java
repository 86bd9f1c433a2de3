/*
 * Posts a URL-encoded form with OkHttp off the calling thread and hands the raw reply back through
 * this Handler to an ApiResult. The constructor starts getPostFormData with the path it was given.
 * The worker reduces the outcome to the body, the timeout sentinel or the error sentinel, and
 * dealResult queues that string for handleMessage, which calls onError or onSuccess and then
 * onFinish. Unlike ApiUtil, there is no JSON success check, so any other body counts as success,
 * and the url is passed to the worker instead of being stored. The implicit no-argument Handler
 * constructor binds the instance to the creating thread's Looper.
 */
package com.mivelio.qianshiye.controller.api;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.model.ui.diy.dialog.MaterialProgressDialog;
import com.mivelio.qianshiye.model.utils.NetworkUtils;
import com.mivelio.qianshiye.model.utils.secret.AES;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class ApiUtil2 extends Handler {
    HostnameVerifier hostnameVerifier;
    private MaterialProgressDialog mMaterialProgressDialog;
    /**
     * Tags messages from dealResult; other what values are ignored.
     */
    private final int postWhat = 10086;
    /**
     * These sentinels share the channel with real bodies, so a reply body equal to "-1" or "-2" is
     * reported as a timeout or as a connection failure.
     */
    private final String postTimeout = "-1";
    private final String postError = "-2";
    private ApiParams1 postparams;
    private ApiResult mApiResult;

    /**
     * Nothing happens, not even onFinish, when the callback or the params is null. Offline,
     * onError and onFinish run before the constructor returns. Otherwise the worker starts before
     * the dialog is shown, and on the Looper thread the reply cannot be handled until the
     * constructor has returned.
     */
    public ApiUtil2(ApiParams1 aParams, ApiResult mApiResult, String url) {
        postparams = aParams;
        this.mApiResult = mApiResult;
        if (mApiResult != null && postparams != null) {
            if (!NetworkUtils.isNetworkAvailable()) {
                mApiResult.onError("请先联网！");
                onFinish();
            } else {
                getPostFormData(url);
                showProgressDialog();
            }

        }
    }

    /**
     * Reuses an existing dialog and sets its title only for a non-empty progress message, so a
     * null or "" message leaves the title untouched.
     */
    private void showProgressDialog() {
        if (postparams.isShowProgress()) {
            if (mMaterialProgressDialog == null)
                mMaterialProgressDialog = new MaterialProgressDialog(postparams.getActivity());
            if (postparams.getProgressMsg() != null && postparams.getProgressMsg().length() > 0)
                mMaterialProgressDialog.setTitle(postparams.getProgressMsg());
            mMaterialProgressDialog.show();
        }
    }

    /**
     * Dismisses only when isShowProgress is true, which is also the only case in which
     * showProgressDialog creates the dialog.
     */
    private void hideProgressDialog() {
        if (postparams.isShowProgress()) {
            if (mMaterialProgressDialog != null) {
                mMaterialProgressDialog.dismiss();
            }
        }
    }

    /**
     * The callback runs before the dialog is dismissed.
     */
    private void onFinish() {
        mApiResult.onFinish();
        hideProgressDialog();
    }

    /**
     * Runs on the Looper thread. msg.obj.toString() throws on a null obj, and the catch turns that
     * into onError(""). Example: "-1" gives onError with the timeout message, "" or "-2" gives the
     * connection message, and {"success":"false"} still reaches onSuccess("", ...) because the
     * body is not inspected.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
        String sPost = "";
        if (what == postWhat) {
            try {

                sPost = msg.obj.toString();
                Log.i("url", "url---" + sPost);
                if (sPost == null || sPost.isEmpty() || sPost.equals(postError)) {
                    mApiResult.onError("无法连接到服务器！");
                    onFinish();
                } else if (sPost.equals(postTimeout)) {
                    mApiResult.onError("连接服务器超时！");
                    onFinish();
                } else {
                    mApiResult.onSuccess("", sPost);
                    onFinish();
                }
            } catch (Exception e) {
                mApiResult.onError("");
                onFinish();
            }
        }
    }


    /**
     * Called from OkHttp callback threads; sendMessage moves the string onto this Handler's
     * thread.
     */
    private void dealResult(String sData) {
        Message msg = new Message();
        msg.what = postWhat;
        msg.obj = sData;
        sendMessage(msg);

    }

    /**
     * Null until getHostnameVerifier builds the context; stays null if that setup throws.
     */
    SSLContext sslContext = null;

    /**
     * Builds the SSL context and fetches the platform's default hostname verifier once, guarded by
     * hostnameVerifier being null. The verifier is assigned even when the context setup threw, so
     * that setup is not retried.
     */
    private void getHostnameVerifier() {
        try {
            if (hostnameVerifier == null) {
                try {
                    // certificates are checked against the platform's default trust store
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init((KeyStore) null);
                    sslContext = SSLContext.getInstance("SSL");
                    sslContext.init(null, tmf.getTrustManagers(),
                            new SecureRandom());
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                }

                hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a multipart form on a new thread from getParamsList text parts and getUploadFiles
     * octet-stream parts, each file named by its map key. A failing key is skipped, and a failing
     * file ends the file loop. The reply is trimmed, stripped of CR and LF and decrypted with
     * AES.AES_Decrypt before dealResult; any exception there sends the error sentinel.
     */
    public void getPostData() {
        new Thread() {
            @Override
            public void run() {
                MultipartBuilder mMultipartBuilder = new MultipartBuilder();
                mMultipartBuilder.type(MultipartBuilder.FORM);
                JSONObject apiList = postparams.getParamsList();
                if (apiList != null) {
                    Iterator<String> keys = apiList.keys();
                    while (keys.hasNext()) {
                        String sKey = "";
                        try {
                            sKey = keys.next();
                            mMultipartBuilder.addFormDataPart(sKey, apiList.getString(sKey));
                        } catch (Exception e) {

                        }
                    }
                }
                HashMap<String, File> fileList = postparams.getUploadFiles();
                if (fileList != null) {
                    try {
                        for (String k : fileList.keySet()) {
                            File mFile = fileList.get(k);
                            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), mFile);
                            mMultipartBuilder.addFormDataPart(k, mFile.getName(), fileBody);
                        }
                    } catch (Exception e) {

                    }
                }
                OkHttpClient mOkHttpClient = new OkHttpClient();
                RequestBody requestBody = mMultipartBuilder.build();
                Request request = new Request.Builder().url("").post(requestBody).build();
                // Timeouts come from ApiParams1 and are read as seconds.
                mOkHttpClient.setConnectTimeout(postparams.getConnectTimeout(), TimeUnit.SECONDS);
                mOkHttpClient.setReadTimeout(postparams.getReadTimeout(), TimeUnit.SECONDS);
                mOkHttpClient.setWriteTimeout(postparams.getWriteTimeout(), TimeUnit.SECONDS);
                Call call = mOkHttpClient.newCall(request);
                call.enqueue(new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(final Request request, final IOException e) {
                        String strResult = postError;
                        try {
                            // The timeout sentinel is chosen when the exception or its cause is a
                            // SocketTimeoutException; any other IOException keeps the error
                            // sentinel.
                            if (e instanceof SocketTimeoutException || e.getCause() instanceof SocketTimeoutException) {
                                strResult = postTimeout;
                            }
                        } catch (Exception e1) {
                        }
                        ApiUtil2.this.dealResult(strResult);
                    }

                    @Override
                    public void onResponse(final Response response) throws IOException {
                        try {
                            String strResult = response.body().string();
                            strResult = strResult.trim().replace("\r", "").replace("\n", "");
                            strResult = AES.AES_Decrypt("YOUR_AES_KEY_16B", strResult);
                            ApiUtil2.this.dealResult(strResult);
                        } catch (Exception e) {
                            ApiUtil2.this.dealResult(postError);
                        }
                    }
                });

            }
        }.start();
    }


    /**
     * Runs on a new thread, and url is final so the anonymous thread can read it. Each entry of
     * getFormParams becomes one URL-encoded field, and the finished body is posted to
     * Configs.getInterfaceUrl(url).
     */
    public void getPostFormData(final String url) {
        new Thread() {
            @Override
            public void run() {
                MultipartBuilder mMultipartBuilder = new MultipartBuilder();
                mMultipartBuilder.type(MultipartBuilder.FORM);
                Log.i("hhhh", "iiiii" + postparams.getFormParams());
                JSONObject apiList = postparams.getParamsList();
                if (apiList != null) {
                    Iterator<String> keys = apiList.keys();
                    while (keys.hasNext()) {
                        String sKey = "";
                        try {
                            sKey = keys.next();
                            mMultipartBuilder.addFormDataPart(sKey, apiList.getString(sKey));
                        } catch (Exception e) {

                        }
                    }
                }
                HashMap<String, File> fileList = postparams.getUploadFiles();
                if (fileList != null) {
                    try {
                        for (String k : fileList.keySet()) {
                            File mFile = fileList.get(k);
                            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), mFile);
                            mMultipartBuilder.addFormDataPart(k, mFile.getName(), fileBody);
                        }
                    } catch (Exception e) {

                    }
                }

                FormEncodingBuilder builder = new FormEncodingBuilder();
                // A null or empty getFormParams() sends an empty form body.
                if (postparams.getFormParams() != null && !postparams.getFormParams().isEmpty()) {
                    for (Map.Entry<String, String> entry : postparams.getFormParams().entrySet()) {
                        String key = entry.getKey();
                        String value = postparams.getFormParams().get(key);
                        Log.i("yyy", "maphint" + value + "key" + entry.getKey());
                        builder.add(key, value);
                    }
                }
                RequestBody requestBody = builder.build();
                OkHttpClient mOkHttpClient = new OkHttpClient();
                // The path given to the constructor is turned into the full address by
                // Configs.getInterfaceUrl.
                Request request = new Request.Builder().url(Configs.getInterfaceUrl(url)).post(requestBody).build();
                Log.i("uuu", "llll" + Configs.getInterfaceUrl(url) + postparams.getParamsList());
                // Connect, read and write timeouts come from ApiParams1 in seconds, so a value of
                // 30 allows half a minute for each phase.
                mOkHttpClient.setConnectTimeout(postparams.getConnectTimeout(), TimeUnit.SECONDS);
                mOkHttpClient.setReadTimeout(postparams.getReadTimeout(), TimeUnit.SECONDS);
                mOkHttpClient.setWriteTimeout(postparams.getWriteTimeout(), TimeUnit.SECONDS);
                Call call = mOkHttpClient.newCall(request);
                call.enqueue(new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(final Request request, final IOException e) {
                        String strResult = postError;
                        // The log line prints the error sentinel before the timeout check below
                        // may replace it.
                        Log.i("uuu", "resulterror" + strResult);
                        try {
                            if (e instanceof SocketTimeoutException || e.getCause() instanceof SocketTimeoutException) {
                                strResult = postTimeout;
                            }
                        } catch (Exception e1) {
                        }
                        ApiUtil2.this.dealResult(strResult);
                    }

                    @Override
                    public void onResponse(final Response response) throws IOException {
                        try {
                            // The raw body is passed on without decryption; an error status or a
                            // body that can't be read reports as a failed connection.
                            String strResult = response.isSuccessful() ? response.body().string() : postError;
                            ApiUtil2.this.dealResult(strResult);
                        } catch (Exception e) {
                            ApiUtil2.this.dealResult(postError);
                        }
                    }
                });
            }
        }.start();
    }
}
