package com.ixvevo.driver.bean;

/**
 * A reason the driver can give for cancelling a ride.
 */
public class RequestCancelBean {

    private String id, reason;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
