/*
 * Sets the activity title to "Wallet" and inflates the wallet layout; socket strings passed to
 * parseResponse are ignored.
 */
package com.ixvevo.driver.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvevo.driver.R;
import com.ixvevo.driver.activity.HomeActivity;
import com.ixvevo.driver.interfaces.SocketDataParser;

/**
 * Not Implemented yet
 */

public class Wallet extends Fragment implements SocketDataParser {

    /**
     * Only sets the title and returns the inflated layout, with no views wired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((HomeActivity) getActivity()).setTitle("Wallet", 0);
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);

        return view;
    }

    /**
     * Empty; this page reacts to no socket data.
     */
    @Override
    public void parseResponse(String result) {

    }
}
