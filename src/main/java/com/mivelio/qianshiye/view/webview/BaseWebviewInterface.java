package com.mivelio.qianshiye.view.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
        JSONObject user = BaseApp.getApp().getUserInfo().getUserData();
        return user == null ? null : user.toString();
    }

    /**
     * Keeps this bridge to the sites the app trusts: its own (lender.example and its subdomains),
     * the partner page its screens handle (life.partner.example) and the site of the page shown
     * (current). A link anywhere else opens in the browser instead; gives whether it did.
     */
    public static boolean openOutside(Activity activity, Uri url, String current)
    {
        String host = String.valueOf(url.getHost());
        if (("http".equals(url.getScheme()) || "https".equals(url.getScheme())) && (host.equals("lender.example")
                || host.endsWith(".lender.example") || host.equals("life.partner.example")
                || host.equals(Uri.parse(String.valueOf(current)).getHost())))
        {
            return false;
        }
        try
        {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
        }
        catch (ActivityNotFoundException e)
        {
            Logs.e("openOutside", url + e.toString());
        }
        return true;
    }
}
