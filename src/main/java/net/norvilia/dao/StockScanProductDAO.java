/*
 * Declares pushing scanned quantities, keyed by string, to the POS, with the outcome returned as
 * two lists of products that passed or failed. PassFailProductLists carries the two lists, and
 * Product is a mutable holder of item fields with plain accessors.
 */
package net.norvilia.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface StockScanProductDAO {
    /**
     * Both outcomes come back in one result object, not as a boolean.
     */
    PassFailProductLists pushToPOS(Map<String, Double> quantities);

    /**
     * Implicitly public and static as an interface member. Both lists start as empty ArrayLists,
     * so a new result reads as nothing passed and nothing failed.
     */
    class PassFailProductLists{
        List<Product> pass = new ArrayList<>();
        List<Product> fail = new ArrayList<>();

        /**
         * Returns the live list, so a caller that adds to it changes this result.
         */
        public List<Product> getPass() {
            return pass;
        }

        /**
         * Keeps the reference it is given, without copying; passing null makes getPass return
         * null.
         */
        public void setPass(List<Product> pass) {
            this.pass = pass;
        }

        public List<Product> getFail() {
            return fail;
        }

        /**
         * Same rule as setPass: the list is kept by reference, and null is accepted.
         */
        public void setFail(List<Product> fail) {
            this.fail = fail;
        }
    }

    /**
     * A separate type from ItobDAO.Product with the same fields but no toString, so printing it
     * gives Object's class-name-and-hash form. Implicitly public and static.
     */
    class Product{
        /**
         * Fields are package-private and can be reached directly from net.norvilia.dao. Numeric
         * fields default to zero, and Strings default to null.
         */
        String ProdNo;
        String Descript;
        String DiscountedFlg;
        String UnitName;
        String ScanCardFlg;
        String MainCat;
        String SubCat;
        String DiscType;
        long DepartmentId;
        long SupplierNo;
        double RebateAmt;
        double CostPrice;
        double StdRetailPrice;
        double RetailPrice;
        double TaxRate;
        /**
         * qty is the only lower-case field; getQty and setQty reach it.
         */
        double qty;
        double UnitNo;
        double PromotionTotalAmount;
        double TopupAmount;
        double TotalProfit;
        double MarkupPerc;

        public double getRebateAmt() {
            return RebateAmt;
        }

        public void setRebateAmt(double RebateAmt) {
            this.RebateAmt = RebateAmt;
        }

        /**
         * MarkupPerc and TotalProfit are stored as set; nothing in this class computes them from
         * prices or qty.
         */
        public double getMarkupPerc() {
            return MarkupPerc;
        }

        public void setMarkupPerc(double MarkupPerc) {
            this.MarkupPerc = MarkupPerc;
        }

        public double getTotalProfit() {
            return TotalProfit;
        }

        public void setTotalProfit(double TotalProfit) {
            this.TotalProfit = TotalProfit;
        }

        public double getQty() {
            return qty;
        }

        public void setQty(double qty) {
            this.qty = qty;
        }

        public String getProdNo() {
            return ProdNo;
        }

        public void setProdNo(String ProdNo) {
            this.ProdNo = ProdNo;
        }

        public String getDescript() {
            return Descript;
        }

        public void setDescript(String Descript) {
            this.Descript = Descript;
        }

        public String getDiscountedFlg() {
            return DiscountedFlg;
        }

        public void setDiscountedFlg(String DiscountedFlg) {
            this.DiscountedFlg = DiscountedFlg;
        }

        public String getUnitName() {
            return UnitName;
        }

        public void setUnitName(String UnitName) {
            this.UnitName = UnitName;
        }

        public String getScanCardFlg() {
            return ScanCardFlg;
        }

        public void setScanCardFlg(String ScanCardFlg) {
            this.ScanCardFlg = ScanCardFlg;
        }

        public String getMainCat() {
            return MainCat;
        }

        public void setMainCat(String MainCat) {
            this.MainCat = MainCat;
        }

        public String getSubCat() {
            return SubCat;
        }

        public void setSubCat(String SubCat) {
            this.SubCat = SubCat;
        }

        public String getDiscType() {
            return DiscType;
        }

        public void setDiscType(String DiscType) {
            this.DiscType = DiscType;
        }

        public long getDepartmentId() {
            return DepartmentId;
        }

        /**
         * Ids are longs, so a double source needs an explicit cast that drops the fraction.
         */
        public void setDepartmentId(long DepartmentId) {
            this.DepartmentId = DepartmentId;
        }

        public long getSupplierNo() {
            return SupplierNo;
        }

        public void setSupplierNo(long SupplierNo) {
            this.SupplierNo = SupplierNo;
        }

        public double getCostPrice() {
            return CostPrice;
        }

        public void setCostPrice(double CostPrice) {
            this.CostPrice = CostPrice;
        }

        public double getStdRetailPrice() {
            return StdRetailPrice;
        }

        public void setStdRetailPrice(double StdRetailPrice) {
            this.StdRetailPrice = StdRetailPrice;
        }

        public double getRetailPrice() {
            return RetailPrice;
        }

        public void setRetailPrice(double RetailPrice) {
            this.RetailPrice = RetailPrice;
        }

        public double getTaxRate() {
            return TaxRate;
        }

        public void setTaxRate(double TaxRate) {
            this.TaxRate = TaxRate;
        }

        public double getUnitNo() {
            return UnitNo;
        }

        public void setUnitNo(double UnitNo) {
            this.UnitNo = UnitNo;
        }

        public double getPromotionTotalAmount() {
            return PromotionTotalAmount;
        }

        public void setPromotionTotalAmount(double PromotionTotalAmount) {
            this.PromotionTotalAmount = PromotionTotalAmount;
        }

        public double getTopupAmount() {
            return TopupAmount;
        }

        public void setTopupAmount(double TopupAmount) {
            this.TopupAmount = TopupAmount;
        }
    }
}
