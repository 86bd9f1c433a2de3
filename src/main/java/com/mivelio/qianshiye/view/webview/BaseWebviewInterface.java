package com.mivelio.qianshiye.view.webview;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.mivelio.qianshiye.model.ui.tool.Logs;

import org.json.JSONObject;

public class BaseWebviewInterface
{
    Activity activity;

    public BaseWebviewInterface(Activity activity)
    {
        this.activity = activity;
    }

    @JavascriptInterface
    public void openview(String sAndroid, String sIos)
    {
        try
        {
            Log.i("openview", "openview" + sAndroid);
            // Only checks that sAndroid parses as JSON; a parse failure is logged and not passed
            // to the page.
            new JSONObject(sAndroid);
        }
        catch(Exception e)
        {
            Logs.e("openview error", sAndroid + e.toString());
        }

    }
    @JavascriptInterface
    public String getUserInfo()
    {
        // Always returns null, which page scripts receive as null.
        return null;
    }
}
