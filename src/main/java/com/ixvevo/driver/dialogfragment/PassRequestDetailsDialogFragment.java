/*
 * Shows three argument strings (message, name, mobile) in a title-less dialog that closes when OK
 * is tapped.
 */
package com.ixvevo.driver.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixvevo.driver.R;
import com.ixvevo.driver.custom.CustomTextView;
import com.ixvevo.driver.utils.Constants;

/**
 * Shows the pass request answer HomeActivity.navigate_to_homeWithPassFragment passes: message, name, mobile.
 */
public class PassRequestDetailsDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requesting no title has to happen before the content is set, which is why it comes
        // before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_pass_request_details, container, false);
        // These lookups pass no default, so a missing key yields null, which a TextView shows as
        // empty text.
        Bundle b = getArguments();
        ((CustomTextView) view.findViewById(R.id.txt_message)).setText(b.getString(Constants.ARG_OUT_PASS_MESSAGE));
        ((CustomTextView) view.findViewById(R.id.txt_name)).setText(b.getString(Constants.ARG_OUT_PASS_NAME));
        ((CustomTextView) view.findViewById(R.id.txt_mobile)).setText(b.getString(Constants.ARG_OUT_PASS_MOB));
        view.findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
