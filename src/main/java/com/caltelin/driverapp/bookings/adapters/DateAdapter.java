/*
 * Shows a list of date strings, each as a day of the month and a short weekday name, with one of
 * them highlighted as selected. A tap goes from the ViewHolder's click handler to the adapter's
 * callback, which redraws the old and new selected rows and passes the tapped date string to
 * OnDateItemSelectedListener. onItemSelected changes the selection the same way without notifying
 * the listener, and reset returns the selection to the first item. selectedItemPosition is the
 * state that binding and these selection paths share.
 */
package com.caltelin.driverapp.bookings.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltelin.driverapp.bookings.utils.OnItemSelectedListener;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class DateAdapter extends RecyclerView.Adapter<DateAdapter.ViewHolder> {

    /**
     * Filled with a copy of the constructor's array, so later changes to that array do not reach
     * the adapter.
     */
    private final ArrayList<String> dates = new ArrayList<String>();
    private final OnDateItemSelectedListener listener;
    private final Context context;
    private final Typeface mediumTypeFace, boldTypeFace;

    /**
     * The input pattern is yyyy-MM-dd; the outputs are the two-digit day and the short weekday
     * name, which SimpleDateFormat takes from the default locale.
     */
    SimpleDateFormat inputFormat, dateFormat, dayFormat;
    /**
     * Starts at the first item, so a new adapter shows item 0 highlighted; onItemSelected treats
     * -1 as no selection.
     */
    private int selectedItemPosition = 0;

    public DateAdapter(Context context, String[] dates, DateAdapter.OnDateItemSelectedListener listener) {
        this.dates.clear();
        this.dates.addAll(Arrays.asList(dates));
        this.listener = listener;
        this.context = context;
        mediumTypeFace = UIStyleUtils.setMediumFontType(context);
        boldTypeFace = UIStyleUtils.setBoldFontType(context);

        inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat = new SimpleDateFormat("dd");
        dayFormat = new SimpleDateFormat("EEE");
    }

    public void onItemSelected(int position) {

        // The old row is refreshed before the index moves, so it redraws without the highlight,
        // and the new row redraws with it; unlike a tap, this does not call the listener.
        if (selectedItemPosition != -1)
            notifyItemChanged(selectedItemPosition);

        selectedItemPosition = position;

        if (selectedItemPosition != -1)
            notifyItemChanged(selectedItemPosition);
    }

    private String getItem(int position) {
        return dates.get(position);
    }


    public String getSelectedItem() {
        // Needs the selection to lie within the list; -1 or an index past the end throws.
        return dates.get(selectedItemPosition);
    }

    public void reset() {
       selectedItemPosition = 0;
       // Redraws every row, since the previous selection is not tracked here.
       notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bidding_filter_dates_list_recycler_item, parent, false);
        return new ViewHolder(view, new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // The same two-step refresh as onItemSelected, followed by reporting the tapped
                // date string.
                notifyItemChanged(selectedItemPosition);
                selectedItemPosition = position;
                notifyItemChanged(selectedItemPosition);
                listener.OnDateItemSelected(getItem(position));
            }
        });

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        String date = dates.get(position);

        try {
            // For example, a value whose day is the 7th shows "07" above its short weekday name;
            // any parse failure blanks both texts.
            Date dt1 = inputFormat.parse(date);
            Date dt2 = inputFormat.parse(date);

            String dtString = dateFormat.format(dt1);
            String dayString = dayFormat.format(dt2);

            holder.txtDate.setText(dtString);
            holder.txtDay.setText(dayString);
        } catch (Exception ex) {
            holder.txtDate.setText("");
            holder.txtDay.setText("");
        }


        // Each bind resets the row's background, colours and typefaces, because holders are reused
        // at other positions.
        if (selectedItemPosition == position) {
            holder.datesLayout.setBackground(context.getResources().getDrawable(R.drawable.custom_button_brand_bg));
            holder.txtDay.setTextColor(context.getResources().getColor(R.color.white));
            holder.txtDate.setTextColor(context.getResources().getColor(R.color.white));
            holder.txtDate.setTypeface(boldTypeFace);
            holder.txtDay.setTypeface(boldTypeFace);
        } else {
            holder.datesLayout.setBackground(null);
            holder.txtDay.setTextColor(context.getResources().getColor(R.color.rgb_153_153_153));
            holder.txtDate.setTextColor(context.getResources().getColor(R.color.rgb_153_153_153));
            holder.txtDate.setTypeface(mediumTypeFace);
            holder.txtDay.setTypeface(mediumTypeFace);
        }
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.txt_date)
        TextView txtDate;
        @BindView(R.id.txt_day)
        TextView txtDay;
        @BindView(R.id.dates_layout)
        LinearLayout datesLayout;

        private final OnItemSelectedListener listener;

        public ViewHolder(View itemView, OnItemSelectedListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            this.listener = listener;
            datesLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION occurs while the row is being removed or before layout, and such taps
            // are ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                listener.onItemSelected(getAdapterPosition());
        }

    }

    public interface OnDateItemSelectedListener {
        void OnDateItemSelected(String filterValue);
    }
}
