-- Sample POS database for the stand-in: the schema, and what the store's POS holds before any
-- job runs: the sub-groups that promotions price by (carton or unit) and two of its products,
-- a packet and a carton of the same cigarettes. GET_PRODUCTS updates these and inserts the rest.
RUNSCRIPT FROM 'stubs/pos-schema.sql';
MERGE INTO PRODUCT_GROUP_SUB (SubGuid, SubGroupNme) KEY (SubGuid) VALUES ('SUB-UNIT', 'Unit'), ('SUB-CARTON', 'Carton');
MERGE INTO PRODUCT (ProdNo, Descript, CostPrice, RetailPrice, StdRetailPrice, TaxRate, ActiveFlg, ScanCardFlg, ProductGroupSubGuid, RowVer)
    KEY (ProdNo) VALUES ('9300000000035', 'Blue 20s', 25, 33, 33, 10, 'Y', 'N', 'SUB-UNIT', 1),
                        ('9300000000042', 'Blue 20s ctn', 240, 308, 308, 10, 'Y', 'N', 'SUB-CARTON', 1);
