/*
 * Holds one product record as a mutable bean: product number, description, retail price and a
 * mainGuid string, each read and written through its own getter and setter with no checks.
 */
package net.norvilia.entity;

public class CignalProduct {
    String prod_no;
    String descrpt; //description

    /**
     * Boxed Double, so an unset price stays null rather than 0.0.
     */
    Double retail_price;

    String mainGuid;

    public CignalProduct() {

    }

    public String getMainGuid() {
        return mainGuid;
    }

    public void setMainGuid(String mainGuid) {
        this.mainGuid = mainGuid;
    }

    public Double getRetail_price() {
        return retail_price;
    }

    public void setRetail_price(Double retail_price) {
        this.retail_price = retail_price;
    }

    public String getProd_no() {
        return prod_no;
    }

    public void setProd_no(String prod_no) {
        this.prod_no = prod_no;
    }

    public String getDescrpt() {
        return descrpt;
    }

    public void setDescrpt(String descrpt) {
        this.descrpt = descrpt;
    }
}
