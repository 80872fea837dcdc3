/*
 * Shows job pool bids as cards in a RecyclerView and reports which card the driver taps. New lists
 * arrive through ListAdapter.submitList. JobPoolDiffCallback matches old and new items by id and
 * compares them with equals to decide which rows to rebind. onCreateViewHolder inflates a card and
 * gives its ViewHolder a callback that turns an adapter position back into a bid. A tap then hands
 * that bid, with the adapter's fixed category, to the listener. onBindViewHolder fills the pickup
 * time and date, price, vehicle type, first and last stop, extra stop count, notes icon and flight
 * number.
 */
package com.caltelin.driverapp.bookings.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltelin.driverapp.bookings.models.JobPoolBidding;
import com.caltelin.driverapp.bookings.models.JobsBookingStops;
import com.caltelin.driverapp.bookings.utils.JobPoolCategory;
import com.caltelin.driverapp.bookings.utils.OnItemSelectedListener;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JobPoolListAdapter extends ListAdapter<JobPoolBidding, JobPoolListAdapter.ViewHolder> {

    /**
     * Gets the tapped bid together with the category this adapter was built with.
     */
    public interface OnJobPoolBidSelectedListener {
        void onJobPoolBidSelected(JobPoolBidding jobPoolBidding, JobPoolCategory jobPoolCategory);
    }

    private final OnJobPoolBidSelectedListener listener;
    /**
     * Set once in the constructor. It is passed with every selection and exposed through
     * getJobPoolCategory.
     */
    private final JobPoolCategory jobPoolCategory;
    private final Context context;
    /**
     * Both formats use the device's default locale and time zone. They keep internal state while
     * formatting, and here they are only used from onBindViewHolder.
     */
    private final SimpleDateFormat outputFormat;
    private final SimpleDateFormat dateFormat;

    public JobPoolListAdapter(Context context, JobPoolCategory jobPoolCategory, OnJobPoolBidSelectedListener listener) {
        super(new JobPoolDiffCallback());
        this.context = context;
        this.listener = listener;
        this.jobPoolCategory = jobPoolCategory;
        outputFormat = new SimpleDateFormat("dd.MM.yy");
        // Matches timestamps with no zone part, so parsed times are read in the device's default
        // time zone.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    }


    public JobPoolCategory getJobPoolCategory() {
        return jobPoolCategory;
    }

    public void reset() {
        // A null list empties the adapter and removes every row. A later submitList fills it
        // again.
        submitList(null);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.booking_list_recycler_item, parent, false);
        // The callback looks up the item at tap time instead of capturing one. The same holder
        // therefore stays correct after it is recycled for another row.
        return new ViewHolder(v, position -> {
            listener.onJobPoolBidSelected(getItem(position), jobPoolCategory);
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JobPoolBidding jobPoolBidding = getItem(position);
        // Binding stops at the first exception, such as a null field. Fields after that point keep
        // whatever the recycled holder showed before.
        try {
            holder.txtUpcomingBookingPickupTime.setText(FunctionUtils.getInstance().getDateAndTimeFromTimeStamp(jobPoolBidding.getBookedDateTime(), true));


            String date = jobPoolBidding.getBookedDateTime();
            // parse only needs the leading text to match this pattern, so any extra fraction or
            // offset after the seconds is ignored. A null or unmatched date leaves the label blank.
            Date oneWayTripDate = date == null ? null : dateFormat.parse(date, new ParsePosition(0));
            // getTodayOrTomorrow returning an empty string means neither case applied. The branch
            // below then falls back to the day.month.two-digit-year format.
            String today_tomorrowDate = oneWayTripDate == null ? "" : FunctionUtils.getTodayOrTomorrow(oneWayTripDate);
            // Both branches set the label. Only the fallback changes the text first.
            if (today_tomorrowDate.equals("") && oneWayTripDate != null) {
                today_tomorrowDate = outputFormat.format(oneWayTripDate);
                holder.txtUpcomingBookingPickupDate.setText(today_tomorrowDate);
            } else {
                holder.txtUpcomingBookingPickupDate.setText(today_tomorrowDate);
            }

            // The amount is shown after the pound symbol with two decimals, so 12.5 becomes
            // "12.50". String.format uses the default locale, so some locales show a comma as the
            // separator.
            if (jobPoolBidding.getAmount() != null) {
                double payment;
                payment = jobPoolBidding.getAmount();
                holder.txtUpcomingBookingCommission.setText(context.getString(R.string.pound_symbol) + String.format("%.2f", payment));
            } else {
                holder.txtUpcomingBookingCommission.setText(context.getString(R.string.not_available));
            }
            holder.txtVehicleType.setAllCaps(true);
            holder.txtVehicleType.setText(jobPoolBidding.getVehicleType());

            // A null or empty stop list takes the final else branch instead. Both addresses then
            // read not available, and both postcodes and the stop counter are hidden.
            if (jobPoolBidding.getBookingStops() != null && !jobPoolBidding.getBookingStops().isEmpty()) {

                int lastStopIndex = 0;

                // A null as-directed flag counts as false.
                if (!Boolean.TRUE.equals(jobPoolBidding.getAsDirected())) {
                    // This is the index of the last stop. With one stop the source and destination
                    // both show stop 0.
                    lastStopIndex = jobPoolBidding.getBookingStops().size() - 1;
                    // Source label rule: use address1 when it is not blank. Otherwise use the part
                    // of the stop summary before its first comma, so "A, B, C" shows "A".
                    // Otherwise show not available.
                    if (jobPoolBidding.getBookingStops().get(0).getAddress1() != null) {
                        if (!jobPoolBidding.getBookingStops().get(0).getAddress1().trim().isEmpty()) {
                            holder.txtUpcomingBookingSource.setText(jobPoolBidding.getBookingStops().get(0).getAddress1());
                        } else {
                            if (jobPoolBidding.getBookingStops().get(0).getStopSummary() != null) {
                                String stopSummary = jobPoolBidding.getBookingStops().get(0).getStopSummary().split(",")[0];
                                holder.txtUpcomingBookingSource.setText(stopSummary);
                            } else {
                                holder.txtUpcomingBookingSource.setText(context.getString(R.string.not_available));
                            }
                        }
                    } else {
                        if (jobPoolBidding.getBookingStops().get(0).getStopSummary() != null) {
                            String stopSummary = jobPoolBidding.getBookingStops().get(0).getStopSummary().split(",")[0];
                            holder.txtUpcomingBookingSource.setText(stopSummary);
                        } else {
                            holder.txtUpcomingBookingSource.setText(context.getString(R.string.not_available));
                        }
                    }
                    // The destination uses the same rule as the source, but reads the last stop.
                    if (jobPoolBidding.getBookingStops().get(lastStopIndex).getAddress1() != null) {
                        if (!jobPoolBidding.getBookingStops().get(lastStopIndex).getAddress1().trim().isEmpty()) {
                            holder.txtUpcomingBookingDestination.setText(jobPoolBidding.getBookingStops().get(lastStopIndex).getAddress1());
                        } else {
                            if (jobPoolBidding.getBookingStops().get(lastStopIndex).getStopSummary() != null) {
                                String stopSummary = jobPoolBidding.getBookingStops().get(lastStopIndex).getStopSummary().split(",")[0];
                                holder.txtUpcomingBookingDestination.setText(stopSummary);
                            } else {
                                holder.txtUpcomingBookingDestination.setText(context.getString(R.string.not_available));
                            }
                        }
                    } else {
                        if (jobPoolBidding.getBookingStops().get(lastStopIndex).getStopSummary() != null) {
                            String stopSummary = jobPoolBidding.getBookingStops().get(lastStopIndex).getStopSummary().split(",")[0];
                            holder.txtUpcomingBookingDestination.setText(stopSummary);
                        } else {
                            holder.txtUpcomingBookingDestination.setText(context.getString(R.string.not_available));
                        }
                    }
                    // Each postcode is hidden when null and made visible again when present. A
                    // recycled card therefore never keeps the previous row's postcode showing.
                    if (jobPoolBidding.getBookingStops().get(0).getPostcode() != null) {
                        holder.txtUpcomingBookingSourcePostcode.setVisibility(View.VISIBLE);
                        holder.txtUpcomingBookingSourcePostcode.setText(jobPoolBidding.getBookingStops().get(0).getPostcode().toString());
                    } else {
                        holder.txtUpcomingBookingSourcePostcode.setVisibility(View.GONE);
                    }
                    if (jobPoolBidding.getBookingStops().get(lastStopIndex).getPostcode() != null) {
                        holder.txtUpcomingBookingDestinationPostcode.setVisibility(View.VISIBLE);
                        holder.txtUpcomingBookingDestinationPostcode.setText(jobPoolBidding.getBookingStops().get(lastStopIndex).getPostcode().toString());
                    } else {
                        holder.txtUpcomingBookingDestinationPostcode.setVisibility(View.GONE);
                    }
                } else {
                    // As-directed bookings show only the first stop. The destination shows the
                    // as-directed label, and its postcode is hidden.
                    if (jobPoolBidding.getBookingStops().get(0).getAddress1() != null) {
                        if (!jobPoolBidding.getBookingStops().get(0).getAddress1().trim().isEmpty()) {
                            holder.txtUpcomingBookingSource.setText(jobPoolBidding.getBookingStops().get(0).getAddress1());
                        } else {
                            if (jobPoolBidding.getBookingStops().get(0).getStopSummary() != null) {
                                String stopSummary = jobPoolBidding.getBookingStops().get(0).getStopSummary().split(",")[0];
                                holder.txtUpcomingBookingSource.setText(stopSummary);
                            } else {
                                holder.txtUpcomingBookingSource.setText(context.getString(R.string.not_available));
                            }
                        }
                    } else {
                        if (jobPoolBidding.getBookingStops().get(0).getStopSummary() != null) {
                            String stopSummary = jobPoolBidding.getBookingStops().get(0).getStopSummary().split(",")[0];
                            holder.txtUpcomingBookingSource.setText(stopSummary);
                        } else {
                            holder.txtUpcomingBookingSource.setText(context.getString(R.string.not_available));
                        }
                    }
                    if (jobPoolBidding.getBookingStops().get(0).getPostcode() != null) {
                        holder.txtUpcomingBookingSourcePostcode.setVisibility(View.VISIBLE);
                        holder.txtUpcomingBookingSourcePostcode.setText(jobPoolBidding.getBookingStops().get(0).getPostcode().toString());
                    } else {
                        holder.txtUpcomingBookingSourcePostcode.setVisibility(View.GONE);
                    }
                    holder.txtUpcomingBookingDestinationPostcode.setVisibility(View.GONE);
                    holder.txtUpcomingBookingDestination.setText(context.getString(R.string.label_as_directed));
                }

                // The counter counts stops beyond two, so 5 stops show "+ 3" and 2 stops hide it.
                // The same size minus two is used in both the as-directed and normal modes.
                if (jobPoolBidding.getBookingStops().size() > 2) {
                    int stopsCount = jobPoolBidding.getBookingStops().size();
                    holder.txtStopsCount.setVisibility(View.VISIBLE);
                    holder.txtStopsCount.setText("+ " + (stopsCount - 2));
                } else
                    holder.txtStopsCount.setVisibility(View.GONE);
            } else {
                holder.txtUpcomingBookingSource.setText(context.getString(R.string.not_available));
                holder.txtUpcomingBookingDestination.setText(context.getString(R.string.not_available));
                holder.txtUpcomingBookingSourcePostcode.setVisibility(View.GONE);
                holder.txtUpcomingBookingDestinationPostcode.setVisibility(View.GONE);
                holder.txtStopsCount.setVisibility(View.GONE);
            }
            // Any non-null notes value shows the icon, including an empty string.
            if (jobPoolBidding.getDriverNotes() != null) {
                holder.imgNotes.setVisibility(View.VISIBLE);
            } else
                holder.imgNotes.setVisibility(View.GONE);

            // Visibility depends on the flight info id, while the text comes from the flight
            // number.
            if (jobPoolBidding.getFlightInfoId() != null) {
                holder.flightInfoLayout.setVisibility(View.VISIBLE);
                holder.txtFlightNo.setText(jobPoolBidding.getFlightNumber().toString());
            } else
                holder.flightInfoLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            // Nothing is rethrown. One item that fails to bind is only logged, and the rest of the
            // list still binds.
            e.printStackTrace();
        }
    }

    /**
     * Items are matched by id, so getId must be non-null on the old item or equals throws. Items
     * that match by id but differ under equals are rebound in place instead of being removed and
     * re-added.
     */
    static class JobPoolDiffCallback extends DiffUtil.ItemCallback<JobPoolBidding> {
        @Override
        public boolean areItemsTheSame(JobPoolBidding oldItem, JobPoolBidding newItem) {
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(JobPoolBidding oldItem, JobPoolBidding newItem) {
            // If JobPoolBidding keeps Object's equals, this compares identity. Every newly built
            // object then counts as changed.
            return oldItem.equals(newItem);
        }
    }

    /**
     * Holds one card's views and applies its fonts. Card taps are forwarded as adapter positions
     * through the callback from onCreateViewHolder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.txt_upcoming_booking_pickup_time)
        TextView txtUpcomingBookingPickupTime;

        @BindView(R.id.txt_upcoming_booking_pickup_date)
        TextView txtUpcomingBookingPickupDate;

        @BindView(R.id.flight_info_layout)
        LinearLayout flightInfoLayout;

        @BindView(R.id.img_flight)
        ImageView imgFlight;

        @BindView(R.id.txt_flight_no)
        TextView txtFlightNo;

        @BindView(R.id.img_notes)
        ImageView imgNotes;

        @BindView(R.id.txt_upcoming_booking_commission)
        TextView txtUpcomingBookingCommission;

        @BindView(R.id.lbl_upcoming_booking_commission)
        TextView txtVehicleType;

        @BindView(R.id.txt_upcoming_booking_source)
        TextView txtUpcomingBookingSource;

        @BindView(R.id.txt_upcoming_booking_source_postcode)
        TextView txtUpcomingBookingSourcePostcode;

        @BindView(R.id.txt_stops_count)
        TextView txtStopsCount;

        @BindView(R.id.img_arrow)
        ImageView imgArrow;

        @BindView(R.id.txt_upcoming_booking_destination)
        TextView txtUpcomingBookingDestination;

        @BindView(R.id.txt_upcoming_booking_destination_postcode)
        TextView txtUpcomingBookingDestinationPostcode;

        @BindView(R.id.btn_startRide)
        Button btnStartRide;

        @BindView(R.id.upcoming_booking_card_view)
        CardView cardView;

        private final OnItemSelectedListener listener;

        public ViewHolder(View itemView, OnItemSelectedListener listener) {
            super(itemView);
            // The annotated fields stay null until this bind call, so the font setup below must
            // come after it.
            ButterKnife.bind(this, itemView);
            Typeface regularFont = UIStyleUtils.setRegularFontType(itemView.getContext());
            Typeface boldFont = UIStyleUtils.setBoldFontType(itemView.getContext());
            Typeface mediumFont = UIStyleUtils.setMediumFontType(itemView.getContext());
            Typeface semiBoldFont = UIStyleUtils.setSemiBoldFontType(itemView.getContext());

            txtUpcomingBookingPickupTime.setTypeface(boldFont);
            txtUpcomingBookingPickupDate.setTypeface(boldFont);
            txtUpcomingBookingCommission.setTypeface(boldFont);
            txtVehicleType.setTypeface(boldFont);
            txtUpcomingBookingSource.setTypeface(mediumFont);
            txtUpcomingBookingDestination.setTypeface(mediumFont);
            txtUpcomingBookingSourcePostcode.setTypeface(regularFont);
            txtUpcomingBookingDestinationPostcode.setTypeface(regularFont);
            btnStartRide.setTypeface(mediumFont);
            txtFlightNo.setTypeface(mediumFont);
            txtStopsCount.setTypeface(semiBoldFont);

            this.listener = listener;
            // Only the card itself takes taps. btnStartRide gets no listener here.
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is NO_POSITION while the row is being removed or the list is updating.
            // Skipping those taps keeps getItem from being asked for index -1.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemSelected(getAdapterPosition());
            }
        }
    }
}
