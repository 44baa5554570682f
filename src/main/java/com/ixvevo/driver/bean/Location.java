package com.ixvevo.driver.bean;

import java.io.Serializable;

/**
 * A drop location of an outstation pooling ride.
 */
public class Location implements Serializable {

    private String mAddress;
    private double mLat, mLng;
    // the row shows a button that removes the location
    private boolean mIsClear;

    public String getmAddress() {
        return mAddress;
    }

    public void setmAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public double getmLat() {
        return mLat;
    }

    public void setmLat(double mLat) {
        this.mLat = mLat;
    }

    public double getmLng() {
        return mLng;
    }

    public void setmLng(double mLng) {
        this.mLng = mLng;
    }

    public boolean getmIsClear() {
        return mIsClear;
    }

    public void setmIsClear(boolean mIsClear) {
        this.mIsClear = mIsClear;
    }
}
