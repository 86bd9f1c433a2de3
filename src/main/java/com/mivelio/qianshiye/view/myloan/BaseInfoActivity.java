/*
 * Collects a borrower's basic profile and three ID-card photos, loads what the server already
 * holds, and saves the form back through ApiUtil requests whose URLs carry the token from
 * SPManage. onCreate binds the views, then init fetches stored images and starts a five-second
 * poll of saved profile fields that stops once a real name arrives. Tapping an ID tile records its
 * slot in type. The camera or gallery image then goes through CommonUtils.cutPhoto, and a result
 * under request code 2002 is shown and uploaded under that slot's item code, which adds the slot
 * to uploaded. onSubmit validates the form, requires all three slots, then sends the company
 * fields and the base fields as two separate requests.
 */
package com.mivelio.qianshiye.view.myloan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mivelio.qianshiye.Configs;
import com.mivelio.qianshiye.R;
import com.mivelio.qianshiye.controller.api.ApiResult;
import com.mivelio.qianshiye.controller.api.ApiUtil;
import com.mivelio.qianshiye.controller.api.MUtils;
import com.mivelio.qianshiye.model.ui.diy.time.ArrayWheelAdapter;
import com.mivelio.qianshiye.model.ui.diy.time.ChoiceWheelView;
import com.mivelio.qianshiye.model.ui.diy.time.OnWheelChangedListener;
import com.mivelio.qianshiye.model.ui.diy.time.ProvinceAreaHelper;
import com.mivelio.qianshiye.model.ui.tool.Logs;
import com.mivelio.qianshiye.model.ui.tool.Mess;
import com.mivelio.qianshiye.model.utils.FileUtils;
import com.mivelio.qianshiye.model.utils.SPManage;
import com.mivelio.qianshiye.view.base.BaseApp;
import com.mivelio.qianshiye.view.base.SDCardHelper;
import com.mivelio.qianshiye.view.base.SWActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soulrelay.uploadpic.utils.CommonUtils;
import com.soulrelay.uploadpic.utils.FileUtil;
import com.soulrelay.uploadpic.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 基本信息
 */
public class BaseInfoActivity extends SWActivity implements OnWheelChangedListener {

    private EditText et_name, et_cardId, et_tel;
    private TextView text_title, text_right, txt_city,txt_selected1;
    private EditText et_companyName, et_companyAddress;
    /**
     * Both dialog views are inflated once in findViewById and are later hosted by photoPopup and
     * cityPopup respectively.
     */
    private View camraDialog;
    private View cityDialog;
    /**
     * The three wheels live inside cityDialog. Their adapters are rebuilt every time the region
     * popup opens and whenever the province or city wheel moves.
     */
    private ChoiceWheelView lv_province;
    private ChoiceWheelView lv_city;
    private ChoiceWheelView lv_district;
    private RelativeLayout rel_back,rel3;
    private ArrayWheelAdapter provinceAdapter;
    private ArrayWheelAdapter cityAdapter;
    private ArrayWheelAdapter districtAdapter;
    private Button photo,album,cancel;
    /**
     * img_front, img_back and img_idCard3 are the three tappable ID tiles. img_front1, img_back2,
     * img_sentime, img_title, img_hint and img_ok make up the step-by-step guide overlay inside
     * rel_vis and frame_first.
     */
    private ImageView img_front1,img_back2,img_sentime,img_title,img_hint,img_ok,img_front,img_back,img_idCard3;
    private FrameLayout frame_first;
    private EditText et_qq, et_address;
    private Handler handler;
    private FrameLayout rel_vis;
    private RelativeLayout activity_base_info;
    /**
     * Each popup is created by initPopupWindow the first time it is needed and reused afterwards.
     */
    private PopupWindow cityPopup, photoPopup;
    /**
     * Starts as "province" and is overwritten with front_card_id, back_card_id or
     * live_identification when a tile is tapped. The 2002 branch of onActivityResult reads it to
     * pick the target view and item code; while it still holds "province", a 2002 result changes
     * nothing.
     */
    private String type = "province";
    private List<HashMap<String, String>> listP = null;
    /**
     * Never set to true in this class, so cutPhoto always receives false and the 2002 branch reads
     * wallpaper.jpg.
     */
    private boolean isHeadPic = false;
    private String coverPath;
    private Thread mThread = null;
    /**
     * Guide step, advanced by img_ok taps from "back" to "sentime" to "close".
     */
    private String flag = "back";
    private SPManage spManage = null;
    String speChat1 = "[`~!@#$%^&*()+=|{}':;',\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
    /**
     * A character class: one matching character anywhere rejects the field. The ASCII comma is in
     * the class but the full-width comma is not, so "5号，2楼" passes while "Room 5#" is refused
     * because of '#'.
     */
    String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。、？]";
    private GoogleApiClient client;
    /** The ID image slots (item codes) the server holds an image for. */
    private Set<String> uploaded = new HashSet<String>();
    /**
     * Static copy of MUtils.storageFolder, assigned in findViewById.
     */
    public static String storageFolder;
    /**
     * Built in init; it supplies the province names and the city and district arrays behind the
     * wheels.
     */
    private ProvinceAreaHelper helper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_info);
        // findViewById must run before init, because init touches the views and its first requests
        // read the token from spManage, which is created there. handler is assigned before init
        // because init posts the poll runnable on it.
        findViewById();
        handler = new Handler();
        init();
        // Used by onStart and onStop for app indexing.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }


    @Override
    protected void findViewById() {
        super.findViewById();
        text_title = (TextView) findViewById(R.id.text_title);
        text_right = (TextView) findViewById(R.id.text_right);
        rel_vis = (FrameLayout) findViewById(R.id.rel_vis);
        activity_base_info = (RelativeLayout) findViewById(R.id.activity_base_info);
        // The dialog layouts are inflated without a parent, so their buttons and wheels are looked
        // up on the inflated views; the activity's own findViewById would not reach them.
        cityDialog = View.inflate(ctx, R.layout.cityselectdialog, null);
        camraDialog = View.inflate(ctx, R.layout.camradialog, null);
        photo = (Button) camraDialog.findViewById(R.id.photo);
        album = (Button) camraDialog.findViewById(R.id.album);
        cancel = (Button) camraDialog.findViewById(R.id.cancel);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        et_name = (EditText) findViewById(R.id.et_name);
        et_cardId = (EditText) findViewById(R.id.et_cardId);
        et_tel = (EditText) findViewById(R.id.et_tel);
        et_companyName = (EditText) findViewById(R.id.et_companyName);
        et_companyAddress = (EditText) findViewById(R.id.et_companyAddress);
        frame_first = (FrameLayout) findViewById(R.id.frame_first);
        img_front1 = (ImageView) findViewById(R.id.img_front1);
        img_back2 = (ImageView) findViewById(R.id.img_back2);
        img_sentime = (ImageView) findViewById(R.id.img_sentime);
        img_title = (ImageView) findViewById(R.id.img_title);
        img_hint = (ImageView) findViewById(R.id.img_hint);
        img_ok = (ImageView) findViewById(R.id.img_ok);
        img_front = (ImageView) findViewById(R.id.img_front);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_idCard3 = (ImageView) findViewById(R.id.img_idCard3);
        lv_province = (ChoiceWheelView) cityDialog.findViewById(R.id.lv_province);
        lv_city = (ChoiceWheelView) cityDialog.findViewById(R.id.lv_city);
        lv_district = (ChoiceWheelView) cityDialog.findViewById(R.id.lv_district);
        rel3 = (RelativeLayout) findViewById(R.id.rel3);
        txt_city = (TextView) findViewById(R.id.txt_city);
        txt_selected1 = (TextView) cityDialog.findViewById(R.id.txt_selected1);
        et_qq = (EditText) findViewById(R.id.et_qq);
        et_address = (EditText) findViewById(R.id.et_address);
        storageFolder = MUtils.storageFolder;
        // spManage must exist before any request is built, since every request URL appends
        // spManage.getToken().
        spManage = new SPManage(ctx);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. Each setOnClickListener call replaces the previous listener, so
        // repeated resumes do not stack handlers.
        setListener();
    }

    @Override
    protected void init() {
        super.init();
        // Province data has to be loaded here before the rel3 click builds the first wheel adapter
        // from it.
        helper = new ProvinceAreaHelper(ctx);
        helper.initProvinceData();
        text_right.setVisibility(View.VISIBLE);
        text_title.setText("基本信息");
        text_right.setText("保存");
        lv_province.addChangingListener(this);
        lv_city.addChangingListener(this);
        // Two fetches start together: selectContent loads the stored ID images, and onQuery loads
        // the saved profile and company fields.
        selectContent();
        onQuery();
        // The runnable reposts itself before calling onQuery, so a removeCallbacks call cancels
        // the next pending run. onQuery does this once realName is present, and onDestroy does it
        // on exit.
        runnable = new Runnable() {
            @Override
            public void run() {
                // handler自带方法实现定时器
                handler.postDelayed(this, 5 * 1000);
                onQuery();
            }
        };
        // The first poll fires five seconds after init, following the immediate onQuery call
        // above.
        handler.postDelayed(runnable, 5 * 1000);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Waits up to one second for mThread when one has been set; an interrupt only prints the
        // stack trace.
        if (mThread != null) {
            try {
                mThread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Each tap moves the guide one step. From "back" it shows the second image and hint, from
        // "sentime" the third, and from "close" it hides both overlay containers; later taps in
        // "close" just repeat the hide.
        img_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (flag.equals("back")) {
                    img_front1.setVisibility(View.INVISIBLE);
                    img_back2.setVisibility(View.VISIBLE);
                    img_hint.setImageResource(R.drawable.hint6);
                    img_title.setImageResource(R.drawable.back1_pic);
                    flag = "sentime";
                } else if (flag.equals("sentime")) {
                    img_front1.setVisibility(View.INVISIBLE);
                    img_sentime.setVisibility(View.VISIBLE);
                    img_back2.setVisibility(View.INVISIBLE);
                    img_hint.setImageResource(R.drawable.hint7);
                    img_title.setImageResource(R.drawable.sentime1_pic);
                    flag = "close";
                } else if (flag.equals("close")) {
                    rel_vis.setVisibility(View.GONE);
                    frame_first.setVisibility(View.GONE);
                }

            }
        });
        // The three tile handlers differ only in the slot written to type. They share one popup
        // that toggles open or closed, and opening it calls backgroundAlpha with 0.5.
        img_front.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                type = "front_card_id";
                if (photoPopup == null) {
                    photoPopup = initPopupWindow(camraDialog);
                }
                if (!photoPopup.isShowing()) {
                    photoPopup.showAtLocation(activity_base_info,
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    backgroundAlpha(0.5f);
                } else {
                    photoPopup.dismiss();
                }
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                type = "back_card_id";
                if (photoPopup == null) {
                    photoPopup = initPopupWindow(camraDialog);
                }
                if (!photoPopup.isShowing()) {
                    photoPopup.showAtLocation(activity_base_info,
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    backgroundAlpha(0.5f);
                } else {
                    photoPopup.dismiss();
                }
            }
        });
        img_idCard3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                type = "live_identification";
                if (photoPopup == null) {
                    photoPopup = initPopupWindow(camraDialog);
                }
                if (!photoPopup.isShowing()) {
                    photoPopup.showAtLocation(activity_base_info,
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    backgroundAlpha(0.5f);
                } else {
                    photoPopup.dismiss();
                }
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a camera, only a message is shown. From API 23 (Android 6) the CAMERA
                // permission is checked first; if it is missing, four entries are requested under
                // code 222 and the popup stays open.
                if (CommonUtils.isExistCamera(ctx)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int checkCallPhonePermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA);
                        if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(BaseInfoActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission_group.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                                    .permission.READ_EXTERNAL_STORAGE}, 222);
                        } else {
                            openCamra();
                            photoPopup.dismiss();
                        }
                    } else {
                        openCamra();
                        photoPopup.dismiss();
                    }
                } else {
                    Mess.show(getResources().getString(R.string.user_no_camera));
                }
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkCallPhonePermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA);
                    if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(BaseInfoActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission_group.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                                .permission.READ_EXTERNAL_STORAGE}, 222);
                    } else {
                        Intent i = new Intent(Intent.ACTION_PICK,
                                null);
                        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        startActivityForResult(i, 2000);
                        photoPopup.dismiss();
                    }
                } else {
                    Intent i = new Intent(Intent.ACTION_PICK,
                            null);
                    i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(i, 2000);
                    photoPopup.dismiss();
                }

            }
        });

        rel3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the region popup always resets all three wheels: province 0, that
                // province's cities, then the districts of its first city.
                provinceAdapter = new ArrayWheelAdapter<String>(helper.getmProvinceDatas());// 省
                lv_province.setAdapter(provinceAdapter);
                lv_province.setCurrentItem(0);
                lv_province.setVisibleItems(5);

                // index is 0 here, because of the setCurrentItem(0) call just above.
                int index = lv_province.getCurrentItem();// 省--》id
                String id = provinceAdapter.getItem(index);

                String[] city = helper.updateCities(id);
                cityAdapter = new ArrayWheelAdapter<String>(city);
                lv_city.setAdapter(cityAdapter);
                lv_city.setCurrentItem(0);
                lv_city.setVisibleItems(5);
                int index1 = lv_city.getCurrentItem();
                String id1 = cityAdapter.getItem(index1);
                String[] dis = helper.updateAreas(id1);
                districtAdapter = new ArrayWheelAdapter<String>(dis);
                lv_district.setAdapter(districtAdapter);
                lv_district.setCurrentItem(0);
                lv_district.setVisibleItems(5);
                // cityPopup is built once and reused; a tap while it is already showing does
                // nothing.
                if (cityPopup == null) {
                    cityPopup = initPopupWindow(cityDialog);
                }
                if (!cityPopup.isShowing()) {
                    cityPopup.showAtLocation(activity_base_info, Gravity.BOTTOM |
                            Gravity.FILL_HORIZONTAL, 0, 0);
                    backgroundAlpha(0.7f);
                }
            }
        });

        // Closes the photo popup, which hosts this button.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPopup.dismiss();
            }
        });

        rel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // text_right is the "保存" header action, and it starts the validated save in onSubmit.
        text_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });

        txt_selected1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = lv_province.getCurrentItem();// 省--》id
                int cityIndex = lv_city.getCurrentItem();
                int disIndex = lv_district.getCurrentItem();
                // cityAdapter is only set once the city row has been opened; before that
                // no text is written, but the popup is still dismissed.
                if (cityAdapter != null) {
                    // Example: wheels on 北京市 / 市辖区 / 东城区 give 北京市东城区, with the city skipped. 河北省 /
                    // 石家庄市 / 市辖区 give 河北省石家庄市, with the district skipped. Any other combination
                    // joins all three names with no separator.
                    if (cityAdapter.getItem(cityIndex).equals("市辖区") || cityAdapter.getItem(cityIndex).equals("县")) {
                        txt_city.setText(provinceAdapter.getItem(current) + districtAdapter.getItem(disIndex));
                    } else {
                        if (districtAdapter.getItem(disIndex).equals("市辖区")) {
                            txt_city.setText(provinceAdapter.getItem(current) + cityAdapter.getItem(cityIndex));
                        } else {
                            txt_city.setText(provinceAdapter.getItem(current) + cityAdapter.getItem(cityIndex) + districtAdapter.getItem(disIndex));
                        }
                    }
                }
                // cityPopup is only created in the rel3 click, which must come before this
                // button can be reached.
                cityPopup.dismiss();

            }
        });
    }

    private void openCamra() {
        try {
            // The camera writes the full-size image to FileUtil.getHeadPhotoFileRaw() through
            // EXTRA_OUTPUT, so case 2001 of onActivityResult reads files rather than intent
            // extras. Any exception, such as no app able to handle the capture intent, shows
            // "无法打开相机！".
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri mOutPutFileUri = Uri
                    .fromFile(FileUtil.getHeadPhotoFileRaw());

            intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
            intent.putExtra("orientation", 0);
            startActivityForResult(intent, 2001);
        } catch (Exception e) {
            Mess.show("无法打开相机！");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the profile poll; without this, the self-reposting runnable would keep calling
        // onQuery after the activity is gone.
        handler.removeCallbacks(runnable);
    }

    private static boolean isMarshmallow() {
        // The same version test that the photo and album handlers write inline.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }


    /**
     * Uploads one ID image under the given item code. A reply with success "false" shows the
     * server error; any other reply marks the slot uploaded.
     */
    private void uploadFiles(String itemCode) {
        // The map names the customer, the idCardVerify step and the slot's item code, but carries
        // no file. onActivityResult assigns Configs.newPath just before each call.
        Map<String, Object> map = new HashMap<>();
        map.put("customerNo", BaseApp.getApp().getUserInfo().getUserID());
        map.put("processNodeName", "idCardVerify");
        map.put("itemCode", itemCode);
        new ApiUtil(map, new ApiResult() {
            @Override
            public void onSuccess(String sMsg, String sData) {
                try {
                    JSONObject jsonObject = new JSONObject(sData);
                    // A reply that is not JSON falls into the empty catch: no message is shown and
                    // the slot stays unmarked.
                    if (jsonObject.has("success") && jsonObject.getString("success").equals("false")) {
                        Mess.show(jsonObject.getString("error"));
                    } else {
                        // uploaded is what onSubmit checks before allowing a save.
                        uploaded.add(itemCode);
                        Mess.show("上传成功");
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
            }
        }, "https://loan-api.example/member/auth/img_upload.do?token=" + spManage.getToken());
    }

    //基本信息提交至后台
    private void onSubmit() {
        // All 3 slots are needed: front, back and hand-held ID images, from images already on the
        // server and from uploads made here.
        if (uploaded.size() < 3) {
            Mess.show("身份证未上传完成！");
        } else {
            // The checks run in a fixed order and stop at the first failure: city, detailed
            // address, special characters in the address, QQ, name, then ID number. Address and QQ
            // failures also move focus to that field.
            String edit_city = txt_city.getText().toString().trim();
            if (edit_city.length() <= 0) {
                Mess.show("现居城市不得为空！");
            } else {
                String et_address1 = et_address.getText().toString().trim();
                if (et_address1.length() <= 0) {
                    Mess.show("详细地址不得为空！");
                    et_address.requestFocus();
                } else {
                    Pattern pattern = Pattern.compile(speChat);
                    Matcher matcher = pattern.matcher(et_address.getText().toString().trim());
                    if (matcher.find()) {
                        Mess.show("不能输入特殊字符！");
                        et_address.requestFocus();
                    } else {
                        String et_qq1 = et_qq.getText().toString().trim();
                        if (et_qq1.length() <= 0) {
                            Mess.show("常用QQ不得为空！");
                            et_qq.requestFocus();
                        } else {
                            // et_name and et_cardId are filled by onQuery from the server's
                            // realName and cardId; these two checks show a message but move no
                            // focus.
                            String et_realname = et_name.getText().toString().trim();
                            if (et_realname.length() <= 0) {
                                Mess.show("真实姓名未识别，不能提交！");
                            } else {
                                String et_Id = et_cardId.getText().toString().trim();
                                if (et_Id.length() <= 0) {
                                    Mess.show("身份证号未识别，不能提交！");
                                } else {
                                    // Saves the optional company fields first; onSubmitOther
                                    // finishes the activity when its own request succeeds, and a
                                    // field it refuses stops the save.
                                    if (!onSubmitOther()) {
                                        return;
                                    }
                                    // The base-info request is sent right after the company
                                    // request, and its success callback does nothing. On this path
                                    // the activity closes from onSubmitOther's success callback.
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    try {
                                        map.put("detailAddress", et_address1);
                                        map.put("qq", et_qq1);
                                        // customerAddress carries the joined region text that the
                                        // txt_selected1 click wrote into txt_city.
                                        map.put("customerAddress", edit_city);
                                        map.put("itemCode", "base_customer_info_001");
                                        map.put("processNodeName", "baseCusInfoVerify");
                                    } catch (Exception ex) {
                                        return;
                                    }
                                    new ApiUtil(map, new ApiResult() {
                                        @Override
                                        public void onSuccess(String sMsg, String sData) {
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
                                    }, "https://loan-api.example/member/auth/setBaseInfo.do?token=" + spManage.getToken());

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Company name, phone and company address are all optional; empty fields are simply left out
     * of the request. A field that fails validation stops the whole save before any request is
     * sent; gives false then.
     */
    private boolean onSubmitOther() {
        // The length checks use trimmed text, while the regex checks below read the raw text. A
        // space is not in speChat, so both give the same outcome.
        String edit_companyName = et_companyName.getText().toString().trim();

        String edit_tel = et_tel.getText().toString().trim();

        String ed_cAddtess = et_companyAddress.getText().toString().trim();

        Map<String, Object> map = new HashMap<String, Object>();
        if (edit_companyName.length() > 0) {
            Pattern pattern = Pattern.compile(speChat);
            Matcher matcher = pattern.matcher(et_companyName.getText().toString());
            if (matcher.find()) {
                Mess.show("不能输入特殊字符！");
                et_companyName.requestFocus();
                return false;
            } else {
                map.put("company", edit_companyName);
            }
        }
        if (edit_tel.length() > 0) {
            // Accepted lengths are 11 to 13 characters after trimming, and only the length is
            // tested. For example, "13800000000" (11) passes, and a 10- or 14-character entry is
            // refused.
            if (edit_tel.length() <= 10 || edit_tel.length() >= 14) {
                Mess.show("请输入正确的电话号码格式");
                return false;
            } else {
                map.put("phone", edit_tel);
            }
        }

        if (ed_cAddtess.length() > 0) {
            Pattern pattern = Pattern.compile(speChat);
            Matcher matcher = pattern.matcher(et_companyAddress.getText().toString());
            if (matcher.find()) {
                Mess.show("不能输入特殊字符！");
                et_companyAddress.requestFocus();
                return false;
            } else {
                map.put("companyAddress", ed_cAddtess);
            }
        }

        // If all three fields are empty, the request still goes out carrying just these two keys.
        map.put("itemCode", "other_info_001");
        map.put("processNodeName", "otherInfoVerify");

        new ApiUtil(map, new ApiResult() {
            @Override
            public void onSuccess(String sMsg, String sData) {
                try {
                    Mess.show("保存成功！");
                    // Success shows "保存成功！" and closes the activity, which ends the whole save
                    // started in onSubmit.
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
        }, "https://loan-api.example/member/auth/setOtherInfo.do?token=" + spManage.getToken());
        // true only means the request was sent; its outcome arrives later through the callbacks
        // above.
        return true;
    }


    private void onCardIdSubmit() {
        // Checks the name, then the ID number, and focuses the first empty field; the request is
        // sent only when both are filled.
        String edit_Name = et_name.getText().toString().trim();
        if (edit_Name.length() <= 0) {
            Mess.show("真实姓名不得为空！");
            et_name.requestFocus();
        } else {
            String edit_cardId = et_cardId.getText().toString().trim();
            if (edit_cardId.length() <= 0) {
                Mess.show("身份证号不得为空！");
                et_cardId.requestFocus();
            } else {
                Map<String, Object> map = new HashMap<String, Object>();
                try {
                    map.put("company", edit_Name);
                    map.put("phone", edit_cardId);
                    map.put("itemCode", "base_customer_info_001");
                    map.put("processNodeName", "baseCusInfoVerify");
                } catch (Exception ex) {
                    return;
                }
                new ApiUtil(map, new ApiResult() {
                    @Override
                    public void onSuccess(String sMsg, String sData) {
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
                }, "https://loan-api.example/member/auth/setOtherInfo.do?token=" + spManage.getToken());
            }
        }
    }

    //显示身份证相关图片
    private void selectContent() {
        // platformId and channelId are sent as fixed values alongside the customer number.
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            map.put("customerNo", BaseApp.getApp().getUserInfo().getUserID());
            map.put("platformId", "1002");
            map.put("channelId", "10000");
        } catch (Exception ex) {
            return;
        }
        new ApiUtil(map, new ApiResult() {
            @Override
            public void onSuccess(String sMsg, String sData) {
                try {
                    // The reply's data value is parsed a second time as its own JSON object. A
                    // missing or unparsable data value lands in the empty catch, and no message is
                    // shown.
                    JSONObject jsonObject = new JSONObject(sData);
                    String data = jsonObject.getString("data");
                    JSONObject jsonObject1 = new JSONObject(data);
                    // Each non-empty image URL hides the guide overlay and marks its slot uploaded,
                    // so a user who already uploaded all three can save without uploading again.
                    if (jsonObject1.has("front_card_id")) {
                        // Server keys map to item codes: front_card_id to IDCard-Front-001,
                        // back_card_id to IDCard-Back-001, and hand_card_id to IDCard-Hand-001.
                        // These are the same codes uploadFiles records, so one set counts both
                        // sources. A slot stored on the server and then uploaded again still
                        // counts once.
                        String picUrl = jsonObject1.getString("front_card_id");
                        if (picUrl.length() > 0) {
                            rel_vis.setVisibility(View.GONE);
                            frame_first.setVisibility(View.GONE);
                            uploaded.add("IDCard-Front-001");
                            ImageLoader.getInstance().displayImage(jsonObject1.getString("front_card_id"), img_front);
                        }
                    }
                    if (jsonObject1.has("back_card_id")) {
                        String picUrl = jsonObject1.getString("back_card_id");
                        if (picUrl.length() > 0) {
                            rel_vis.setVisibility(View.GONE);
                            frame_first.setVisibility(View.GONE);
                            uploaded.add("IDCard-Back-001");
                            ImageLoader.getInstance().displayImage(jsonObject1.getString("back_card_id"), img_back);
                        }
                    }
                    if (jsonObject1.has("hand_card_id")) {
                        String picUrl = jsonObject1.getString("hand_card_id");
                        if (picUrl.length() > 0) {
                            rel_vis.setVisibility(View.GONE);
                            frame_first.setVisibility(View.GONE);
                            uploaded.add("IDCard-Hand-001");
                            ImageLoader.getInstance().displayImage(jsonObject1.getString("hand_card_id"), img_idCard3);
                        }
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
            }
        }, "https://loan-api.example/member/auth/getImageInfo.do?token=" + spManage.getToken());
    }

    @Override
    public void onChanged(ChoiceWheelView wheel, int oldValue, int newValue) {
        // init registers this activity on the province and city wheels. A province change rebuilds
        // the city list and loads the districts of its first city, so the district wheel always
        // belongs to a listed city.
        if (wheel == lv_province) {
            int index = lv_province.getCurrentItem();// 省--》id
            String id = provinceAdapter.getItem(index);
            Log.i("index", "indexid" + id);
            String[] city = helper.updateCities(id);
            cityAdapter = new ArrayWheelAdapter<String>(city);
            lv_city.setAdapter(cityAdapter);
            String dis1 = cityAdapter.getItem(0);
            String[] dis = helper.updateAreas(dis1);
            districtAdapter = new ArrayWheelAdapter<String>(dis);
            lv_district.setAdapter(districtAdapter);
        } else if (wheel == lv_city) {
            // A city change rebuilds only the district wheel; the province is left as it is.
            int index = lv_city.getCurrentItem();
            String id = cityAdapter.getItem(index);
            String[] dis = helper.updateAreas(id);
            districtAdapter = new ArrayWheelAdapter<String>(dis);
            lv_district.setAdapter(districtAdapter);
        } else if (wheel == lv_district) {
            // The district item is read and discarded; no state changes.
            int index = lv_district.getCurrentItem();
            districtAdapter.getItem(index);
        }
    }


    /**
     * Assigned in init and shared with onQuery and onDestroy, which both cancel it through
     * handler.removeCallbacks.
     */
    private Runnable runnable;


    private void onQuery() {

        // The same map, holding only customerNo, is sent to two endpoints. Their replies arrive
        // independently and fill different fields.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("customerNo", BaseApp.getApp().getUserInfo().getUserID());

        new ApiUtil(map, new ApiResult() {
            @Override
            public void onSuccess(String sMsg, String sData) {
                try {
                    JSONObject jsonObject = new JSONObject(sData);
                    Log.i("hhhhaaa", "yyyyii" + sData);
                    if (jsonObject.has("data")) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject1 = new JSONObject(data);

                        // The 5-second poll fills only fields the user has left empty.
                        if (jsonObject1.has("customerAddress") && txt_city.length() == 0) {
                            String city = jsonObject1.getString("customerAddress");
                            txt_city.setText(city);
                        }
                        if (jsonObject1.has("detailAddress") && et_address.length() == 0) {
                            String address = jsonObject1.getString("detailAddress");
                            et_address.setText(address);
                        }
                        if (jsonObject1.has("qq") && et_qq.length() == 0) {
                            String qq = jsonObject1.getString("qq");
                            et_qq.setText(qq);
                        }
                        // realName and cardId overwrite their fields on every reply that contains
                        // them. realName also cancels the next poll run, so the polling ends with
                        // this reply.
                        if (jsonObject1.has("realName")) {
                            et_name.setText(jsonObject1.getString("realName"));
                            handler.removeCallbacks(runnable);
                        }
                        if (jsonObject1.has("cardId")) {
                            et_cardId.setText(jsonObject1.getString("cardId"));
                        }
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
            }
        }, "https://loan-api.example/member/auth/getBaseInfo.do?token=" + spManage.getToken());


        new ApiUtil(map, new ApiResult() {
            @Override
            public void onSuccess(String sMsg, String sData) {
                try {
                    JSONObject jsonObject = new JSONObject(sData);
                    if (jsonObject.has("data")) {
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject1 = new JSONObject(data);

                        // This reply is nested twice, data inside data. getString returns the JSON
                        // text of a nested object as well as a plain string, so either form parses
                        // here.
                        JSONObject jsonObject2 = new JSONObject(jsonObject1.getString("data"));
                        // A missing "company" or "phone" reads as ""; as above, only empty fields
                        // are filled.
                        String company = jsonObject2.optString("company");
                        String phone = jsonObject2.optString("phone");
                        if (jsonObject2.has("companyAddress") && et_companyAddress.length() == 0) {
                            et_companyAddress.setText(jsonObject2.getString("companyAddress"));
                        }

                        // optString gives "" when the key is missing, so an empty field is set to
                        // "" and stays empty.
                        if (et_tel.length() == 0) {
                            et_tel.setText(phone);
                        }
                        if (et_companyName.length() == 0) {
                            et_companyName.setText(company);
                        }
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
            }
        }, "https://loan-api.example/member/auth/getOtherInfo.do?token=" + spManage.getToken());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1001:
                // Code 1001 runs cutPhoto on the raw camera file, but only when SDCardHelper
                // reports external storage.
                if (SDCardHelper.hasSDCard()) {
                    CommonUtils.cutPhoto(this, Uri.fromFile(FileUtil.getHeadPhotoFileRaw()), isHeadPic);
                }
                break;
            case 2000:
                // 照片的原始资源地址
                if (resultCode == Activity.RESULT_OK) {
                    if (resultCode == Activity.RESULT_OK) {
                        // A picker that returns no Uri shows pic_not_valid and stops; otherwise
                        // the chosen image's Uri goes to cutPhoto.
                        if (data.getData() == null) {
                            ToastUtils.toast(this, getString(R.string.pic_not_valid));
                            return;
                        }
                        CommonUtils.cutPhoto(this, data.getData(), isHeadPic);
                    }
                }
                break;
            case 2001:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                        // inSampleSize 2 halves each dimension, so a 4000×3000 photo decodes as
                        // 2000×1500, a quarter of the pixels. The degree from readPictureDegree on
                        // the same file is applied before saving, and cutPhoto then gets the raw
                        // file's Uri.
                        bitmapOptions.inSampleSize = 2;
                        int degree = FileUtil.readPictureDegree(FileUtil
                                .getHeadPhotoDir() + "user_photo_raw.jpg");
                        Bitmap cameraBitmap = BitmapFactory.decodeFile(
                                FileUtil.getHeadPhotoDir() + "user_photo_raw.jpg",
                                bitmapOptions);
                        cameraBitmap = FileUtil.rotaingImageView(degree,
                                cameraBitmap);
                        FileUtil.saveCutBitmapForCache(ctx, cameraBitmap);
                        CommonUtils.cutPhoto(this, Uri.fromFile(FileUtil.getHeadPhotoFileRaw()), isHeadPic);
                    } catch (Exception e) {
                        // Failures are only logged; the user sees no message.
                        Logs.e("ee", e.toString());
                    }
                }
                break;
            case 2002:
                // Any exception in this case ends it with no message, and the slot is not
                // uploaded.
                try {
                Log.i("data","data"+data);
                if (data != null) {
                    // Each branch does the same for its own slot. It decodes coverPath, shows it
                    // in the tile, and copies it to a slot-named file such as
                    // front_card_iduser_photo_temp.jpg. It then points Configs.newPath at that
                    // copy and uploads under the slot's item code.
                    if (type.equals("front_card_id")) {
                        coverPath = FileUtil.getHeadPhotoDir()
                                + (isHeadPic ? "user_photo_temp.jpg" : "wallpaper.jpg");
                        Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
                        img_front.setImageBitmap(bitmap);
                        FileUtils.copyFile(coverPath, FileUtil.getHeadPhotoDir() + type + "user_photo_temp.jpg");
                        Configs.newPath = new File(FileUtil.getHeadPhotoDir() + type + "user_photo_temp.jpg");
                        uploadFiles("IDCard-Front-001");
                    }
                    if (type.equals("back_card_id")) {
                        coverPath = FileUtil.getHeadPhotoDir()
                                + (isHeadPic ? "user_photo_temp.jpg" : "wallpaper.jpg");
                        Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
                        img_back.setImageBitmap(bitmap);
                        FileUtils.copyFile(coverPath, FileUtil.getHeadPhotoDir() + type + "user_photo_temp.jpg");
                        Configs.newPath = new File(FileUtil.getHeadPhotoDir() + type + "user_photo_temp.jpg");
                        uploadFiles("IDCard-Back-001");
                    }
                    if (type.equals("live_identification")) {
                        coverPath = FileUtil.getHeadPhotoDir()
                                + (isHeadPic ? "user_photo_temp.jpg" : "wallpaper.jpg");
                        Bitmap bitmap = BitmapFactory.decodeFile(coverPath);
                        img_idCard3.setImageBitmap(bitmap);
                        FileUtils.copyFile(coverPath, FileUtil.getHeadPhotoDir() + type + "user_photo_temp.jpg");
                        Configs.newPath = new File(FileUtil.getHeadPhotoDir() + type + "user_photo_temp.jpg");
                        uploadFiles("IDCard-Hand-001");
                    }
                }
                } catch (Exception e) {}
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // connect and AppIndexApi.start are paired with end and disconnect in onStop, which run in
        // reverse order.
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    public Action getIndexApiAction() {
        // Builds a fresh completed VIEW action for a Thing named "BaseInfo Page" on each call.
        // onStart and onStop both call it, so start and end receive equal actions.
        Thing object = new Thing.Builder()
                .setName("BaseInfo Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

}
