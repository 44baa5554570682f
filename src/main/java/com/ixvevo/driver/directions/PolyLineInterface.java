package com.ixvevo.driver.directions;

import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Receives the route drawn by ReadTask (null options when it could not be loaded) and the raw JSON.
 */
public interface PolyLineInterface {

    void poliyLine(PolylineOptions options, String json);
}
