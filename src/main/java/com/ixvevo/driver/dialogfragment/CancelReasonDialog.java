/*
 * Shows a list of ride cancellation reasons fetched from the server and reports the one the user
 * taps back to the target fragment. onCreateView hides the root view and starts the request
 * through init. The server's reply arrives in getResponse, which shows the view again, fills
 * al_reason and binds it to the list through RequestCancelAdapter. A tap in onItemClick reads the
 * reason at that position, passes its id as "REASON_ID" with result code 1 to the target
 * fragment's onActivityResult, and dismisses the dialog.
 */
package com.ixvevo.driver.dialogfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvevo.driver.R;
import com.ixvevo.driver.adapter.RequestCancelAdapter;
import com.ixvevo.driver.bean.IPaceModel;
import com.ixvevo.driver.bean.RequestCancelBean;
import com.ixvevo.driver.controller.WebServiceController;
import com.ixvevo.driver.interfaces.IJsonParser;
import com.ixvevo.driver.interfaces.WebInterface;
import com.ixvevo.driver.utils.CommonUtils;
import com.ixvevo.driver.utils.StoreData;
import com.ixvevo.driver.utils.Links;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelReasonDialog extends DialogFragment implements AdapterView.OnItemClickListener, WebInterface, IJsonParser {
    ListView listView;
    View v;
    /**
     * List positions match adapter rows because the adapter is built from this list; each
     * successful reply appends to it without clearing it first.
     */
    ArrayList<RequestCancelBean> al_reason = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title removal has to be requested before the dialog's content is set, which is why it
        // happens here rather than later in the lifecycle.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_cancel_reason_dialog, container,
                false);
        v = view;
        // hidden until the reasons have been loaded
        v.setVisibility(View.GONE);
        // The request starts before listView is looked up, so listView must already be assigned by
        // the time getResponse runs.
        init();
        listView = ((ListView) view.findViewById(R.id.listView));
        listView.setOnItemClickListener(this);
        return view;
    }

    private void init() {
        StoreData storeData = new StoreData(getActivity());
        WebServiceController webServiceController = new WebServiceController(getActivity(), this);
        RequestParams requestParams = new RequestParams();
        // The stored language preference goes with the request; the tag 1 comes back as the value
        // argument of getResponse, which does not read it.
        requestParams.put("language", storeData.getPrefData("language"));
        webServiceController.sendRequest(Links.CANCEL_REQUEST_REASON, requestParams, 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The tapped position indexes al_reason directly, which only holds while the adapter shows
        // this same list.
        String reason_Id = al_reason.get(position).getId();
        String reason = al_reason.get(position).getReason();
        Intent intent = new Intent();
        intent.putExtra("REASON_ID", reason_Id);

        // The caller must have set a target fragment; it receives the reason id under its own
        // request code, with result code 1.
        getTargetFragment().onActivityResult(getTargetRequestCode(), 1, intent);
        CancelReasonDialog.this.getDialog().dismiss();
        Log.e("reason", reason + " " + reason_Id);
    }

    @Override
    public void getResponse(String response, int value) throws JSONException {
        // The view becomes visible on any reply, even a "false" status or an empty reasons array.
        v.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject(response);
        // Status is compared as a string; any value other than "true" or "false" leaves the list
        // empty and shows no alert.
        if (jsonObject.getString("status").equals("true")) {
            JSONArray jsonArray = jsonObject.getJSONArray("response");
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject reasonObj = jsonArray.getJSONObject(i);
                    RequestCancelBean requestCancelBean = new RequestCancelBean();
                    requestCancelBean.setId(reasonObj.getString("id"));
                    requestCancelBean.setReason(reasonObj.getString("reason"));
                    al_reason.add(requestCancelBean);
                }
                // getActivity is null once the fragment is detached; the reasons are still stored,
                // but no adapter is set.
                if (getActivity() != null) {
                    RequestCancelAdapter requestCancelAdapter = new RequestCancelAdapter(getActivity(), al_reason);
                    listView.setAdapter(requestCancelAdapter);

                }

            }
        } else if (jsonObject.getString("status").equals("false")) {
            CommonUtils.showAlertDialog(getActivity(), jsonObject.getString("message"), "Error");
        }

    }

    @Override
    public void failureResponse(int statusCode) throws JSONException {
        // An HTTP failure is handed to CommonUtils with its status code, and the view stays
        // hidden.
        CommonUtils.serverErrorDisplay(statusCode, getActivity());
    }

    @Override
    public void getParsedResponse(IPaceModel iPaceModel, int i) {

    }

}
