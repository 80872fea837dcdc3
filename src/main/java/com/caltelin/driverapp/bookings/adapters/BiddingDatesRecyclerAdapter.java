/*
 * Keeps one selected index and a fetch flag shared by binding, clicks and resetAdapter(). A tap
 * stores the tapped index, raises the flag, rebinds every row and asks the fragment to reset its
 * page number. The next bind of the selected row then lowers the flag, requests that day's jobs
 * from the fragment and clears its list. resetAdapter() does the same for index 0 without touching
 * the page number.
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

import com.caltelin.driverapp.bookings.fragments.JobPoolFragment;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows each "yyyy-MM-dd" entry as its day of month and short weekday. The first bind of the
 * selected row after a date is picked (or the adapter is made or reset) fetches jobs for that day.
 */
public class BiddingDatesRecyclerAdapter extends RecyclerView.Adapter<BiddingDatesRecyclerAdapter.ViewHolder> {


    private final Context context;
    private final String[] datesList;
    Typeface mediumTypeFace, boldTypeFace;
    /**
     * Public, so code outside the adapter can read or change the highlighted index. Changing it
     * alone starts no fetch unless fetchRequired is also true.
     */
    public int selectedPosition;
    /**
     * Starts true so the first bind of the initially selected row loads its jobs.
     */
    boolean fetchRequired = true;
    /**
     * Appended to the row's date string to bound the fetch to that day. The window runs from
     * 00:00:00 to 23:59:00, marked as UTC by the Z.
     */
    String startTime = "T00:00:00Z";
    String endTime = "T23:59:00Z";
    JobPoolFragment jobPoolFragment;

    public BiddingDatesRecyclerAdapter(Context context,
                                       String[] datesLists, int selectedPosition, JobPoolFragment jobPoolFragment) {
        this.context = context;
        this.datesList = datesLists;
        this.selectedPosition = selectedPosition;
        this.jobPoolFragment = jobPoolFragment;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.txt_date)
        TextView txtDate;
        @BindView(R.id.txt_day)
        TextView txtDay;
        @BindView(R.id.dates_layout)
        LinearLayout datesLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bidding_filter_dates_list_recycler_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        mediumTypeFace = UIStyleUtils.setMediumFontType(context);
        boldTypeFace = UIStyleUtils.setBoldFontType(context);


        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.itemView.setTag(datesList[position]);


        try {
            viewHolder.txtDate.setTypeface(mediumTypeFace);
            viewHolder.txtDay.setTypeface(mediumTypeFace);

            final String dateString = this.datesList[position];


            // Only the first pattern parses. The other two format the parsed day as a two-digit
            // day of month and a short weekday name in the default locale. A string that does not
            // match yyyy-MM-dd throws at the parse, so neither the texts nor the click listener
            // get set, and the exception is only logged.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd");
            SimpleDateFormat sdf3 = new SimpleDateFormat("EEE");

            Date date = sdf1.parse(dateString);
            Date date3 = sdf1.parse(dateString);
            String monthDay = sdf2.format(date);
            String day = sdf3.format(date3);

            viewHolder.txtDate.setText(monthDay);
            viewHolder.txtDay.setText(day);


            // The listener captures the position at bind time. notifyDataSetChanged() rebinds
            // every row, so the captured positions stay current after each change. Tapping the
            // date that is already selected still raises the flag and fetches again.
            viewHolder.datesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition = position;
                    fetchRequired = true;
                    notifyDataSetChanged();


                    //to reset pageNo if date selected
                    jobPoolFragment.resetPageNoValue();
                }
            });


            // The fetch runs inside binding, once per pick, so a later rebind of the selected row
            // (scrolling back into view, any notify) keeps the loaded jobs.
            if (selectedPosition == position) {
                viewHolder.datesLayout.setBackground(context.getResources().getDrawable(R.drawable.custom_button_brand_bg));
                viewHolder.txtDay.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.txtDate.setTextColor(context.getResources().getColor(R.color.white));

                viewHolder.txtDate.setTypeface(boldTypeFace);
                viewHolder.txtDay.setTypeface(boldTypeFace);


                if (fetchRequired) {
                    // The flag is lowered before the fetch so a rebind of this row while the
                    // request runs does not fetch a second time.
                    fetchRequired = false;
                    String lastStartTimeDate = dateString + startTime;
                    String lastEndTimeDate = dateString + endTime;
                    if (jobPoolFragment != null) {
                        jobPoolFragment.fetchFilteredJobs(lastStartTimeDate, lastEndTimeDate);
                    }

                    jobPoolFragment.clearList();
                }


            } else {
                // Every other row is reset to the plain look, because a recycled holder may still
                // carry the highlight from a previously selected position.
                viewHolder.datesLayout.setBackground(null);
                viewHolder.txtDay.setTextColor(context.getResources().getColor(R.color.rgb_153_153_153));
                viewHolder.txtDate.setTextColor(context.getResources().getColor(R.color.rgb_153_153_153));
                viewHolder.txtDate.setTypeface(mediumTypeFace);
                viewHolder.txtDay.setTypeface(mediumTypeFace);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    //select the first item again
    public void resetAdapter(){
        // With an empty array no row is bound, so no fetch happens and the flag stays raised.
        selectedPosition = 0;
        fetchRequired = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datesList.length;
    }


}
