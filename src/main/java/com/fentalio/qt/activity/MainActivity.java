/*
 * Hosts the web-based point-of-sale page in a WebView and bridges its JavaScript calls to native
 * printing, card and platform payments, file picking and audio playback. The page calls methods on
 * the two bridge objects. Print requests go to whichever printer backend the flags mark as usable,
 * and payment results go back to the page by running named JavaScript functions. USB printer
 * handling is driven by the stored default-printer choice: a broadcast receiver registered on each
 * start reacts to permission, attach, detach and connection-state events and updates the shared
 * connection flags. Audio URLs from the page wait in a queue and are played one after another by a
 * single player.
 */
package com.fentalio.qt.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentalio.bean.Account;
import com.fentalio.bean.AccountEx;
import com.fentalio.bean.BillPrint;
import com.fentalio.bean.BillingPayWay;
import com.fentalio.bean.Course;
import com.fentalio.bean.PayWay;
import com.fentalio.bean.ProductInfo;
import com.fentalio.bean.ServiceInfo;
import com.fentalio.gprinter.DeviceConnFactoryManager;
import com.fentalio.gprinter.GpPrinterUtil;
import com.fentalio.gprinter.PrinterCommand;
import com.fentalio.gprinter.ThreadPool;
import com.fentalio.gprinter.Utils;
import com.fentalio.hprtprinter.HprtPrinterUtil;
import com.fentalio.pos.UMSAppPayUtil;
import com.fentalio.pos.UMSData;
import com.fentalio.pos.UMSPayInterface;
import com.fentalio.pos.UMSPayUtil;
import com.fentalio.pos.UMSPrintUtils;
import com.fentalio.pos.UMSTransData;
import com.fentalio.pos.bean.Bill;
import com.fentalio.qt.App;
import com.fentalio.qt.BuildConfig;
import com.fentalio.qt.R;
import com.fentalio.sunmi.Config;
import com.fentalio.sunmi.Request;
import com.fentalio.sunmi.ResultReceiver;
import com.fentalio.sunmi.SunMiPrinterUtil;
import com.fentalio.utils.CommonUtil;
import com.fentalio.utils.Constant;
import com.fentalio.utils.DateUtils;
import com.fentalio.utils.DeviceUtils;
import com.fentalio.utils.ImageUtils;
import com.fentalio.utils.LogUtil;
import com.fentalio.utils.NumberUtils;
import com.fentalio.utils.PreferencesUtils;
import com.fentalio.utils.ZXMPrinter;
import com.fentalio.utils.ZXMUtil;
import com.fentalio.utils.ZiCoxPrinter;
import com.fentalio.widget.LJWebView;
import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;
import com.hjq.toast.ToastUtils;
import com.sunmi.externalprinterlibrary.api.ConnectCallback;
import com.sunmi.externalprinterlibrary.api.PrinterException;
import com.sunmi.externalprinterlibrary.api.SunmiPrinter;
import com.sunmi.externalprinterlibrary.api.SunmiPrinterApi;
import com.sunmi.payment.PaymentService;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.renlelor.cashiersdk.Cashier;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import print.Print;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Implements the WebView file-chooser and page-finished callbacks and the UMS result interface, so
 * picker requests, splash hiding and bank transaction results are all handled on this activity.
 */
public class MainActivity extends AppCompatActivity implements LJWebView.OpenFileChooserCallBack, LJWebView.PageListener, UMSPayInterface {

    /**
     * Outer log tag; the two bridge classes declare their own TAG, which hides this one inside
     * them.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Print-type values passed to the Bluetooth fallback; the card values match the JsObject
     * constants of the same names, so either set compares the same way.
     */
    public static final String PRINT_TYPE_CASH = "cash";
    public static final String PRINT_TYPE_CARD_SELL = "cardSell";
    public static final String PRINT_TYPE_CARD_TOPUP = "cardTopup";
    /**
     * Multi-file callback from onShowFileChooser; it must get exactly one value, either a picked
     * Uri in onActivityResult or null in onResume.
     */
    private ValueCallback<Uri[]> mUploadMsg5;
    /**
     * Single-file callback from openFileChooserCallBack, kept and cleared under the same rule as
     * mUploadMsg5.
     */
    private ValueCallback<Uri> mUploadMsg4;
    /**
     * Time of the last back press in epoch milliseconds; it starts at 0, so the first press is
     * always outside the exit window.
     */
    public long currentTime;
    private Handler handler;
    /**
     * Set in onCreate from the model check; it makes printCash and printCardSell fall through to
     * the woyouService receipt builders.
     */
    private boolean isT2 = false;
    /**
     * Copied from BuildConfig.IS_ZXM; when true, both print routes go to ZXMUtil first and
     * printBill checks for paper before anything else.
     */
    private boolean isZXM = false;
    private final String MODEL_SUNMI_T2 = "";

    /**
     * Preferences key for the chosen printer kind; the receiver, the delayed connect and the
     * change-printer button read it again each time, so a change applies at once.
     */
    private static final String DEFAULT_PRINT = "DefaultPrint";

    /**
     * ZXM printer, created and connected once in onCreate; it stays null when construction fails,
     * which hasPaper reports.
     */
    ZXMPrinter printer;
    private ResultReceiver resultReceiver;
    LJWebView showWV;
    RelativeLayout rlWelcome;
    TextView tvVersion;
    Button btnRefresh;

    /**
     * Maps a hex product-id string to a hex vendor-id string; isCurrentDeviceConnected parses both
     * sides with radix 16 to recognise attached cameras.
     */
    HashMap<String, String> cameraMap = new HashMap<String, String>(16);

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        // Set before checkPermission and any showMsg call, because showMsg posts through this
        // main-thread handler.
        super.onCreate(savedInstanceState);
        handler = new Handler();

        // The permission request is asynchronous, so the rest of setup continues whether or not
        // the user has granted anything yet.
        checkPermission();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_h5);

        showWV = findViewById(R.id.showWV);
        rlWelcome = findViewById(R.id.rl_welcome);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);//设置背景透明
        showWV.setJavaScriptEnabled(true); // 设置支持javascript脚本
        showWV.setBuiltInZoomControls(false);
        showWV.setSupportZoom(true); // 支持缩放功能
        showWV.setJavaScriptCanOpenWindowsAutomatically(true);
        showWV.setLoadWithOverviewMode(true);
        showWV.setUseWideViewPort(true);
        showWV.setSupportMultipleWindows(true);
        showWV.setLoadsImagesAutomatically(true);
        showWV.setLightTouchEnabled(true);
        showWV.setDomStorageEnabled(true);
        showWV.setScrollbarFadingEnabled(false);
        showWV.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // 音频自动播放
        showWV.setMediaPlaybackRequiresUserGesture(false);

        showWV.setOpenFileChooserCallBack(this);
        // These two registrations route WebView picker requests to this activity's chooser methods
        // and the page-finished event to onPageFinished, which hides the splash.
        showWV.setPageListener(this);

        // 注册js交互
        showWV.addJavascriptInterface(new JsObject(), "sunmiPrint");
        // The page reaches native code through these two names; the bridge methods post any UI
        // work through handler instead of touching views directly.
        showWV.addJavascriptInterface(new JsInterface(), "androidInterface");

        String model = CommonUtil.getModel();
        String deviceId = "";
        // When the model check matches, isT2 is set and the model is replaced with "sunmi" before
        // it is sent as devType in the page URL.
        if (CommonUtil.isNotNull(model) && model.contains(MODEL_SUNMI_T2)) {
            model = "sunmi";
            isT2 = true;
        }
        // ZXM builds initialise Cashier before reading the device serial and connect the ZXM
        // printer once; a failure is only logged and shown, and printing later goes through
        // hasPaper.
        if (BuildConfig.IS_ZXM) {
            isZXM = true;
            Cashier.init(getApplicationContext());
            deviceId = ZXMUtil.getSerialNumber(this);
            try {
                printer = new ZXMPrinter(MainActivity.this);
                printer.connectPrinter();
            } catch (Exception e) {
                e.printStackTrace();
                showMsg("");
            }
        } else {
            deviceId = CommonUtil.getSerialNumber();
        }

        // The page URL query carries the current datetime, the device serial and the possibly
        // rewritten model as devType.
        String param = "" + DateUtils.currentDatetime() + "&deviceId=" + deviceId + "&devType=" + model + "";
        LogUtil.e("param", param);
        // url is captured by the refresh listener below, so it must stay effectively final for
        // that anonymous class to compile.
        String url = "https://pos.example" + param;
        LogUtil.e("param url", url);
        showWV.loadUrl(url);

        // The print service is both started and bound; woyouService stays null until
        // connService.onServiceConnected runs, so T2 printing needs that connection first.
        if (model.contains("")) {
            Intent intent = new Intent();
            intent.setPackage("");
            intent.setAction("");
            startService(intent);
            bindService(intent, connService, Context.BIND_AUTO_CREATE);
        }

        LogUtil.e("systeminfo", CommonUtil.getSystemInfo());
        tvVersion = findViewById(R.id.tvVersion);
        // tvVersion is null-checked because the layout may lack it; it shows the app version name
        // plus the system info string.
        if (tvVersion != null) {
            tvVersion.setText("" + DeviceUtils.getVersionName(this) + "  " + CommonUtil.getSystemInfo());
        }
        btnRefresh = findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the same URL built at startup, including the datetime captured then, not
                // a fresh one.
                showWV.loadUrl(url);
            }
        });

        // The payment result receiver is registered only for platform-pay builds; a failure here
        // is logged so the activity still starts.
        if (App.isSunmiPay) {
            try {
                registerResultReceiver();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final Button button = findViewById(R.id.btn_change_printer);
        button.setText("" + PreferencesUtils.getInstance().getString(DEFAULT_PRINT));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("".equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
                    PreferencesUtils.getInstance().commitString(DEFAULT_PRINT, "");
                } else {
                    PreferencesUtils.getInstance().commitString(DEFAULT_PRINT, "");
                }
                // Reads the stored value back after the commit, so the toast and the button label
                // show what was actually persisted.
                showMsg(PreferencesUtils.getInstance().getString(DEFAULT_PRINT));
                button.setText("" + PreferencesUtils.getInstance().getString(DEFAULT_PRINT));
            }
        });

        initCameraMap();
        // Set last in onCreate; connectUsbPrinter relies on it, and onStart, which runs after
        // onCreate, is what first triggers the USB connect path.
        usbManager = (UsbManager) this.getSystemService(USB_SERVICE);
    }

    /**
     * Can run several times (every onStart and after setDefaultPrint), so any earlier receiver is
     * unregistered before createPrintBroadcastReceiver replaces the field; otherwise the old
     * instance would stay registered and react as well.
     */
    private void registerGpPrinterReceiver() {
        LogUtil.d("");
        if (mGpBroadcastReceiver != null) {
            unregisterReceiver(mGpBroadcastReceiver);
        }
        createPrintBroadcastReceiver();
        IntentFilter filter;
        // The permission action chosen here matches the action of the PendingIntent each connect
        // path uses: connectHprtUsbPrinter uses ACTION_USB_PERMISSION_HPRT and connectUsbPrinter
        // uses ACTION_USB_PERMISSION.
        if ("".equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
            filter = new IntentFilter(ACTION_USB_PERMISSION_HPRT);
        } else {
            filter = new IntentFilter(ACTION_USB_PERMISSION);
        }
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_QUERY_PRINTER_STATE);
        filter.addAction(ACTION_CONN_STATE);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        registerReceiver(mGpBroadcastReceiver, filter);
        // 先检查当前有没有连上
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Attach broadcasts only cover devices plugged in later, so after 1000 ms this
                // connects whatever is already attached, picking HPRT, Sunmi NT or GP from the
                // preference read at that moment.
                if ("".equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
                    connectHprtUsbPrinter();
                } else if (Constant.PRINT_USB_SUNMI_NT.equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
                    connectSunmiUsbPrinter();
                } else {
                    MainActivity.this.connectGpUsbPrinter();
                }
            }
        }, 1000);
    }

    /**
     * Keys are product ids and values are vendor ids, both as hexadecimal text; for example "0404"
     * parses to 1028.
     */
    private void initCameraMap() {
        cameraMap.put("0501", "");
        cameraMap.put("0403", "");
        cameraMap.put("0505", "");

        cameraMap.put("", "");
        cameraMap.put("", "");
        cameraMap.put("0605", "");
        cameraMap.put("0606", "");
        cameraMap.put("0509", "");
        cameraMap.put("0609", "");

        cameraMap.put("0404", "");
        cameraMap.put("0203", "");
        cameraMap.put("0300", "");
        cameraMap.put("0202", "");

        cameraMap.put("0004", "");

        cameraMap.put("", "");
        cameraMap.put("", "");
    }

    /**
     * Every broadcast with the payment result action is passed as text to sunmiPayResult, which
     * forwards it to the page; the receiver is unregistered in onDestroy.
     */
    private void registerResultReceiver() {
        resultReceiver = new ResultReceiver(new ResultReceiver.ResultCallback() {
            @Override
            public void callback(String resultData) {
                LogUtil.d("", resultData);
                sunmiPayResult(resultData);
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("sunmi.payment.action.result");
        registerReceiver(resultReceiver, filter);
    }

    public void clickBackExit() {
        // Two presses within 2000 ms exit: a press at 10000 stores that time, and a press at 11500
        // gives 1500, which is at most 2000, so finish runs. The toast and timestamp update still
        // run on that exiting press.
        if ((System.currentTimeMillis() - currentTime) <= 2000) {
            finish();
        }
        ToastUtils.show("再按一次退出" + getString(R.string.app_name));
        currentTime = System.currentTimeMillis();
    }

    public void showMsg(final String msg) {
        // The toast appears after a 1000 ms delay; posting to the main-thread handler lets bridge
        // and callback threads call this, and messages are shown one per call without merging.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(msg);
            }
        }, 1000);
    }

    public void showAlertDialog(String msg) {
        // Shows a dialog through UMSPayUtil instead of a toast; the renew path uses it for error
        // text.
        UMSPayUtil.showMsg(MainActivity.this, msg);
    }

    @Override
    public boolean onKeyDown(int pKeyCode, KeyEvent pKeyEvent) {
        // Back is always consumed here, so it never navigates the WebView history; only the
        // double-press rule in clickBackExit can close the activity.
        if (pKeyCode == KeyEvent.KEYCODE_BACK) {
            clickBackExit();
            return true;
        }
        return super.onKeyDown(pKeyCode, pKeyEvent);
    }

    /**
     * 检查权限
     */
    private void checkPermission() {
        // If any of the five permissions is missing, all five are requested together with request
        // code 1.
        if (!(hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.CAMERA)) ||
                !(hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) && hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) ||
                !(hasPermission(Manifest.permission.BLUETOOTH))) {
            requestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH
            );
        }
    }

    public boolean hasPermission(String manifestPermission) {
        // True only when the permission is currently granted to this app.
        return ActivityCompat.checkSelfPermission(this, manifestPermission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissions(String... manifestPermission) {
        ActivityCompat.requestPermissions(this, manifestPermission, 1);
    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMsg4 = uploadMsg;
        ImageUtils.showImageSelector(MainActivity.this);
    }


    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true tells the WebView that filePathCallback will be answered later, which
        // onActivityResult or onResume does.
        mUploadMsg5 = filePathCallback;
        ImageUtils.showImageSelector(MainActivity.this);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // When the picker returns no data, neither branch runs and the pending chooser callbacks
        // stay set; onResume, which runs after this method on return, then answers them with null.
        if (null != data) {
            switch (requestCode) {
                case ImageUtils.REQUEST_IMAGE: // 选择图片
                    ArrayList<String> resultList = data.getStringArrayListExtra("select_result");
                    //对返回的图片地址集合进行处理
                    if (resultList == null || resultList.size() == 0) {
                        Toast.makeText(this, "所选照片无效，请重新选择", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (mUploadMsg4 == null && mUploadMsg5 == null) {
                        Toast.makeText(this, "您手机的安卓版本不支持图片上传", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Only the first selected path is uploaded, even when the selector returns
                    // several.
                    String sdpath = resultList.get(0);
                    Log.d("AndyOn", "" + sdpath);
                    try {
                        File file = new File(sdpath);
                        Uri uri = Uri.fromFile(file);
                        Log.d("AndyOn", "" + uri.toString());
                        //毫无意义，只是为了重新编码
                        Uri myUri = Uri.parse(Uri.decode(uri.toString()));
                        Log.d("AndyOn", "" + myUri.toString());
                        if (mUploadMsg4 != null) mUploadMsg4.onReceiveValue(myUri);
                        if (mUploadMsg5 != null) mUploadMsg5.onReceiveValue(new Uri[]{myUri});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both callbacks are cleared even when delivery threw, so onResume does not
                    // send a second value to an already answered chooser.
                    mUploadMsg4 = null;
                    mUploadMsg5 = null;
                    break;
                // The UMS result is JSON in the "result" extra. Success needs resultCode "0", a
                // transData object and resCode "00" with the matching channel name; every other
                // case is reported to the page as a failure carrying transData or the whole
                // message.
                case REQUEST_CODE_UMS_PAY:
                    String result = data.getStringExtra("result");
                    LogUtil.e(TAG, result);
                    UMSData msg = JSON.parseObject(result, UMSData.class);
                    if ("0".equals(msg.getResultCode())) {
                        UMSTransData transData = msg.getTransData();
                        if (transData != null) {
                            Log.d(TAG, "" + transData.getResCode() + " - " + JSON.toJSONString(transData));
                            if ("00".equals(transData.getResCode()) && "".equals(transData.getTransChnName())) {
                                bankConsumeSuccess(JSON.toJSONString(transData));
                            } else if (!CommonUtil.isNull(transData.getResCode()) && !CommonUtil.isNull(transData.getResDesc())) {
                                bankConsumeFailed(JSON.toJSONString(transData));
                            } else {
                                bankConsumeFailed(JSON.toJSONString(transData));
                            }
                        } else {
                            bankConsumeFailed("");
                        }
                    } else {
                        bankConsumeFailed(JSON.toJSONString(msg));
                    }
                    break;

            }
        }
        // Called for every request code, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any callback still pending when the activity resumes is answered with null, which
        // releases the WebView chooser after a cancelled or empty pick.
        if (mUploadMsg4 != null) {
            mUploadMsg4.onReceiveValue(null);
            mUploadMsg4 = null;
        }

        if (mUploadMsg5 != null) {
            mUploadMsg5.onReceiveValue(null);
            mUploadMsg5 = null;
        }
    }

    /**
     * 页面跳转完成，即关闭欢迎页面
     */
    @Override
    public void onPageFinished() {
        // The splash and version text are hidden once the page reports it has finished; the
        // refresh button can reload the page later.
        if (rlWelcome != null) {
            rlWelcome.setVisibility(View.GONE);
            tvVersion.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the script in the page and only logs its return value; callers here reach it on the
     * main thread, from onActivityResult, the result receiver or a handler post.
     */
    private void evaluateJavascript(String jsCmd){
        showWV.evaluateJavascript(jsCmd, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                LogUtil.e(TAG, "" + s);
            }
        });
    }

    @Override
    public void payForSoftwareRenewSuccess(String msg) {
        // msg is inserted as-is, so it must already be a JavaScript expression such as JSON text:
        // with msg {"code":0} the page runs payForSoftwareRenewSuccess("android", {"code":0}).
        String jsCmd ="payForSoftwareRenewSuccess(\"android\", " + msg + ")";
        LogUtil.e(TAG, jsCmd);
        evaluateJavascript(jsCmd);
    }

    @Override
    public void payForSoftwareRenewFailed(String msg) {
        String jsCmd ="payForSoftwareRenewFailed(\"android\", " + msg + ")";
        LogUtil.e(TAG, jsCmd);
        evaluateJavascript(jsCmd);
    }

    @Override
    public void bankConsumeSuccess(String msg) {
        // The bank callbacks follow the same pattern, a fixed "android" first argument followed by
        // msg inserted unchanged as the second.
        String jsCmd = "bankConsumeSuccess(\"android\", " + msg + ")";
        LogUtil.e(TAG, jsCmd);
        evaluateJavascript(jsCmd);
    }

    @Override
    public void bankConsumeFailed(String msg) {
        String jsCmd = "bankConsumeFailed(\"android\", " + msg + ")";
        LogUtil.e(TAG, jsCmd);
        evaluateJavascript(jsCmd);
    }

    @Override
    public void bankCancelSuccess(String msg) {
        String jsCmd = "bankCancelSuccess(\"android\", " + msg + ")";
        LogUtil.e(TAG, jsCmd);
        evaluateJavascript(jsCmd);
    }

    @Override
    public void bankCancelFailed(String msg) {
        String jsCmd = "bankCancelFailed(\"android\", " + msg + ")";
        LogUtil.e(TAG, jsCmd);
        evaluateJavascript(jsCmd);
    }

    @Override
    public void bankRefundSuccess(String msg) {
        String jsCmd = "bankRefundSuccess(\"android\", " + msg + ")";
        LogUtil.e(TAG, jsCmd);
        evaluateJavascript(jsCmd);
    }

    @Override
    public void bankRefundFailed(String msg) {
        String jsCmd = "bankRefundFailed(\"android\", " + msg + ")";
        LogUtil.e(TAG, jsCmd);
        evaluateJavascript(jsCmd);
    }

    private void sunmiPayResult(String msg) {
        // Unlike the bank callbacks, the receiver text goes through toJsonArgument, so plain text
        // reaches the page as a JavaScript string instead of being inserted raw.
        String jsCmd ="sunmiPayResult(\"android\", " + toJsonArgument(msg) + ")";
        LogUtil.e(TAG, jsCmd);
        evaluateJavascript(jsCmd);
    }

    /**
     * Turns text into a JavaScript argument: null gives null; {"a":1} parses as an object and is
     * written back as JSON; abc or 123 parse to a non-object value and are returned quoted;
     * malformed text such as "{" throws, is logged and is quoted too. Text after the first
     * complete value is dropped, so {} x gives {}.
     */
    private static String toJsonArgument(String msg) {
        if (msg == null) {
            return "null";
        }
        try {
            Object value = new JSONTokener(msg).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JSONObject.quote(msg);
    }

    /**
     * Runs only the first loopPlayMedia call off the main thread; later tracks start from the
     * player's completion callback, not from new tasks.
     */
    class BaseAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            loopPlayMedia();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * 交互接口对象
     */
    public class JsObject {
        /**
         * These constants hide the outer ones of the same names inside this class; the card print
         * values are equal to the outer ones.
         */
        private static final String TAG = "jsonStr";
        private static final String TRANS_AMT = "";
        private static final String TRANS_URL = "url";
        private static final String PRINT_TYPE = "printType";
        private static final String PRINT_TYPE_CARD_SELL = "cardSell";
        private static final String PRINT_TYPE_CARD_TOPUP = "cardTopup";

        @JavascriptInterface
        public void printBill(String data) {

            // The ZXM paper check comes first; if it fails, hasPaper has already shown a toast and
            // nothing is printed or parsed.
            try {
                if (isZXM && !hasPaper()) {
                    return;
                }
                LogUtil.d("jsonStr", data);
                // A null data argument throws here and is caught by the general handler below,
                // which shows a toast.
                LogUtil.e("jsonStr", "" + data.length());
                // Removes every backslash, which undoes the escaping when the page sends JSON as
                // an encoded string; a backslash inside a real value is lost too.
                String jsonStr = data.replace("\\", "");
                if (CommonUtil.isNull(jsonStr)) {
                    showMsg("打印数据为空");
                    return;
                }
                // Strips one surrounding quote on each side: the received text
                // "{\"billId\":\"1\"}", with its outer quotes, becomes {"billId":"1"} after the
                // backslash removal and these two trims. A bare "" passes the empty check above,
                // becomes empty here and then fails parsing inside the try.
                if (jsonStr.startsWith("\"")) {
                    jsonStr = jsonStr.substring(1);
                    LogUtil.d("jsonStr", jsonStr);
                }
                if (jsonStr.endsWith("\"")) {
                    jsonStr = jsonStr.substring(0, jsonStr.length() - 1);
                    LogUtil.e("jsonStr", jsonStr);
                }
                // The same text is parsed twice: once into BillPrint for printing and once with
                // org.json just to read printType.
                BillPrint billPrint = JSON.parseObject(jsonStr, BillPrint.class);
                JSONObject jsonObject = new JSONObject(jsonStr);
                // With no printType the bill prints as cash; cardSell and cardTopup use the card
                // layout, and any other value only shows a toast.
                if (jsonObject.has(PRINT_TYPE)) {
                    String printType = jsonObject.getString(PRINT_TYPE);
                    LogUtil.d(PRINT_TYPE, printType);
                    if (PRINT_TYPE_CARD_SELL.equals(printType)) {
                        printCardSell(billPrint, PRINT_TYPE_CARD_SELL);
                    } else if (PRINT_TYPE_CARD_TOPUP.equals(printType)) {
                        printCardSell(billPrint, PRINT_TYPE_CARD_TOPUP);
                    } else {
                        showMsg("不支持的打印类别 ： " + printType);
                    }
                } else {
                    printCash(billPrint);
                }

            } catch (JSONException e) {
                showMsg("");
                e.printStackTrace();
            }
            catch (Exception e) {
                showMsg("");
                e.printStackTrace();
            }
        }

        /**
         * 显示支付二维码
         * @param data
         */
        @JavascriptInterface
        public void showPayQrCode(String data) {
            sendZxmMessage(data, true);
        }

        /**
         * 隐藏支付二维码
         * @param data
         */
        @JavascriptInterface
        public void hidePayQrCode(String data) {
            sendZxmMessage(data, false);
        }

        /**
         * 发送ZXM消息
         * @param data
         */
        private void sendZxmMessage(String data, boolean isShow) {

            // Does nothing on non-ZXM builds. Invalid JSON makes getJSONObject show a toast and
            // return null, which ends the call here.
            LogUtil.e(TAG, "sendZxmMessage " + data);
            if (!isZXM) {
                LogUtil.e(TAG, "");
                return;
            }

            JSONObject jsonObject = getJSONObject(data);
            if (jsonObject == null) {
                return;
            }

            // A missing amount key gives "0"; the same URL and amount pair either shows or cancels
            // the cashier message, depending on isShow.
            String transAmt = jsonObject.has(TRANS_AMT) ? jsonObject.optString(TRANS_AMT) : "0";
            String transUrl = jsonObject.has(TRANS_URL) ? jsonObject.optString(TRANS_URL) : "";
            if (isShow) {
                Cashier.addMessage(transUrl, transAmt);
            } else {
                Cashier.cancelMessage(transUrl, transAmt);
            }
        }
    }

    /**
     * 交互接口对象
     */
    public class JsInterface {
        private static final String TAG = "JsInterface";
        private static final String TRANS_AMT = "";
        private static final String EXT_ORDER_NO = "";
        private static final String APP_TYPE = "appType";
        private static final String TRANS_TYPE = "transType";
        private static final String FACE_SUPPORT = "FaceSupport";

        @JavascriptInterface
        public void setDefaultPrint(String data) {
            LogUtil.e(TAG, "" + data);
            // The choice is saved first, so the receiver and the delayed connect below both read
            // the new value.
            PreferencesUtils.getInstance().commitString(DEFAULT_PRINT, data);
            // The handler runs posts in order, so closePrinter (unregistering the receiver and
            // clearing the flags) finishes before the delayed re-registration below. That then
            // waits another 1000 ms before connecting, about two seconds in total.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    closePrinter();
                }
            });
            // Only the USB printer kinds get the receiver back; for any other choice it stays
            // unregistered until the next onStart.
            if ("".equals(data) || "".equals(data) || Constant.PRINT_USB_SUNMI_NT.equals(data)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        registerGpPrinterReceiver();
                    }
                }, 1000);
            }
        }

        @JavascriptInterface
        public String getDefaultPrint() {
            // Returned synchronously to the page as the raw stored string.
            String printer = PreferencesUtils.getInstance().getString(DEFAULT_PRINT);
            LogUtil.e(TAG, "getDefaultPrint : " + printer);
            return printer;
        }

        /**
         * 续费
         */
        @JavascriptInterface
        public void payForSoftwareRenew(String data) {
            LogUtil.e(TAG, data);
            // Empty input is rejected with a toast; parse or payment errors are shown as a dialog
            // with the exception message.
            if (CommonUtil.isNull(data)) {
                showMsg("续费参数不能为空");
                return;
            }
            try {
                Bill bill = JSON.parseObject(data, Bill.class);
                UMSAppPayUtil.getInstance().payForSoftwareRenew(MainActivity.this, bill);
            } catch (Exception e) {
                showAlertDialog("" + e.getMessage());
            }
        }

        /**
         * 银行消费
         * @param data
         */
        @JavascriptInterface
        public void bankConsume(String data) {
            LogUtil.e(TAG, data);
            JSONObject jsonObject = getJSONObject(data);
            if (jsonObject == null) {
                return;
            }
            // A missing amount key becomes "0" and a missing order key becomes null before both
            // are handed to UMSPayUtil.doConsume.
            String amt = jsonObject.has(TRANS_AMT) ? jsonObject.optString(TRANS_AMT) : "0";
            String extOrderNo = jsonObject.has(EXT_ORDER_NO) ? jsonObject.optString(EXT_ORDER_NO) : null;

            UMSPayUtil.doConsume(MainActivity.this, amt, extOrderNo);
        }

        /**
         * 银行消费撤销
         * @param data
         */
        @JavascriptInterface
        public void bankCancel(String data) {
            LogUtil.e(TAG, data);
            UMSPayUtil.doCancel(MainActivity.this, "", "");
        }

        /**
         * 银行退货
         * @param data
         */
        @JavascriptInterface
        public void bankRefund(String data) {
            LogUtil.e(TAG, data);
            UMSPayUtil.doRefund(MainActivity.this, "", "", "", "");
        }

        /**
         * 平台支付
         * @param data
         */
        @JavascriptInterface
        public void sunmiPay(String data) {
            LogUtil.e(TAG, data);
            // Invalid or absent JSON yields null here and ends the call with a toast.
            JSONObject jsonObject = getJSONObject(data);
            if (jsonObject == null) {
                showMsg("支付参数不能为空");
                return;
            }
            String transAmt = jsonObject.has(TRANS_AMT) ? jsonObject.optString(TRANS_AMT) : "0";
            String extOrderNo = jsonObject.has(EXT_ORDER_NO) ? jsonObject.optString(EXT_ORDER_NO) : null;
            String appType = jsonObject.has(APP_TYPE) ? jsonObject.optString(APP_TYPE) : null;
            String transType = jsonObject.has(TRANS_TYPE) ? jsonObject.optString(TRANS_TYPE) : null;

            // FaceSupport is answered locally without a payment call: resultCode reflects whether
            // isCurrentDeviceConnected finds a known camera, and the result is posted to the main
            // thread before going to the page through sunmiPayResult.
            if (FACE_SUPPORT.equals(transType)) {
                try {
                    JSONObject resultJson = new JSONObject();
                    if (isCurrentDeviceConnected()) {
                        resultJson.put("resultCode", "");
                        resultJson.put("resultMsg", "");
                    } else {
                        resultJson.put("resultCode", "FACE_NOT_SUPPORT");
                        resultJson.put("resultMsg", "");
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sunmiPayResult(resultJson.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    showMsg("检测人脸失败");
                }
                return;
            }
            // appId is always this app's package name; appType and transType come from the page
            // and may be null when absent.
            Request request = new Request();
            request.appType = appType;
            request.appId = MainActivity.this.getPackageName();
            request.transType = transType;
            long amount = 0L;
            // The amount must be a whole number in text: "1250" gives 1250, while "12.50" or a
            // missing value throws, is logged, and leaves 0.
            try {
                amount = Long.parseLong(transAmt);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For transType "09" the page's order number is sent as the original order id; for
            // every other type it fills both orderId and businessId.
            if ("09".equals(transType)) {
                request.oriOrderId = extOrderNo;
            } else {
                request.orderId = extOrderNo;
                request.businessId = extOrderNo;
            }
            request.amount = amount;
            Config config = new Config();
            config.processDisplay = true;
            config.resultDisplay = true;
            config.printTicket = true;
            config.printIdType = "";
            config.remarks = "";
            request.config = config;
            // The request is serialized to JSON and passed to callPayment; its failure callback
            // re-initialises the service.
            String reqParam = JSON.toJSONString(request);
            callPayment(reqParam);
        }

        /**
         * 播放音乐
         * @param data
         */
        @JavascriptInterface
        public void playMusic(String data) {
            LogUtil.d(TAG, "playMusic = " + data);
            // A concurrent queue is used because the bridge thread adds entries while player
            // callbacks poll them.
            if (mediaQueue == null) {
                mediaQueue = new ConcurrentLinkedQueue<>();
            }
            mediaQueue.add(data);
            // Only the first call while idle starts playback; later calls just enqueue, and each
            // completion polls the next URL. For example, three quick calls play three tracks in
            // order, and isPlaying returns to false once the queue is empty.
            if (!isPlaying) {
                isPlaying = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The AsyncTask is started from the main thread through handler.
                        new BaseAsyncTask().execute();
                    }
                });
            }
        }
    }

    /**
     * Returns null instead of throwing when data is not a JSON object, after showing data in a
     * toast; every caller checks for null.
     */
    private JSONObject getJSONObject(String data) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            showMsg("" + data);
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Backends are tried in fixed order: ZXM, a connected GP printer, a connected HPRT printer, a
     * UMS device, a connected Sunmi NT, the T2 service, then Bluetooth device listing. The first
     * true flag wins, so with both GP and HPRT connected GP prints; printCardSell keeps the same
     * order.
     */
    private void printCash(BillPrint billPrint) {
        if (isZXM) {
            ZXMUtil.printCash(printer, billPrint);
        } else if (isGpPrinterConnected) {
            GpPrinterUtil.printCash(billPrint, printerId);
        } else if (isHprtConnected) {
            HprtPrinterUtil.printCash(billPrint);
        } else if (UMSPayUtil.isUMS(this)) {
            UMSPrintUtils.deviceServiceLogin(this, UMSPrintUtils.buildCashText(billPrint));
        } else if (isSunMiNt210) {
            SunMiPrinterUtil.printCash(billPrint);
        } else if (isT2) {
            printCashT2(billPrint);
        } else {
            //调用平板蓝牙连接打印机
            ZiCoxPrinter.listBluetoothDevice(MainActivity.this, billPrint, PRINT_TYPE_CASH);
        }
    }

    /**
     * 卡销售打印
     */
    private void printCardSell(BillPrint billPrint, String printType) {
        // Same backend order as printCash, with printType passed through so each backend can
        // choose the sell or top-up layout.
        if (isZXM) {
            ZXMUtil.printCardSell(printer, billPrint, printType);
        } else if (isGpPrinterConnected) {
            GpPrinterUtil.printCardSell(billPrint, printType, printerId);
        } else if (isHprtConnected) {
            HprtPrinterUtil.printCardSell(billPrint, printType);
        } else if (UMSPayUtil.isUMS(this)) {
            UMSPrintUtils.deviceServiceLogin(this, UMSPrintUtils.buildCardSellText(billPrint, printType));
        } else if (isSunMiNt210) {
            SunMiPrinterUtil.printCardSell(billPrint, printType);
        } else if (isT2) {
            printCardSellT2(billPrint, printType);
        } else {
            //调用平板蓝牙连接打印机
            ZiCoxPrinter.listBluetoothDevice(MainActivity.this, billPrint, printType);
        }
    }

    /**
     * Builds the receipt as a sequence of woyouService calls: a centred, bold, size 36 header,
     * then a left-aligned size 32 body, optional account and payment sections, a footer and a
     * paper cut. A RemoteException at any step stops the rest and shows a toast.
     */
    private void printCardSellT2(BillPrint billPrint, String printType) {
        try {
            woyouService.setAlignment(1, null);
            woyouService.setFontSize(36, null);
            String typeName = PRINT_TYPE_CARD_SELL.equals(printType) ? "" : "";
            String createDate = billPrint.getDateText();
            setBoldOn(true);
            setLineHeight(34);
            printText(billPrint.getCurShop().getName());
            printText(typeName + "");
            setBoldOn(false);
            setLineHeight(0);
            woyouService.lineWrap(1, null);
            printSplit();
            woyouService.setFontSize(32, null);
            woyouService.setAlignment(0, null);
            printText(typeName + "" + billPrint.getBillId());
            printText(typeName + "" + createDate);
            printText("" + CommonUtil.formatSunMiPrintString(billPrint.getUserName()));
            printText("" + CommonUtil.formatSunMiPrintString(billPrint.getCardNo()));
            printText("" + CommonUtil.formatSunMiPrintString(billPrint.getCardTypeName()));
            // The top-up receipt gets one extra line, empty when the bill has no store type text.
            if (PRINT_TYPE_CARD_TOPUP.equals(printType)) {
                printText("" + (CommonUtil.isNull(billPrint.getStoreTypeText()) ? "" : CommonUtil.formatSunMiPrintString(billPrint.getStoreTypeText())));
            }
            printSplit();

            setBoldOn(true);
            printText("");
            setBoldOn(false);
            // printerInit is called mid-receipt; the sections below set their own line height
            // again before printing.
            woyouService.printerInit(null);

            // 帐户
            if (!CommonUtil.isEmpty(billPrint.getAccList())) {
                printSplit();
                setLineHeight(0);
                printText("");
                // Two columns of 26 and 10 characters fill a 36-character line, left-aligned name
                // and right-aligned value; the first row uses line height 32 and later rows 30.
                int[] printWidth = {26, 10};
                int[] printAlign = {0, 2};
                int index = 0;
                for (AccountEx account : billPrint.getAccList()) {
                    if (index == 0) {
                        setLineHeight(32);
                    } else {
                        setLineHeight(30);
                    }
                    index++;

                    printColumnsString(new String[]{
                                    CommonUtil.formatSunMiPrintString(account.getName()),
                                    account.getBalance()
                            }
                            , printWidth
                            , printAlign);
                }
            }
            // 支付明细
            if (!CommonUtil.isEmpty(billPrint.getPayDetails())) {
                printSplit();
                setLineHeight(0);
                printText("");
                int[] printWidth = {26, 10};
                int[] printAlign = {0, 2};
                int index = 0;
                for (PayWay payWay : billPrint.getPayDetails()) {
                    if (index == 0) {
                        setLineHeight(32);
                    } else {
                        setLineHeight(30);
                    }
                    index++;

                    printColumnsString(new String[]{
                                    CommonUtil.formatSunMiPrintString(payWay.getPayWay()),
                                    NumberUtils.formatNumber(payWay.getPayAmt(), 1)}
                            , printWidth
                            , printAlign);
                }
            }
            printSplit();
            setLineHeight(31);
            printText("" + CommonUtil.formatSunMiPrintString(billPrint.getRemark()));

            printText("" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getPhone()));
            printText("" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getAddress()));
            printText("感谢您的光临！");
            printText("" + billPrint.getUserId());
            printText("");
            printText("\n");
            // The cut result goes to the shared callback, which only logs it.
            woyouService.cutPaper(callback);
        } catch (RemoteException e) {
            showMsg("");
            e.printStackTrace();
        }
    }

    /**
     * Cash receipt for the T2 service, built in the same call sequence as printCardSellT2 but with
     * item, deduction, payment, account and course sections, each printed only when its list is
     * non-empty.
     */
    private void printCashT2(BillPrint billPrint) {
        try {
            woyouService.setAlignment(1, null);
            woyouService.setFontSize(36, null);
            setBoldOn(true);
            setLineHeight(34);
            printText(billPrint.getCurShop().getName());
            printText("");
            setBoldOn(false);
            setLineHeight(0);
            woyouService.lineWrap(1, null);
            printSplit();
            woyouService.setFontSize(32, null);
            woyouService.setAlignment(0, null);
            String billId = billPrint.getLinkBillingId();
            // The update date is formatted with the pattern yyyy-MM-dd HH:mm and printed under the
            // bill id.
            String createDate = DateUtils.formatDate(billPrint.getUpdateDate(), "yyyy-MM-dd HH:mm");
            printText("" + billId);
            printText("" + createDate);
            // Card holder lines print only when the bill has a card with a non-empty card number.
            if (billPrint.getCard() != null) {
                if (CommonUtil.isNotNull(billPrint.getCard().getCardNo())) {
                    printText("" + billPrint.getCard().getUserName());
                    printText("" + billPrint.getCard().getCardNo());
                }
            }
            printSplit();
            setBoldOn(true);
            printText("");
            printText("");
            setBoldOn(false);
            woyouService.printerInit(null);
            printSplit();

            // 项目
            if (!CommonUtil.isEmpty(billPrint.getServiceInfos())) {
                int[] printWidth = {};
                int[] printAlign = {};
                for (ServiceInfo item : billPrint.getServiceInfos()) {
                    setLineHeight(32);
                    printText(item.getProjectName());
                    setLineHeight(30);
                    printColumnsString(new String[]{
                                    "    " + CommonUtil.formatSunMiPrintString(item.getStandPrice()),
                                    CommonUtil.formatSunMiPrintString(item.getQuantity()),
                                    CommonUtil.formatSunMiPrintString(item.getDisText()), CommonUtil.formatSunMiPrintString(item.getPriceText())},
                            printWidth, printAlign);
                }
            }
            // 产品
            if (!CommonUtil.isEmpty(billPrint.getProductInfos())) {
                int[] printWidth = {};
                int[] printAlign = {};
                for (ProductInfo item : billPrint.getProductInfos()) {
                    setLineHeight(32);
                    printText(item.getProductName());
                    setLineHeight(30);
                    printColumnsString(new String[]{
                                    "    " + CommonUtil.formatSunMiPrintString(item.getStandPrice()) + "",
                                    CommonUtil.formatSunMiPrintString(item.getQuantity()),
                                    CommonUtil.formatSunMiPrintString(item.getDisText()),
                                    CommonUtil.formatSunMiPrintString(item.getPriceText())},
                            printWidth, printAlign);
                }
            }

            // 抵扣详情
            if (!CommonUtil.isEmpty(billPrint.getCourseList())) {
                printSplit();
                setLineHeight(0);
                printText("抵扣                   使用     剩余");
                // Three columns of 18, 9 and 9 characters, again 36 in total, for name, used count
                // and remaining count.
                int[] printWidth = {18, 9, 9};
                int[] printAlign = {0, 2, 2};
                int index = 0;
                for (Course item : billPrint.getCourseList()) {
                    if (index == 0) {
                        setLineHeight(32);
                    } else {
                        setLineHeight(30);
                    }
                    index++;
                    printColumnsString(new String[]{
                                    CommonUtil.formatSunMiPrintString(item.getProjectName()),
                                    CommonUtil.formatSunMiPrintString(item.getQuantity()),
                                    CommonUtil.formatSunMiPrintString(item.getRemainCnt())}
                            , printWidth
                            , printAlign);
                }
            }

            // 支付方式
            if (!CommonUtil.isEmpty(billPrint.getPayList())) {
                printSplit();
                setLineHeight(0);
                printText("");
                int[] printWidth = {18, 9, 9};
                int[] printAlign = {0, 2, 2};
                int index = 0;
                for (BillingPayWay item : billPrint.getPayList()) {
                    if (index == 0) {
                        setLineHeight(32);
                    } else {
                        setLineHeight(30);
                    }
                    index++;
                    printColumnsString(new String[]{
                                    CommonUtil.formatSunMiPrintString(item.getPayCodeName()),
                                    CommonUtil.formatSunMiPrintString(item.getPayAmt()),
                                    CommonUtil.formatSunMiPrintString(item.getRemainAmt())
                            }
                            , printWidth
                            , printAlign);
                }
            }

            // 账户详情
            if (!CommonUtil.isEmpty(billPrint.getCardAccList())) {
                printSplit();
                setLineHeight(0);
                printText("");
                int[] printWidth = {26, 10};
                int[] printAlign = {0, 2};
                int index = 0;
                for (Account acc : billPrint.getCardAccList()) {
                    if (index == 0) {
                        setLineHeight(32);
                    } else {
                        setLineHeight(30);
                    }
                    index++;
                    printColumnsString(new String[]{CommonUtil.formatSunMiPrintString(acc.getName()), NumberUtils.formatNumber(acc.getBalance(), 1)}, printWidth, printAlign);
                }
            }
            // 课程详情
            if (!CommonUtil.isEmpty(billPrint.getCardCourseList())) {
                printSplit();
                setLineHeight(0);
                printText("");
                int[] printWidth = {26, 10};
                int[] printAlign = {0, 2};
                // The optional remaining-amount line uses one right-aligned column spanning the
                // full 36 characters, printed under the course name row.
                int[] realRemainPrintWidth = {36};
                int[] realRemainPrintAlign = {2};
                for (Course course : billPrint.getCardCourseList()) {
                    setLineHeight(32);
                    printColumnsString(new String[]{CommonUtil.formatSunMiPrintString(course.getProjectName()), course.getRemainCnt() + ""}, printWidth, printAlign);
                    if (CommonUtil.isNotNull(course.getRemainAmt())) {
                        setLineHeight(30);
                        printColumnsString(new String[]{"" + course.getRemainAmt()}, realRemainPrintWidth, realRemainPrintAlign);
                    }
                }
            }

            printSplit();
            setLineHeight(31);
            printText("" + CommonUtil.formatSunMiPrintString(billPrint.getSettleRemark()));

            printText("" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getPhone()));
            printText("" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getAddress()));
            printText("感谢您的光临！");
            printText("" + billPrint.getUserId());
            printText("");
            printText("\n");
            woyouService.cutPaper(callback);
        } catch (RemoteException e) {
            showMsg("");
            e.printStackTrace();
        }
    }

    /**
     * 普通文字打印
     *
     * @param text
     * @throws RemoteException
     */
    private void printText(String text) throws RemoteException {
        // Each call appends a newline, so every printText produces exactly one printed line.
        woyouService.printText(text + "\n", null);
    }

    /**
     * 列文字打印
     *
     * @param colsTextArr  列实体数组
     * @param colsWidthArr 每个元素为对应列所占用的字符宽度，字符宽度是指英文字符的数量
     * @param colsAlign    对齐方式
     * @throws RemoteException
     */
    private void printColumnsString(String[] colsTextArr, int[] colsWidthArr, int[] colsAlign) throws RemoteException {
        // The three arrays are used position by position, so callers pass equal lengths, such as
        // two texts with widths {26, 10} and alignments {0, 2}.
        woyouService.printColumnsString(colsTextArr, colsWidthArr, colsAlign, null);
    }

    /**
     * 设置行高
     *
     * @throws RemoteException
     */
    private void setLineHeight(int height) throws RemoteException {
        // Heights 34, 32 and 31 each send their own raw command; 0, 30 and any other value fall to
        // the default command.
        switch (height) {
            case 34:
                woyouService.sendRAWData(new byte[]{}, null);
                break;
            case 32:
                woyouService.sendRAWData(new byte[]{}, null);
                break;
            case 31:
                woyouService.sendRAWData(new byte[]{}, null);
                break;
            default:
                woyouService.sendRAWData(new byte[]{}, null);
                break;
        }
    }

    /**
     * 设置加粗
     *
     * @param isOn
     * @throws RemoteException
     */
    private void setBoldOn(boolean isOn) throws RemoteException {
        // Bold on and bold off are sent as raw commands, not through a service style call.
        if (isOn) {
            woyouService.sendRAWData(new byte[]{}, null);
        } else {
            woyouService.sendRAWData(new byte[]{}, null);
        }
    }

    /**
     * Prints the separator at size 36 and then always leaves the font at 32, whatever size was set
     * before.
     */
    private void printSplit() throws RemoteException {
        woyouService.setFontSize(36, null);
        woyouService.printText("", null);
        woyouService.setFontSize(32, null);
    }

    /**
     * 检查缺纸
     *
     * @return
     */
    private boolean hasPaper() {
        // False when the ZXM printer was never created or reports no paper; each case shows its
        // own toast, and printBill then returns without printing.
        if (printer == null) {
            showMsg("");
            return false;
        }
        if (!printer.hasPaper()) {
            showMsg("");
            return false;
        }
        return true;
    }

    /**
     * 关闭打印机
     */
    private void closePrinter() {
        // gp
        isGpPrinterConnected = false;
        // Only the GP and HPRT flags are reset here; the GP port is closed elsewhere, through
        // closeGpPort or the detach message to mHandler.
        isHprtConnected = false;
        // The receiver field is set to null after unregistering, so a second closePrinter call
        // (for example from onDestroy) does not unregister it twice.
        if (mGpBroadcastReceiver != null) {
            unregisterReceiver(mGpBroadcastReceiver);
            mGpBroadcastReceiver = null;
        }
        // sunmi
        disconnectSunmiPrinter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ZXM printer is disconnected first, with errors only logged, before the receivers are
        // released.
        if (printer != null) {
            try {
                printer.disconnectPrinter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (resultReceiver != null) {
            // resultReceiver exists only when registerResultReceiver ran in onCreate.
            unregisterReceiver(resultReceiver);
        }
        closePrinter();
    }

    public void callPayment(String msg) {
        // Success needs no action here; on failure the payment service is re-initialised with the
        // application context before the toast.
        PaymentService.getInstance().callPayment(msg, new PaymentService.PaymentCallback() {
            @Override
            public void callFail() {
                PaymentService.getInstance().init(getApplication());
                showMsg("");
            }
            @Override
            public void callSuccess() {
            }
        });
    }
    /**
     * 检测人脸：是否连接了支持的摄像头
     */
    private boolean isCurrentDeviceConnected() {
        // Checks every attached USB device against every cameraMap entry and returns true on the
        // first match, false when nothing matches.
        UsbManager manager = (UsbManager) getSystemService(USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();//获取所有连接设备
        LogUtil.d(TAG, "isCurrentDeviceConnected, size = " + (deviceList == null ? 0 : deviceList.size()));
        for(String key : deviceList.keySet()) {
            UsbDevice device = deviceList.get(key);
            if(device == null) {
                continue;
            }
            LogUtil.d(TAG, Integer.toHexString(device.getProductId()) + " - " + Integer.toHexString(device.getVendorId()) + ", 0404 = " + Integer.valueOf("0404", 16));
            for(String vendor : cameraMap.keySet()) {
                // Both sides are parsed as hexadecimal and compared as numbers (the Integer
                // unboxes against the int): key "0404" matches product id 1028, and the value must
                // match the vendor id as well.
                if(Integer.valueOf(vendor, 16) == device.getProductId() && Integer.valueOf(cameraMap.get(vendor), 16) == device.getVendorId()) {
                    LogUtil.d(TAG, "" + vendor + ", " + cameraMap.get(vendor));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * ============================================================================================
     * 连接打印机
     */

    private PendingIntent mPermissionIntent;
    /**
     * Null while unregistered; registerGpPrinterReceiver creates and registers a new one,
     * closePrinter unregisters and clears it.
     */
    private BroadcastReceiver mGpBroadcastReceiver;

    /**
     * 连接状态断开
     */
    private static final int CONN_STATE_DISCONN = 7;
    /**
     * 使用打印机指令错误
     */
    private static final int PRINTER_COMMAND_ERROR = 8;
    /**
     * 无法打印测试
     */
    private static final int CONN_PRINTER = 18;
    /**
     * Set from ThreadPool.getInstantiation in mHandler's case 9 and in btnReceiptPrint.
     */
    private ThreadPool threadPool;
    /**
     * Becomes true only on a CONN_STATE_CONNECTED broadcast and is cleared by failure, disconnect,
     * connecting, the detach message and closePrinter.
     */
    private boolean isGpPrinterConnected;
    /**
     * Shared result callback for the T2 service; every result is logged and nothing else.
     */
    ICallback callback = new ICallback.Stub() {
        @Override
        public void onRunResult(boolean isSuccess) throws RemoteException {
            LogUtil.d(TAG, "" + isSuccess);
        }

        @Override
        public void onReturnString(String result) throws RemoteException {
            LogUtil.d(TAG, "" + result);
        }

        @Override
        public void onRaiseException(int code, String msg) throws RemoteException {
            LogUtil.d(TAG, "" + msg);
        }

        @Override
        public void onPrintResult(int code, String msg) throws RemoteException {
            LogUtil.d(TAG, "" + code + ", msg" + msg);
        }
    };
    /**
     * Null until the service binds and again after it disconnects.
     */
    private IWoyouService woyouService;
    /**
     * True only after ConnectCallback.onSuccess; cleared on failure, exception and
     * disconnectSunmiPrinter.
     */
    private boolean isSunMiNt210;
    /**
     * Slot index into the DeviceConnFactoryManager array; every GP operation in this activity uses
     * slot 0.
     */
    private int printerId = 0;
    private int printcount = 0;
    private boolean continuityprint = false;
    /**
     * getPrinterState copies this, tsc or cpcl byte by byte into a Vector, chosen by the printer's
     * command type.
     */
    private byte[] esc = {};

    private byte[] cpcl = {0x1b, 0x68};
    private byte[] tsc = {};

    private static final String ACTION_QUERY_PRINTER_STATE = "action_query_printer_state";
    private boolean isHprtConnected = false;
    private UsbManager usbManager;
    private final String ACTION_USB_PERMISSION_HPRT = "";
    /**
     * REQUEST CODE
     */
    private static final int REQUEST_CODE_UMS_PAY = 1000;
    /**
     * Fills woyouService when the bound print service connects and clears it when the connection
     * drops.
     */
    private ServiceConnection connService = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub
                    .asInterface(service);
        }
    };
    /**
     * The same string is used for the receiver filter and for the GP permission PendingIntent, so
     * the permission answer reaches the receiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Gp 连接状态
     */
    private static final String ACTION_CONN_STATE = "action_connect_state";

    private void createPrintBroadcastReceiver() {
        mGpBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Each case reads the stored printer kind again, so USB events follow the current
                // HPRT, Sunmi NT or GP choice.
                switch (action) {
                    case ACTION_USB_PERMISSION:
                    case "com.PRINTSDKSample"://获取 设备的读取权限 广播
                        synchronized (this) {
                            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                            // Only a granted permission with a device connects; a denial is just
                            // written to standard output.
                            if (intent.getBooleanExtra(
                                    UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                                if (usbDevice != null) {
                                    System.out.println("permission ok for device "
                                            + usbDevice);
                                    if ("".equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
                                        usbConnectHprt(usbDevice);
                                    } else if (Constant.PRINT_USB_SUNMI_NT.equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
                                        connectSunmiUsbPrinter();
                                    } else {
                                        MainActivity.this.usbConn(usbDevice);
                                    }
                                }
                            } else {
                                System.out.println("permission denied for device "
                                        + usbDevice);
                            }
                        }
                        break;
                    case UsbManager.ACTION_USB_DEVICE_ATTACHED://USB 插入事件广播，做USB打开的处理
                        LogUtil.d("USB_DEVICE_ATTACHED");
                        if ("".equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
                            connectHprtUsbPrinter();
                        } else if (Constant.PRINT_USB_SUNMI_NT.equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
                            connectSunmiUsbPrinter();
                        } else {
                            connectGpUsbPrinter();
                        }
                        break;
                    case UsbManager.ACTION_USB_DEVICE_DETACHED://断开时广播
                        if ("".equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
                            UsbDevice printUsbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                            disconnectHprtUsbPrinter(printUsbDevice);
                        } else if (Constant.PRINT_USB_SUNMI_NT.equals(PreferencesUtils.getInstance().getString(DEFAULT_PRINT))) {
                            disconnectSunmiPrinter();
                        } else {
                            // For GP, closing is handed to mHandler, which closes an open port in
                            // slot printerId and clears the flag.
                            mHandler.obtainMessage(CONN_STATE_DISCONN).sendToTarget();
                        }
                        break;
                    case ACTION_QUERY_PRINTER_STATE:
                        break;
                    case ACTION_CONN_STATE:// GP打印机 USB 连接、手动断开、连接失败、未找的设备的广播接收
                        // A missing state extra gives -1, which matches no case and changes
                        // nothing.
                        int state = intent.getIntExtra("state", -1);
                        int deviceId = intent.getIntExtra("", -1);
                        switch (state) {
                            case DeviceConnFactoryManager.CONN_STATE_FAILED: // 连接失败
                                Utils.toast(MainActivity.this, getString(R.string.str_conn_fail));
                                showMsg(getString(R.string.str_conn_state_disconnect));
                                isGpPrinterConnected = false;
                                break;
                            case DeviceConnFactoryManager.CONN_STATE_CONNECTED: // 已连接
                                showMsg(getString(R.string.str_conn_state_connected) + "\n" + getConnDeviceInfo());
                                isGpPrinterConnected = true;
                                break;
                            case DeviceConnFactoryManager.CONN_STATE_DISCONNECT: // 已断开
                                // The disconnect toast appears only when the event belongs to
                                // printerId, but the flag is cleared for any device id.
                                if (printerId == deviceId) {
                                    showMsg(getString(R.string.str_conn_state_disconnect));
                                }
                                isGpPrinterConnected = false;
                                break;
                            case DeviceConnFactoryManager.CONN_STATE_CONNECTING: // 连接中
                                showMsg(getString(R.string.str_conn_state_connecting));
                                isGpPrinterConnected = false;
                                break;
                        }
                        break;
                }
            }
        };
    }

    /**
     * Created during activity construction on the main thread, so its messages run there,
     * including the toasts.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONN_STATE_DISCONN:
                    // Closes the port only when slot printerId exists and is connected; the flag
                    // is cleared in every case.
                    if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] != null) {
                        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getConnState()) {
                            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].closePort(printerId);
                            Utils.toast(MainActivity.this, getString(R.string.str_disconnect_success));
                        }
                    }
                    isGpPrinterConnected = false;
                    break;
                case PRINTER_COMMAND_ERROR:
                    Utils.toast(MainActivity.this, getString(R.string.str_choice_printer_command));
                    break;
                case CONN_PRINTER:
                    Utils.toast(MainActivity.this, getString(R.string.str_cann_printer));
                    break;
                case 9:
                    // The bundle's "Port" value is parsed as an int, and the port is opened on the
                    // thread pool rather than on the main thread.
                    String ip = msg.getData().getString("");
                    String port = msg.getData().getString("Port");
                    new DeviceConnFactoryManager.Build()
                            .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.WIFI)
                            .setIp(ip)
                            .setId(printerId)
                            .setPort(Integer.parseInt(port))
                            .build();
                    threadPool = ThreadPool.getInstantiation();
                    threadPool.addTask(new Runnable() {
                        @Override
                        public void run() {

                            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].openPort();
                        }
                    });
                    break;
                default:
                    new DeviceConnFactoryManager.Build()
                            .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.WIFI)
                            .setIp("")
                            .setId(printerId)
                            .setPort(9100)
                            .build();
                    threadPool.addTask(new Runnable() {
                        @Override
                        public void run() {

                            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].openPort();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * True only for the listed vendor and product id pairs: vendor 26728 with product 768 matches,
     * the same vendor with product 769 does not.
     */
    boolean checkUsbDevicePidVid(UsbDevice dev) {
        int pid = dev.getProductId();
        int vid = dev.getVendorId();
        return (vid == 34918 && pid == 256) || (vid == 1137 && pid == 85) ||
                (vid == 6790 && pid == 30084) || (vid == 26728 && pid == 256) || (vid == 26728 && pid == 512) || (vid == 26728 && pid == 256)
                || (vid == 26728 && pid == 768) || (vid == 26728 && pid == 1024) || (vid == 26728 && pid == 1280)
                || (vid == 26728 && pid == 1536);
    }

    /**
     * HPrt USB连接
     */
    public void connectHprtUsbPrinter() {
        // Scans every attached device and, for each printer-class interface, requests USB
        // permission with the HPRT action; a device with two such interfaces is asked twice. The
        // grant arrives at the receiver, which then calls usbConnectHprt.
        LogUtil.d("connectHprtUsbPrinter");
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        while (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();

            int interfaceCount = device.getInterfaceCount();

            for (int i = 0; i < interfaceCount; i++) {
                UsbInterface usbInterface = device.getInterface(i);

                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                    int vendorID = device.getVendorId();
                    int productId = device.getProductId();

                    Log.d("PRINT_TAG", "vendorID--"
                            + vendorID + "ProductId--" + productId);
                    //请求读取USB设备的权限
                    mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION_HPRT), 0);
                    usbManager.requestPermission(device, mPermissionIntent);
                }
            }
        }
    }

    /**
     * SunMi USB连接
     */
    public void connectSunmiUsbPrinter() {
        LogUtil.d("connectSunmiUsbPrinter");
        try {
            // The connection result comes back asynchronously: isSunMiNt210 is set only in
            // onSuccess, and a thrown PrinterException clears it immediately.
            SunmiPrinterApi.getInstance().connectPrinter(MainActivity.this, SunmiPrinter.SunmiNTPrinter, new ConnectCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.d("");
                    showMsg("");
                    isSunMiNt210 = true;
                }
                @Override
                public void onFailed() {
                    LogUtil.d("");
                    showMsg("");
                    isSunMiNt210 = false;
                }
            });
        } catch (PrinterException e) {
            e.printStackTrace();
            isSunMiNt210 = false;
            LogUtil.d("");
            showMsg("");
        }
    }

    /**
     * 断开sunmi打印机
     */
    private void disconnectSunmiPrinter() {
        // Disconnects only when this activity marked the Sunmi printer connected and the API
        // agrees; the flag is cleared either way.
        LogUtil.d("");
        try {
            if (isSunMiNt210) {
                if (SunmiPrinterApi.getInstance().isConnected()) {
                    SunmiPrinterApi.getInstance().disconnectPrinter(MainActivity.this);
                    showMsg("");
                }
            }
        } catch (PrinterException e) {
            e.printStackTrace();
        }
        isSunMiNt210 = false;
    }

    /**
     * HPrt USB连接，打开端口
     */
    private void usbConnectHprt(UsbDevice usbDevice) {
        // Print.PortOpen returning 0 counts as success; any other value, or an exception, leaves
        // isHprtConnected false with a toast.
        synchronized (this) {
            try {
                if (Print.PortOpen(this, usbDevice) != 0) {
                    isHprtConnected = false;
                    showMsg(getString(R.string.str_conn_fail_hprt));
                } else {
                    isHprtConnected = true;
                    showMsg(getString(R.string.str_conn_success_hprt));
                }
            } catch (Exception e) {
                isHprtConnected = false;
                showMsg(getString(R.string.str_conn_exception_hprt));
                e.printStackTrace();
            }
        }
    }

    /**
     * 拔 USB线时回调该方法，断开连接
     */
    public void disconnectHprtUsbPrinter(UsbDevice printUsbDevice) {
        // The flag is cleared before the null check, so even a detach event without a device marks
        // HPRT as disconnected.
        isHprtConnected = false;
        if (printUsbDevice != null) {
            try {
                int interfaceCount = printUsbDevice.getInterfaceCount();

                // The port is closed once for each printer-class interface on the detached device.
                for (int i = 0; i < interfaceCount; ++i) {
                    UsbInterface usbInterface = printUsbDevice.getInterface(i);

                    if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                        //断开一个连接
                        Print.PortClose();
                        showMsg(getString(R.string.str_disconnect_success_hprt));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * GpPrinter 自动连接USB打印机，只连接第一个
     */
    public void connectGpUsbPrinter() {
        // Connects only the first attached device that passes checkUsbDevicePidVid, and shows a
        // toast when none does.
        UsbManager usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        boolean hasFindDevice = false;
        while (deviceList.size() > 0 && iterator.hasNext()) {
            UsbDevice usbDevice = iterator.next();
            String name = usbDevice.getDeviceName();
            boolean supportPrinter = checkUsbDevicePidVid(usbDevice);
            if (supportPrinter) {
                connectUsbPrinter(name);
                hasFindDevice = true;
                break;
            }
        }
        if (!hasFindDevice) {
            showMsg(getResources().getText(R.string.none_usb_device).toString());
        }
    }

    /**
     * GP 连接USB打印机
     *
     * @param usbDeviceName
     */
    private void connectUsbPrinter(String usbDeviceName) {
        //每次连接前断开已连接的设备
        closeGpPort();
        // Any existing GP port is closed first, then the device is looked up again by name;
        // without permission the request's answer arrives at the receiver, which calls usbConn.
        UsbDevice usbDevice = Utils.getUsbDeviceFromName(MainActivity.this, usbDeviceName);
        if (usbManager.hasPermission(usbDevice)) {//有权限就连接，没有就请求
            usbConn(usbDevice);
        } else {
            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
            usbManager.requestPermission(usbDevice, mPermissionIntent);
        }
    }

    /**
     * 关闭端口
     */
    private void closeGpPort() {
        // The reader is cancelled before the port is closed, and mPort is set to null so later
        // checks see the slot as closed.
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] != null) {
            if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].mPort != null) {
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].reader.cancel();
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].mPort.closePort();
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].mPort = null;
            }
        }
    }

    private void usbConn(UsbDevice usbDevice) {
        // The Build call fills slot printerId with a USB manager for this device, and openPort
        // uses that slot; the result reaches isGpPrinterConnected through the receiver's
        // connection-state case.
        new DeviceConnFactoryManager.Build()
                .setId(printerId)
                //设置连接方式
                .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.USB)
                .setUsbDevice(usbDevice)
                .setContext(this)
                .build();
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].openPort();

    }

    public void btnDisConn(View view) {
        // A connected slot is closed through mHandler; otherwise a can't-print toast is shown.
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] != null) {
            if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getConnState()) {
                mHandler.obtainMessage(CONN_STATE_DISCONN).sendToTarget();
            } else {
                Utils.toast(MainActivity.this, getString(R.string.str_cann_printer));
            }
        } else {
            Utils.toast(MainActivity.this, getString(R.string.str_cann_printer));
        }
    }
    // 打印小票
    public void btnReceiptPrint(View view) {
        // The test receipt is sent from the thread pool and only to printers using ESC commands;
        // any other command type gets an error toast on the main thread through mHandler.
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] != null) {
            if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getConnState()) {
                threadPool = ThreadPool.getInstantiation();
                threadPool.addTask(new Runnable() {
                    @Override
                    public void run() {
                        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getCurrentPrinterCommand() == PrinterCommand.ESC) {
                            sendReceipt();
                        } else {
                            mHandler.obtainMessage(PRINTER_COMMAND_ERROR).sendToTarget();
                        }
                    }
                });
            } else {
                Utils.toast(MainActivity.this, getString(R.string.str_cann_printer));
            }
        } else {
            Utils.toast(MainActivity.this, getString(R.string.str_cann_printer));
        }
    }

    /**
     * 打印小票
     */
    void sendReceipt() {
        // Builds a fixed sample receipt as an ESC command list and sends the bytes to slot
        // printerId immediately.
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);
        esc.addText("示例门店\n");
        esc.addText("");
        esc.addPrintAndLineFeed();
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addText("");
        esc.addPrintAndLineFeed();
        esc.addText("");
        esc.addPrintAndLineFeed();
        esc.addText("会员名称：王五");
        esc.addPrintAndLineFeed();
        esc.addText("--------------------------------");
        esc.addPrintAndLineFeed();
        esc.addText("");
        esc.addPrintAndLineFeed();
        esc.addText("");
        esc.addPrintAndLineFeed();
        esc.addText("--------------------------------");
        esc.addPrintAndLineFeed();
        esc.addText("");
        esc.addPrintAndLineFeed();
        esc.addText("");
        esc.addPrintAndLineFeed();
        esc.addText("");
        esc.addPrintAndLineFeed();
        esc.addText("");
        esc.addText("--------------------------------");
        esc.addPrintAndLineFeed();
        esc.addText("");
        esc.addPrintAndLineFeed();
        esc.addText("感谢您的光临！");
        esc.addPrintAndLineFeed();
        esc.addText("");
        esc.addPrintAndLineFeed();
        esc.addText("");
        esc.addPrintAndLineFeed();
        esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) 255, (byte) 255);
        esc.addPrintAndFeedLines((byte) 4);
        Vector<Byte> datas = esc.getCommand(); //发送数据
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].sendDataImmediately(datas);

    }

    /**
     * whichFlag is set before sending, then the status query bytes matching the printer's command
     * type (ESC, TSC or CPCL) are sent from the thread pool.
     */
    public void getPrinterState() {
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId] != null) {
            if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getConnState()) {
                DeviceConnFactoryManager.whichFlag = true;
                ThreadPool.getInstantiation().addTask(new Runnable() {
                    @Override
                    public void run() {
                        Vector<Byte> data = new Vector<>(esc.length);
                        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getCurrentPrinterCommand() == PrinterCommand.ESC) {
                            for (int i = 0; i < esc.length; ++i) {
                                data.add(esc[i]);
                            }
                            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].sendDataImmediately(data);
                        } else if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getCurrentPrinterCommand() == PrinterCommand.TSC) {
                            for (int i = 0; i < tsc.length; ++i) {
                                data.add(tsc[i]);
                            }
                            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].sendDataImmediately(data);
                        } else if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].getCurrentPrinterCommand() == PrinterCommand.CPCL) {
                            for (int i = 0; i < cpcl.length; ++i) {
                                data.add(cpcl[i]);
                            }
                            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId].sendDataImmediately(data);
                        }
                    }
                });
            } else {
                Utils.toast(MainActivity.this, getString(R.string.str_cann_printer));
            }
        } else {
            Utils.toast(MainActivity.this, getString(R.string.str_cann_printer));
        }
    }

    /**
     * Compares the connection method's text with USB, WIFI, BLUETOOTH and SERIAL_PORT and returns
     * an empty string when the slot is missing or not connected.
     */
    private String getConnDeviceInfo() {
        String str = "";
        DeviceConnFactoryManager deviceConnFactoryManager = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[printerId];
        if (deviceConnFactoryManager != null && deviceConnFactoryManager.getConnState()) {
            if ("USB".equals(deviceConnFactoryManager.getConnMethod().toString())) {
                str += "USB\n";
                str += "USB Name: " + deviceConnFactoryManager.usbDevice().getDeviceName();
            } else if ("WIFI".equals(deviceConnFactoryManager.getConnMethod().toString())) {
                str += "WIFI\n";
                str += "" + deviceConnFactoryManager.getIp() + "\t";
                str += "Port: " + deviceConnFactoryManager.getPort();
            } else if ("BLUETOOTH".equals(deviceConnFactoryManager.getConnMethod().toString())) {
                str += "BLUETOOTH\n";
                str += "MacAddress: " + deviceConnFactoryManager.getMacAddress();
            } else if ("SERIAL_PORT".equals(deviceConnFactoryManager.getConnMethod().toString())) {
                str += "SERIAL_PORT\n";
                str += "Path: " + deviceConnFactoryManager.getSerialPortPath() + "\t";
                str += "Baudrate: " + deviceConnFactoryManager.getBaudrate();
            }
        }
        return str;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start; registerGpPrinterReceiver unregisters the previous receiver first,
        // so returning to the activity leaves one receiver registered.
        registerGpPrinterReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The queue is kept, so a later playMusic call restarts playback from any URLs still
        // waiting.
        releaseMediaPlayer();
    }

    /**
     * Created on the first playMusic call and shared by the bridge thread and the player
     * callbacks.
     */
    private Queue<String> mediaQueue;

    /**
     * An empty or missing queue ends the loop by clearing isPlaying, which lets the next playMusic
     * call start a new task.
     */
    private void loopPlayMedia() {
        LogUtil.d("loopPlayMedia....");
        if (mediaQueue == null || mediaQueue.size() <= 0) {
            isPlaying = false;
        } else {
            playMedia();
        }
    }

    private IjkMediaPlayer mPlayer = null;
    /**
     * Volatile because the bridge thread, the AsyncTask thread and the player callbacks all read
     * and write it.
     */
    private volatile boolean isPlaying = false;

    public void playMedia() {
        // The player is created lazily and reused; releaseMediaPlayer sets it back to null.
        if (mPlayer == null) {
            mPlayer = new IjkMediaPlayer();
        }
        try {
            // 设置播放器监听事件
            mPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer mediaPlayer) {
                    LogUtil.e(TAG, "music onCompletion .. ");
                    // 播放下一首
                    loopPlayMedia();
                }
            });

            mPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mediaPlayer) {
                    LogUtil.e(TAG, "music onPrepared .. ");
                    mediaPlayer.start();
                    isPlaying = true;
                }
            });

            // An empty or null entry stops playback with isPlaying false even when more URLs wait
            // behind it; they play after the next playMusic call.
            String url = mediaQueue.poll();
            LogUtil.e(TAG, "play url " + url);
            if (CommonUtil.isNotNull(url)) {
                // reset is needed before setDataSource to reuse the player; prepareAsync returns
                // at once, and onPrepared starts playback.
                mPlayer.reset();
                mPlayer.setDataSource(this, Uri.parse(url));
                mPlayer.prepareAsync();
            } else {
                isPlaying = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isPlaying = false;
        }
    }

    /**
     * 释放媒体
     */
    private void releaseMediaPlayer() {
        // Stops only while playing, then resets and releases the player and drops the reference so
        // playMedia builds a new one.
        if (mPlayer != null) {
            //先停止
            if (isPlaying) {
                mPlayer.stop();
                isPlaying = false;
            }
            //释放资源
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
