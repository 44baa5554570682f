/*
 * Inflates the ride details layout and implements both parser interfaces with empty methods, so
 * any socket string or parsed model routed to this page is ignored.
 */
package com.ixvevo.driver.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevo.driver.R;
import com.ixvevo.driver.bean.IPaceModel;
import com.ixvevo.driver.interfaces.IJsonParser;
import com.ixvevo.driver.interfaces.SocketDataParser;

/**
 * Page: RideDetails(Detail)
 */

public class RideDetailsFragment extends Fragment implements SocketDataParser,IJsonParser {

   /**
    * Root of the inflated layout, replaced each time onCreateView runs.
    */
   View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_ride_details, container, false);
        return view;
    }

    /**
     * No handling; parsed results delivered here are dropped.
     */
    @Override
    public void getParsedResponse(IPaceModel obj, int value) {

    }

    @Override
    public void parseResponse(String result) {

    }
}
