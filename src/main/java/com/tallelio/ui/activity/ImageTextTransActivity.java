/*
 * Screen where the user enters text or picks an image, chooses a language pair, a field and a
 * reward, then pays to call a translator. initData fills two PickerViews with language names and
 * restores a JSON draft stored per user id, and onResume fetches the account balance into the
 * amount hint. onCall checks the input against that balance: a reward larger than the balance
 * starts a recharge through payHandler, whose outcome returns over EventBus to onEventMainThread
 * and then to queryHandler; otherwise it uploads any image and opens WaitCallActivity. Picking an
 * image runs the camera or gallery and then a crop, with request codes chaining through
 * onActivityResult into setNewPhoto.
 */
package com.tallelio.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tallelio.AppConfig;
import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.api.ApiHttpClient;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.base.BaseActivity;
import com.tallelio.event.WXPayEvent;
import com.tallelio.ui.widget.ChoiceImageDialog;
import com.tallelio.ui.widget.PickerView;
import com.tallelio.util.AppUtil;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.FileUtil;
import com.tallelio.util.ImageUtil;
import com.tallelio.util.LangsHelper;
import com.tallelio.util.StringUtil;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;
import com.tallelio.wxapi.Util;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageTextTransActivity extends BaseActivity {

    /**
     * selectView is the panel holding both pickers; the title tap listener and selectOk show or
     * hide it.
     */
    @Bind(R.id.ly_select_language)
    View selectView;
    @Bind(R.id.pv1)
    PickerView pv1;
    @Bind(R.id.pv2)
    PickerView pv2;
    @Bind(R.id.ed_trans)
    EditText transView;
    @Bind(R.id.txt_field)
    TextView fieldView;
    @Bind(R.id.img_trans)
    ImageView imageView;
    @Bind(R.id.ed_money)
    EditText moneyView;

    /**
     * Both views come from the top_language layout that initData adds to the action bar;
     * topTxtView holds "source-target" names that onCall splits to get language codes.
     */
    TextView topTxtView;
    CheckBox topStateView;

    ChoiceImageDialog choiceImageDialog;

    /**
     * Set from the recharge order response and later used to query that order's status.
     */
    String trade_no;
    private IWXAPI api;

    private static final String FILE_SAVEPATH = AppConfig.DEFAULT_SAVE_IMAGE_PATH;
    /**
     * Crop output path chosen by getUploadTempFile or restored from the draft; onCall sends an
     * image only when this path is non-empty and protraitBitmap has loaded.
     */
    private String protraitPath = "";
    private File protraitFile;
    private Bitmap protraitBitmap;
    private LayoutInflater mInflater;

    /**
     * Camera output location set by startTakePhoto; origUri is handed to the crop step when
     * request code 1 returns.
     */
    private Uri origUri;
    private String theLarge;
    private Uri cropUri;

    /**
     * Each starts empty, and onCall treats an empty string as "not provided".
     */
    String money = "";
    String fieldId = "";
    String fieldName = "";
    String balance = "";
    String content = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_text_trans;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Registration lets onEventMainThread receive WXPayEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        // The api must be created and registered here before onCall can check the install state or
        // payHandler can call sendReq.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View topView = mInflater.inflate(R.layout.top_language, null);
        topStateView = (CheckBox) topView.findViewById(R.id.top_state);
        topTxtView = (TextView) topView.findViewById(R.id.top_txt);
        initActionBar("", "呼叫");
        topBarCenterLayout.addView(topView);
        choiceImageDialog = ChoiceImageDialog.newInstance();
        // Index 0 opens the gallery; any other index opens the camera.
        choiceImageDialog.setChoiceImageDialogListener(new ChoiceImageDialog.ChoiceImageDialogListener() {
            @Override
            public void onSelected(int index) {
                if (index == 0) {
                    startImagePick();
                } else {
                    startTakePhoto();
                }
            }
        });
        // Each picker gets its own list, so changes to one list never reach the other.
        List<String> data1 = new LinkedList<String>();
        data1.addAll(LangsHelper.getInstance().getAllName());
        List<String> data2 = new LinkedList<String>();
        data2.addAll(LangsHelper.getInstance().getAllName());
        pv1.setData(data1);
        pv2.setData(data2);

        // The stored source and target codes are mapped to names; the title joins them with "-",
        // the separator that onCall later splits on.
        String lang1 = LangsHelper.getInstance().getNameByCode(LangsHelper.getInstance().getTransSourceLanguageCode());
        String lang2 = LangsHelper.getInstance().getNameByCode(LangsHelper.getInstance().getTransTargetLanguageCode());
        topTxtView.setText(lang1 + "-" + lang2);
        pv1.setSelected(lang1);
        pv2.setSelected(lang2);
        // Tapping the title toggles the picker panel and keeps the checkbox state matching its
        // visibility.
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectView.getVisibility() == View.GONE) {
                    selectView.setVisibility(View.VISIBLE);
                    topStateView.setChecked(true);
                } else {
                    selectView.setVisibility(View.GONE);
                    topStateView.setChecked(false);
                }
            }
        });

        // The draft is JSON under "<uid>_last_text_translate"; optString turns missing keys into
        // empty strings, and setNewPhoto reloads the thumbnail from the restored protraitPath.
        String data = AppContext.get(AppContext.getUid() + "_last_text_translate", "");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                transView.setText(jsonObject.optString("content"));
                moneyView.setText(jsonObject.optString("money"));
                fieldId = jsonObject.optString("field_id");
                fieldName = jsonObject.optString("field_name");
                fieldView.setText(fieldName);
                protraitPath = jsonObject.optString("protraitPath");
                setNewPhoto();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the balance on every resume, so the hint and the check in onCall use a fresh
        // value after returning from other screens.
        HttpApi.translation.getPayBalance(aty, AppContext.getUid(), payBalanceResponse);
        hideWaitDialog();
    }


    private final ApiJsonResponse payBalanceResponse = new ApiJsonResponse() {

        @Override
        public void onApiSuccess(JSONObject response) {
            // balance stays the server's string; onCall compares it to money as floats, and an
            // empty balance blocks the call.
            balance = response.optString("balance");
            moneyView.setHint("账户余额" + balance + "元");
        }

    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_call, menu);
        return true;
    }

    @Override
    public void rightButton(View view) {
        super.rightButton(view);
        // The call proceeds only after the user confirms the pay-and-call dialog.
        DialogUtil.getConfirmDialog(aty, "您确定要支付并呼叫在线翻译者吗?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCall();
            }
        }).show();
    }

    /**
     * Checks run in this order: content or image, content length of at most 1000, a positive
     * integer reward, a chosen field, a known balance, then reward against balance. For example,
     * money "30" with balance "25.5" fails the last check and starts a recharge of 30.0 instead of
     * the call, while with balance "50" it goes on to the call.
     */
    public void onCall() {
        money = moneyView.getText().toString().trim();
        content = transView.getText().toString().trim();
        // Content may be empty only when an image is both chosen and loaded.
        if ("".equals(content) && ("".equals(protraitPath) || protraitBitmap == null)) {
            showToast("请输入翻译内容或选择一张图片");
        } else if (content.length() > 1000) {
            showToast("翻译内容太长了，请小于1000字");
        } else if ("".equals(money)) {
            showToast("请输入悬赏金额");
        } else {
            try {
                // The reward must parse as an int, so "12.5" or "abc" shows the toast and returns;
                // the float comparisons below only ever see whole numbers.
                int m = Integer.parseInt(money);
                if (m <= 0) {
                    showToast("请输入悬赏金额");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("请输入悬赏金额");
                return;
            }
            if ("".equals(fieldId)) {
                showToast("请选择领域");
            } else if ("".equals(balance)) {
                showToast("没有可用余额");
            } else if (Float.parseFloat(money) > Float.parseFloat(balance)) {
                showToast("余额不足,先微信充值");
                if (!api.isWXAppInstalled()) {
                    AppContext.showToast("手机中没有安装微信客户端");
                } else {
                    // Payment is offered only when the installed app reports a support level of at
                    // least PAY_SUPPORTED_SDK_INT.
                    boolean isPaySupported = api.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build.PAY_SUPPORTED_SDK_INT;
                    if (!isPaySupported) {
                        AppContext.showToast("您目前版本的微信不支持此功能");
                    } else {
                        HttpApi.pay.wxOrder(ImageTextTransActivity.this, AppContext.getUid(), Float.parseFloat(money), "对话世界充值", "2", payHandler);
                    }
                }
            } else {
                // lang[1] exists only if the title contains a "-", which initData and selectOk
                // always put there.
                String lang[] = topTxtView.getText().toString().split("-");
                final String sourceCode = LangsHelper.getInstance().getCodeByName(lang[0]);
                final String targetCode = LangsHelper.getInstance().getCodeByName(lang[1]);
                TLog.log("翻译 " + sourceCode + ":" + targetCode);
                // With an image, the upload has to finish first so that its server URL and size
                // can go into the intent; the wait dialog stays up until the upload fails or the
                // next screen opens.
                if (!"".equals(protraitPath) && protraitBitmap != null) {
                    File file = new File(protraitPath);
                    try {
                        showWaitDialog("请稍后...");
                        // The size sent is that of the loaded protraitBitmap.
                        HttpApi.file.imageUpload(aty, protraitBitmap.getWidth(), protraitBitmap.getHeight(), file, new ApiJsonResponse() {

                            @Override
                            public void onApiFailure(int code, String msg) {
                                AppContext.showToast("图片上传失败");
                                hideWaitDialog();
                            }

                            @Override
                            public void onApiSuccess(JSONObject response) {
                                String relative_url = response.optString("relative_url");
                                String height = response.optString("image_height");
                                String width = response.optString("image_width");
                                // Server-side URL and size are packed into a JSON string carried
                                // by the picture_url extra.
                                JSONObject imageInfoJsonObject = new JSONObject();
                                try {
                                    imageInfoJsonObject.put("relative_url", relative_url);
                                    imageInfoJsonObject.put("image_height", height);
                                    imageInfoJsonObject.put("image_width", width);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(aty, WaitCallActivity.class);
                                intent.putExtra("source_language", sourceCode);
                                intent.putExtra("target_language", targetCode);
                                intent.putExtra("picture_url", imageInfoJsonObject.toString());
                                intent.putExtra("content", content);
                                intent.putExtra("field_id", fieldId);
                                intent.putExtra("field_name", fieldName);
                                intent.putExtra("money", money);
                                intent.putExtra("protraitPath", protraitPath);
                                startActivity(intent);
                                // finish takes this screen off the back stack, so going back from
                                // WaitCallActivity does not return here.
                                finish();
                            }

                            @Override
                            public void onProgress(long current, long total) {

                            }
                        });
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without an image no upload is needed, and the picture_url and protraitPath
                    // extras are left out.
                    Intent intent = new Intent(aty, WaitCallActivity.class);
                    intent.putExtra("source_language", sourceCode);
                    intent.putExtra("target_language", targetCode);
                    intent.putExtra("content", content);
                    intent.putExtra("field_id", fieldId);
                    intent.putExtra("field_name", fieldName);
                    intent.putExtra("money", money);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * Handles the recharge order: onStart shows the wait dialog, failure hides it and toasts the
     * server message, and success stores trade_no and builds the payment request from prepay_id,
     * nonce_str and timestamp.
     */
    ApiJsonResponse payHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {
            TLog.log("开始充值");
            showWaitDialog("正在充值");
        }

        @Override
        public void onApiFailure(int code, String msg) {
            TLog.log(msg);
            hideWaitDialog();
            AppContext.showToast(msg);
        }

        @Override
        public void onApiSuccess(JSONObject response) {
            String wxurl = "http://wxpay.weixin.qq.com/pub_v2/app/app_pay.php";
            TLog.log("获取订单中...");
            trade_no = response.optString("trade_no");
            final String finalPrepay_id = response.optString("prepay_id");
            final String finalNonce_str = response.optString("nonce_str");
            final String finalTimestamp = response.optString("timestamp");
            RequestParams params = new RequestParams();
            params.put("plat", "android");
            // The PayReq is sent only after this GET succeeds; the response body itself is not
            // read.
            ApiHttpClient.getHttpClient().get(aty, wxurl, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    hideWaitDialog();
                    TLog.log("充值不成功" + s);
                    AppContext.showToast("充值失败");
                }

                @Override
                public void onSuccess(int arg0, Header[] arg1, String arg2) {
                    PayReq request = Util.BuildCallAppParams(finalPrepay_id, finalNonce_str, finalTimestamp);
                    TLog.log("正常调起支付:" + request.sign);
                    // sendReq hands off to the payment app; its result comes back as a WXPayEvent
                    // in onEventMainThread, which hides the wait dialog shown in onStart.
                    api.sendReq(request);
                }
            });
        }
    };

    /**
     * Copies the picker choices into the title that onCall reads, then closes the panel.
     */
    @OnClick(R.id.btn_select_ok)
    public void selectOk() {
        selectView.setVisibility(View.GONE);
        topStateView.setChecked(false);
        TLog.log(pv1.getSelected());
        TLog.log(pv2.getSelected());
        topTxtView.setText(pv1.getSelected() + "-" + pv2.getSelected());
    }

    @OnClick(R.id.btn_select_field)
    public void onSelectField() {
        Intent intent = new Intent(aty, GetFieldsActivity.class);
        // Request code 10 is handled in onActivityResult, which stores the chosen field's id and
        // name.
        startActivityForResult(intent, 10);
    }

    @OnClick(R.id.img_trans)
    public void onSelectImage(ImageView imageView) {
        // Hides the keyboard first so the image dialog is not covered.
        TDevice.hideSoftKeyboard(imageView);
        choiceImageDialog.show(this.getFragmentManager(), "choiceImageDialog");
    }


    // request code 2: gallery pick
    private void startImagePick() {
        // Below API 19 this uses a GET_CONTENT chooser, and from 19 on ACTION_PICK on external
        // images; both return request code 2, which leads to cropping.
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
        }
    }

    // request code 1: camera capture
    private void startTakePhoto() {
        String tempPath = "";
        // tempPath stays empty unless external storage is mounted, and an empty path triggers the
        // toast below.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            tempPath = AppConfig.DEFAULT_SAVE_IMAGE_PATH;
            File temp_dir = new File(tempPath);
            if (!temp_dir.exists()) {
                temp_dir.mkdirs();
            }
        }
        if (StringUtil.isEmpty(tempPath)) {
            showToast("无法保存照片，请检查SD卡是否挂载");
        } else {
            // The name is "tw_" plus a yyyyMMddHHmmss timestamp plus ".jpg", placed under the save
            // directory.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            String filename = "tw_" + formatter.format(curDate) + ".jpg";
            File out = new File(tempPath, filename);

            Uri uri = Uri.fromFile(out);

            this.origUri = uri;
            this.theLarge = tempPath + filename;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Picks the crop output file and, as a side effect, sets protraitPath, protraitFile and
     * cropUri, which setNewPhoto later loads from. The extension is copied from the source image's
     * path and falls back to jpg, so a .png source gives "crop_<timestamp>.png" under
     * FILE_SAVEPATH. Returns null when storage is not mounted.
     */
    private Uri getUploadTempFile(Uri uri) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            Date curDate = new Date(System.currentTimeMillis());
            // A path is first taken from the uri directly, then resolved through the content
            // resolver if that gives nothing.
            String thePath = ImageUtil.getAbsolutePathFromNoStandardUri(uri);
            if (StringUtil.isEmpty(thePath)) {
                thePath = ImageUtil.getAbsoluteImagePath(this, uri);
            }
            String ext = FileUtil.getFileFormat(thePath);
            ext = StringUtil.isEmpty(ext) ? "jpg" : ext;
            String cropFileName = "crop_" + formatter.format(curDate);
            this.protraitPath = FILE_SAVEPATH + cropFileName + "." + ext;
            this.protraitFile = new File(protraitPath);
            cropUri = Uri.fromFile(this.protraitFile);
            return this.cropUri;
        } else {
            showToast("无法保存上传的头像，请检查SD卡是否挂载");
            return null;
        }
    }


    // request code 0: crop
    private void startActionCrop(Uri data) {
        // The crop writes to the file chosen by getUploadTempFile and returns as request code 0.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped here, so every branch below sees only RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Code 10 is the field picker; otherwise code 1 (camera) and code 2 (gallery) go on to
        // crop, and code 0 (crop done) loads the thumbnail.
        if (requestCode == 10) {
            switch (resultCode) {
                case RESULT_OK:
                    try {
                        // A null intent or null extras throws before the assignments, and the
                        // catch leaves the previous field unchanged.
                        Bundle b = data.getExtras();
                        String id = b.getString("id");
                        String name = b.getString("name");
                        fieldId = id;
                        fieldName = name;
                        fieldView.setText(fieldName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } else
            switch (requestCode) {
                case 1:
                    try {
                        startActionCrop(origUri);// 拍照后裁剪
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        // The gallery returns the picked image's uri in data, unlike the camera,
                        // whose output is already known as origUri.
                        startActionCrop(data.getData());// 选图后裁剪
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 0:
                    try {
                        setNewPhoto();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
    }

    private void setNewPhoto() {
        // A non-null protraitBitmap is what onCall takes as "image present", so a failed load here
        // turns the image off for the call.
        this.protraitBitmap = ImageUtil.loadImgThumbnail(protraitPath, 200, 200);
        imageView.setImageBitmap(protraitBitmap);
    }

    /**
     * Receives payment results posted on EventBus; only COMMAND_PAY_BY_WX responses are handled,
     * errCode 0 counts as success, and the user then confirms a status query for trade_no.
     */
    public void onEventMainThread(WXPayEvent event) {
        hideWaitDialog();
        BaseResp resp = event.resp;
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == 0) {
                // Records a successful charge through AppUtil.umengEvent before the status prompt.
                AppUtil.umengEvent(aty, "umeng_charge_sucess");
                DialogUtil.getConfirmDialog(aty, "查看支付状态", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HttpApi.pay.query(aty, trade_no, queryHandler);
                    }
                }).show();
            } else {
                AppContext.showToast("充值失败");
            }
        }
    }

    /**
     * Either outcome opens a result screen: a failure shows the server message in
     * PayResult2Activity, and a success shows the amount in PayResult1Activity.
     */
    ApiJsonResponse queryHandler = new ApiJsonResponse() {
        @Override
        public void onStart() {

        }

        @Override
        public void onApiFailure(int code, String msg) {
            TLog.log(msg);
            Intent intent = new Intent(aty, PayResult2Activity.class);
            intent.putExtra("title", "充值详情");
            intent.putExtra("info", msg);
            startActivity(intent);
        }

        @Override
        public void onApiSuccess(JSONArray response) {
            Intent intent = new Intent(aty, PayResult1Activity.class);
            intent.putExtra("title", "充值详情");
            // money is the reward last read by onCall, which is also the amount the recharge
            // requested.
            intent.putExtra("info", "充值金额￥" + money);
            startActivity(intent);
        }
    };
}
