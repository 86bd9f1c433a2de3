/*
 * Drives a loan home screen. Views are bound once in onCreateView. Each onResume re-runs init and
 * setListener, which reset the amount slider and scrolling notice and send three ApiUtil requests:
 * banner images, credit state and the product fee table. The credit-state reply sets the shared
 * state field, which picks the visible panel and later decides what the borrow button does. The
 * fee reply fills listP, which the detail click reads by selected amount to fill and toggle a
 * popup built from hintdialog1.
 */
package com.mivelio.qianshiye.view.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.api.ApiResult;
import com.mivelio.qianshiye.controller.api.ApiUtil;
import com.mivelio.qianshiye.customview.VerticalMarquee;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.model.utils.SPManage;
import com.mivelio.qianshiye.view.base.BaseApp;
import com.mivelio.qianshiye.view.base.BaseSwitchFragment;
import com.mivelio.qianshiye.view.myloan.ZMAuditActivity;
import com.mivelio.qianshiye.view.webview.BaseWebViewActivity;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.Util;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.hintview.IconHintView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseSwitchFragment {
    /**
     * 弹出
     */
    private PopupWindow popupWindow;
    private VerticalMarquee txt_hint;
    private RelativeLayout rel_audit2;
    private LinearLayout home_fragment;
    private TextView text_title;
    private TextView audit_mess2;
    private TextView txt_audit;
    private TextView audit_mess;
    private TextView audit_mess3;
    private TextView txt_interest;
    private TextView txt_fee1;
    private TextView txt_fee2;
    private TextView txt_total;
    private RelativeLayout rel_detail;
    private RelativeLayout rel_result;
    private RelativeLayout rel_repaid;
    private RelativeLayout rel_borrow;
    private Button btn_borrow;
    private Button btn_ok;
    private TextView txt_borrow;
    private SeekBar lv_select;
    private TextView txt2;
    private TextView txt3;
    private ImageView img_back1;
    private RollPagerView mLoopViewPager;
    private ImgLoopAdapter mLoopAdapter;
    /**
     * Until a credit-state reply replaces it, this value is not "2", so the borrow button takes
     * the broadcast branch.
     */
    private String state = "7";
    private List<String> list;
    /**
     * Fee rows from the product list in server order; the detail click reads indexes 0 to 4 for
     * amounts 1000, 1500, 2000, 2500 and 3000. init recreates it empty, so rows from earlier
     * resumes do not pile up.
     */
    private List<HashMap<String, String>> listP = null;
    private SPManage spManage = null;
    private OnButtonClick onButtonClick;
    private View hintdialog;
    /**
     * Popup content view; the fee TextViews and btn_ok are looked up inside it, and
     * initPopupWindow wraps it.
     */
    private View hintdialog1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        findViewById(view);
        // the base builds mBaseFunction (IntentActivity) around rootView
        rootView = view;
        // rootView must be assigned before the super call, because the base builds its helper
        // around it.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // Returns null because onCreateView inflates the layout itself and hands it to the base
        // through rootView.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the requests are re-sent and the labels reset each time the
        // fragment comes back; setListener's listeners replace the earlier ones rather than
        // stacking.
        init();
        setListener();
    }


    /**
     * Binds main-screen views, inflates the popup layouts detached from any parent, and sets up
     * the banner pager and its click handling.
     */
    public void findViewById(View view) {
        img_back1 = (ImageView) view.findViewById(R.id.img_back1);
        // INVISIBLE rather than GONE keeps the back arrow's space in the header layout.
        img_back1.setVisibility(View.INVISIBLE);
        txt_hint = (VerticalMarquee) view.findViewById(R.id.txt_hint);
        text_title = (TextView) view.findViewById(R.id.text_title);
        txt_audit = (TextView) view.findViewById(R.id.txt_audit);
        audit_mess = (TextView) view.findViewById(R.id.audit_mess);
        audit_mess2 = (TextView) view.findViewById(R.id.audit_mess2);
        audit_mess3 = (TextView) view.findViewById(R.id.audit_mess3);
        rel_audit2 = (RelativeLayout) view.findViewById(R.id.rel_audit2);
        hintdialog = View.inflate(getActivity(), R.layout.dialog, null);
        hintdialog1 = View.inflate(getActivity(), R.layout.dialog_content, null);
        btn_ok = (Button) hintdialog1.findViewById(R.id.btn_ok);
        txt_interest = (TextView) hintdialog1.findViewById(R.id.txt_interest);
        txt_fee1 = (TextView) hintdialog1.findViewById(R.id.txt_fee1);
        txt_fee2 = (TextView) hintdialog1.findViewById(R.id.txt_fee2);
        txt_total = (TextView) hintdialog1.findViewById(R.id.txt_total);
        btn_borrow = (Button) view.findViewById(R.id.btn_borrow);
        txt_borrow = (TextView) view.findViewById(R.id.txt_borrow);
        home_fragment = (LinearLayout) view.findViewById(R.id.home_fragment);
        lv_select = (SeekBar) view.findViewById(R.id.lv_select);
        txt2 = (TextView) view.findViewById(R.id.txt2);
        txt3 = (TextView) view.findViewById(R.id.txt3);
        rel_detail = (RelativeLayout) view.findViewById(R.id.rel_detail);
        rel_result = (RelativeLayout) view.findViewById(R.id.rel_result);
        rel_repaid = (RelativeLayout) view.findViewById(R.id.rel_repaid);
        rel_borrow = (RelativeLayout) view.findViewById(R.id.rel_borrow);
        mLoopViewPager = (RollPagerView) view.findViewById(R.id.loop_view_pager);
        // The adapter is kept in mLoopAdapter so the banner reply and the click handler can reach
        // its imgs array.
        mLoopViewPager.setAdapter(mLoopAdapter = new ImgLoopAdapter(mLoopViewPager));
        mLoopViewPager.setHintView(new IconHintView(getActivity(), R.drawable.dou2, R.drawable.dou1, Util.dip2px(getContext(), 20)));
        mLoopViewPager.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only the first three banner positions report an analytics event, each under its
                // own event id with value 10000; later positions still open their page below.
                HashMap<String, String> map = new HashMap<String, String>();
                if (position == 0) {
                    map.put("click", "click");
                    MobclickAgent.onEventValue(getActivity(), "banner_tap_1", map, 10000);
                }
                if (position == 1) {
                    map.put("click", "click");
                    MobclickAgent.onEventValue(getActivity(), "banner_tap_2", map, 10000);
                }
                if (position == 2) {
                    map.put("click", "click");
                    MobclickAgent.onEventValue(getActivity(), "banner_tap_3", map, 10000);
                }
                try {
                    // picUrl and attachmentRemark come from the clicked entry. A missing key or
                    // out-of-range position throws, the outer catch swallows it, and nothing
                    // opens.
                    String url = mLoopAdapter.imgs.getJSONObject(position).getString("picUrl");
                    String title = mLoopAdapter.imgs.getJSONObject(position).getString("attachmentRemark");
                    // An empty link makes the banner inert instead of opening a blank web page.
                    if (url != null && url.length() > 0) {
                        JSONObject arrData = new JSONObject();
                        try {
                            arrData.put("title", title);
                            arrData.put("url", url);
                        } catch (Exception e) {

                        }
                        // Title and url travel to the web view activity packed in one JSON object
                        // through the base helper.
                        IntentActivity(BaseWebViewActivity.class, arrData);
                    }
                } catch (Exception e) {

                }
            }
        });//广告轮播加载
        // Created here, before onResume runs, because the credit-state URL and the borrow button
        // both read the token from it.
        spManage = new SPManage(getActivity());
    }

    @Override
    public void setListens() {

    }

    @Override
    public void setViews() {

    }

    @Override
    public void initData() {

    }

    /**
     * Refreshes the screen: title, a fresh fee list, the three requests, then local defaults for
     * the slider and notice.
     */
    public void init() {
        text_title.setText("钱米钱包");
        listP = new ArrayList<HashMap<String, String>>();//借款利息费用
        onRefreshLoopList();//广告位
        queryCreditState();
        interest();

        // These defaults match the slider formula 1000 + progress * 100: progress 0 shows 1000,
        // and progress 20 would show 3000.
        txt2.setText("1000");
        txt3.setText("3000元");
        lv_select.setProgress(0);
        // Fixed fee range shown until a detail click overwrites it with totals computed from
        // listP.
        txt_borrow.setText("150~220元");
        //滚动公告
        list = new ArrayList<String>();
        // Builds three notice lines with the loop digit placed in both the tail number and the
        // amount; for example, i = 1 gives tail 2451 and amount 1000.
        for (int i = 0; i < 3; i++) {
            list.add("尾号245" + i + "，成功借款" + i + "000，耗时5分钟");
        }
        // Data, colour and size are set through the chain, and commit applies them before
        // startScroll begins the animation.
        txt_hint.datas(list)
                .color(Color.parseColor("#fe7109"))
                .textSize((int) getResources().getDimension(R.dimen.scoll_text))
                .commit();

        txt_hint.startScroll();


    }


    /**
     * 广告轮播
     */
    private void onRefreshLoopList() {
        Map<String, Object> pmap = new HashMap<>();
        // The banner request carries only type "1".
        pmap.put("type", "1");
        new ApiUtil(pmap, new ApiResult() {
            @Override
            public void onSuccess(String sMsg, String sData) {
                String data = null;
                try {
                    JSONObject jsonObject = new JSONObject(sData);
                    // Without a data key, data stays null and the JSONArray parse below throws;
                    // the catch then leaves the adapter's previous images in place.
                    if (jsonObject.has("data")) {
                        data = jsonObject.getString("data");
                    }
                    mLoopAdapter.setImgs(new JSONArray(data));
                } catch (Exception e) {

                }

            }

            @Override
            public void onError(String sError) {
                // Transport errors and server failure messages are shown to the user through Mess.
                Mess.show(sError);
            }

            @Override
            public void onFail(String sMsg, String sData) {
                Mess.show(sMsg);
            }

            @Override
            public void onFinish() {

            }
        }, "http://lender.example/main/getSliderImages.do");

    }


    /**
     * 获取借款状态接口
     */
    private void queryCreditState() {
        Map<String, Object> map = new HashMap<>();
        try {
            // If the user-info lookup throws, the catch skips all three puts, and the request goes
            // out with an empty map.
            map.put("customerNo", BaseApp.getApp().getUserInfo().getUserID());
            map.put("platformId", "1002");
            map.put("channelId", "10000");
        } catch (Exception e) {

        }

        new ApiUtil(map, new ApiResult() {
            @Override
            public void onSuccess(String sMsg, String sData) {
                try {
                    if (sData != null) {
                        JSONObject mjsonData = new JSONObject(sData);
                        // The state is kept in the field for the borrow button and copied to
                        // Configs.state for code outside this fragment.
                        state = mjsonData.getJSONObject("data").getString("state");
                        Configs.state = state;
                        Log.i("state", "stateffff" + state);

                        // "0" shows the borrow panel in activate form with the slider usable. "1"
                        // shows the review panel. "2" shows the borrow panel with server amounts.
                        // Any other value shows the failure panel with the third message line.
                        if (state.equals("0")) {
                            rel_result.setVisibility(View.GONE);
                            rel_repaid.setVisibility(View.GONE);
                            rel_borrow.setVisibility(View.VISIBLE);
                            btn_borrow.setText("立即激活");
                            lv_select.setEnabled(true);
                        } else if (state.equals("1")) {
                            rel_result.setVisibility(View.VISIBLE);//审核中
                            rel_repaid.setVisibility(View.GONE);
                            rel_borrow.setVisibility(View.GONE);
                            txt_audit.setText("审核中");
                            audit_mess.setText(R.string.audit_mess1);
                            audit_mess2.setText(R.string.audit_mess2);
                            rel_audit2.setVisibility(View.GONE);


                        } else if (state.equals("2")) {
                            rel_result.setVisibility(View.GONE);//审核通过
                            rel_repaid.setVisibility(View.GONE);
                            rel_borrow.setVisibility(View.VISIBLE);
                            btn_borrow.setText("立即借款");
                            if (mjsonData.getJSONObject("data").has("remainAmount") && mjsonData.getJSONObject("data").has("creditAmount")) {
                                String remainAmount = mjsonData.getJSONObject("data").getString("remainAmount");
                                String creditAmount = mjsonData.getJSONObject("data").getString("creditAmount");
                                // Progress is set before the texts, so if the seek listener fires
                                // on this change, it cannot overwrite the server amounts written
                                // next. The slider is locked at its top position.
                                lv_select.setProgress(20);
                                lv_select.setEnabled(false);
                                // Amounts are rounded to whole numbers, e.g. "1499.6" becomes
                                // 1500. Both keys must be present, or the slider and labels keep
                                // their defaults.
                                txt2.setText(Math.round(Double.parseDouble(remainAmount)) + "");
                                txt3.setText(Math.round(Double.parseDouble(creditAmount)) + "");
                            }

                        } else {
                            txt_audit.setText("审核失败");
                            rel_audit2.setVisibility(View.VISIBLE);
                            rel_result.setVisibility(View.VISIBLE);
                            rel_repaid.setVisibility(View.GONE);
                            rel_borrow.setVisibility(View.GONE);
                            audit_mess.setText(R.string.audit_mess3);
                            audit_mess2.setText(R.string.audit_mess1);
                            audit_mess3.setText(R.string.audit_mess4);

                        }
                    } else {
                        //token失效
                        Configs.tokenlose = true;
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onError(String sError) {
                Mess.show(sError);
            }

            @Override
            public void onFail(String sMsg, String sData) {

            }

            @Override
            public void onFinish() {

            }
        }, "https://lender.example/member/auth/getCreditState.do?token=" + spManage.getToken());

    }

    /**
     * Loads the product fee table into listP, one map per product.
     */
    private void interest() {
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("customerNo", BaseApp.getApp().getUserInfo().getUserID());
        } catch (Exception e) {

        }
        new ApiUtil(map, new ApiResult() {

            @Override
            public void onSuccess(String sMsg, String sData) {
                try {
                    Log.i("aaaa", "dddd" + sData);
                    if (sData != null) {
                        // Each element of the data array becomes one row with string values for
                        // money, interest, account fee, risk fee and the two risk-range bounds.
                        JSONArray jsonArray = new JSONObject(sData).getJSONArray("data");
                        Log.i("sdata", "sdata" + sData);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("money", jsonArray.getJSONObject(i).getString("money"));//金额
                            hashMap.put("interest", jsonArray.getJSONObject(i).getString("interest"));//利息
                            hashMap.put("accountFee", jsonArray.getJSONObject(i).getString("accountFee"));//账户管理费
                            hashMap.put("riskFee", jsonArray.getJSONObject(i).getString("riskFee"));//增值服务费
                            String riskRange = jsonArray.getJSONObject(i).getString("riskRange");//风险管理费范围
                            // The range arrives bracketed: "[20,50]" becomes "20,50", which splits
                            // to left "20" and right "50". A value without a comma throws at index
                            // 1, and the catch stops the loop, keeping rows already added.
                            riskRange = riskRange.replace("[", "").replace("]", "");

                            String[] sourceStrArray = riskRange.split(",");
                            hashMap.put("riskRangeLeft", sourceStrArray[0]);//风险管理费范围左
                            hashMap.put("riskRangeRight", sourceStrArray[1]);//右


                            // Rows are appended in server order, and the detail click depends on
                            // that order for its index lookups.
                            listP.add(hashMap);
                        }
                    }
                } catch (Exception e) {

                }


            }

            @Override
            public void onError(String sError) {
                Mess.show(sError);
            }

            @Override
            public void onFail(String sMsg, String sData) {

            }

            @Override
            public void onFinish() {

            }
        }, "http://lender.example/main/getProductList.do");


    }

    public void setListener() {
        lv_select.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // Each progress step adds 100 to the amount; for example, progress 5 shows 1500.
                txt2.setText((1000 + i * 100) + "");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, progress snaps up to the next multiple of 5: 7 becomes 10, 16
                // becomes 20, and 0, 5, 10, 15 and 20 stay. This keeps the amount on the 500 steps
                // the fee lookup knows.
                int process = lv_select.getProgress();

                if (process > 0 && process < 5) {
                    lv_select.setProgress(5);
                } else if (process > 5 && process < 10) {
                    lv_select.setProgress(10);
                } else if (process > 10 && process < 15) {
                    lv_select.setProgress(15);
                } else if (process > 15 && process < 20) {
                    lv_select.setProgress(20);
                }

            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing also fires popupDismissListener, which restores full window
                // brightness.
                popupWindow.dismiss();
            }
        });
        btn_borrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Borrowing needs state "2" and a stored token; with a null token the click does
                // nothing.
                if (state.equals("2")) {//借款
                    if (spManage.getToken() != null) {
                        Log.i("bank", "bank" + Configs.HtmlUrls.Bank.getTitle() + "yyy" + Configs.HtmlUrls.Bank.getUrl());
                        // Configs.zmUrl is written to the bank URL plus the token and the webview
                        // flag just before ZMAuditActivity starts. This overwrites the value the
                        // banner adapter stored there.
                        Configs.zmUrl = Configs.HtmlUrls.Bank.getUrl() + spManage.getToken() + "&_appwebview=1";
                        Intent intent = new Intent(getActivity(), ZMAuditActivity.class);


                        startActivity(intent);

                    }

                } else {//激活
                    // Every other state, including the initial "7", sends a broadcast with action
                    // "fragment" instead of opening a screen.
                    Intent intent = new Intent("fragment");
                    getActivity().sendBroadcast(intent);
                }
            }
        });
        rel_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero defaults make the totals read 0~0 when listP is empty or the shown amount
                // is not one of the five known steps.
                int interest=0;
                int fee2=0;
                int fee3left=0;
                int fee3right=0;
                if (listP!=null&&!listP.isEmpty()){
                    // The amount is read back from txt2 and mapped to a row index: 1000 to 0, 1500
                    // to 1, up to 3000 to 4. In state "2", txt2 holds the rounded server amount
                    // and may match no step.
                    if (Integer.parseInt(txt2.getText().toString())==1000){
                        txt_interest.setText(listP.get(0).get("interest") + "元");
                        txt_fee1.setText(listP.get(0).get("accountFee") + "元");
                        interest=Integer.parseInt(listP.get(0).get("interest"));
                        fee2=Integer.parseInt(listP.get(0).get("accountFee"));
                        fee3left=Integer.parseInt(listP.get(0).get("riskRangeLeft"));
                        fee3right=Integer.parseInt(listP.get(0).get("riskRangeRight"));
                        txt_fee2.setText(fee3left+"~"+fee3right+"元");

                    }else if (Integer.parseInt(txt2.getText().toString())==1500){
                        txt_interest.setText(listP.get(1).get("interest") + "元");
                        txt_fee1.setText(listP.get(1).get("accountFee") + "元");
                        interest=Integer.parseInt(listP.get(1).get("interest"));
                        fee2=Integer.parseInt(listP.get(1).get("accountFee"));
                        fee3left=Integer.parseInt(listP.get(1).get("riskRangeLeft"));
                        fee3right=Integer.parseInt(listP.get(1).get("riskRangeRight"));
                        txt_fee2.setText(fee3left+"~"+fee3right+"元");
                    }else if (Integer.parseInt(txt2.getText().toString())==2000){
                        txt_interest.setText(listP.get(2).get("interest") + "元");
                        txt_fee1.setText(listP.get(2).get("accountFee") + "元");
                        interest=Integer.parseInt(listP.get(2).get("interest"));
                        fee2=Integer.parseInt(listP.get(2).get("accountFee"));
                        fee3left=Integer.parseInt(listP.get(2).get("riskRangeLeft"));
                        fee3right=Integer.parseInt(listP.get(2).get("riskRangeRight"));
                        txt_fee2.setText(fee3left+"~"+fee3right+"元");
                    }else if (Integer.parseInt(txt2.getText().toString())==2500){
                        txt_interest.setText(listP.get(3).get("interest") + "元");
                        txt_fee1.setText(listP.get(3).get("accountFee") + "元");
                        interest=Integer.parseInt(listP.get(3).get("interest"));
                        fee2=Integer.parseInt(listP.get(3).get("accountFee"));
                        fee3left=Integer.parseInt(listP.get(3).get("riskRangeLeft"));
                        fee3right=Integer.parseInt(listP.get(3).get("riskRangeRight"));
                        txt_fee2.setText(fee3left+"~"+fee3right+"元");
                    }else if (Integer.parseInt(txt2.getText().toString())==3000){
                        txt_interest.setText(listP.get(4).get("interest") + "元");
                        txt_fee1.setText(listP.get(4).get("accountFee") + "元");
                        interest=Integer.parseInt(listP.get(4).get("interest"));
                        fee2=Integer.parseInt(listP.get(4).get("accountFee"));
                        fee3left=Integer.parseInt(listP.get(4).get("riskRangeLeft"));
                        fee3right=Integer.parseInt(listP.get(4).get("riskRangeRight"));
                        txt_fee2.setText(fee3left+"~"+fee3right+"元");
                    }

                }

                // Totals add interest and account fee to each risk bound. For example, interest
                // 30, fee 20 and risk 20~50 give 70~100, shown both in the popup and on the main
                // screen.
                int total_left = (interest+fee2+fee3left);
                int total_right = (interest+fee2+fee3right);
                txt_total.setText(total_left + "~" + total_right + "元");
                txt_borrow.setText(total_left + "~" + total_right + "元");

                if (popupWindow == null) {
                    initPopupWindow(hintdialog1);
                }

                // The click toggles the popup; showing it dims the window to 0.4.
                if (!popupWindow.isShowing()) {
                    popupWindow.showAtLocation(home_fragment, Gravity.CENTER, 0, 0);
                    backgroundAlpha(0.4f);
                } else {
                    popupWindow.dismiss();
                }

            }
        });
    }


    //Popupwindow展示的布局
    protected void initPopupWindow(View hintDialog1) {

        // The focusable constructor flag together with outside touch and a background drawable
        // lets a tap outside close the popup.
        popupWindow = new PopupWindow(hintDialog1, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        //设置背景颜色透明度
        backgroundAlpha(0.7f);

        //设置PopupWindow消失监听
        popupWindow.setOnDismissListener(new popupDismissListener());

    }

    /**
     * Restores full window brightness whether the popup closes through btn_ok, the detail toggle
     * or an outside tap.
     */
    class popupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            //更改背景颜色透明度
            backgroundAlpha(1f);
        }
    }

    /**
     * 设置背景颜色透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha is set on the host activity's window, so the whole activity dims, not just
        // this fragment.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }


    /**
     * Pager adapter backed by the raw banner JSON array; it starts empty, so the pager shows no
     * pages until the banner reply arrives.
     */
    private class ImgLoopAdapter extends LoopPagerAdapter {
        JSONArray imgs = new JSONArray();

        public ImgLoopAdapter(RollPagerView viewPager) {
            super(viewPager);
        }

        public void setImgs(JSONArray imgs) {
            this.imgs = imgs;
            // The array is replaced wholesale and the pager is told to rebuild its pages.
            notifyDataSetChanged();
        }

        @Override
        public View getView(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            try {
                String imageUrl = imgs.getJSONObject(position).getString("attachmentValue");

                if (imageUrl.contains("https")) {
                    String url = imageUrl.replace("https", "http");
                    ImageLoader.getInstance().displayImage(url, view);
                } else {
                    ImageLoader.getInstance().displayImage(imageUrl, view);
                }
                if (imgs.getJSONObject(position).has("picUrl")) {
                    String picUrl = imgs.getJSONObject(position).getString("picUrl");
                    // Each page built with a picUrl writes it to Configs.zmUrl, so the value
                    // reflects whichever page was built last.
                    Configs.zmUrl = picUrl;
                }

            } catch (Exception e) {
            }


            return view;
        }

        @Override
        public int getRealCount() {
            // The loop adapter uses this real count to wrap positions, so it equals the banner
            // array length.
            return imgs.length();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Scrolling starts in each init and is stopped once here when the fragment is destroyed.
        txt_hint.stopScroll();
    }

    public OnButtonClick getOnButtonClick() {
        return onButtonClick;
    }

    /**
     * The callback is only stored and returned through this setter and its getter.
     */
    public void setOnButtonClick(OnButtonClick onButtonClick) {
        this.onButtonClick = onButtonClick;
    }

    public interface OnButtonClick {
        void onClick(View v);
    }
}
