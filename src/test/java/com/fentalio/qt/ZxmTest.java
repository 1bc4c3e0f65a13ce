/*
 * Checks the ZXM build of the start screen. Receipts sent through the sunmiPrint JavaScript
 * interface must reach a USB printer as text. Pay QR codes must reach the customer display service
 * as bitmaps that decode back to the page's URL. setUp fails every test unless BuildConfig.IS_ZXM
 * is true. Each test attaches the printer or binds the display before start() builds the activity,
 * and tearDown disconnects Cashier so a binding made in one test is dropped before the next.
 */
package com.fentalio.qt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.fentalio.qt.activity.MainActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renlelor.advertise.CustomerDisplayService;
import com.renlelor.aidlservice.Info;
import com.renlelor.cashiersdk.Cashier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** The ZXM build (runs only with -Dzxm=true): its USB printer and the pay QR on the customer display. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.PrinterConnection.class)
public class ZxmTest {
    /**
     * Payload for every QR test; each decoded bitmap is compared with it.
     */
    private static final String URL = "https://pay.example/q/20261217001";
    private MainActivity activity;
    private ShadowWebView page;

    @Before
    public void setUp() {
        assertTrue(BuildConfig.IS_ZXM);
        // 0x18 is the status under which the first receipts print in the receipt test. The
        // paper-out case later switches to 0x20.
        Host.printerStatus = 0x18;
        Host.clearUsb();
    }

    @After
    public void tearDown() {
        Cashier.disconnect();
    }

    /**
     * Builds the activity only when called, so a test can prepare the printer or display first.
     * Returns the object registered under sunmiPrint.
     */
    private MainActivity.JsObject start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = Host.webView(activity.findViewById(R.id.showWV));
        page = shadowOf(web);
        return (MainActivity.JsObject) page.getJavascriptInterface("sunmiPrint");
    }

    @Test
    public void receiptReachesTheUsbPrinterWithPaperAndNothingWithout() {
        Host.attachUsb(Host.zxmPrinter(), true);
        MainActivity.JsObject print = start();
        // Two seconds of idle time let start-up finish, and clearUsb then drops anything written
        // meanwhile, so usbText holds only this receipt.
        Host.idle(Duration.ofSeconds(2));
        Host.clearUsb();
        print.printBill(PrintingTest.CASH);
        String text = Host.usbText();
        assertTrue(text, text.contains("示例门店\n收银小单\n"));
        assertTrue(text, text.contains("消费单号：XF001\n消费日期：2026-12-17 10:30\n会员名称：王五\n"));
        assertTrue(text, text.contains("洗剪吹\n  88.00       1   9折     79.20\n"));

        Host.clearUsb();
        print.printBill(PrintingTest.CARD_SELL);
        assertTrue(Host.usbText().contains("会员卡号：VIP02\n"));

        Host.printerStatus = 0x20; // paper out
        Host.clearUsb();
        // Toasts are reset so the count below covers only this paper-out print.
        ShadowToast.reset();
        print.printBill(PrintingTest.CASH);
        Host.idle(Duration.ofSeconds(2));
        // With paper out, nothing reaches the printer even after 2 s, and exactly one toast
        // reports it.
        assertEquals("", Host.usbText());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void payQrShownAndHiddenOnTheCustomerDisplay() throws Exception {
        // The display is bound before the activity starts, and the zero idle after start lets the
        // connection arrive before the first call.
        CustomerDisplayService display = Host.bindCustomerDisplay();
        MainActivity.JsObject print = start();
        Host.idle(Duration.ZERO);
        print.showPayQrCode("{\"url\":\"" + URL + "\"}");
        print.hidePayQrCode("{\"url\":\"" + URL + "\"}");
        List<Info> received = display.getReceived();
        assertEquals(2, received.size());
        Info shown = received.get(0);
        // Showing sends SEND_ORDER with an empty status and type 1. Hiding sends CANCEL_ORDER with
        // status cancel and the same QR.
        assertEquals("SEND_ORDER", shown.getAction());
        assertEquals("", shown.getStatus());
        assertEquals("0", shown.getAmount()); // its key in the page's JSON reads "" (hidden)
        assertEquals("1", shown.getType());
        assertEquals(URL, decode(shown.getBitmap()));
        assertEquals("CANCEL_ORDER", received.get(1).getAction());
        assertEquals("cancel", received.get(1).getStatus());
        assertEquals(URL, decode(received.get(1).getBitmap()));
    }

    @Test
    public void beforeTheDisplayIsBoundNothingIsSentAndItBindsAgain() {
        CustomerDisplayService display = Host.bindCustomerDisplay();
        MainActivity.JsObject print = start();
        Host.idle(Duration.ZERO);
        // The display app goes away: Cashier is no longer bound.
        ServiceConnection connection = ReflectionHelpers.getStaticField(Cashier.class, "mServiceConnection");
        // Calling the saved connection's onServiceDisconnected by hand acts as if the display app
        // went away.
        connection.onServiceDisconnected(new ComponentName("com.renlelor.advertise", "AIDLService"));
        print.showPayQrCode("{\"url\":\"" + URL + "\"}");
        assertEquals("当前与服务端处于未连接状态，正在尝试重连，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, display.getReceived().size());
        Host.idle(Duration.ZERO); // the new bind connects
        print.showPayQrCode("{\"url\":\"" + URL + "\"}");
        // The call made while unbound is not resent later, so only the call after rebinding
        // arrives and the count is 1.
        assertEquals(1, display.getReceived().size());
    }

    /**
     * Copies every pixel row by row, with stride equal to width, so a 300 by 300 bitmap fills
     * 90000 ints. It then binarizes the pixels and reads a QR code. ZXing throws when it finds
     * none, hence throws Exception.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
