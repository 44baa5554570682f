/*
 * Fills a ListView with one row per cancel reason, showing only the reason text of each bean.
 */
package com.ixvevo.driver.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ixvevo.driver.R;
import com.ixvevo.driver.bean.RequestCancelBean;
import com.ixvevo.driver.custom.CustomTextView;

import java.util.ArrayList;

/**
 * CancelReasonDialog's list of reasons; the dialog handles the item click.
 */
public class RequestCancelAdapter extends ArrayAdapter<RequestCancelBean> {

    private Activity activity;
    private ArrayList<RequestCancelBean> list;

    public RequestCancelAdapter(Activity activity, ArrayList<RequestCancelBean> list) {
        super(activity, 0, list);
        this.activity = activity;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has no recycled view to offer; the text is still
        // set on every call because a reused row would otherwise keep an earlier reason.
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.row_cancel_reason, parent, false);
        ((CustomTextView) convertView.findViewById(R.id.reasonTv)).setText(list.get(position).getReason());
        return convertView;
    }
}
