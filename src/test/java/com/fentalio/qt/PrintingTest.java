/*
 * Exercises receipt printing through MainActivity's sunmiPrint object on each printer path. These
 * are USB printers through DeviceConnFactoryManager or the NT library, the T2 printer service, the
 * UMS terminal printer, a Bluetooth printer chosen from a dialog, and the Print port that
 * HprtPrinterUtil uses. It also covers printer choice, USB permission and detach, and receipt
 * layout rules. Host shadows replace the printer connection and device. setUp resets Host's
 * printer status, the captured USB output and the static manager array, and tearDown closes the
 * Print port. Devices are attached before start(), because the tests show the connection being
 * made while the activity starts. printed() clears the USB capture before each bill, so each
 * result holds a single receipt.
 */
package com.fentalio.qt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.webkit.WebView;

import com.fentalio.bean.BillPrint;
import com.fentalio.gprinter.DeviceConnFactoryManager;
import com.fentalio.hprtprinter.HprtPrinterUtil;
import com.fentalio.qt.activity.MainActivity;
import com.alibaba.fastjson.JSON;
import com.ums.upos.sdk.UmsPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import print.Print;
import woyou.aidlservice.jiuiv5.T2PrinterService;

/** Receipts on every printer, and printer choice and connection. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.PrinterConnection.class, Host.PrinterDevice.class})
public class PrintingTest {
    // A cash receipt: shop, bill id, update time, cashier, member card, one service line and one
    // payment line. It has no printType, and the tests show it prints the cash receipt title.
    static final String CASH = "{\"curShop\":{\"name\":\"示例门店\",\"phone\":\"010-1234\",\"address\":\"示例路1号\"},"
            + "\"linkBillingId\":\"XF001\",\"updateDate\":\"2026-12-17 10:30:00\",\"userId\":\"小李\","
            + "\"card\":{\"userName\":\"王五\",\"cardNo\":\"VIP01\"},"
            + "\"serviceInfos\":[{\"projectName\":\"洗剪吹\",\"standPrice\":\"88.00\",\"quantity\":\"1\",\"disText\":\"9折\",\"priceText\":\"79.20\"}],"
            + "\"payList\":[{\"payCodeName\":\"会员卡\",\"payAmt\":\"79.20\",\"remainAmt\":\"20.80\"}]}";
    // A card-sale receipt with one account balance and one payment; tests change printType to
    // cardTopup to get the top-up form.
    static final String CARD_SELL = "{\"printType\":\"cardSell\",\"curShop\":{\"name\":\"示例门店\"},\"billId\":\"BK007\","
            + "\"userName\":\"赵六\",\"cardNo\":\"VIP02\",\"cardTypeName\":\"金卡\","
            + "\"accList\":[{\"name\":\"储值账户\",\"balance\":\"500.00\"}],\"payDetails\":[{\"payWay\":\"现金\",\"payAmt\":500}]}";

    private MainActivity activity;
    private ShadowWebView page;

    @Before
    public void setUp() {
        // Host keeps this status in a static field, so each test starts from the same value.
        Host.printerStatus = 0x18;
        Host.clearUsb();
        // The manager array is static; emptying every slot means each test begins with no printer
        // connected, which the missing-printer checks depend on.
        Arrays.fill(DeviceConnFactoryManager.getDeviceConnFactoryManagers(), null);
    }

    @After
    public void tearDown() {
        // Closes the Print port, so a port opened by one test is not left open for the next.
        Print.PortClose();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = Host.webView(activity.findViewById(R.id.showWV));
        page = shadowOf(web);
        // Fires page-finished and then idles three seconds, so printer connection work done at
        // startup has finished.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        Host.idle(Duration.ofSeconds(3));
    }

    private MainActivity.JsObject print() {
        return (MainActivity.JsObject) page.getJavascriptInterface("sunmiPrint");
    }

    private MainActivity.JsInterface android() {
        return (MainActivity.JsInterface) page.getJavascriptInterface("androidInterface");
    }

    // Clears the USB capture first, so the returned text is only this bill's output.
    private String printed(String bill) {
        Host.clearUsb();
        print().printBill(bill);
        Host.idle(Duration.ofSeconds(2));
        return Host.usbText();
    }

    // Reads the text from each toast's shadow, which gives every toast shown rather than only the
    // latest, so an earlier message can still be found after later ones.
    private List<String> toasts() {
        List<String> texts = new java.util.ArrayList<>();
        for (android.widget.Toast toast : shadowOf(activity.getApplication()).getShownToasts()) {
            texts.add(org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(toast), "text"));
        }
        return texts;
    }

    private UsbDevice startWithGp() {
        // Permission is granted at attach time, so starting the activity can connect without a
        // permission prompt.
        UsbDevice printer = Host.attachUsb(Host.gpPrinter(), true);
        start();
        return printer;
    }

    @Test
    public void gpChosenAndStartedConnectsAndPrintsBothReceiptKindsAsEscPos() {
        start();
        // The choice is stored and read back through the same interface.
        android().setDefaultPrint("gp");
        assertEquals("gp", android().getDefaultPrint());

        Host.attachUsb(Host.gpPrinter(), true);
        // The printer is attached after the first start, so only this second start sees it and
        // connects it.
        start(); // the next start connects the first supported printer
        assertEquals("已连接\nUSB\nUSB Name: /dev/bus/usb/001/002", ShadowToast.getTextOfLatestToast());
        // The connected printer occupies slot 0 of the manager array.
        assertTrue(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0].getConnState());

        String cash = printed(CASH);
        // The captured text begins with printer command bytes, which usbText shows as dots, then
        // the shop name, the title and the header lines; the update time is printed without its
        // seconds.
        assertTrue(cash, cash.startsWith("·@·a··E·示例门店\n·E··E·收银小单\n\n·E··a·消费单号：XF001\n"
                + "消费日期：2026-12-17 10:30\n会员名称：王五\n消费卡号：VIP01\n"));
        // A service prints its name on one line, then standard price, quantity, discount text and
        // price in fixed columns.
        assertTrue(cash, cash.contains("洗剪吹\n    88.00      1   9折     79.20\n"));
        assertTrue(cash, cash.contains("会员卡            79.20    20.80\n"));

        String cardSell = printed(CARD_SELL);
        assertTrue(cardSell, cardSell.contains("办卡小单"));
        assertTrue(cardSell, cardSell.contains("办卡单号：BK007\n"));
        // The account balance is right-aligned on the account name's line.
        assertTrue(cardSell, cardSell.contains("储值账户                  500.00\n"));
        // payAmt is the JSON number 500 and prints as 500.0.
        assertTrue(cardSell, cardSell.contains("现金                       500.0\n"));
        // The card-sale form has no change-type line; that line appears only on top-ups.
        assertFalse(cardSell, cardSell.contains("异动方式"));
    }

    @Test
    public void gpButtonsAndDetachOnConnectedAndMissingPrinter() {
        UsbDevice printer = startWithGp();
        DeviceConnFactoryManager manager = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0];

        // The receipt button prints a sample receipt at once, with no idling, containing the shop
        // and member lines.
        activity.findViewById(R.id.btn_receipt_print).performClick();
        String receipt = Host.usbText();
        assertTrue(receipt, receipt.contains("示例门店\n") && receipt.contains("会员名称：王五"));

        activity.getPrinterState();
        Host.usbText();
        assertTrue(DeviceConnFactoryManager.whichFlag);

        // Disconnecting closes the manager's connection and shows a success toast, which is found
        // in the full toast list.
        activity.findViewById(R.id.btn_dis_conn).performClick();
        Host.idle(Duration.ofSeconds(1));
        assertFalse(manager.getConnState());
        assertTrue(toasts().contains("断开连接成功"));

        // A missing printer: every button says so.
        activity.findViewById(R.id.btn_receipt_print).performClick();
        assertEquals("打印机未连接", ShadowToast.getTextOfLatestToast());
        // Emptying the array covers the case with no manager at all, for the state query and the
        // disconnect button.
        Arrays.fill(DeviceConnFactoryManager.getDeviceConnFactoryManagers(), null);
        // Resetting before each call makes the latest toast belong to that call only.
        ShadowToast.reset();
        activity.getPrinterState();
        assertEquals("打印机未连接", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.findViewById(R.id.btn_dis_conn).performClick();
        assertEquals("打印机未连接", ShadowToast.getTextOfLatestToast());

        // Detach closes the port of a connected printer.
        startWithGp();
        manager = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0];
        assertTrue(manager.getConnState());
        // A detach broadcast carrying the connected device closes its port.
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, printer));
        Host.idle(Duration.ofSeconds(1));
        assertFalse(manager.getConnState());
    }

    @Test
    public void gpWithoutPermissionAsksAndConnectsOnceGranted() {
        UsbDevice printer = Host.attachUsb(Host.gpPrinter(), false);
        start();
        // Without permission, start leaves slot 0 either empty or unconnected.
        assertFalse(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0] != null
                && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0].getConnState());
        // Permission is granted in UsbManager first, so the connection made from the broadcast can
        // open the device.
        shadowOf((UsbManager) activity.getSystemService(android.content.Context.USB_SERVICE)).addOrUpdateUsbDevice(printer, true);
        // This action and the granted extra make the activity's receiver connect the printer.
        activity.sendBroadcast(new Intent("com.android.example.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, printer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        Host.idle(Duration.ofSeconds(2));
        assertTrue(DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0].getConnState());
        assertTrue(printed(CASH).contains("收银小单"));
    }

    @Test
    public void stoppedAndStartedAgainKeepsOnePrinterReceiver() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A full stop and restart cycle runs onStart a second time.
        controller.pause().stop().start().resume();
        int receivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(controller.get().getApplication()).getRegisteredReceivers()) {
            receivers += wrapper.getIntentFilter().hasAction("action_connect_state") ? 1 : 0;
        }
        // Exactly one receiver for action_connect_state may remain after the restart, so
        // restarting does not stack registrations.
        assertEquals(1, receivers);
    }

    @Test
    public void nt210ChosenConnectsThroughTheNtLibraryAndPrints() {
        // A USB printer-class device with these ids is the one taken once sunmi_nt210 is chosen.
        Host.attachUsb(Host.usbDevice("/dev/bus/usb/001/009", 0x2c8a, 1, UsbConstants.USB_CLASS_PRINTER), true);
        start();
        android().setDefaultPrint("sunmi_nt210");
        // Choosing the printer starts its connection; the idle lets that finish before printing.
        Host.idle(Duration.ofSeconds(3));
        String text = printed(CASH);
        assertTrue(text, text.contains("收银小单") && text.contains("洗剪吹\n    88.00      1   9折     79.20\n"));
    }

    @Test
    public void t2ServiceReceivesBothReceiptKinds() {
        // The T2 service is bound before start, so the activity finds it while starting.
        T2PrinterService service = Host.bindT2();
        start();
        print().printBill(CASH);
        print().printBill(CARD_SELL);
        String text = service.getPrintedText();
        assertTrue(text, text.startsWith("示例门店\n"));
        assertTrue(text, text.contains("XF001\n2026-12-17 10:30\n王五\nVIP01\n"));
        // The T2 layout has no command bytes and uses single spaces between columns, unlike the
        // padded USB line for the same service.
        assertTrue(text, text.contains("    88.00 1 9折 79.20\n"));
        assertTrue(text, text.contains("BK007\n") && text.contains("储值账户 500.00\n") && text.contains("现金 500.0\n"));
        // Each of the two receipts ends with one cut.
        assertEquals(2, service.getCutCount());
    }

    @Test
    public void umsTerminalPrinterReceivesTheReceiptText() {
        Host.installUmsPaymentApp();
        start();
        print().printBill(CARD_SELL.replace("cardSell", "cardTopup"));
        List<String> printed = UmsPrinter.getPrinted();
        // The newest entry in the terminal's printed list is this receipt.
        String text = printed.get(printed.size() - 1);
        // A top-up without storeTypeText gets the default change type 存款.
        assertTrue(text, text.contains("充值小单\n") && text.contains("充值单号：BK007\n") && text.contains("异动方式：存款\n"));
    }

    @Test
    public void bluetoothPrinterIsChosenFromTheBondedListAndGetsTheReceipt() throws Exception {
        ShadowBuild.setModel(""); // an empty model is not a T2
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Pairs a bonded printer whose received bytes go into the stream.
        Host.pairBluetoothPrinter("BT-58", received);
        start();
        print().printBill(CASH);
        Host.idle(Duration.ZERO);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Each dialog item shows the device name and address on two lines.
        assertEquals("BT-58\n00:11:22:33:44:55", shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);
        // The argument is the count of Bluetooth connections to wait for, as in
        // StartExample.settle.
        String text = Host.awaitBluetooth(1);
        assertTrue(text, text.contains("收银小单\n") && text.contains("会员名称：王五\n"));
    }

    @Test
    public void bluetoothWithoutBondedPrinterOrAdapterSaysSo() {
        ShadowBuild.setModel("");
        start();
        print().printBill(CASH);
        Host.idle(Duration.ZERO);
        // With the adapter present but nothing bonded, printing ends with a toast and no dialog.
        assertEquals("没有已配对的蓝牙打印机", ShadowToast.getTextOfLatestToast());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        print().printBill(CASH);
        Host.idle(Duration.ZERO);
        // Once Bluetooth is marked unsupported, the same print gives a different toast.
        assertEquals("本机不支持蓝牙", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hprtUtilPrintsThroughPrintPort() {
        // MainActivity never reaches usbConnectHprt: its permission action reads "" (hidden).
        UsbDevice printer = Host.attachUsb(Host.usbDevice("/dev/bus/usb/001/005", 0x20d1, 0x7008, UsbConstants.USB_CLASS_PRINTER), true);
        // The test opens the port itself, and PortOpen returns 0 for this device.
        assertEquals(0, Print.PortOpen(Host.app(), printer));
        // The bill is parsed into BillPrint with fastjson and printed by the util directly,
        // without MainActivity.
        HprtPrinterUtil.printCash(JSON.parseObject(CASH, BillPrint.class));
        String text = Host.usbText();
        // This layout pads the shop name and title with spaces instead of the USB path's command
        // sequence.
        assertTrue(text, text.startsWith("·E·            示例门店\n·E··E·            收银小单\n·E·\n消费单号：XF001\n"));
    }

    @Test
    public void badPrintDataGivesAMessageAndPrintsNothing() {
        startWithGp();
        ShadowToast.reset();
        // Empty data prints nothing and shows a toast.
        assertEquals("", printed(""));
        assertEquals("打印数据为空", ShadowToast.getTextOfLatestToast());
        // Malformed JSON also prints nothing.
        assertEquals("", printed("{not json"));
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertEquals("", printed("{\"printType\":\"label\",\"curShop\":{\"name\":\"店\"}}"));
        // An unknown printType prints nothing and is named in the toast.
        assertEquals("不支持的打印类别 ： label", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receiptRulesMemberLinesStoreTypeAndThankYou() {
        startWithGp();
        // An empty card number drops the member lines.
        String noCard = printed(CASH.replace("\"cardNo\":\"VIP01\"", "\"cardNo\":\"\""));
        assertFalse(noCard, noCard.contains("会员名称"));
        // Without printThanking, the default thank-you line comes before the cashier line.
        assertTrue(noCard, noCard.contains("感谢您的光临！\n收银员：小李\n"));

        String thanks = printed(CASH.replace("\"userId\"", "\"printThanking\":\"欢迎下次再来\",\"userId\""));
        // printThanking replaces the default line and is printed after the shop address.
        assertTrue(thanks, thanks.contains("门店地址：示例路1号\n欢迎下次再来\n收银员：小李\n"));
        assertFalse(thanks, thanks.contains("感谢您的光临"));

        String topUp = printed(CARD_SELL.replace("cardSell", "cardTopup"));
        assertTrue(topUp, topUp.contains("充值小单") && topUp.contains("异动方式：存款\n"));
        // storeTypeText replaces the default change type on a top-up.
        String topUpTyped = printed(CARD_SELL.replace("cardSell", "cardTopup").replace("\"billId\"", "\"storeTypeText\":\"赠送\",\"billId\""));
        assertTrue(topUpTyped, topUpTyped.contains("异动方式：赠送\n"));
    }

    @Test
    public void thirtyTwoColumnLayoutLinesUpChineseText() {
        startWithGp();
        String text = printed(CASH.replace("\"payCodeName\":\"会员卡\"", "\"payCodeName\":\"微信支付宝混合\""));
        // Cuts out the payment line, from the payment name up to its newline.
        String line = text.substring(text.indexOf("微信"), text.indexOf('\n', text.indexOf("微信")));
        assertEquals("微信支付宝混合    79.20    20.80", line);
        int width = 0;
        for (char c : line.toCharArray()) {
            // Counts any char above 0xFF as two columns: the 7 Chinese characters give 14, and "
            // 79.20    20.80" gives 4+5+4+5=18, so the total is 32.
            width += c > 0xFF ? 2 : 1;
        }
        assertEquals(32, width);
    }
}
