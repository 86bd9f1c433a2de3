/*
 * Shows the user's bills in one pull-to-refresh list, whose content depends on the checked header
 * button: the left one loads unpaid bills and the right one loads loan records. Every load goes
 * through onRefreshList, which runs from initData, on each pull-down and on each change of the
 * checked button; it picks an adapter and sends the matching API request. The unpaid adapter is
 * given mHandler. Message 1 on that handler carries a JSON result string: success reloads the
 * list, and the other outcomes may show a dialog.
 */
package com.mivelio.qianshiye.view.bill;

import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.api.ApiMethods;
import com.mivelio.qianshiye.controller.api.ApiParams;
import com.mivelio.qianshiye.controller.api.ApiResult;
import com.mivelio.qianshiye.controller.api.ApiUtil;
import com.mivelio.qianshiye.model.ui.diy.dialog.MessDialog;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.model.ui.tool.ViewUtils;
import com.mivelio.qianshiye.view.base.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//账单
public class BillActivity extends BaseActivity {

    private MessDialog mLLResultMessDialog;
    private PullToRefreshListView listview;
    private RadioGroup ui_header_menu;
    private RadioButton ui_header_menu_left;
    private RadioButton ui_header_menu_right;
    /**
     * The handler is built during field initialization, so it already exists when onRefreshList
     * passes it to UnrepaidAdapter.
     */
    private Handler mHandler = createHandler();

    private RepaidAdapter mRepaidAdapter;
    private UnrepaidAdapter mUnrepaidAdapter;

    @Override
    public void setLayoutID() {
        super.setContentView(R.layout.activity_bill);
    }

    @Override
    public void setViews() {
        super.setTitle("我的账单");
        listview = (PullToRefreshListView) this.findViewById(R.id.listView);
        // PULL_FROM_START allows only a pull-down refresh from the top of the list.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                onRefreshList();
            }
        });

        ViewUtils.setLoadingLable(this, listview);

        ui_header_menu = (RadioGroup) this.findViewById(R.id.ui_header_menu);
        ui_header_menu_left = (RadioButton) this.findViewById(R.id.ui_header_menu_left);
        ui_header_menu_right = (RadioButton) this.findViewById(R.id.ui_header_menu_right);

        ui_header_menu_left.setText("待还账单");
        ui_header_menu_right.setText("借款记录");
    }

    @Override
    public void setListens() {
        // Switching tabs reloads through onRefreshList, which reads the newly checked id. No rows
        // are kept per tab, so each switch sends a new request.
        ui_header_menu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onRefreshList();
            }
        });
    }

    /**
     * The dialog is created once with a 确定 button and then reused; each call only replaces the
     * message before showing it.
     */
    private void showLLMsgDialog(String sText) {
        if (mLLResultMessDialog == null) {
            mLLResultMessDialog = new MessDialog(this);
            mLLResultMessDialog.setRightText("确定");
        }
        mLLResultMessDialog.setMsg(sText);
        mLLResultMessDialog.show();
    }

    private Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any message sent to this handler must carry a String or null in obj, because the
                // cast runs before what is checked.
                String strRet = (String) msg.obj;
                switch (msg.what) {
                    case 1: {

                        try {
                            JSONObject objContent = new JSONObject(strRet);
                            String retCode = objContent.optString("ret_code");
                            String retMsg = objContent.optString("ret_msg");
                            // A ret_code of 0000 counts as success and reloads the list. A 2008
                            // shows ret_msg only when result_pay is PROCESSING, ignoring case, so
                            // other 2008 replies show nothing. Any other code shows ret_msg in the
                            // dialog.
                            if ("0000".equals(retCode)) {
                                Mess.show("还款成功！");
                                onRefreshList();
                            } else if ("2008".equals(retCode)) {
                                String resulPay = objContent.optString("result_pay");
                                if ("PROCESSING".equalsIgnoreCase(resulPay)) {// 服务器返回结果未知！
                                    showLLMsgDialog(retMsg);
                                }
                            } else {
                                showLLMsgDialog(retMsg);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    }
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

    }

    public void onRefreshList() {
        // The left button decides the tab. If no button is checked, getCheckedRadioButtonId
        // returns -1, which never equals the left id, so loan records load.
        boolean bLeft = (ui_header_menu.getCheckedRadioButtonId() == ui_header_menu_left.getId());
        if (bLeft) {
            // 待还账单
            if (mUnrepaidAdapter == null) {
                // Each adapter is made on first use and kept, so returning to a tab reuses the
                // same adapter and only replaces its data.
                mUnrepaidAdapter = new UnrepaidAdapter(this, mHandler);
            }
            ApiParams params = new ApiParams(this, ApiMethods.BillUnrepaidList, null, true, true);
            new ApiUtil(params, new ApiResult() {

                @Override
                public void onSuccess(String sMsg, String sData) {
                    try {
                        // The adapter is attached only once data arrives, so the list keeps the
                        // other tab's rows until this request succeeds; sData must parse as a JSON
                        // array.
                        listview.setAdapter(mUnrepaidAdapter);
                        mUnrepaidAdapter.setData(new JSONArray(sData));
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onFail(String sMsg, String sData) {
                    Mess.show(sMsg);

                }

                @Override
                public void onError(String sError) {
                    Mess.show(sError);
                }

                @Override
                public void onFinish() {
                    // This stops the pull-down indicator once the request ends.
                    listview.onRefreshComplete();
                }
            }, "https://lender.example/gateway/member/submit.do");
        } else {
            // 借款记录
            if (mRepaidAdapter == null) {
                // Unlike the unpaid adapter, the records adapter is built without mHandler.
                mRepaidAdapter = new RepaidAdapter(this);
            }
            ApiParams params = new ApiParams(this, ApiMethods.BillRepaidList, null, true, true);
            new ApiUtil(params, new ApiResult() {

                @Override
                public void onSuccess(String sMsg, String sData) {
                    try {
                        listview.setAdapter(mRepaidAdapter);
                        mRepaidAdapter.setData(new JSONArray(sData));
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFail(String sMsg, String sData) {
                    Mess.show(sMsg);
                }

                @Override
                public void onError(String sError) {
                    Mess.show(sError);
                }

                @Override
                public void onFinish() {
                    listview.onRefreshComplete();
                }
            }, "https://lender.example/gateway/member/submit.do");
        }
    }

    @Override
    public void onIntentData(JSONObject data) {

    }

    @Override
    public void initData() {
        // The first load follows whichever button the layout checks by default.
        onRefreshList();
    }
}
