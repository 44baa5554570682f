/*
 * Callback that receives a boolean to set the driver status.
 */
package com.ixvevo.driver.interfaces;

public interface SwitchInterface {

    void setDriverStatus(boolean b);
}
