/*
 * Runs on the IntentService worker thread. onHandleIntent hands each intent to reverseGeoCoding,
 * which takes the receiver and coordinates from extras and asks the platform Geocoder for matches.
 * It builds a single address string from the lines of the first match. deliverResultToReceiver
 * packs the address and the error text under two bundle keys and sends them with the result code.
 * The mReceiver field carries the receiver from the extraction step to the delivery step.
 */
package com.ixvevo.driver.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.ixvevo.driver.utils.Constants;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes the end_lat and end_lng extras off the main thread. It reports through the
 * receiver extra: SUCCESS_RESULT with an address, FAILURE_RESULT with an error message.
 */
public class FetchAddressIntentService extends IntentService {
    /**
     * Must be set from the intent's receiver extra before any delivery, because
     * deliverResultToReceiver calls send on it directly.
     */
    protected ResultReceiver mReceiver;
    private static String TAG = "Hello";
    public FetchAddressIntentService() {

        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        reverseGeoCoding(intent);
    }

    private void reverseGeoCoding(Intent intent) {
        // Starts empty, so the not-found branch always reports; it takes the IOException message
        // on failure.
        String errorMessage = "";
        if (intent != null) {
            if (intent.hasExtra("com.pacecabs.com.ats.com.ats.driver.RECEIVER")) {
                mReceiver = intent.getParcelableExtra("com.pacecabs.com.ats.com.ats.driver.RECEIVER");
            }
            // Both coordinates are required; a null intent or a missing coordinate returns without
            // sending anything.
            if (intent.hasExtra("com.pacecabs.com.ats.com.ats.driver.end_lat") && intent.hasExtra("com.pacecabs.com.ats.com.ats.driver.end_lng")) {
                Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                List<Address> address = null;
                // With no geocoder backend on the device, the method returns and the receiver gets
                // no result.
                if (geocoder == null || !Geocoder.isPresent()) {
                    return;
                }

                try {
                    // Asks for at most five matches, but only the first is read; this call blocks
                    // and can throw IOException when the backend cannot be reached.
                    address = geocoder.getFromLocation(
                            intent.getDoubleExtra("com.pacecabs.com.ats.com.ats.driver.end_lat", 0.0),
                            intent.getDoubleExtra("com.pacecabs.com.ats.com.ats.driver.end_lng", 0.0),
                            5);

                    if (address == null || address.size() <= 0) {
                        if (errorMessage.isEmpty()) {
                            errorMessage = "Address not found";
                            deliverResultToReceiver(Constants.FAILURE_RESULT, null, errorMessage);
                        }
                    } else {
                        // The first match is used only if it has a feature name, street or
                        // country; otherwise neither success nor failure is sent.
                        if (!TextUtils.isEmpty(address.get(0).getFeatureName()) || !TextUtils.isEmpty(address.get(0).getThoroughfare()) || !TextUtils.isEmpty(address.get(0).getCountryName())) {
                            int lastIndex = address.get(0).getMaxAddressLineIndex();
                            Log.e(TAG, "reverseGeoCoding: "+lastIndex );
                            String addressName="";
                            // Lines are joined with no separator, so lines "A" and "B" give "AB";
                            // an index of -1 (no lines) leaves the name empty.
                            for(int i=0;i<=address.get(0).getMaxAddressLineIndex();i++){
                                Log.e(TAG, "reverseGeoCoding: "+address.get(0).getAddressLine(i) );
                                addressName=addressName.concat(address.get(0).getAddressLine(i));
                            }
                            Log.e(TAG, "reverseGeoCoding: "+addressName );
                            deliverResultToReceiver(Constants.SUCCESS_RESULT,
                                    addressName, null);
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "reverseGeoCoding: "+e );
                    errorMessage = e.getMessage();
                    deliverResultToReceiver(Constants.FAILURE_RESULT, null, errorMessage);
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The address goes under RESULT_ADDRESS and the error under RESULT_DATA_KEY; the other key
     * holds null, so the receiver tells the outcome by resultCode.
     */
    private void deliverResultToReceiver(int resultCode, String message, String errorMessage) {
        Bundle bundle = new Bundle();
        bundle.putString("com.pacecabs.com.ats.com.ats.driver.RESULT_ADDRESS", message);
        bundle.putString("com.pacecabs.com.ats.com.ats.driver.RESULT_DATA_KEY", errorMessage);
        mReceiver.send(resultCode, bundle);
    }
}
