/*
 * Runs a scenario instead of asserting anything. It prepares the device named by the device
 * property, starts MainActivity and fires page-finished. It then replays each line of the calls
 * file against the page's JavaScript objects by reflection, and calls settle after each line.
 * settle lets work run, answers the payment app and the Bluetooth printer list, prints new toasts,
 * dialog messages and newly evaluated JavaScript, and dismisses dialogs. At the end it prints the
 * voice clips IjkMediaPlayer played and what the chosen device received. toastsSeen and lastJs
 * keep their values between settle calls, so each toast and script is printed once.
 */
package com.fentalio.qt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import com.fentalio.pos.UMSPayUtil;
import com.fentalio.qt.activity.MainActivity;
import com.renlelor.advertise.CustomerDisplayService;
import com.renlelor.aidlservice.Info;
import com.ums.upos.sdk.UmsPaymentApp;
import com.ums.upos.sdk.UmsPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import woyou.aidlservice.jiuiv5.T2PrinterService;

/**
 * The start: Robolectric hosts the app as Android would, with the stand-in device named by -Ddevice
 * (gp, nt210, t2, ums, bluetooth, none; zxm in the ZXM build). The page finishes loading, then the calls
 * in -Dcalls are made one per line as the page would ({@code object.method argument}, an argument
 * {@code @file} reads that file). It prints the toasts, the dialogs' messages, the JavaScript evaluated
 * back into the page, the clips the voice queue played and what the device received. Not part of the
 * test run; see README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.PrinterConnection.class, Host.PrinterDevice.class})
public class StartExample {
    // Index of the first shown toast not yet printed.
    private int toastsSeen;
    // The script printed last; getLastEvaluatedJavascript keeps returning it until a new one is
    // evaluated, so this stops it from being printed again.
    private String lastJs;

    @Test
    public void start() throws Exception {
        // none matches no case, so no printer or service is prepared.
        String device = System.getProperty("device", "none");
        ByteArrayOutputStream bluetooth = new ByteArrayOutputStream();
        // These stay null unless their device was chosen, and they are only read at the end when
        // set.
        T2PrinterService t2 = null;
        CustomerDisplayService display = null;
        switch (device) {
            case "gp":
                Host.attachUsb(Host.gpPrinter(), true);
                break;
            case "nt210":
                Host.attachUsb(Host.usbDevice("/dev/bus/usb/001/004", 0x2c8a, 1, UsbConstants.USB_CLASS_PRINTER), true);
                break;
            case "t2":
                t2 = Host.bindT2();
                break;
            case "ums":
                Host.installUmsPaymentApp();
                break;
            case "bluetooth":
                // An empty model makes the app take the Bluetooth path, as in PrintingTest.
                ShadowBuild.setModel("");
                Host.pairBluetoothPrinter("BT-58", bluetooth);
                break;
            case "zxm":
                Host.attachUsb(Host.zxmPrinter(), true);
                display = Host.bindCustomerDisplay();
                break;
            default:
                break;
        }
        // Prints IS_ZXM because ZXM-only calls do nothing in other builds.
        System.out.println("device: " + device + ", ZXM build: " + BuildConfig.IS_ZXM);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = Host.webView(activity.findViewById(R.id.showWV));
        ShadowWebView page = shadowOf(web);
        System.out.println("page: " + page.getLastLoadedUrl());
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        settle(activity);

        String calls = System.getProperty("calls", "examples/calls.txt");
        for (String line : Files.readAllLines(Paths.get(calls), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Splits at the first space only: for "androidInterface.sunmiPay {...}", parts[0] is
            // "androidInterface.sunmiPay" and parts[1] keeps the whole JSON, including its spaces.
            String[] parts = line.trim().split(" ", 2);
            String argument = parts.length > 1 ? parts[1] : null;
            // "@name" is replaced by the UTF-8 contents of that file.
            if (argument != null && argument.startsWith("@")) {
                argument = new String(Files.readAllBytes(Paths.get(argument.substring(1))), StandardCharsets.UTF_8);
            }
            // target[0] names the JavaScript object and target[1] the method, so a line needs both
            // parts.
            String[] target = parts[0].split("\\.");
            Object object = page.getJavascriptInterface(target[0]);
            System.out.println("> " + parts[0] + (parts.length > 1 ? " " + parts[1] : ""));
            // Every public method with that name is invoked: one with no parameters is called
            // bare, and any other is given the single argument.
            for (Method method : object.getClass().getMethods()) {
                if (method.getName().equals(target[1])) {
                    Object result = method.getParameterCount() == 0 ? method.invoke(object) : method.invoke(object, argument);
                    if (method.getReturnType() != void.class) {
                        System.out.println("  returned: " + result);
                    }
                }
            }
            // Settling after each call lets its effects appear and get printed before the next
            // call.
            settle(activity);
        }

        for (Uri clip : IjkMediaPlayer.getPlayed()) {
            System.out.println("voice queue played: " + clip);
        }
        if (t2 != null) {
            System.out.println("T2 printer service received:\n" + t2.getPrintedText());
        }
        if (display != null) {
            for (Info info : display.getReceived()) {
                System.out.println("customer display received: " + info);
            }
        }
        if ("bluetooth".equals(device)) {
            System.out.println("Bluetooth printer received:\n" + Host.settled(bluetooth));
        }
        if ("ums".equals(device)) {
            System.out.println("UMS terminal printer received:\n" + String.join("\n", UmsPrinter.getPrinted()));
        }
        String usb = Host.usbText();
        if (!usb.isEmpty()) {
            System.out.println("USB printer received (GBK):\n" + usb);
        }
    }

    /**
     * Lets time pass, answers the payment app and the printer list as a person would (waiting for the
     * chosen Bluetooth printer to get the whole receipt), prints what showed and dismisses dialogs.
     */
    private void settle(Activity activity) throws Exception {
        // Three rounds let work caused by an answer, such as a callback or a dialog, run and be
        // handled in a later round.
        for (int round = 0; round < 3; round++) {
            Host.sleep(100); // background work (the voice queue's AsyncTask) posts to the main looper
            Host.idle(Duration.ofSeconds(2));
            // Taking the intent removes it from the queue; only intents to UMS_PACKAGE get an
            // answer.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null && UMSPayUtil.UMS_PACKAGE.equals(started.intent.getPackage())) {
                System.out.println("  payment app asked: " + started.intent.getStringExtra("transData"));
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, UmsPaymentApp.answer(started.intent));
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                // Only the Bluetooth printer list has items; a message dialog has no list.
                if (dialog.getListView() != null) {
                    System.out.println("  chose: " + shadowOf(dialog).getItems()[0].toString().replace('\n', ' '));
                    // The connection count is read before the click, so the wait is for exactly
                    // one new connection.
                    int printed = Host.bluetoothConnections();
                    // The first listed printer is always chosen.
                    shadowOf(dialog).clickOnItem(0);
                    Host.awaitBluetooth(printed + 1);
                } else {
                    System.out.println("  dialog: " + shadowOf(dialog).getMessage());
                }
                // Dismissing the dialog means the latest dialog is no longer showing in later
                // rounds, so it is not handled twice.
                dialog.dismiss();
            }
        }
        List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
        // Prints only toasts after those already printed; the text comes from each toast's shadow.
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text");
            System.out.println("  toast: " + text);
        }
        String js = shadowOf(Host.webView(activity.findViewById(R.id.showWV))).getLastEvaluatedJavascript();
        // An identical script evaluated twice in a row is printed once.
        if (js != null && !js.equals(lastJs)) {
            System.out.println("  page evaluated: " + js);
            lastJs = js;
        }
    }
}
