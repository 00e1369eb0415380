/*
 * Holds a group id, a top-up id, a sub-group name and an amount through plain getters and setters;
 * toString prints all four fields.
 */
package net.norvilia.entity;

public class TopUpGroup {

    /**
     * Both ids are boxed Longs and may be null; amount is a primitive double that reads 0.0 until
     * set.
     */
    Long groupId;
    Long topUpId;
    String subGroupName;
    double amount;

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getTopUpId() {
        return topUpId;
    }

    public void setTopUpId(Long topUpId) {
        this.topUpId = topUpId;
    }

    public String getSubGroupName() {
        return subGroupName;
    }

    public void setSubGroupName(String subGroupName) {
        this.subGroupName = subGroupName;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "TopUpGroup{" +
                "groupId=" + groupId +
                ", topUpId=" + topUpId +
                ", subGroupName=" + subGroupName +
                ", amount=" + amount +
                '}';
    }
}
