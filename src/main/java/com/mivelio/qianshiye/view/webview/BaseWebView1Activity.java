/*
 * Shows the page named by the intent in a progress WebView and reacts when certain pages finish
 * loading. onIntentData reads the url and title from the intent JSON, falling back to the extras,
 * and loads the page or opens MainActivity instead. The WebViewClient keeps links in the WebView
 * only for the hosts openOutside accepts. On the lender index page or the partner life page it
 * builds a hint popup once, records the case in type, and shows it over a faded window. setViews
 * must run before setListens and onIntentData, which use the views it looks up.
 */
package com.mivelio.qianshiye.view.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.model.ui.diy.ProgressWebView;
import com.mivelio.qianshiye.model.ui.tool.Logs;
import com.mivelio.qianshiye.view.base.BaseActivity;
import com.mivelio.qianshiye.view.main.MainActivity;

import java.util.Set;

import org.json.JSONObject;

public class BaseWebView1Activity extends BaseActivity
{
    ProgressWebView mProgressWebView;
    /**
     * Key for the page URL in the intent JSON or extras; sTitlePre is the key for the title.
     */
    public static final String sUrlPre = "url";
    public static final String sTitlePre = "title";
    public static final String sSharePre = "share";
    JSONObject data_;
    private LinearLayout linear_content;
    private View viewHint;
    private PopupWindow popupWindow;
    private Button btn_ok;
    private TextView txt_hint;
    /**
     * Popup case from onPageFinished, "index" or "life"; it is set before the popup is shown, so
     * the OK button finds it non-null.
     */
    private String type = null;

    @Override
    public void setLayoutID()
    {
        setContentView(R.layout.activity_webview);
    }

    @Override
    public void setViews()
    {
        // Placeholder title, replaced by the intent's title when onIntentData loads a page.
        setTitle("页面详情");
        mProgressWebView = (ProgressWebView) findViewById(R.id.view_content);
        linear_content = (LinearLayout) findViewById(R.id.linear_content);
        // Hint layout inflated without a parent to become the popup content, so btn_ok and
        // txt_hint are found inside it, not in the activity.
        viewHint = View.inflate(getActivity(), R.layout.hintdialog, null);
        btn_ok = (Button) viewHint.findViewById(R.id.btn_ok);
        txt_hint = (TextView) viewHint.findViewById(R.id.txt_hint);
        mProgressWebView.addJavascriptInterface(new BaseWebviewInterface(this), "appnative");
        mProgressWebView.getSettings().setJavaScriptEnabled(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            //该方法5.0之后才生效，5.0之后的版本对混合内容进行了限制
            mProgressWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mProgressWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }



            // Returns the default, so every resource request is loaded by the WebView as usual.
            @SuppressLint("NewApi")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
            {
                request.getUrl().toString().indexOf("index");
                return super.shouldInterceptRequest(view, request);
            }


            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                Log.i("should", "should");
                // The WebView loads a link itself only on the sites the appnative bridge trusts.
                return BaseWebviewInterface.openOutside(getActivity(), request.getUrl(), view.getOriginalUrl());
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view,url);
                Log.i("url111", "url4444-==========" + url);
                // Position of "index" in the URL, used only in the logs; -1 when absent.
                int index = url.indexOf("index");
                // Lender index page: JavaScript is switched off, and the hint text comes from
                // Configs.state "0", "1" or "-1"; any other state keeps the layout's text.
                if(url.contains("app.lender.example/index")) {
                    type="index";
                    mProgressWebView.getSettings().setJavaScriptEnabled(false);
                    mProgressWebView.loadUrl(null);
                    Log.i("url111", "url4444"+index);
                    // The popup and its text are built only on the first match, so a later match
                    // reuses the text first set.
                    if(popupWindow==null) {
                        initPopupWindow(viewHint);
                        if(Configs.state.equals("0")) {
                            txt_hint.setText("未认证完成！");
                        }
                        if(Configs.state.equals("1")) {
                            txt_hint.setText("审核中，暂不能借款！");
                        }
                        if(Configs.state.equals("-1")) {
                            txt_hint.setText("审核失败，不能借款！");
                        }
                    }
                    // Each matching page finish toggles the popup; dismissing it runs
                    // popupDismissListener, which finishes the activity.
                    if (!popupWindow.isShowing()) {
                        popupWindow.showAtLocation(linear_content, Gravity.CENTER, 0, 0);
                        //设置背景颜色变暗
                        backgroundAlpha(0.4f);
                    } else {
                        popupWindow.dismiss();
                    }
                }
                else if(url.contains("life.partner.example")) {
                    // Partner life page: JavaScript stays on and the hint says this payment method
                    // is not supported.
                    type="life";
                    mProgressWebView.getSettings().setJavaScriptEnabled(true);
                    Log.i("url111", "url4444"+index);
                    if(popupWindow==null) {
                        initPopupWindow(viewHint);
                        txt_hint.setText("暂不支持微信支付，请关注云途公众号！");
                    }
                    if (!popupWindow.isShowing()) {
                        popupWindow.showAtLocation(linear_content, Gravity.CENTER, 0, 0);
                        //设置背景颜色变暗
                        backgroundAlpha(0.4f);
                    } else {
                        popupWindow.dismiss();
                    }
                    mProgressWebView.loadUrl(null);
                }
                else if(url.contains("lender.example/bmember/login")||url.contains("lender.example/member/personal")) {
                    // Lender login or personal page: the activity closes with no popup.
                    mProgressWebView.loadUrl(null);
                    finish();
                }



            }

        });

    }



    @Override
    public void setListens()
    {
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the life page OK just closes; otherwise it first broadcasts an Intent with
                // action "fragment".
                if(type.equals("life")) {
                    finish();

                }
                else {
                    Intent intent = new Intent("fragment");
                    getActivity().sendBroadcast(intent);
                    finish();
                }
                // Dismissing also runs popupDismissListener, which restores the window alpha to
                // 1.0.
                popupWindow.dismiss();
            }
        });

    }

    @Override
    public void initData()
    {

    }
    @Override
    public void onIntentData(JSONObject data)
    {
        data_ = data;
        String sUrl = null;
        String sTitle = null;
        // getString throws on a missing key, and a null data_ throws too; either way the catch
        // retries from the extras.
        try
        {
            sUrl  = data_.getString(sUrlPre );
            sTitle  = data_.getString(sTitlePre );

        }
        catch(Exception e1)
        {
            // A URL already read from JSON stays unless the extras also carry a url. Example: JSON
            // with a url but no title, plus extras with only a title, gives the JSON URL and the
            // extras title.
            Bundle bun = this.getIntent().getExtras();
            if(bun != null)
            {

                Set<String> keySet = bun.keySet();
                for(String key:keySet)
                {
                    Logs.e("keyyy","key is "+key+",val is "+bun.getString(key));
                    if(key.equals(sUrlPre))
                    {
                        sUrl = bun.getString(sUrlPre);
                    }

                    if(key.equals(sTitlePre))
                    {
                        sTitle  = bun.getString(sTitlePre );
                    }
                }
            }

        }
        finally
        {
            // Runs whether or not the JSON read failed; both values are needed, else the activity
            // closes and MainActivity opens.
            if( sUrl != null && sTitle != null)
            {
                mProgressWebView.loadUrl(sUrl);

                setTitle( sTitle);

                Logs.e("goto",sTitle+"=>"+ sUrl);
            }
            else
            {
                finish();
                this.IntentActivity(MainActivity.class);
            }
        }
    }


    protected void  initPopupWindow(View hintDialog) {
        // Focusable popup sized to its content; touches outside it do not dismiss it.
        popupWindow = new PopupWindow(hintDialog, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);  //设置可触碰
        popupWindow.setOutsideTouchable(false); //设置无法外从点击消失
        // The window alpha drops to 0.7 while the popup is built; each show then sets 0.4 and
        // dismissal resets 1.0.
        popupWindow.setBackgroundDrawable(new ColorDrawable()); //设置背景
        //设置背景颜色变暗
        backgroundAlpha(0.7f);
        //监听关闭事件,关闭遮罩层
        popupWindow.setOnDismissListener(new popupDismissListener());
    }

    /**
     * Whatever closes the popup, this finishes the activity and resets the window alpha.
     */
    class popupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            finish();
            backgroundAlpha(1.0f);
        }
    }

    /**
     * 设置背景颜色
     */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the opacity of the whole activity window, 0.0 clear to 1.0 opaque; the popup has
        // its own window, so only the page behind it fades.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }
}
