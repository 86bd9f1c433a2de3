/*
 * Shows the loan applicant's verification progress: four items (personal info, contacts, zm and
 * phone operator) with done icons, a count of finished items, and the credit state with its
 * progress image, limit and hint texts. Every resume calls initData, which starts three requests
 * side by side. Two of them store the previous zm and phone-operator results in fields, and one
 * stores the four item statuses; that request's onFinish then asks for the credit state, so the
 * credit-state texts are applied last. The click handlers read only those fields and open the
 * items in order: zm needs personal info, and phone needs zm. Two popups share the same
 * dim-on-show and restore-on-dismiss handling of the window alpha.
 */
package com.mivelio.qianshiye.view.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import android.widget.TextView;

import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.api.ApiResult;
import com.mivelio.qianshiye.controller.api.ApiUtil;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.model.utils.SPManage;
import com.mivelio.qianshiye.view.base.BaseApp;
import com.mivelio.qianshiye.view.base.BaseSwitchFragment;
import com.mivelio.qianshiye.view.login.LoginActivity;
import com.mivelio.qianshiye.view.myloan.BaseInfoActivity;
import com.mivelio.qianshiye.view.myloan.PersonalRelationshipActivity;
import com.mivelio.qianshiye.view.myloan.PhoneOperatorActivity;
import com.mivelio.qianshiye.view.myloan.ZMAuditActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 审核页
 */
public class AuditFragment extends BaseSwitchFragment {

    private ImageView img_progress;
    private TextView text_title,hint,hint1;
    private RelativeLayout rel_info,rel_phone,rel_contact,rel_zm,rel_hint;
    private ImageView img_info,img_contact,img_zm,img_phone;
    private Button btn_submit,btn_ok,btn_ok1;
    private RelativeLayout activity_audit;
    private TextView mylimit;
    /**
     * Set true only when the status response gives personal info status "1". Nothing resets it, so
     * it stays true for this instance, and it is the only thing that lets the zm item start its
     * verification.
     */
    private boolean infoCertified=false;
    /**
     * Item statuses from the module-status response, each compared with "1" for done. They stay
     * null until the first successful response, and until then the click handlers ignore taps on
     * the items that need them.
     */
    private String pStatus=null;
    private String zmStatus=null;
    private String gStatus=null;
    private String contactStatus=null;
    private View auditDialog,viewHint;
    /**
     * Previous-result fields filled by selectContent and selectZM. A resultFlag of "false" lets
     * the user start that verification; any other value makes the tap show the matching result
     * text instead.
     */
    private String phoneResultFlag=null,phoneResult=null,zmResultFlag=null,zmResult=null;
    private SPManage spManage;
    private TextView txt_hint,txt_hint1;
    /**
     * Credit state from queryCreditState, also copied to Configs.state. btn_submit reacts only
     * when it is "2".
     */
    private String state;
    /**
     * popupWindow_audit is built once and reused for the item-order hints. popupWindow is rebuilt
     * on each Text_ok tap that does not open the Bank page.
     */
    private PopupWindow popupWindow,popupWindow_audit;
    private LinearLayout linear_content,ll_last;
    private  TextView Text_ok,tv_contact;
    private String state1="7";



    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.auditfragment, null);
        // Binds every view right after inflating, so the fields used by setListens and by the
        // request callbacks must come from this call first.
        findViewById(view);
        return  view;
    }

    private void findViewById(View v) {
        activity_audit= (RelativeLayout) v.findViewById(R.id.activity_audit);
        img_progress= (ImageView) v.findViewById(R.id.img_progress);
        text_title= (TextView) v.findViewById(R.id.text_title);
        rel_info= (RelativeLayout) v.findViewById(R.id.rel_info);
        rel_phone= (RelativeLayout) v.findViewById(R.id.rel_phone);
        rel_contact= (RelativeLayout) v.findViewById(R.id.rel_contact);
        rel_zm= (RelativeLayout) v.findViewById(R.id.rel_zm);
        img_info= (ImageView) v.findViewById(R.id.img_info);
        img_contact= (ImageView) v.findViewById(R.id.img_contact);
        img_zm= (ImageView) v.findViewById(R.id.img_zm);
        img_phone= (ImageView) v.findViewById(R.id.img_phone);
        btn_submit= (Button) v.findViewById(R.id.btn_submit);
        mylimit= (TextView) v.findViewById(R.id.mylimit);
        hint= (TextView) v.findViewById(R.id.hint);
        hint1= (TextView) v.findViewById(R.id.hint1);
        // Both popup contents are inflated once and kept. Each popup reuses the same view object,
        // so text set on it before or after showing is what the popup displays.
        auditDialog=View.inflate(getActivity(), R.layout.audit_hint,null);
        btn_ok= (Button) auditDialog.findViewById(R.id.btn_ok);
        txt_hint1= (TextView) auditDialog.findViewById(R.id.txt_hint1);
        Text_ok= (TextView) v.findViewById(R.id.Text_ok);
        linear_content= (LinearLayout) v.findViewById(R.id.linear_content);
        ll_last= (LinearLayout) v.findViewById(R.id.ll_last);
        rel_hint= (RelativeLayout) v.findViewById(R.id.rel_hint);
        viewHint=View.inflate(getActivity(), R.layout.hintdialog, null);
        txt_hint= (TextView) viewHint.findViewById(R.id.txt_hint);
        tv_contact= (TextView) v.findViewById(R.id.tv_contact);
        btn_ok1= (Button) viewHint.findViewById(R.id.btn_ok);
        // The token from SPManage is appended to every request URL in this class.
        spManage=new SPManage(getActivity());
    }

    @Override
    public void setViews() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume means that returning from any verification screen started
        // here redraws the icons, the count and the credit state.
        initData();
    }

    @Override
    public void setListens() {
        // Each item handler first sends a logged-out user to login and finishes the host activity.
        // Otherwise it does nothing until the statuses it checks have arrived.
        rel_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(BaseApp.getApp().getUserInfo().getUserData()==null){
                    Log.d("333hahah","hahha");
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                else if(gStatus!=null){

                    // Status "1" means done, so a done item only shows a toast. Any other value
                    // opens the personal info form again.
                    if("1".equals(gStatus)){
                        Mess.show("信息已认证成功！");
                    }
                    else {
                        Intent intent=new Intent(getActivity(),BaseInfoActivity.class);
                        startActivity(intent);
                    }

                }

            }
        });

        // Contacts has no prerequisite item, unlike zm and phone.
        rel_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(BaseApp.getApp().getUserInfo().getUserData()==null){
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                else if(contactStatus!=null){

                    if("1".equals(contactStatus))
                        Mess.show("信息已认证成功!");
                    else{
                        Intent intent=new Intent(getActivity(),PersonalRelationshipActivity.class);
                        startActivity(intent);
                    }

                }
            }
        });

        rel_zm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(BaseApp.getApp().getUserInfo().getUserData()==null){
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                else if(zmStatus!=null&&zmResultFlag!=null){

                    if("1".equals(zmStatus))
                        Mess.show("信息已认证成功!");
                    else if(infoCertified){
                        if("false".equals(zmResultFlag))
                            onZMContent();
                        else Mess.show(zmResult);

                    } else{
                        // The popup is built lazily on first use and the same tap toggles it.
                        // Showing centers it and dims the window to 0.4; dismissing it runs the
                        // listener that restores full opacity.
                        if(popupWindow_audit==null){
                            initPopupWindow(auditDialog);
                        }
                        if(!popupWindow_audit.isShowing()){
                            popupWindow_audit.showAtLocation(activity_audit, Gravity.CENTER, 0, 0);
                            backgroundAlpha(0.4f);
                        }else{
                            popupWindow_audit.dismiss();
                        }

                        // The text is set after showing; because the popup displays this same
                        // view, the new hint still appears in it.
                        txt_hint1.setText("亲，不着急，请先填写个人信息哦！");

                    }

                }


            }
        });

        // Each OK button dismisses its own popup, which also triggers that popup's dismiss
        // listener and restores the window alpha.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow_audit.dismiss();
            }
        });

        btn_ok1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });


        rel_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(BaseApp.getApp().getUserInfo().getUserData()==null){
                    Intent intent=new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                else if (pStatus!=null&&zmStatus!=null){
                    if("1".equals(pStatus))
                        Mess.show("信息已认证成功!");
                    else{
                        if(zmStatus.equals("1")){
                            if("false".equals(phoneResultFlag)&&phoneResultFlag!=null ) {
                                Intent intent=new Intent(getActivity(),PhoneOperatorActivity.class);
                                startActivity(intent);
                            }
                            else Mess.show(phoneResult);
                        } else{
                            // Same toggled popup as the zm item, this time with a hint that zm
                            // must be done first.
                            if(popupWindow_audit==null){
                                initPopupWindow(auditDialog);
                            }
                            if(!popupWindow_audit.isShowing()){
                                popupWindow_audit.showAtLocation(activity_audit, Gravity.CENTER, 0, 0);
                                backgroundAlpha(0.4f);
                            }else{
                                popupWindow_audit.dismiss();
                            }
                            txt_hint1.setText("亲，不着急，请先认证芝麻信用哦！");
                        }
                    }
                }
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only disables itself in state "2"; in every other state the tap has
                // no effect.
                if(state!=null&&"2".equals(state)){
                    btn_submit.setEnabled(false);
                }

            }
        });//btn_submit

        Text_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // asks the state again: the Bank page in state 2, else the hint popup
                intentWebview();
            }
        });


    }//监听

    @Override
    public void initData() {
        text_title.setText("钱师爷");

        // The three requests run independently of each other. Only the credit-state request is
        // chained, from the status request's onFinish.
        selectContent();
        selectZM();
        onQueryStatus();

    }

    //获得个人的审核状态
    private void onQueryStatus() {
        // Sends the same customer number, platform and channel fields as queryCreditState and
        // intentWebview.
        Map<String ,Object> map=new HashMap<String, Object>();
        map.put("customerNo", BaseApp.getApp().getUserInfo().getUserID());
        map.put("platformId","1002");
        map.put("channelId","10000");

        new ApiUtil(
                map,
                new ApiResult() {
                    @Override
                    public void onSuccess(String sMsg, String sData) {
                        try {
                            JSONObject jsonObject=new JSONObject(sData);

                            // The item data is nested under "data". Without that key, nothing on
                            // screen changes.
                            if(jsonObject.has("data"))
                            {
                                String data=jsonObject.getString("data");
                                // Each level is read as a string and parsed again, so the module
                                // entries under data are handled as JSON text.
                                JSONObject jsonObject1=new JSONObject(data);
                                String phone=jsonObject1.getString("phone");
                                String zm=jsonObject1.getString("zhimaxinyong");
                                String gerenxinxi=jsonObject1.getString("gerenxinxi");
                                String shejiao=jsonObject1.getString("shejiao");

                                JSONObject jsonObject2=new JSONObject(phone);
                                JSONObject jsonObject3=new JSONObject(zm);
                                JSONObject jsonObject4=new JSONObject(gerenxinxi);
                                JSONObject jsonObject5=new JSONObject(shejiao);

                                // All four statuses are stored before any icon changes. A missing
                                // key throws into the empty catch: fields assigned before it keep
                                // their new values, and the icons stay unchanged.
                                pStatus=jsonObject2.getString("status");
                                zmStatus=jsonObject3.getString("status");
                                gStatus=jsonObject4.getString("status");
                                contactStatus=jsonObject5.getString("status");


                                // Each item shows its done icon for "1" and its pending icon for
                                // any other value.
                                if(pStatus.equals("1"))
                                    img_phone.setImageResource(R.drawable.phone_pic);
                                else img_phone.setImageResource(R.drawable.phone);

                                if(zmStatus.equals("1")){
                                    img_zm.setImageResource(R.drawable.zm_pic);
                                    Text_ok.setText("认证资料 (3/4)");

                                }
                                else img_zm.setImageResource(R.drawable.zhima);

                                // Personal info is the only item whose status also sets a flag:
                                // infoCertified.
                                if(gStatus.equals("1")){
                                    infoCertified=true;
                                    img_info.setImageResource(R.drawable.baseinfo);
                                }
                                else img_info.setImageResource(R.drawable.info);

                                if(contactStatus.equals("1")){
                                    img_contact.setImageResource(R.drawable.contact_pic);

                                }
                                else img_contact.setImageResource(R.drawable.relationship);


                                // Counts the items whose status is exactly "1", and the count
                                // overwrites any Text_ok text set above. Example: phone "0", zm
                                // "1", personal info "1" and contacts "0" give done = 2, shown as
                                // (2/4).
                                int done=0;
                                for(String status:new String[]{pStatus,zmStatus,gStatus,contactStatus})if(status.equals("1"))done++;
                                Text_ok.setText("认证资料 ("+done+"/4)");


                            }



                        }catch (Exception e){

                        }
                    }
                    @Override
                    public void onFail(String sMsg, String sData) {
                         // Fail and error only show the message; the statuses keep the values from
                         // the last successful response.
                         Mess.show(sMsg);

                    }
                    @Override
                    public void onError(String sError) {
                        Mess.show(sError);

                    }
                    @Override
                    public void onFinish() {
                        // after the items, so the state's text replaces their count, not the reverse
                        queryCreditState();
                    }
                },
                "https://lender-api.example/member/auth/getModuleStatus.do?token=" + spManage.getToken()
        );
    }

    //查询授信状态并更新页面
    private void queryCreditState() {

        Map<String, Object> map = new HashMap<String, Object>();
        try {
            map.put("customerNo", BaseApp.getApp().getUserInfo().getUserID());
            map.put("platformId", "1002");
            map.put("channelId", "10000");
        } catch (Exception e) {

        }

        new ApiUtil(
                map,
                new ApiResult() {
                    @Override
                    public void onSuccess(String sMsg, String sData) {

                        try {

                            // The state is read from data.state and drives every text below. A
                            // missing key throws into the empty catch and leaves the screen as it
                            // was.
                            JSONObject mjsonData = new JSONObject(sData);
                            state=  mjsonData.getJSONObject("data").getString("state");
                            // Also stored in the static Configs.state, where it outlives this
                            // fragment's own field.
                            Configs.state = state;
                            // State "0" is the only branch that shows the hint view. It leaves
                            // Text_ok with the item count, whereas "1" and "2" replace that text.
                            if (state.equals("0"))//待激活
                            {
                                img_progress.setImageResource(R.drawable.bg_progress1);
                                btn_submit.setText("待激活");
                                mylimit.setText("我的额度：0.00");
                                hint.setVisibility(View.VISIBLE);
                                hint1.setText(R.string.audit_mess6);

                            } else if (state .equals("1"))//审核中
                            {
                                Text_ok.setText("审核中,可能会电话联系你,请保持电话畅通");

                                img_progress.setImageResource(R.drawable.bg_progress1);
                                btn_submit.setText("审核中");
                                mylimit.setText("我的额度：0.00");
                                hint.setVisibility(View.GONE);
                                hint1.setText(R.string.audit_mess5);

                            } else if (state.equals("2"))//可以取款
                            {
                                // State "2" is the only one with the second progress image and a
                                // nonzero limit text (1000.00). It also recolors tv_contact to
                                // #FF6600.
                                Text_ok.setText("我要借款");
                                tv_contact.setText("不向学生提供服务");
                                tv_contact.setTextColor(Color.parseColor("#FF6600"));

                                img_progress.setImageResource(R.drawable.bg_progress2);
                                btn_submit.setText("可取款");
                                mylimit.setText("我的额度：1000.00");
                                hint.setVisibility(View.GONE);
                                hint1.setText("资料完善越多，借款额度越高");


                            } else {

                                // Any other value, such as "-1", is shown as a failed review.
                                // Text_ok keeps the item count here as well.
                                img_progress.setImageResource(R.drawable.bg_progress1);
                                btn_submit.setText("审核失败");
                                mylimit.setText("我的额度：0.00");
                                hint.setVisibility(View.GONE);
                                hint1.setText("抱歉，您暂时不符合借款要求！");

                            }


                        } catch (Exception e) {

                        }

                    }

                    // A fail response changes nothing and shows no message, unlike the fail
                    // handlers of the status and previous-result requests.
                    @Override
                    public void onFail(String sMsg, String sData) {

                    }

                    @Override
                    public void onError(String sError) {
                        Mess.show(sError);

                    }

                    @Override
                    public void onFinish() {
                    }
                },
                "https://lender-api.example/member/auth/getCreditState.do?token=" + spManage.getToken()
        );

    }



    //查询手机运营商认证的上次结果
     private void selectContent()
     {
         // Asks for the last phone-operator result by item code and process node name. selectZM
         // sends the same request to the same endpoint with the zm codes.
         Map<String, Object> map = new HashMap<String, Object>();
         try {
             map.put("itemCode", "Tianji-Mobile-Verify-001");
             map.put("processNodeName", "mobileVerify");

         } catch (Exception e) {
             return;
         }

         new ApiUtil(
                 map,
                 new ApiResult() {
                     @Override
                     public void onSuccess(String sMsg, String sData) {

                         // A null body leaves both phone fields as they were.
                         if(sData!=null){

                             try{

                                 JSONObject jsonObject=new JSONObject(sData);
                                 String data=jsonObject.getString("data");
                                 JSONObject jsonObject1=new JSONObject(data);
                                 // Each field is replaced only when its key is present, so a
                                 // response missing one keeps that field's value from an earlier
                                 // refresh.
                                 if(jsonObject1.has("resultFlag"))
                                     phoneResultFlag=jsonObject1.getString("resultFlag");

                                 if(jsonObject1.has("result"))
                                     phoneResult=jsonObject1.getString("result");


                                 }catch (Exception e){

                             }

                         }
                     }

                     @Override
                     public void onFail(String sMsg, String sData ) {
                         Mess.show(sMsg);

                     }
                     @Override
                     public void onError(String sError) {
                         Mess.show(sError);

                     }
                     @Override
                     public void onFinish() {

                     }
                 },
                 "https://lender-api.example/member/auth/findPreviousResult.do?token="+spManage.getToken()
         );

     }


    private void selectZM(){

        // Fills zmResultFlag and zmResult the same way selectContent fills the phone fields.
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            map.put("itemCode", "Zhima-Item-Verify-001");
            map.put("processNodeName", "zhimaVerify");

        } catch (Exception e) {
            return;
        }

        new ApiUtil(
                map,
                new ApiResult() {
                    @Override
                    public void onSuccess(String sMsg, String sData) {

                         try{

                             JSONObject jsonObject=new JSONObject(sData);
                             String data=jsonObject.getString("data");
                             JSONObject jsonObject1=new JSONObject(data);
                             // If no response ever supplies resultFlag, zmResultFlag stays null
                             // and zm taps are ignored.
                             if(jsonObject1.has("resultFlag"))
                                 zmResultFlag=jsonObject1.getString("resultFlag");

                             if(jsonObject1.has("result"))
                                 zmResult=jsonObject1.getString("result");


                         }catch (Exception e){

                         }
                    }
                    @Override
                    public void onFail(String sMsg, String sData ) {
                        Mess.show(sMsg);

                    }
                    @Override
                    public void onError(String sError) {
                        Mess.show(sError);

                    }
                    @Override
                    public void onFinish() {

                    }
                },
                "https://lender-api.example/member/auth/findPreviousResult.do?token="+spManage.getToken()
        );

    }


    /**
     * Fetches the zm verification page address for this customer. It is called only when personal
     * info is done and the previous zm resultFlag is "false".
     */
    private void onZMContent() {

        Map<String ,Object> map = new HashMap<String, Object>();
        map.put("customerNo", BaseApp.getApp().getUserInfo().getUserID());
        map.put("itemCode","Zhima-Item-Verify-001");
        map.put("processNodeName","zhimaVerify");

        new ApiUtil(
                map,
                new ApiResult() {
                    @Override
                    public void onSuccess(String sMsg, String sData) {
                        try {
                            JSONObject jsonObject=new JSONObject(sData);
                            if(jsonObject.has("data"))
                            {
                                // The address and the type flag go into static Configs fields
                                // before ZMAuditActivity starts, so they are already set when it
                                // opens. Without "data", nothing opens.
                                Configs.zmUrl=jsonObject.getString("data");
                                Configs.typeFlag="zm";
                                Intent intent=new Intent(getActivity(), ZMAuditActivity.class);
                                startActivity(intent);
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
                },
                "https://lender-api.example/member/auth/getLoginUrl.do?token=" + spManage.getToken()
        );

    }

    protected void initPopupWindow(View auditDialog) {

        // Builds the reused item-order popup: focusable, dismissed by an outside touch, with a
        // ColorDrawable background and a listener that restores the window alpha.
        popupWindow_audit = new PopupWindow(auditDialog,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow_audit.setTouchable(true);
        popupWindow_audit.setOutsideTouchable(true);
        popupWindow_audit.setFocusable(true);
        // 设置弹出窗体的背景
        popupWindow_audit.setBackgroundDrawable(new ColorDrawable());
        // Dims to 0.7 when the popup is built; the caller's show step then sets 0.4, and
        // dismissing it restores 1.
        backgroundAlpha(0.7f);
        //popupWindow设置消失监听
        popupWindow_audit.setOnDismissListener(new popupDismissListener());

    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window, from 0 for transparent to 1 for opaque,
        // so the screen behind the popup fades while the popup is open.
        WindowManager.LayoutParams lp = getActivity().getWindow()
                .getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 弹窗消失时恢复背景透明度
     */
    class popupDismissListener implements PopupWindow.OnDismissListener {

        /**
         * Restores full opacity on every dismiss, whether it comes from the OK button or an
         * outside touch.
         */
        @Override
        public void onDismiss() {
            // window被消失的话,恢复原样.
            backgroundAlpha(1f);
        }

    }


    //跳转
    private void intentWebview() {

         // Sends the same request as queryCreditState, but stores the state in state1 and leaves
         // the screen texts untouched.
         Map<String, Object> map = new HashMap<String, Object>();
        try {

            map.put("customerNo", BaseApp.getApp().getUserInfo().getUserID());
            map.put("platformId", "1002");
            map.put("channelId", "10000");

        } catch (Exception e) {

        }

        new ApiUtil(
                map,
                new ApiResult() {
                    @Override
                    public void onSuccess(String sMsg, String sData) {

                        try {
                            if (sData != null) {
                                JSONObject mjsonData = new JSONObject(sData);
                                 state1 = mjsonData.getJSONObject("data").getString("state");

                                // Only state "2" opens the Bank page, with the token and
                                // _appwebview=1 appended to its URL. Every other state shows the
                                // hint popup.
                                if (state1.equals("2")) {

                                    IntentWebView1(Configs.HtmlUrls.Bank.getTitle(), Configs.HtmlUrls.Bank.getUrl() + spManage.getToken() + "&_appwebview=1");

                                } else {
                                         // A new popup is built on each such tap, so it is not yet
                                         // showing and the show branch below runs. A state other
                                         // than "0", "1" or "-1" keeps whatever text txt_hint
                                         // already has.
                                         popupWindow =initPopupWindow1(viewHint);
                                    if (state1.equals("0"))//待激活
                                    {
                                        txt_hint.setText("未认证完成！");
                                    }
                                    if (state1.equals("1"))//审核中
                                    {
                                        txt_hint.setText("审核中，暂不能借款！");
                                    }
                                    if (state1.equals("-1"))//审核失败
                                    {
                                        txt_hint.setText("审核失败，不能借款！");
                                    }

                                    if (!popupWindow.isShowing()) {
                                        popupWindow.showAtLocation(activity_audit, Gravity.CENTER, 0, 0);
                                        backgroundAlpha(0.4f);
                                    } else {
                                        popupWindow.dismiss();
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    // Fail shows nothing, so the tap then has no visible result.
                    @Override
                    public void onFail(String sMsg, String sData) {

                    }

                    @Override
                    public void onError(String sError) {
                        Mess.show(sError);
                    }

                    @Override
                    public void onFinish() {

                    }
                },
                "https://lender-api.example/member/auth/getCreditState.do?token=" + spManage.getToken()
        );

    }

    /**
     * Same setup as initPopupWindow, applied to the hint view. It both assigns popupWindow and
     * returns it.
     */
    protected PopupWindow initPopupWindow1(View viewHint) {
        popupWindow = new PopupWindow(viewHint,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        backgroundAlpha1(0.7f);
        //popupWindow设置消失监听
        popupWindow.setOnDismissListener(new popupDismissListener1());

        return popupWindow;

    }


    /**
     * Sets the window alpha in the same way as backgroundAlpha.
     */
    public void backgroundAlpha1(float bgAlpha) {
        WindowManager.LayoutParams lp = getActivity().getWindow()
                .getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 弹窗消失时恢复背景透明度
     */
    class popupDismissListener1 implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // Restores through backgroundAlpha, which has the same effect as backgroundAlpha1.
            backgroundAlpha(1f);
        }

    }


}
