/*
 * Carries one ride of the driver's history as strings only, amounts, times and coordinates
 * included, so any arithmetic or formatting is left to the screens that use them. YourRidesAdapter
 * reads it to fill a row, picks the date and the tap target from pick-up time and status, and
 * copies most fields into a Bundle or an Intent. Estimated price and estimated distance have
 * setters but no getters, so they are write-only here.
 */
package com.ixvevo.driver.bean;

/**
 * One ride of the driver's ride history.
 */
public class YourRidesBean {

    /**
     * Every field is a String and starts as null, so a getter returns null for any field its
     * setter never received.
     */
    private String crn, mCustomerId, totalFare, dropArea,
            pickArea, mPickUpCoordinates, status, customerName,
            cutstomerMobileNo, dateTime, customerImg, baseFare,
            droptime, picktime, distance, time,
            payType, tax, mTotalCompanyCommission, mTotalDriverCommission,
            mAmtPaidByWallet, mAmtPaidByCash, mRideStartedTime, mEstimatedPrice,
            mEstimatedDistance;

    public String getCrn() {
        return crn;
    }

    public void setCrn(String crn) {
        this.crn = crn;
    }

    public String getmCustomerId() {
        return mCustomerId;
    }

    public void setmCustomerId(String mCustomerId) {
        this.mCustomerId = mCustomerId;
    }

    /**
     * Shown after the rupee sign in the row and sent as TOTAL_AMT to the details screen.
     */
    public String getTotalFare() {
        return totalFare;
    }

    public void setTotalFare(String totalFare) {
        this.totalFare = totalFare;
    }

    public String getDropArea() {
        return dropArea;
    }

    public void setDropArea(String dropArea) {
        this.dropArea = dropArea;
    }

    public String getPickArea() {
        return pickArea;
    }

    public void setPickArea(String pickArea) {
        this.pickArea = pickArea;
    }

    /**
     * The pick-up coordinates as one string; YourRidesAdapter passes it on unparsed under
     * Constants.ARG_OUT_PICK_UP_LOC for an upcoming ride.
     */
    public String getmPickUpCoordinates() {
        return mPickUpCoordinates;
    }

    public void setmPickUpCoordinates(String mPickUpCoordinates) {
        this.mPickUpCoordinates = mPickUpCoordinates;
    }

    /**
     * Shown in the row and compared with Constants.RIDE_STATUS_UPCOMING_RIDE to choose between the
     * direction screen and the details screen.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * Goes to CustomerDirection under MOBILE_NO when an upcoming ride is tapped.
     */
    public String getCutstomerMobileNo() {
        return cutstomerMobileNo;
    }

    public void setCutstomerMobileNo(String cutstomerMobileNo) {
        this.cutstomerMobileNo = cutstomerMobileNo;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getCustomerImg() {
        return customerImg;
    }

    public void setCustomerImg(String customerImg) {
        this.customerImg = customerImg;
    }

    public String getBaseFare() {
        return baseFare;
    }

    public void setBaseFare(String baseFare) {
        this.baseFare = baseFare;
    }

    public String getDroptime() {
        return droptime;
    }

    public void setDroptime(String droptime) {
        this.droptime = droptime;
    }

    /**
     * When this equals Constants.DEFAULT_PICK_UP_DATE_TIME_IN_RIDE_HISTORY, the row shows
     * getDateTime instead.
     */
    public String getPicktime() {
        return picktime;
    }

    public void setPicktime(String picktime) {
        this.picktime = picktime;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    /**
     * Company and driver commission and the wallet and cash amounts go only to
     * RideDetailsActivity, as strings.
     */
    public String getmTotalCompanyCommission() {
        return mTotalCompanyCommission;
    }

    public void setmTotalCompanyCommission(String mTotalCompanyCommission) {
        this.mTotalCompanyCommission = mTotalCompanyCommission;
    }

    public String getmTotalDriverCommission() {
        return mTotalDriverCommission;
    }

    public void setmTotalDriverCommission(String mTotalDriverCommission) {
        this.mTotalDriverCommission = mTotalDriverCommission;
    }

    public String getmAmtPaidByWallet() {
        return mAmtPaidByWallet;
    }

    public void setmAmtPaidByWallet(String mAmtPaidByWallet) {
        this.mAmtPaidByWallet = mAmtPaidByWallet;
    }

    public String getmAmtPaidByCash() {
        return mAmtPaidByCash;
    }

    public void setmAmtPaidByCash(String mAmtPaidByCash) {
        this.mAmtPaidByCash = mAmtPaidByCash;
    }

    public String getmRideStartedTime() {
        return mRideStartedTime;
    }

    public void setmRideStartedTime(String mRideStartedTime) {
        this.mRideStartedTime = mRideStartedTime;
    }

    public void setmEstimatedPrice(String mEstimatedPrice) {
        this.mEstimatedPrice = mEstimatedPrice;
    }

    public void setmEstimatedDistance(String mEstimatedDistance) {
        this.mEstimatedDistance = mEstimatedDistance;
    }
}
