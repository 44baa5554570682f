/*
 * Renders each ride request as a row with customer name, pick-up area and drop area, and sends
 * accept and decline taps back to the hosting fragment by list position. The fragment is cast to
 * NewRequest on each tap, so the adapter works only when it was created with that fragment.
 */
package com.ixvevo.driver.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixvevo.driver.R;
import com.ixvevo.driver.bean.RequestsBean;
import com.ixvevo.driver.custom.CustomTextView;
import com.ixvevo.driver.fragments.NewRequest;
import com.ixvevo.driver.utils.Constants;

import java.util.ArrayList;

/**
 * NewRequest's list of ride requests, each with accept and decline buttons.
 */
public class RequestsAdapter extends ArrayAdapter<RequestsBean> {

    private ArrayList<RequestsBean> list;
    private Activity activity;
    private Fragment fragment;

    public RequestsAdapter(ArrayList<RequestsBean> list, Activity activity, Fragment fragment) {
        super(activity, 0, list);
        this.list = list;
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.row_new_request, parent, false);
        final RequestsBean bean = list.get(position);
        ((CustomTextView) convertView.findViewById(R.id.custNameTv)).setText(bean.getCustomerName());
        ((CustomTextView) convertView.findViewById(R.id.pickAreaTv)).setText(bean.getPick_area());
        ((CustomTextView) convertView.findViewById(R.id.dropAreaTv)).setText(bean.getDrop_area());
        // Accept splits by ride type: outstation requests take acceptPassOutstationRideRequest,
        // every other type goes through updateRequestStatus; both get only the position, so the
        // fragment looks the request up in its own list.
        convertView.findViewById(R.id.acceptBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.RIDE_TYPE_OUTSTATION.equals(bean.getmRideType()))
                    ((NewRequest) fragment).acceptPassOutstationRideRequest(position);
                else
                    ((NewRequest) fragment).updateRequestStatus(position);
            }
        });
        // Listeners are set again on every bind so a recycled row never keeps the position of the
        // request it showed before.
        convertView.findViewById(R.id.declineBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NewRequest) fragment).updateDeclineStatus(position);
            }
        });
        return convertView;
    }
}
