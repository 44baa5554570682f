/*
 * Driver dashboard screen that shows booking and earning totals for a chosen period, lets the
 * driver go on or off duty, and can resume an active ride. onCreateView restores the duty switch
 * from the "keyDuty" preference, loads today's totals through WebServiceController, whose reply
 * arrives in getResponse, and then checks Play services and location. The duty state is shared
 * between the switch, the status label and the preference, and it is changed from three places:
 * the switch listener, setDriverStatus and socket events passed to parseResponse. onAttach must
 * run first because it supplies mCtx and activity.
 */
package com.ixvevo.driver.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvevo.driver.R;
import com.ixvevo.driver.activity.HomeActivity;
import com.ixvevo.driver.bean.IPaceModel;
import com.ixvevo.driver.controller.WebServiceController;
import com.ixvevo.driver.helper.SpInstance;
import com.ixvevo.driver.interfaces.IJsonParser;
import com.ixvevo.driver.interfaces.SocketDataParser;
import com.ixvevo.driver.interfaces.SwitchInterface;
import com.ixvevo.driver.interfaces.WebInterface;
import com.ixvevo.driver.utils.AppUtils;
import com.ixvevo.driver.utils.CommonUtils;
import com.ixvevo.driver.utils.StoreData;
import com.ixvevo.driver.utils.Links;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives web replies through getResponse and failureResponse, socket messages through
 * parseResponse, switch changes through onCheckedChanged, and clicks through onClick, all on this
 * one object.
 */
public class DashboardFragment extends Fragment
        implements SocketDataParser,
        View.OnClickListener,
        WebInterface,
        SwitchInterface,
        CompoundButton.OnCheckedChangeListener, IJsonParser {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    HomeActivity activity;
    /**
     * Static, so the last value given to setDriverStatus is shared by every instance of this
     * fragment and outlives its views.
     */
    private static boolean SWITCH_STATUS;
    private static String TAG = "Hello";
    Button btnToday, btnLastWeek, btnOneYear;
    TextView tvTotalBookings, tvTotalEarnings, rideStatus;
    View view;
    private SwitchCompat mBtnSwitch;
    private TextView mTxtDriverStatus;
    private CardView mCardTotalBookings, mCardTotalEarnings;
    private Context mCtx;
    /**
     * Preference store read and written for "keyDuty", "ride_crn" and "customer_id".
     */
    StoreData sp;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        ((HomeActivity) getActivity()).setTitle(getString(R.string.dashboard), R.id.nav_dashboard);

        tvTotalBookings = (TextView) view.findViewById(R.id.tvTotalBookings);
        tvTotalEarnings = (TextView) view.findViewById(R.id.tvTotalEarnings);
        mTxtDriverStatus =  (TextView) view.findViewById(R.id.txt_driver_status);
        Log.e(TAG, "onCreateView: DashboardFragment"+SWITCH_STATUS );
        mBtnSwitch = (SwitchCompat) view.findViewById(R.id.btn_switch);
        // The listener is attached before the saved state is applied below, so setChecked fires
        // onCheckedChanged whenever the stored state differs from the layout's initial state. For
        // example, a stored "1" on an unchecked switch starts the sticky service again and
        // rewrites "keyDuty".
        mBtnSwitch.setOnCheckedChangeListener(this);
        sp = SpInstance.getInstance(mCtx);
        // An empty or "0" value means off duty and "1" means on duty. Any other value matches
        // neither branch and leaves the switch as the layout set it.
        if (sp.getPrefData("keyDuty").equals("") || sp.getPrefData("keyDuty").equals("0")) {
            mBtnSwitch.setChecked(false);
            mTxtDriverStatus.setText("OFF");

        } else if (sp.getPrefData("keyDuty").equals("1")){
            mBtnSwitch.setChecked(true);
            mTxtDriverStatus.setText("ON");
        }


        btnToday = (Button) view.findViewById(R.id.btnToday);
        btnLastWeek = (Button) view.findViewById(R.id.btnLastWeek);
        btnOneYear = (Button) view.findViewById(R.id.btnOneYear);
        rideStatus = (TextView) view.findViewById(R.id.rideStatusTv);
        mCardTotalEarnings = view.findViewById(R.id.cardTotalEarnings);
        mCardTotalEarnings.setOnClickListener(this);
        mCardTotalBookings = view.findViewById(R.id.cardTotalBooking);
        mCardTotalBookings.setOnClickListener(this);
        sp = SpInstance.getInstance(getActivity());

        // The resume-ride label is shown only while a ride CRN is stored, and tapping it sends
        // that CRN through continueRide.
        if (sp.getPrefData("ride_crn").equals("")){
            rideStatus.setVisibility(View.GONE);
        }else {
            rideStatus.setVisibility(View.VISIBLE);
        }
        updateButtonStatus(btnToday);
        rideStatus.setOnClickListener(this);
        btnToday.setOnClickListener(this);
        btnLastWeek.setOnClickListener(this);
        btnOneYear.setOnClickListener(this);
        updateButtonStatus(btnToday);

        // The first load always asks for "today", which matches the button highlighted just above.
        getDashboardDetails("today");

        init();


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView: DashboardFragment" );
    }

    /**
     * Location is checked only after Play services pass. Choosing Cancel in the dialog finishes
     * the whole host activity, not just this fragment.
     */
    private void init() {
        boolean isPlayServicesOk = checkPlayServices();
        if (isPlayServicesOk) {
            boolean status = AppUtils.isLocationEnabled(getActivity());
            if (!status) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setMessage("Location not enabled!");
                alertDialogBuilder.setPositiveButton("Open location settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getActivity(), "Cannot Proceed Further...!", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        } else
            Toast.makeText(getActivity(), "Location not supported in this device", Toast.LENGTH_SHORT).show();
    }

    /*Check if google services is installed in the device */
    private boolean checkPlayServices() {
        // Any result other than SUCCESS returns false. The resolution dialog appears only for
        // user-recoverable errors, and init then shows the "not supported" toast in both cases.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }


    /**
     * Resets all three period buttons to a transparent background with dark text, then gives only
     * the chosen button the rounded app-colour background and white text, so exactly one button
     * looks selected.
     */
    private void updateButtonStatus(Button button) {

        btnToday.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colour_transparent));
        btnLastWeek.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colour_transparent));
        btnOneYear.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colour_transparent));

        btnToday.setTextColor(ContextCompat.getColor(getActivity(), R.color.blackLight));
        btnLastWeek.setTextColor(ContextCompat.getColor(getActivity(), R.color.blackLight));
        btnOneYear.setTextColor(ContextCompat.getColor(getActivity(), R.color.blackLight));

        // setBackground exists only from API 16 (Jelly Bean), so older devices use
        // setBackgroundDrawable with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            button.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_dark_app_color_rounded));
        else
            button.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.bg_dark_app_color_rounded));

        button.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "onSaveInstanceState: DashboardFragment" );
    }

    /**
     * Builds a socket message with case_value 27 and the stored ride CRN and hands it to the host
     * activity, which sends it with a progress indicator. A JSONException only prints its trace,
     * and the message is still sent with whatever fields were added.
     */
    private void continueRide() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("case_value", 27);
            jsonObject.put("crn", sp.getPrefData("ride_crn"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((HomeActivity) getActivity()).sendData_from_MainActivity_with_progress(jsonObject.toString());
    }

    @Override
    public void onClick(View v) {

        // Each period button first moves the highlight and then requests totals for its period
        // key. Both summary cards open the same ride history screen.
        switch (v.getId()) {
            case R.id.btnLastWeek:
                updateButtonStatus(btnLastWeek);
                getDashboardDetails("previous_week");
                break;
            case R.id.btnOneYear:
                updateButtonStatus(btnOneYear);
                getDashboardDetails("one_year");
                break;
            case R.id.btnToday:
                updateButtonStatus(btnToday);
                getDashboardDetails("today");
                break;
            case R.id.cardTotalBooking:

                navigateToRideHistory();
                break;
            case R.id.cardTotalEarnings:
                navigateToRideHistory();
                break;
            case R.id.rideStatusTv:
                continueRide();
                break;
        }
    }

    /**
     * activity is set in onAttach. The check skips navigation when the fragment is not attached or
     * the host is finishing.
     */
    private void navigateToRideHistory() {

        if (activity != null && !activity.isFinishing()){
            MyRides fragment = new MyRides();
            activity.replaceFragment(fragment,"MyRides",false);
        }

    }

    /**
     * @param period (today  ,previous_week, one_year)
     *               Fetches the driver's total bookings and earnings for the period
     */
    private void getDashboardDetails(String period) {
        // The request sends the stored "customer_id" as driver_id. It uses identifier 1, which
        // getResponse receives but does not check.
        WebServiceController dashboardServiceController = new WebServiceController(
                getActivity(),
                this
        );
        RequestParams param = new RequestParams();
        param.put("driver_id", sp.getPrefData("customer_id"));
        param.put("period", period);
        dashboardServiceController.sendRequest(
                Links.DASHBOARD_DETAILS,
                param,
                1
        );
    }

    @Override
    public void getResponse(String result, int requestIdentifier) throws JSONException {

        Log.e(TAG, "getResponse: DashBoard"+result);
        try {
            // status is compared as the string "true". A missing total_orders, total_fare or
            // status key throws JSONException, which is caught below and shows the same toast as a
            // false status.
            JSONObject jsonObject = new JSONObject(result);

                if (jsonObject.getString("status").equals("true")) {
                    tvTotalBookings.setText(jsonObject.getString("total_orders"));
                    // Earnings are shown with a rupee sign before the raw total_fare string, for
                    // example "₹ 450".
                    tvTotalEarnings.setText("₹ " + jsonObject.getString("total_fare"));
                } else {
                    CommonUtils.displayToastMsg(getActivity(), "Sorry couldn't fetch Details");
                }

        } catch (JSONException e1) {
            e1.printStackTrace();
            CommonUtils.displayToastMsg(getActivity(), "Sorry couldn't fetch Details");
        }
    }

    @Override
   public void failureResponse(int code) throws JSONException {
        CommonUtils.serverErrorDisplay(code, getActivity());
   }


    @Override
    public void setDriverStatus(boolean driverStatus) {
        // May be called while no view exists, so the helpers below null-check the switch, the
        // label and the context. setChecked fires onCheckedChanged only when the state actually
        // changes.
        SWITCH_STATUS = driverStatus;
        Log.e(TAG, "setDriverStatus: " + SWITCH_STATUS);
        toggleSwitchBtn(SWITCH_STATUS);
        updateDriverStatusView(SWITCH_STATUS);
    }

    private void updateDriverStatusView(boolean driverStatus) {
        if (mTxtDriverStatus != null) {
            if (driverStatus) {
                mTxtDriverStatus.setText("On");
                updateDriverStatusColor(R.color.colorDarkAppVersionColor);
            } else {
                mTxtDriverStatus.setText("Off");
                updateDriverStatusColor(R.color.blackShade);

            }
        }
    }

    /**
     * color is a colour resource id, resolved with mCtx, and nothing happens until onAttach has
     * set mCtx.
     */
    private void updateDriverStatusColor(int color) {
        if (mCtx != null) {
            if (mTxtDriverStatus != null)
                mTxtDriverStatus.setTextColor(ContextCompat.getColor(mCtx, color));
        }
    }

    private void toggleSwitchBtn(boolean switchStatus) {
        if (mBtnSwitch != null)
            mBtnSwitch.setChecked(switchStatus);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            mTxtDriverStatus.setText("On");
            mBtnSwitch.setChecked(true);
            ((HomeActivity) getActivity()).startStickyService();
            sp.setPrefData("keyDuty", "1");
            updateDriverStatusColor(R.color.colorDarkAppVersionColor);
        } else {
            mTxtDriverStatus.setText("Off");
            mBtnSwitch.setChecked(false);
            ((HomeActivity) getActivity()).offDuty();
            sp.setPrefData("keyDuty", "0");
            updateDriverStatusColor(R.color.blackShade);
            // This toast appears on every switch to off, including ones caused by setDriverStatus
            // or socket events.
            CommonUtils.displayToastMsg(getActivity(), "Your Offline you will not receive new Request");
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx = context;
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than HomeActivity.
        activity = (HomeActivity) mCtx;
    }

    @Override
    public void parseResponse(String responseString) {
        Log.e("NewReqFrag DashBoard", responseString);
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            // Every message must carry a "key" field. If it is absent, the JSONException is caught
            // and the message is ignored, as are unknown keys.
            String key = jsonObject.getString("key");
            switch (key) {
                case "socket_connected":
                    // switch status
                    sp.setPrefData("keyDuty", "1");
                    mTxtDriverStatus.setText("ON");
                    // If the switch was off, this setChecked also fires onCheckedChanged, which
                    // starts the sticky service.
                    mBtnSwitch.setChecked(true);
                    break;
                case "disconnect":
                    Log.e("disconnectResponse", responseString);
                    JSONObject response = jsonObject.getJSONObject("response");
                    // Only a reply whose status is "false" forces off duty and shows the server's
                    // message. Unchecking a switch that was on also runs onCheckedChanged, which
                    // calls offDuty and shows the offline toast.
                    if (response.getString("status").equals("false")){
                          mBtnSwitch.setChecked(false);
                        mTxtDriverStatus.setText("OFF");
                        ((HomeActivity) getActivity()).offDuty();
                        sp.setPrefData("keyDuty", "0");

                        multipleLogin(response.getString("message"));
                    }
                    break;
                case "socket_disconnected":
                    // Records off duty without calling offDuty directly, though unchecking a
                    // switch that was on triggers it through onCheckedChanged.
                    sp.setPrefData("keyDuty", "0");
                    mTxtDriverStatus.setText("OFF");
                    mBtnSwitch.setChecked(false);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The dialog cannot be dismissed by back or an outside tap, only by Ok, so the driver must
     * acknowledge the message.
     */
    public void multipleLogin(String ms) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(ms);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    @Override
    public void getParsedResponse(IPaceModel model, int requestID) {

    }
}
