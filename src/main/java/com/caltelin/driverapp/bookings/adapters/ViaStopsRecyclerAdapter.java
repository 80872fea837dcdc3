/*
 * Shows each via stop's summary in its own row, with the semi-bold font set once per holder; a
 * stop whose summary is null shows the not_available string.
 */
package com.caltelin.driverapp.bookings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.driverapp.bookings.models.BookingStop;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.util.List;

// The stops between pickup and drop-off, one summary per row.
public class ViaStopsRecyclerAdapter extends RecyclerView.Adapter<ViaStopsRecyclerAdapter.ViewHolder> {
    private final Context context;
    private final List<BookingStop> viaStops;

    public ViaStopsRecyclerAdapter(Context context, List<BookingStop> viaStops) {
        this.context = context;
        // Stored by reference; the adapter reads the caller's list directly.
        this.viaStops = viaStops;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtViaStop;

        ViewHolder(View itemView) {
            super(itemView);
            txtViaStop = itemView.findViewById(R.id.txt_via_stop);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.via_stops_list_item, parent, false));
        // The font is the same for every row, so it is applied when the holder is made, not on
        // each bind.
        holder.txtViaStop.setTypeface(UIStyleUtils.setSemiBoldFontType(context));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String summary = viaStops.get(position).getStopSummary();
        // Only null falls back; an empty summary shows as a blank row.
        holder.txtViaStop.setText(summary != null ? summary : context.getString(R.string.not_available));
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; rows follow its order.
        return viaStops.size();
    }
}
