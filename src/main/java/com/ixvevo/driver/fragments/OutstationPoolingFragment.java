/*
 * Collects an outstation pooling trip: from and to places, travel date and time, passenger count
 * and a list of drop locations, then starts OutstationPoolingTrevellingDetailsActivity with them.
 * Every click goes through onClick. Location picks open a SearchDialog that calls back
 * searchResult, where mSearchLocation, set just before the dialog opens, decides whether the
 * result fills the from field, the to field, or is appended to mList. Date and time come back from
 * DateAndTimeDialog through onActivityResult under DATE_TIME_DIALOG_REQUEST_CODE. The Next button
 * checks the fields in a fixed order and needs the attached context to be a HomeActivity.
 */
package com.ixvevo.driver.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvevo.driver.R;
import com.ixvevo.driver.activity.HomeActivity;
import com.ixvevo.driver.activity.OutstationPoolingTrevellingDetailsActivity;
import com.ixvevo.driver.adapter.LocationAdapter;
import com.ixvevo.driver.bean.Location;
import com.ixvevo.driver.custom.CustomButton;
import com.ixvevo.driver.custom.CustomTextView;
import com.ixvevo.driver.dialogfragment.DateAndTimeDialog;
import com.ixvevo.driver.dialogfragment.SearchDialog;
import com.ixvevo.driver.interfaces.LocationResultInterface;
import com.ixvevo.driver.interfaces.SocketDataParser;
import com.ixvevo.driver.utils.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OutstationPoolingFragment extends Fragment implements SocketDataParser, View.OnClickListener, LocationResultInterface {

    private static String TAG = "Hello";
    private Context mCtx;
    private RelativeLayout mLytSelectDateTime;
    /**
     * mSearchLocation records which text view the open search dialog is filling; null means the
     * result becomes a new drop location.
     */
    private CustomTextView mTxtTo, mTxtFrom, mTxtDateTime, mSearchLocation, mTxtAddLocLbl, mTxtNoOfPassengers;
    private CustomButton mBtnAddLocation, mBtnAddPassengers, mBtnSubtractPassengers;
    private String mFromLoc, mToLoc;
    /**
     * Coordinates stay 0.0 until searchResult fills them from the picked place.
     */
    private double mToLat, mToLng, mFromLat, mFromLng;
    /**
     * Starts at 0 and must reach at least 1 before Next will proceed.
     */
    private int mNoOfPassengers;
    private String mDate;
    private String mTime;
    /**
     * Date and time joined with a single space, used only for display.
     */
    private String mTravellingDateTime;
    private CustomTextView mBtnNext;
    /**
     * Matched in onActivityResult to recognise the date and time dialog's result.
     */
    public final int DATE_TIME_DIALOG_REQUEST_CODE = 111;
    private RecyclerView mRecyclerView;
    /**
     * Drop locations in the order they were added. setAdapter hands this list to LocationAdapter
     * once and later only calls notifyDataSetChanged, so the list object is never replaced.
     */
    private List<Location> mList = new ArrayList<>();
    private ImageView mImgLoc;

    /**
     * Views are found before listeners are attached, because addListener skips any field that is
     * still null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: " + "OutstationPoolingFragment ");
        View view = inflater.inflate(R.layout.fragment_outstation_pooling, container, false);

        initUi(view);
        addListener();

        return view;
    }

    /**
     * Socket data is ignored by this screen.
     */
    @Override
    public void parseResponse(String strResponse) {

    }

    /**
     * Keeps the context for the HomeActivity cast in onClick and for building the adapter and
     * layout manager.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mCtx = context;
    }

    /**
     * Returns false without looking at the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * With a null view every field stays null, so addListener attaches nothing and setAdapter does
     * nothing.
     */
    private void initUi(View view) {
        if (view != null) {
            mTxtFrom = (CustomTextView) view.findViewById(R.id.txt_from_loc);
            mTxtTo = (CustomTextView) view.findViewById(R.id.txt_to_loc);
            mLytSelectDateTime = (RelativeLayout) view.findViewById(R.id.lyt_select_date_and_time);
            mTxtDateTime = (CustomTextView) view.findViewById(R.id.txt_date_time);
            mBtnAddLocation = (CustomButton) view.findViewById(R.id.btn_add_loc);
            mBtnAddPassengers = (CustomButton) view.findViewById(R.id.btn_add_passengers);
            mBtnSubtractPassengers = (CustomButton) view.findViewById(R.id.btn_sub_passenger);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.recyler_view);
            mTxtAddLocLbl = (CustomTextView) view.findViewById(R.id.txt_add_location);
            mImgLoc = (ImageView) view.findViewById(R.id.img_add_loc);
            mTxtNoOfPassengers = (CustomTextView) view.findViewById(R.id.txt_no_of_passengers);
            mBtnNext = (CustomTextView) view.findViewById(R.id.btn_next);
        }
    }

    /**
     * Sets visibility only when the view exists.
     */
    private void setVisiblity(View view, int status) {
        if (view != null) {
            view.setVisibility(status);
        }
    }

    /**
     * Every clickable view shares this fragment as its listener, so onClick tells them apart by
     * id.
     */
    private void addListener() {
        if (mTxtFrom != null) mTxtFrom.setOnClickListener(this);
        if (mTxtTo != null) mTxtTo.setOnClickListener(this);
        if (mLytSelectDateTime != null) mLytSelectDateTime.setOnClickListener(this);
        if (mBtnAddLocation != null) mBtnAddLocation.setOnClickListener(this);
        if (mBtnAddPassengers != null) mBtnAddPassengers.setOnClickListener(this);
        if (mBtnSubtractPassengers != null) mBtnSubtractPassengers.setOnClickListener(this);
        if (mBtnNext != null) mBtnNext.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        Log.e(TAG, "onClick: " + view);
        switch (view.getId()) {
            case R.id.txt_from_loc:
                // The target is set before the dialog is shown, so searchResult can tell the from
                // field apart from the to field.
                mSearchLocation = mTxtFrom;
                new SearchDialog(getActivity(), this, mSearchLocation, 1).show(getFragmentManager(),
                        "location_search_fragment_name");
                break;
            case R.id.txt_to_loc:
                mSearchLocation = mTxtTo;
                new SearchDialog(getActivity(), this, mSearchLocation, 2).show(getFragmentManager(),
                        "location_search_fragment_name");
                break;
            case R.id.lyt_select_date_and_time:
                DateAndTimeDialog dateAndTimeDialog = new DateAndTimeDialog();
                // Making this fragment the target sends the dialog's result to onActivityResult
                // with request code 111.
                dateAndTimeDialog.setTargetFragment(this, DATE_TIME_DIALOG_REQUEST_CODE);
                dateAndTimeDialog.show(getFragmentManager(), "date_time_dialog_name");
                break;
            case R.id.btn_add_loc:
                // no target text view: the picked place is added as a drop location
                mSearchLocation = null;
                new SearchDialog(getActivity(), this, mSearchLocation, 1).show(getFragmentManager(),
                        "location_search_fragment_name");
                break;
            case R.id.btn_add_passengers:
                // There is no upper limit on the count.
                mNoOfPassengers = mNoOfPassengers + 1;
                setNoOfPassengersView();
                break;
            case R.id.btn_sub_passenger:
                // The count never goes below zero. Tapping minus at 0 leaves it at 0 but still
                // refreshes the text.
                if (mNoOfPassengers > 0) mNoOfPassengers = mNoOfPassengers - 1;
                setNoOfPassengersView();
                break;
            // Checks run in order: from, to, date, time, passengers, then drop locations. The
            // first failure shows a toast and returns without starting anything.
            case R.id.btn_next:
                if (mCtx != null) {
                    // The cast fails unless the host activity is a HomeActivity.
                    HomeActivity homeActivity = (HomeActivity) mCtx;
                    if (TextUtils.isEmpty(mFromLoc)) {
                        CommonUtils.displayToastMsg(homeActivity, "Please Provide From Location");
                        return;
                    }
                    if (TextUtils.isEmpty(mToLoc)) {
                        CommonUtils.displayToastMsg(homeActivity, "Please Provide To Location");
                        return;
                    }
                    if (TextUtils.isEmpty(mDate)) {
                        CommonUtils.displayToastMsg(homeActivity, "Please Provide Date");
                        return;
                    }
                    if (TextUtils.isEmpty(mTime)) {
                        CommonUtils.displayToastMsg(homeActivity, "Please Provide Time");
                        return;
                    }
                    if (mNoOfPassengers < 1) {
                        CommonUtils.displayToastMsg(homeActivity, "Please Provide No. Of Passengers");
                        return;
                    }

                    if (!(mList == null) && mList.isEmpty()) {
                        CommonUtils.displayToastMsg(homeActivity, "Please Provide No. Of Drop Locations");
                        return;
                    }
                    Intent intent = new Intent(mCtx, OutstationPoolingTrevellingDetailsActivity.class);
                    intent.putExtra("intent_extra_key_from_loc", mFromLoc);
                    intent.putExtra("intent_extra_key_from_lat", mFromLat);
                    intent.putExtra("intent_extra_key_from_lng", mFromLng);
                    intent.putExtra("intent_extra_key_to_loc", mToLoc);
                    intent.putExtra("intent_extra_key_to_lat", mToLat);
                    intent.putExtra("intent_extra_key_to_lng", mToLng);
                    intent.putExtra("intent_extra_date", mDate);
                    intent.putExtra("intent_extra_time", mTime);
                    // The passenger count is sent as a String, not an int.
                    intent.putExtra("intent_extra_no_of_passengers", String.valueOf(mNoOfPassengers));
                    Bundle mbundle = new Bundle();
                    // The drop list goes as a Serializable inside a nested Bundle, so the receiver
                    // must first read the Bundle under "intent_extra_location_list", then the list
                    // under "arg_bundle_list".
                    mbundle.putSerializable("arg_bundle_list", (Serializable) mList);
                    intent.putExtra("intent_extra_location_list", mbundle);
                    startActivity(intent);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Shows the count as plain text; 3 becomes "3".
     */
    private void setNoOfPassengersView() {
        if (mTxtNoOfPassengers != null) {
            mTxtNoOfPassengers.setText(mNoOfPassengers + "");
        }
    }

    /**
     * The textView argument is only logged. The destination comes from mSearchLocation, which
     * onClick set before opening the dialog.
     */
    @Override
    public void searchResult(android.location.Location loc, CustomTextView textView, String places) {
        Log.e(TAG, "searchResult: " + "OutstationPoolingFragment" + places + "TxtView" + "   " + textView);
        if (mSearchLocation != null) {
            if (mSearchLocation.equals(mTxtFrom)) {
                mFromLoc = places;
                mFromLat = loc.getLatitude();
                mFromLng = loc.getLongitude();
                mTxtFrom.setText(places);
            } else if (mSearchLocation.equals(mTxtTo)) {
                mToLoc = places;
                mToLat = loc.getLatitude();
                mToLng = loc.getLongitude();
                mTxtTo.setText(places);
            }
        } else {
            // Each pick while adding a drop location becomes a new Location with its address,
            // coordinates and the clear flag set. It is appended to the end, and setAdapter then
            // refreshes the list.
            if (mList != null) {
                com.ixvevo.driver.bean.Location location = new com.ixvevo.driver.bean.Location();
                location.setmAddress(places);
                location.setmLat(loc.getLatitude());
                location.setmLng(loc.getLongitude());
                location.setmIsClear(true);
                mList.add(location);
                setAdapter();
            }
        }
    }

    /**
     * The extras "DATE" and "TIME" are stored separately for validation and the intent, and joined
     * for display. Date D and time T show as "D T".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle b = data.getExtras();
        if (requestCode == DATE_TIME_DIALOG_REQUEST_CODE) {
            mDate = b.getString("DATE");
            mTime = b.getString("TIME");
            mTravellingDateTime = b.getString("DATE") + " " + b.getString("TIME");
            if (mTxtDateTime != null) mTxtDateTime.setText(mTravellingDateTime);
        }
    }

    /**
     * Does nothing while the list is empty. The first non-empty call creates the adapter and a
     * vertical layout manager and hides the empty-state label and image. Later calls only notify
     * the existing adapter and scroll.
     */
    private void setAdapter() {
        if (mRecyclerView != null && mList != null && mList.size() > 0) {
            if (mRecyclerView.getAdapter() == null) {
                LocationAdapter adapter = new LocationAdapter(mCtx, mList);
                LinearLayoutManager linearLayout = new LinearLayoutManager(mCtx);
                linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(linearLayout);
                mRecyclerView.setAdapter(adapter);
                setVisiblity(mTxtAddLocLbl, View.GONE);
                setVisiblity(mImgLoc, View.GONE);
            } else {
                mRecyclerView.getAdapter().notifyDataSetChanged();
                // The scroll is posted so that it runs after the RecyclerView has handled the data
                // change.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the item count as the target position, which scrolls toward the
                        // newly appended last entry.
                        mRecyclerView.smoothScrollToPosition(mRecyclerView.getAdapter().getItemCount());
                    }
                });
            }
        }

    }
}
