/*
 * Connects each field of the upcoming booking row's ViewHolder to its view by resource id. unbind
 * nulls every field, so the holder no longer keeps the row's views. One binding object serves one
 * holder, and unbind may be called only once.
 */
package com.caltelin.driverapp.bookings.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class BookingsRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BookingsRecyclerAdapter.ViewHolder target;

  public BookingsRecyclerAdapter$ViewHolder_ViewBinding(BookingsRecyclerAdapter.ViewHolder target, View source) {
    this.target = target;

    // Every lookup here is required: a missing id or a view of another class throws, with the
    // quoted field name in the message. A layout change must therefore keep all sixteen ids and
    // their view types.
    target.txtUpcomingBookingPickupTime = Utils.findRequiredViewAsType(source, R.id.txt_upcoming_booking_pickup_time, "field 'txtUpcomingBookingPickupTime'", TextView.class);
    target.txtUpcomingBookingPickupDate = Utils.findRequiredViewAsType(source, R.id.txt_upcoming_booking_pickup_date, "field 'txtUpcomingBookingPickupDate'", TextView.class);
    target.txtUpcomingBookingCommission = Utils.findRequiredViewAsType(source, R.id.txt_upcoming_booking_commission, "field 'txtUpcomingBookingCommission'", TextView.class);
    target.lblUpcomingBookingCommission = Utils.findRequiredViewAsType(source, R.id.lbl_upcoming_booking_commission, "field 'lblUpcomingBookingCommission'", TextView.class);
    target.txtUpcomingBookingSource = Utils.findRequiredViewAsType(source, R.id.txt_upcoming_booking_source, "field 'txtUpcomingBookingSource'", TextView.class);
    target.txtUpcomingBookingDestination = Utils.findRequiredViewAsType(source, R.id.txt_upcoming_booking_destination, "field 'txtUpcomingBookingDestination'", TextView.class);
    // Postcodes have their own views, apart from the source and destination texts.
    target.txtUpcomingBookingSourcePostcode = Utils.findRequiredViewAsType(source, R.id.txt_upcoming_booking_source_postcode, "field 'txtUpcomingBookingSourcePostcode'", TextView.class);
    target.txtUpcomingBookingDestinationPostcode = Utils.findRequiredViewAsType(source, R.id.txt_upcoming_booking_destination_postcode, "field 'txtUpcomingBookingDestinationPostcode'", TextView.class);
    target.imgFlight = Utils.findRequiredViewAsType(source, R.id.img_flight, "field 'imgFlight'", ImageView.class);
    target.txtFlightNo = Utils.findRequiredViewAsType(source, R.id.txt_flight_no, "field 'txtFlightNo'", TextView.class);
    target.imgNotes = Utils.findRequiredViewAsType(source, R.id.img_notes, "field 'imgNotes'", ImageView.class);
    target.imgArrow = Utils.findRequiredViewAsType(source, R.id.img_arrow, "field 'imgArrow'", ImageView.class);
    target.flightInfoLayout = Utils.findRequiredViewAsType(source, R.id.flight_info_layout, "field 'flightInfoLayout'", LinearLayout.class);
    // Bound as a Button, so the row's start-ride view must be a Button or a subclass.
    target.btnStartRide = Utils.findRequiredViewAsType(source, R.id.btn_startRide, "field 'btnStartRide'", Button.class);
    target.txtStopsCount = Utils.findRequiredViewAsType(source, R.id.txt_stops_count, "field 'txtStopsCount'", TextView.class);
    // The field name differs from the id; the lookup uses upcoming_booking_card_view and casts it
    // to CardView.
    target.cardView = Utils.findRequiredViewAsType(source, R.id.upcoming_booking_card_view, "field 'cardView'", CardView.class);
  }

  @Override
  public void unbind() {
    // Reads the target into a local before clearing the field, so the fields below can still be
    // nulled after this object drops it.
    BookingsRecyclerAdapter.ViewHolder target = this.target;
    // Null means unbind already ran; a second call throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Follows the order of the lookups in the constructor, setting each field to null so the
    // holder releases its views.
    target.txtUpcomingBookingPickupTime = null;
    target.txtUpcomingBookingPickupDate = null;
    target.txtUpcomingBookingCommission = null;
    target.lblUpcomingBookingCommission = null;
    target.txtUpcomingBookingSource = null;
    target.txtUpcomingBookingDestination = null;
    target.txtUpcomingBookingSourcePostcode = null;
    target.txtUpcomingBookingDestinationPostcode = null;
    target.imgFlight = null;
    target.txtFlightNo = null;
    target.imgNotes = null;
    target.imgArrow = null;
    target.flightInfoLayout = null;
    target.btnStartRide = null;
    target.txtStopsCount = null;
    target.cardView = null;
  }
}
