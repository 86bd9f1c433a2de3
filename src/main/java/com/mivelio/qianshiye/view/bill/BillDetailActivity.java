/*
 * Shows one repayment's details and lets the user pay it. onIntentData reads repayNo from the
 * launch data and loads the detail, and a pull-down on the scroll view loads it again. The detail
 * reply fills the labels, adds up the amount due and the amount repaid, and enables the button
 * only while repayStatus is 0. Tapping the button asks for payment data for the same repayNo and
 * hands it to MobileSecurePayer with mHandler; message 1 on that handler reports the result and,
 * on success, reloads the detail. Both requests need a positive repayNo, otherwise a message is
 * shown and the screen closes.
 */
package com.mivelio.qianshiye.view.bill;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.api.ApiMethods;
import com.mivelio.qianshiye.controller.api.ApiParams;
import com.mivelio.qianshiye.controller.api.ApiResult;
import com.mivelio.qianshiye.controller.api.ApiUtil;
import com.mivelio.qianshiye.controller.llpay.utils.MobileSecurePayer;
import com.mivelio.qianshiye.model.ui.diy.dialog.MessDialog;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.view.base.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

//还款明细
public class BillDetailActivity extends BaseActivity {

    private MessDialog mLLResultMessDialog;
    private PullToRefreshScrollView scroll;
    private TextView item1;
    private TextView item2;
    private TextView item3;
    private TextView item4;
    private TextView item5;
    private TextView item22;
    private TextView item23;
    private TextView item24;
    private TextView item25;
    private Button item_btn;
    /**
     * The handler is created with the fields, so it already exists when onBackMoney passes it to
     * MobileSecurePayer as the result target.
     */
    private Handler mHandler = createHandler();

    /**
     * This stays 0 until onIntentData parses a number. Zero or a negative value makes both
     * requests close the screen instead of sending anything.
     */
    private long repayNo = 0;

    @Override
    public void setLayoutID() {
        super.setContentView(R.layout.activity_bill_detail);
    }

    @Override
    public void setViews() {
        super.setTitle("还款明细");
        scroll = (PullToRefreshScrollView) this.findViewById(R.id.ScrollView_pull);

        item1 = (TextView) this.findViewById(R.id.item1);
        item2 = (TextView) this.findViewById(R.id.item2);
        item3 = (TextView) this.findViewById(R.id.item3);
        item4 = (TextView) this.findViewById(R.id.item4);
        item5 = (TextView) this.findViewById(R.id.item5);
        item22 = (TextView) this.findViewById(R.id.item22);
        item23 = (TextView) this.findViewById(R.id.item23);
        item24 = (TextView) this.findViewById(R.id.item24);
        item25 = (TextView) this.findViewById(R.id.item25);
        item_btn = (Button) this.findViewById(R.id.item_btn);

    }

    @Override
    public void setListens() {
        scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshDetairData();
            }
        });

        // The button only starts onBackMoney; whether it is enabled is set by the last detail
        // reply.
        item_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackMoney();
            }
        });
    }

    /**
     * One dialog is built on first use, and each call swaps in the new message before showing it.
     */
    private void showLLMsgDialog(String sText) {
        if (mLLResultMessDialog == null) {
            mLLResultMessDialog = new MessDialog(getActivity());
            mLLResultMessDialog.setRightText("确定");
        }
        mLLResultMessDialog.setMsg(sText);
        mLLResultMessDialog.show();
    }

    private Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String strRet = (String) msg.obj;
                switch (msg.what) {
                    case 1: {

                        try {
                            JSONObject objContent = new JSONObject(strRet);
                            String retCode = objContent.optString("ret_code");
                            String retMsg = objContent.optString("ret_msg");
                            // These are the same result rules as the bill list. 0000 reloads this
                            // detail, so the status and the button update. 2008 shows ret_msg only
                            // when result_pay is PROCESSING, other 2008 replies show nothing, and
                            // any other code shows ret_msg.
                            if ("0000".equals(retCode)) {
                                Mess.show("还款成功！");
                                refreshDetairData();
                            } else if ("2008".equals(retCode)) {
                                String resulPay = objContent.optString("result_pay");
                                if ("PROCESSING".equalsIgnoreCase(resulPay)) {// 服务器返回结果未知！
                                    showLLMsgDialog(retMsg);
                                }
                            } else {
                                showLLMsgDialog(retMsg);
                            }
                        } catch (JSONException e) {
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

    private void onBackMoney() {
        // A missing repayNo ends the screen rather than sending an apply request without one.
        if (repayNo <= 0) {
            Mess.show("订单号不得为空！");
            this.finish();
            return;
        }
        JSONObject mjson = new JSONObject();
        try {
            mjson.put("repayNo", repayNo);
            // BillRepayApply receives {"repayNo": n}, and its reply's sData is passed on as a raw
            // string.
            ApiParams params = new ApiParams(this, ApiMethods.BillRepayApply, mjson, true, true);
            new ApiUtil(params, new ApiResult() {

                @Override
                public void onSuccess(String sMsg, String sData) {
                    try {
                        JSONObject mjson = new JSONObject(sData);
                        // An empty object {} or unparsable data falls through to the error message
                        // below. A non-empty object goes to payAuth with code 1, which matches
                        // case 1 in mHandler, and the method returns.
                        if (mjson.length() > 0) {
                            MobileSecurePayer msp = new MobileSecurePayer();
                            msp.payAuth(sData, mHandler, 1, BillDetailActivity.this, false);
                            return;
                        }
                    } catch (Exception e1) {
                    }
                    Mess.show("错误的还款数据，请联系客服处理！");

                }

                @Override
                public void onFail(String sMsg, String sData) {
                    Mess.show(sMsg);
                }

                @Override
                public void onError(String sError) {
                    Mess.show(sError);
                }

                // Nothing needs stopping here, because this request is not tied to the pull-down
                // view.
                @Override
                public void onFinish() {
                }
            }, "https://lender.example/gateway/member/submit.do");
        } catch (Exception e) {

        }

    }

    private void refreshDetairData() {
        if (repayNo <= 0) {
            Mess.show("订单号不得为空！");
            this.finish();
            return;
        }
        JSONObject mjson = new JSONObject();
        try {
            mjson.put("repayNo", repayNo);
            ApiParams params = new ApiParams(this, ApiMethods.BillRepayDetail, mjson, true, true);
            new ApiUtil(params, new ApiResult() {

                @Override
                public void onSuccess(String sMsg, String sData) {
                    try {
                        JSONObject mjson = new JSONObject(sData);
                        // Each amount starts at 0 and is parsed on its own, so a missing or
                        // non-numeric field counts as 0 in the sums below instead of stopping the
                        // whole update.
                        double
                                loanCapital = 0,
                                loanInterest = 0,
                                loanLatefee = 0,
                                repayCaptital = 0,
                                repayInterest = 0,
                                repayLatefee = 0;
                        try {
                            loanCapital = Double.parseDouble(mjson.getString("loanCapital"));
                        } catch (Exception e1) {
                        }
                        try {
                            loanInterest = Double.parseDouble(mjson.getString("loanInterest"));
                        } catch (Exception e1) {
                        }
                        try {
                            loanLatefee = Double.parseDouble(mjson.getString("loanLatefee"));
                        } catch (Exception e1) {
                        }
                        try {
                            repayCaptital = Double.parseDouble(mjson.getString("repayCaptital"));
                        } catch (Exception e1) {
                        }
                        try {
                            repayInterest = Double.parseDouble(mjson.getString("repayInterest"));
                        } catch (Exception e1) {
                        }
                        try {
                            repayLatefee = Double.parseDouble(mjson.getString("repayLatefee"));
                        } catch (Exception e1) {
                        }
                        try {
                            item1.setText(mjson.getString("loanMoney") + "元");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // dueUnit defaults to 2. Only 1 gives 天 and anything else gives 个月, so
                        // dueTime 3 shows 3天 with unit 1 and 3个月 with unit 2.
                        String sDueUnit = "2";
                        try {
                            sDueUnit = mjson.getString("dueUnit");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            item2.setText(mjson.getString("dueTime") + (sDueUnit.equals("1") ? "天" : "个月"));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            item3.setText(mjson.getString("bankAccount"));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // repayStatus defaults to 0. If the field is missing, item4 keeps its old
                        // text while the button below is still enabled with 立即还款.
                        String sRepayStatus = "0";
                        try {
                            sRepayStatus = mjson.getString("repayStatus");
                            // Status 0 splits on the late fee: a loanLatefee of 12.5 shows 已逾期,
                            // and 0 shows 未还款. Status 2 shows 已还款, 3 shows 提前还款 and any other
                            // value shows 其它.
                            item4.setText(sRepayStatus.equals("0") ? (loanLatefee>0?"已逾期":"未还款") : (sRepayStatus.equals("2") ? "已还款" : (sRepayStatus.equals("3") ? "提前还款" : "其它")));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            item5.setText(mjson.getString("applyTime"));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // 应还金额 = 待还本金 + 待还利息 + 逾期罚息
                        try {
                            // Added as decimals, so 0.1 + 0.2 shows 0.3元.
                            item22.setText("应还金额：" + BigDecimal.valueOf(loanCapital).add(BigDecimal.valueOf(loanInterest)).add(BigDecimal.valueOf(loanLatefee)) + "元");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            // loanLatefee prints as a double, so a fee of 5 shows 5.0元.
                            item23.setText("含违约金：" + loanLatefee + "元");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }// 含违约金
                        try {
                            item24.setText("还款时间：" + mjson.getString("repayEndTime"));// 还款时间
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        try {
                            // The repaid amount adds the three repay fields the same way, so 1000
                            // + 15.5 + 0 shows 1015.5元.
                            item25.setText("已还金额：" + BigDecimal.valueOf(repayCaptital).add(BigDecimal.valueOf(repayInterest)).add(BigDecimal.valueOf(repayLatefee)) + "元");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        // 仅未还款状态可以还款
                        item_btn.setEnabled(sRepayStatus.equals("0"));
                        // The button text uses the same mapping as item4, except that status 0
                        // reads 立即还款 whether or not a late fee is due.
                        try {
                            item_btn.setText((sRepayStatus.equals("0") ? "立即还款" : (sRepayStatus.equals("2") ? "已还款" : (sRepayStatus
                                    .equals("3") ? "提前还款" : "其它"))));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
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
                    // This stops the pull-down indicator; the first load started from onIntentData
                    // also ends here.
                    scroll.onRefreshComplete();
                }
            }, "https://lender.example/gateway/member/submit.do");
        } catch (Exception e) {

        }
    }

    @Override
    public void onIntentData(JSONObject data) {
        try {
            // repayNo arrives as a string in the launch data. A missing or non-numeric value
            // leaves it at 0, and the refresh below then closes the screen.
            repayNo = Long.parseLong(data.getString("repayNo"));
        } catch (Exception e) {
        }

        refreshDetairData();

    }

    /**
     * Nothing loads here, because the first load needs repayNo and so waits for onIntentData.
     */
    @Override
    public void initData() {

    }
}
