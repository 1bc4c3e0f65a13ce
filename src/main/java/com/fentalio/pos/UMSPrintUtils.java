/*
 * Builds 32-column plain-text receipts as one string, one row per newline, and sends finished text
 * to the terminal printer. buildCashText and buildCardSellText append rows to a single
 * StringBuilder through line, title and footer, and pad columns with PrintUtil so that a Chinese
 * character takes two columns. ZiCoxPrinter calls the same two builders, so both printers get
 * identical text. A section whose list is null or empty is left out whole, heading rows included.
 */
package com.fentalio.pos;

import android.content.Context;
import android.widget.Toast;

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
import com.ums.upos.sdk.UmsPrinter;

/**
 * 小票文本（32 列，与 ESC 小票同样排版），由银商终端打印机打印；蓝牙打印机也打印同样的文本。
 */
public class UMSPrintUtils {
    /**
     * Separator of 32 dashes, the same width title centres in.
     */
    public static final String STR_SPLIT = "--------------------------------";

    /**
     * 登录终端设备服务后打印
     */
    public static void deviceServiceLogin(Context context, String text) {
        // Short-circuit order: print is tried only after login returns true, and a false from
        // either call gives the same toast.
        if (!UmsPrinter.login(context) || !UmsPrinter.print(text)) {
            Toast.makeText(context, "终端打印失败", Toast.LENGTH_SHORT).show();
        }
    }

    private static void line(StringBuilder sb, String text) {
        sb.append(text).append('\n');
    }

    /**
     * Right-aligns str in len columns by padding on the left; text wider than len comes back
     * unpadded and pushes the rest of the row to the right.
     */
    private static String left(int len, String str) {
        return PrintUtil.getLeftSpaceStr(len, str);
    }

    /**
     * Left-aligns str in len columns by padding on the right; used for the name column.
     */
    private static String right(int len, String str) {
        return PrintUtil.getRightSpaceStr(len, str);
    }

    /**
     * Both lines are only padded on the left, then one empty row separates the header from the
     * body.
     */
    private static void title(StringBuilder sb, String shopName, String subTitle) {
        line(sb, PrintUtil.getLeftSpaceForCenter(32, shopName));
        line(sb, PrintUtil.getLeftSpaceForCenter(32, subTitle));
        line(sb, "");
    }

    /**
     * Tail shared by both receipts. getCurShop must not be null here, as it is dereferenced twice.
     */
    private static void footer(StringBuilder sb, BillPrint billPrint, String remark) {
        line(sb, STR_SPLIT);
        line(sb, "备注：" + CommonUtil.formatSunMiPrintString(remark));
        line(sb, "门店电话：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getPhone()));
        line(sb, "门店地址：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getAddress()));
        // A blank or whitespace-only thanking text falls back to the default line.
        line(sb, CommonUtil.isNotNull(billPrint.getPrintThanking()) ? billPrint.getPrintThanking() : "感谢您的光临！");
        line(sb, "收银员：" + billPrint.getUserId());
        line(sb, "签字：");
        // line adds its own newline, so this ends the receipt with two empty rows.
        line(sb, "\n");
    }

    /**
     * 收银小单
     */
    public static String buildCashText(BillPrint billPrint) {
        StringBuilder sb = new StringBuilder();
        title(sb, billPrint.getCurShop().getName(), "收银小单");
        line(sb, "消费单号：" + billPrint.getLinkBillingId());
        // A null update date prints as an empty value after the label.
        line(sb, "消费日期：" + DateUtils.formatDate(billPrint.getUpdateDate(), "yyyy-MM-dd HH:mm"));
        // Member rows appear only when a card with a non-blank card number is attached.
        if (billPrint.getCard() != null && CommonUtil.isNotNull(billPrint.getCard().getCardNo())) {
            line(sb, "会员名称：" + billPrint.getCard().getUserName());
            line(sb, "消费卡号：" + billPrint.getCard().getCardNo());
        }
        line(sb, STR_SPLIT);
        line(sb, "消费明细");
        // Header for the item rows below, which split 4 + 8 + 4 + 6 + 10 = 32 columns.
        line(sb, "    标准价  数量  折扣      金额");
        line(sb, STR_SPLIT);
        if (!CommonUtil.isEmpty(billPrint.getServiceInfos())) {
            for (ServiceInfo service : billPrint.getServiceInfos()) {
                // Each service takes two rows: its name alone, then the indented figures row.
                line(sb, service.getProjectName());
                line(sb, "    " + right(8, service.getStandPrice()) + left(4, service.getQuantity()) + left(6, service.getDisText()) + left(10, service.getPriceText()));
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getProductInfos())) {
            for (ProductInfo prod : billPrint.getProductInfos()) {
                line(sb, prod.getProductName());
                line(sb, "    " + right(8, prod.getStandPrice()) + left(4, prod.getQuantity()) + left(6, prod.getDisText()) + left(10, prod.getPriceText()));
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getCourseList())) {
            line(sb, STR_SPLIT);
            line(sb, "抵扣               使用     剩余");
            line(sb, STR_SPLIT);
            for (Course course : billPrint.getCourseList()) {
                // Deduction rows split 14 + 9 + 9 = 32 columns; a null remaining count prints as
                // empty.
                line(sb, right(14, course.getProjectName()) + left(9, course.getQuantity()) + left(9, CommonUtil.formatString(course.getRemainCnt())));
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getPayList())) {
            line(sb, STR_SPLIT);
            line(sb, "支付明细           消费     剩余");
            line(sb, STR_SPLIT);
            for (BillingPayWay pay : billPrint.getPayList()) {
                // Payment rows use the same 14 + 9 + 9 split; null amounts print as empty.
                line(sb, right(14, pay.getPayCodeName()) + left(9, CommonUtil.formatString(pay.getPayAmt())) + left(9, CommonUtil.formatString(pay.getRemainAmt())));
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getCardAccList())) {
            line(sb, STR_SPLIT);
            line(sb, "账户余额                    剩余");
            line(sb, STR_SPLIT);
            for (Account acc : billPrint.getCardAccList()) {
                // The balance gets at least one decimal and at most two, so 12 prints as 12.0 and
                // 3.456 as 3.46, right-aligned in 10 columns after a 22-column name.
                line(sb, right(22, acc.getName()) + left(10, NumberUtils.formatNumber(acc.getBalance(), 1)));
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getCardCourseList())) {
            line(sb, STR_SPLIT);
            line(sb, "品项余额                    剩余");
            line(sb, STR_SPLIT);
            for (Course course : billPrint.getCardCourseList()) {
                line(sb, right(22, course.getProjectName()) + left(10, course.getRemainCnt() + "次"));
                // A non-blank remaining amount adds a second row, right-aligned across the full 32
                // columns.
                if (CommonUtil.isNotNull(course.getRemainAmt())) {
                    line(sb, left(32, "￥" + course.getRemainAmt()));
                }
            }
        }
        // The cash receipt puts the settle remark in the footer.
        footer(sb, billPrint, billPrint.getSettleRemark());
        return sb.toString();
    }

    /**
     * 办卡（cardSell）或充值小单；异动方式只在 cardTopup 时打印
     */
    public static String buildCardSellText(BillPrint billPrint, String type) {
        // Any type other than cardSell is labelled as a top-up, but the change-type row below
        // appears only for exactly cardTopup.
        String typeName = "cardSell".equals(type) ? "办卡" : "充值";
        StringBuilder sb = new StringBuilder();
        title(sb, billPrint.getCurShop().getName(), typeName + "小单");
        line(sb, typeName + "单号：" + billPrint.getBillId());
        line(sb, typeName + "日期：" + billPrint.getDateText());
        line(sb, "会员姓名：" + CommonUtil.formatSunMiPrintString(billPrint.getUserName()));
        line(sb, "会员卡号：" + CommonUtil.formatSunMiPrintString(billPrint.getCardNo()));
        line(sb, "会员类型：" + CommonUtil.formatSunMiPrintString(billPrint.getCardTypeName()));
        if ("cardTopup".equals(type)) {
            // A blank store type text prints the default deposit word.
            line(sb, "异动方式：" + (CommonUtil.isNull(billPrint.getStoreTypeText()) ? "存款" : CommonUtil.formatSunMiPrintString(billPrint.getStoreTypeText())));
        }
        line(sb, STR_SPLIT);
        line(sb, "账户明细");
        if (!CommonUtil.isEmpty(billPrint.getAccList())) {
            line(sb, STR_SPLIT);
            line(sb, "账户名称                    余额");
            for (AccountEx acc : billPrint.getAccList()) {
                // Name 22 + balance 10 = 32 columns; the balance is printed as given, not through
                // formatNumber.
                line(sb, right(22, CommonUtil.formatString(acc.getName())) + left(10, CommonUtil.formatString(acc.getBalance())));
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getPayDetails())) {
            line(sb, STR_SPLIT);
            line(sb, "支付明细                    金额");
            for (PayWay pay : billPrint.getPayDetails()) {
                // Pay amounts get one or two decimals, as in the cash receipt.
                line(sb, right(22, CommonUtil.formatString(pay.getPayWay())) + left(10, NumberUtils.formatNumber(pay.getPayAmt(), 1)));
            }
        }
        // The card receipt uses the bill remark, not the settle remark.
        footer(sb, billPrint, billPrint.getRemark());
        return sb.toString();
    }
}
