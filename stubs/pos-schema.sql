-- Stand-in for the store's POS database (Microsoft SQL Server) on machines that lack it: the
-- tables and columns that the program's SQL reads and writes, for H2 in MODE=MSSQLServer. Run it
-- once to make the database (see README); run again, it leaves an existing database as it is.

-- H2 has no IIF: this gives the one form that the close cash totals use.
CREATE ALIAS IF NOT EXISTS IIF AS $$
double iif(Boolean condition, double whenTrue, double whenFalse) {
    return condition != null && condition ? whenTrue : whenFalse;
}
$$;

-- Products point at a pack unit (PackUOMId); reading a top-up's products back joins on it.
CREATE TABLE IF NOT EXISTS UOM_ITEM (
    UomId INT PRIMARY KEY,
    UomAbbrev VARCHAR(10)
);
MERGE INTO UOM_ITEM (UomId, UomAbbrev) KEY (UomId) VALUES (1, 'EA');

CREATE TABLE IF NOT EXISTS PRODUCT_GROUP_MAIN (
    MainGuid VARCHAR(36) PRIMARY KEY,
    HOControlledFlg CHAR(1),
    MainGroupNme VARCHAR(50),
    RowCreDte DATETIME,
    RowModDte DATETIME,
    RowVer INT
);

CREATE TABLE IF NOT EXISTS PRODUCT_GROUP_SUB (
    SubGuid VARCHAR(36) PRIMARY KEY,
    SubGroupNme VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS PRODUCT (
    ProdNo VARCHAR(15) PRIMARY KEY,
    Descript VARCHAR(35),
    FullDescript VARCHAR(100),
    CostPrice DECIMAL(19,4),
    RetailPrice DECIMAL(19,4),
    StdRetailPrice DECIMAL(19,4),
    TaxRate DECIMAL(19,4),
    ActiveFlg CHAR(1),
    MinMargin DECIMAL(19,4),
    DepartmentId INT,
    MainCat VARCHAR(50),
    SubCat VARCHAR(50),
    SupplierNo INT,
    AllowSellNegativePriceFlg CHAR(1),
    AllowSellQtyFractionFlg CHAR(1),
    HOControlledFlg CHAR(1),
    HOPriceControlledFlg CHAR(1),
    ScanCardFlg CHAR(1),
    UnitNo DECIMAL(19,4),
    UnitName VARCHAR(20),
    PackSize INT,
    PackUOMId INT DEFAULT 1,
    ProductGroupMainGuid VARCHAR(36),
    ProductGroupSubGuid VARCHAR(36),
    PromotionTotalAmount DECIMAL(19,4),
    TopupId BIGINT,
    TopupStartDte DATETIME,
    TopupEndDte DATETIME,
    TopupAmount DECIMAL(19,4),
    RowCreDte DATETIME,
    RowModDte DATETIME,
    RowVer INT
);

CREATE TABLE IF NOT EXISTS PRODUCT_TOPUP (
    Id BIGINT IDENTITY PRIMARY KEY,
    ProductGroupMainGuid VARCHAR(36),
    StartDte DATETIME,
    EndDte DATETIME,
    EnabledFlg CHAR(1),
    AppliedFlg CHAR(1),
    ExpiredFlg CHAR(1),
    ExpiredDte DATETIME,
    TopupTypeId INT,
    TopupQtyLimit INT,
    RowCreDte DATETIME,
    RowModDte DATETIME,
    RowVer INT
);

CREATE TABLE IF NOT EXISTS PRODUCT_TOPUP_GROUP (
    Id BIGINT IDENTITY PRIMARY KEY,
    ProductTopupId BIGINT,
    ProductGroupSubGuid VARCHAR(36),
    Amount DECIMAL(19,4),
    RowCreDte DATETIME,
    RowModDte DATETIME,
    RowVer INT
);

CREATE TABLE IF NOT EXISTS MULTI_PRICE (
    Id BIGINT IDENTITY PRIMARY KEY,
    ProdNo VARCHAR(15),
    MinQty INT,
    MaxQty INT,
    UnitPrice DECIMAL(19,4),
    SaleType CHAR(2),
    RowCreDte DATETIME,
    RowModDte DATETIME,
    RowVer INT
);

CREATE TABLE IF NOT EXISTS SALE_HEADER (
    Id BIGINT IDENTITY PRIMARY KEY,
    SaleDate DATETIME,
    SaleTime DATETIME,
    BRecNo BIGINT,
    SaleType CHAR(2),
    OverrideOccurredFlg CHAR(1),
    TenderTotal DECIMAL(19,4),
    RoundOff DECIMAL(19,4),
    SaleTotal DECIMAL(19,4),
    CashOut DECIMAL(19,4),
    Change DECIMAL(19,4),
    TotDisc DECIMAL(19,4),
    TotTax DECIMAL(19,4),
    Machine VARCHAR(20),
    OrderNo VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS SALE_LINE (
    Id BIGINT IDENTITY PRIMARY KEY,
    SaleId BIGINT,
    ProdNo VARCHAR(15),
    ProdDesc VARCHAR(35),
    DiscountedFlg CHAR(1),
    CostPrice DECIMAL(19,4),
    StdUPrice DECIMAL(19,4),
    NewUPrice DECIMAL(19,4),
    QtySold DECIMAL(19,4),
    UnitNo DECIMAL(19,4),
    UnitName VARCHAR(20),
    TaxRate DECIMAL(19,4),
    DepartmentId INT,
    MainCat VARCHAR(50),
    SubCat VARCHAR(50),
    DiscType VARCHAR(10),
    SupplierNo INT,
    TotalProfit DECIMAL(19,4),
    MarkupPerc DECIMAL(19,4),
    RebateAmt DECIMAL(19,4)
);

CREATE TABLE IF NOT EXISTS SALE_PAYMENT (
    Id BIGINT IDENTITY PRIMARY KEY,
    SaleId BIGINT,
    PaymentTypeId INT,
    PayAmt DECIMAL(19,4)
);

CREATE TABLE IF NOT EXISTS COUNTER_SALE_BRECNO (
    NextId BIGINT
);
INSERT INTO COUNTER_SALE_BRECNO (NextId) SELECT 0 WHERE NOT EXISTS (SELECT 1 FROM COUNTER_SALE_BRECNO);
