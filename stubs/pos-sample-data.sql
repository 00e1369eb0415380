-- Sample back-office data of the store's POS stand-in: the sub-groups that the POS gives its
-- products (no job writes them). Run it once the products are in, with
-- org.h2.tools.RunScript (see README).
MERGE INTO PRODUCT_GROUP_SUB (SubGuid, SubGroupNme) KEY (SubGuid) VALUES ('SUB-UNIT', 'Unit');
MERGE INTO PRODUCT_GROUP_SUB (SubGuid, SubGroupNme) KEY (SubGuid) VALUES ('SUB-CARTON', 'Carton');
UPDATE PRODUCT SET ProductGroupSubGuid = 'SUB-CARTON' WHERE ProdNo = '9300000000042';
UPDATE PRODUCT SET ProductGroupSubGuid = 'SUB-UNIT' WHERE ProductGroupSubGuid IS NULL;
