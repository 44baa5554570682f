/*
 * Binds a list of drop locations to RecyclerView rows that show the address, and lets a row whose
 * location is marked clearable remove itself from the list. The adapter keeps the caller's list by
 * reference, so a removal made here changes the same list object the caller passed in.
 */
package com.ixvevo.driver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvevo.driver.R;
import com.ixvevo.driver.bean.Location;
import com.ixvevo.driver.custom.CustomTextView;

import java.util.List;

/**
 * The drop locations of an outstation pooling ride; a location marked clearable can be removed.
 */
public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {

    private Context mCtx;
    private List<Location> mList;

    public LocationAdapter(Context context, List<Location> list) {
        this.mCtx = context;
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mCtx).inflate(R.layout.row_location, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Location location = mList.get(position);
        holder.mTxtAddress.setText(location.getmAddress());
        // Only clearable locations show the remove button; GONE also frees its space in the row.
        holder.mImgClear.setVisibility(location.getmIsClear() ? View.VISIBLE : View.GONE);
        holder.mImgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time and not captured at bind time, because
                // earlier removals shift the rows; NO_POSITION means the row is already being
                // removed or detached, so the click is ignored.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    mList.remove(pos);
                    notifyItemRemoved(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView mTxtAddress;
        ImageView mImgClear;

        ViewHolder(View view) {
            super(view);
            mTxtAddress = (CustomTextView) view.findViewById(R.id.txt_address);
            mImgClear = (ImageView) view.findViewById(R.id.img_clear);
        }
    }
}
