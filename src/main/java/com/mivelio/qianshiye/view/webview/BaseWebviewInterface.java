package com.mivelio.qianshiye.view.webview;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.mivelio.qianshiye.model.ui.tool.Logs;
import com.mivelio.qianshiye.view.base.BaseApp;
import com.mivelio.qianshiye.view.base.BaseFunction;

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
            // Opens the screen sAndroid names ("class") with its "intentdata"; a failure is logged
            // and not passed to the page.
            JSONObject view = new JSONObject(sAndroid);
            new BaseFunction(activity, null).IntentActivity(Class.forName(view.getString("class")), view.optJSONObject("intentdata"));
        }
        catch(Exception e)
        {
            Logs.e("openview error", sAndroid + e.toString());
        }

    }
    @JavascriptInterface
    public String getUserInfo()
    {
        // The logged-in user's data as JSON text; null (to the page too) with nobody logged in.
        JSONObject user = BaseApp.getApp().getUser_2().getUserData();
        return user == null ? null : user.toString();
    }
}
