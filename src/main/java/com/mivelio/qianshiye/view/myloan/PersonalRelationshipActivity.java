/*
 * Screen where the user enters two contact people, each with a relation, a name and a phone
 * number, and saves them to the server. onCreate checks the contacts permission, binds views, then
 * init fills the title bar and calls onQuery to load saved values into the fields. Each time the
 * screen resumes, setListener wires the rows: relation rows open a shared wheel popup, phone rows
 * launch the system contact picker whose result comes back through onActivityResult and
 * getContactPhone, and the save button runs onSubmit. The wheel popup and the call dialog share
 * one popupWindow field, and flag, result1 and result2 carry the picker's state to txt_selected
 * and onSubmit.
 */
package com.mivelio.qianshiye.view.myloan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.api.ApiResult;
import com.mivelio.qianshiye.controller.api.ApiUtil;
import com.mivelio.qianshiye.model.ui.diy.time.ArrayWheelAdapter;
import com.mivelio.qianshiye.model.ui.diy.time.ChoiceWheelView;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.model.utils.SPManage;
import com.mivelio.qianshiye.model.utils.ValidateUtil;
import com.mivelio.qianshiye.view.base.BaseApp;
import com.mivelio.qianshiye.view.base.SWActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 联系人界面
 */
public class PersonalRelationshipActivity extends SWActivity {
    /**
     * Request code sent with the contacts permission request; permission answers and activity
     * results come back through different callbacks, so reusing 1 for the first contact picker and
     * the call permission does not mix them up.
     */
    private  static final int REQUEST_READ_CONTACTS = 1;
    /**
     * Only READ_CONTACTS is requested; the contact picker below needs it.
     */
    private static  String[] PERMISSIONS_CONTACTS = {Manifest.permission.READ_CONTACTS};

    private ChoiceWheelView lv_date;
    private ArrayWheelAdapter<String> adapter;
    private TextView text_title;
    private TextView text_right,txt_tel;
    private RelativeLayout rel_back;
    private View hintDialog ,callDialog;
    private PopupWindow popupWindow;
    private RelativeLayout personal_relationship;
    private RelativeLayout rel2,rel5,rel_phone2,rel_phone1,rel_call;
    private EditText et_name,et_tel,et_name1,et_tel1;
    /**
     * Choices offered for the first contact; its positions 0 and 1 line up with the first two
     * entries of index.
     */
    private String[] parentRelations = new String[]{"父亲", "母亲"};
    /**
     * Choices offered for the second contact; position i maps to the code index[i].
     */
    private String[] allRelations = new String[]{"父亲", "母亲", "亲属", "配偶", "朋友"};
    /**
     * Which relation row opened the wheel: 1 for the first contact, 2 for the second; txt_selected
     * reads it to decide which field and code to update.
     */
    private int flag = 0;
    private TextView txt_title, txt_selected,et_reship1,et_reship;
    private SPManage spManage = null;
    String speChat="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。、？]";
    /**
     * Phone numbers as returned by onQuery; they are also copied into the phone fields there.
     */
    private String tel1 = null;
    private String tel2 = null;
    private Button btn_call,btn_cancel;
    /**
     * Relation codes sent by onSubmit; set from index when a wheel choice is confirmed, or parsed
     * from numeric field text at submit time, and left at 0 if neither happens.
     */
    private int result1 = 0;
    private int result2 = 0;
    /**
     * Maps a wheel position to the relation code sent to the server, e.g. picking 配偶 (position 3)
     * in the second list gives 4, and 朋友 (position 4) gives 7.
     */
    private int[] index = new int[]{1, 2, 8, 4, 7};
    private boolean contactsGranted;

    /**
     * Returns true when READ_CONTACTS is already held; otherwise it starts the system request and
     * returns false without waiting for the answer, which arrives asynchronously.
     */
    public boolean verifyContactsPermission(Activity activity) {
        // 检测是否有读取联系人的权限
        boolean granted = true;
        try {
            int permission = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_CONTACTS);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有权限，去申请，会自动弹出权限对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_CONTACTS,
                        REQUEST_READ_CONTACTS);
                granted = false;
            }
        }catch (Exception e){
            // If the check itself throws, granted stays true, so the method reports true.
            e.printStackTrace();
        }
        return granted;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, and findViewById must run before init, which
        // writes to text_right and text_title.
        setContentView(R.layout.activity_personal_relationship);
        // contactsGranted records only whether the permission was held when the screen opened; later grants
        // do not update it.
        contactsGranted = verifyContactsPermission(PersonalRelationshipActivity.this);
        findViewById();
        // asked once: coming back from the contact picker keeps the picked number
        init();

    }

    @Override
    protected void findViewById() {
        super.findViewById();
        text_title = (TextView) findViewById(R.id.text_title);
        text_right = (TextView) findViewById(R.id.text_right);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel2 = (RelativeLayout) findViewById(R.id.rel2);
        // The two dialog layouts are inflated on their own rather than from the activity layout,
        // so their buttons, title and wheel are looked up on the inflated views.
        hintDialog = View.inflate(ctx, R.layout.basedialog, null);
        callDialog = View.inflate(ctx, R.layout.calldialog, null);
        btn_call = (Button) callDialog.findViewById(R.id.btn_call);
        btn_cancel = (Button) callDialog.findViewById(R.id.btn_cancel);
        txt_title = (TextView) hintDialog.findViewById(R.id.txt_title);
        lv_date = (ChoiceWheelView) hintDialog.findViewById(R.id.lv_date);
        personal_relationship = (RelativeLayout) findViewById(R.id.personal_relationship);
        rel5 = (RelativeLayout) findViewById(R.id.rel5);
        rel_phone2 = (RelativeLayout) findViewById(R.id.rel_phone2);
        txt_selected = (TextView) hintDialog.findViewById(R.id.txt_selected);
        et_reship1 = (TextView) findViewById(R.id.et_reship1);
        et_reship = (TextView) findViewById(R.id.et_reship);
        et_name = (EditText) findViewById(R.id.et_name);
        et_tel = (EditText) findViewById(R.id.et_tel);
        et_name1 = (EditText) findViewById(R.id.et_name1);
        et_tel1=(EditText) findViewById(R.id.et_tel1);
        rel_phone1 = (RelativeLayout) findViewById(R.id.rel_phone1);
        rel_call = (RelativeLayout) findViewById(R.id.rel_call);
        txt_tel = (TextView) findViewById(R.id.txt_tel);
        // Supplies the token appended to both request URLs.
        spManage = new SPManage(ctx);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the contact picker: click listeners are
        // replaced, while addTextChangedListener adds one more watcher each time.
        setListener();
    }

    @Override
    protected void init() {
        super.init();
        text_right.setVisibility(View.VISIBLE);
        text_title.setText("人际关系");
        text_right.setText("保存");
        // Starts the asynchronous load; the fields are filled later, inside onQuery's success
        // callback.
        onQuery();
    }

    @Override
    protected void setListener() {
        super.setListener();

        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // 只保留汉字，删除其它字符
                if (s.length() > 0) {
                    for (int i = 0; i < s.length(); i++) {
                        char codePoint = s.charAt(i);
                        if (!(codePoint >= 0x4e00 && codePoint <= 0x9fff)) {
                            // Deleting inside afterTextChanged triggers the watcher again on the
                            // shortened text; that nested pass removes the character that shifted
                            // into position i, which this loop then steps over, e.g. 张1b loses 1
                            // here and b in the nested call.
                            s.delete(i, i + 1);
                        }
                    }
                }
            }
        });
        // Applies the same ideograph-only filter to the second contact's name.
        et_name1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // 只保留汉字，删除其它字符
                if (s.length() > 0) {
                    for (int i = 0; i < s.length(); i++) {
                        char codePoint = s.charAt(i);
                        if (!(codePoint >= 0x4e00 && codePoint <= 0x9fff)) {
                            s.delete(i, i + 1);
                        }
                    }
                }
            }
        });
        // Request code 1 makes onActivityResult put the picked number into et_tel, the first
        // contact's phone.
        rel_phone1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent,1);
            }
        });
        // Request code 2 routes the picked number into et_tel1, the second contact's phone.
        rel_phone2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent,2);
            }
        });
        rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Toggles the call dialog: shown centred with the background dimmed to 0.4, or dismissed
        // if it is already visible.
        rel_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is shared with the relation picker, so it is built again when it holds
                // the other view.
                if (popupWindow == null || popupWindow.getContentView() != callDialog) {
                    popupWindow = initPopupWindow(callDialog);
                }

                if (!popupWindow.isShowing()) {
                    popupWindow.showAtLocation(personal_relationship, Gravity.CENTER, 0, 0);
                    backgroundAlpha(0.4f);
                } else {
                    popupWindow.dismiss();
                }

            }
        });
        /**
         * 判断是否有拨打电话权限
         */
        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runtime permissions exist only from Android M on; on older versions the call
                // starts straight away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(PersonalRelationshipActivity.this, Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // When the permission is missing, only the request is made and no call is
                        // placed; the user has to tap the call button again after granting it.
                        ActivityCompat.requestPermissions(PersonalRelationshipActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    } else {
                        // Dials whatever number txt_tel shows; ACTION_CALL places the call
                        // directly instead of opening the dialer.
                        Uri uri = Uri.parse("tel:" + txt_tel.getText().toString());
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(uri);
                        startActivity(intent);
                        popupWindow.dismiss();
                    }
                }else {
                    Uri uri = Uri.parse("tel:" + txt_tel.getText().toString());
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(uri);
                    startActivity(intent);
                    popupWindow.dismiss();

                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // First contact's relation: only the two parent choices are offered, with three rows
        // visible, and the popup is always rebuilt around the wheel layout.
        rel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 1;
                txt_title.setText("请选择与本人关系");
                lv_date.setCyclic(false);
                adapter= new ArrayWheelAdapter<>(parentRelations);
                lv_date.setAdapter(adapter);
                lv_date.setCurrentItem(0);
                lv_date.setVisibleItems(3);
                popupWindow = initPopupWindow(hintDialog);
                if (!popupWindow.isShowing()) {
                    popupWindow.showAtLocation(personal_relationship, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
                    backgroundAlpha(0.7f);
                } else {
                    popupWindow.dismiss();
                }
            }
        });

        // Second contact's relation: all five choices, five rows visible; the popup is rebuilt
        // only if it currently holds the call dialog.
        rel5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_title.setText("请选择与本人关系");
                flag = 2;
                lv_date.setCyclic(false);
                adapter = new ArrayWheelAdapter<>(allRelations);
                lv_date.setAdapter(adapter);
                lv_date.setCurrentItem(0);
                lv_date.setVisibleItems(5);
                if (popupWindow == null || popupWindow.getContentView() != hintDialog) {
                    popupWindow = initPopupWindow(hintDialog);
                }
                if (!popupWindow.isShowing()) {
                    popupWindow.showAtLocation(personal_relationship, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
                    backgroundAlpha(0.7f);
                } else {
                    popupWindow.dismiss();
                }
            }
        });


        txt_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A choice equal to the other row's text is rejected with a message and the
                // earlier value is kept, but the popup is still dismissed below.
                if (flag == 1) {
                    int current = lv_date.getCurrentItem();
                    if (adapter.getItem(current).equals(et_reship1.getText().toString())) {
                        Mess.show("不能与第二个本人关系相同");
                    } else {
                        et_reship.setText(adapter.getItem(current));
                        // e.g. confirming 母亲 at position 1 sets et_reship to 母亲 and result1 to
                        // index[1] = 2.
                        result1 = index[current];
                    }
                }
                if (flag == 2) {
                    int current = lv_date.getCurrentItem();
                    if (adapter.getItem(current).equals(et_reship.getText().toString())) {
                        Mess.show("不能与第一个本人关系相同");
                    } else {
                        result2 = index[current];
                        et_reship1.setText(adapter.getItem(current));
                    }
                }
                popupWindow.dismiss();
            }
        });
        text_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving goes only through onSubmit, which stops at the first failed check.
                onSubmit();
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    /**
     * The pattern matches only strings made entirely of ASCII digits, and also matches the empty
     * string, e.g. "4" gives true and 父亲 gives false.
     */
    public boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }

    /**
     * 提交
     */
    private void onSubmit() {

        // The relation field holds either a name chosen on the wheel or whatever onQuery loaded;
        // numeric text such as "4" replaces result1, otherwise the code set by the picker is kept.
        String relation1 = et_reship.getText().toString().trim();
        if (relation1.length() > 0) {
            if (isNumeric(relation1)) {
                result1 = Integer.parseInt(relation1);
            }
        } else {
            Mess.show("关系不得为空！");
            return;
        }
        String relation2 = et_reship1.getText().toString().trim();
        if (relation2.length() > 0) {
            if (isNumeric(relation2)) {
                result2 = Integer.parseInt(relation2);
            }
        } else {
            Mess.show("关系不得为空！");
            return;
        }

        // Names are checked only after both relations are present.
        String name1 = et_name.getText().toString().trim();
        if (name1.length() <= 0) {
            Mess.show("姓名不得为空！");
            return;
        }
        String name2 = et_name1.getText().toString().trim();
        if (name2.length() <= 0){
            Mess.show("姓名不得为空！");
            et_name1.requestFocus();
            return;
        }
        // The second phone is checked before the first, so when both are invalid the focus goes to
        // et_tel1.
        String phone2 = et_tel1.getText().toString().trim();
        if (!ValidateUtil.isMobileNO(phone2)) {
            Mess.show("请输入正确的手机号！");
            et_tel1.requestFocus();
            return;
        }
        String phone1 = et_tel.getText().toString().trim();
        if (!ValidateUtil.isMobileNO(phone1)) {
            Mess.show("请输入正确的手机号！");
            et_tel.requestFocus();
            return;
        }
        // Two identical numbers are rejected even when each is valid on its own.
        if (phone2.equals(phone1)) {
            Mess.show("联系电话不能相同！");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // If reading the user ID throws, onSubmit returns without any message and nothing is sent.
        try {
            map.put("customerNo", BaseApp.getApp().getUserInfo().getUserID());
            map.put("channelId", "10000");
            // Relation codes are sent as decimal strings, e.g. result1 = 4 becomes "4".
            map.put("relation1", result1 + "");
            map.put("name1", name1);
            map.put("phone1", phone1);
            map.put("relation2", result2 + "");
            map.put("name2", name2);
            map.put("phone2", phone2);
            map.put("processNodeName", "relationInfoItemVerify");
            map.put("itemCode", "basecus_relation_info_001");

        } catch (Exception e) {

            return;
        }
        //首先新建一个ApiResult，重写他的方法。
        ApiResult apiResult = new ApiResult() {

            @Override
            public void onSuccess(String sMsg, String sData) {

                try {
                    // The success message appears only when the response's success field is the
                    // string success, but the screen closes whenever sData parses as JSON; a parse
                    // failure leaves the screen open with no message.
                    JSONObject jsonObject1 = new JSONObject(sData);
                    if (jsonObject1.has("success")) {
                        if (jsonObject1.getString("success").equals("success")) {
                            Mess.show("提交成功！");
                        }
                    }
                    finish();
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
        };
        // Only the constructor is invoked and the object is not kept; the outcome arrives through
        // apiResult, and the URL carries the token stored in spManage.
        new ApiUtil(map, apiResult, "https://loan-api.example/member/auth/setRelation.do?token=" + spManage.getToken());
    }


    private void onQuery() {
        Map<String, Object> map = new HashMap<>();
        try {
            // Without a user ID the query is skipped silently and the fields stay empty.
            map.put("customerNo", BaseApp.getApp().getUserInfo().getUserID());

        } catch (Exception e) {

            return;
        }
        //首先新建一个ApiResult，重写他的方法。
        ApiResult apiResult = new ApiResult() {

            @Override
            public void onSuccess(String sMsg, String sData) {
                try {

                    // getString coerces a nested object to its JSON text, so data may arrive as an
                    // object or as a JSON string; either way it is parsed again here.
                    JSONObject jsonObject = new JSONObject(sData);
                    String data = jsonObject.getString("data");
                    JSONObject jsonObject1 = new JSONObject(data);
                    // Every key is read before any field is set, so a single missing key throws
                    // and none of the fields are filled.
                    String relation1 = jsonObject1.getString("relation1");
                    String name1 = jsonObject1.getString("name1");
                    tel1 = jsonObject1.getString("tel1");
                    String relation2 = jsonObject1.getString("relation2");
                    String name2 = jsonObject1.getString("name2");
                    tel2 = jsonObject1.getString("tel2");
                    // The relation text is shown as returned; if it is a numeric code, onSubmit
                    // parses it back into result1 or result2.
                    et_reship.setText(relation1);
                    et_name.setText(name1);
                    et_reship1.setText(relation2);
                    // tel2 goes to et_tel1 and tel1 to et_tel, matching the pairing that onSubmit
                    // uses when it sends phone1 and phone2.
                    et_tel1.setText(tel2);
                    et_name1.setText(name2);
                    et_tel.setText(tel1);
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
        };
        new ApiUtil(map, apiResult, "https://loan-api.example/member/auth/getRelation.do?token=" + spManage.getToken());
    }

    /**
     * 联系人Activity回调方法
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code picks the target field: 1 fills the first contact's phone, 2 the
        // second's; a cancelled picker changes nothing.
        switch (requestCode){
            case 1:
                if(resultCode==RESULT_OK){
                    // The returned URI points at the picked contact row, which is queried here for
                    // its HAS_PHONE_NUMBER and _ID columns.
                    Uri contactData=data.getData();
                    Cursor cursor=getContentResolver().query(contactData,null,null,null,null);
                    // Only the first row is read; a contact without a number yields an empty
                    // string, which clears the field.
                    if (cursor.getCount()>0) {
                        cursor.moveToFirst();
                        String num = getContactPhone(cursor);//调用方法，获取选择人的号码
                        Log.d("aa", num);
                        // Spaces are stripped so a formatted number such as 138 0000 0000 becomes
                        // 13800000000.
                        String str = num.replaceAll(" ", "");
                        et_tel.setText(str);

                    }
                    cursor.close();
                }
                break;
            case 2:
                if(resultCode==RESULT_OK){
                    Uri contactData=data.getData();
                    Cursor cursor=getContentResolver().query(contactData,null,null,null,null);
                    if (cursor.getCount()>0) {
                        cursor.moveToFirst();
                        // Same steps as case 1, but the number lands in the second contact's phone
                        // field.
                        String num = getContactPhone(cursor);//调用方法，获取选择人的号码
                        Log.d("aa1", num);
                        String str = num.replaceAll(" ", "");
                        et_tel1.setText(str);
                    }
                    cursor.close();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the phone rows of the contact under the cursor's current row and returns one
     * number, or an empty string when the contact has none.
     */
    private String getContactPhone(Cursor cursor) {
        int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        int phoneNum = cursor.getInt(phoneColumn);
        String phoneResult = "";
        if (phoneNum > 0) {
            // 获得联系人的ID号
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            String contactId = cursor.getString(idColumn);
            //获得联系人电话的cursor
            Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id=" + contactId, null, null);
            if (phone.moveToFirst()) {
                for (; !phone.isAfterLast(); phone.moveToNext()) {
                    int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int typeindex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                    int phone_type = phone.getInt(typeindex);
                    Log.i("type", "type" + typeindex);
                    String phoneNumber = phone.getString(index);
                    // Each row overwrites phoneResult, and the mobile case assigns the same value,
                    // so the number returned is the one in the last phone row whatever its type.
                    phoneResult = phoneNumber;
                    switch (phone_type) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            phoneResult = phoneNumber;
                            break;
                    }
                }
                if (!phone.isClosed()) {
                    phone.close();
                }
            }
        }
        return phoneResult;
    }

}
