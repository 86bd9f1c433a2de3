/*
 * Sends a POST request with OkHttp off the calling thread and delivers the answer to an ApiResult
 * on the thread whose Looper this Handler is bound to. Each worker reduces its outcome to one
 * string: the response body, the timeout sentinel or the error sentinel. dealResult posts that
 * string as a message, and handleMessage sorts it into onError, onFail or onSuccess, each followed
 * by onFinish. The ApiParams constructor sends text fields and files, decrypts the reply with AES
 * and may show a progress dialog; the map constructor uploads the map's fields plus
 * Configs.newPath, with no decryption and no dialog. The implicit no-argument Handler constructor
 * binds to the current thread's Looper, so an instance must be created on a thread that has one.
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

public class ApiUtil extends Handler {

    /**
     * Set on the first https request together with sslContext; while it is null, the SSL setup
     * runs again.
     */
    HostnameVerifier hostnameVerifier;
    private MaterialProgressDialog mMaterialProgressDialog;
    /**
     * Tags messages from dealResult; handleMessage ignores any other what value.
     */
    private final int postWhat = 10086;
    /**
     * Sentinel strings sent in place of a body: a reply body that is exactly "-1" or "-2" is
     * reported as a timeout or as a connection failure.
     */
    private final String postTimeout = "-1";
    private final String postError = "-2";
    private ApiParams postparams;
    private ApiResult mApiResult;
    /** Two minutes, in milliseconds. */
    private int nReadTimeout = 2 * 60 * 1000;
    /**
     * This field, nWriteTimeout and nReadTimeout apply only to getUploadData, in milliseconds; the
     * ApiParams path takes its timeouts in seconds from ApiParams.
     */
    private int nConnectTimeOut =2 * 60 * 1000;
    private int nWriteTimeout =  2 * 60 * 1000;
    /**
     * Set only by the upload constructor; stays null on the ApiParams path.
     */
    private Map<String, Object> map = null;
    private String url;


    /**
     * Does nothing at all, not even onFinish, when either the callback or the params is null.
     * Offline, onError and onFinish run synchronously before the constructor returns. Otherwise
     * the worker starts first and the dialog is shown afterwards; when this runs on the Looper
     * thread, the reply message cannot be handled until the constructor returns, so the dialog
     * already exists when onFinish dismisses it.
     */
    public ApiUtil(ApiParams aParams, ApiResult mApiResult, String url) {
        this.mApiResult = mApiResult;
        postparams = aParams;
        this.url = url;
        if (mApiResult != null && postparams != null) {
            if (!NetworkUtils.isNetworkAvailable()) {
                mApiResult.onError("请先联网！");
                onFinish();
            } else {
                getPostData();
                showProgressDialog();
            }
        }
    }

    //  文件上传
    public ApiUtil(Map<String, Object> map, ApiResult mApiResult, String url) {
        this.mApiResult = mApiResult;
        this.map = map;
        this.url = url;
        if (mApiResult != null && map.size() > 0) {
            if (!NetworkUtils.isNetworkAvailable()) {
                mApiResult.onError("请先联网！");
                onFinish();
            } else {
                getUploadData();
            }
        }
    }

    /**
     * Uses postparams.getActivity() as the dialog's context; with isShowProgress false, the field
     * stays null and onFinish skips the dismiss.
     */
    private void showProgressDialog() {
        if (postparams.isShowProgress()) {
            mMaterialProgressDialog = new MaterialProgressDialog(postparams.getActivity());
            mMaterialProgressDialog.setTitle(postparams.getProgressMsg());
            mMaterialProgressDialog.show();
        }
    }

    /**
     * The callback is told first, then the dialog is dismissed if one was created.
     */
    private void onFinish() {
        mApiResult.onFinish();
        if (mMaterialProgressDialog != null) {
            mMaterialProgressDialog.dismiss();
        }
    }

    /**
     * Runs on the Looper thread, so the ApiResult callbacks may touch the UI. Example: a decrypted
     * body "ok" does not start with "{", so it is read as an empty JSONObject whose
     * optString("success") is "", and it reaches onSuccess("aa", "ok"). A body "{bad" throws while
     * parsing and becomes onError("").
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
        String sPost = "";
        try {
            if (what == postWhat) {//postmethod
                sPost = (String) msg.obj;
                Log.i("url====", "url----" + sPost);
                // A null or empty string is folded into the connection-failure case.
                if (sPost == null || sPost.isEmpty() || sPost.equals(postError)) {
                    mApiResult.onError("无法连接到服务器！");
                    onFinish();
                } else if (sPost.equals(postTimeout)) {
                    mApiResult.onError("连接服务器超时！");
                    onFinish();
                } else {
                    try {
                        // A refusal ({"success":"false","error":...}) reaches onFail with its message.
                        JSONObject answer = sPost.startsWith("{") ? new JSONObject(sPost) : new JSONObject();
                        if ("false".equals(answer.optString("success"))) {
                            mApiResult.onFail(answer.optString("error"), sPost);
                        } else {
                            // The ret argument is the fixed string "aa" on every success.
                            mApiResult.onSuccess("aa", sPost);
                        }
                        onFinish();
                    } catch (Exception e) {
                        Log.i("yyy", "cityerror");
                        mApiResult.onError("");
                        onFinish();
                    }
                }
            }
        } catch (Exception e) {
            mApiResult.onError("");
            onFinish();
        }
    }


    /**
     * Called from OkHttp's callback threads; sendMessage queues the string so handleMessage runs
     * on this Handler's thread instead.
     */
    private void dealResult(String sData) {
        Message msg = new Message();
        msg.what = postWhat;
        msg.obj = sData;
        sendMessage(msg);
    }

    /**
     * Stays null until getHostnameVerifier succeeds; read by getPostData when the url starts with
     * "https".
     */
    SSLContext sslContext = null;

    /**
     * Builds the SSL context once per instance, guarded by hostnameVerifier being null. If context
     * setup throws, sslContext stays null and the later getSocketFactory call fails on the worker
     * thread.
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
     * Builds a multipart form on a new thread from postparams. Each key of getParamsList becomes a
     * text part, and a key whose getString throws is skipped. Each file of getUploadFiles becomes
     * an octet-stream part named by its map key and carrying the file's name. The reply is
     * trimmed, stripped of CR and LF, decrypted and passed to dealResult; any exception there
     * sends the error sentinel.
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
                    // One try covers the whole loop, so an exception on one file drops that file
                    // and every file after it in the map's iteration order.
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
                // Only a url starting with "https" gets the SSL context and the platform's default
                // hostname verifier; other urls use OkHttp's own defaults.
                if (url.startsWith("https")) {
                    getHostnameVerifier();
                    mOkHttpClient.setSslSocketFactory(sslContext.getSocketFactory());
                    mOkHttpClient.setHostnameVerifier(hostnameVerifier);
                }
                Request request = new Request.Builder().url(url).post(requestBody).build();
                mOkHttpClient.setConnectTimeout(postparams.getConnectTimeout(), TimeUnit.SECONDS);
                mOkHttpClient.setReadTimeout(postparams.getReadTimeout(), TimeUnit.SECONDS);
                mOkHttpClient.setWriteTimeout(postparams.getWriteTimeout(), TimeUnit.SECONDS);
                // enqueue runs the call on OkHttp's dispatcher, so this thread ends right after
                // scheduling it, and the callbacks below run on another thread.
                Call call = mOkHttpClient.newCall(request);
                call.enqueue(new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(final Request request, final IOException e) {
                        String strResult = postError;
                        try {
                            // A timeout is recognised whether it is the exception itself or its
                            // cause; every other failure reports as the error sentinel.
                            if (e instanceof SocketTimeoutException || e.getCause() instanceof SocketTimeoutException) {
                                strResult = postTimeout;
                            }
                        } catch (Exception e1) {
                        }

                        ApiUtil.this.dealResult(strResult);
                    }

                    @Override
                    public void onResponse(final Response response) throws IOException {
                        try {
                            String strResult = response.body().string();
                            Log.i("uuu", "result111" + strResult);
                            // Whitespace at both ends and every CR and LF are removed before the
                            // body is handed to AES.AES_Decrypt with the fixed key; an exception
                            // from decryption falls to the catch and sends the error sentinel.
                            strResult = strResult.trim().replace("\r", "").replace("\n", "");
                            strResult = AES.AES_Decrypt("YOUR_AES_KEY_16B", strResult);
                            ApiUtil.this.dealResult(strResult);
                        } catch (Exception e) {
                            ApiUtil.this.dealResult(postError);
                        }
                    }
                });

            }
        }.start();
    }

    public void getUploadData() {
        new Thread() {
            @Override
            public void run() {
                OkHttpClient mOkHttpClient = new OkHttpClient();
                MultipartBuilder mMultipartBuilder = new MultipartBuilder();
                mMultipartBuilder.type(MultipartBuilder.FORM);
                File mFile = Configs.newPath;
                if (map != null) {
                    for (Map.Entry entry : map.entrySet()) {
                        String key = (String) entry.getKey();
                        Log.i("yyy", "maphint" + key + "key" + map.get(key));
                        mMultipartBuilder.addFormDataPart(key, "" + map.get(key));
                    }
                }
                if (mFile != null) {
                    Log.i("File", "Filessa" + mFile);
                    RequestBody body = RequestBody.create(MediaType.parse("image/*"), mFile);
                    String filename = mFile.getName();
                    mMultipartBuilder.addFormDataPart("file", filename, body);
                }
                RequestBody requestBody = mMultipartBuilder.build();
                Request request = new Request.Builder().url(url).post(requestBody).build();
                Log.i("uuu", "resulturl" + url);
                // Each timeout is a fixed 2 * 60 * 1000 = 120000 ms taken from the fields, not
                // from ApiParams.
                mOkHttpClient.setConnectTimeout(nConnectTimeOut, TimeUnit.MILLISECONDS);
                mOkHttpClient.setReadTimeout(nReadTimeout, TimeUnit.MILLISECONDS);
                mOkHttpClient.setWriteTimeout(nWriteTimeout, TimeUnit.MILLISECONDS);
                Call call = mOkHttpClient.newCall(request);
                call.enqueue(new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(final Request request, final IOException e) {
                        String strResult = postError;
                        Log.i("uuu", "resulterror" + e.getMessage());
                        try {
                            if (e instanceof SocketTimeoutException || e.getCause() instanceof SocketTimeoutException) {
                                strResult = postTimeout;
                            }
                        } catch (Exception e1) {
                        }
                        ApiUtil.this.dealResult(strResult);
                    }

                    @Override
                    public void onResponse(final Response response) throws IOException {
                        try {
                            // An error status reports as a failed connection.
                            String strResult = response.isSuccessful() ? response.body().string() : postError;
                            Log.i("uuu", "strResult" + strResult);
                            ApiUtil.this.dealResult(strResult);
                        } catch (Exception e) {
                            ApiUtil.this.dealResult(postError);
                        }
                    }
                });

            }
        }.start();
    }
}
