/*
 * Tests run under Robolectric with a shadowed printer connection and check the USB receipt printer
 * wrappers, the cash box broadcast, the system helpers, the AIDL proxies and the print template
 * classes against exact bytes and values. Printer tests share static state in Host: a status value
 * that decides whether paper is reported, and the bytes the USB printer has captured. setUp and
 * tearDown reset both, so no test sees another's output. sent() drains the captured bytes, so each
 * assertion covers only what was sent since the previous drain. readyWld connects and then clears,
 * so connection traffic is never counted.
 */
package com.fentalio.qt;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.usb.UsbConstants;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.dorsaza.upos.sdk.SdkInterface.TemplateClass;
import com.dorsaza.upos.sdk.printer.template.JsPrinterTemplate;
import com.dorsaza.upos.sdk.printer.template.NativePrinterTemplate;
import com.dorsaza.upos.sdk.printer.template.TemplateFactory;
import com.dorsaza.upos.sdk.printer.template.WebBitmapRenderer;
import com.fentalio.utils.ZXMPrinter;
import com.qualatia.printer.WLDPrinter;
import com.renlelor.aidlservice.IService;
import com.renlelor.aidlservice.Info;
import com.renlelor.aidlservice.MessageCenter;
import com.renlelor.sdk.cashbox.CashBox;
import com.renlelor.sdk.printer.PrintPicture;
import com.renlelor.sdk.sys.SinecentSys;
import com.renlelor.sdk.sys.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.PrinterConnection.class)
public class LibrariesTest {
    /**
     * Expected value for "nothing sent", and the base case that ends repeat's recursion.
     */
    private static final byte[] NONE = new byte[0];
    /**
     * Built afresh for each test by setUp; it is the context given to the printers and to
     * SinecentSys.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // Host.printerStatus is static, and a test that sets it to 0x20 would otherwise leave
        // later tests reporting no paper; 0x18 is the value under which hasPaper returns true
        // here.
        Host.printerStatus = 0x18;
        // Drops captured USB bytes and attached devices left over from an earlier test, so connect
        // lookups start from scratch.
        Host.clearUsb();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Repeats the reset afterwards, so static Host state set by the last test does not reach
        // other test classes.
        Host.printerStatus = 0x18;
        Host.clearUsb();
    }

    // ---- WLDPrinter (over renlelor Printer, UsbController, PrintPicture) ----

    @Test
    public void wldConnectFindsListedPrinterInTableOrder() {
        // Before any connection, connectPrinter fails and hasPaper reports false.
        WLDPrinter printer = new WLDPrinter(activity);
        assertFalse(printer.connectPrinter()); // no device
        assertFalse(printer.hasPaper());
        // A printer-class device with granted permission is still rejected, so connection picks
        // devices by VID/PID and not by USB class.
        Host.attachUsb(Host.usbDevice("/dev/bus/usb/001/009", 1234, 5678, UsbConstants.USB_CLASS_PRINTER), true);
        assertFalse(printer.connectPrinter()); // VID/PID not in the table
        // A listed printer still waiting for permission is not connected yet.
        Host.attachUsb(Host.usbDevice("/dev/bus/usb/001/004", 10473, 649, UsbConstants.USB_CLASS_PRINTER), false);
        assertFalse(printer.connectPrinter());
        assertFalse(printer.hasPaper());
        // 7358/2563 is searched first, so the granted one wins now.
        Host.attachUsb(Host.zxmPrinter(), true);
        // The granted device connects even though an ungranted listed one was attached earlier,
        // and with status 0x18 it reports paper.
        assertTrue(printer.connectPrinter());
        assertTrue(printer.hasPaper());
    }

    @Test
    public void wldPaperCheckGatesPrinting() throws Exception {
        // The final assertion covers every byte since this attach, so connecting, printing before
        // any paper check, and every print after a failed check all send nothing.
        Host.attachUsb(Host.zxmPrinter(), true);
        WLDPrinter printer = new WLDPrinter(activity);
        assertTrue(printer.connectPrinter());
        printer.printString("before check"); // paper never checked yet
        // hasPaper reads the status again on each call, so this change is seen by the next check.
        Host.printerStatus = 0x20;
        assertFalse(printer.hasPaper());
        printer.printString("no paper");
        printer.printPicture(halfBlack(16, 8));
        printer.moveBlankLine(2);
        assertArrayEquals(NONE, sent());
    }

    @Test
    public void wldPrintStringSendsUtf8Text() {
        // readyWld has already cleared the connection bytes, so sent() holds only this test's
        // text.
        WLDPrinter printer = readyWld();
        // Printer names the charset "", which UsbController replaces with the platform default (UTF-8).
        printer.printString("Total 合计 12.50\n");
        assertArrayEquals("Total 合计 12.50\n".getBytes(UTF_8), sent());
        printer.printTestString();
        // printTestString sends Build.SERIAL followed by five line feeds, encoded the same way as
        // printString.
        assertArrayEquals((Build.SERIAL + "\n\n\n\n\n").getBytes(UTF_8), sent());
    }

    @Test
    public void wldFormattingSendsEscPosCommands() {
        Host.attachUsb(Host.zxmPrinter(), true);
        // The device is attached and granted but connectPrinter was never called, so the command
        // has nowhere to go.
        new WLDPrinter(activity).setBoldStatus(true); // not connected: no device to send to
        assertArrayEquals(NONE, sent());
        WLDPrinter printer = readyWld();
        printer.setBoldStatus(true);
        printer.setBoldStatus(false);
        printer.setUnderline(true);
        printer.setUnderline(false);
        printer.setCharacterSpace(5);
        printer.setCharacterSpace(0); // out of range: ignored
        printer.setLineSpace(30);
        printer.setLineSpace(128); // out of range: ignored
        printer.setFontSize(3);
        printer.setFontSize(8);
        printer.setFontSize(9); // unknown size: normal
        // The expected stream reads in triples: ESC E n for bold, ESC - n for underline, ESC SP n
        // for character space, ESC 3 n for line space, GS ! n for size. The two ignored calls add
        // no triple, so the eleven calls yield nine triples, 27 bytes. Sizes 3 and 8 map to 0x22
        // and 0x77, and size 9 falls back to 0.
        assertArrayEquals(bytes(0x1B, 0x45, 1, 0x1B, 0x45, 0, 0x1B, 0x2D, 1, 0x1B, 0x2D, 0, 0x1B, 0x20, 5,
                0x1B, 0x33, 30, 0x1D, 0x21, 0x22, 0x1D, 0x21, 0x77, 0x1D, 0x21, 0), sent());
    }

    @Test
    public void wldPrintPictureSendsRasterImage() throws Exception {
        WLDPrinter printer = readyWld();
        Bitmap picture = halfBlack(16, 8);
        printer.printPicture(picture);
        // The raster is computed with PrintPicture directly, so the printer's output can be
        // compared against it.
        byte[] data = printPictureData(picture);
        assertArrayEquals(repeat(bytes(0xFF, 0x00), 8), data); // each row: 8 black then 8 white pixels
        // GS v 0 with mode 0, then width in bytes as low and high bytes (16 pixels / 8 = 2, 0) and
        // height in rows (8, 0), followed by the 16 data bytes.
        assertArrayEquals(concat(bytes(0x1D, 0x76, 0x30, 0x00, 2, 0, 8, 0), data), sent());

        // Larger pictures keep only their top-left 220x220.
        printer.printPicture(Bitmap.createBitmap(240, 300, Bitmap.Config.ARGB_8888));
        byte[] big = sent();
        // Cropped to 220 pixels, the width header says 27 bytes per row, and the height is 220
        // rows.
        assertArrayEquals(bytes(0x1D, 0x76, 0x30, 0x00, 27, 0, 220, 0), Arrays.copyOf(big, 8));
        // 8 header bytes plus 27 bytes for each of 220 rows, which is 5948 bytes.
        assertEquals(8 + 27 * 220, big.length);

        // A null bitmap is not silently skipped: the call throws, and the message names the null
        // source.
        Exception error = assertThrows(Exception.class, () -> printer.printPicture((Bitmap) null));
        assertEquals("srcBitmap=null", error.getMessage());

        // The path overload checks the paper itself, and skips a missing file.
        File file = new File(activity.getCacheDir(), "picture.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This printer never had hasPaper called on it; its connect result is not asserted, and
        // the later byte check shows that the path overload still reaches the printer.
        WLDPrinter fresh = new WLDPrinter(activity);
        fresh.connectPrinter();
        // A path to a file that does not exist sends nothing and throws nothing.
        fresh.printPicture(new File(activity.getCacheDir(), "missing.png").getPath());
        assertArrayEquals(NONE, sent());
        fresh.printPicture(file.getPath());
        // PNG is lossless, so the decoded file gives the same raster as the bitmap it came from.
        assertArrayEquals(concat(bytes(0x1D, 0x76, 0x30, 0x00, 2, 0, 8, 0), data), sent());
    }

    @Test
    public void wldMoveBlankLineFeedsAtMostTenLines() {
        WLDPrinter printer = readyWld();
        printer.moveBlankLine(15);
        // A request for 15 lines is capped at 10 line feeds, while 3 gives 3 and 0 gives none.
        assertArrayEquals(repeat(bytes(0x0A), 10), sent());
        printer.moveBlankLine(3);
        assertArrayEquals(repeat(bytes(0x0A), 3), sent());
        printer.moveBlankLine(0);
        assertArrayEquals(NONE, sent());
    }

    // ---- ZXMPrinter: only where it differs from Printer ----

    @Test
    public void zxmAlignsAndSendsGbkText() {
        // ZXMPrinter accepts this 1317/42754 device and reports paper under the default status.
        Host.attachUsb(Host.usbDevice("/dev/bus/usb/001/005", 1317, 42754, UsbConstants.USB_CLASS_PRINTER), true);
        ZXMPrinter printer = new ZXMPrinter(activity);
        assertTrue(printer.connectPrinter());
        assertTrue(printer.hasPaper());
        printer.setAlign(ZXMPrinter.ALIGN_LEFT);
        printer.setAlign(ZXMPrinter.ALIGN_CENTER);
        printer.setAlign(ZXMPrinter.ALIGN_RIGHT);
        printer.setAlign(7); // unknown: left
        printer.printString("合计 12.50\n");
        // Each setAlign sends ESC a n with 0, 1 or 2; the unknown value 7 sends 0. Text is then
        // encoded in GBK rather than in the platform default that WLDPrinter uses.
        assertArrayEquals(concat(bytes(0x1B, 0x61, 0, 0x1B, 0x61, 1, 0x1B, 0x61, 2, 0x1B, 0x61, 0),
                "合计 12.50\n".getBytes(Host.GBK)), sent());
        printer.printTestString();
        // The bytes are decoded as GBK, and only the prefix and suffix are checked, since the
        // middle holds other lines.
        String test = new String(sent(), Host.GBK);
        assertTrue(test, test.startsWith("  已经成功的连接上usb打印机！")
                && test.endsWith("设备序列号：" + Build.SERIAL + "\n\n\n\n\n"));
    }

    // ---- CashBox ----

    @Test
    public void cashBoxBroadcastsOnlyOnKnownReleases() {
        // CashBox gets the Application itself, so its broadcasts are recorded on that
        // application's shadow.
        Application app = (Application) Host.app();
        CashBox box = new CashBox(app);
        // Counts are taken relative to this baseline, so only broadcasts from these calls are
        // compared.
        int before = shadowOf(app).getBroadcastIntents().size();
        box.openCashBox(); // this host's release ("15") has no cash box
        assertEquals(before, shadowOf(app).getBroadcastIntents().size());
        ShadowBuild.setVersionRelease("7.1");
        box.openCashBox();
        ShadowBuild.setVersionRelease("5.1.1");
        box.openCashBox();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the two known releases broadcast, and each one uses its own action: 7.1 the first,
        // 5.1.1 the second.
        assertEquals(before + 2, sent.size());
        assertEquals("com.bozz.open_cash_box", sent.get(before).getAction());
        assertEquals("com.android.intent.OpenCB", sent.get(before + 1).getAction());
    }

    // ---- SinecentSys ----

    @Test
    public void sinecentSysReportsBuildVersions() {
        // The Build values are set before SinecentSys is constructed, so the check holds whether
        // they are read at construction or at call time.
        ShadowBuild.setVersionRelease("7.1.2");
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "ROM-2.0.3");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SN0042");
        SinecentSys sys = new SinecentSys(activity, activity);
        assertEquals("7.1.2", sys.getSysVersion());
        assertEquals("ROM-2.0.3", sys.getRomVersion());
        assertEquals("SN0042", sys.getSerialNo());
    }

    @Test
    public void sinecentSysBrightnessIsClampedAndReadBack() {
        SinecentSys sys = new SinecentSys(activity, activity);
        assertEquals(0, sys.getCurrentBrightness()); // never set: read fails, 0
        sys.adjustBrightness(300);
        // Brightness is clamped to 10..200: 300 gives 200, and 5 gives 10.
        assertEquals(200, sys.getCurrentBrightness());
        sys.adjustBrightness(5);
        assertEquals(10, sys.getCurrentBrightness());
        sys.adjustBrightness(128);
        // An in-range value is stored unchanged in Settings.System under SCREEN_BRIGHTNESS.
        assertEquals(128, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        List<ShadowContentResolver.NotifiedUri> notified = shadowOf(activity.getContentResolver()).getNotifiedUris();
        // Each change is announced twice: by Settings.putInt and by SinecentSys's own notifyChange.
        assertEquals(6, notified.size());
        assertEquals(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), notified.get(5).uri);
    }

    @Test
    public void sinecentSysVolumeIsClampedToStreamRange() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SinecentSys sys = new SinecentSys(activity, activity);
        int musicMax = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int systemMax = audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        sys.adjustMusicVolume(musicMax + 5);
        sys.adjustSystemVolume(-3);
        // Volume is clamped to the stream's own range: max + 5 gives the music maximum, and -3
        // gives 0.
        assertEquals(musicMax, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        sys.adjustMusicVolume(-1);
        sys.adjustSystemVolume(systemMax + 1);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(systemMax, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        sys.adjustMusicVolume(1);
        // An in-range value is applied exactly.
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void sinecentSysScreenSizeByType() {
        // The xhdpi qualifier gives density 2, so 360x640 dp becomes 720x1280 px.
        SinecentSys sys = new SinecentSys(activity, Host.app());
        assertArrayEquals(new int[]{720, 1280}, sys.getScreenSize(1));
        assertArrayEquals(new int[]{720, 1280}, sys.getScreenSize(2));
        // Types 1 and 2 both give width and height, while any other type gives the single-element
        // array {0}.
        assertArrayEquals(new int[]{0}, sys.getScreenSize(3));
    }

    @Test
    public void sinecentSysCurrentDpiIsZeroWithoutDumpsys() {
        // This host has no dumpsys: `su -c "dumpsys window displays"` prints nothing and no "dpi"
        // is found.
        SinecentSys sys = new SinecentSys(activity, activity);
        assertEquals(0, sys.getCurrentDPI());
    }

    @Test
    public void utilsExecAdbReturnsCommandOutput() {
        // execADB returns the command's standard output, including the newline that echo writes.
        assertEquals("hi\n", Utils.execADB("echo hi"));
    }

    // ---- AIDL: IService and MessageCenter through their Proxy ----

    @Test
    public void messageCenterProxyRoundTripsInfo() throws RemoteException {
        Center center = new Center();
        // remote hides the local interface, so asInterface builds a Proxy and every call is
        // marshalled through Parcels.
        MessageCenter proxy = MessageCenter.Stub.asInterface(remote(center));
        assertNotSame(center, proxy);

        Info info = info("12.50", "cash", "pay", "new");
        info.setBitmap(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888));
        Info result = proxy.addInfo(info); // the stub sees a copy and marks it "seen"
        // The stub gets an unmarshalled copy, yet its fields and its bitmap's width survive the
        // trip.
        assertNotSame(info, center.added);
        assertEquals("12.50|cash|pay|new", center.addedFields);
        assertEquals(4, center.added.getBitmap().getWidth());
        assertEquals("seen", info.getStatus()); // in/out argument written back into the caller's Info
        // The returned Info is Center's fresh copy, with the action replaced by "queued".
        assertEquals("12.50|cash|queued|seen", fields(result));

        center.stored = info("3.00", "card", "show", "ok");
        assertEquals("3.00|card|show|ok", fields(proxy.getInfo()));
        center.stored = null;
        assertNull(proxy.getInfo());
        // A null argument travels as null and the stub returns null; center.added is overwritten
        // with that null.
        assertNull(proxy.addInfo(null));
        assertNull(center.added);
    }

    @Test
    public void serviceProxyDeliversUsableCallbacks() throws RemoteException {
        Service service = new Service();
        IService proxy = IService.Stub.asInterface(remote(service));
        Center center = new Center();
        center.stored = info("8.00", "cash", "show", "ok");

        // The callback is itself a Proxy over center, so the service's getInfo call reaches
        // center.stored through a second binder hop.
        proxy.registerCallback(MessageCenter.Stub.asInterface(remote(center)));
        assertEquals("8.00|cash|show|ok", fields(service.registered.getInfo()));
        proxy.unregisterCallback(center);
        assertSame(center, service.unregistered); // a binder of this process comes back as the local stub
        proxy.registerCallback(null);
        // A null callback arrives at the service as null, replacing the earlier registration.
        assertNull(service.registered);
    }

    // ---- dorsaza printer templates ----

    @Test
    public void webBitmapRendererDeliversScaledMonochromePage() {
        // The layout is measured and laid out by hand, so the WebView has a 64x32 size before
        // rendering starts.
        FrameLayout root = new FrameLayout(activity);
        // Robolectric's WebView draws only its children: a white page whose left half is dark grey.
        WebView web = new WebView(activity);
        View page = new View(activity);
        page.setBackgroundColor(Color.WHITE);
        web.addView(page, new AbsoluteLayout.LayoutParams(64, 32, 0, 0));
        View dark = new View(activity);
        dark.setBackgroundColor(Color.DKGRAY);
        web.addView(dark, new AbsoluteLayout.LayoutParams(32, 32, 0, 0));
        root.addView(web, new FrameLayout.LayoutParams(64, 32));
        root.measure(View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(32, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 64, 32);

        // A one-element holder lets the listener lambda hand its result back to the test thread.
        final int[][] got = new int[1][];
        WebBitmapRenderer renderer = WebBitmapRenderer.create();
        renderer.setWebView(web);
        renderer.setPrintSize(64, 32);
        // The 64x32 print size is scaled to a width of 32, and the height scales in proportion: 32
        // × 32 / 64 = 16.
        renderer.setTargetWidth(32);
        renderer.setBitmapListener(bitmap -> { // recycled once this returns: copy now
            // The first two ints carry width and height, and pixel (x, y) follows at index 2 + y *
            // width + x.
            int[] pixels = new int[2 + bitmap.getWidth() * bitmap.getHeight()];
            pixels[0] = bitmap.getWidth();
            pixels[1] = bitmap.getHeight();
            bitmap.getPixels(pixels, 2, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            got[0] = pixels;
        });
        renderer.startRender();
        // Polls for at most 10 seconds; each pass idles through Host and sleeps 10 ms, until the
        // listener has fired.
        for (long end = System.currentTimeMillis() + 10000; got[0] == null && System.currentTimeMillis() < end; ) {
            Host.idle(Duration.ZERO);
            Host.sleep(10);
        }
        assertNotNull("no bitmap within 10 s", got[0]);
        assertEquals(32, got[0][0]);
        assertEquals(16, got[0][1]); // 64x32 scaled to 32 wide
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 32; x++) {
                // The monochrome conversion turns the dark grey left half black and leaves the
                // right half white; OR-ing in 0xFF000000 makes the comparison ignore alpha.
                assertEquals(x + "," + y, x < 16 ? Color.BLACK : Color.WHITE, got[0][2 + y * 32 + x] | 0xFF000000);
            }
        }
        assertNull(web.getParent()); // the WebView is taken down afterwards
    }

    @Test
    public void bmpEncoderWritesBottomUpOneBitBmp() throws Exception {
        // 10x3, rows packed without padding, set bit = white: row 0 all white, row 1 white at both ends, row 2 black.
        byte[] packed = bytes(0xFF, 0xE0, 0x10, 0x00);
        // The class and its encode method are reached by reflection and setAccessible, then called
        // with width 10 and height 3.
        Class<?> type = Class.forName("com.dorsaza.upos.sdk.printer.template.BmpEncoder");
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        Method encode = type.getDeclaredMethod("encode", byte[].class, int.class, int.class);
        encode.setAccessible(true);
        byte[] bmp = (byte[]) encode.invoke(constructor.newInstance(), packed, 10, 3);
        // The file size of 74 is 14 header bytes, 40 info bytes, 8 palette bytes and 12 data
        // bytes, so the data offset is 62. Each 10-pixel row takes 2 bytes padded to 4, and 3 rows
        // make 12. Rows are written bottom-up: row 1, at 0x80 0x40, has only bits 0 and 9 set.
        assertArrayEquals(concat(bytes('B', 'M', 74, 0, 0, 0, 0, 0, 0, 0, 62, 0, 0, 0, // file header
                40, 0, 0, 0, 10, 0, 0, 0, 3, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, // info: size, w, h, planes, bpp, BI_RGB
                12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, // image size, dpi, colours
                0, 0, 0, 0, 0xFF, 0xFF, 0xFF, 0), // palette: black, white
                bytes(0, 0, 0, 0, 0x80, 0x40, 0, 0, 0xFF, 0xC0, 0, 0)), bmp); // rows 2, 1, 0, padded to 4 bytes
        // Android's decoder reads it the same way.
        Bitmap decoded = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
        // Pixel checks on each row confirm that bit order and row order decode as intended.
        assertEquals(Color.WHITE, decoded.getPixel(9, 0));
        assertEquals(Color.BLACK, decoded.getPixel(1, 1));
        assertEquals(Color.WHITE, decoded.getPixel(9, 1));
        assertEquals(Color.BLACK, decoded.getPixel(0, 2));
    }

    @Test
    public void templateFactoryCreatesTemplateOfClass() {
        // The factory returns a different template class for each TemplateClass value.
        assertTrue(TemplateFactory.createTemplate(TemplateClass.NATIVE, activity) instanceof NativePrinterTemplate);
        assertTrue(TemplateFactory.createTemplate(TemplateClass.JS, activity) instanceof JsPrinterTemplate);
    }

    // ---- helpers ----

    /** A WLDPrinter connected to a granted 7358/2563 printer with paper. */
    private WLDPrinter readyWld() {
        Host.attachUsb(Host.zxmPrinter(), true);
        WLDPrinter printer = new WLDPrinter(activity);
        assertTrue(printer.connectPrinter());
        assertTrue(printer.hasPaper());
        // Clears the connection's bytes, so the caller's first sent() sees only its own output.
        Host.clearUsb();
        return printer;
    }

    /** What the USB printer received since the last call. */
    private static byte[] sent() {
        byte[] bytes = Host.usbBytes();
        // Draining here makes the next call start from empty.
        Host.clearUsb();
        return bytes;
    }

    /** A picture whose left half is black and right half white. */
    private static Bitmap halfBlack(int width, int height) {
        int[] colors = new int[width * height];
        for (int i = 0; i < colors.length; i++) {
            // Pixel i lies in column i % width; columns below width / 2 are black, so width 16
            // gives black columns 0-7.
            colors[i] = i % width < width / 2 ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    /** The raster data Printer.printBitmap computes for a small picture. */
    private static byte[] printPictureData(Bitmap picture) {
        PrintPicture draw = new PrintPicture();
        // The canvas is sized to the picture and drawn at the origin, so the result covers exactly
        // that picture.
        draw.initCanvas(picture.getWidth(), picture.getHeight());
        draw.drawImage(0, 0, picture);
        return draw.printDraw();
    }

    private static Info info(String amount, String type, String action, String status) {
        // Sets only the four text fields; the bitmap stays unset unless a test adds it.
        Info info = new Info();
        info.setAmount(amount);
        info.setType(type);
        info.setAction(action);
        info.setStatus(status);
        return info;
    }

    private static String fields(Info info) {
        // Joins the fields in a fixed order, so one string equality checks all four.
        return info.getAmount() + "|" + info.getType() + "|" + info.getAction() + "|" + info.getStatus();
    }

    /** Hides the stub's local interface, so asInterface gives a Proxy, and forwards every transaction to it. */
    private static IBinder remote(final Binder stub) {
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // Returning null makes Stub.asInterface fall back to a Proxy instead of the stub
                // itself.
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwarding to the stub's transact runs its onTransact in this process, so the
                // data is still unmarshalled on the stub side.
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    /** Keeps what it was given; marks an added Info "seen" and answers with a "queued" copy. */
    private static class Center extends MessageCenter.Stub {
        /**
         * Fields record what arrived, so the test can inspect the stub's view of each call.
         */
        Info stored;
        Info added;
        String addedFields;

        @Override
        public Info getInfo() {
            return stored;
        }

        @Override
        public Info addInfo(Info info) {
            added = info;
            // A null Info has no fields, so nothing is recorded beyond the null itself.
            if (info == null) {
                return null;
            }
            addedFields = fields(info);
            // Changes the received copy; the in/out direction marshals that change back into the
            // caller's object.
            info.setStatus("seen");
            return info(info.getAmount(), info.getType(), "queued", "seen");
        }
    }

    /**
     * Keeps the last callback passed to each method, replacing any earlier one, null included.
     */
    private static class Service extends IService.Stub {
        MessageCenter registered;
        MessageCenter unregistered;

        @Override
        public void registerCallback(MessageCenter cb) {
            registered = cb;
        }

        @Override
        public void unregisterCallback(MessageCenter cb) {
            unregistered = cb;
        }
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits, so 0xFF becomes byte -1, and char literals such as
            // 'B' work too.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    private static byte[] repeat(byte[] unit, int times) {
        // Recurses once per copy: repeat(u, 3) is u + u + u + NONE.
        return times == 0 ? NONE : concat(unit, repeat(unit, times - 1));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // copyOf returns a's contents padded with zeros to the full length, and arraycopy then
        // fills that tail with b.
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
