package com.ixvevo.driver.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One result of the reverse geocoding API.
 */
public class CurrentAddress implements IPaceModel {

    @SerializedName("formatted_address")
    public String address;
}
