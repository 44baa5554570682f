/*
 * Shows the summary of a finished ride and sends the driver back to the dashboard. parseResponse
 * keeps the "response" object of a successful ride_completed socket message in mJsonObjRes.
 * onCreateView calls findViews, which passes that stored object to setRideSummary. That method
 * clears stored location records, sets ride_started to "0", asks HomeActivity to remove ride data
 * and fills the views. So the message must arrive before the view is built for the summary to
 * show. The submit button empties the back stack and opens DashboardFragment.
 */
package com.ixvevo.driver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixvevo.driver.R;
import com.ixvevo.driver.activity.HomeActivity;
import com.ixvevo.driver.bean.IPaceModel;
import com.ixvevo.driver.custom.CircleImageView;
import com.ixvevo.driver.custom.CustomTextView;
import com.ixvevo.driver.database.Crud;
import com.ixvevo.driver.helper.LoadImage;
import com.ixvevo.driver.helper.SpInstance;
import com.ixvevo.driver.interfaces.IJsonParser;
import com.ixvevo.driver.interfaces.SocketDataParser;
import com.ixvevo.driver.utils.CommonUtils;
import com.ixvevo.driver.utils.StoreData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page: Completing the Ride
 */

public class RideCompleted extends Fragment implements SocketDataParser, IJsonParser {

     private static String TAG = "Hello";
     private Context mCtx;
     private CustomTextView pickAddTv, dropAddTv,custNameTv, dateTimeTv,tripCostTv,submitBtn;
     /**
      * Holds the response of the last successful ride_completed message. It is read only when the
      * view is built, is null until then and is cleared in onDestroy.
      */
     private JSONObject mJsonObjRes;
     private CircleImageView custImgIv;
     private String amt = "";
     /**
      * Filled from the summary's "crn" field in setRideSummary.
      */
     private String crn = "";


    public RideCompleted(){
        Log.e(TAG, "RideCompleted: constructor ********");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.e(TAG, "onCreateView: RideCompleted");
        // Removes whatever the container already shows, so only this page's layout stays visible
        // in it.
        container.removeAllViews();
        ((HomeActivity) getActivity()).setTitle("Ride Completed", 0);
        View v = inflater.inflate(R.layout.fragment_ride_completed, container, false);
        // Keeps the soft keyboard shown and resizes the window around it while this page is open.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        findViews(v);
        return v;
    }

    private void findViews(View view){
        pickAddTv=(CustomTextView)view.findViewById(R.id.pickAddTv);
        dropAddTv=(CustomTextView)view.findViewById(R.id.dropAddTv);
        dateTimeTv=(CustomTextView)view.findViewById(R.id.dateTimeTv);
        custImgIv=(CircleImageView)view.findViewById(R.id.custImgIv);
        custNameTv=(CustomTextView)view.findViewById(R.id.custNameTv);
        tripCostTv=(CustomTextView)view.findViewById(R.id.tripCostTv);
        submitBtn=(CustomTextView)view.findViewById(R.id.submit_btn);

        // The submit control is a text view used as a button; tapping it leaves the ride flow.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rideCompleted();
            }
        });

        // If a summary field is missing, the JSONException is printed here. Fields set before the
        // missing one stay filled and later ones stay empty. The cleanup steps in setRideSummary
        // have already run by then.
        try{
            setRideSummary(mJsonObjRes);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e(TAG, "onAttach: RideCompleted");
        // setRideSummary needs this context; until onAttach runs, the summary is skipped.
        mCtx = context;
    }

    @Override
    public void parseResponse(String result) {
        Log.e(TAG, "parseResponse: RideCompleted ********"+result);

        try{
            JSONObject jsonObject = new JSONObject(result);
            // Messages with any other key are ignored. A missing "key" or "response" throws
            // JSONException, which is caught below.
            if(jsonObject.getString("key").equals("ride_completed")){
                Log.e(TAG, "parseResponse: RideCompleted **********");
                JSONObject mJsonObject = jsonObject.getJSONObject("response");
                // Status is compared as a string, so only "true" or "false" act; any other value
                // does nothing.
                if(mJsonObject.getString("status").equals("true")){
                   Log.e(TAG, "parseResponse: status ******");
                    mJsonObjRes = mJsonObject;
                }else if(mJsonObject.getString("status").equals("false")){
                    CommonUtils.displayToastMsg(getActivity(),mJsonObject.getString("message"));
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void setRideSummary(JSONObject jsonObject) throws JSONException{
        // Both the stored response and a context are required; otherwise nothing happens, not even
        // the cleanup below.
        if(jsonObject!=null&&mCtx!=null){
            //Deleting Location data
            Crud crud = new Crud(mCtx);
             crud.delete_records();
            //Start Ride Setting " 0".
            StoreData storeData = SpInstance.getInstance(getActivity());
            // "0" marks that no ride is in progress; StartRide sets this key to "1" when a ride
            // begins.
            storeData.setPrefData("ride_started", "0");
            //Remove Data
            ((HomeActivity) getActivity()).removeRideData();
            pickAddTv.setText(jsonObject.getString("start_address"));
            dropAddTv.setText(jsonObject.getString("end_address"));
            custNameTv.setText(jsonObject.getString("customer_name"));
            crn = jsonObject.getString("crn");
            dateTimeTv.setText(jsonObject.getString("start_ride_time"));
            // Prefixes the amount with the rupee sign, e.g. final_amount "250" shows "Trip Cost
            // ₹250".
            tripCostTv.setText("Trip Cost  \u20B9"+jsonObject.getString("final_amount"));
            // Shows a placeholder drawable in the image view while the customer image loads or
            // when it is unavailable.
            LoadImage.imageLoader(custImgIv,jsonObject.getString("customer_image"),R.drawable.user_img_dummy);
        }
    }

    private void rideCompleted(){
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so Back cannot
        // return to the ride pages.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        DashboardFragment dashboardFragment = new DashboardFragment();
        ((HomeActivity) getActivity()).replaceFragment(dashboardFragment, "DashboardFragment", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mJsonObjRes!=null)
            mJsonObjRes = null;
    }

    /**
     * Parsed-model callbacks do nothing here; this page reacts only to raw socket strings.
     */
    @Override
    public void getParsedResponse(IPaceModel obj, int value) {

    }
}
