/*
 * Renders each booking as a card in a RecyclerView, showing pickup time and date, payment method,
 * vehicle type, first and last stop addresses and postcodes, an extra-stop count, and notes and
 * flight indicators. onCreateViewHolder builds the rows. onBindViewHolder then applies the shared
 * typefaces and passes the booking to setUpData, which fills the views and wires two click
 * handlers. Both handlers act on a RideFlowDetails copy of the booking: the start button marks it
 * OnRoute, stores it on the application object and reports it through eventListener, while a card
 * tap opens BookingDetailsActivity with it. The typeface fields are shared by all rows and are
 * loaded when holders are created, so binding relies on creation having run first.
 */
package com.caltelin.driverapp.bookings.adapters;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.activities.BookingDetailsActivity;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BookingsRecyclerAdapter extends RecyclerView.Adapter<BookingsRecyclerAdapter.ViewHolder> {
    /**
     * Holds the caller's list object itself, so a caller that changes the list must notify the
     * adapter.
     */
    private final List<BookingsResponse> upcomingBookingsList;
    /**
     * Application object used for strings, typefaces and starting activities, and to hand the ride
     * details on through setRideFlowDetails.
     */
    private final ApplicationClass context;
    /**
     * Compared with "upcoming" to decide whether the start button is toggled, and sent to the
     * details screen as the "type" extra; if it is null, the equals call throws, onBindViewHolder
     * catches it, and the row is left unbound.
     */
    String bookingsType;
    /**
     * Shared by every row and reassigned in onCreateViewHolder each time a holder is created, so
     * they are null until the first holder exists.
     */
    Typeface regTypeFace, boldTypeFace, mediumTypeFace, semiBoldTypeFace;
    long DURATION = 500;
    /**
     * Starts true and is cleared by the scroll listener on the first scroll state change.
     */
    boolean onAttach = true;
    /**
     * Overwritten on every bind, so it holds the most recently bound position rather than any
     * particular row's.
     */
    int position;
    eventListener eventListener;
    /**
     * Kept so that onDetachedFromRecyclerView removes the same listener instance that was added.
     */
    RecyclerView.OnScrollListener scrollListener;

    public BookingsRecyclerAdapter(ApplicationClass context, List<BookingsResponse> itemList, String type, BookingsRecyclerAdapter.eventListener listener) {
        this.context = context;
        this.upcomingBookingsList = itemList;
        this.bookingsType = type;
        this.eventListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.booking_list_recycler_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        // The typefaces are reloaded for each holder into the shared fields; setUpTypeface reads
        // them at bind time.
        regTypeFace = UIStyleUtils.setRegularFontType(context);
        boldTypeFace = UIStyleUtils.setBoldFontType(context);
        mediumTypeFace = UIStyleUtils.setMediumFontType(context);
        semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(context);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The tag exposes the bound booking to code that only has the row view.
        holder.itemView.setTag(upcomingBookingsList.get(position));
        this.position = position;
        try {
            final BookingsResponse bookings = upcomingBookingsList.get(position);

            // Only the first row of the upcoming list shows the start button, and reused holders
            // hide it again at other positions; for other list types the button's visibility is
            // not changed here.
            if(bookingsType.equals("upcoming")) {

                if(position == 0) {
                    holder.btnStartRide.setVisibility(View.VISIBLE);
                } else {
                    holder.btnStartRide.setVisibility(View.GONE);
                }
            }

            // Typefaces are applied on every bind because holders are reused.
            setUpTypeface(holder);
            setUpData(holder, bookings);


        } catch (Exception e) {
            // Any failure while binding is only logged, so views not yet set keep whatever they
            // showed before.
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Any scroll state change, including the start of a drag, clears onAttach; the listener
        // stays registered until detach.
        recyclerView.addOnScrollListener(scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                onAttach = false;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Removes the listener saved at attach time so the RecyclerView stops calling into a
        // detached adapter.
        recyclerView.removeOnScrollListener(scrollListener);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return upcomingBookingsList.size();
    }

    void setUpTypeface(ViewHolder holder) {
        holder.txtUpcomingBookingPickupTime.setTypeface(boldTypeFace);
        holder.txtUpcomingBookingPickupDate.setTypeface(boldTypeFace);
        holder.txtUpcomingBookingCommission.setTypeface(boldTypeFace);
        holder.lblUpcomingBookingCommission.setTypeface(boldTypeFace);
        holder.txtUpcomingBookingSource.setTypeface(mediumTypeFace);
        holder.txtUpcomingBookingDestination.setTypeface(mediumTypeFace);
        holder.txtUpcomingBookingSourcePostcode.setTypeface(regTypeFace);
        holder.txtUpcomingBookingDestinationPostcode.setTypeface(regTypeFace);
        holder.btnStartRide.setTypeface(mediumTypeFace);
        holder.txtFlightNo.setTypeface(mediumTypeFace);
        holder.txtStopsCount.setTypeface(semiBoldTypeFace);
    }

    void setUpData(final ViewHolder holder, final BookingsResponse bookings) {
        try {
            String addressToDisplay, dateInput, day;
            // The time text comes from FunctionUtils working on the raw timestamp, while the date
            // below is derived from the same value parsed here.
            holder.txtUpcomingBookingPickupTime.setText(FunctionUtils.getInstance().getDateAndTimeFromTimeStamp(bookings.getBookedDateTime(), true));
            dateInput = bookings.getBookedDateTime();
            // Expects a local timestamp with no zone or fraction. A null or unparseable value
            // leaves the date blank, as it leaves the time.
            SimpleDateFormat inputFormat  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // parse with a ParsePosition returns null instead of throwing on bad input, which is
            // what lets a bad value fall through to a blank date.
            Date date = dateInput == null ? null : inputFormat.parse(dateInput, new ParsePosition(0));
            // An empty result from getTodayOrTomorrow selects the numeric fallback below.
            day = date == null ? "" : FunctionUtils.getTodayOrTomorrow(date);
            if (day.equals("") && date != null) {
                // The fallback is two-digit day, month and year joined by dots.
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
                day = sdf.format(date);
                holder.txtUpcomingBookingPickupDate.setText(day);
            } else {
                holder.txtUpcomingBookingPickupDate.setText(day);
            }


            // The commission view shows the payment method, and its label shows the vehicle type.
            holder.txtUpcomingBookingCommission.setText(bookings.getPaymentMethod());
            // With no vehicle type, the label is blank.
            if(bookings.getVehicleType() != null) {
                holder.lblUpcomingBookingCommission.setText(bookings.getVehicleType());
            } else {
                holder.lblUpcomingBookingCommission.setText("");
            }

            // With no stops, the source and destination are not available and the stop count and
            // postcodes are hidden.
            if(bookings.getBookingStops() != null && !bookings.getBookingStops().isEmpty()) {

                // With two or more stops, the first stop is the source and the last is the
                // destination; stops between them are only counted.
                if(bookings.getBookingStops().size() > 1) {

                    // k indexes the last stop; with 4 stops, k is 3.
                    int k = bookings.getBookingStops().size() - 1;

                    // Each address uses address1 when it has non-blank text, otherwise the part of
                    // stopSummary before the first comma, otherwise the not-available string.
                    if (bookings.getBookingStops().get(0).getAddress1() != null) {
                        if (!bookings.getBookingStops().get(0).getAddress1().trim().isEmpty()) {
                            holder.txtUpcomingBookingSource.setText(bookings.getBookingStops().get(0).getAddress1());
                        } else {
                            if (bookings.getBookingStops().get(0).getStopSummary() != null) {
                                // A summary such as "A, B" gives "A", and a summary without commas
                                // is used whole.
                                String[] splitedSource = bookings.getBookingStops().get(0).getStopSummary().split(",");
                                addressToDisplay = splitedSource[0];
                                holder.txtUpcomingBookingSource.setText(addressToDisplay);
                            } else {
                                holder.txtUpcomingBookingSource.setText(context.getString(R.string.not_available));
                            }
                        }
                    } else {
                        if (bookings.getBookingStops().get(0).getStopSummary() != null) {
                            String[] splitedSource = bookings.getBookingStops().get(0).getStopSummary().split(",");
                            addressToDisplay = splitedSource[0];
                            holder.txtUpcomingBookingSource.setText(addressToDisplay);
                        } else {
                            holder.txtUpcomingBookingSource.setText(context.getString(R.string.not_available));
                        }
                    }
                    // The destination follows the same fallback order, using the last stop.
                    if (bookings.getBookingStops().get(k).getAddress1() != null) {
                        if (!bookings.getBookingStops().get(k).getAddress1().trim().isEmpty()) {
                            holder.txtUpcomingBookingDestination.setText(bookings.getBookingStops().get(k).getAddress1());
                        } else {
                            if (bookings.getBookingStops().get(k).getStopSummary() != null) {
                                String[] destination = bookings.getBookingStops().get(k).getStopSummary().split(",");
                                addressToDisplay = destination[0];
                                holder.txtUpcomingBookingDestination.setText(addressToDisplay);
                            } else {
                                holder.txtUpcomingBookingDestination.setText(context.getString(R.string.not_available));
                            }
                        }
                    } else {
                        if (bookings.getBookingStops().get(k).getStopSummary() != null) {
                            String[] destination = bookings.getBookingStops().get(k).getStopSummary().split(",");
                            addressToDisplay = destination[0];
                            holder.txtUpcomingBookingDestination.setText(addressToDisplay);
                        } else {
                            holder.txtUpcomingBookingDestination.setText(context.getString(R.string.not_available));
                        }
                    }

                    // The count leaves out the source and destination: 4 stops show "+ 2", and 2
                    // stops hide the count.
                    if(bookings.getBookingStops().size() > 2) {
                        int stopCount = bookings.getBookingStops().size();
                        holder.txtStopsCount.setVisibility(View.VISIBLE);
                        holder.txtStopsCount.setText("+ " + (stopCount - 2));
                    } else {
                        holder.txtStopsCount.setVisibility(View.GONE);
                    }
                    // Postcodes are hidden only when null; an empty postcode keeps the view
                    // visible with no text.
                    if (bookings.getBookingStops().get(0).getPostcode() != null) {
                        holder.txtUpcomingBookingSourcePostcode.setVisibility(View.VISIBLE);
                        holder.txtUpcomingBookingSourcePostcode.setText(bookings.getBookingStops().get(0).getPostcode());
                    } else {
                        holder.txtUpcomingBookingSourcePostcode.setVisibility(View.GONE);
                    }
                    if (bookings.getBookingStops().get(k).getPostcode() != null) {
                        holder.txtUpcomingBookingDestinationPostcode.setVisibility(View.VISIBLE);
                        holder.txtUpcomingBookingDestinationPostcode.setText(bookings.getBookingStops().get(k).getPostcode());
                    } else {
                        holder.txtUpcomingBookingDestinationPostcode.setVisibility(View.GONE);
                    }

                } else {

                    // One stop means there is no destination stop, so the label depends on the
                    // as-directed flag, and the stop count and destination postcode are hidden.
                    if(Boolean.TRUE.equals(bookings.getAsDirected())) {
                        // Boolean.TRUE.equals treats a null as-directed flag as false, so that
                        // case shows not-available.
                        holder.txtUpcomingBookingDestination.setText(context.getString(R.string.label_as_directed));
                    } else {
                        holder.txtUpcomingBookingDestination.setText(context.getString(R.string.not_available));
                    }
                    holder.txtStopsCount.setVisibility(View.GONE);
                    holder.txtUpcomingBookingDestinationPostcode.setVisibility(View.GONE);

                    // The source uses the same address1, stopSummary, not-available order as in
                    // the multi-stop branch.
                    if (bookings.getBookingStops().get(0).getAddress1() != null) {
                        if (!bookings.getBookingStops().get(0).getAddress1().trim().isEmpty()) {
                            holder.txtUpcomingBookingSource.setText(bookings.getBookingStops().get(0).getAddress1());
                        } else {
                            if (bookings.getBookingStops().get(0).getStopSummary() != null) {
                                String[] splitedSource = bookings.getBookingStops().get(0).getStopSummary().split(",");
                                addressToDisplay = splitedSource[0];
                                holder.txtUpcomingBookingSource.setText(addressToDisplay);
                            } else {
                                holder.txtUpcomingBookingSource.setText(context.getString(R.string.not_available));
                            }
                        }
                    } else {
                        if (bookings.getBookingStops().get(0).getStopSummary() != null) {
                            String[] splitedSource = bookings.getBookingStops().get(0).getStopSummary().split(",");
                            addressToDisplay = splitedSource[0];
                            holder.txtUpcomingBookingSource.setText(addressToDisplay);
                        } else {
                            holder.txtUpcomingBookingSource.setText(context.getString(R.string.not_available));
                        }
                    }
                    if (bookings.getBookingStops().get(0).getPostcode() != null) {
                        holder.txtUpcomingBookingSourcePostcode.setVisibility(View.VISIBLE);
                        holder.txtUpcomingBookingSourcePostcode.setText(bookings.getBookingStops().get(0).getPostcode());
                    } else {
                        holder.txtUpcomingBookingSourcePostcode.setVisibility(View.GONE);
                    }
                }


            } else {
                // Resetting the postcodes and the count matters here because a reused row may
                // still show them from an earlier booking.
                holder.txtUpcomingBookingSource.setText(context.getString(R.string.not_available));
                holder.txtUpcomingBookingDestination.setText(context.getString(R.string.not_available));
                holder.txtUpcomingBookingSourcePostcode.setVisibility(View.GONE);
                holder.txtUpcomingBookingDestinationPostcode.setVisibility(View.GONE);
                holder.txtStopsCount.setVisibility(View.GONE);
            }


            // Only null notes hide the icon; an empty notes string still shows it.
            if(bookings.getDriverNotes() != null) {
                holder.imgNotes.setVisibility(View.VISIBLE);
            } else {
                holder.imgNotes.setVisibility(View.GONE);
            }

            // The flight number text is set only when flight info exists; otherwise the whole
            // layout is hidden.
            if(bookings.getFlightInfo() != null) {

                holder.flightInfoLayout.setVisibility(View.VISIBLE);
                holder.txtFlightNo.setText(bookings.getFlightInfo().getFlightNumber());
            } else {
                holder.flightInfoLayout.setVisibility(View.GONE);
            }

            // A fresh details object is built on each bind and captured by both click handlers, so
            // a click acts on the booking bound at that moment.
            final RideFlowDetails details = new RideFlowDetails();
            details.setId(bookings.getId());
            details.setActualCost(bookings.getActualCost());
            details.setAsDirected(bookings.getAsDirected());
            details.setBookedDateTime(bookings.getBookedDateTime());
            details.setBookingStatus(bookings.getBookingStatus());
            details.setBookingStops(bookings.getBookingStops());
            details.setDriverNotes(bookings.getDriverNotes());
            details.setDriverCommission(bookings.getDriverCommission());
            details.setEstimatedDistance(bookings.getEstimatedDistance());
            details.setFlightInfo(bookings.getFlightInfo());
            details.setImageUrl(bookings.getImageUrl());
            details.setJobClearDateTime(bookings.getJobClearDateTime());
            details.setLocalId(bookings.getLocalId());
            details.setSignatureRequired(bookings.getSignatureRequired());
            details.setPaymentMethod(bookings.getPaymentMethod());
            details.setTenantId(bookings.getTenantId());
            details.setPassengerSignatureImageUrl(bookings.getPassengerSignatureImageUrl());

            holder.btnStartRide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The status changes on the shared details object before it is stored and
                    // reported, so a later card tap on this row passes the OnRoute copy to the
                    // details screen.
                    details.setBookingStatus("OnRoute");
                    context.setRideFlowDetails(details);

                    // The listener is called without a null check, so the constructor must receive
                    // a non-null listener for the button to work.
                    eventListener.onStartButtonClick(bookings.getId(), details);
                }
            });

            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, BookingDetailsActivity.class);
                    // putExtra accepts this object only if RideFlowDetails is Parcelable or
                    // Serializable.
                    i.putExtra("bookings", details);
                    // Read at click time, so it reflects moves since binding; it can be
                    // NO_POSITION (-1) while the row is being removed.
                    i.putExtra("position", holder.getAdapterPosition());
                    i.putExtra("type", bookingsType);
                    // Starting an activity from the application context, with no activity task at
                    // hand, requires FLAG_ACTIVITY_NEW_TASK.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.getApplicationContext().startActivity(i);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ButterKnife.bind looks the views up once per holder, so binding only sets their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txt_upcoming_booking_pickup_time)
        TextView txtUpcomingBookingPickupTime;
        @BindView(R.id.txt_upcoming_booking_pickup_date)
        TextView txtUpcomingBookingPickupDate;
        @BindView(R.id.txt_upcoming_booking_commission)
        TextView txtUpcomingBookingCommission;
        @BindView(R.id.lbl_upcoming_booking_commission)
        TextView lblUpcomingBookingCommission;
        @BindView(R.id.txt_upcoming_booking_source)
        TextView txtUpcomingBookingSource;
        @BindView(R.id.txt_upcoming_booking_destination)
        TextView txtUpcomingBookingDestination;
        @BindView(R.id.txt_upcoming_booking_source_postcode)
        TextView txtUpcomingBookingSourcePostcode;
        @BindView(R.id.txt_upcoming_booking_destination_postcode)
        TextView txtUpcomingBookingDestinationPostcode;
        @BindView(R.id.img_flight)
        ImageView imgFlight;
        @BindView(R.id.txt_flight_no)
        TextView txtFlightNo;
        @BindView(R.id.img_notes)
        ImageView imgNotes;
        @BindView(R.id.img_arrow)
        ImageView imgArrow;
        @BindView(R.id.flight_info_layout)
        LinearLayout flightInfoLayout;
        @BindView(R.id.btn_startRide)
        Button btnStartRide;
        @BindView(R.id.txt_stops_count)
        TextView txtStopsCount;
        @BindView(R.id.upcoming_booking_card_view)
        CardView cardView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Implemented by the screen that owns the list; called when the start button is tapped, after
     * the details are marked OnRoute and stored.
     */
    public interface eventListener {
        void onStartButtonClick(String bookingId, RideFlowDetails bookings);
    }
}
