/*
 * Prints shop receipts on a ZXMPrinter and finds a device identifier. printCash and printCardSell
 * set bold, font size and alignment on the printer and then send text through printText, which
 * adds a newline to each string. Table rows go through printColumnsString, which pads each cell
 * with PrintUtil.getSpaceStr and joins the cells into one printed line. Printer formatting stays
 * set between calls, so each line prints with whatever settings earlier calls in the same receipt
 * left behind. getSerialNumber does not touch the printing code and tries three identifier sources
 * in turn.
 */
package com.fentalio.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.fentalio.bean.Account;
import com.fentalio.bean.AccountEx;
import com.fentalio.bean.BillPrint;
import com.fentalio.bean.BillingPayWay;
import com.fentalio.bean.Course;
import com.fentalio.bean.PayWay;
import com.fentalio.bean.ProductInfo;
import com.fentalio.bean.ServiceInfo;

import java.lang.reflect.Method;

public class ZXMUtil {
    private static final String TAG = "ZXMUtil";

    /**
     * Returns the first non-empty value from three sources: the ro.boot.serialno system property,
     * read by reflection, then ANDROID_ID, then Build.SERIAL. The Build.SERIAL value is returned
     * without any emptiness check.
     */
    public static String getSerialNumber(Context context) {
        String serial = null;
        try {
            // android.os.SystemProperties is not public API, so it is reached by reflection. Any
            // failure, such as a missing class or method or denied access, is swallowed and leaves
            // serial null, which sends control to the ANDROID_ID fallback.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            get.setAccessible(true);
            // get is a static method, so the Class object passed as the receiver is ignored.
            serial = (String) get.invoke(c, "ro.boot.serialno");
            Log.i(TAG, "serial:" + serial);
        } catch (Exception e) {
        }

        // 取不到序列号时改用 ANDROID_ID
        if (TextUtils.isEmpty(serial)) {
            String androidId = getAndroidId(context);
            serial = androidId;
            Log.i(TAG, "androidId:" + androidId);
        }

        // Control reaches here only when both the property and ANDROID_ID were null or empty.
        if (TextUtils.isEmpty(serial)) {
            return Build.SERIAL;
        }
        return serial;
    }

    /**
     * ANDROID_ID may come back null, and getSerialNumber treats null the same as empty.
     */
    private static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * This separator is printed between receipt sections by printSplit.
     */
    private static String lineStr = "------------------------------";

    //打印文本
    private static void printText(ZXMPrinter zxmPrinter, String text) {

            // Each call appends exactly one newline, so passing "\n" prints two line feeds.
            zxmPrinter.printString(text + "\n");
    }

    private static void printSplit(ZXMPrinter zxmPrinter) {
        printText(zxmPrinter, lineStr);
    }

    /**
     * 打印收银小票
     */
    public static boolean printCash(ZXMPrinter zxmPrinter, BillPrint billPrint) {

            // Always returns true; nothing is caught here, so an exception from billPrint, its
            // shop (which must be non-null) or the printer reaches the caller after a partly
            // printed receipt.
            // Bold, size and alignment stay set on the printer until changed, so the title turns
            // bold and centering on and the body turns them off again.
            zxmPrinter.setBoldStatus(true);
            zxmPrinter.setFontSize(1);
            zxmPrinter.setAlign(ZXMPrinter.ALIGN_CENTER);
            String storeName = billPrint.getCurShop().getName();
            printText(zxmPrinter, storeName);
            String type = "收银小单";
            printText(zxmPrinter, type);

            // The line spacing set here stays in effect for the rest of the receipt.
            zxmPrinter.setLineSpace(1);

            //设置左靠
            zxmPrinter.setAlign(ZXMPrinter.ALIGN_LEFT);
            //设置不加粗
            zxmPrinter.setBoldStatus(false);
            printSplit(zxmPrinter);

            String orderId = billPrint.getLinkBillingId();
            // The update date is printed, not a creation date, formatted to the minute.
            String orderTime = DateUtils.formatDate(billPrint.getUpdateDate(), "yyyy-MM-dd HH:mm");

            printText(zxmPrinter, "消费单号：" + orderId);
            printText(zxmPrinter, "消费日期：" + orderTime);

            // Member lines print only when a card object exists and its card number passes
            // CommonUtil.isNotNull, so a card with no number gets no member section.
            if (billPrint.getCard() != null && CommonUtil.isNotNull(billPrint.getCard().getCardNo())) {
                printText(zxmPrinter, "会员名称：" + billPrint.getCard().getUserName());
                printText(zxmPrinter, "消费卡号：" + billPrint.getCard().getCardNo());
            }

            printSplit(zxmPrinter);
            //设置加粗
            zxmPrinter.setBoldStatus(true);
            printText(zxmPrinter, "消费明细");
            // This header is spaced by hand to sit over the four columns below, so changing the
            // widths at the row tables also means respacing this text.
            printText(zxmPrinter, "  标准价   数量  折扣      金额");
            //设置不加粗
            zxmPrinter.setBoldStatus(false);
            printSplit(zxmPrinter);


            //打印项目
            if (!CommonUtil.isEmpty(billPrint.getServiceInfos())) {
                // The widths add up to 31 (10+5+6+10). Align code 2 means right-aligned, and any
                // other code, 0 here, means left, because printColumnsString tests only for 2.
                // Each item takes two lines: its name alone, then the numeric row.
                int[] printWidth = new int[]{10, 5, 6, 10};
                int[] printAlign = new int[]{0, 2, 2, 2};
                for (ServiceInfo serviceInfo : billPrint.getServiceInfos()) {
                    printText(zxmPrinter, serviceInfo.getProjectName());
                    // The two leading spaces indent the standard price inside the 10-wide first
                    // column.
                    String[] printNeed = new String[]{
                            "  " + CommonUtil.formatSunMiPrintString(serviceInfo.getStandPrice()),
                            CommonUtil.formatSunMiPrintString(serviceInfo.getQuantity()),
                            CommonUtil.formatSunMiPrintString(serviceInfo.getDisText()),
                            CommonUtil.formatSunMiPrintString(serviceInfo.getPriceText())

                    };
                    printColumnsString(zxmPrinter, printNeed, printWidth, printAlign);
                }
            }

            //打印实物产品
            if (!CommonUtil.isEmpty(billPrint.getProductInfos())) {
                // Products use the same widths and alignment as services, so both lists line up
                // under the one header printed above.
                int[] printWidth = new int[]{10, 5, 6, 10};
                int[] printAlign = new int[]{0, 2, 2, 2};
                for (ProductInfo productInfo : billPrint.getProductInfos()) {
                    printText(zxmPrinter, productInfo.getProductName());
                    String[] printNeed = new String[]{
                            "  " + CommonUtil.formatSunMiPrintString(productInfo.getStandPrice()),
                            CommonUtil.formatSunMiPrintString(productInfo.getQuantity()),
                            CommonUtil.formatSunMiPrintString(productInfo.getDisText()),
                            CommonUtil.formatSunMiPrintString(productInfo.getPriceText())
                    };
                    printColumnsString(zxmPrinter, printNeed, printWidth, printAlign);
                }
            }

            //打印抵扣疗程
            if (!CommonUtil.isEmpty(billPrint.getCourseList())) {
                printSplit(zxmPrinter);
                printText(zxmPrinter, "抵扣              使用     剩余");
                printSplit(zxmPrinter);

                // Three columns totalling 31 (13+9+9): the name on the left, and the used and
                // remaining counts on the right.
                int[] printWidth = new int[]{13, 9, 9};
                int[] printAlign = new int[]{0, 2, 2};
                for (Course course : billPrint.getCourseList()) {
                    String[] printNeed = new String[]{
                            CommonUtil.formatSunMiPrintString(course.getProjectName()),
                            CommonUtil.formatSunMiPrintString(course.getQuantity()),
                            CommonUtil.formatSunMiPrintString(course.getRemainCnt())
                    };
                    printColumnsString(zxmPrinter, printNeed, printWidth, printAlign);
                }
            }

            //打印支付方式
            if (!CommonUtil.isEmpty(billPrint.getPayList())) {
                printSplit(zxmPrinter);
                printText(zxmPrinter, "支付明细          消费     剩余");
                printSplit(zxmPrinter);

                // Payments reuse the 13/9/9 layout of the course table.
                int[] printWidth = new int[]{13, 9, 9};
                int[] printAlign = new int[]{0, 2, 2};
                for (BillingPayWay billingPayWay : billPrint.getPayList()) {
                    String[] printNeed = new String[]{
                            CommonUtil.formatSunMiPrintString(billingPayWay.getPayCodeName()),
                            CommonUtil.formatSunMiPrintString(billingPayWay.getPayAmt()),
                            CommonUtil.formatSunMiPrintString(billingPayWay.getRemainAmt())
                    };
                    printColumnsString(zxmPrinter, printNeed, printWidth, printAlign);
                }
            }

            //打印账户余额
            if (!CommonUtil.isEmpty(billPrint.getCardAccList())) {
                printSplit(zxmPrinter);
                printText(zxmPrinter, "账户余额                   剩余");
                printSplit(zxmPrinter);

                // Two columns totalling 31 (21+10). The balance goes through
                // NumberUtils.formatNumber with argument 1 rather than formatSunMiPrintString.
                int[] printWidth = new int[]{21, 10};
                int[] printAlign = new int[]{0, 2};
                for (Account accountEx : billPrint.getCardAccList()) {
                    String[] printNeed = new String[]{
                            CommonUtil.formatSunMiPrintString(accountEx.getName()),
                            NumberUtils.formatNumber(accountEx.getBalance(), 1)
                    };
                    printColumnsString(zxmPrinter, printNeed, printWidth, printAlign);
                }
            }

            //打印项目余额
            if (!CommonUtil.isEmpty(billPrint.getCardCourseList())) {
                printSplit(zxmPrinter);
                printText(zxmPrinter, "品项余额                   剩余");
                printSplit(zxmPrinter);

                int[] printWidth = new int[]{21, 10};
                int[] printAlign = new int[]{0, 2};
                for (Course course : billPrint.getCardCourseList()) {
                    String[] printNeed = new String[]{
                            CommonUtil.formatSunMiPrintString(course.getProjectName()),
                            course.getRemainCnt() + "次"
                    };
                    printColumnsString(zxmPrinter, printNeed, printWidth, printAlign);

                    // When a remaining amount exists, a second row prints it as a single
                    // right-aligned cell spanning the full 31 width, prefixed with the yuan sign.
                    if(CommonUtil.isNotNull(course.getRemainAmt())){
                        int[] realRemainPrintWidth = new int[]{31};
                        int[] realRemainPrintAlign = new int[]{2};
                        String[] realRemainPrintNeed = new String[]{
                                "￥"+course.getRemainAmt()
                        };
                        printColumnsString(zxmPrinter, realRemainPrintNeed, realRemainPrintWidth, realRemainPrintAlign);
                    }

                }
            }

            // The footer always prints, whatever sections came before, and it reads getCurShop
            // again for the phone and address.
            printSplit(zxmPrinter);
            printText(zxmPrinter, "备注：" + CommonUtil.formatSunMiPrintString(billPrint.getSettleRemark()));
            printText(zxmPrinter, "门店电话：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getPhone()));
            printText(zxmPrinter, "门店地址：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getAddress()));

            printText(zxmPrinter, "感谢您的光临！");
            printText(zxmPrinter, "收银员：" + billPrint.getUserId());
            printText(zxmPrinter, "签字：");
            // These two line feeds plus moveBlankLine(4) leave blank paper below the signature
            // line.
            printText(zxmPrinter, "\n");

            zxmPrinter.moveBlankLine(4);

            return true;

    }

    /**
     * A type of "cardSell" gives the card-opening title. Any other value, null included, gets the
     * top-up title, but the change-method line prints only for exactly "cardTopup". Unlike
     * printCash, every exception is caught and printed here, so a failure leaves a partly printed
     * receipt and nothing is returned to the caller.
     */
    public static void printCardSell(ZXMPrinter zxmPrinter, BillPrint billPrint, String type) {
        try{
            String title = "cardSell".equals(type) ? "办卡" : "充值";
            // This receipt uses the bill's preformatted date text instead of formatting a date
            // with DateUtils as printCash does.
            String ondate = billPrint.getDateText();

            zxmPrinter.setBoldStatus(true);
            zxmPrinter.setFontSize(1);
            zxmPrinter.setAlign(ZXMPrinter.ALIGN_CENTER);
            printText(zxmPrinter, billPrint.getCurShop().getName());
            printText(zxmPrinter, title + "小单");
            // Bold is switched off before the separator, but alignment is still centered when it
            // prints; left alignment starts only with the bill-number line.
            zxmPrinter.setBoldStatus(false);
            printSplit(zxmPrinter);

            zxmPrinter.setAlign(ZXMPrinter.ALIGN_LEFT);
            zxmPrinter.setBoldStatus(false);
            printText(zxmPrinter, title + "单号：" + billPrint.getBillId());
            printText(zxmPrinter, title + "日期：" + ondate);

            printText(zxmPrinter, "会员姓名：" + CommonUtil.formatSunMiPrintString(billPrint.getUserName()));
            printText(zxmPrinter, "会员卡号：" + CommonUtil.formatSunMiPrintString(billPrint.getCardNo()));

            printText(zxmPrinter, "会员类型：" + CommonUtil.formatSunMiPrintString(billPrint.getCardTypeName()));

            if ("cardTopup".equals(type)) {
                // A store type that CommonUtil.isNull reports as null prints the default 存款
                // instead.
                printText(zxmPrinter, "异动方式：" + (CommonUtil.isNull(billPrint.getStoreTypeText()) ? "存款" : CommonUtil.formatSunMiPrintString(billPrint.getStoreTypeText())));
            }

            printSplit(zxmPrinter);
            zxmPrinter.setBoldStatus(true);
            printText(zxmPrinter, "账户明细");
            zxmPrinter.setBoldStatus(false);

            if (!CommonUtil.isEmpty(billPrint.getAccList())) {
                printSplit(zxmPrinter);

                printText(zxmPrinter, "账户名称                   余额");

                int[] printWidth = new int[]{21, 10};
                int[] printAlign = new int[]{0, 2};
                for (AccountEx accountEx : billPrint.getAccList()) {
                    String[] printNeed = new String[]{
                            CommonUtil.formatSunMiPrintString(accountEx.getName()),
                            accountEx.getBalance()
                    };
                    printColumnsString(zxmPrinter, printNeed, printWidth, printAlign);
                }
            }

            if (!CommonUtil.isEmpty(billPrint.getPayDetails())) {
                printSplit(zxmPrinter);
                printText(zxmPrinter, "支付明细                   金额");
                int[] printWidth = new int[]{21, 10};
                int[] printAlign = new int[]{0, 2};
                for (PayWay payWay : billPrint.getPayDetails()) {
                    String[] printNeed = new String[]{
                            CommonUtil.formatSunMiPrintString(payWay.getPayWay()),
                            NumberUtils.formatNumber(payWay.getPayAmt(), 1)
                    };
                    printColumnsString(zxmPrinter, printNeed, printWidth, printAlign);
                }
            }

            printSplit(zxmPrinter);
            printText(zxmPrinter, "备注：" + CommonUtil.formatSunMiPrintString(billPrint.getRemark()));
            printText(zxmPrinter, "门店电话：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getPhone()));
            printText(zxmPrinter, "门店地址：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getAddress()));


            printText(zxmPrinter, "感谢您的光临！");
            printText(zxmPrinter, "收银员：" + billPrint.getUserId());
            printText(zxmPrinter, "签字：");

            printText(zxmPrinter, "\n");
            zxmPrinter.moveBlankLine(4);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds one line by passing each cell, its width and a right-align flag to
     * PrintUtil.getSpaceStr, joining the results left to right and printing them with printText.
     * The loop runs over colsTextArr, so the width and align arrays must be at least as long, or
     * an ArrayIndexOutOfBoundsException is thrown. For example, cells {name, used, left} with
     * widths {13, 9, 9} and aligns {0, 2, 2} make the calls getSpaceStr(13, name, false), (9,
     * used, true) and (9, left, true).
     */
    private static void printColumnsString(ZXMPrinter zxmPrinter, String[] colsTextArr, int[] colsWidthArr, int[] colsAlignArr) {
        int startOff = 0;
        int endOff = colsTextArr.length;

        StringBuilder sb = new StringBuilder();

        for (int i = startOff; i < endOff; i++) {
            boolean isRightAlign = false;
            if (colsAlignArr[i] == 2) {
                isRightAlign = true;
            }

            String strValue = PrintUtil.getSpaceStr(colsWidthArr[i], colsTextArr[i], isRightAlign);
            sb.append(strValue);
        }

        // Each assembled row is logged with its length, which can be checked against the 31-wide
        // tables.
        LogUtil.e(TAG, sb.toString() + ", len = " + sb.length());
        printText(zxmPrinter, sb.toString());
    }
}
