/*
 * Calls MainActivity's androidInterface by reflection, as page JavaScript would, and then inspects
 * what each call causes: intents started for a result to the payment app, requests captured by
 * UnifyPayPlugin and PaymentService, toasts and dialogs, and the JavaScript evaluated back into
 * the WebView. startApp builds a fresh activity for each test, fires page-finished and idles, so
 * startup work is done before any payment call. resetStandIns clears the static test flags and
 * captured requests afterwards. The helpers work as a chain: call invokes a method,
 * startedTransaction peeks at the queued intent, answerPaymentApp removes that intent and delivers
 * the answer, and argument parses the JSON passed to the page's callback.
 */
package com.fentalio.qt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.fentalio.pos.UMSPayUtil;
import com.fentalio.qt.activity.MainActivity;
import com.renlelor.advertise.CustomerDisplayService;
import com.sunmi.payment.PaymentService;
import com.ums.upos.sdk.UmsPaymentApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Payments through MainActivity's androidInterface as the page calls them: bank card transactions on
 * the UMS payment app, software renewal through UMS app pay, and Sunmi payment.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    /** The page's amount and order number both come from the key "" (JsInterface.TRANS_AMT, EXT_ORDER_NO). */
    private static final String CONSUME = "{\"\":\"1234\",\"transType\":\"00\",\"appType\":\"01\"}";

    /**
     * The activity under test, rebuilt for each test in startApp.
     */
    private MainActivity activity;
    /**
     * The shadow of the page WebView; argument reads the last evaluated JavaScript from it.
     */
    private ShadowWebView page;
    /**
     * The object registered as androidInterface; it is held as Object, and its methods are reached
     * by name through call.
     */
    private Object androidInterface;

    @Before
    public void startApp() {
        // Permissions granted, so the only activity started for result is the payment app.
        shadowOf((Application) Host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = Host.webView(activity.findViewById(R.id.showWV));
        page = shadowOf(web);
        // Page-finished is fired before the interface is read, so whatever MainActivity does on
        // load has already happened when a payment call is made.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        // Gives delayed and posted startup work two seconds to run before the tests start counting
        // toasts and started activities.
        Host.idle(Duration.ofSeconds(2));
        androidInterface = page.getJavascriptInterface("androidInterface");
    }

    /**
     * These flags and captured requests are static, so they would carry from one test into the
     * next; tests that assert getLastRequest() is null rely on this reset.
     */
    @After
    public void resetStandIns() {
        UmsPaymentApp.setApprovedForTest(false);
        UnifyPayPlugin.setPaidForTest(false);
        PaymentService.setPaidForTest(false);
        ReflectionHelpers.setStaticField(UnifyPayPlugin.class, "lastRequest", null);
        ReflectionHelpers.setStaticField(PaymentService.class, "lastRequest", null);
    }

    // ---- bank card transactions on the UMS payment app ----

    @Test
    public void bankConsumeStartsPaymentAppAndReportsDeclineToPage() throws Exception {
        // The started intent is checked right after the call with no idling, so the payment app is
        // started during the call itself.
        call("bankConsume", CONSUME);

        // The consume transaction must carry the consume transId; the helper also checks request
        // code 1000, the package and the action.
        JSONObject transData = startedTransaction("消费");
        assertEquals("1234", transData.getString("amt"));
        assertEquals("1234", transData.getString("extOrderNo"));
        // appId is the app's own package name.
        assertEquals(activity.getPackageName(), transData.getString("appId"));

        // Approval was left off, so the answer is a decline.
        answerPaymentApp();
        JSONObject result = argument("bankConsumeFailed");
        // The declined answer comes back as resCode 51, and the activity reports it through
        // bankConsumeFailed with the amount and order number it sent.
        assertEquals("51", result.getString("resCode"));
        assertEquals("1234", result.getString("amt"));
        assertEquals("1234", result.getString("extOrderNo"));
    }

    @Test
    public void bankConsumeApprovedReportsSuccessToPage() throws Exception {
        // Turning approval on makes the answer succeed, so the report goes to bankConsumeSuccess
        // and carries a reference number.
        UmsPaymentApp.setApprovedForTest(true);
        call("bankConsume", CONSUME);
        startedTransaction("消费");

        answerPaymentApp();
        JSONObject result = argument("bankConsumeSuccess");
        assertEquals("00", result.getString("resCode"));
        assertEquals("000000000001", result.getString("refNo"));
        assertEquals("1234", result.getString("extOrderNo"));
    }

    @Test
    public void bankCancelStartsCancelTransactionAndReportsAnswer() throws Exception {
        call("bankCancel", CONSUME);

        // A cancel is a separate transId; its transData holds amt and orgTraceNo rather than
        // extOrderNo.
        JSONObject transData = startedTransaction("撤销");
        assertEquals("", transData.getString("amt"));
        assertEquals("", transData.getString("orgTraceNo"));

        answerPaymentApp();
        // A cancel's answer is reported through the same bankConsumeFailed callback that a consume
        // uses.
        assertEquals("51", argument("bankConsumeFailed").getString("resCode"));
    }

    @Test
    public void bankRefundStartsRefundTransactionAndReportsAnswer() throws Exception {
        call("bankRefund", CONSUME);

        // A refund carries amt, refNo, date and extOrderNo.
        JSONObject transData = startedTransaction("退货");
        assertEquals("", transData.getString("amt"));
        assertEquals("", transData.getString("refNo"));
        assertEquals("", transData.getString("date"));
        assertEquals("", transData.getString("extOrderNo"));

        answerPaymentApp();
        assertEquals("51", argument("bankConsumeFailed").getString("resCode"));
    }

    @Test
    public void bankConsumeWithBadJsonShowsDataAndStartsNothing() {
        // Data that is not JSON never becomes a transaction.
        call("bankConsume", "not json");
        Host.idle(Duration.ofSeconds(2));

        // The toast shows the raw data exactly as the page passed it.
        assertEquals("not json", ShadowToast.getTextOfLatestToast());
        // Nothing was started for a result, so the payment app was never asked.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void paymentAppCallFailureReportsWholeMessageToPage() throws Exception {
        call("bankConsume", CONSUME);
        // The queued intent is taken here, and a failure result is delivered in its place instead
        // of the normal answer.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        JSONObject failure = new JSONObject().put("resultCode", "-1").put("resultMsg", "用户取消");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", failure.toString()));
        Host.idle(Duration.ofSeconds(2));

        // The activity passes the app's whole result JSON to bankConsumeFailed, so resultCode and
        // resultMsg arrive unchanged.
        JSONObject result = argument("bankConsumeFailed");
        assertEquals("-1", result.getString("resultCode"));
        assertEquals("用户取消", result.getString("resultMsg"));
    }

    // ---- software renewal through UMS app pay ----

    private static final String BILL = "{\"payChannel\":\"01\",\"payData\":\"{\\\"orderNo\\\":\\\"R1\\\"}\"}";

    @Test
    public void payForSoftwareRenewSendsBillAndReportsUnpaidToPage() throws Exception {
        call("payForSoftwareRenew", BILL);

        // UnifyPayPlugin keeps the last request it was given; this is checked before idling, so
        // the request is sent during the call.
        UnifyPayRequest request = UnifyPayPlugin.getLastRequest();
        assertNotNull(request);
        assertEquals("01", request.payChannel);
        // payData is the nested JSON string from the bill, passed on unescaped as it is.
        assertEquals("{\"orderNo\":\"R1\"}", request.payData);

        Host.idle(Duration.ofSeconds(2));
        JSONObject result = argument("payForSoftwareRenewFailed");
        // Without a paid flag the plugin's result reaches payForSoftwareRenewFailed with
        // resultCode 1000.
        assertEquals("1000", result.getString("resultCode"));
        assertEquals("未支付", result.getString("resultInfo"));
    }

    @Test
    public void payForSoftwareRenewPaidReportsSuccessToPage() throws Exception {
        // With the paid flag set, the same call ends in payForSoftwareRenewSuccess with resultCode
        // 0000.
        UnifyPayPlugin.setPaidForTest(true);
        call("payForSoftwareRenew", BILL);
        Host.idle(Duration.ofSeconds(2));

        assertEquals("0000", argument("payForSoftwareRenewSuccess").getString("resultCode"));
    }

    @Test
    public void payForSoftwareRenewWithoutDataShowsToast() {
        call("payForSoftwareRenew", "");
        Host.idle(Duration.ofSeconds(2));

        // Empty data stops with a toast before any request is built.
        assertEquals("续费参数不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(UnifyPayPlugin.getLastRequest());
    }

    @Test
    public void payForSoftwareRenewWithBadJsonShowsAlertDialog() {
        call("payForSoftwareRenew", "{bad");

        // The dialog is checked without idling, so malformed JSON shows the alert during the call,
        // and no request is sent.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).getMessage().toString().isEmpty());
        assertNull(UnifyPayPlugin.getLastRequest());
    }

    // ---- Sunmi payment ----

    @Test
    public void sunmiPaySendsRequestAndReportsResultObjectToPage() throws Exception {
        call("sunmiPay", CONSUME);

        assertNotNull("request did not reach PaymentService", PaymentService.getLastRequest());
        JSONObject request = new JSONObject(PaymentService.getLastRequest());
        // The amount must reach PaymentService as a JSON number: the string "1234" becomes 1234L.
        assertTrue(request.get("amount") instanceof Number);
        assertEquals(1234L, request.getLong("amount"));
        assertEquals("1234", request.getString("orderId"));
        assertEquals("1234", request.getString("businessId"));
        // A consume (transType 00) carries orderId and businessId but no oriOrderId.
        assertFalse(request.has("oriOrderId"));
        assertEquals("01", request.getString("appType"));
        assertEquals(activity.getPackageName(), request.getString("appId"));
        assertEquals("00", request.getString("transType"));
        // Each of the three display and ticket flags in config is set to true.
        JSONObject config = request.getJSONObject("config");
        assertTrue(config.getBoolean("processDisplay"));
        assertTrue(config.getBoolean("resultDisplay"));
        assertTrue(config.getBoolean("printTicket"));

        Host.idle(Duration.ofSeconds(2));
        JSONObject result = argument("sunmiPayResult");
        // The result object reaches sunmiPayResult with resultCode -1 and the order number that
        // was sent.
        assertEquals("-1", result.getString("resultCode"));
        assertEquals("1234", result.getString("orderId"));
    }

    @Test
    public void sunmiPayRefundCarriesOriginalOrder() throws Exception {
        // transType 09 moves the order number into oriOrderId and leaves out orderId and
        // businessId.
        call("sunmiPay", "{\"\":\"1234\",\"transType\":\"09\",\"appType\":\"01\"}");

        JSONObject request = new JSONObject(PaymentService.getLastRequest());
        assertEquals("1234", request.getString("oriOrderId"));
        assertFalse(request.has("orderId"));
        assertFalse(request.has("businessId"));
        assertEquals("09", request.getString("transType"));
    }

    @Test
    public void sunmiPayFaceSupportWithoutCameraAnswersNotSupported() throws Exception {
        // FaceSupport is answered directly, without any request reaching PaymentService.
        call("sunmiPay", "{\"transType\":\"FaceSupport\"}");
        Host.idle(Duration.ofSeconds(2));

        assertEquals("FACE_NOT_SUPPORT", argument("sunmiPayResult").getString("resultCode"));
        assertNull(PaymentService.getLastRequest());
    }

    @Test
    public void sunmiPayWithoutJsonShowsToast() {
        call("sunmiPay", "");
        Host.idle(Duration.ofSeconds(2));

        // Empty data stops with a toast, and PaymentService gets nothing.
        assertEquals("支付参数不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(PaymentService.getLastRequest());
    }

    @Test
    public void payQrCallsDoNothingOutsideTheZxmBuild() {
        // The customer display is bound first, so that anything the QR calls sent would be
        // recorded in getReceived.
        CustomerDisplayService display = Host.bindCustomerDisplay();
        MainActivity.JsObject print = (MainActivity.JsObject) page.getJavascriptInterface("sunmiPrint");
        print.showPayQrCode("{\"url\":\"https://pay.example/q/1\"}");
        print.hidePayQrCode("{\"url\":\"https://pay.example/q/1\"}");
        Host.idle(Duration.ofSeconds(2));
        // In this build both calls leave the display's received list empty.
        assertTrue(display.getReceived().isEmpty());
    }

    // ---- helpers ----

    /** Calls androidInterface.method(data) as the page does. */
    private void call(String method, String data) {
        // Passes the data as a single String argument, matching the interface methods' signature.
        ReflectionHelpers.callInstanceMethod(androidInterface, method,
                ReflectionHelpers.ClassParameter.from(String.class, data));
    }

    /** The transaction started on the UMS payment app for result; returns its transData. */
    private JSONObject startedTransaction(String transId) throws Exception {
        // Peeks rather than takes, so answerPaymentApp can still remove the same intent and answer
        // it.
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        assertNotNull("payment app not started", started);
        assertEquals(1000, started.requestCode);
        assertEquals(UMSPayUtil.UMS_PACKAGE, started.intent.getPackage());
        assertEquals(UMSPayUtil.ACTION_TRANS, started.intent.getAction());
        assertEquals(transId, started.intent.getStringExtra("transId"));
        return new JSONObject(started.intent.getStringExtra("transData"));
    }

    /** The payment app answers the started transaction as the stand-in does. */
    private void answerPaymentApp() throws Exception {
        // Removes the queued intent and delivers the answer that UmsPaymentApp builds for that
        // intent as an OK result, then idles so the activity's callback to the page runs.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, UmsPaymentApp.answer(started.intent));
        Host.idle(Duration.ofSeconds(2));
    }

    /** The JSON object the page's function was last called with: {@code function("android", {...})}. */
    private JSONObject argument(String function) throws Exception {
        // Only the last evaluated script is kept, so this sees just the most recent callback.
        String js = page.getLastEvaluatedJavascript();
        // For bankConsumeFailed the script must read bankConsumeFailed("android", {...}).
        String prefix = function + "(\"android\", ";
        assertNotNull("nothing evaluated in the page", js);
        assertTrue(js, js.startsWith(prefix) && js.endsWith(")"));
        // Strips the prefix and the final ")": for f("android", {"a":1}) this leaves {"a":1}.
        String argument = js.substring(prefix.length(), js.length() - 1).trim();
        assertTrue("argument is not a JSON object: " + js, argument.startsWith("{"));
        return new JSONObject(argument);
    }
}
