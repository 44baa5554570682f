package com.ixvevo.driver.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.ixvevo.driver.R;
import com.ixvevo.driver.helper.ConnectionDetector;
import com.ixvevo.driver.interfaces.SocketDataParser;
import com.ixvevo.driver.utils.Links;

/**
 * this screen loads the help page in a web view
 */
public class HelpFragment extends Fragment implements SocketDataParser {

    WebView webView;
    private Context mCtx;


/**
 * initialise all view and load url
 */
    @Override
    public View onCreateView(LayoutInflater localLayoutInflater, ViewGroup container, Bundle savedInstanceState){

        View localView = localLayoutInflater.inflate(R.layout.fragment_help, container, false);
        webView=localView.findViewById (R.id.webview);
        loadUrl ();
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
     * load help url
     */
    private void loadUrl() {

        //check for url and connection
        if(URLUtil.isValidUrl(Links.HELP_URL) && mCtx!=null &&
                new ConnectionDetector(mCtx).isConnectingToInternet ()){
            webView.loadUrl (Links.HELP_URL);
        }

    }

    /**
     * socket responses are not handled on this screen
     */
    @Override
    public void parseResponse(String response) {
    }
}
