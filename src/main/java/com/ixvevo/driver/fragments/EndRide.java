/*
 * Shows a driver's ride in progress and ends or cancels it. parseResponse fills the customer
 * details and the pickup and drop coordinates from an "ongoing_ride" message and only then
 * requests the map, so onMapReady and onMapLoaded can rely on pickUpLoc and dropLoc being set.
 * "CAB_LOC" broadcasts move the cab marker with a short linear animation. Ending a ride goes
 * confirmEndRide, then getPaymentDetails, which builds paymentJsonObj from the stored track
 * points. The end address is then filled in by AddressResultReceiver or, if that fails, by an HTTP
 * reverse-geocoding call, and the result is sent through HomeActivity. A cancel reason from
 * CancelReasonDialog arrives in onActivityResult and is sent with case_value 9.
 */
package com.ixvevo.driver.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.ResultReceiver;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvevo.driver.R;
import com.ixvevo.driver.activity.HomeActivity;
import com.ixvevo.driver.bean.CurrentAddress;
import com.ixvevo.driver.bean.CurrentAddressList;
import com.ixvevo.driver.custom.CustomTextView;
import com.ixvevo.driver.database.Crud;
import com.ixvevo.driver.dialogfragment.CancelReasonDialog;
import com.ixvevo.driver.directions.PolyLineInterface;
import com.ixvevo.driver.directions.ReadTask;
import com.ixvevo.driver.helper.ConnectionDetector;
import com.ixvevo.driver.helper.LoadImage;
import com.ixvevo.driver.helper.SpInstance;
import com.ixvevo.driver.interfaces.SocketDataParser;
import com.ixvevo.driver.network.NetworkStatus;
import com.ixvevo.driver.services.FetchAddressIntentService;
import com.ixvevo.driver.services.FloatingOverMapIconService;
import com.ixvevo.driver.utils.CommonUtils;
import com.ixvevo.driver.utils.Constants;
import com.ixvevo.driver.utils.StoreData;
import com.ixvevo.driver.utils.Links;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EndRide extends Fragment implements View.OnClickListener,
        SocketDataParser, PolyLineInterface, GoogleMap.OnMapLoadedCallback, OnMapReadyCallback {

    private static String TAG = "Hello";
    private Context mCtx;

    private CustomTextView custNameTv, cancelRideTv, endRideTv, dropAddTv;
    private ImageView custImgIv, navigationIv;
    private SupportMapFragment mapFragment;
    /**
     * Pickup and drop coordinates stay 0.0 until parseResponse parses them;
     * createFloatingBackButton puts dropLat and dropLng into the navigation URI exactly as they
     * are.
     */
    double pickLat = 0.0;
    double pickLng = 0.0;
    double dropLat = 0.0;
    double dropLng = 0.0;
    private LinearLayout callCustLlyt;
    private TextView mTxtStepTwo, mTxtStepThree;
    private ProgressBar mProgressBar;
    LatLng pickUpLoc;
    LatLng dropLoc;
    /**
     * Rows read from Crud by getPaymentDetails; each row's elements 1 and 2 are used as latitude
     * and longitude strings, and element 0 is not read.
     */
    ArrayList<String[]> latLng = null;
    /**
     * The end-ride message (case_value 8), created in getPaymentDetails; the address callbacks
     * later add "end_add" to this same object before it is sent.
     */
    JSONObject paymentJsonObj;
    /**
     * Empty until parseResponse stores it; both the end-ride and the cancel-ride messages carry
     * it.
     */
    String crn = "";
    String customerId = "";
    private String mCustomerDropAdd;
    GoogleMap googleMap;
    /**
     * Recreated on every CAB_LOC broadcast so the new bearing can be set as rotation; the
     * animation Runnables read this field when they run.
     */
    Marker currentLocMarker;
    /**
     * Root view kept between onCreateView calls so an earlier instance can be removed from the
     * container first.
     */
    View v = null;
    /**
     * Seeded from the saved "lat"/"lng" preferences in findViews, replaced by each CAB_LOC
     * broadcast, and used to centre the camera in onMapLoaded.
     */
    LatLng currentLoc;
    /**
     * Number dialled by callCustomer; it is empty until parseResponse runs, giving the URI "tel:".
     */
    String customer_mob = "";

    /**
     * Created in onCreate with a null Handler, so onReceiveResult runs on whatever thread the
     * service sends from; that is why its callbacks switch to the UI thread.
     */
    private AddressResultReceiver mResultReceiver;

    /**
     * On an "OVERLAY" broadcast, brings the existing HomeActivity back to the front. CLEAR_TOP
     * with SINGLE_TOP reuses that instance instead of stacking a new one. Nothing happens once the
     * fragment has no activity.
     */
    BroadcastReceiver overlayBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null)
                return;
            Intent homeIntent= new Intent(getActivity(), HomeActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                    Intent.FLAG_ACTIVITY_SINGLE_TOP|
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(homeIntent);
        }
    };
    /**
     * Coordinates of the last stored track point, set in getPaymentDetails and read again by the
     * fallback reverse-geocoding URL in AddressResultReceiver.
     */
    private double mEndLat;
    private double mEndLng;

    /**
     * Handles "CAB_LOC" broadcasts carrying lat, lng and bearing extras. It redraws the cab marker
     * and glides it to the new position over 3000 ms.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle b = intent.getExtras();
                // Bundle.getDouble returns 0.0 for an absent key, so a broadcast without
                // coordinates moves the cab to 0.0, 0.0.
                double lat = b.getDouble("lat");
                double lng = b.getDouble("lng");
                float bearing = b.getFloat("bearing");
                currentLoc = new LatLng(lat, lng);
                if (googleMap != null) {
                    // the new marker starts where the old one was and moves on to currentLoc below
                    LatLng lastLoc = currentLocMarker != null ? currentLocMarker.getPosition() : currentLoc;
                    // Removing and re-adding the marker at its old position applies the new
                    // rotation while keeping the start point of the animation. On the first
                    // broadcast the marker is placed straight at currentLoc, so that animation has
                    // zero length.
                    if (currentLocMarker != null) {
                        currentLocMarker.remove();
                        currentLocMarker = googleMap.addMarker(new MarkerOptions().position(lastLoc).rotation(bearing).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_cab_32)));
                    } else {
                        currentLocMarker = googleMap.addMarker(new MarkerOptions().position(currentLoc).rotation(bearing).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_cab_32)));
                    }

                    if (currentLocMarker != null) {
                        final LatLng startPosition = currentLocMarker.getPosition();
                        final LatLng finalPosition = new LatLng(lat, lng);
                        final Handler handler = new Handler();
                        final long start = SystemClock.uptimeMillis();
                        final float durationInMs = 3000;

                        // The Handler is bound to the thread running onReceive, the main thread
                        // for a receiver registered without a handler, so the marker updates below
                        // run where map objects may be touched.
                        handler.post(new Runnable() {
                            long elapsed;
                            float t;
                            float v;

                            @Override
                            public void run() {
                                // Linear progress of the marker animation
                                elapsed = SystemClock.uptimeMillis() - start;
                                // Fraction of the 3000 ms elapsed; for example, at 1500 ms t is
                                // 0.5 and a move from latitude 10.000 to 10.002 places the marker
                                // at 10.001.
                                t = elapsed / durationInMs;
                                LatLng intermediatePosition = new LatLng(startPosition.latitude * (1 - t) + finalPosition.latitude * t,
                                        startPosition.longitude * (1 - t) + finalPosition.longitude * t);

                                currentLocMarker.setPosition(intermediatePosition);

                                // Re-posting every 16 ms gives about 188 frames over the 3 seconds
                                // before t reaches 1.
                                if (t < 1) {
                                    // Post again 16ms later.
                                    handler.postDelayed(this, 16);
                                } else {
                                    currentLocMarker.setVisible(true);
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the straight-line distance in metres via Location.distanceTo, or 50.0 if a
     * NumberFormatException is caught.
     */
    private double calcDistance(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        Location locationA = new Location("locationA");
        try {
            locationA.setLatitude(fromLatitude);
            locationA.setLongitude(fromLongitude);
            Location locationB = new Location("locationB");
            locationB.setLatitude(toLatitude);
            locationB.setLongitude(toLongitude);
            return locationA.distanceTo(locationB);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 50.0;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for later casts to HomeActivity and Activity, so the host must be a HomeActivity.
        this.mCtx = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        // Empties the container so only this fragment's layout shows; the title call below also
        // assumes the host is a HomeActivity.
        container.removeAllViews();
        ((HomeActivity) getActivity()).setTitle("On Ride", 0);
        if (v != null && container != null) {
            container.removeView(v);
        }
        // If inflating or findViews throws, the error is only logged and the earlier value of v,
        // null on first creation, is returned.
        try {
            v = inflater.inflate(R.layout.fragment_end_ride, container,
                    false);
            findViews(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Binds the views and click handlers and seeds currentLoc. The nested map fragment is only
     * looked up here; getMapAsync waits until parseResponse has the coordinates.
     */
    private void findViews(View v) {
        mapFragment = ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map));

        custImgIv = (ImageView) v.findViewById(R.id.custImgIv);
        custNameTv = (CustomTextView) v.findViewById(R.id.custNameTv);
        callCustLlyt = (LinearLayout) v.findViewById(R.id.callCustLlyt);
        endRideTv = (CustomTextView) v.findViewById(R.id.endRideTv);
        cancelRideTv = (CustomTextView) v.findViewById(R.id.cancelRideTv);
        dropAddTv = (CustomTextView) v.findViewById(R.id.dropAddTv);
        mTxtStepTwo = (TextView) v.findViewById(R.id.step_2);
        navigationIv = (ImageView) v.findViewById(R.id.navigationIv);
        // Colours the step indicators: step two in the pickup colour, step three grey.
        setBackColor(mTxtStepTwo, R.color.colorPickStep);
        mTxtStepThree = (TextView) v.findViewById(R.id.step_3);

        setBackColor(mTxtStepThree, R.color.colorGreyDrawerIcon);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

        endRideTv.setOnClickListener(this);
        cancelRideTv.setOnClickListener(this);
        callCustLlyt.setOnClickListener(this);
        navigationIv.setOnClickListener(this);

        StoreData prefUtil = SpInstance.getInstance(getActivity());
        // A saved value that does not parse throws here; this happens after all views are bound,
        // and the exception ends in the catch of onCreateView with currentLoc unchanged.
        double currentLatitude = Double.parseDouble(prefUtil.getPrefData("lat"));
        double currentLongitude = Double.parseDouble(prefUtil.getPrefData("lng"));
        currentLoc = new LatLng(currentLatitude, currentLongitude);
    }

    /**
     * Tints the view's GradientDrawable background; it does nothing when the view has no such
     * drawable or onAttach has not yet supplied mCtx.
     */
    private void setBackColor(View view, int color) {
        GradientDrawable d = CommonUtils.getDrawable(view);
        if (d != null && mCtx != null)
            d.setColor(ContextCompat.getColor(mCtx, color));
    }


    /**
     * Both receivers are registered on the activity here and stay active until onDetach
     * unregisters them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("CAB_LOC");
        getActivity().registerReceiver(br, filter);
        mResultReceiver = new AddressResultReceiver(null);

        IntentFilter f = new IntentFilter();
        f.addAction("OVERLAY");
        getActivity().registerReceiver(overlayBr, f);
    }

    /**
     * Before Android M the overlay permission is granted at install, so navigation starts at once.
     * From M on, a missing permission opens the system settings screen, and onActivityResult
     * continues under REQ_CODE_DRAW_OVER.
     */
    private void askDrawOverPermission() {
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            createFloatingBackButton();
        } else {
            if (!Settings.canDrawOverlays(getActivity())) {
                intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getApplicationContext().getPackageName()));
                startActivityForResult(intent, REQ_CODE_DRAW_OVER);
            } else {
                createFloatingBackButton();
            }
        }
    }



    /**
     * Starts turn-by-turn driving navigation in the Google Maps app to the drop point and starts
     * FloatingOverMapIconService. With dropLat 12.97 and dropLng 77.59 the URI is
     * "google.navigation:q=12.97,77.59&mode=d". Request code 1234 matches the branch in
     * onActivityResult that returns without action.
     */
    private void createFloatingBackButton() {
        Intent i = new Intent(getActivity(), FloatingOverMapIconService.class);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("google.navigation:q="+dropLat+","+dropLng+"&mode=d"));
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivityForResult(mapIntent,1234);
        getActivity().startService(i);
    }

    /**
     * Undoes the onCreate registrations and stops the floating icon service; both receivers were
     * registered on the activity, so they are unregistered on it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().unregisterReceiver(br);
        getActivity().stopService(new Intent(getActivity(), FloatingOverMapIconService.class));
        getActivity().unregisterReceiver(overlayBr);
    }

    /**
     * Only reached through the getMapAsync call in parseResponse, after pickUpLoc and dropLoc are
     * set. ReadTask fetches the route between them and hands the line back through poliyLine.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setOnMapLoadedCallback(this);
        new ReadTask(getActivity(), this).execute(
                CommonUtils.getDirectionsUrl(pickUpLoc, dropLoc));
    }

    /**
     * Once map tiles are loaded, centres on the cab, hides the built-in controls and marks the
     * drop and pickup points; any exception is logged and the remaining steps are skipped.
     */
    @Override
    public void onMapLoaded() {
        try {
            updateMapCamera(currentLoc);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.setBuildingsEnabled(true);
            googleMap.addMarker(new MarkerOptions().position(dropLoc)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_dropoff_32)));
            googleMap.addMarker(new MarkerOptions().position(pickUpLoc)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pickup_32)));
        }catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Animates to the given point at zoom 14 with a 20 degree tilt; a null point or a map not yet
     * ready leaves the camera as it is.
     */
    private void updateMapCamera(LatLng currentLoc) {
        if (currentLoc != null && googleMap != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(currentLoc).zoom(14)
                    .tilt(20)
                    .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }


    }

    /**
     * Callback from ReadTask; the tag is ignored and a null route adds nothing.
     */
    @Override
    public void poliyLine(PolylineOptions lineOptions, String tag) {
        if (lineOptions != null) {
            googleMap.addPolyline(lineOptions);
        }
    }

    /**
     * End ride asks for confirmation only when the network is available. Calling first checks
     * CALL_PHONE, and the fragment's own requestPermissions sends the answer to
     * onRequestPermissionsResult here. Cancel sets this fragment as the dialog's target with
     * request code 1 so the chosen reason comes back through onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.endRideTv:
                if (mCtx != null && NetworkStatus.isNetwrokAvailable(mCtx)) {
                    Log.e(TAG, "onClick: endride ******");
                   confirmEndRide();
                } else {
                    CommonUtils.displayToastMsg(mCtx, "Sorry,Network problem,Please check your network connection!");
                }
                break;

            case R.id.callCustLlyt:
                if (mCtx != null && ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, Constants.PERMISSION_REQ_CODE_CALL);
                } else {
                    callCustomer();
                }
                break;

            case R.id.cancelRideTv:
                CancelReasonDialog dialog = new CancelReasonDialog();
                dialog.setTargetFragment(this, 1);
                dialog.show(getFragmentManager(), "dialog");

                break;

            case R.id.navigationIv:
                    askDrawOverPermission();
                break;

            default:
                break;
        }
    }

    /**
     * ACTION_CALL dials without further user input and needs the CALL_PHONE permission checked in
     * onClick.
     */
    private void callCustomer() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + customer_mob));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for other request codes, or an empty grant array from an interrupted request,
        // are ignored.
        if (grantResults.length > 0 && requestCode == Constants.PERMISSION_REQ_CODE_CALL) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callCustomer();
            } else {
                if (mCtx != null) {
                    CommonUtils.displayToastMsg(mCtx, "Please Accept Call Permission For this App To make Call");
                }
            }
        }
    }


    private static final int REQ_CODE_DRAW_OVER = 111;

    /**
     * A resultCode of 1 is taken as a cancel reason whatever the request code, and is sent as
     * case_value 9 with the crn and the chosen REASON_ID. For the overlay settings screen, whether
     * the permission was granted is read from Settings, not from resultCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            String id = data.getExtras().getString("REASON_ID");
            JSONObject object = new JSONObject();
            try {
                object.put("case_value", 9);
                object.put("crn", crn);
                object.put("cancel_reason_response_id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ((HomeActivity) getActivity()).sendData_from_MainActivity_with_progress(object.toString());
        } else if (requestCode == REQ_CODE_DRAW_OVER) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getActivity())) {
                        createFloatingBackButton();
                }
            }
        }else if (requestCode == 1234) {
            // Returning from navigation needs no handling
            }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The buttons are swapped against their roles: the positive one, labelled "Cancel", only
     * dismisses, and the negative one, labelled "Ok", ends the ride. Because the dialog is
     * cancelable, back also closes it without ending the ride.
     */
    public void confirmEndRide() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Alert");
        builder.setMessage("Are you sure you want to End Ride");
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getPaymentDetails();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds the end-ride message from the stored track. With points, every point goes into
     * "latlng" as string pairs and the last one becomes end_lat/end_lng; sending then waits for
     * the address lookup. For rows ["1","12.90","77.50"] and ["2","12.95","77.55"], end_lat is
     * "12.95" and mEndLat is 12.95. Without points, the message is sent at once with an empty
     * array. Nothing happens when mCtx is null.
     */
    public void getPaymentDetails() {
        Crud crud = new Crud(getActivity());

        if (mCtx != null) {
            latLng = crud.getLatLngDetails();
            paymentJsonObj = new JSONObject();
            try {
                paymentJsonObj.put("crn", crn);
                paymentJsonObj.put("case_value", 8);

                if (latLng.size() > 0) {
                    JSONArray ja = new JSONArray();
                    for (int i = 0; i < (latLng.size()); i++) {
                        String[] data = latLng.get(i);
                        JSONObject point = new JSONObject();
                        point.put("lat", data[1]);
                        point.put("lng", data[2]);
                        ja.put(i, point);
                    }
                    String[] data = latLng.get(latLng.size() - 1);
                    mEndLat = Double.parseDouble(data[1]);
                    mEndLng = Double.parseDouble(data[2]);
                    paymentJsonObj.put("latlng", ja);
                    paymentJsonObj.put("end_lat", data[1]);
                    paymentJsonObj.put("end_lng", data[2]);
                    String url = Links.REVERSE_GEOCODING_URL + mEndLat + (getString(R.string.comma)) + mEndLng + getString(R.string.sensor_status);
                    Log.e(TAG, "getPaymentDetails: REVERSE GEO ULR" + url);
                    startIntentService(mEndLat, mEndLng);
                } else {
                    // no track stored: the ride ends without points or end address
                    paymentJsonObj.put("latlng", new JSONArray());
                    ((HomeActivity) mCtx).sendData_from_MainActivity_with_progress(paymentJsonObj.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands the receiver and the end coordinates to FetchAddressIntentService under the extra keys
     * that service reads. Its answer arrives in AddressResultReceiver.onReceiveResult.
     */
    private void startIntentService(Double endLat, Double endLng) {
        Intent intent = new Intent(getActivity(), FetchAddressIntentService.class);
        intent.putExtra("com.pacecabs.com.ats.com.ats.driver.RECEIVER", mResultReceiver);
        intent.putExtra("com.pacecabs.com.ats.com.ats.driver.end_lat", endLat);
        intent.putExtra("com.pacecabs.com.ats.com.ats.driver.end_lng", endLng);
        getActivity().startService(intent);
    }

    /**
     * Requests the given URL and parses the response as modelClass.
     */
    public void makeApiCall(final Class modelClass, final String url) {
        // Shows the progress bar for the request and hides it in both callbacks, with a 60000 ms
        // (60 s) timeout. When offline, only error code 1 is displayed and no request is made. On
        // success the body is parsed by Gson into modelClass and passed on for reading.
        if (new ConnectionDetector(mCtx).isConnectingToInternet()) {
            setProgressBarVisibility(View.VISIBLE);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(60000);
            client.get(mCtx, url,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int i, Header[] headers, String s,
                                              Throwable throwable) {
                            Log.e(TAG, "onFailure: ***********");
                            // isRemoving guards against showing an error dialog while the fragment
                            // is being taken down.
                            if (mCtx != null && !isRemoving()) {
                                CommonUtils.serverErrorDisplay(i, (Activity) mCtx);
                            }
                            setProgressBarVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(int i, Header[] headers, String s) {
                            Log.e(TAG, "onSuccess: ************* getJsonResponse");
                            setProgressBarVisibility(View.GONE);
                            Object modelData = new GsonBuilder().create().fromJson(s, modelClass);
                            parseReverseGeoCodingResponse(modelData);
                        }
                    });
        } else {
            if (mCtx != null && !isRemoving()) {
                CommonUtils.serverErrorDisplay(1, (Activity) mCtx);
            }
        }
    }

    /**
     * Ignores objects that are not a CurrentAddressList. Otherwise it uses the first entry with a
     * non-null address: for [null, {address null}, {address "X"}] the third entry supplies end_add
     * and the message is sent. If no entry qualifies, the check at the end sends the message
     * without end_add.
     */
    private void parseReverseGeoCodingResponse(Object modelData) {
        if (modelData != null && modelData instanceof CurrentAddressList) {
            CurrentAddressList reveredGeoCodingModel = (CurrentAddressList) modelData;
            if (reveredGeoCodingModel != null && reveredGeoCodingModel.currentAddress != null) {
                for (CurrentAddress result : reveredGeoCodingModel.currentAddress) {
                    if (result != null && result.address != null) {
                        try {
                            paymentJsonObj.put("end_add", result.address);
                            HomeActivity activity = (HomeActivity) mCtx;
                            if (activity != null) {
                                Log.e(TAG, "run: " + paymentJsonObj.toString());
                                activity.sendData_from_MainActivity_with_progress(paymentJsonObj.toString());
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "onSuccess: " + e);
                            e.printStackTrace();
                        }
                        // Only the first usable address is sent
                        break;
                    }
                }
            }
        }
        // no usable address: the ride still ends, without end_add
        if (!paymentJsonObj.has("end_add") && mCtx != null) {
            ((HomeActivity) mCtx).sendData_from_MainActivity_with_progress(paymentJsonObj.toString());
        }
    }

    /**
     * Subclass of ResultReceiver through which results are returned from the FetchAddressIntentService.
     */
    @SuppressLint("ParcelCreator")
    class AddressResultReceiver extends ResultReceiver {
        /**
         * The handler is passed straight to ResultReceiver; with the null given in onCreate,
         * results are delivered on the sender's thread.
         */
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         * SUCCESS_RESULT adds the resolved address and sends the message on the UI thread. A null
         * address string removes end_add, since JSONObject.put with a null value drops the key, so
         * the message goes without it. FAILURE_RESULT falls back to the HTTP reverse-geocoding
         * call. Any other code is ignored.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultCode == Constants.SUCCESS_RESULT) {
                // Send the resolved end address together with the payment data.
                if (resultData != null) {
                    final String address = resultData.getString("com.pacecabs.com.ats.com.ats.driver.RESULT_ADDRESS");
                    final HomeActivity activity = (HomeActivity) mCtx;
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    paymentJsonObj.put("end_add", address);
                                    if (activity != null) {
                                        Log.e(TAG, "run: " + paymentJsonObj.toString());
                                        activity.sendData_from_MainActivity_with_progress(paymentJsonObj.toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                }
            } else if (resultCode == Constants.FAILURE_RESULT) {
                Log.e(TAG, "onReceiveResult: " + resultCode);
                ((HomeActivity) mCtx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The URL is the geocoding base followed by mEndLat, the comma resource,
                        // mEndLng and the sensor resource; it runs on the UI thread because
                        // makeApiCall updates the progress bar.
                        String url = Links.REVERSE_GEOCODING_URL + mEndLat + (mCtx.getString(R.string.comma)) + mEndLng + mCtx.getString(R.string.sensor_status);
                        makeApiCall(CurrentAddressList.class, url);
                    }
                });
            }
        }
    }


    /**
     * Acts only on messages whose key is "ongoing_ride". Status "true" fills the views and ride
     * fields and then requests the map; status "false" shows the server message; any other status
     * is ignored. A missing field throws JSONException, which is logged and leaves the later
     * fields unset.
     */
    @Override
    public void parseResponse(String jsonResponse) {
        try {
            JSONObject rootElement = new JSONObject(jsonResponse);
            if (rootElement.getString("key").equals("ongoing_ride")) {
                JSONObject jsonObject = rootElement.getJSONObject("response");
                if (jsonObject.getString("status").equals("true")) {
                    dropAddTv.setText(jsonObject.getString("cus_drop_add"));
                    crn = jsonObject.getString("crn");
                    customerId = jsonObject.getString("customer_id");
                    custNameTv.setText(jsonObject.getString("customer_name"));
                    customer_mob = jsonObject.getString("customer_mobile");
                    LoadImage.imageLoader(custImgIv,
                            jsonObject.getString("customer_image"),
                            R.drawable.user_img_dummy);
                    try {
                        // Coordinates arrive as strings. If any fails to parse, getMapAsync is
                        // skipped, so no route or markers are drawn, although the fields parsed
                        // before it keep their new values.
                        pickLat = Double.parseDouble(jsonObject.getString("cus_lat_start"));
                        pickLng = Double.parseDouble(jsonObject.getString("cus_lng_start"));
                        dropLat = Double.parseDouble(jsonObject.getString("cus_lat_end"));
                        dropLng = Double.parseDouble(jsonObject.getString("cus_lng_end"));
                        pickUpLoc = new LatLng(pickLat, pickLng);
                        dropLoc = new LatLng(dropLat, dropLng);
                        mapFragment.getMapAsync(this);
                    }catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else if (jsonObject.getString("status").equals("false")) {
                    CommonUtils.showAlertDialog(getActivity(),
                            jsonObject.getString("message"), "Error");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before findViews has bound the progress bar.
     */
    private void setProgressBarVisibility(int visibility) {
        if (mProgressBar != null)
            mProgressBar.setVisibility(visibility);
    }

}
