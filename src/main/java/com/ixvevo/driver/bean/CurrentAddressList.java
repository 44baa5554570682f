package com.ixvevo.driver.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The results of the (reverse) geocoding API.
 */
public class CurrentAddressList implements IPaceModel {

    @SerializedName("results")
    public List<CurrentAddress> currentAddress;
}
