/*
 * Prints the same sale and card sale/top-up receipts as the Gprinter version, but through the HPRT
 * SDK's static Print and HPRTPrinterHelper calls, which print line by line instead of assembling
 * one buffer. Every body line goes through printText, which appends "\n" and catches and logs any
 * exception, so later lines are still attempted after one fails. Titles are centered by padding
 * text with PrintUtil.getLeftSpaceForCenter for 32 columns rather than by a justification command,
 * with bold mode switched on and off around them. No printer id is passed; every call goes to the
 * static Print class.
 */
package com.fentalio.hprtprinter;

import HPRTAndroidSDK.HPRTPrinterHelper;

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

import print.Print;

public class HprtPrinterUtil {
    /**
     * Thirty-two dashes, matching both the column layouts and the 32-column centering width.
     */
    public static String STR_SPLIT = "--------------------------------";

    public static void addSplitLine() {
        printText(STR_SPLIT);
    }

    private static String getLeftStr(int len, String str) {
        return PrintUtil.getLeftSpaceStr(len, str);
    }

    private static String getRightStr(int len, String str) {
        return PrintUtil.getRightSpaceStr(len, str);
    }

    /**
     * 打印消费单据
     *
     * @param billPrint 消费单据详情
     */
    public static void printCash(BillPrint billPrint) {

        // Output starts at once. Each following call prints on its own, and an exception in one
        // does not stop the next.
        buildTitle(billPrint.getCurShop().getName());
        buildSubTitle("收银小单");
        String linkBillingId = billPrint.getLinkBillingId();
        String updateDate = DateUtils.formatDate(billPrint.getUpdateDate(), "yyyy-MM-dd HH:mm");
        printText("消费单号：" + linkBillingId);
        printText("消费日期：" + updateDate);
        // Member lines only when a card exists and its number passes isNotNull.
        if (billPrint.getCard() != null && CommonUtil.isNotNull(billPrint.getCard().getCardNo())) {
            printText("会员名称：" + billPrint.getCard().getUserName());
            printText("消费卡号：" + billPrint.getCard().getCardNo());
        }
        addSplitLine();
        printText("消费明细");
        printText("    标准价  数量  折扣      金额");
        addSplitLine();
        //消费明细
        if (!CommonUtil.isEmpty(billPrint.getServiceInfos())) {
            for (ServiceInfo service : billPrint.getServiceInfos()) {
                printText(service.getProjectName());
                // The indented detail row is 4 + 8 + 4 + 6 + 10 = 32 characters, the separator's
                // width.
                printText("    " + getRightStr(8, service.getStandPrice()) + getLeftStr(4, service.getQuantity()) + getLeftStr(6, service.getDisText()) + getLeftStr(10, service.getPriceText()));
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getProductInfos())) {
            for (ProductInfo prod : billPrint.getProductInfos()) {
                printText(prod.getProductName());
                printText("    " + getRightStr(8, prod.getStandPrice()) + getLeftStr(4, prod.getQuantity()) + getLeftStr(6, prod.getDisText()) + getLeftStr(10, prod.getPriceText()));
            }
        }

        //抵扣
        if (!CommonUtil.isEmpty(billPrint.getCourseList())) {
            addSplitLine();
            printText("抵扣               使用     剩余");
            addSplitLine();
            for (Course course : billPrint.getCourseList()) {
                // Widths 14 + 9 + 9 = 32 for name, used count and remaining count.
                printText(getRightStr(14, course.getProjectName()) + getLeftStr(9, course.getQuantity()) + getLeftStr(9, CommonUtil.formatString(course.getRemainCnt())));
            }
        }
        //支付明细
        if (!CommonUtil.isEmpty(billPrint.getPayList())) {
            addSplitLine();
            printText("支付明细           消费     剩余");
            addSplitLine();
            for (BillingPayWay pay : billPrint.getPayList()) {
                // Same 14/9/9 layout for payment name, amount paid and remaining amount.
                printText(getRightStr(14, pay.getPayCodeName()) + getLeftStr(9, CommonUtil.formatString(pay.getPayAmt())) + getLeftStr(9, CommonUtil.formatString(pay.getRemainAmt())));
            }
        }
        //账户余额
        if (!CommonUtil.isEmpty(billPrint.getCardAccList())) {
            addSplitLine();
            printText("账户余额                    剩余");
            addSplitLine();
            for (Account acc : billPrint.getCardAccList()) {
                // Widths 22 + 10 = 32; the balance is formatted by NumberUtils.formatNumber with
                // 1.
                printText(getRightStr(22, acc.getName()) + getLeftStr(10, NumberUtils.formatNumber(acc.getBalance(), 1)));
            }
        }
        //品项余额
        if (!CommonUtil.isEmpty(billPrint.getCardCourseList())) {
            addSplitLine();
            printText("品项余额                    剩余");
            addSplitLine();
            for (Course course : billPrint.getCardCourseList()) {
                // Count with "次" suffix; a remaining amount, when present, follows on its own
                // 32-wide line.
                printText(getRightStr(22, course.getProjectName()) + getLeftStr(10, course.getRemainCnt() + "次"));
                //次卡剩余充值金额，为开卡或者充值的项目非消费金额
                if (CommonUtil.isNotNull(course.getRemainAmt()))
                    printText(getLeftStr(32, "￥" + course.getRemainAmt()));
            }
        }
        addSplitLine();
        //备注
        printText("备注：" + CommonUtil.formatSunMiPrintString(billPrint.getSettleRemark()));
        // Phone and address pass through formatSunMiPrintString, like the remark above.
        printText("门店电话：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getPhone()));
        printText("门店地址：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getAddress()));
        if (CommonUtil.isNotNull(billPrint.getPrintThanking())) {
            printText(billPrint.getPrintThanking());//自定义打印内容
        } else {
            printText("感谢您的光临！");
        }
        printText("收银员：" + billPrint.getUserId());
        printText("签字：");
        // Each printText("\n") sends two newlines; this pair ends the receipt with blank feed,
        // since no tear or feed-lines command is issued as in the ESC version.
        printText("\n");
        printText("\n");
    }

    /**
     * 打印办卡充值单据
     *
     * @param billPrint 单据信息
     * @param type      cardTopup或cardSell类型
     */
    public static void printCardSell(BillPrint billPrint, String type) {
        // Only the exact string "cardSell" gives 办卡; any other value, null included, gives 充值.
        String typeName = "cardSell".equals(type) ? "办卡" : "充值";
        String dtText = billPrint.getDateText();
        buildTitle(billPrint.getCurShop().getName());
        buildSubTitle(typeName + "小单");
        printText(typeName + "单号：" + billPrint.getBillId());
        printText(typeName + "日期：" + dtText);
        printText("会员姓名：" + CommonUtil.formatSunMiPrintString(billPrint.getUserName()));
        printText("会员卡号：" + CommonUtil.formatSunMiPrintString(billPrint.getCardNo()));
        printText("会员类型：" + CommonUtil.formatSunMiPrintString(billPrint.getCardTypeName()));
        // The change-method line only for exactly "cardTopup", with 存款 when the store type text is
        // null-ish.
        if ("cardTopup".equals(type)) {
            printText("异动方式：" + (CommonUtil.isNull(billPrint.getStoreTypeText()) ? "存款" : CommonUtil.formatSunMiPrintString(billPrint.getStoreTypeText())));
        }
        addSplitLine();
        printText("账户明细");
        //账户明细
        if (!CommonUtil.isEmpty(billPrint.getAccList())) {
            addSplitLine();
            // This header gets a separator above it but none below.
            printText("账户名称                    余额");
            for (AccountEx acc : billPrint.getAccList()) {
                // Widths 22 + 10 = 32 for account name and balance.
                printText(getRightStr(22, CommonUtil.formatString(acc.getName())) + getLeftStr(10, CommonUtil.formatString(acc.getBalance())));
            }
        }

        //支付明细
        if (!CommonUtil.isEmpty(billPrint.getPayDetails())) {
            addSplitLine();
            printText("支付明细                    金额");
            for (PayWay pay : billPrint.getPayDetails()) {
                // Pay amount formatted by NumberUtils.formatNumber with 1.
                printText(getRightStr(22, CommonUtil.formatString(pay.getPayWay())) + getLeftStr(10, NumberUtils.formatNumber(pay.getPayAmt(), 1)));
            }
        }
        addSplitLine();
        //备注
        printText("备注：" + CommonUtil.formatSunMiPrintString(billPrint.getRemark()));
        printText("门店电话：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getPhone()));
        printText("门店地址：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getAddress()));
        if (CommonUtil.isNotNull(billPrint.getPrintThanking())) {
            printText(billPrint.getPrintThanking());//自定义打印内容
        } else {
            printText("感谢您的光临！");
        }
        printText("收银员：" + billPrint.getUserId());
        printText("签字：");
        // Two printText("\n") calls again provide the trailing blank space.
        printText("\n");
        printText("\n");
    }

    // 单纯打印文本
    public static void printText(String s) {
        try {
            // Any exception is only logged, so callers never learn that a line failed.
            Print.PrintText(s + "\n");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    //店铺抬头信息
    private static void buildTitle(String shopName) {
        try {
            HPRTPrinterHelper.SetBoldMode(true);
            // Leading spaces computed for a 32-column line center the shop name; bold is turned
            // off afterwards so the body prints in regular weight.
            Print.PrintText(PrintUtil.getLeftSpaceForCenter(32, shopName) + "\n");
            HPRTPrinterHelper.SetBoldMode(false);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    //单据类型标题信息
    private static void buildSubTitle(String text) {
        try {
            HPRTPrinterHelper.SetBoldMode(true);
            // Centered the same way as the title.
            Print.PrintText(PrintUtil.getLeftSpaceForCenter(32, text) + "\n");
            HPRTPrinterHelper.SetBoldMode(false);
            // A blank line separates the subtitle from the body.
            Print.PrintText("\n");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

}
