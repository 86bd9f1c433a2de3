/*
 * Shows a WebView audit page, watches which page finishes loading, and ends the screen either
 * through a hint popup or by finishing at once, depending on the URL. onCreate looks up the views,
 * then init sets up the WebView: it registers the appnative JavaScript bridge, starts loading
 * Configs.zmUrl and installs the client whose onPageFinished does the routing. onPageFinished and
 * the OK button share the type field and one PopupWindow. The callback records which branch fired,
 * and the button reads that value to decide whether to send a broadcast. Every dismissal of the
 * popup finishes the activity.
 */
package com.mivelio.qianshiye.view.myloan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.view.base.SWActivity;
import com.mivelio.qianshiye.view.webview.BaseWebviewInterface;

public class ZMAuditActivity extends SWActivity {

    private WebView zmWebview;
    private RelativeLayout rel_back;
    private Button btn_ok;
    /** 弹窗 */
    private PopupWindow popupWindow;
    /** PopupWindow对象布局 */
    private View viewHint;
    private RelativeLayout activity_zmaudit;
    /**
     * onPageFinished sets this to "index" or "life" just before it shows the popup, and the OK
     * button reads it. It stays null until one of those two branches runs.
     */
    private String type=null;
    private TextView txt_hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zmaudit);
        findViewById();
        init();
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        zmWebview= (WebView) findViewById(R.id.zmWebview);
        rel_back= (RelativeLayout) findViewById(R.id.rel_back);
        // Inflated without a parent so that it can serve as the popup's content rather than sit in
        // the activity layout. btn_ok and txt_hint are looked up inside it, not in the activity.
        viewHint = View.inflate(this, R.layout.hintdialog, null);
        btn_ok= (Button) viewHint.findViewById(R.id.btn_ok);
        activity_zmaudit= (RelativeLayout) findViewById(R.id.activity_zmaudit);
        txt_hint= (TextView) viewHint.findViewById(R.id.txt_hint);
    }

    @Override
    protected void init() {
        super.init();
        // Pages loaded in this WebView can call the methods that BaseWebviewInterface exposes
        // under the JavaScript name appnative.
        zmWebview.addJavascriptInterface(new BaseWebviewInterface(this), "appnative");
        zmWebview.getSettings().setSupportZoom(true);
        //这是启动js
        zmWebview.getSettings().setJavaScriptEnabled(true);
        zmWebview.getSettings().setSupportZoom(true);
        //这里是支持缩放
        zmWebview.getSettings().setBuiltInZoomControls(true);
        //这里是隐藏缩放按钮
        zmWebview.getSettings().setDisplayZoomControls(false);
        zmWebview.loadUrl(Configs.zmUrl);
        Log.d("url",Configs.zmUrl);

        zmWebview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);//使用当前WebView处理跳转
                return true;//true表示此事件在此处被处理，不需要再广播
            }
        });
        zmWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i("url111", "url3333" + url);
            }
            @Override
            @SuppressLint("NewApi")
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            // Returning true stops the WebView from loading the link itself. The answer comes from
            // openOutside, which is given the requested URL and the URL the current page was first
            // loaded from.
            @Override
            @SuppressLint("NewApi")
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The WebView loads a link itself only on the sites the appnative bridge trusts.
                return BaseWebviewInterface.openOutside(ZMAuditActivity.this, request.getUrl(), view.getOriginalUrl());
            }

            // Routes by substring matches on the finished URL, tested in order, so a URL that
            // matches the first test never reaches the later ones. A URL that matches none of them
            // leaves the page as it is.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("666url", url);
                if (url.contains("lender.example/index")) {
                    type="index";
                    zmWebview.getSettings().setJavaScriptEnabled(false);//禁止js
                    zmWebview.loadUrl(null);
                    Log.i("url111", "url4444" + url);
                    // The popup is built once and its text is set only here. If both the index and
                    // the life page finish in one session, the second one reuses the first one's
                    // message.
                    if (popupWindow == null) {
                        initPopupWindow1(viewHint);
                        txt_hint.setText("审核失败，不能借款！");
                    }

                    // If the popup is already showing when another matching page finishes, it is
                    // dismissed instead, and popupDismissListener then finishes the activity.
                    if (!popupWindow.isShowing()) {
                        popupWindow.showAtLocation(activity_zmaudit, Gravity.CENTER, 0, 0);
                        backgroundAlpha(0.4f);
                    } else {
                        popupWindow.dismiss();
                    }
                } else if(url.contains("life.partner.example")) {
                    type="life";
                    zmWebview.getSettings().setJavaScriptEnabled(true);
                    if (popupWindow == null) {
                        initPopupWindow1(viewHint);
                        txt_hint.setText("暂不支持微信支付，请关注示例公众号！");
                    }

                    if (!popupWindow.isShowing()) {
                        popupWindow.showAtLocation(activity_zmaudit, Gravity.CENTER, 0, 0);
                        backgroundAlpha(0.4f);
                    } else {
                        popupWindow.dismiss();
                    }
                    zmWebview.loadUrl(null);
                } else if (url.contains("lender.example/bmember/login")||url.contains("lender.example/member/personal")) {//用户中心
                    zmWebview.getSettings().setJavaScriptEnabled(false);//禁止js
                    zmWebview.loadUrl(null);
                   finish();
                }
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                handler.cancel();// 证书错误时取消加载
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Because onResume calls setListener every time, these listeners are replaced on each
        // resume rather than added a second time.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type is never null here, because the button lives in the popup and the popup is
                // shown only after onPageFinished has set type. Any value other than life, such as
                // index, sends a broadcast with action fragment before finishing.
                if(type.equals("life")){
                    finish();
                }else {
                    Intent intent=new Intent("fragment");
                    sendBroadcast(intent);
                    finish();
                }
                // Dismissing also runs popupDismissListener, so finish is called a second time and
                // the window alpha goes back to 1.
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setListener();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * popupWindow窗口初始化
     */
    protected void initPopupWindow1(View hintDialog1) {
        // The last argument makes the popup focusable, so the back key dismisses it, which also
        // finishes the activity through the dismiss listener.
        popupWindow = new PopupWindow(hintDialog1, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        // 配置PopupWindow背景
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        // 设置背景透明度
        backgroundAlpha(0.7f);

        popupWindow.setOnDismissListener(new popupDismissListener());
    }
    /**
     * PopupWindow关闭事件
     */
    class popupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Runs on every dismissal, whether it comes from btn_ok, a second match in
            // onPageFinished or the back key, so closing the hint always closes the screen.
            finish();
            backgroundAlpha(1f);
        }
    }
    /**
     * 设置背景透明度
     *
     * @param bgAlpha 透明度
     */
    @Override
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of this activity's whole window, from 0 (transparent) to 1 (opaque). The
        // value 0.4 used while the hint shows makes the page behind it faint, and 1 restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
}
