package com.ixvevo.driver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.ixvevo.driver.R;
import com.ixvevo.driver.activity.HomeActivity;
import com.ixvevo.driver.helper.ConnectionDetector;
import com.ixvevo.driver.interfaces.SocketDataParser;
import com.ixvevo.driver.utils.Links;

/**
 * this screen loads the contact us page in a web view
 */
public class ContactUsFragment extends Fragment implements SocketDataParser {

    WebView webView;
    private Context mCtx;

    @Override
    public View onCreateView(LayoutInflater localLayoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View localView = localLayoutInflater.inflate(R.layout.fragment_contact_us, container, false);
        webView = localView.findViewById(R.id.webview);
        loadUrl();
        return localView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //getting instance of home activity to set title in toolbar
        ((HomeActivity) getActivity()).setTitle("Contact Us", R.id.nav_contact_us);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mCtx = context;
    }

    /**
     * loads the contact us page if there is a connection
     */
    private void loadUrl() {
        if (URLUtil.isValidUrl(Links.CONTACT_US_URL) && mCtx != null &&
                new ConnectionDetector(mCtx).isConnectingToInternet()) {
            webView.loadUrl(Links.CONTACT_US_URL);
        }
    }

    /**
     * socket responses are not handled on this screen
     */
    @Override
    public void parseResponse(String response) {

    }
}
