/*
 * Callback that LocationService calls with each fix as JSON text.
 */
package com.ixvevo.driver.interfaces;

public interface LocationUpdateInterface {
    void updateLoc(String str);
}
