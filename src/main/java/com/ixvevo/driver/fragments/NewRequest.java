package com.ixvevo.driver.fragments;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvevo.driver.BroadCastReceiver.NetworkChangeReceiver;
import com.ixvevo.driver.R;
import com.ixvevo.driver.activity.HomeActivity;
import com.ixvevo.driver.adapter.RequestsAdapter;
import com.ixvevo.driver.bean.IPaceModel;
import com.ixvevo.driver.bean.RequestsBean;
import com.ixvevo.driver.helper.SpInstance;
import com.ixvevo.driver.interfaces.IJsonParser;
import com.ixvevo.driver.interfaces.SocketDataParser;
import com.ixvevo.driver.utils.CommonUtils;
import com.ixvevo.driver.utils.MyApplication;
import com.ixvevo.driver.utils.StoreData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NewRequest extends Fragment implements SocketDataParser,IJsonParser,NetworkChangeReceiver.NetworkStatusListener {

    private ListView requestsLv;
    public ArrayList<RequestsBean> al_requests = new ArrayList<>();
    StoreData sp;
    RequestsAdapter adapter = null;
    Ringtone ringtone;
    private static String TAG="Hello";
    MediaPlayer mMediaPlayer;
    private static int INTERVAL = 45 * 1000;
    private static int INTERVAL_DECLINE = 50 * 1000;


    private Handler mRideLaterDeclineHandler;
    private String mRideLaterOrderId;
    // one looping ringtone per pending request, keyed by order id
    private HashMap<String,MediaPlayer> mHashMap=new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().setNetworkStatusListener(this);
        Log.e(TAG, "onCreate: NewRequest mMediaPlayer "+mMediaPlayer );
        mRideLaterDeclineHandler=new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: NewRequest *******" );
        container.removeAllViews();
        ((HomeActivity) getActivity()).setTitle("NEW REQUEST",0);
        View v = inflater.inflate(R.layout.new_request, container, false);
        findViews(v);
        return v;
    }

    private void automaticDeclineForRideLater(final String crn) {
        Log.e(TAG, "automaticDeclineForRideLater: " );
        if(mRideLaterDeclineHandler!=null) {
            mRideLaterDeclineHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "run: ridelater***" );
                    if(al_requests!=null && al_requests.size()>0)
                    {
                        for (int i = al_requests.size() - 1; i >= 0; i--) {
                            RequestsBean mOrder=al_requests.get(i);
                            // each timer declines only the request it was set for
                            if(mOrder!=null && crn.equals(mOrder.getCrn()))
                            {

                                if(mOrder.getmRideType()!=null && mOrder.getmRideType().equals("NOW") && mOrder.getmRideLaterOrderID()!=null &&!TextUtils.isEmpty(mOrder.getmRideLaterOrderID()))
                                {
                                    updateDeclineStatus(i);
                                }
                                else if(mOrder.getmRideType()!=null && mOrder.getmRideType().equals("NOW") )
                                {
                                    updateDeclineStatus(i);
                                }
                                else if(mOrder.getmRideType()!=null && mOrder.getmRideType().equals("OUT"))
                                {
                                    updateDeclineStatus(i);
                                }
                            }
                        }
                    }
                }
            }, INTERVAL_DECLINE);
        }

    }

    private void findViews(View v) {
        requestsLv = (ListView) v.findViewById(R.id.requestsLv);
        adapter = new RequestsAdapter(al_requests, getActivity(),this);
        requestsLv.setAdapter(adapter);
        sp = SpInstance.getInstance(getActivity());



    }


    public void updateRequestStatus(int pos) {
        sp.setPrefData("ride_request", "0");
        JSONObject job = new JSONObject();
        try {
            job.put("case_value", 15);
            job.put("ride_later_order_id", al_requests.get(pos).getmRideLaterOrderID());
            job.put("crn", al_requests.get(pos).getCrn());
            job.put("customer_id", al_requests.get(pos).getCustomerId());
            job.put("driver_id", sp.getPrefData("customer_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        stopRingtone("Stop RingTone",al_requests.get(pos).getCrn());
        ((HomeActivity) getActivity()).sendData_from_MainActivity_with_progress(job.toString());

    }

    public void acceptPassOutstationRideRequest(int pos) {
        sp.setPrefData("ride_request", "0");
        JSONObject job = new JSONObject();
        try {
            job.put("case_value", 37);
            job.put("crn", al_requests.get(pos).getCrn());
            job.put("driver_id", sp.getPrefData("customer_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        stopRingtone("Stop RingTone",al_requests.get(pos).getCrn());
        ((HomeActivity) getActivity()).sendData_from_MainActivity_with_progress(job.toString());
    }


    public void updateDeclineStatus(int pos) {
        sp.setPrefData("ride_request", "0");




        JSONObject job = new JSONObject();
        try {
            job.put("case_value", 28);
            job.put("crn", al_requests.get(pos).getCrn());
            job.put("driver_id", sp.getPrefData("customer_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "updateDeclineStatus: "+ringtone);

        stopRingtone("r.isPlaying()  updateDeclineStatus ",al_requests.get(pos).getCrn());
        if(getActivity()!=null)
        {
            ((HomeActivity) getActivity()).sendData_from_MainActivity_without_progress(job.toString());
        }
        if (al_requests.size() > 1) {
            al_requests.remove(pos);
            adapter.notifyDataSetChanged();
        } else {
            Log.e(TAG, "updateDeclineStatus: NewRequest *******"+getFragmentManager() );
            try {
                if(getFragmentManager()!=null)
                {
                    getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Fragment mDashboardFragment=new DashboardFragment();
                    ((HomeActivity) getActivity()).replaceFragment(mDashboardFragment,"DashboardFragment",false);
                }

            }catch (Exception e)
            {
                Log.e(TAG, "updateDeclineStatus: "+e );
                e.printStackTrace();

            }


        }

    }



    @Override
    public void parseResponse(String data) {


        Log.i(TAG, "parseResponse: "+data);

        try {
            JSONObject jResponse = new JSONObject(data);

            if (jResponse.getString("key").equals("new_ride_request")) {

                JSONObject jobRes = jResponse.getJSONObject("response");
                if (jobRes.getString("status").equals("true")) {
                    notifyDriver(jobRes.getString("order_id"));

                    RequestsBean rb = new RequestsBean();
                    rb.setCrn(jobRes.getString("order_id"));
                    rb.setCustomerId(jobRes.getString("customer_id"));
                    rb.setCustomerName(jobRes.getString("customer_name"));
                    rb.setPick_area(jobRes.getString("pickup_area_name"));
                    rb.setDrop_area(jobRes.getString("drop_area_name"));
                    rb.setPick_cord(jobRes.getString("pickup_coordinates"));
                    rb.setDrop_cord(jobRes.getString("drop_coordinates"));
                    rb.setCustomerImg(jobRes.getString("customer_profile_image"));
                    rb.setmRideType(jobRes.getString("ride_type"));
                    rb.setmRideLaterOrderID(jobRes.getString("ride_later_order_id"));
                    // newest first, the older ones keep their order
                    al_requests.add(0, rb);
                    adapter.notifyDataSetChanged();


                    try {
                        automaticDeclineForRideLater(rb.getCrn());

                    }catch (Exception ee)
                    {
                        ee.printStackTrace();
                    }

                } else if (jobRes.getString("status").equals("false")) {
                    CommonUtils.showAlertDialog(getActivity(), jResponse.getString("message"), "Error");
                }
            }
            else if (jResponse.getString("key").equals("error")) {
                JSONObject jobRes = jResponse.getJSONObject("response");
                if (jobRes.getString("status").equals("true")) {
                    CommonUtils.showAlertDialog(getActivity(), jobRes.getString("message"), "Error");
                }

            }

            else if (jResponse.getString("key").equals("job_canceled")||jResponse.getString("key").equals("remove_request")) {

                JSONObject jobRes = jResponse.getJSONObject("response");
                stopRingtone(jResponse.getString("key"),jobRes.getString("crn"));
                if (jobRes.getString("status").equals("true")) {
                    if (al_requests.size() > 0) {
                        for (int i = 0; i < al_requests.size(); i++) {
                            if (al_requests.get(i).getCrn().equals(jobRes.getString("crn"))) {

                                al_requests.remove(i);
                                adapter.notifyDataSetChanged();
                                break;

                            }
                        }
                        if (al_requests.size() < 1) {
                            sp.setPrefData("ride_request", "0");
                            if(!MyApplication.isActivityVisible())
                            {
                                ((HomeActivity) getActivity()).navigate_to_homeWithStateLoss(jobRes.getString("message"), "Info");
                            }
                            else
                                ((HomeActivity) getActivity()).navigate_to_home(jobRes.getString("message"), "Info");
                        }

                    }
                }

            }


            else if (jResponse.getString("key").equals("job_already_assigned")) {

                JSONObject jobRes = jResponse.getJSONObject("response");
                if (jobRes.getString("status").equals("false")) {

                    if (al_requests.size() > 0) {
                        for (int i = 0; i < al_requests.size(); i++) {
                            if (al_requests.get(i).getCrn().equals(jobRes.getString("crn"))) {
                                Log.e(TAG, "parseResponse:job_already_assigned  before ***"+al_requests.size() );
                                al_requests.remove(i);
                                Log.e(TAG, "parseResponse: job_already_assigned  after ***"+al_requests.size() );
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                        if (al_requests.size() < 1)
                        {
                            Log.e(TAG, "parseResponse: less than 1  "+al_requests.size() );

                            sp.setPrefData("ride_request", "0");
                            ((HomeActivity) getActivity()).navigate_to_home(jobRes.getString("message"), "Info");
                        }

                    }
                }

            }
            else if (jResponse.getString("key").equals("driver_response")) {

                if(jResponse.has("response"))
                {
                    JSONObject jobRes = jResponse.getJSONObject("response");
                    if(jobRes.has("status"))
                    {
                        if (al_requests.size() > 0) {
                            for (int i = 0; i < al_requests.size(); i++) {
                                if (al_requests.get(i).getCrn().equals(jobRes.getString("crn"))) {


                                    al_requests.remove(i);
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                            if (al_requests.size() < 1)
                            {
                                sp.setPrefData("ride_request", "0");


                                ((HomeActivity) getActivity()).navigate_to_homeWithPassFragment(jobRes.getString("message"),jobRes.getString("driver_name"),jobRes.getString("mobile_no"));
                            }

                        }
                    }
                    else
                    {
                        CommonUtils.displayToastMsg(getActivity(),jobRes.getString("message"));
                    }


                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void stopRingtone(String message, String id) {
        Log.e(TAG, "stopRingtone: before*** "+mMediaPlayer);
        if(mHashMap!=null  && mHashMap.size()>0 )
        {
            Log.e(TAG, "stopRingtone: mHashMap.size() "+mHashMap.size() );
            if(mHashMap.get(id)!=null &&mHashMap.get(id).isPlaying())
            {

                Log.e(TAG, "stopRingtone:"+message+"MediaPlayer"+mHashMap.get(id));
                mHashMap.get(id).stop();
                mHashMap.remove(id).release();
                Log.e(TAG, "stopRingtone: mHashMap.size() after remove **"+mHashMap.size() );

            }
        }

        Log.e(TAG, "stopRingtone: after*** "+mMediaPlayer);
    }


    private void notifyDriver(final String id) {
        Log.e(TAG, "notifyDriver: "+id );

        try {
            mMediaPlayer = MediaPlayer.create(getActivity(),R.raw.ring_tone_final);

            mHashMap.put(id,mMediaPlayer);
            Log.e(TAG, "notifyDriver: from Asset"+mMediaPlayer );

            mMediaPlayer .setAudioStreamType(AudioManager.STREAM_MUSIC);

            mMediaPlayer.setLooping(true);

            mMediaPlayer.start();

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // stop this request's ringtone after INTERVAL
        Timer t = new Timer();
        Log.e(TAG, "notifyDriver: Timer ****"+t );
        t.schedule(new TimerTask() {
            public void run() {
                Log.e(TAG, "run:  ***********"+id );
                // on the main thread, which alone uses mHashMap and its players
                mRideLaterDeclineHandler.post(new Runnable() {
                    public void run() {
                        stopRingtone("In Run method",id);
                    }
                });
                t.cancel();
            }
        }, INTERVAL);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "onDetach: NewRequest *******" );
    }

    @Override

    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: NewRequest *******" );

        if(mRideLaterDeclineHandler!=null)
        {
            Log.e(TAG, "onDestroy: NewRequest In RideDetailsHanlder***" );
            mRideLaterDeclineHandler.removeCallbacksAndMessages(null);
        }
        stopAllRingtone("I m in onDestroy IN NewRequest*********");

    }

    private void stopAllRingtone(String message) {
        if(mHashMap!=null  && mHashMap.size()>0)
        {
            try {
                Iterator it = mHashMap.entrySet().iterator();
                if(it!=null)
                {
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        String key = (String) pair.getKey();
                        if (mHashMap.get(key) != null && mHashMap.get(key).isPlaying()) {
                            mHashMap.get(key).stop();
                            mHashMap.get(key).release();
                        }
                    }
                }

            }catch (Exception e)
            {
                Log.e(TAG, "stopAllRingtone: Ex"+e );
                e.printStackTrace();
            }
            mHashMap.clear();
            mHashMap = null;
        }
        Log.e(TAG, "stopRingtone: after*** "+mMediaPlayer);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView: NewRequest *******" );
    }

    @Override
    public void getParsedResponse(IPaceModel iPaceModel, int typeId) {

    }


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            sp.setPrefData("ride_request", "0");

            if (getActivity()!=null)
            {
                ((HomeActivity) getActivity()). navigate_to_homeWithoutAlert("No Internet");
            }
        }
    }
}
