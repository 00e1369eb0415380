package net.norvilia.entity;

/**
 * Plain holder for a PRODUCT_GROUP_SUB row: its guid and its name.
 */
public class ProductGroupSub {
    String guid;
    String groupName;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
