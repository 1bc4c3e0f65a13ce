package com.fentalio.bean;

import java.util.Date;
import java.util.List;

/**
 * 打印单据：收银小单用消费字段，办卡、充值小单用卡字段，门店信息两者共用。
 */
public class BillPrint {
    private Shop curShop;
    private Card card;
    private String linkBillingId;
    private Date updateDate;
    private String userId;
    private String settleRemark;
    private String printThanking;
    private List<ServiceInfo> serviceInfos;
    private List<ProductInfo> productInfos;
    private List<Course> courseList;
    private List<BillingPayWay> payList;
    private List<Account> cardAccList;
    private List<Course> cardCourseList;
    private String billId;
    private String dateText;
    private String userName;
    private String cardNo;
    private String cardTypeName;
    private String storeTypeText;
    private List<AccountEx> accList;
    private List<PayWay> payDetails;
    private String remark;

    public Shop getCurShop() {
        return curShop;
    }

    public void setCurShop(Shop curShop) {
        this.curShop = curShop;
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public String getLinkBillingId() {
        return linkBillingId;
    }

    public void setLinkBillingId(String linkBillingId) {
        this.linkBillingId = linkBillingId;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSettleRemark() {
        return settleRemark;
    }

    public void setSettleRemark(String settleRemark) {
        this.settleRemark = settleRemark;
    }

    public String getPrintThanking() {
        return printThanking;
    }

    public void setPrintThanking(String printThanking) {
        this.printThanking = printThanking;
    }

    public List<ServiceInfo> getServiceInfos() {
        return serviceInfos;
    }

    public void setServiceInfos(List<ServiceInfo> serviceInfos) {
        this.serviceInfos = serviceInfos;
    }

    public List<ProductInfo> getProductInfos() {
        return productInfos;
    }

    public void setProductInfos(List<ProductInfo> productInfos) {
        this.productInfos = productInfos;
    }

    public List<Course> getCourseList() {
        return courseList;
    }

    public void setCourseList(List<Course> courseList) {
        this.courseList = courseList;
    }

    public List<BillingPayWay> getPayList() {
        return payList;
    }

    public void setPayList(List<BillingPayWay> payList) {
        this.payList = payList;
    }

    public List<Account> getCardAccList() {
        return cardAccList;
    }

    public void setCardAccList(List<Account> cardAccList) {
        this.cardAccList = cardAccList;
    }

    public List<Course> getCardCourseList() {
        return cardCourseList;
    }

    public void setCardCourseList(List<Course> cardCourseList) {
        this.cardCourseList = cardCourseList;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    public void setCardTypeName(String cardTypeName) {
        this.cardTypeName = cardTypeName;
    }

    public String getStoreTypeText() {
        return storeTypeText;
    }

    public void setStoreTypeText(String storeTypeText) {
        this.storeTypeText = storeTypeText;
    }

    public List<AccountEx> getAccList() {
        return accList;
    }

    public void setAccList(List<AccountEx> accList) {
        this.accList = accList;
    }

    public List<PayWay> getPayDetails() {
        return payDetails;
    }

    public void setPayDetails(List<PayWay> payDetails) {
        this.payDetails = payDetails;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * 门店
     */
    public static class Shop {
        private String name;
        private String phone;
        private String address;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }

    /**
     * 消费所用的会员卡
     */
    public static class Card {
        private String userName;
        private String cardNo;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }
    }
}
