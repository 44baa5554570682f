/*
 * Shows the driver's rides, one row each with date, customer, pick-up and drop areas, fare after a
 * rupee sign and status, and turns a row tap into navigation. An upcoming ride opens the
 * CustomerDirection fragment inside HomeActivity with the customer's contact and pick-up data; any
 * other ride opens RideDetailsActivity with the fare and payment breakdown as extras. The activity
 * is cast to HomeActivity when an upcoming ride is tapped, so that case needs HomeActivity as
 * host.
 */
package com.ixvevo.driver.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixvevo.driver.R;
import com.ixvevo.driver.activity.HomeActivity;
import com.ixvevo.driver.activity.RideDetailsActivity;
import com.ixvevo.driver.bean.YourRidesBean;
import com.ixvevo.driver.custom.CustomTextView;
import com.ixvevo.driver.fragments.CustomerDirection;
import com.ixvevo.driver.utils.Constants;

import java.util.ArrayList;

/**
 * MyRides' list; a click opens the ride's details, or the way to the customer for an upcoming ride.
 */
public class YourRidesAdapter extends ArrayAdapter<YourRidesBean> {

    private Activity activity;
    private ArrayList<YourRidesBean> list;

    public YourRidesAdapter(Activity activity, ArrayList<YourRidesBean> list) {
        super(activity, 0, list);
        this.activity = activity;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.row_your_rides, parent, false);
        // The bean is final so the click listener below reads the ride this row showed when it was
        // bound.
        final YourRidesBean b = list.get(position);
        // rides not picked up yet have no pick-up time
        String date = Constants.DEFAULT_PICK_UP_DATE_TIME_IN_RIDE_HISTORY.equals(b.getPicktime()) ? b.getDateTime() : b.getPicktime();
        ((CustomTextView) convertView.findViewById(R.id.dateTv)).setText(date);
        ((CustomTextView) convertView.findViewById(R.id.custNameTv)).setText(b.getCustomerName());
        ((CustomTextView) convertView.findViewById(R.id.pickAddTv)).setText(b.getPickArea());
        ((CustomTextView) convertView.findViewById(R.id.dropAddTv)).setText(b.getDropArea());
        ((CustomTextView) convertView.findViewById(R.id.fareTv)).setText("\u20b9" + b.getTotalFare());
        ((CustomTextView) convertView.findViewById(R.id.statusTv)).setText(b.getStatus());
        // One listener for the whole row, replaced each time a recycled view is bound again.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status must equal the upcoming-ride constant exactly; any other status,
                // including an unexpected one, falls through to the details screen.
                if (Constants.RIDE_STATUS_UPCOMING_RIDE.equals(b.getStatus())) {
                    // Keys mix literal names with Constants names; CustomerDirection reads these
                    // same keys, so renaming one here breaks that screen.
                    Bundle bundle = new Bundle();
                    bundle.putString("CRN", b.getCrn());
                    bundle.putString("MOBILE_NO", b.getCutstomerMobileNo());
                    bundle.putString("CUSTOMER_ID", b.getmCustomerId());
                    bundle.putString("CUST_IMG", b.getCustomerImg());
                    bundle.putString(Constants.ARG_OUT_DROP_AREA, b.getDropArea());
                    bundle.putString(Constants.ARG_OUT_PICK_UP_LOC, b.getmPickUpCoordinates());
                    bundle.putString(Constants.ARG_OUT_CUSTOMER_NAME, b.getCustomerName());
                    Fragment fragment = new CustomerDirection();
                    fragment.setArguments(bundle);
                    ((HomeActivity) activity).replaceFragment(fragment, "CustomerDirection", false);
                    return;
                }
                // Every value goes as a String extra under a fixed key, including "COMPANY
                // COMMISSION" with its space, which RideDetailsActivity has to match exactly.
                Intent intent = new Intent(activity, RideDetailsActivity.class);
                intent.putExtra("NAME", b.getCustomerName());
                intent.putExtra("IMAGE", b.getCustomerImg());
                intent.putExtra("CRN", b.getCrn());
                intent.putExtra("TOTAL_DIS", b.getDistance());
                intent.putExtra("TOTAL_TIME", b.getTime());
                intent.putExtra("DROP_ADD", b.getDropArea());
                intent.putExtra("PICK_ADD", b.getPickArea());
                intent.putExtra("BASE_FARE", b.getBaseFare());
                intent.putExtra("TAX", b.getTax());
                intent.putExtra("TOTAL_AMT", b.getTotalFare());
                intent.putExtra("RIDE_STARTED_TIME", b.getmRideStartedTime());
                intent.putExtra("DROP_TIME", b.getDroptime());
                intent.putExtra("DRIVER_COMMISSION", b.getmTotalDriverCommission());
                intent.putExtra("COMPANY COMMISSION", b.getmTotalCompanyCommission());
                intent.putExtra("AMT_PAID_BY_WALLET", b.getmAmtPaidByWallet());
                intent.putExtra("AMT_PAID_BY_CASH", b.getmAmtPaidByCash());
                intent.putExtra("PAY_TYPE", b.getPayType());
                activity.startActivity(intent);
            }
        });
        return convertView;
    }
}
