/*
 * Shows the driver's past rides and reacts to socket messages while the screen is open. onAttach
 * keeps the context, onCreateView reads the preference store from it, and findViews binds the list
 * and empty-state views before sending the history request. getResponse fills al_rides from the
 * reply and either attaches a YourRidesAdapter or shows the empty view. parseResponse reads socket
 * messages: a driver_response closes the search dialog, navigates home and drops the matching ride
 * from the shared list, while connection messages write keyDuty through sp.
 */
package com.ixvevo.driver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvevo.driver.R;
import com.ixvevo.driver.activity.HomeActivity;
import com.ixvevo.driver.adapter.YourRidesAdapter;
import com.ixvevo.driver.bean.IPaceModel;
import com.ixvevo.driver.bean.YourRidesBean;
import com.ixvevo.driver.controller.WebServiceController;
import com.ixvevo.driver.helper.SpInstance;
import com.ixvevo.driver.interfaces.IJsonParser;
import com.ixvevo.driver.interfaces.SocketDataParser;
import com.ixvevo.driver.interfaces.WebInterface;
import com.ixvevo.driver.utils.CommonUtils;
import com.ixvevo.driver.utils.StoreData;
import com.ixvevo.driver.utils.Links;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this screen shows the driver's past rides
 */
public class MyRides extends Fragment implements  SocketDataParser, WebInterface, IJsonParser{

    private static String TAG="Hello";
    //arraylist to store rides details to show
    ArrayList<YourRidesBean> al_rides=new ArrayList<> ();
    //view instances
    private ListView listview;
    //view to show when empty
    LinearLayout noDataLlyt;
    /**
     * Preference store read in onCreateView and written by parseResponse for the keyDuty flag.
     */
    private StoreData sp;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so sp can be built
     * from it there.
     */
    private Context mCtx;

    /*
         * all view initialisation and request form server
         * */
    @Override
    public View onCreateView(LayoutInflater localLayoutInflater, ViewGroup container, Bundle savedInstanceState){
        // Clears whatever the host container already holds before this screen's layout is
        // inflated.
        container.removeAllViews();
        sp = SpInstance.getInstance(mCtx);

        //getting instance of home activity to set title in toolbar
        ((HomeActivity)getActivity ()).setTitle ("Your rides", R.id.nav_my_rides);
        // Inflated with attachToRoot false because the framework attaches the returned view
        // itself.
        View localView = localLayoutInflater.inflate(R.layout.fragment_my_rides, container, false);
        // findViews also sends the history request, so each new view triggers a fresh fetch.
        findViews(localView);

        return  localView;
    }



    /**
     * keeps the context the fragment is attached to
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mCtx=context;
    }
    /**
     * Views must be bound here before the request goes out, because getResponse writes straight
     * into listview and noDataLlyt.
     */
    private void findViews(View localView){

        listview=localView.findViewById (R.id.listview);
        noDataLlyt=localView.findViewById (R.id.noDataLlyt);


        /**
         * prefrence instance
         */
        final StoreData instance = SpInstance.getInstance(getActivity());


        /**
         * sending request to server to get the details of rides
         */
        WebServiceController controller=new WebServiceController (getActivity (),MyRides.this);
        RequestParams params = new RequestParams();
        // The driver id is read from the preference key customer_id.
        params.put("driver_id", instance.getPrefData("customer_id"));
        // Request code 1 is passed, but getResponse does not check it, so any reply through this
        // controller is parsed as ride history.
        controller.sendRequest (Links.HISTORY, params, 1);

    }


    /**
     * method for socket response
     */
    @Override
    public void parseResponse(String response) {
        Log.e (TAG, "parseResponse: MyRides" + response);

        if (response != null) {
            try {
                JSONObject jsonObjectResponse = new JSONObject(response);
                // getString throws when key is absent; the catch below then drops the message.
                String key = jsonObjectResponse.getString("key");

                switch (key) {

                    /**
                     * gets new confirmed order from driver
                     */
                    case "driver_response":

                        if (jsonObjectResponse.has("response")) {

                            JSONObject mainObj = jsonObjectResponse.getJSONObject("response");

                            // Skips UI work when the fragment is detached or being removed, since
                            // getActivity returns null after detach.
                            if(getActivity () !=null && !isRemoving ()) {

                                // The search dialog is closed before navigating so it does not
                                // stay over the home screen.
                                dismissDriverSearchDialog();
                                ((HomeActivity) getActivity ()).navigate_to_homeWithPassFragment (mainObj.getString ("message"),mainObj.getString ("driver_name"), mainObj.getString ("mobile_no"));

                                //remove object from list
                                if (listview != null && al_rides != null && al_rides.size() > 0) {

                                    // The adapter is only present once getResponse has filled the
                                    // list, so the null check covers an empty or not yet loaded
                                    // history.
                                    YourRidesAdapter adapter = (YourRidesAdapter) listview.getAdapter();
                                    if (adapter != null) {
                                        for (int i = 0; i < al_rides.size(); i++) {
                                            // Rides are matched by crn, which getResponse fills
                                            // from order_id. For example, with crns A, B, C and a
                                            // message crn of B, index 1 is removed.
                                            if (al_rides.get(i).getCrn().equals(mainObj.getString("crn"))) {
                                                // The loop breaks right after removing, so only the
                                                // first match goes and the shifted indexes are never
                                                // walked.
                                                al_rides.remove(i);
                                                adapter.notifyDataSetChanged();
                                                break;
                                            }
                                        }

                                    }

                                }
                            }

                        }
                        break;

                    case "disconnect":
                        // keyDuty becomes 0 on disconnect and socket_disconnected and 1 on
                        // socket_connected.
                        sp.setPrefData("keyDuty", "0");
                        break;
                    case "socket_connected":
                        sp.setPrefData("keyDuty", "1");
                        break;
                    case "socket_disconnected":
                        sp.setPrefData("keyDuty", "0");
                        break;
                    // Any other key is ignored.
                    default:
                        break;
                }
            }catch (JSONException e) {
                // Malformed JSON is only printed, so a bad socket message leaves the screen
                // unchanged.
                e.printStackTrace();
            }
        }
    }



    /**
     * parsed web service callback, not used on this screen
     */
    @Override
    public void getParsedResponse(IPaceModel model, int requestCode) {

    }

    /**
     * Parses the history reply; a missing status or past field throws JSONException to the caller.
     */
    @Override
    public void getResponse(String response, int requestCode) throws JSONException {
        Log.e (TAG, "getResponse: "+response );


        /**
         * parsing the response from server
         */
        JSONObject mainObj = new JSONObject (response);
        // Status is compared as the string true, so any other value leaves the list and views
        // untouched.
        if(mainObj.getString ("status").equals ("true")){
            JSONArray jsonArray=mainObj.getJSONArray ("past");
            // a recreated view fetches the whole history again
            al_rides.clear();

            // An empty past array hides the list and shows the empty-state layout instead.
            if(jsonArray.length ()>0) {
                for(int i=0;i<jsonArray.length ();i++){
                    // Every field below except the two estimates is read with getString, so one
                    // missing field throws and stops the loop before the adapter is set.
                    JSONObject object=jsonArray.getJSONObject (i);
                    YourRidesBean b =new YourRidesBean();

                    // order_id is stored as the crn that socket messages are matched against.
                    b.setCrn(object.getString ("order_id"));
                    b.setmCustomerId (object.getString ("customer_id"));
                    // final_fare goes into the total fare and total_fare into the base fare.
                    b.setTotalFare (object.getString ("final_fare"));
                    b.setDropArea (object.getString ("drop_area_name"));
                    b.setPickArea (object.getString ("pickup_area_name"));
                    b.setmPickUpCoordinates(object.getString("pickup_coordinates"));
                    b.setStatus(object.getString("order_status"));
                    b.setCustomerName(object.getString("customer_name"));
                    b.setCutstomerMobileNo(object.getString("customer_mobile"));
                    b.setDateTime(object.getString("created_on"));
                    b.setCustomerImg(object.getString("customer_image"));
                    b.setBaseFare (object.getString ("total_fare"));
                    b.setDroptime(object.getString("drop_date_time"));
                    b.setPicktime(object.getString("pickup_date_time"));
                    b.setDistance(object.getString("total_distance_traveled"));
                    b.setTime(object.getString("total_time_traveled"));
                    b.setPayType(object.getString("payment_type"));
                    b.setTax(object.getString("total_tax"));
                    b.setmTotalCompanyCommission(object.getString("total_company_commission"));
                    b.setmTotalDriverCommission(object.getString("total_driver_commission"));
                    b.setmAmtPaidByWallet(object.getString("wallet_amount_paid"));
                    b.setmAmtPaidByCash(object.getString("cash_amount_paid"));
                    b.setmRideStartedTime(object.getString("ride_start_time"));

                    // The estimates are optional and only copied when the server sends them.
                    if (object.has("estimated_price")) {
                        b.setmEstimatedPrice(object.getString("estimated_price"));
                    }
                    if(object.has("estimated_distance")) {
                        b.setmEstimatedDistance(object.getString("estimated_distance"));
                    }
                    al_rides.add (b);
                }


                /**
                 * setting in adapter to show in listview
                 */
                listview.setAdapter (new YourRidesAdapter (getActivity (), al_rides));

            }


            /**
             * in case of no rides and shows empty screen
             */
            else {
                listview.setVisibility (View.GONE);
                noDataLlyt.setVisibility (View.VISIBLE);
            }
        }
    }

    /**
     * Non-success HTTP results are passed with their status code to CommonUtils for display.
     */
    @Override
    public void failureResponse(int statusCode) throws JSONException {
        /**
         *
         * show error response in case of failure
         */
        CommonUtils.serverErrorDisplay(statusCode,getActivity ());
    }

    /**
     *
     * dilaog to dismmiss
     */

    public void dismissDriverSearchDialog() {
        // Without an attached activity there is no fragment manager to search, so it only logs.
        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // The dialog is found by its tag DriverSearchDialog, so it must have been added under
            // that exact tag.
            Fragment fragInstance = fragmentManager.findFragmentByTag("DriverSearchDialog");

            if (fragInstance != null) {
                DialogFragment dialogFragment = (DialogFragment) fragInstance;
                // Dismissed only when it is showing as a dialog, not when hosted as an embedded
                // fragment.
                if (dialogFragment.getShowsDialog())
                    dialogFragment.dismiss();
            } else {
                Log.e("dialogFragStatus", "coming null in confirm booking");
            }
        } else {
            Log.e("Dialog", "unable to dismiss dialog activity is null");
        }
    }
}
