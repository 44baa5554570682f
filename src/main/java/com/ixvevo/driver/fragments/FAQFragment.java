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
 * this screen loads the FAQ page in a web view
 */
public class FAQFragment extends Fragment implements SocketDataParser  {

    WebView webView;
    private Context mCtx;


/*
* all view initialisation
* */
    @Override
    public View onCreateView(LayoutInflater localLayoutInflater, ViewGroup container, Bundle savedInstanceState){

        View localView = localLayoutInflater.inflate(R.layout.fragment_faq, container, false);
        webView=localView.findViewById (R.id.webview);
        loadUrl ( );

        return  localView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //getting instance of home activity to set title in toolbar
        ((HomeActivity)getActivity ()).setTitle ("FAQ", R.id.nav_faq);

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
     * method to load the FAQ page
     */
    private void loadUrl() {

        //check for url  and connection availability before loading
        if(URLUtil.isValidUrl(Links.FAQ_URL) && mCtx!=null &&
                new ConnectionDetector(mCtx).isConnectingToInternet ()){
            webView.loadUrl (Links.FAQ_URL);
        }

    }


    /**
     * socket responses are not handled on this screen
     */
    @Override
    public void parseResponse(String response) {

    }
}
