/*
 * Fills a fixed layout from the argument Bundle: message, name and mobile, plus labelled pick-up,
 * drop, start time, price in rupees and distance in KM, then closes on OK. Every lookup passes an
 * empty default, so a missing key shows only its label, for example "Pick-up: " or " KM".
 */
package com.ixvevo.driver.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixvevo.driver.R;
import com.ixvevo.driver.custom.CustomTextView;
import com.ixvevo.driver.utils.Constants;

/**
 * Shows the outstation ride assigned to the driver (the driver_assigned arguments HomeActivity passes).
 */
public class OutstationRideDetailsFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the content is set, so this runs before the
        // view is inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_outstation_ride_details, container, false);
        // The caller must set arguments before showing the dialog; without them b is null here.
        Bundle b = getArguments();
        setText(view, R.id.txt_message, b.getString(Constants.ARG_OUT_MESSAGE, ""));
        setText(view, R.id.txt_pick_up, "Pick-up: " + b.getString(Constants.ARG_OUT_PICK_UP_LOC, ""));
        setText(view, R.id.txt_drop, "Drop: " + b.getString(Constants.ARG_OUT_DROP_LOC, ""));
        setText(view, R.id.txt_name, b.getString(Constants.ARG_OUT_NAME, ""));
        setText(view, R.id.txt_mobile, b.getString(Constants.ARG_OUT_MOB, ""));
        setText(view, R.id.txt_start_time, "Start: " + b.getString(Constants.ARG_RIDE_START_TIME, ""));
        setText(view, R.id.txt_estimated_price, "\u20b9" + b.getString(Constants.ARG_OUT_RIDE_ESIMATED_PRICE, ""));
        setText(view, R.id.txt_estimated_distance, b.getString(Constants.ARG_OUT_RIDE_ESTIMATED_DISTANCE, "") + " KM");
        view.findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Every id passed must point to a CustomTextView in the layout; any other view type fails the
     * cast.
     */
    private static void setText(View view, int id, String text) {
        ((CustomTextView) view.findViewById(id)).setText(text);
    }
}
