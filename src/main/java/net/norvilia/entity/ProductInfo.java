/*
 * Carries one product's details as a mutable bean: identifiers and descriptive names, unit and
 * pack data, promotional and prior retail prices, the regular retail price, and a top-up id with
 * its start date, end date and amount. No method derives or validates a value; each field is set
 * and read only through its matching accessor. toString reports only the product and promotion
 * fields.
 */
package net.norvilia.entity;

import java.time.LocalDateTime;

public class ProductInfo {

    String prodNo;
    String prodDesc;
    String subProdGrpName;
    /**
     * unitNo is a boxed Long and can be null, while the price fields below are primitive doubles
     * that read as 0.0 when never set.
     */
    Long unitNo;
    String unitName;
    String packName;
    double promoPrice;
    double priorPromoRetailPrice;

    double retailPrice;

    /**
     * Until set, topId and topAmount read as 0 and the two dates as null, so a caller cannot tell
     * an unset id from an id of 0.
     */
    long topId;
    LocalDateTime topStartDate;
    LocalDateTime topEndDate;
    double topAmount;

    public double getRetailPrice() {
        return retailPrice;
    }

    public void setRetailPrice(double retailPrice) {
        this.retailPrice = retailPrice;
    }

    public long getTopId() {
        return topId;
    }

    public void setTopId(long topId) {
        this.topId = topId;
    }

    public LocalDateTime getTopStartDate() {
        return topStartDate;
    }

    public void setTopStartDate(LocalDateTime topStartDate) {
        this.topStartDate = topStartDate;
    }

    public LocalDateTime getTopEndDate() {
        return topEndDate;
    }

    public void setTopEndDate(LocalDateTime topEndDate) {
        this.topEndDate = topEndDate;
    }

    public double getTopAmount() {
        return topAmount;
    }

    public void setTopAmount(double topAmount) {
        this.topAmount = topAmount;
    }

    public String getProdNo() {
        return prodNo;
    }

    public void setProdNo(String prodNo) {
        this.prodNo = prodNo;
    }

    /**
     * retailPrice and the four top fields are not included, so they never appear in output built
     * from this string.
     */
    @Override
    public String toString() {
        return "ProductInfo{" +
                "prodNo=" + prodNo +
                ", prodDesc=" + prodDesc +
                ", subProdGrpName=" + subProdGrpName +
                ", unitNo=" + unitNo +
                ", unitName=" + unitName +
                ", packName=" + packName +
                ", promoPrice=" + promoPrice +
                ", priorPromoRetailPrice=" + priorPromoRetailPrice +
                '}';
    }

    public String getProdDesc() {
        return prodDesc;
    }

    public void setProdDesc(String prodDesc) {
        this.prodDesc = prodDesc;
    }

    public String getSubProdGrpName() {
        return subProdGrpName;
    }

    public void setSubProdGrpName(String subProdGrpName) {
        this.subProdGrpName = subProdGrpName;
    }

    public Long getUnitNo() {
        return unitNo;
    }

    public void setUnitNo(Long unitNo) {
        this.unitNo = unitNo;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public double getPromoPrice() {
        return promoPrice;
    }

    public void setPromoPrice(double promoPrice) {
        this.promoPrice = promoPrice;
    }

    public double getPriorPromoRetailPrice() {
        return priorPromoRetailPrice;
    }

    public void setPriorPromoRetailPrice(double priorPromoRetailPrice) {
        this.priorPromoRetailPrice = priorPromoRetailPrice;
    }
}
