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
 * this screen loads the about us page in a web view (ContactUsFragment the contact us page)
 */
public class AboutUsFragment extends Fragment implements SocketDataParser {

    WebView webView;
    private Context mCtx;
    String url = Links.ABOUT_US_URL, title = "About Us";
    int menuId = R.id.nav_abt_us;

    @Override
    public View onCreateView(LayoutInflater localLayoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View localView = localLayoutInflater.inflate(R.layout.fragment_about_us, container, false);
        webView = localView.findViewById(R.id.webview);
        loadUrl();
        return localView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //getting instance of home activity to set title in toolbar
        ((HomeActivity) getActivity()).setTitle(title, menuId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mCtx = context;
    }

    /**
     * loads the page if there is a connection
     */
    private void loadUrl() {
        if (URLUtil.isValidUrl(url) && mCtx != null &&
                new ConnectionDetector(mCtx).isConnectingToInternet()) {
            webView.loadUrl(url);
        }
    }

    /**
     * socket responses are not handled on this screen
     */
    @Override
    public void parseResponse(String response) {

    }
}
