/*
 * Models one top-up as a mutable bean: its id, group name, active window, three status flags kept
 * as strings, an expiry date, a type id and a quantity limit. Values pass through the accessors
 * unchanged and are never checked against each other, so an endDate before startDate is accepted.
 * toString lists every field, including nulls.
 */
package net.norvilia.entity;

import java.time.LocalDateTime;

public class TopUp {

    /**
     * topupId is a boxed Long and may be null, whereas topupTypeId and topupQtyLimit are ints that
     * read as 0 until set.
     */
    private Long topupId;
    private String groupName;
    private LocalDateTime startDate;
    private LocalDateTime endDate;
    /**
     * The three flags are plain strings; nothing here limits their values, so callers must agree
     * on the encoding they use.
     */
    private String enableFlag;
    private String appliedFlag;
    private String expiredFlag;
    private LocalDateTime expiryDate;
    private int topupTypeId;
    private int topupQtyLimit;

    public Long getTopupId() {
        return topupId;
    }

    public void setTopupId(Long topupId) {
        this.topupId = topupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public LocalDateTime getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDateTime startDate) {
        this.startDate = startDate;
    }

    public LocalDateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDateTime endDate) {
        this.endDate = endDate;
    }

    public String getEnableFlag() {
        return enableFlag;
    }

    public void setEnableFlag(String enableFlag) {
        this.enableFlag = enableFlag;
    }

    public String getAppliedFlag() {
        return appliedFlag;
    }

    public void setAppliedFlag(String appliedFlag) {
        this.appliedFlag = appliedFlag;
    }

    public String getExpiredFlag() {
        return expiredFlag;
    }

    public void setExpiredFlag(String expiredFlag) {
        this.expiredFlag = expiredFlag;
    }

    public LocalDateTime getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(LocalDateTime expiryDate) {
        this.expiryDate = expiryDate;
    }


    public int getTopupTypeId() {
        return topupTypeId;
    }

    public void setTopupTypeId(int topupTypeId) {
        this.topupTypeId = topupTypeId;
    }

    public int getTopupQtyLimit() {
        return topupQtyLimit;
    }

    public void setTopupQtyLimit(int topupQtyLimit) {
        this.topupQtyLimit = topupQtyLimit;
    }

    /**
     * String concatenation prints null fields as the word null, so a fresh TopUp shows
     * topupId=null, topupTypeId=0 and topupQtyLimit=0.
     */
    @Override
    public String toString() {
        return "TopUp{" +
                "topupId=" + topupId +
                ", groupName=" + groupName +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", enableFlag=" + enableFlag +
                ", appliedFlag=" + appliedFlag +
                ", expiredFlag=" + expiredFlag +
                ", expiryDate=" + expiryDate +
                ", topupTypeId=" + topupTypeId +
                ", topupQtyLimit=" + topupQtyLimit +
                '}';
    }
}
