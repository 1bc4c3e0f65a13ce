/*
 * Builds Gprinter ESC/POS receipts from a BillPrint, one for a sale and one for a card sale or
 * top-up, and sends each finished byte buffer to one connected printer. Each public print method
 * creates its own EscCommand and queues an initialize command first. It then writes a bold
 * centered title and subtitle, switches to left justification, and appends one printed line per
 * addText call. At the end it passes esc.getCommand() to the DeviceConnFactoryManager entry chosen
 * by id. Column rows are padded through PrintUtil with widths that add up to 32, the length of
 * STR_SPLIT, so rows and separators share one paper width.
 */
package com.fentalio.gprinter;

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
import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;

import java.util.Vector;

public class GpPrinterUtil {

    /**
     * Thirty-two dashes; every column layout and header row below is sized to this width.
     */
    public static String STR_SPLIT = "--------------------------------";

    /**
     * Every call ends with a print-and-line-feed, so one call yields one printed line and text can
     * never continue the previous call's line.
     */
    public static void addText(EscCommand esc, String text) {
        esc.addText(text);
        esc.addPrintAndLineFeed();
        /*
         * 打印文字
         * */
    }

    public static void addSplitLine(EscCommand esc) {
        addText(esc, STR_SPLIT);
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
     * @param id        打印机id
     */
    public static void printCash(BillPrint billPrint, int id) {
        // A fresh command buffer is built per receipt, and the initialize command is queued before
        // any formatting or text.
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();

        buildTitle(esc, billPrint.getCurShop().getName());
        buildSubTitle(esc, "收银小单");
        // The title helpers leave justification centered, so it is reset to left before the body
        // lines.
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        String linkBillingId = billPrint.getLinkBillingId();//消费单号

        String updateDate = DateUtils.formatDate(billPrint.getUpdateDate(), "yyyy-MM-dd HH:mm");
        addText(esc, "消费单号：" + linkBillingId);
        addText(esc, "消费日期：" + updateDate);
        // Member lines appear only when a card object exists and its card number passes
        // CommonUtil.isNotNull; otherwise the receipt goes straight to the item list.
        if (billPrint.getCard() != null && CommonUtil.isNotNull(billPrint.getCard().getCardNo())) {
            addText(esc, "会员名称：" + billPrint.getCard().getUserName());
            addText(esc, "消费卡号：" + billPrint.getCard().getCardNo());
        }
        addSplitLine(esc);
        addText(esc, "消费明细");
        // Header spacing matches the detail rows below: a four-space indent, then the price,
        // quantity, discount and amount columns.
        addText(esc, "    标准价  数量  折扣      金额");
        addSplitLine(esc);
        //消费明细
        if (!CommonUtil.isEmpty(billPrint.getServiceInfos())) {
            for (ServiceInfo service : billPrint.getServiceInfos()) {
                addText(esc, service.getProjectName());
                // Each item prints its name on one line, then an indented row: 4 spaces plus
                // widths 8, 4, 6 and 10 gives 4+8+4+6+10 = 32 characters, the separator's width.
                addText(esc, "    " + getRightStr(8, service.getStandPrice()) + getLeftStr(4, service.getQuantity()) + getLeftStr(6, service.getDisText()) + getLeftStr(10, service.getPriceText()));
            }
        }
        if (!CommonUtil.isEmpty(billPrint.getProductInfos())) {
            for (ProductInfo prod : billPrint.getProductInfos()) {
                addText(esc, prod.getProductName());
                addText(esc, "    " + getRightStr(8, prod.getStandPrice()) + getLeftStr(4, prod.getQuantity()) + getLeftStr(6, prod.getDisText()) + getLeftStr(10, prod.getPriceText()));
            }
        }

        //抵扣
        if (!CommonUtil.isEmpty(billPrint.getCourseList())) {
            addSplitLine(esc);
            addText(esc, "抵扣               使用     剩余");
            addSplitLine(esc);
            for (Course course : billPrint.getCourseList()) {
                // Name, used count and remaining count take widths 14 + 9 + 9 = 32.
                addText(esc, getRightStr(14, course.getProjectName()) + getLeftStr(9, course.getQuantity()) + getLeftStr(9, CommonUtil.formatString(course.getRemainCnt())));
            }
        }
        //支付明细
        if (!CommonUtil.isEmpty(billPrint.getPayList())) {
            addSplitLine(esc);
            addText(esc, "支付明细           消费     剩余");
            addSplitLine(esc);
            for (BillingPayWay pay : billPrint.getPayList()) {
                // Same 14/9/9 layout: payment name, amount paid and remaining amount, with the
                // numbers turned into text by CommonUtil.formatString.
                addText(esc, getRightStr(14, pay.getPayCodeName()) + getLeftStr(9, CommonUtil.formatString(pay.getPayAmt())) + getLeftStr(9, CommonUtil.formatString(pay.getRemainAmt())));
            }
        }
        //账户余额
        if (!CommonUtil.isEmpty(billPrint.getCardAccList())) {
            addSplitLine(esc);
            addText(esc, "账户余额                    剩余");
            addSplitLine(esc);
            for (Account acc : billPrint.getCardAccList()) {
                // Widths 22 + 10 = 32; the balance is formatted by NumberUtils.formatNumber with 1
                // as its second argument.
                addText(esc, getRightStr(22, acc.getName()) + getLeftStr(10, NumberUtils.formatNumber(acc.getBalance(), 1)));
            }
        }
        //品项余额
        if (!CommonUtil.isEmpty(billPrint.getCardCourseList())) {
            addSplitLine(esc);
            addText(esc, "品项余额                    剩余");
            addSplitLine(esc);
            for (Course course : billPrint.getCardCourseList()) {
                // The remaining count gets a "次" suffix inside the 10-wide column; a remaining
                // amount, when present, follows on its own 32-wide line.
                addText(esc, getRightStr(22, course.getProjectName()) + getLeftStr(10, course.getRemainCnt() + "次"));
                //次卡剩余充值金额，为开卡或者充值的项目非消费金额
                if (CommonUtil.isNotNull(course.getRemainAmt()))
                    addText(esc, getLeftStr(32, "￥" + course.getRemainAmt()));
            }
        }
        addSplitLine(esc);
        //备注
        addText(esc, "备注：" + CommonUtil.formatSunMiPrintString(billPrint.getSettleRemark()));
        // Remark, phone and address all pass through formatSunMiPrintString before being joined to
        // their labels.
        addText(esc, "门店电话：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getPhone()));
        addText(esc, "门店地址：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getAddress()));
        // A custom thank-you text replaces the default closing line whenever it passes isNotNull.
        if (CommonUtil.isNotNull(billPrint.getPrintThanking())) {
            addText(esc, billPrint.getPrintThanking());//自定义打印内容
        } else {
            addText(esc, "感谢您的光临！");
        }
        addText(esc, "收银员：" + billPrint.getUserId());
        addText(esc, "签字：");
        // Passing "\n" prints the newline itself plus the line feed that addText adds, leaving
        // blank space under the signature label.
        addText(esc, "\n");
        //设置标签纸撕离位置
        esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) 255, (byte) 255);

        // The final feed of 4 lines is queued after the tear-position command and before the
        // buffer is read.
        esc.addPrintAndFeedLines((byte) 4);//换行4行
        // getCommand collects everything queued so far; anything added to esc after this point is
        // not sent.
        Vector<Byte> datas = esc.getCommand();
        // id indexes the manager array directly, so an id outside the array throws
        // ArrayIndexOutOfBoundsException before anything is sent, and nothing here catches it.
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(datas);
    }

    /**
     * 打印办卡充值单据
     *
     * @param billPrint 单据信息
     * @param type      cardTopup或cardSell类型
     * @param id        打印机id
     */
    public static void printCardSell(BillPrint billPrint, String type, int id) {
        String typeName;
        // Only the exact string "cardSell" selects 办卡; any other value, null included, is labelled
        // 充值.
        if ("cardSell".equals(type)) {
            typeName = "办卡";
        } else {
            typeName = "充值";
        }
        String dtText = billPrint.getDateText();
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();

        buildTitle(esc, billPrint.getCurShop().getName());
        buildSubTitle(esc, typeName + "小单");
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        addText(esc, typeName + "单号：" + billPrint.getBillId());
        addText(esc, typeName + "日期：" + dtText);
        addText(esc, "会员姓名：" + CommonUtil.formatSunMiPrintString(billPrint.getUserName()));
        addText(esc, "会员卡号：" + CommonUtil.formatSunMiPrintString(billPrint.getCardNo()));
        addText(esc, "会员类型：" + CommonUtil.formatSunMiPrintString(billPrint.getCardTypeName()));
        // The change-method line is printed only for exactly "cardTopup", falling back to 存款 when
        // the store type text is null-ish.
        if ("cardTopup".equals(type)) {
            addText(esc, "异动方式：" + (CommonUtil.isNull(billPrint.getStoreTypeText()) ? "存款" : CommonUtil.formatSunMiPrintString(billPrint.getStoreTypeText())));
        }
        addSplitLine(esc);
        addText(esc, "账户明细");
        //账户明细
        if (!CommonUtil.isEmpty(billPrint.getAccList())) {
            // Unlike the tables in printCash, this header has a separator above it but none below.
            addSplitLine(esc);
            addText(esc, "账户名称                    余额");
            for (AccountEx acc : billPrint.getAccList()) {
                // Widths 22 + 10 = 32 for account name and balance.
                addText(esc, getRightStr(22, CommonUtil.formatString(acc.getName())) + getLeftStr(10, CommonUtil.formatString(acc.getBalance())));
            }
        }

        //支付明细
        if (!CommonUtil.isEmpty(billPrint.getPayDetails())) {
            addSplitLine(esc);
            addText(esc, "支付明细                    金额");
            for (PayWay pay : billPrint.getPayDetails()) {
                // Pay amount goes through NumberUtils.formatNumber with 1, the same call used for
                // balances in printCash.
                addText(esc, getRightStr(22, CommonUtil.formatString(pay.getPayWay())) + getLeftStr(10, NumberUtils.formatNumber(pay.getPayAmt(), 1)));
            }
        }
        addSplitLine(esc);
        //备注
        addText(esc, "备注：" + CommonUtil.formatSunMiPrintString(billPrint.getRemark()));
        addText(esc, "门店电话：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getPhone()));
        addText(esc, "门店地址：" + CommonUtil.formatSunMiPrintString(billPrint.getCurShop().getAddress()));
        if (CommonUtil.isNotNull(billPrint.getPrintThanking())) {
            addText(esc, billPrint.getPrintThanking());//自定义打印内容
        } else {
            addText(esc, "感谢您的光临！");
        }
        addText(esc, "收银员：" + billPrint.getUserId());
        addText(esc, "签字：");
        addText(esc, "\n");
        //设置标签纸撕离位置
        esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) 255, (byte) 255);

        esc.addPrintAndFeedLines((byte) 4);//换行4行
        Vector<Byte> datas = esc.getCommand();
        // Same rule as the sale receipt: id must index an existing manager entry.
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(datas);
    }

    //门店标题信息
    private static void buildTitle(EscCommand esc, String shopName) {
        //居中模式
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
        //粗体模式
        esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON);
        //shopName
        addText(esc, shopName);
        //关闭粗体
        esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF);
    }

    //单据类型标题
    private static void buildSubTitle(EscCommand esc, String text) {
        //粗体
        esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON);
        // No justification is set here, so the subtitle is centered only because buildTitle ran
        // first. addText already ends the line, so the extra feed below adds one blank line under
        // the subtitle.
        addText(esc, text);
        esc.addPrintAndLineFeed();
        //关闭粗体
        esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.OFF);
    }

}
