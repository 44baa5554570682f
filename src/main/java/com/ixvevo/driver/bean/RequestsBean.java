/*
 * Holds one ride request as plain strings, read by RequestsAdapter to fill its row and to choose
 * the accept path by ride type. The customer image and both coordinates can be set but have no
 * getter here.
 */
package com.ixvevo.driver.bean;

/**
 * A ride request offered to the driver.
 */
public class RequestsBean {

    private String crn, customerId, customerName, customerImg;
    private String pick_area, drop_area, pick_cord, drop_cord;
    /**
     * mRideType is compared with Constants.RIDE_TYPE_OUTSTATION by RequestsAdapter, so it must
     * match that constant exactly to take the outstation path; mRideLaterOrderID is only stored
     * and returned.
     */
    private String mRideType, mRideLaterOrderID;

    public String getCrn() {
        return crn;
    }

    public void setCrn(String crn) {
        this.crn = crn;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerImg(String customerImg) {
        this.customerImg = customerImg;
    }

    public String getPick_area() {
        return pick_area;
    }

    public void setPick_area(String pick_area) {
        this.pick_area = pick_area;
    }

    public String getDrop_area() {
        return drop_area;
    }

    public void setDrop_area(String drop_area) {
        this.drop_area = drop_area;
    }

    public void setPick_cord(String pick_cord) {
        this.pick_cord = pick_cord;
    }

    public void setDrop_cord(String drop_cord) {
        this.drop_cord = drop_cord;
    }

    public String getmRideType() {
        return mRideType;
    }

    public void setmRideType(String mRideType) {
        this.mRideType = mRideType;
    }

    public String getmRideLaterOrderID() {
        return mRideLaterOrderID;
    }

    public void setmRideLaterOrderID(String mRideLaterOrderID) {
        this.mRideLaterOrderID = mRideLaterOrderID;
    }
}
