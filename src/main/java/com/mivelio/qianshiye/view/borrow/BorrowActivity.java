/*
 * Runs a loan application screen. The user picks an amount, a term and an optional interest-free
 * coupon from pickers filled from server responses, and each pick asks the server for a fee
 * breakdown that fills the result panels. Submitting sends the same choices as an application. On
 * refresh, initData checks the account status and then the bank card binding, and leaves for
 * another screen if either is missing. dueUnit is the shared state: showSelect sets it, and both
 * computerMoney and onSubmit send it.
 */
package com.mivelio.qianshiye.view.borrow;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.api.ApiMethods;
import com.mivelio.qianshiye.controller.api.ApiParams;
import com.mivelio.qianshiye.controller.api.ApiResult;
import com.mivelio.qianshiye.controller.api.ApiUtil;
import com.mivelio.qianshiye.model.ui.diy.spinner.SelectView;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.view.bank.BankActivity;
import com.mivelio.qianshiye.view.base.BaseActivity;
import com.mivelio.qianshiye.view.main.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 借款申请
 *
 */
public class BorrowActivity extends BaseActivity {

    /**
     * These two panels stay hidden from setViews until a fee calculation succeeds.
     */
    private View show_brrow_back,show_brrow_result;

    /**
     * item1 holds loan amounts, item2 loan terms and item3 coupons; each stores display text and a
     * separate selected value.
     */
    private SelectView item1,item2,item3;

    private PullToRefreshScrollView scroll;
    private TextView loanMoneyText; // 借款
    private TextView interestText; // 服务费
    private TextView authFeeText; // 认证费
    private TextView manageFeeText; // 账户管理费
    private TextView repayCountText; // 分期还款

    private TextView returnMoneyList; // 预计还款

    private Button but_ok;

    /**
     * This is replaced by the due_unit returned with the picker options. A value of "1" labels
     * terms in days and any other value labels them in months, so the default "2" gives month
     * labels.
     */
    private String dueUnit = "2";
    /**
     * Appended to a coupon's value to build its label and split off again in computerMoney; for
     * example couponValue "7" gives the label "7天", and splitting gives back "7".
     */
    private final String sCouponDay="天";

    @Override
    public void setLayoutID() {
        super.setContentView(R.layout.activity_borrow);
    }

    @Override
    public void setViews() {
        super.setTitle("借款申请");
        show_brrow_back = findViewById(R.id.show_brrow_back);
        show_brrow_result = findViewById(R.id.show_brrow_result);

        // Hidden so that no empty fee breakdown shows before amount and term are chosen.
        show_brrow_back.setVisibility(View.GONE);
        show_brrow_result.setVisibility(View.GONE);

        item1 = (SelectView) findViewById(R.id.item1);
        item2 = (SelectView) findViewById(R.id.item2);
        item3 = (SelectView) findViewById(R.id.item3);

        scroll=(PullToRefreshScrollView)findViewById(R.id.ScrollView_pull);

        loanMoneyText=(TextView)findViewById(R.id.b1);
        interestText=(TextView)findViewById(R.id.b2);
        authFeeText=(TextView)findViewById(R.id.b3);
        manageFeeText=(TextView)findViewById(R.id.b4);
        repayCountText=(TextView)findViewById(R.id.b5);

        returnMoneyList=(TextView)findViewById(R.id.returnMoneyList);

        but_ok = (Button)findViewById(R.id.but_ok);
    }

    @Override
    public void setListens() {
        // Options are fetched again on every tap rather than cached, so each opening reflects
        // current server data.
        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelect("loan_money");
            }
        });

        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelect("due_time");
            }
        });

        // Picking an amount, a term or a coupon triggers a new price calculation.
        item1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                computerMoney();
            }
        });

        item2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                computerMoney();
            }
        });

        item3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                computerMoney();
            }
        });

        // Tapping the coupon picker loads the user's coupons first and opens the list only if any
        // exist.
        item3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCouponsSelect();
            }
        });

        but_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmit();
            }
        });

        // Pull-to-refresh re-runs the status and bank card checks, and their callbacks end the
        // refresh animation.
        scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                initData();
            }
        });
    }

    /**
     * Requires amount and term; the coupon number is added only when a coupon is selected. Any
     * exception while building the JSON is ignored, so the request is still sent with whatever
     * fields were added.
     */
    private void onSubmit(){
        // A null value or one whose text is empty both count as nothing chosen.
        if (item1.getSelectedValue() == null || item1.getSelectedValue().toString().length() <= 0) {
            Mess.show("请选择借款金额！");
            return;
        }else if (item2.getSelectedValue() == null || item2.getSelectedValue().toString().length() <= 0) {
            Mess.show("请选择借款期限！");
            return;
        }
        JSONObject mjson = new JSONObject();
        try {
            mjson.put("loanMoney",item1.getSelectedValue());
            mjson.put("dueTime",item2.getSelectedValue());
            mjson.put("dueUnit",dueUnit);
            if (!(item3.getSelectedValue() == null || item3.getSelectedValue().toString().length() <= 0)){
                mjson.put("couponId",item3.getSelectedValue());
            }
        }catch (Exception e){}

        ApiParams params = new ApiParams(this, ApiMethods.BorrowApply, mjson,true,true);
        new ApiUtil(params, new ApiResult() {
            @Override
            public void onSuccess(String sMsg, String sData) {
                Mess.show("借款申请成功！");
                // Closes the screen once the application is accepted; on failure the screen stays
                // so the user can retry.
                finish();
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

            }
        }, "https://lender.example/api/member/submit.do");
    }

    /**
     * Returns silently until both amount and term are chosen, so picking a coupon first has no
     * visible effect. The coupon is sent as a day count taken from item3's label, not as the
     * coupon number that onSubmit sends.
     */
    private void computerMoney(){
        if (item1.getSelectedValue() == null || item1.getSelectedValue().toString().length() <= 0) {
            return;
        }else if (item2.getSelectedValue() == null || item2.getSelectedValue().toString().length() <= 0) {
            return;
        }
        JSONObject mjson = new JSONObject();
        try {
            mjson.put("loanMoney",item1.getSelectedValue());
            mjson.put("dueTime",item2.getSelectedValue());
            mjson.put("dueUnit",dueUnit);
            // Splitting "7天" on "天" yields ["7"], and element 0 becomes couponDay.
            if (!(item3.getSelectedValue() == null || item3.getSelectedValue().toString().length() <= 0))
                mjson.put("couponDay",item3.getText().split(sCouponDay)[0]);
        }catch (Exception e){}

        ApiParams params = new ApiParams(this, ApiMethods.BorrowComputer,mjson,true,true);
        new ApiUtil(params, new ApiResult() {
            @Override
            public void onSuccess(String sMsg, String sData) {
                try {
                    // The panels are made visible before the response is parsed, so a later parse
                    // error leaves them showing partly updated text.
                    show_brrow_result.setVisibility(View.VISIBLE);
                    show_brrow_back.setVisibility(View.VISIBLE);

                    // The response must contain a repays array whose entries have loanCapital and
                    // loanInterest, plus interest, authFee and manageFee. A missing key throws and
                    // skips every remaining setText after it.
                    JSONObject mjson=new JSONObject(sData);
                    JSONArray repays=mjson.getJSONArray("repays");
                    StringBuilder msb=new StringBuilder();
                    // Builds one line per instalment, with a newline before every line except the
                    // first. With two entries the text reads "1期（本金：500元 费率10元）" and then "2期（…）"
                    // on the next line.
                    for (int i = 0; i < repays.length(); i++) {
                        msb.append(((i==0)?"":"\n")+(i+1)+"期（本金："+repays.getJSONObject(i).getString("loanCapital")+"元 费率"+repays.getJSONObject(i).getString("loanInterest")+"元）");
                    }
                    returnMoneyList.setText(msb.toString());
                    // The amount comes from the picker's selected value rather than the response.
                    loanMoneyText.setText(item1.getSelectedValue() + "元");
                    interestText.setText(mjson.getString("interest") + "元");
                    authFeeText.setText(mjson.getString("authFee") + "元");
                    manageFeeText.setText(mjson.getString("manageFee") + "元");
                    // The instalment count is the length of the repays array, shown as "×2" for
                    // two entries.
                    repayCountText.setText("×" + repays.length());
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

            }
        }, "https://lender.example/api/member/submit.do");
    }

    /**
     * Each coupon shows its couponValue followed by 天 and keeps its couponNo as the value;
     * onSubmit later sends that value as couponId.
     */
    private void showCouponsSelect(){
        ApiParams params = new ApiParams(this, ApiMethods.BorrowCoupons,null,true,true);
        new ApiUtil(params, new ApiResult() {
            @Override
            public void onSuccess(String sMsg, String sData) {
                try{
                    JSONArray mCouponJson=new JSONArray(sData);
                    // An empty array, like a response that cannot be parsed, skips the return
                    // below and ends at the no-coupons message.
                    if (mCouponJson.length()>0) {
                        ArrayList<HashMap<String, Object>> CouponList = new ArrayList<HashMap<String, Object>>();
                        for (int i = 0; i < mCouponJson.length(); i++) {
                            HashMap<String, Object> arr = new HashMap<String, Object>();
                            arr.put("text", mCouponJson.getJSONObject(i).getString("couponValue")+""+sCouponDay);
                            arr.put("value", mCouponJson.getJSONObject(i).getString("couponNo"));
                            CouponList.add(arr);
                        }
                        item3.setSelectData(CouponList);
                        item3.show();
                        return;
                    }
                }catch (Exception e){
                }
                // no coupons, or the response could not be read
                Mess.show("您还没有免息券哦！");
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

            }
        }, "https://lender.example/api/member/submit.do");
    }

    /**
     * A single request returns both option lists, and sType chooses which picker gets filled and
     * opened.
     */
    private void showSelect(final String sType) {
        ApiParams params = new ApiParams(this, ApiMethods.BorrowSelect,null,true,true);
        new ApiUtil(params, new ApiResult() {
            @Override
            public void onSuccess(String sMsg, String sData) {
                try {
                    JSONObject mOb=new JSONObject(sData);
                    // Read in its own try, so a missing due_unit keeps the previous dueUnit and
                    // the lists are still built.
                    try {
                        dueUnit=mOb.getString("due_unit");
                    }catch (Exception e){}
                    if (sType.equals("loan_money")){
                        JSONArray mLoanMoneyJson=mOb.getJSONArray("loan_money");
                        ArrayList<HashMap<String, Object>> LoanMoneyList = new ArrayList<HashMap<String, Object>>();
                        for (int i = 0; i < mLoanMoneyJson.length(); i++) {
                            HashMap<String, Object> arr = new HashMap<String, Object>();
                            try{
                                // An amount such as "1000.00" is shown as 1000, and a non-numeric
                                // amount is shown as received. The value keeps the original
                                // string, which is what the calculation and the application send.
                                arr.put("text", ((int)Double.parseDouble(mLoanMoneyJson.getJSONObject(i).getString("loan_money_value"))));
                            }catch (Exception e){
                                arr.put("text", mLoanMoneyJson.getJSONObject(i).getString("loan_money_value"));
                            }
                            arr.put("value", mLoanMoneyJson.getJSONObject(i).getString("loan_money_value"));
                            LoanMoneyList.add(arr);
                        }
                        item1.setSelectData(LoanMoneyList);
                        item1.show();
                    }else if (sType.equals("due_time")){
                        JSONArray mLoanTimeJson=mOb.getJSONArray("due_time");
                        ArrayList<HashMap<String, Object>> LoanTimeList = new ArrayList<HashMap<String, Object>>();
                        for (int i = 0; i < mLoanTimeJson.length(); i++) {
                            HashMap<String, Object> arr = new HashMap<String, Object>();
                            // The unit is appended from the dueUnit read just above, so "3"
                            // becomes "3天" when due_unit is "1" and "3月" otherwise.
                            arr.put("text", mLoanTimeJson.getJSONObject(i).getString("due_time_value")+(dueUnit.equals("1")?"天":"月"));
                            arr.put("value", mLoanTimeJson.getJSONObject(i).getString("due_time_value"));
                            LoanTimeList.add(arr);
                        }
                        item2.setSelectData(LoanTimeList);
                        item2.show();
                    }
                }catch (Exception e){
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

            }
        }, "https://lender.example/api/member/submit.do");
    }

    @Override
    public void onIntentData(JSONObject data) {

    }

    @Override
    public void initData() {
        syncData(new ApiResult() {
            @Override
            public void onSuccess(String sMsg, String sData) {
                try {
                    JSONObject mjson=new JSONObject(sData);
                    if (mjson.getString("authStatus").equals("5")){
                        ApiParams params = new ApiParams(BorrowActivity.this, ApiMethods.BankList, null,true,true);
                        new ApiUtil(params, new ApiResult() {
                            @Override
                            public void onSuccess(String sMsg, String sData) {
                                boolean bHasData = false,bHasSign=false;
                                try {
                                    // The body may be the literal text "null", which is treated as
                                    // having no bank card record.
                                    JSONObject mjson = sData.equals("null") ? null : new JSONObject(sData);
                                    // An empty object also counts as no record, so bHasSign stays
                                    // false.
                                    bHasData = (mjson != null && mjson.length() > 0) ? true : false;
                                    bHasSign = bHasData ? mjson.getString("bankSign").equals("1") : false;

                                    if (!bHasSign) {
                                        Mess.show("请先绑定银行卡！");
                                        IntentActivity(BankActivity.class);
                                        finish();
                                    }
                                } catch (Exception e) {
                                    Mess.show("请先绑定银行卡！");
                                    IntentActivity(BankActivity.class);
                                    finish();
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
                                // On the status-"5" path, the refresh animation ends only here,
                                // because the outer onFinish is empty.
                                scroll.onRefreshComplete();
                            }
                        }, "https://lender.example/api/member/submit.do");
                    }else{
                        Mess.show("请先完成用户认证！");
                        IntentActivity(MainActivity.class,0);
                        finish();
                    }
                }catch (Exception e){
                    // When authStatus cannot be read, the only action is to end the refresh, so
                    // the user stays on this screen.
                    scroll.onRefreshComplete();
                }
            }

            @Override
            public void onFail(String sMsg, String sData) {
                // A failed status check ends the refresh without a message, whereas onError below
                // shows the error first.
                scroll.onRefreshComplete();
            }

            @Override
            public void onError(String sError) {
                Mess.show(sError);
                scroll.onRefreshComplete();
            }

            @Override
            public void onFinish() {

            }
        },true);
    }
}
