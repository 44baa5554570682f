/*
 * Guides a driver to a customer's pickup point and handles the actions around that pickup. Ride
 * details come either from the fragment arguments or from socket responses passed to
 * parseResponse. Either source fills the customer views and asks for the map, and once the map is
 * ready a route from the current location to the pickup is requested and drawn through poliyLine.
 * Broadcasts with action "CAB_LOC" move a cab marker, and broadcasts with action "OVERLAY" bring
 * HomeActivity forward. The buttons cancel through a reason dialog, mark arrival and switch to
 * StartRide, call the customer, or open Google Maps navigation alongside a floating overlay
 * service.
 */
package com.ixvevo.driver.fragments;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvevo.driver.R;
import com.ixvevo.driver.activity.HomeActivity;
import com.ixvevo.driver.custom.CustomTextView;
import com.ixvevo.driver.dialogfragment.CancelReasonDialog;
import com.ixvevo.driver.directions.PolyLineInterface;
import com.ixvevo.driver.directions.ReadTask;
import com.ixvevo.driver.helper.LoadImage;
import com.ixvevo.driver.helper.SpInstance;
import com.ixvevo.driver.interfaces.SocketDataParser;
import com.ixvevo.driver.network.NetworkStatus;
import com.ixvevo.driver.services.FloatingOverMapIconService;
import com.ixvevo.driver.utils.CommonUtils;
import com.ixvevo.driver.utils.Constants;
import com.ixvevo.driver.utils.StoreData;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONException;
import org.json.JSONObject;

import static com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource;

public class CustomerDirection extends Fragment implements PolyLineInterface, OnMapReadyCallback, SocketDataParser, GoogleMap.OnMapLoadedCallback, View.OnClickListener {

    /**
     * Request code for the system overlay-permission screen; onActivityResult matches it to retry
     * opening navigation once the permission is granted.
     */
    private static final int REQ_CODE_DRAW_OVER = 111;
    private static String TAG = "Hello";
    /**
     * Filled from the arguments or from parseResponse, then sent in the cancel and arrival
     * payloads and handed on to StartRide.
     */
    String crn = "", customerId = "";
    String customer_mob = "";
    String custImg = "";
    private Context mCtx;
    private SupportMapFragment mapFragment;
    private ImageView custImgIv, navigationIv;
    private CustomTextView custNameTv, dropAddTv, pickUpAddressTv;
    private LinearLayout cancelLlyt, arrivedLlyt, callCustLlyt;
    private String mCustomerPickUpAreaName;
    private String mCustomerName;
    private String mDropAreaName;
    View view = null;
    /**
     * The pickup coordinates stay 0.0 until ride details arrive, so navigation opened before then
     * targets 0,0.
     */
    double pickLat = 0.0, pickLng = 0.0, dropLat = 0.0, dropLng = 0.0;
    /**
     * currentLoc starts from the stored "lat"/"lng" prefs in findViews and is replaced by every
     * CAB_LOC broadcast; onMapReady needs it to build the directions URL.
     */
    LatLng pickLoc, currentLoc;
    GoogleMap googleMap;
    /**
     * Holds the single cab marker, so each location broadcast can remove the previous one before
     * drawing the new position.
     */
    Marker currentLocMarker;
    StoreData sp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers are registered on the activity here and released in onDetach.
        IntentFilter filter = new IntentFilter();
        filter.addAction("CAB_LOC");
        getActivity().registerReceiver(br, filter);
        IntentFilter overlayFilter = new IntentFilter();
        overlayFilter.addAction("OVERLAY");
        getActivity().registerReceiver(overlayBr, overlayFilter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCtx=context;
    }
    /**
     * Below Android M, overlay permission is granted at install time, so navigation opens at once.
     * On M and later without the permission, the settings screen for this package opens, and
     * onActivityResult picks up the answer under REQ_CODE_DRAW_OVER.
     */
    private void askDrawOverPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            createFloatingBackButton();
        }else {
            if (!Settings.canDrawOverlays(getActivity())) {
                Intent overlayPermissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getApplicationContext().getPackageName()));
                startActivityForResult(overlayPermissionIntent, REQ_CODE_DRAW_OVER);
            } else {
                createFloatingBackButton();
            }
        }
    }

    /**
     * Builds a driving-mode navigation URI to the pickup; for example, pickLat 12.9 and pickLng
     * 77.6 give "google.navigation:q=12.9,77.6&mode=d". setPackage limits the intent to the Google
     * Maps app, and the floating icon service starts right after the app is launched.
     */
    private void createFloatingBackButton() {
        Intent floatingBackBtnSvc= new Intent(getActivity(), FloatingOverMapIconService.class);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("google.navigation:q="+pickLat+","+pickLng+"&mode=d"));
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivityForResult(mapIntent,1234);
        getActivity().startService(floatingBackBtnSvc);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().unregisterReceiver(br);
        if (getActivity()!=null && overlayBr!=null)
        getActivity().unregisterReceiver(overlayBr);
    }

    /**
     * Reads "lat", "lng" and "bearing" from the broadcast extras and redraws the cab marker
     * rotated to the bearing and centred on the point. If googleMap is still null, or the intent
     * carries no extras, the exception is only logged.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            try {

                double lat = bundle.getDouble("lat");
                double lng = bundle.getDouble("lng");
                float bearing = bundle.getFloat("bearing");
                currentLoc = new LatLng(lat, lng);
                // Both branches add the same marker; the first also removes the old one, so only
                // one cab marker stays on the map.
                if (currentLocMarker != null) {
                    currentLocMarker.remove();
                    currentLocMarker = googleMap.addMarker(new MarkerOptions()
                            .position(currentLoc)
                            .rotation(bearing)
                            .anchor(0.5f, 0.5f)
                            .icon(fromResource(R.drawable.ic_cab_32)));

                } else {
                    currentLocMarker = googleMap.addMarker(new MarkerOptions()
                            .position(currentLoc)
                            .rotation(bearing)
                            .anchor(0.5f, 0.5f)
                            .icon(fromResource(R.drawable.ic_cab_32)));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns to HomeActivity when the overlay sends its broadcast. CLEAR_TOP together with
     * SINGLE_TOP reuses the running HomeActivity instead of stacking a new one, and the call is
     * skipped when the fragment is no longer attached.
     */
    BroadcastReceiver overlayBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity()!=null){
                Intent homeIntent=new Intent(getActivity(), HomeActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(homeIntent);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.e(TAG, "onCreateView: CustomerDirection *********");
        // The container is emptied before inflating, so views left in the shared container by
        // earlier screens do not overlap this layout.
        container.removeAllViews();
        ((HomeActivity) getActivity()).setTitle("Customer Direction", 0);
        if (view != null && container != null) {

            container.removeView(view);
        }
        // findViews must run before the arguments are read, because reading them calls
        // mapFragment.getMapAsync and onMapReady uses the currentLoc that findViews sets. Any
        // exception is only logged, and the view is returned in whatever state it reached.
        try {

            view = inflater.inflate(R.layout.fragment_customer_direction, container, false);
            findViews(view);
            getCustomerDetailsFromRideHistory(getArguments());
            setCustomerViews();
        } catch (Exception e) {

            e.printStackTrace();
        }

        return view;
    }

    /**
     * "arg_out_pick_up_loc" holds "lat,lng"; for example, "12.97,77.59" gives pickLat 12.97 and
     * pickLng 77.59. The map is requested only when this value is present; otherwise no route is
     * drawn until parseResponse supplies coordinates.
     */
    private void getCustomerDetailsFromRideHistory(Bundle bundle) {

        if (bundle != null) {

            this.crn = bundle.getString("CRN");
            this.customer_mob = bundle.getString("MOBILE_NO");
            this.customerId = bundle.getString("CUSTOMER_ID");
            this.custImg = bundle.getString("CUST_IMG");
            mDropAreaName = bundle.getString("arg_out_drop_area");
            String s = bundle.getString("arg_out_pick_up_loc");
            mCustomerName = bundle.getString("arg_out_customer_name");
            if (s != null) {

                String[] latLng = s.split(",");
                pickLat = Double.parseDouble(latLng[0]);
                pickLng = Double.parseDouble(latLng[1]);
                pickLoc = new LatLng(pickLat, pickLng);
                mapFragment.getMapAsync(this);
            }
        }
    }

    /**
     * Each view is set only when its value exists, so missing data leaves the layout defaults in
     * place. The image loader is given user_img_dummy as its placeholder.
     */
    private void setCustomerViews() {


        if (custImgIv != null && !TextUtils.isEmpty(custImg)) {

            LoadImage.imageLoader(custImgIv, custImg, R.drawable.user_img_dummy);
        }
        if (custNameTv != null && mCustomerName != null) {

            custNameTv.setText(mCustomerName);
        }
        if (dropAddTv != null && mDropAreaName != null) {

            dropAddTv.setText(mDropAreaName);
        }
    }

    private void findViews(View view) {

        // The map fragment is looked up in the child fragment manager under R.id.map, so it must
        // come from the inflated layout.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        custImgIv = (ImageView) view.findViewById(R.id.custImgIv);
        custNameTv = (CustomTextView) view.findViewById(R.id.custNameTv);
        dropAddTv = (CustomTextView) view.findViewById(R.id.dropAddTv);
        navigationIv = (ImageView) view.findViewById(R.id.navigationIv);
        cancelLlyt = (LinearLayout) view.findViewById(R.id.cancelLlyt);
        arrivedLlyt = (LinearLayout) view.findViewById(R.id.arrivedLlyt);
        callCustLlyt = (LinearLayout) view.findViewById(R.id.callCustLlyt);
        cancelLlyt.setOnClickListener(this);
        arrivedLlyt.setOnClickListener(this);
        callCustLlyt.setOnClickListener(this);
        navigationIv.setOnClickListener(this);

        sp = SpInstance.getInstance(getActivity());
        // A missing or non-numeric stored value makes parseDouble throw; the exception reaches the
        // catch in onCreateView, and currentLoc stays null.
        double lat = Double.parseDouble(sp.getPrefData("lat"));
        double lng = Double.parseDouble(sp.getPrefData("lng"));
        currentLoc = new LatLng(lat, lng);


    }

    /**
     * ACTION_CALL dials without user confirmation and needs CALL_PHONE, which onClick checks
     * before calling this.
     */
    public void callCustomer() {

        Intent callCustomerIntent = new Intent(Intent.ACTION_CALL);
        callCustomerIntent.setData(Uri.parse("tel:" + customer_mob));
        startActivity(callCustomerIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only one permission is ever requested with this code, so only the first result is
        // checked.
        if (grantResults.length > 0 && requestCode == Constants.PERMISSION_REQ_CODE_CALL) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                callCustomer();
            } else {

                HomeActivity activity = (HomeActivity) this.mCtx;
                if (activity != null)
                    CommonUtils.displayToastMsg(activity, "Please Accept Call Permission For this App To make Call");
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.cancelLlyt:
                CancelReasonDialog cancelReason_dialog = new CancelReasonDialog();
                cancelReason_dialog.setTargetFragment(CustomerDirection.this, 1);
                cancelReason_dialog.show(getFragmentManager(), "dialog");
                break;
            case R.id.arrivedLlyt:
                // Arrival is reported over the activity's socket, so it is blocked when no network
                // is available.
                if (mCtx!= null && NetworkStatus.isNetwrokAvailable(mCtx)){
                    notifyCustomer();
                }else {
                CommonUtils.displayToastMsg(mCtx,"Sorry,Network problem,Please check your network connection!");}
                break;
            case R.id.callCustLlyt:
                // When mCtx is null, the permission check is skipped and the call is attempted
                // directly.
                if (mCtx!= null && ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, Constants.PERMISSION_REQ_CODE_CALL);
                } else {

                    callCustomer();
                }
                break;
            case R.id.navigationIv:
                askDrawOverPermission();
                break;
            default:

        }
    }

    /**
     * Sends case_value 17 with customer_id and crn, without a progress indicator, then replaces
     * this screen with StartRide carrying the same four ride fields. A failed JSON put is only
     * logged, so a partial payload can still be sent.
     */
    private void notifyCustomer() {

        JSONObject data = new JSONObject();
        try {
            data.put("case_value", 17);
            data.put("customer_id", customerId);
            data.put("crn", crn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HomeActivity activity = (HomeActivity) getActivity();
        activity.sendData_from_MainActivity_without_progress(data.toString());
        Bundle bundle = new Bundle();
        bundle.putString("MOBILE_NO", customer_mob);
        bundle.putString("CRN", crn);
        bundle.putString("CUSTOMER_ID", customerId);
        bundle.putString("CUST_IMG", custImg);
        Fragment startRide = new StartRide();
        startRide.setArguments(bundle);
        activity.replaceFragment(startRide, "StartRide", false);
    }

    @Override
    public void onMapReady(GoogleMap map) {

        // Both the arguments path and parseResponse call getMapAsync, so this can run more than
        // once. Each run requests the route again, and the ReadTask result arrives through
        // poliyLine.
        googleMap = map;
        Log.e(TAG, "onMapReady: googleMap" + googleMap);
        Log.e(TAG, "onMapReady: pickLoc " + pickLoc);
        Log.e(TAG, "onMapReady: currentLoc" + currentLoc);
        googleMap.setOnMapLoadedCallback(this);
        ReadTask downloadTask = new ReadTask(getActivity(), this);
        String url_getDirection = CommonUtils.getDirectionsUrl(currentLoc, pickLoc);
        downloadTask.execute(url_getDirection);
    }

    /**
     * Points the camera at currentLoc with zoom 18 and tilt 20, turns off the location button,
     * compass and toolbar, and adds one marker at the pickup and one at the current location. Any
     * exception is only logged.
     */
    @Override
    public void onMapLoaded() {

        Log.e(TAG, "onMapLoaded: ");
        try {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(currentLoc)
                    .zoom(18)
                    .tilt(20)
                    .build();
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.setBuildingsEnabled(true);
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            googleMap.addMarker(new MarkerOptions()
                    .position(pickLoc)
                    .anchor(0.5f, 0.5f)
                    .icon(fromResource(R.drawable.ic_pin_dropoff_32)));
            googleMap.addMarker(new MarkerOptions()
                    .position(currentLoc)
                    .anchor(0.5f, 0.5f)
                    .icon(fromResource(R.drawable.ic_pin_pickup_32)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A null route is ignored. Each non-null route is added as a new polyline, so repeated
     * map-ready calls leave several lines on the map.
     */
    @Override
    public void poliyLine(PolylineOptions polylineOptions, String jData) {

        if (polylineOptions != null) {
            googleMap.addPolyline(polylineOptions);
        }
    }

    /**
     * Only the keys "new_request_details" and "ongoing_ride" are handled. A "true" status copies
     * the ride fields, refreshes the views, stores crn, customerId and image in prefs, then parses
     * the pickup and drop coordinates. A "false" status shows the server message in an alert.
     * getString throws for any missing field, so the steps after it are skipped and the error is
     * only logged.
     */
    @Override
    public void parseResponse(String response) {
        Log.e(TAG, "parseResponse: CustomerDirection ********" + response);
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(response);
            if (jobj.getString("key").equals("new_request_details")||jobj.getString("key").equals("ongoing_ride")) {

                JSONObject rideDetails = jobj.getJSONObject("response");
                if (rideDetails.getString("status").equals("true")) {

                    mCustomerPickUpAreaName = rideDetails.getString("cus_pickup_add");
                    crn = rideDetails.getString("crn");
                    customerId = rideDetails.getString("customer_id");
                    mCustomerName = rideDetails.getString("customer_name");
                    mDropAreaName = rideDetails.getString("cus_drop_add");
                    customer_mob = rideDetails.getString("customer_mobile");
                    custImg = rideDetails.getString("customer_image");
                   setCustomerViews();
                    sp.setPrefData("ride_crn", crn);
                    sp.setPrefData("customerId", customerId);
                    sp.setPrefData("customerImg", custImg);
                    // A non-numeric coordinate skips the map request but keeps the customer fields
                    // and prefs already set above.
                    try {

                        pickLat = Double.parseDouble(rideDetails.getString("cus_lat_start"));
                        pickLng = Double.parseDouble(rideDetails.getString("cus_lng_start"));
                        dropLat = Double.parseDouble(rideDetails.getString("cus_lat_end"));
                        dropLng = Double.parseDouble(rideDetails.getString("cus_lng_end"));
                        pickLoc = new LatLng(pickLat, pickLng);
                        mapFragment.getMapAsync(this);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else if (rideDetails.getString("status").equals("false")) {
                    String message = rideDetails.getString("message");
                    CommonUtils.showAlertDialog(getActivity(), message, "Error");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result code of 1 is treated as the reason dialog's answer whatever the request code
        // is. It sends case_value 9 with crn and the chosen reason id, showing a progress
        // indicator.
        if (resultCode == 1) {

            Bundle bundle = data.getExtras();
            String reason_id = bundle.getString("REASON_ID");
            JSONObject data_to_send_for_cancel_ride = new JSONObject();
            try {
                data_to_send_for_cancel_ride.put("case_value", 9);
                data_to_send_for_cancel_ride.put("crn", crn);
                data_to_send_for_cancel_ride.put("cancel_reason_response_id", reason_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (getActivity() != null) {
                ((HomeActivity) getActivity()).sendData_from_MainActivity_with_progress(data_to_send_for_cancel_ride.toString());
            }
        }else if (requestCode == REQ_CODE_DRAW_OVER) {
            // Settings.canDrawOverlays exists only from Android M, so the version check guards the
            // call. When the user has not granted the permission, nothing happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getActivity())){
                    createFloatingBackButton();
                }
            }
        }else if (requestCode==1234){
            // returning from navigation needs no handling
        }else {
            super.onActivityResult(requestCode,resultCode,data);
        }

    }
}
