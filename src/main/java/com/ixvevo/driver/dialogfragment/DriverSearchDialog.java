/*
 * Shows a full-screen spinner that cannot be dismissed by the user while the ride request named by
 * the "CRN" argument waits for a driver. findViews starts the rotation, wires the close text and
 * posts a timer. After INTERVAL milliseconds, the spinner stops, the text switches to the
 * not-available message and, unless a cancellation was already sent, an automatic one goes out.
 * The manual and automatic cancellations send the same JSON message through HomeActivity,
 * differing only in cancelation_type, and both set cancelFlag to 1, which findViews resets to 0.
 * onDestroyView drops the pending timer.
 */
package com.ixvevo.driver.dialogfragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ixvevo.driver.R;
import com.ixvevo.driver.activity.HomeActivity;
import com.ixvevo.driver.custom.CustomTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverSearchDialog extends DialogFragment {

    private ImageView requestingIv;
    private Handler mHandler;
    /**
     * Wait time in milliseconds before the request is treated as unanswered: 60000, one minute.
     */
    private static int INTERVAL =60000;
    private CustomTextView requestTv,bookingSuccessTv,closetv;
    private static String TAG="Hello";
    /**
     * Set to true once the view is created and saved to the instance state under "Pressed".
     */
    boolean submitPressed=false;
    /**
     * Cleared after a cancellation is sent, so the timer's run sends no second one.
     */
    private boolean isCancelledAutomatically=true;
    String crn="";
    /**
     * Static, so it is shared by every instance and outlives the dialog; 1 after any cancellation,
     * 0 from each findViews.
     */
    public static int cancelFlag=0;
    public DriverSearchDialog() {
        Log.e(TAG, "DriverSearchDialog: " );
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("Pressed",submitPressed);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: DriverSearchDialog" );
        mHandler=new Handler();
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close the dialog; in this class only the close text
        // dismisses it.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        View view =inflater.inflate(R.layout.fragment_driver_search_dialog,container,false);
        // Must run before findViews, which uses requestingIv, requestTv and closetv.
        initUi(view);
        findViews();
        submitPressed=true;
        return view;
    }

    private void initUi(View view) {
        if (view!=null){
            requestingIv=(ImageView)view.findViewById(R.id.requestingIv);
            requestTv=(CustomTextView)view.findViewById(R.id.requestTv);
            bookingSuccessTv=(CustomTextView)view.findViewById(R.id.bookingSuccessTv);
            closetv=(CustomTextView)view.findViewById(R.id.closetv);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // the no-driver timeout ends with the dialog
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void findViews() {
        Log.e(TAG, "findViews: DriverSearchDialog" );
        cancelFlag=0;
        // The caller must pass an arguments bundle containing "CRN"; without one, getArguments
        // returns null.
        crn=getArguments().getString("CRN");
        Animation rotate= AnimationUtils.loadAnimation(getActivity(),R.anim.rotate_indefinitely);
        requestingIv.startAnimation(rotate);
        closetv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: DriverSearchDialog" );
                // The cancellation is sent before dismissing, while the activity is still
                // reachable.
                cancelRequestManual();
                DriverSearchDialog.this.dismiss();
            }
        });
        // no driver found within INTERVAL: cancel the request automatically
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "run: DriverSearchDialog" );
                requestingIv.clearAnimation();
                requestTv.setText(R.string.cabsNotAvailable);
                if (isCancelledAutomatically) {
                    Log.e(TAG, "run: cancelFlag == 0");
                    cancelRequestAutomation();

                }
            }
        },INTERVAL);
    }
    /**
     * If the host is not a HomeActivity, the cast throws, the exception is logged, and
     * isCancelledAutomatically stays true.
     */
    private void cancelRequestAutomation(){
        cancelFlag=1;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("case_value",38);
            jsonObject.put("crn",crn);
            jsonObject.put("cancelation_type","automation");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (getActivity()!=null) {
                HomeActivity mainActivity = (HomeActivity) getActivity();
                mainActivity.sendData_from_MainActivity_without_progress(jsonObject.toString());
            }
            isCancelledAutomatically=false;

        } catch (Exception e) {
            Log.e(TAG, "cancelRequest: "+e );
            e.printStackTrace();
        }
    }

    private void cancelRequestManual(){
        cancelFlag=1;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("case_value",38);
            jsonObject.put("crn",crn);
            jsonObject.put("cancelation_type","manual");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (getActivity()!=null) {
                HomeActivity mainActivity = (HomeActivity) getActivity();
                mainActivity.sendData_from_MainActivity_without_progress(jsonObject.toString());
            }
            isCancelledAutomatically=false;

        } catch (Exception e) {
            Log.e(TAG, "cancelRequest: "+e );
            e.printStackTrace();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        //safety check
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Done in onStart because the dialog's window exists by then; the transparent
            // background lets the layout fill the whole screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
