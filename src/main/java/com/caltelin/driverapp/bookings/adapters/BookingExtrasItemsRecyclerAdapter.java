/*
 * Lists booking extras as priced rows. Fonts, colours and sizes depend only on the adapter's type,
 * so they are set once per holder in onCreateViewHolder. onBindViewHolder only writes the name and
 * the formatted amount. The list is kept by reference, so changes to it show only after the
 * adapter is notified.
 */
package com.caltelin.driverapp.bookings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.driverapp.bookings.models.BookingExtras;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.util.List;

/**
 * Shows booking extras as name and amount rows, styled like the adjustment rows: "history" gives
 * grey regular names, "ride_flow" larger text, any other type ("completion") the default sizes.
 */
public class BookingExtrasItemsRecyclerAdapter extends RecyclerView.Adapter<BookingExtrasItemsRecyclerAdapter.ViewHolder> {
    private final Context context;
    private final List<BookingExtras> extrasList;
    /**
     * Fixed at construction and compared by value, so a null type gets the medium font and default
     * sizes.
     */
    private final String type;

    public BookingExtrasItemsRecyclerAdapter(Context context, List<BookingExtras> extrasList, String type) {
        this.context = context;
        this.extrasList = extrasList;
        this.type = type;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtItem;
        final TextView txtCost;

        ViewHolder(View itemView) {
            super(itemView);
            txtItem = itemView.findViewById(R.id.txt_extra_name);
            txtCost = itemView.findViewById(R.id.txt_extra_cost);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.booking_extras_list_item, parent, false));
        if ("history".equals(type)) {
            holder.txtItem.setTypeface(UIStyleUtils.setRegularFontType(context));
            holder.txtItem.setTextColor(context.getResources().getColor(R.color.rgb_153_153_153));
        } else {
            holder.txtItem.setTypeface(UIStyleUtils.setMediumFontType(context));
            if ("ride_flow".equals(type)) {
                // Sizes are in scaled pixels, the unit setTextSize(float) uses.
                holder.txtItem.setTextSize(14f);
                holder.txtCost.setTextSize(16f);
            }
        }
        // The cost is bold for every type.
        holder.txtCost.setTypeface(UIStyleUtils.setBoldFontType(context));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BookingExtras extra = extrasList.get(position);
        holder.txtItem.setText(extra.getName());
        // Two decimals in the default locale, so an amount of 7.5 shows as the pound_symbol string
        // followed by 7.50.
        holder.txtCost.setText(context.getString(R.string.pound_symbol) + String.format("%.2f", extra.getAmount()));
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; an empty one shows no rows.
        return extrasList.size();
    }
}
