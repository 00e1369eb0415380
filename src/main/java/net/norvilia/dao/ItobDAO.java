/*
 * Declares one operation that pushes an ItobOrder and its detail lines to the POS and reports
 * success as a boolean. It also declares Product, a mutable holder of item fields with plain
 * accessors and a short toString.
 */
package net.norvilia.dao;

import java.util.List;

import net.norvilia.itob.model.ItobOrder;
import net.norvilia.itob.model.ItobOrderDetail;

public interface ItobDAO {
    /**
     * Returns a single boolean for the order and all its details together.
     */
    boolean pushToPOS(ItobOrder order, List<ItobOrderDetail> details);

    /**
     * Member classes of an interface are implicitly public and static, so ItobDAO.Product is
     * created without any ItobDAO instance. It is a separate type from StockScanProductDAO.Product
     * even though the fields are the same.
     */
    class Product{
        /**
         * Fields are package-private, so code in net.norvilia.dao can bypass the accessors. The
         * names keep their capitalised form.
         */
        String ProdNo;
        String Descript;
        String DiscountedFlg;
        String UnitName;
        String ScanCardFlg;
        String MainCat;
        String SubCat;
        String DiscType;
        /**
         * Numeric fields start at 0 and Strings at null until they are set.
         */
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

        /**
         * Each accessor reads or writes one field with no checks, so any value, negative ones
         * included, is kept.
         */
        public double getRebateAmt() {
            return RebateAmt;
        }

        public void setRebateAmt(double RebateAmt) {
            this.RebateAmt = RebateAmt;
        }

        /**
         * MarkupPerc and TotalProfit are stored as given; nothing in this class derives them from
         * the prices or qty.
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

        /**
         * DepartmentId and SupplierNo are longs, so setting them from a double needs an explicit
         * cast that drops the fraction.
         */
        public long getDepartmentId() {
            return DepartmentId;
        }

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

        @Override
        public String toString() {
            // Prints only ProdNo, MainCat, SubCat, both retail prices and qty. For example, ProdNo
            // "A1", MainCat unset, SubCat "S", prices 2.5 and 2.0 and qty 3 give
            // Product{ProdNo=A1, MainCat=null, SubCat=S, StdRetailPrice=2.5, RetailPrice=2.0,
            // qty=3.0}.
            return "Product{" +
                    "ProdNo=" + ProdNo +
                    ", MainCat=" + MainCat +
                    ", SubCat=" + SubCat +
                    ", StdRetailPrice=" + StdRetailPrice +
                    ", RetailPrice=" + RetailPrice +
                    ", qty=" + qty +
                    '}';
        }
    }
}
