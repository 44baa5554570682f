/*
 * Runs a geocoding query each time the search text changes and lists each result's formatted
 * address. A tap turns the chosen result's latitude and longitude into a Location and hands it to
 * the listener together with the target CustomTextView and the address text. The tapped position
 * indexes both names, which backs the list, and places, which keeps each result's JSON for its
 * coordinates.
 */
package com.ixvevo.driver.dialogfragment;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixvevo.driver.R;
import com.ixvevo.driver.custom.CustomEditText;
import com.ixvevo.driver.custom.CustomTextView;
import com.ixvevo.driver.interfaces.LocationResultInterface;
import com.ixvevo.driver.utils.CommonUtils;
import com.ixvevo.driver.utils.Links;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * Finds places by name through the geocoding API; the picked place goes back to the listener.
 */
public class SearchDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    private static String TAG = "Hello";
    private Activity activity;
    private LocationResultInterface listener;
    private CustomTextView textView;
    private int type;
    /**
     * One client for the dialog's whole life, which lets each new search cancel the one before it.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    /**
     * names backs the ListView adapter directly, so changing it and then notifying the adapter
     * updates the list.
     */
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<JSONObject> places = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * type is only logged; textView is handed back unchanged to the listener with the result.
     */
    public SearchDialog(Activity activity, LocationResultInterface listener, CustomTextView textView, int type) {
        this.activity = activity;
        this.listener = listener;
        this.textView = textView;
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: SearchDialog type " + type);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_search_location, container, false);
        ListView listView = (ListView) view.findViewById(R.id.search_results);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        ((CustomEditText) view.findViewById(R.id.edt_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so " park " and "park" give the same query; every edit
                // starts a new search.
                search(s.toString().trim());
            }
        });
        return view;
    }

    private void search(String text) {
        // only the answer to the latest text counts
        client.cancelAllRequests(true);
        // Empty text stops after the cancel and leaves the previous results on screen.
        if (text.isEmpty()) return;
        try {
            // Encoding makes spaces and symbols valid in the query string, so "a b" becomes "a+b".
            text = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        client.get(activity, Links.GEOCODING_URL + text, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // isAdded keeps the error display from running after the dialog has been removed.
                if (isAdded()) CommonUtils.serverErrorDisplay(i, activity);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // Both lists are cleared before parsing; if parsing fails partway, the entries
                // read so far are still shown.
                names.clear();
                places.clear();
                try {
                    JSONArray results = new JSONObject(s).getJSONArray("results");
                    for (int k = 0; k < results.length(); k++) {
                        places.add(results.getJSONObject(k));
                        names.add(results.getJSONObject(k).getString("formatted_address"));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "SearchDialog: " + e);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Coordinates come from geometry.location of the stored result; if a field is missing
            // the error is logged, nothing goes to the listener, and the dialog still closes.
            JSONObject latLng = places.get(position).getJSONObject("geometry").getJSONObject("location");
            // The provider name only labels the Location; no location service supplies it.
            Location location = new Location("geocoding");
            location.setLatitude(latLng.getDouble("lat"));
            location.setLongitude(latLng.getDouble("lng"));
            listener.searchResult(location, textView, names.get(position));
        } catch (JSONException e) {
            Log.e(TAG, "SearchDialog: " + e);
        }
        dismiss();
    }
}
