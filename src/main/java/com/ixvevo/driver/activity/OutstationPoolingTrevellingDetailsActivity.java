/*
 * Shows a trip summary passed in through Intent extras (origin, destination, date, time, passenger
 * count and a list of stops), and on confirmation packs it into a JSON message that it hands to
 * HomeActivity before closing. onCreate binds the toolbar and views, then setViews copies the
 * extras into the text views and the coordinate fields, then setAdapter lists the stops. The
 * coordinates are kept only in fields and never shown, so sendConfirmationData reads them back
 * together with the on-screen text when the confirm view is tapped.
 */
package com.ixvevo.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixvevo.driver.R;
import com.ixvevo.driver.adapter.LocationAdapter;
import com.ixvevo.driver.bean.Location;
import com.ixvevo.driver.custom.CustomTextView;
import com.ixvevo.driver.helper.SpInstance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutstationPoolingTrevellingDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    TextView tvTitle;
    /**
     * Starts as an empty list so setAdapter always has something to test; setViews may replace it
     * with the deserialized list, which is null if the nested bundle lacks the "arg_bundle_list"
     * key.
     */
    private List<Location> mList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private CustomTextView mTxtFromLoc, mTxtToLoc, mTxtDate, mTxtTime, mTxtConfirm, mTxtNoOfPassengers;
    /**
     * Filled only from extras; a missing extra leaves the field at 0.0, and that value is sent as
     * it is in the confirmation JSON.
     */
    private double mFromLat, mFromLng, mToLat, mToLng;
  private  static String TAG="Hello";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outstation_pooling_trevelling_details);
        initToolbar();
        setToolBarTitle(getString(R.string.toolbarTitle));
        // initUi has to run before setViews, because setViews skips any view that is still null,
        // and the matching extra would then be ignored without any error.
        initUi();
        setViews();
        addListener();
        // Runs last so that it sees the list setViews loaded from the extras.
        setAdapter();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.lyt_toolbar);
        tvTitle = (TextView) toolbar.findViewById(R.id.tvTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    public void setToolBarTitle(String _title) {

        tvTitle.setText(_title);
    }

    private void setViews() {
        Intent i = getIntent();
        if (i != null) {
            // Each text extra is applied only when the view exists and the key is present, so an
            // absent key leaves the layout's default text in place.
            if (mTxtFromLoc != null && i.hasExtra("intent_extra_key_from_loc")) {
                mTxtFromLoc.setText(i.getStringExtra("intent_extra_key_from_loc"));
            }
            if (i.hasExtra("intent_extra_key_from_lat")) {
                mFromLat = i.getDoubleExtra("intent_extra_key_from_lat", 00.00);
            }
            if (i.hasExtra("intent_extra_key_from_lng")) {
                mFromLng = i.getDoubleExtra("intent_extra_key_from_lng", 00.00);
            }
            if (mTxtToLoc != null && i.hasExtra("intent_extra_key_to_loc")) {
                mTxtToLoc.setText(i.getStringExtra("intent_extra_key_to_loc"));
            }
            if (i.hasExtra("intent_extra_key_to_lat")) {
                mToLat = i.getDoubleExtra("intent_extra_key_to_lat", 00.00);
            }
            if (i.hasExtra("intent_extra_key_to_lng")) {
                mToLng = i.getDoubleExtra("intent_extra_key_to_lng", 00.00);
            }
            if (mTxtDate != null && i.hasExtra("intent_extra_date")) {
                mTxtDate.setText(i.getStringExtra("intent_extra_date"));
            }
            if (mTxtTime != null && i.hasExtra("intent_extra_time")) {
                mTxtTime.setText(i.getStringExtra("intent_extra_time"));
            }
            if (mTxtNoOfPassengers != null && i.hasExtra("intent_extra_no_of_passengers")) {
                mTxtNoOfPassengers.setText(i.getStringExtra("intent_extra_no_of_passengers") + "");
            }
            // The stop list arrives as a nested Bundle whose "arg_bundle_list" entry holds a
            // serialized List of Location. It is loaded only when the list view exists.
            if (mRecyclerView != null && i.hasExtra("intent_extra_location_list")) {
                Bundle args = i.getBundleExtra("intent_extra_location_list");
                mList = (List<Location>) args.getSerializable("arg_bundle_list");

            }
        }
    }

    private void initUi() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyler_view);
        mTxtFromLoc = (CustomTextView) findViewById(R.id.txt_from_loc);
        mTxtToLoc = (CustomTextView) findViewById(R.id.txt_to_loc);
        mTxtDate = (CustomTextView) findViewById(R.id.txt_date);
        mTxtTime = (CustomTextView) findViewById(R.id.txt_time);
        mTxtConfirm = (CustomTextView) findViewById(R.id.btn_confirm);
        mTxtNoOfPassengers = (CustomTextView) findViewById(R.id.txt_no_of_passengers);
    }

    private void addListener() {
        if (mTxtConfirm != null) {
            mTxtConfirm.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                sendConfirmationData();
                break;
        }
    }

    /**
     * The first call creates a vertical LinearLayoutManager and a LocationAdapter over mList; any
     * later call only tells the existing adapter to redraw. A null or empty list leaves the
     * RecyclerView with no adapter.
     */
    private void setAdapter() {
        if (mRecyclerView != null && mList != null && mList.size() > 0) {
            if (mRecyclerView.getAdapter() == null) {

                LocationAdapter locationAdapter = new LocationAdapter(this, mList);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(OutstationPoolingTrevellingDetailsActivity.this);
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setAdapter(locationAdapter);
            } else {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }

        }

    }

    private void sendConfirmationData() {
        // Reads the current text of the bound views, so the confirm view must only be clickable
        // after initUi has run.
        JSONObject job = new JSONObject();
        try {
            job.put("case_value", 39);
            job.put("from_address", mTxtFromLoc.getText().toString());
            job.put("from_lat", mFromLat);
            job.put("from_lng", mFromLng);
            job.put("to_address", mTxtToLoc.getText().toString());
            job.put("to_lat", mToLat);
            job.put("to_lng", mToLng);
            // Joins the date and time text with one space, e.g. date text "A" and time text "B"
            // give "A B".
            job.put("travel_date_time", mTxtDate.getText().toString()+" "+mTxtTime.getText().toString());
            // The driver_id value is read from the stored preference under the key "customer_id".
            job.put("driver_id", SpInstance.getInstance(OutstationPoolingTrevellingDetailsActivity.this).getPrefData("customer_id"));
            job.put("passengers_allowed", mTxtNoOfPassengers.getText().toString());
            // "destinations" is added only for a non-empty list. A null entry is skipped, but
            // put(i, ...) still uses the list index, so JSONArray pads the skipped slot with null,
            // e.g. entries [x, null, y] give [x, null, y-object].
            if (mList != null && mList.size() > 0) {
                JSONArray jArray = new JSONArray();
                for (int i=0;i<mList.size();i++){
                    Location location=mList.get(i);
                    if(location!=null){
                        JSONObject jObj = new JSONObject();
                        jObj.put("address", location.getmAddress());
                        jObj.put("lat", location.getmLat());
                        jObj.put("lng", location.getmLng());
                        jArray.put(i, jObj);
                    }
                }
                job.put("destinations", jArray);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // The message is forwarded only while HomeActivity's static HOME_ACTIVITY reference is
        // set; the screen finishes either way, so without it the confirmation is not passed on.
        if (HomeActivity.HOME_ACTIVITY != null) {

            Log.e(TAG, "sendConfirmationData: OutstationPoolingTrevellingDetailsActivity "+job.toString() );
            HomeActivity.HOME_ACTIVITY.sendData_from_MainActivity_with_progress(job.toString());
        }
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

}
