/*
 * Lets the driver begin a ride by confirming the customer's CRN, or cancel it with a reason. The
 * CRN, customer id and mobile number come from the fragment arguments. A new_request_details or
 * ongoing_ride socket message overwrites them. The CRN is shown without its last four characters,
 * and the driver types those four to start. A match sets ride_started to "1", sends a case_value 7
 * message through HomeActivity and switches to EndRide. Cancelling opens CancelReasonDialog; its
 * result comes back through onActivityResult and is sent as a case_value 9 message with the chosen
 * reason.
 */
package com.ixvevo.driver.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.ixvevo.driver.R;
import com.ixvevo.driver.activity.HomeActivity;
import com.ixvevo.driver.custom.CustomEditText;
import com.ixvevo.driver.custom.CustomTextView;
import com.ixvevo.driver.database.Crud;
import com.ixvevo.driver.database.LatLngTable;
import com.ixvevo.driver.dialogfragment.CancelReasonDialog;
import com.ixvevo.driver.helper.SpInstance;
import com.ixvevo.driver.interfaces.SocketDataParser;
import com.ixvevo.driver.network.NetworkStatus;
import com.ixvevo.driver.utils.CommonUtils;
import com.ixvevo.driver.utils.StoreData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page: To Initiate Ride (key: new_request_details)
 */

public class StartRide extends Fragment implements SocketDataParser,View.OnClickListener {

    private static String TAG = "Hello";
    private Context mCtx;
    private CustomEditText crnNoEt;
    private CustomTextView startRideTv, crnNumberTv;
    private LinearLayout cancelRideLlyt;
    View v;
    /**
     * CRN is the full reference that startRide checks the driver's input against, and it is sent
     * in both the start and cancel messages.
     */
    String CRN = "", mobileNo = "", customerId = "",custImg="";
    LatLngTable tableinfo;
    Crud crud = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        container.removeAllViews();
        ((HomeActivity) getActivity()).setTitle("Start Ride", 0);
        v = inflater.inflate(R.layout.fragment_start_ride, container, false);
        findViews(v);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx = context;
    }

    private void findViews(View v) {
        crnNoEt = (CustomEditText) v.findViewById(R.id.crnNoEt);
        startRideTv = (CustomTextView) v.findViewById(R.id.startRideTv);
        cancelRideLlyt = (LinearLayout) v.findViewById(R.id.cancelRideLlyt);
        crnNumberTv = (CustomTextView) v.findViewById(R.id.crnNumberTv);

        startRideTv.setOnClickListener(this);
        cancelRideLlyt.setOnClickListener(this);

        Bundle mBndlExtras = getArguments();
        if (mBndlExtras != null) {
            mobileNo = mBndlExtras.getString("MOBILE_NO");
            CRN = mBndlExtras.getString("CRN");
            customerId = mBndlExtras.getString("CUSTOMER_ID");
            // Hides the last four characters, e.g. CRN "12345678" displays as "CRN 1234". CRN must
            // be present and at least four characters long, or substring throws.
            String substring = CRN.substring(0, CRN.length() - 4);
            crnNumberTv.setText("CRN " + substring);
            custImg = mBndlExtras.getString("CUST_IMG");
        }
    }


    /**
     * String Response: (Key: new_request_details or ongoing_ride)
     */
    @Override
    public void parseResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);

            // Both keys are handled the same way, refreshing the customer fields and the masked
            // CRN.
            if (jsonObject.getString("key").equals("new_request_details") || jsonObject.getString("key").equals("ongoing_ride")) {
                JSONObject mJsonObject = jsonObject.getJSONObject("response");
                if (mJsonObject.getString("status").equals("true")) {
                    CRN = mJsonObject.getString("crn");
                    customerId = mJsonObject.getString("customer_id");
                    mobileNo = mJsonObject.getString("customer_mobile");
                    // Uses the same masking as the arguments path, so the start check still works
                    // with the new CRN.
                    crnNumberTv.setText("CRN " + CRN.substring(0, CRN.length() - 4));

                    custImg=mJsonObject.getString("customer_image");

                } else if (mJsonObject.getString("status").equals("false")) {
                    CommonUtils.showAlertDialog(getActivity(), mJsonObject.getString("message"), "Error");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.startRideTv:

                // Needs an attached context and an available network before sending; otherwise
                // only a toast appears.
                if (mCtx != null && NetworkStatus.isNetwrokAvailable(mCtx)) {
                    startRide();
                } else {
                    CommonUtils.displayToastMsg(mCtx,
                            "Sorry,Network problem,Please check your network connection!");
                }
                break;

            case R.id.cancelRideLlyt:

                 CancelReasonDialog mCancelReasonDialog = new CancelReasonDialog();
                 // Request code 1 sends the dialog's result to this fragment's onActivityResult.
                 mCancelReasonDialog.setTargetFragment(this, 1);
                 mCancelReasonDialog.show(getFragmentManager(), "dialog");
                 break;
        }
    }

    /**
     * Get Selected Reason_ID
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 1 is treated as a chosen reason; the request code is not checked. data
        // is expected to carry the REASON_ID extra.
        if (resultCode == 1) {
            String reasonID = data.getExtras().getString("REASON_ID");
            JSONObject mObj = new JSONObject();
            try {
                mObj.put("case_value", 9);
                mObj.put("crn", CRN);
                mObj.put("cancel_reason_response_id", reasonID);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((HomeActivity) getActivity()).sendData_from_MainActivity_with_progress(mObj.toString());
        }

    }

    /**
     * To start the ride
     */

    private void startRide() {
        String lastFourDigits = crnNoEt.getText().toString().trim();
        // Exactly four characters are required, after trimming spaces.
        if (lastFourDigits.length() != 4) {
            CommonUtils.displayToastMsg(getActivity(), "Please Enter last 4 digits of CRN Number");
        } else {
            // Drop the "CRN " prefix so the shown digits plus the entered ones form the full CRN
            String input_crn = crnNumberTv.getText() + lastFourDigits;
            // E.g. the label "CRN 1234" plus input "5678" gives "CRN 12345678"; substring(4)
            // yields "12345678", which must equal CRN.
            String mSubCrn = input_crn.substring(4);
            if (!mSubCrn.equals(CRN)) {
                CommonUtils.displayToastMsg(getActivity(), "Invalid CRN Number");
            } else {

                StoreData storeData = SpInstance.getInstance(getActivity());
                // Set before the start message is sent; RideCompleted resets it to "0" when the
                // ride summary is shown.
                storeData.setPrefData("ride_started", "1");
                Log.e(TAG, "startRide:  StoreData.RIDE_STARTED" + storeData.getPrefData("ride_started"));
                JSONObject mObj = new JSONObject();
                try {
                    mObj.put("crn", CRN);
                    mObj.put("case_value", 7);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the window token of the fragment's root view field v to close the keyboard
                // opened by the CRN input.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                ((HomeActivity) getActivity()).sendData_from_MainActivity_with_progress(mObj.toString());

                // EndRide is shown right after sending, without waiting for a reply to the start
                // message.
                EndRide mEndRide = new EndRide();
                ((HomeActivity) getActivity()).replaceFragment(mEndRide, "EndRide", false);
            }
        }
    }
}
