/*
 * Prints two kinds of receipt as plain text lines on a Sunmi printer: a checkout slip, and a slip
 * for a card sale or top-up. Each public print method walks a BillPrint section by section and
 * sends every line through printText, so the order of calls is the order on paper. Table columns
 * are built by padding fields to fixed widths that add up to 32 characters, the width of
 * STR_SPLIT. Printer exceptions are caught and their stack traces printed, so one failed line does
 * not stop the rest of the slip.
 */
package com.fentalio.sunmi;

import com.fentalio.bean.Account;
import com.fentalio.bean.AccountEx;
import com.fentalio.bean.BillPrint;
import com.fentalio.bean.BillingPayWay;
import com.fentalio.bean.Course;
import com.fentalio.bean.PayWay;
import com.fentalio.bean.ProductInfo;
import com.fentalio.bean.ServiceInfo;
import com.fentalio.utils.CommonUtil;
import com.fentalio.utils.DateUtils;
import com.fentalio.utils.NumberUtils;
import com.fentalio.utils.PrintUtil;
import com.sunmi.externalprinterlibrary.api.SunmiPrinterApi;

/**
 *  SunMi print function
 */

public class SunMiPrinterUtil {

    /**
     * Thirty-two dashes; every table row below is sized to this same width so rows line up with
     * the separators.
     */
    public static String STR_SPLIT = "--------------------------------";

    public static void addSplitLine() {

        printText(STR_SPLIT);
    }

    /**
     * Delegates to PrintUtil.getLeftSpaceStr with the given width; used for the numeric columns
     * after the first one in each row.
     */
    private static String getLeftStr(int len, String str) {

        return PrintUtil.getLeftSpaceStr(len, str);
    }

    /**
     * Delegates to PrintUtil.getRightSpaceStr with the given width; used for the first, label
     * column of each row.
     */
    private static String getRightStr(int len, String str) {

        return PrintUtil.getRightSpaceStr(len, str);
    }

    //--------------------------cash----------------------------
    public static void printCash(BillPrint bill) {

        // getCurShop() must not be null, since it is dereferenced here and again for the phone and
        // address lines.
        buildTitle(bill.getCurShop().getName());
        buildSubTitle("收银小单");

        String linkBillingId = bill.getLinkBillingId();
        String date = DateUtils.formatDate(bill.getUpdateDate(), "yyyy-MM-dd HH:mm");

        printText("消费单号：" + linkBillingId);
        printText("消费日期：" + date);

        // member
        if(bill.getCard() != null && CommonUtil.isNotNull(bill.getCard().getCardNo())) {

            // Member lines appear only when a card is attached and it has a card number.
            printText("会员名称：" + bill.getCard().getUserName());
            printText("消费卡号：" + bill.getCard().getCardNo());
        }

        // detail
        addSplitLine();
        printText("消费明细");
        // Header columns match the item rows below: 4 leading spaces + 8 + 4 + 6 + 10 = 32
        // characters.
        printText("    标准价  数量  折扣      金额");
        addSplitLine();
        // The detail header above is printed even when both the service and product lists are
        // empty.
        if(!CommonUtil.isEmpty(bill.getServiceInfos())) {

            for(ServiceInfo info : bill.getServiceInfos()) {

                printText(info.getProjectName());
                // Each item prints its name on its own line, then price, quantity, discount and
                // amount indented beneath it.
                printText("    " + getRightStr(8, info.getStandPrice()) + getLeftStr(4, info.getQuantity()) + getLeftStr(6, info.getDisText()) + getLeftStr(10, info.getPriceText()));
            }
        }

        if(!CommonUtil.isEmpty(bill.getProductInfos())) {

            for(ProductInfo info : bill.getProductInfos()) {

                printText(info.getProductName());
                printText("    " + getRightStr(8, info.getStandPrice()) + getLeftStr(4, info.getQuantity()) + getLeftStr(6, info.getDisText()) + getLeftStr(10, info.getPriceText()));
            }
        }

        // course
        if(!CommonUtil.isEmpty(bill.getCourseList())) {

            addSplitLine();
            printText("抵扣               使用     剩余");
            addSplitLine();
            for(Course cus : bill.getCourseList()) {

                // Widths 14 + 9 + 9 = 32: project name, quantity used, remaining count.
                printText(getRightStr(14, cus.getProjectName()) + getLeftStr(9, cus.getQuantity()) + getLeftStr(9, CommonUtil.formatString(cus.getRemainCnt())));
            }
        }

        // pay
        if(!CommonUtil.isEmpty(bill.getPayList())) {

            addSplitLine();
            printText("支付明细           消费     剩余");
            addSplitLine();
            for(BillingPayWay bw : bill.getPayList()) {

                // Same 14/9/9 layout as the course rows: pay method, amount paid, remaining
                // amount.
                printText(getRightStr(14, bw.getPayCodeName()) + getLeftStr(9, CommonUtil.formatString(bw.getPayAmt())) + getLeftStr(9, CommonUtil.formatString(bw.getRemainAmt())));
            }
        }

        // account
        if(!CommonUtil.isEmpty(bill.getCardAccList())) {

            addSplitLine();
            printText("账户余额                    剩余");
            addSplitLine();
            for(Account account : bill.getCardAccList()) {

                // Two columns, 22 + 10 = 32: account name and balance.
                printText(getRightStr(22, account.getName()) + getLeftStr(10, NumberUtils.formatNumber(account.getBalance(), 1)));
            }
        }

        // card courses
        if(!CommonUtil.isEmpty(bill.getCardCourseList())) {

            addSplitLine();
            printText("品项余额                    剩余");
            addSplitLine();
            for(Course course : bill.getCardCourseList()) {

                // The remaining count is printed with the unit 次 appended; a remaining amount,
                // when present, follows on its own full-width line.
                printText(getRightStr(22, course.getProjectName()) + getLeftStr(10, course.getRemainCnt() + "次"));

                if(CommonUtil.isNotNull(course.getRemainAmt())) {

                    printText(getLeftStr(32, "￥" + course.getRemainAmt()));
                }
            }
        }

        // info
        addSplitLine();
        printText("备注：" + CommonUtil.formatSunMiPrintString(bill.getSettleRemark()));
        printText("门店电话：" + CommonUtil.formatSunMiPrintString(bill.getCurShop().getPhone()));
        printText("门店地址：" + CommonUtil.formatSunMiPrintString(bill.getCurShop().getAddress()));

        // The shop's own thank-you text, when set, replaces the default closing line.
        if(CommonUtil.isNotNull(bill.getPrintThanking())) {
            printText(bill.getPrintThanking());
        } else {
            printText("感谢您的光临！");
        }

        printText("收银员：" + bill.getUserId());
        printText("签字：");

        // Each call emits two line feeds because printText appends its own, leaving blank space
        // after the signature line.
        printText("\n");
        printText("\n");
    }

    //--------------------------sold----------------------------
    public static void printCardSell(BillPrint bill, String type) {

        // Any type other than cardSell is labelled as a top-up.
        String str = "cardSell".equals(type) ? "办卡" : "充值";

        // 日期
        String date = bill.getDateText();

        buildTitle(bill.getCurShop().getName());
        buildSubTitle(str + "小单");

        printText(str + "单号：" + bill.getBillId());
        printText(str + "日期：" + date);
        printText("会员姓名：" + CommonUtil.formatSunMiPrintString(bill.getUserName()));
        printText("会员卡号：" + CommonUtil.formatSunMiPrintString(bill.getCardNo()));
        printText("会员类型：" + CommonUtil.formatSunMiPrintString(bill.getCardTypeName()));

        // 存取
        if("cardTopup".equals(type)) {

            // Only the cardTopup type prints this change-type line, and it defaults to 存款 when no
            // text is set; other non-cardSell types get the top-up label without this line.
            printText("异动方式：" + (CommonUtil.isNull(bill.getStoreTypeText()) ? "存款" : CommonUtil.formatSunMiPrintString(bill.getStoreTypeText())));
        }

        // 账户
        addSplitLine();
        printText("账户明细");
        // The section title above prints even when the account list is empty; the column header
        // prints only when there are rows.
        if(!CommonUtil.isEmpty(bill.getAccList())) {

            addSplitLine();
            printText("账户名称                    余额");
            for(AccountEx accountEx : bill.getAccList()) {

                printText(getRightStr(22, CommonUtil.formatString(accountEx.getName())) + getLeftStr(10, CommonUtil.formatString(accountEx.getBalance())));
            }
        }

        // 支付
        if(!CommonUtil.isEmpty(bill.getPayDetails())) {

            addSplitLine();
            printText("支付明细                    金额");
            for(PayWay pay : bill.getPayDetails()) {

                printText(getRightStr(22, CommonUtil.formatString(pay.getPayWay())) + getLeftStr(10, NumberUtils.formatNumber(pay.getPayAmt(), 1)));
            }
        }

        // 备注
        addSplitLine();
        printText("备注：" + CommonUtil.formatSunMiPrintString(bill.getRemark()));
        printText("门店电话：" + CommonUtil.formatSunMiPrintString(bill.getCurShop().getPhone()));
        printText("门店地址：" + CommonUtil.formatSunMiPrintString(bill.getCurShop().getAddress()));

        if(CommonUtil.isNotNull(bill.getPrintThanking())) {
            printText(bill.getPrintThanking());
        } else {
            printText("感谢您的光临！");
        }

        printText("收银员：" + bill.getUserId());
        printText("签字：");

        printText("\n");
        printText("\n");

    }

    /**
     * Appends a newline to every line, and logs and swallows any printer exception so callers keep
     * printing.
     */
    public static void printText(String text) {

        try {
            SunmiPrinterApi.getInstance().printText(text + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to the API directly with a single newline, so the title is not followed by a blank
     * line.
     */
    private static void buildTitle(String text) {

        try {
            SunmiPrinterApi.getInstance().enableBold(true);
            SunmiPrinterApi.getInstance().printText(PrintUtil.getLeftSpaceForCenter(32, text) + "\n");
            SunmiPrinterApi.getInstance().enableBold(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes through printText, which adds a second newline, so the subtitle is followed by a blank
     * line; the bold toggle wraps that call.
     */
    private static void buildSubTitle(String text) {

        try {
            SunmiPrinterApi.getInstance().enableBold(true);
            printText(PrintUtil.getLeftSpaceForCenter(32, text) + "\n");
            SunmiPrinterApi.getInstance().enableBold(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
