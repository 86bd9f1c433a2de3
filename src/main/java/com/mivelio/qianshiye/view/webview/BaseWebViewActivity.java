/*
 * Shows the page named by the intent in a progress WebView and blocks the lender index page with a
 * hint popup. onIntentData reads the url and title from the intent JSON, falling back to the
 * extras, and loads the page or opens MainActivity instead. The WebViewClient keeps links in the
 * WebView only for the hosts openOutside accepts. Pressing OK or closing the popup ends the
 * activity. setViews must run before setListens and onIntentData, which use the views it looks up.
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

import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.model.ui.diy.ProgressWebView;
import com.mivelio.qianshiye.model.ui.tool.Logs;
import com.mivelio.qianshiye.view.base.BaseActivity;
import com.mivelio.qianshiye.view.main.MainActivity;

import java.util.Set;

import org.json.JSONObject;

public class BaseWebViewActivity extends BaseActivity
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

    @Override
    public void setLayoutID()
    {
        setContentView(R.layout.activity_webview);
    }

    @Override
    public void setViews()
    {
        // Placeholder title until onIntentData sets the intent's title.
        setTitle("页面详情");
        mProgressWebView = (ProgressWebView) findViewById(R.id.view_content);
        linear_content = (LinearLayout) findViewById(R.id.linear_content);
        // Hint layout inflated without a parent as the popup content; btn_ok and txt_hint are
        // looked up inside it.
        viewHint = View.inflate(getActivity(), R.layout.hintdialog, null);
        btn_ok = (Button) viewHint.findViewById(R.id.btn_ok);
        txt_hint = (TextView) viewHint.findViewById(R.id.txt_hint);
        // Pages can call BaseWebviewInterface methods through the JavaScript object named
        // appnative.
        mProgressWebView.addJavascriptInterface(new BaseWebviewInterface(this), "appnative");
        mProgressWebView.getSettings().setJavaScriptEnabled(true);

        // Compatibility mode lets an HTTPS page load some HTTP content instead of blocking all of
        // it.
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



            // Returns the default, so every resource request loads as usual.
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
                // Lender index page: JavaScript is switched off and the hint asks the user to
                // complete verification.
                if(url.contains("app.lender.example/index")) {
                    mProgressWebView.getSettings().setJavaScriptEnabled(false);
                    // The popup and its text are built only on the first match and reused after.
                    if(popupWindow==null) {
                        initPopupWindow(viewHint);
                        txt_hint.setText("未认证成功，请认证！");
                    }
                    // Each matching page finish toggles the popup; dismissing it finishes the
                    // activity through popupDismissListener.
                    if (!popupWindow.isShowing()) {
                        popupWindow.showAtLocation(linear_content, Gravity.CENTER, 0, 0);
                        //设置背景颜色变暗
                        backgroundAlpha(0.4f);
                    } else {
                        popupWindow.dismiss();
                    }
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
                // Broadcasts an Intent with action "fragment" before closing.
                Intent intent = new Intent("fragment");
                getActivity().sendBroadcast(intent);
                finish();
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
            // A URL read from JSON stays unless the extras carry a url too; a JSON url plus an
            // extras title gives both values.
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
            // Runs whether or not the JSON read failed; without both values the activity closes
            // and MainActivity opens.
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
        // The window alpha drops to 0.7 while the popup is built; showing sets 0.4 and dismissal
        // resets 1.0.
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
        // Sets the activity window's opacity, 0.0 clear to 1.0 opaque; the popup's own window
        // keeps full opacity.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }
}
