/*
 * Holds the string fields of one charge operation, with getter and setter pairs and a toString
 * that prints every field. The orderId field is exposed as getOrder_id/setOrder_id, and toString
 * labels it order_id to match those names.
 */
package com.wellevia.morethan.models.pay;

public class MTSpaceChargeTFTData {

    /**
     * Every field is a String and starts as null; no parsing or validation happens here, so
     * callers must convert amount and balance themselves.
     */
    private String amount;
    private String cardNo;
    private String cardBalance;
    private String initRapdu;
    private String orderId;
    private String apdu;
    private String tac;


    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardBalance() {
        return cardBalance;
    }

    public void setCardBalance(String cardBalance) {
        this.cardBalance = cardBalance;
    }

    public String getInitRapdu() {
        return initRapdu;
    }

    public void setInitRapdu(String initRapdu) {
        this.initRapdu = initRapdu;
    }

    public String getOrder_id() {
        return orderId;
    }

    public String getTac() {
        return tac;
    }

    public void setTac(String tac) {
        this.tac = tac;
    }

    public void setOrder_id(String order_id) {
        this.orderId = order_id;
    }

    public String getApdu() {
        return apdu;
    }

    public void setApdu(String apdu) {
        this.apdu = apdu;
    }

    @Override
    public String toString() {
        return "MTSpaceChargeTFTData{" +
                "amount='" + amount + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", cardBalance='" + cardBalance + '\'' +
                ", initRapdu='" + initRapdu + '\'' +
                ", order_id='" + orderId + '\'' +
                ", apdu='" + apdu + '\'' +
                ", tac='" + tac + '\'' +
                '}';
    }
}
