/*
 * Shows one booking to the driver and drives the first steps of starting, acknowledging or closing
 * it out. onCreate reads a serialized RideFlowDetails plus a list position and a "type" extra,
 * picks the history or standard layout, and init asks BookingsAPIPresenter for the full booking;
 * results come back through the ViewInteract callbacks, which hide the progress view and update
 * the screen. Starting a ride runs checkDriverStart, then a confirmation dialog, then
 * updateBookingStatus, then a second details fetch, and ends in navigateToRideFlow. The
 * rideFlowDetails field is shared across these steps and is pushed to the application instance for
 * later screens, while mBookingDetails holds the latest server copy. A local broadcast receiver
 * closes the screen when the shown booking is unallocated.
 */
package com.caltelin.driverapp.bookings.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.bookings.adapters.AdjustmentBreakupItemsRecyclerAdapter;
import com.caltelin.driverapp.bookings.adapters.BookingExtrasItemsRecyclerAdapter;
import com.caltelin.driverapp.bookings.adapters.ExpensesListRecyclerAdapter;
import com.caltelin.driverapp.bookings.adapters.ViaStopsRecyclerAdapter;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.fragments.AddExpenseFragment;
import com.caltelin.driverapp.bookings.fragments.SignatureBottomSheetDialog;
import com.caltelin.driverapp.bookings.models.Adjustment;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingExtras;
import com.caltelin.driverapp.bookings.models.BookingStop;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.adapters.VerticalSpaceItemDecoration;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.SignatureView;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the presenter's view. ViewInteract also declares callbacks for booking lists, expense
 * types, stops, ratings, flag-down and offers, which are left empty here because this screen never
 * makes the matching calls.
 */
public class BookingDetailsActivity extends BaseActivity implements BookingsAPIPresenter.ViewInteract {
    @BindView(R.id.toolbar_booking_details)
    Toolbar toolbar;
    @BindView(R.id.img_progressBar)
    ProgressBar imgProgressBar;
    @BindView(R.id.img_flight)
    ImageView imgFlight;
    @BindView(R.id.img_notes)
    ImageView imgNotes;
    @BindView(R.id.txt_booking_date)
    TextView txtBookingDate;
    @BindView(R.id.txt_pickup_time)
    TextView txtPickupTime;
    /**
     * Despite its name, this view shows the payment category label chosen in setBookingData ("on
     * account", "cash", "card" or the raw method).
     */
    @BindView(R.id.txt_booking_type)
    TextView txtPaymentType;
    @BindView(R.id.btn_startRide)
    Button btnStartRide;
    @BindView(R.id.btn_ack)
    Button btnAck;
    @BindView(R.id.btn_addExpense)
    Button btnAddExpense;
    @BindView(R.id.lbl_pickup_time)
    TextView lblPickupTime;
    @BindView(R.id.lbl_passengerName)
    TextView lblPassengerName;
    @BindView(R.id.txt_passengerName)
    TextView txtPassengerName;
    @BindView(R.id.lbl_pickup)
    TextView lblPickup;
    @BindView(R.id.txt_pickup)
    TextView txtPickup;
    @BindView(R.id.lbl_flight_no)
    TextView lblFlightNo;
    @BindView(R.id.txt_flightNo)
    TextView txtFlightNo;
    @BindView(R.id.lbl_arriving_from)
    TextView lblArrivingFrom;
    @BindView(R.id.txt_arriving_from)
    TextView txtArrivingFrom;
    @BindView(R.id.lbl_drop)
    TextView lblDrop;
    @BindView(R.id.txt_drop)
    TextView txtDrop;
    @BindView(R.id.txt_notes)
    TextView txtNotes;
    @BindView(R.id.lbl_distance)
    TextView lblDistance;
    @BindView(R.id.txt_distance)
    TextView txtDistance;
    @BindView(R.id.lbl_payment_mode)
    TextView lblPaymentMode;
    @BindView(R.id.txt_payment_mode)
    TextView txtPaymentMode;
    @BindView(R.id.txtBookingLocalId)
    TextView txtBookingLocalId;
    @BindView(R.id.lbl_commission)
    TextView lblCommission;
    @BindView(R.id.txt_commission)
    TextView txtCommission;
    @BindView(R.id.main_layout)
    LinearLayout mainLayout;
    @BindView(R.id.flight_info_layout)
    LinearLayout flightInfoLayout;
    @BindView(R.id.notes_info_layout)
    LinearLayout notesInfoLayout;
    @BindView(R.id.lbl_notes)
    TextView lblNotes;
    @BindView(R.id.expenses_list_recyclerView)
    RecyclerView expensesListRecyclerView;
    @BindView(R.id.expenses_layout)
    LinearLayout expensesLayout;
    @BindView(R.id.button_layout)
    LinearLayout buttonLayout;
    @BindView(R.id.floating_btn_add_signature)
    FloatingActionButton floatingActionAddSignButton;
    @BindView(R.id.txt_add_signature)
    TextView txtAddSign;
    @BindView(R.id.lbl_signature)
    TextView lblSignature;
    @BindView(R.id.lbl_expenses)
    TextView lblExpenses;
    @BindView(R.id.add_signature_card_view)
    CardView signatureCardView;
    @BindView(R.id.expenses_card_view)
    CardView expensesCardView;
    @BindView(R.id.signature_img_view)
    ImageView signatureImgView;
    @BindView(R.id.signature_layout)
    LinearLayout signatureLayout;
    @BindView(R.id.via_layout)
    LinearLayout viaLayout;
    @BindView(R.id.via_stops_recycler_view)
    RecyclerView viaStopsRecyclerView;
    @BindView(R.id.txt_waiting_cost)
    TextView txtWaitingCost;
    @BindView(R.id.waiting_cost_layout)
    LinearLayout waitingCostLayout;
    @BindView(R.id.txt_vehicleType)
    TextView txtVehicleType;
    @BindView(R.id.lbl_vehicleType)
    TextView lblVehicleType;
    @BindView(R.id.booking_route_img)
    ImageView bookingRouteImg;
    @BindView(R.id.lbl_waiting_cost)
    TextView lblWaitingCost;
    @BindView(R.id.lbl_clientName)
    TextView lblClientName;
    @BindView(R.id.txt_clientName)
    TextView txtClientName;
    @BindView(R.id.lbl_passengersNo)
    TextView lblPassengersNo;
    @BindView(R.id.txt_passengersNo)
    TextView txtPassengersNo;
    @BindView(R.id.lbl_bagsNo)
    TextView lblBagsNo;
    @BindView(R.id.txt_bagsNo)
    TextView txtBagsNo;
    @BindView(R.id.lbl_waiting_time)
    TextView lblWaitingTime;
    @BindView(R.id.waiting_time_layout)
    RelativeLayout waitingTimeLayout;
    @BindView(R.id.bax_layout)
    LinearLayout baxLayout;
    @BindView(R.id.pax_layout)
    LinearLayout paxLayout;
    /**
     * The fields from here down to driverCommissionCard are not bound by ButterKnife.
     * setUpViewsForHistory looks them up, and only for the history type, so they stay null for
     * every other type and only history-only code may touch them.
     */
    TextView lblCostBeakDown;
    TextView lblActualCost;
    TextView txtActualCost;
    TextView lblTotalWaitingCost;
    TextView txtWaiting;
    TextView txtTotalWaitingCost;
    TextView lblTotal;
    TextView lblWaiting;
    TextView txtTotal;
    TextView lblDriverCommission;
    RecyclerView adjustmentsRecyclerView;
    RecyclerView extrasRecyclerView;
    CardView costBreakdownCard;
    CardView driverCommissionCard;
    /**
     * A new AddExpenseFragment is created on each tap of the add-expense button.
     */
    Fragment expenseFragment;
    SignatureView mSignatureView;
    /**
     * Holds the bytes last sent by uploadSignature so onSignatureUpload can draw the signature
     * without downloading it again. It must be set before the upload response arrives.
     */
    byte[] savedSignatureImage;
    /**
     * Log tag, used when the extras list is built in setUpCostBreakDown.
     */
    private static String TAG = "BookingDetailsActivity";
    @BindView(R.id.upcoming_booking_card_view_1)
    CardView upcomingBookingCardView1;
    @BindView(R.id.upcoming_booking_card_view_2)
    CardView upcomingBookingCardView2;
    ViaStopsRecyclerAdapter viaStopsRecyclerAdapter;
    Gson gson;
    BookingsAPIContract bookingsAPIContract;
    LoginResponse loginResponseData;
    SharedPreferencesRepository mPreferencesRepository;
    /**
     * The latest details from onSuccessBookingDetails. It is null until the first response, and
     * setToolbarTitle and the broadcast receiver both read it.
     */
    BookingDetails mBookingDetails;
    /**
     * Starts as the "bookings" intent extra. setBookingData copies server fields into it for
     * non-upcoming types, and navigateToRideFlow replaces it with a fresh object built from the
     * server details.
     */
    RideFlowDetails rideFlowDetails;
    ExpensesListRecyclerAdapter expensesListRecyclerAdapter;
    AdjustmentBreakupItemsRecyclerAdapter adjustmentBreakupItemsRecyclerAdapter;
    BookingExtrasItemsRecyclerAdapter extrasItemsRecyclerAdapter;

    NotificationBroadCastReceiver notificationBroadCastReceiver;
    String accessToken;
    String bookingId;
    /**
     * Defaults to an empty string so the equals checks below cannot throw when the extra is
     * missing. Only "history" and "upcoming" change behaviour. Any other value gets the standard
     * layout and skips both type branches in init.
     */
    String bookingType = "";
    /**
     * Index of this booking in the list it was opened from. For upcoming bookings only index 0
     * gets a start-ride button.
     */
    int position;
    /**
     * Decides what onSuccessBookingDetails does. While it is false the details are drawn on
     * screen; once the status update has succeeded the refetched details are handed to the ride
     * flow instead.
     */
    boolean isRideStarted = false;
    Typeface boldTypeFace;
    Typeface semiBoldTypeFace;
    Typeface regTypeFace;
    Typeface mediumTypeFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getApplicationInstance().getUtilsClassInstance().transparentStatusAndNavigation(this);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // The booking id is taken from this object rather than from its own extra, so the
                // "bookings" extra must be present whenever a bundle is supplied.
                rideFlowDetails = (RideFlowDetails) bundle.getSerializable("bookings");
                bookingId = rideFlowDetails.getId();
                position = bundle.getInt("position");
                bookingType = bundle.getString("type", "");
            }

            // The typefaces are loaded before setContentView because init, called further down,
            // runs setUpTypeFace and setUpViewsForHistory, and both apply them.
            boldTypeFace = UIStyleUtils.setBoldFontType(this);
            regTypeFace = UIStyleUtils.setRegularFontType(this);
            semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(this);
            mediumTypeFace = UIStyleUtils.setMediumFontType(this);

            // The layout must be chosen before ButterKnife.bind. Only the history layout contains
            // the cost-breakdown and commission views that setUpViewsForHistory looks up.
            if (bookingType.equals("history")) {
                setContentView(R.layout.activity_history_booking_details);
            } else {
                setContentView(R.layout.activity_booking_details);
            }
            ButterKnife.bind(this);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            // init has to run after bind because it changes the visibility of bound views and
            // sends the first details request.
            init();
            btnAddExpense.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The token and booking id go to the fragment as arguments. It replaces
                    // whatever is in expense_fragment_container, is tagged with its simple class
                    // name, and the transaction is recorded on the back stack.
                    expenseFragment = new AddExpenseFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("accessToken", accessToken);
                    bundle.putString("bookingId", bookingId);
                    expenseFragment.setArguments(bundle);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.expense_fragment_container, expenseFragment, expenseFragment.getClass()
                                    .getSimpleName()).addToBackStack(null).commit();
                }
            });
            floatingActionAddSignButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initSignatureView();
                }
            });
            btnStartRide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A driver whose status is "Offline" or "OnBreak" cannot start. Any other
                        // status moves on to the location check.
                        if (getApplicationInstance().getMobileState().getDriverStatus().equals("Offline") || getApplicationInstance()
                                .getMobileState().getDriverStatus().equals("OnBreak")) {
                            UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string
                                    .cannot_start_ride_offline));
                        } else {
                            // checkDriverStart needs the current coordinates as strings. Without a
                            // known location, only an error banner is shown and no request is
                            // sent.
                            if (getApplicationInstance().getLocation() != null) {
                                double latitude = getApplicationInstance().getLocation().getLatitude();
                                double longitude = getApplicationInstance().getLocation().getLongitude();
                                // This progress view is hidden again in onCanDriverStart or
                                // onCanDriverStartError.
                                UIStyleUtils.getInstance().showProgressingView(BookingDetailsActivity.this);
                                bookingsAPIContract.checkDriverStart(accessToken, bookingId, String.valueOf(latitude), String.valueOf(longitude));
                            } else {
                                UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.error_starting_ride));
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in this handler, such as a missing driver status, becomes
                        // the generic error banner.
                        e.printStackTrace();
                        UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.common_error_message));
                    }
                }
            });

            btnAck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only agreeing sends the acknowledgement. Cancel and deny just run the
                    // default behaviour.
                    UIStyleUtils.DialogActionCallBacks dialogActionCallBacks = new UIStyleUtils
                            .DialogActionCallBacks() {
                        @Override
                        public void onAgreed() {
                            super.onAgreed();
                            UIStyleUtils.getInstance().showProgressingView(BookingDetailsActivity.this);
                            // The reply arrives in onDriverAcknowledge, which hides this progress
                            // view.
                            bookingsAPIContract.acknowledgeBooking(accessToken, bookingId);
                        }

                        @Override
                        public void onCanceled() {
                            super.onCanceled();
                        }

                        @Override
                        public void onDenied() {
                            super.onDenied();
                        }
                    };
                    UIStyleUtils.showActionAlertDialog(BookingDetailsActivity.this, "Please Confirm", "On " +
                            "clicking this button, you are acknowledging the job.",
                            BookingDetailsActivity.this.getString(R.string.title_confirm), BookingDetailsActivity
                            .this.getString(R.string.title_cancel), dialogActionCallBacks);
                }
            });
        } catch (Exception e) {
            // A failure anywhere during setup is only printed, so the screen may stay open half
            // set up.
            e.printStackTrace();
        }
    }

    void init() {
        try {
            mPreferencesRepository = getApplicationInstance().getSharedPrefsInstance();
            // The presenter gets this activity as both context and callback target. It must exist
            // before any API call below.
            bookingsAPIContract = new BookingsAPIPresenter(this, this, getApplicationInstance());
            gson = new Gson();
            // The login response is stored as JSON text under "login_response". A
            // JsonSyntaxException while parsing it is the only exception caught in init, so any
            // other failure propagates to onCreate's catch.
            String data = mPreferencesRepository.getStringValue("login_response");
            this.loginResponseData = gson.fromJson(data, LoginResponse.class);
            accessToken = getApplicationInstance().getAccessToken();
            notificationBroadCastReceiver = new NotificationBroadCastReceiver();

            // The receiver is registered here and unregistered in onDestroy, so the two must stay
            // paired.
            LocalBroadcastManager.getInstance(this).registerReceiver(notificationBroadCastReceiver,
                    new IntentFilter("com.ukcbgroup.androidApp.driverapp.broadcast"));
            // History bookings cannot be started. Their extra views are looked up, and their
            // expenses are requested in parallel with the details.
            if (bookingType.equals("history")) {
                btnStartRide.setVisibility(View.GONE);
                setUpViewsForHistory();
                fetchDriverExpenses();
            } else if (bookingType.equals("upcoming")) {
                // Upcoming bookings cannot take expenses, so both the button and the expenses card
                // are hidden whatever the position.
                if (position == 0) {
                    btnStartRide.setVisibility(View.VISIBLE);
                } else {
                    btnStartRide.setVisibility(View.GONE);
                }
                btnAddExpense.setVisibility(View.GONE);
                expensesCardView.setVisibility(View.GONE);
            }

            // The progress view shown here is hidden in onSuccessBookingDetails or in
            // onFailureAPICall.
            UIStyleUtils.getInstance().showProgressingView(this);
            bookingsAPIContract.fetchBookingDetails(accessToken, bookingId);
            setUpTypeFace();

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the four typefaces to the bound views. Labels get regular, values mostly semi-bold,
     * date, time and commission bold, and buttons and section titles medium.
     */
    void setUpTypeFace() {
        txtBookingLocalId.setTypeface(semiBoldTypeFace);
        txtBookingDate.setTypeface(boldTypeFace);
        txtPickupTime.setTypeface(boldTypeFace);
        txtPaymentType.setTypeface(regTypeFace);
        lblPickupTime.setTypeface(regTypeFace);
        lblPassengerName.setTypeface(regTypeFace);
        txtPassengerName.setTypeface(semiBoldTypeFace);
        lblPickup.setTypeface(regTypeFace);
        txtPickup.setTypeface(semiBoldTypeFace);
        lblFlightNo.setTypeface(regTypeFace);
        txtFlightNo.setTypeface(semiBoldTypeFace);
        lblArrivingFrom.setTypeface(regTypeFace);
        txtArrivingFrom.setTypeface(semiBoldTypeFace);
        lblDrop.setTypeface(regTypeFace);
        txtDrop.setTypeface(semiBoldTypeFace);
        lblNotes.setTypeface(regTypeFace);
        txtNotes.setTypeface(semiBoldTypeFace);
        lblDistance.setTypeface(regTypeFace);
        txtDistance.setTypeface(semiBoldTypeFace);
        lblPaymentMode.setTypeface(regTypeFace);
        txtPaymentMode.setTypeface(semiBoldTypeFace);
        lblCommission.setTypeface(regTypeFace);
        txtCommission.setTypeface(boldTypeFace);
        btnStartRide.setTypeface(mediumTypeFace);
        btnAddExpense.setTypeface(mediumTypeFace);
        lblExpenses.setTypeface(mediumTypeFace);
        lblSignature.setTypeface(mediumTypeFace);
        txtAddSign.setTypeface(mediumTypeFace);
        lblVehicleType.setTypeface(regTypeFace);
        txtVehicleType.setTypeface(semiBoldTypeFace);
        btnAck.setTypeface(mediumTypeFace);
        lblWaitingCost.setTypeface(semiBoldTypeFace);
        txtWaitingCost.setTypeface(boldTypeFace);
        lblClientName.setTypeface(regTypeFace);
        txtClientName.setTypeface(semiBoldTypeFace);
        lblPassengersNo.setTypeface(regTypeFace);
        txtPassengersNo.setTypeface(semiBoldTypeFace);
        lblBagsNo.setTypeface(regTypeFace);
        txtBagsNo.setTypeface(semiBoldTypeFace);
    }

    /**
     * Looks up the history-only views by id and styles them. Called only from init for the history
     * type, it must run before setBookingData reaches setUpCostBreakDown or the commission card.
     */
    void setUpViewsForHistory() {
        costBreakdownCard = (CardView) findViewById(R.id.cost_breakdown_card);
        lblCostBeakDown = (TextView) findViewById(R.id.lbl_cost_break_down);
        lblActualCost = (TextView) findViewById(R.id.lbl_actual_cost);
        txtActualCost = (TextView) findViewById(R.id.txt_actual_cost);
        lblTotalWaitingCost = (TextView) findViewById(R.id.txt_total_waiting_time);
        txtTotalWaitingCost = (TextView) findViewById(R.id.txt_waiting_cost);
        lblTotal = (TextView) findViewById(R.id.lbl_total);
        txtTotal = (TextView) findViewById(R.id.txt_total);
        lblDriverCommission = (TextView) findViewById(R.id.lbl_driver_commission);
        adjustmentsRecyclerView = (RecyclerView) findViewById(R.id.adjustments_list_recyclerView);
        extrasRecyclerView = (RecyclerView) findViewById(R.id.extras_list_recyclerView);
        lblWaiting = (TextView) findViewById(R.id.lbl_waiting);
        txtWaiting = (TextView) findViewById(R.id.txt_waiting);
        driverCommissionCard = (CardView) findViewById(R.id.driver_commission_card);
        lblCostBeakDown.setTypeface(boldTypeFace);
        lblActualCost.setTypeface(regTypeFace);
        txtActualCost.setTypeface(boldTypeFace);
        lblTotalWaitingCost.setTypeface(regTypeFace);
        txtTotalWaitingCost.setTypeface(boldTypeFace);
        lblTotal.setTypeface(boldTypeFace);
        txtTotal.setTypeface(boldTypeFace);
        lblDriverCommission.setTypeface(boldTypeFace);
        lblCommission.setTypeface(semiBoldTypeFace);
        lblWaiting.setTypeface(regTypeFace);
        txtWaiting.setTypeface(boldTypeFace);
    }

    /**
     * The result lands in onSuccessBookingExpenses. No progress view is shown for this request.
     */
    public void fetchDriverExpenses() {
        bookingsAPIContract.getBookingExpenses(accessToken, bookingId);
    }

    /**
     * Finishes the activity directly instead of running the default back handling. The toolbar's
     * navigation button routes here too.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Shows the signature bottom sheet under the fragment tag "SignatureBottomSheet", passing
     * "bookingDetails" and null to its constructor.
     */
    void initSignatureView() {
        SignatureBottomSheetDialog signatureBottomSheetDialog = new SignatureBottomSheetDialog("bookingDetails", null);
        signatureBottomSheetDialog.show(getSupportFragmentManager(), "SignatureBottomSheet");
    }

    /**
     * The bytes are kept so the success path can render them locally. The progress view is hidden
     * in onSignatureUpload.
     */
    public void uploadSignature(byte[] signatureImage) {
        savedSignatureImage = signatureImage;
        UIStyleUtils.getInstance().showProgressingView(this);
        bookingsAPIContract.updatePassengerSignature(accessToken, bookingId, signatureImage);
    }

    /**
     * Not used by this screen.
     */
    @Override
    public void onAPISuccess() {

    }

    @Override
    public void onSuccessBookingsList(List<BookingsResponse> mBookingsList) {

    }

    /**
     * The same callback serves the first fetch and the refetch issued after the ride is marked en
     * route. isRideStarted decides which of the two it is.
     */
    @Override
    public void onSuccessBookingDetails(BookingDetails mBookingDetails) {
        this.mBookingDetails = mBookingDetails;
        UIStyleUtils.getInstance().hideProgressingView(this);
        mainLayout.setVisibility(View.VISIBLE);
        if (!isRideStarted) {
            setBookingData(mBookingDetails);
        } else {
            navigateToRideFlow(mBookingDetails);
        }
    }

    /**
     * Every failed call reported through this callback hides the progress view and opens the
     * shared error screen. errorMsg is not shown.
     */
    @Override
    public void onFailureAPICall(String errorMsg) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        FunctionUtils.getInstance().showErrorScreen(this, true);
    }

    /**
     * A null or empty list changes nothing, so the expenses card keeps the visibility the layout
     * or init gave it. A non-empty list shows the card and binds a vertical list.
     */
    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> mList) {
        if (mList != null) {
            if (mList.size() > 0) {
                expensesListRecyclerView.setVisibility(View.VISIBLE);
                expensesCardView.setVisibility(View.VISIBLE);
                expensesListRecyclerAdapter = new ExpensesListRecyclerAdapter(this, mList);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager
                        .VERTICAL, false);
                expensesListRecyclerView.setLayoutManager(layoutManager);
                expensesListRecyclerView.setAdapter(expensesListRecyclerAdapter);
            }
        }
    }

    /**
     * This and every callback below it down to onBookingOfferActionFailure is an empty
     * implementation.
     */
    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> mList) {
    }

    @Override
    public void onAddExpense(String response) {

    }

    @Override
    public void onAddStopSuccess() {

    }

    @Override
    public void onAmendStopSuccess() {

    }

    @Override
    public void onEditStopFailure() {

    }

    @Override
    public void onRatingPassenger(boolean ratingSuccess) {

    }

    @Override
    public void onCompleteAsDirectedBooking(String bookingStatus) {

    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete mFlagDownBookingCompleted) {

    }

    @Override
    public void onFlagDownBookingFailure(String errorMsg) {

    }

    @Override
    public void onFlagDownBookingUpdate(String bookingId) {

    }

    @Override
    public void onFlagDownBookingCreated(String bookingId) {

    }

    @Override
    public void onBookingOfferActionSuccess(String action) {

    }

    @Override
    public void onBookingOfferActionFailure(String offerAction, String errorMsg) {

    }

    /**
     * State for a booking that needs a signature and has none yet: the card with the add prompt
     * and button, without an image.
     */
    void showAddSignatureView() {
        signatureCardView.setVisibility(View.VISIBLE);
        signatureImgView.setVisibility(View.GONE);
        txtAddSign.setVisibility(View.VISIBLE);
        floatingActionAddSignButton.setVisibility(View.VISIBLE);
    }

    /**
     * State for a booking whose signature image is loaded: the card and image, without the add
     * prompt or button.
     */
    void showAddedSignatureView() {
        signatureCardView.setVisibility(View.VISIBLE);
        signatureImgView.setVisibility(View.VISIBLE);
        txtAddSign.setVisibility(View.GONE);
        floatingActionAddSignButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only Picasso requests tagged with this class, meaning the route image. The
        // signature image loads in setBookingData carry no tag.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationBroadCastReceiver);
        Picasso.with(this).cancelTag(BookingDetailsActivity.class);
    }

    @Override
    public void onSignatureUpload(String responseStatus) {
        try {
            UIStyleUtils.getInstance().hideProgressingView(this);
            // Any status text containing "Error" counts as a failure and is shown to the driver as
            // it is.
            if (responseStatus.contains("Error")) {
                UIStyleUtils.showBannerToast(getApplicationContext(), responseStatus);
            } else {
                // The saved bytes are decoded and scaled to 200×150 without filtering. If decoding
                // fails and returns null, the scaling call throws and the catch below leaves the
                // view unchanged.
                Bitmap bitmap = BitmapFactory.decodeByteArray(savedSignatureImage, 0, savedSignatureImage.length);
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 200, 150, false);
                signatureImgView.setImageBitmap(resizedBitmap);
                signatureImgView.setVisibility(View.VISIBLE);
                floatingActionAddSignButton.setVisibility(View.GONE);
                txtAddSign.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A true result asks for confirmation before marking the booking en route. A false result
     * shows the early-start message with a single OK button.
     */
    @Override
    public void onCanDriverStart(boolean canStart) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        if (canStart) {
            UIStyleUtils.DialogActionCallBacks dialogActionCallBacks = new UIStyleUtils.DialogActionCallBacks() {
                @Override
                public void onAgreed() {
                    super.onAgreed();
                    UIStyleUtils.getInstance().showProgressingView(BookingDetailsActivity.this);
                    // rideFlowDetails' id is the same value onCreate copied into bookingId. The
                    // reply comes to onBookingStatusSuccess or onBookingStatusFailure.
                    bookingsAPIContract.updateBookingStatus(accessToken, rideFlowDetails.getId(),
                            "EnRoute To Passenger");
                }

                @Override
                public void onCanceled() {
                    super.onCanceled();
                }

                @Override
                public void onDenied() {
                    super.onDenied();
                }
            };
            UIStyleUtils.showActionAlertDialog(this, "Are you sure?",
                    "This booking will be marked EnRoute.", getString(R.string.title_confirm),
                    getString(R.string.title_cancel), dialogActionCallBacks);
        } else {
            UIStyleUtils.showAlertDialog(this, getString(R.string.early_start_ride_msg),
                    "", getString(R.string.title_ok), "", false);
        }
    }

    @Override
    public void onCanDriverStartError() {
        UIStyleUtils.getInstance().hideProgressingView(this);
        UIStyleUtils.showBannerToast(getApplicationContext(), getString(R.string.common_error_message));
    }

    @Override
    public void onBookingStatusSuccess(String status) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        // Only the "EnRoute To Passenger" echo moves the flow forward. The booking is refetched so
        // the ride flow gets the server's current data.
        if (status.equals("EnRoute To Passenger")) {
            rideFlowDetails.setBookingStatus("OnRoute");
            UIStyleUtils.getInstance().showProgressingView(this);
            bookingsAPIContract.fetchBookingDetails(accessToken, bookingId);
            // This flag must be true by the time the refetched details arrive, so that
            // onSuccessBookingDetails navigates instead of redrawing.
            isRideStarted = true;
        }
    }

    @Override
    public void onBookingStatusFailure(String errorMsg) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        UIStyleUtils.showBannerToast(getApplicationContext(), errorMsg);
    }

    @Override
    public void onDriverAcknowledge(String response) {
        UIStyleUtils.getInstance().hideProgressingView(this);
        UIStyleUtils.showBannerToast(getApplicationContext(), response);
        // The button is hidden only when the reply text matches this message exactly. Any other
        // reply is shown as a banner and the button stays.
        if (response.equals("You have Acknowledged the job")) {
            btnAck.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the header between the add-expense label and "# " plus the local id. The false case
     * needs mBookingDetails to be loaded already.
     */
    public void setToolbarTitle(boolean addExpense) {
        if (addExpense) {
            txtBookingLocalId.setText(getString(R.string.label_add_expense));
        } else {
            txtBookingLocalId.setText("# " + mBookingDetails.getLocalId());
        }
    }

    void setBookingData(BookingDetails bookingDetails) {
        try {
            // Every type except upcoming, including the empty default, refreshes the intent's
            // RideFlowDetails with server values and republishes it on the application instance.
            if (!bookingType.equals("upcoming")) {
                rideFlowDetails.setFlagDown(bookingDetails.getFlagDown());
                rideFlowDetails.setSignatureRequired(bookingDetails.getSignatureRequired());
                rideFlowDetails.setPassengerSignatureImageUrl(bookingDetails.getPassengerSignatureImageUrl());
                rideFlowDetails.setPassenger(bookingDetails.getPassenger());
                rideFlowDetails.setPassengerNotificationPhone(bookingDetails.getPassengerNotificationPhone());
                rideFlowDetails.setSignatureRequired(bookingDetails.getSignatureRequired());
                rideFlowDetails.setAdjustments(bookingDetails.getAdjustments());
                rideFlowDetails.setWaitingTotal(bookingDetails.getWaitingTotal());
                rideFlowDetails.setExtras(bookingDetails.getExtras());
                rideFlowDetails.setWaitingTime(bookingDetails.getWaitingTime());
                getApplicationInstance().setRideFlowDetails(rideFlowDetails);
            }
            // The commission is still formatted further down, but its label and value stay hidden
            // on this screen.
            lblCommission.setVisibility(View.GONE);
            txtCommission.setVisibility(View.GONE);
            txtBookingLocalId.setText("# " + bookingDetails.getLocalId());
            if (bookingDetails.getPassenger() != null) {
                txtPassengerName.setText(bookingDetails.getPassenger()
                        .getFirstname() + " " + bookingDetails.getPassenger().getSurname());
            }


            // The acknowledge button appears only for an upcoming booking that is not Completed
            // (case-insensitive), whose hard-acknowledge flag is non-null and true, and whose
            // driverAck is non-null and false. If any value is null, the button keeps its layout
            // visibility.
            if (bookingType.equals("upcoming")) {
                if (bookingDetails.getDoesDriverHardAcknowledge() != null) {
                    if (!bookingDetails.getBookingStatus().equalsIgnoreCase("Completed")) {
                        if (bookingDetails.getDoesDriverHardAcknowledge()) {
                            if (bookingDetails.getDriverAck() != null) {
                                if (!bookingDetails.getDriverAck()) {
                                    btnAck.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                }
            }


            // The client name is shown for every type except history, and only when the server
            // sends one.
            if (!bookingType.equals("history")) {
                if (bookingDetails.getClientName() != null) {
                    lblClientName.setVisibility(View.VISIBLE);
                    txtClientName.setVisibility(View.VISIBLE);
                    txtClientName.setText(bookingDetails.getClientName());
                }
            }

            // Passenger and bag counts are shown only when present. Appending "" turns the number
            // into text.
            if (bookingDetails.getPax() != null) {
                paxLayout.setVisibility(View.VISIBLE);
                txtPassengersNo.setText(bookingDetails.getPax() + "");
            }
            if (bookingDetails.getBax() != null) {
                baxLayout.setVisibility(View.VISIBLE);
                txtBagsNo.setText(bookingDetails.getBax() + "");
            }
            if (bookingDetails.getVehicleType() != null) {
                txtVehicleType.setText(bookingDetails.getVehicleType());
            }
            // The route image is made square at the screen width. For example, a 1080 px wide
            // display gives a 1080×1080 image view.
            int width = getWindowManager().getDefaultDisplay().getWidth();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
            bookingRouteImg.setLayoutParams(params);

            // The load is tagged so onDestroy can cancel it. Both outcomes hide the spinner, and
            // an error swaps in the map placeholder, as does a null or empty URL.
            if (bookingDetails.getImageUrl() != null && !bookingDetails.getImageUrl().equals("")) {
                Picasso.with(this).load(bookingDetails.getImageUrl()).tag(BookingDetailsActivity.class).into
                        (bookingRouteImg, new Callback() {
                            @Override
                            public void onError() {
                                imgProgressBar.setVisibility(View.GONE);
                                bookingRouteImg.setImageResource(R.drawable.ic_map_placeholder);
                            }

                            @Override
                            public void onSuccess() {
                                imgProgressBar.setVisibility(View.GONE);
                            }
                        });
            } else {
                imgProgressBar.setVisibility(View.GONE);
                bookingRouteImg.setImageResource(R.drawable.ic_map_placeholder);
            }
            // The trailing Z is a quoted literal, so parsing and formatting both use the device's
            // default zone and the clock time is shown as sent. For example, a time part of
            // T14:05:00Z shows as 14:05. A parse failure goes to the catch at the end, which
            // closes the screen.
            SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            SimpleDateFormat parsedDate = new SimpleDateFormat("dd MMM yyyy");
            SimpleDateFormat parsedTime = new SimpleDateFormat("HH:mm");
            Date date = sdfInput.parse(bookingDetails.getBookedDateTime());
            String dateStr = parsedDate.format(date);
            String timeStr = parsedTime.format(date);
            txtBookingDate.setText(dateStr);
            txtPickupTime.setText(timeStr);
            // With two or more stops, the first is the pickup, the last is the drop, and any stops
            // between them are vias. For example, four stops give lastIndex 3 and vias at indices
            // 1 and 2.
            if (bookingDetails.getBookingStops() != null) {
                if (bookingDetails.getBookingStops().size() > 1) {
                    if (bookingDetails.getBookingStops().get(0).getStopSummary() != null) {
                        txtPickup.setText(bookingDetails.getBookingStops().get(0).getStopSummary());
                    } else {
                        txtPickup.setText(getString(R.string.not_available));
                    }
                    int lastIndex = bookingDetails.getBookingStops().size() - 1;
                    if (bookingDetails.getBookingStops().get(lastIndex).getStopSummary() != null) {
                        txtDrop.setText(bookingDetails.getBookingStops().get(lastIndex).getStopSummary());
                    } else {
                        txtDrop.setText(getString(R.string.not_available));
                    }
                    if (bookingDetails.getBookingStops().size() > 2) {
                        viaLayout.setVisibility(View.VISIBLE);
                        List<BookingStop> viaListStops = new ArrayList<>();
                        for (int i = 1; i < bookingDetails.getBookingStops().size() - 1; i++) {
                            viaListStops.add(bookingDetails.getBookingStops().get(i));
                        }
                        viaStopsRecyclerAdapter = new ViaStopsRecyclerAdapter(this, viaListStops);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager
                                .VERTICAL, false);
                        viaStopsRecyclerView.setLayoutManager(layoutManager);
                        // Adds 40 units of vertical space between via stop rows.
                        VerticalSpaceItemDecoration itemDecoration = new VerticalSpaceItemDecoration(40);
                        viaStopsRecyclerView.addItemDecoration(itemDecoration);
                        viaStopsRecyclerView.setAdapter(viaStopsRecyclerAdapter);
                    }
                } else {
                    // With exactly one stop, the drop reads "as directed" or "not available"
                    // depending on the asDirected flag. An empty stop list makes get(0) throw, and
                    // the catch closes the screen.
                    if (bookingDetails.getBookingStops().get(0).getStopSummary() != null) {
                        txtPickup.setText(bookingDetails.getBookingStops().get(0).getStopSummary());
                    } else {
                        txtPickup.setText(getResources().getString(R.string.not_available));
                    }
                    if (bookingDetails.getAsDirected()) {
                        txtDrop.setText(getResources().getString(R.string.label_as_directed));
                    } else {
                        txtDrop.setText(getResources().getString(R.string.not_available));
                    }
                }
            }

            // Applies only to history bookings that are not flag-downs. Flag-down history bookings
            // skip the expense, signature and cost sections below.
            if (bookingType.equals("history")) {
                if (!bookingDetails.getFlagDown()) {
                    if (bookingDetails.getJobClearDateTime() != null && !bookingDetails.getJobClearDateTime()
                            .equals("")) {
                        long minutesPassed = FunctionUtils.getInstance().calculateTimeDifferenceInMinutes
                                (bookingDetails.getJobClearDateTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                        // Expenses and new signatures are allowed only within 30 minutes of
                        // clearing the job. For example, a job cleared 45 minutes ago hides the
                        // add-expense button and shows only a signature that already exists. If
                        // the clear time is null or empty, none of this runs.
                        if (minutesPassed > 30) {
                            btnAddExpense.setVisibility(View.GONE);
                            if (bookingDetails.getPassengerSignatureImageUrl() != null && !bookingDetails
                                    .getPassengerSignatureImageUrl().equals("")) {
                                Picasso.with(this).load(bookingDetails.getPassengerSignatureImageUrl()).into
                                        (signatureImgView);
                                showAddedSignatureView();
                            }
                        } else {
                            btnAddExpense.setVisibility(View.VISIBLE);
                            if (bookingDetails.getPassengerSignatureImageUrl() != null && !bookingDetails
                                    .getPassengerSignatureImageUrl().equals("")) {
                                Picasso.with(this).load(bookingDetails.getPassengerSignatureImageUrl()).into
                                        (signatureImgView);
                                showAddedSignatureView();
                            } else if (bookingDetails.getSignatureRequired()) {
                                showAddSignatureView();
                            } else {
                                signatureCardView.setVisibility(View.GONE);
                            }
                        }
                    }
                    driverCommissionCard.setVisibility(View.GONE);
                    // The payment method here comes from rideFlowDetails, which came from the
                    // intent, not from the server copy. Cash bookings get the full cost breakdown,
                    // and others show only the waiting minutes when they are above zero, for
                    // example "12mins".
                    if (rideFlowDetails.getPaymentMethod().equalsIgnoreCase("Cash")) {
                        setUpCostBreakDown();
                    } else {
                        if (rideFlowDetails.getWaitingTime() > 0) {
                            lblWaiting.setVisibility(View.VISIBLE);
                            txtWaiting.setVisibility(View.VISIBLE);
                            txtWaiting.setText(rideFlowDetails.getWaitingTime() + "mins");
                        }
                    }
                }
            }
            // The distance is rounded to the nearest whole mile, so 3.6 shows as "4mi".
            int estimatedDistance = (int) Math.round(bookingDetails.getEstimatedDistance());
            txtDistance.setText(estimatedDistance + "mi");
            txtPaymentMode.setText(bookingDetails.getPaymentMethod());
            // "OnAccount" is matched ignoring case, but "Cash" and "Card" are case-sensitive
            // substring checks tried in that order. A method matching none is shown unchanged.
            if (bookingDetails.getPaymentMethod().equalsIgnoreCase("OnAccount")) {
                txtPaymentType.setText(getString(R.string.label_on_account));
            } else if (bookingDetails.getPaymentMethod().contains("Cash")) {
                txtPaymentType.setText(getString(R.string.label_cash_booking));
            } else if (bookingDetails.getPaymentMethod().contains("Card")) {
                txtPaymentType.setText(getString(R.string.label_card_booking));
            } else {
                txtPaymentType.setText(bookingDetails.getPaymentMethod());
            }
            if (bookingDetails.getDriverCommission() != null) {
                double commission = bookingDetails.getDriverCommission();
                // Formatted to two decimals after the pound symbol, so 12.5 becomes 12.50.
                // String.format uses the default locale, which may change the decimal separator.
                txtCommission.setText(getString(R.string.pound_symbol) + String.format("%.2f", commission));
            } else {
                txtCommission.setText(getString(R.string.not_available));
            }
            if (bookingDetails.getFlightInfo() != null) {
                flightInfoLayout.setVisibility(View.VISIBLE);
                txtFlightNo.setText(bookingDetails.getFlightInfo().getFlightNumber());
                txtArrivingFrom.setText(bookingDetails.getFlightInfo().getOrigin());
            }
            if (bookingDetails.getDriverNotes() != null && !bookingDetails.getDriverNotes().equals("")) {
                notesInfoLayout.setVisibility(View.VISIBLE);
                txtNotes.setText(bookingDetails.getDriverNotes());
            }
        } catch (Exception e) {
            // Any failure while filling the screen closes it and opens the shared error screen.
            e.printStackTrace();
            finish();
            FunctionUtils.getInstance().showErrorScreen(this, true);
        }
    }

    // Closes this screen when the shown booking gets unallocated
    private class NotificationBroadCastReceiver extends BroadcastReceiver {
        /**
         * Finishes only on an "unallocated" action whose bookingId matches the loaded booking,
         * ignoring case. A missing action, or a broadcast arriving before mBookingDetails is set,
         * throws inside the try and is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    String action = intent.getStringExtra("action");
                    if (action.equals("unallocated")) {
                        String bookingId = intent.getStringExtra("bookingId");
                        if (bookingId.equalsIgnoreCase(mBookingDetails.getId())) {
                            finish();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a fresh RideFlowDetails from the server details and publishes it on the application
     * instance. It passes the object under the same "bookings" key this activity reads, then
     * finishes so Back from the ride flow does not return here.
     */
    void navigateToRideFlow(BookingDetails bookingDetails) {
        try {
            rideFlowDetails = new RideFlowDetails();
            rideFlowDetails.setId(bookingDetails.getId());
            rideFlowDetails.setActualCost(bookingDetails.getActualCost());
            rideFlowDetails.setAsDirected(bookingDetails.getAsDirected());
            rideFlowDetails.setBookedDateTime(bookingDetails.getBookedDateTime());
            rideFlowDetails.setBookingStatus(bookingDetails.getBookingStatus());
            rideFlowDetails.setBookingStops(bookingDetails.getBookingStops());
            rideFlowDetails.setDriverNotes(bookingDetails.getDriverNotes());
            rideFlowDetails.setDriverCommission(bookingDetails.getDriverCommission());
            rideFlowDetails.setEstimatedDistance(bookingDetails.getEstimatedDistance());
            rideFlowDetails.setFlightInfo(bookingDetails.getFlightInfo());
            rideFlowDetails.setImageUrl(bookingDetails.getImageUrl());
            rideFlowDetails.setJobClearDateTime(bookingDetails.getJobClearDateTime());
            rideFlowDetails.setLocalId(bookingDetails.getLocalId());
            rideFlowDetails.setSignatureRequired(bookingDetails.getSignatureRequired());
            rideFlowDetails.setPaymentMethod(bookingDetails.getPaymentMethod());
            rideFlowDetails.setTenantId(bookingDetails.getTenantId());
            rideFlowDetails.setNextStop(bookingDetails.getNextStop());
            rideFlowDetails.setPassengerSignatureImageUrl(bookingDetails.getPassengerSignatureImageUrl());
            rideFlowDetails.setPassenger(bookingDetails.getPassenger());
            rideFlowDetails.setPassengerNotificationPhone(bookingDetails.getPassengerNotificationPhone());
            rideFlowDetails.setFlagDown(bookingDetails.getFlagDown());
            rideFlowDetails.setBookingEnRouteAfterAccept(bookingDetails.getBookingEnRouteAfterAccept());
            rideFlowDetails.setAdjustments(bookingDetails.getAdjustments());
            rideFlowDetails.setWaitingTotal(bookingDetails.getWaitingTotal());
            rideFlowDetails.setExtras(bookingDetails.getExtras());
            rideFlowDetails.setWaitingTime(bookingDetails.getWaitingTime());
            getApplicationInstance().setRideFlowDetails(rideFlowDetails);
            Intent intent = new Intent(this, RideFlowActivity.class);
            intent.putExtra("bookings", rideFlowDetails);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only for cash history bookings and needs the views from setUpViewsForHistory. The total
     * is the actual cost plus waiting (when above zero), plus non-zero extras, plus non-zero
     * adjustments. For example, 20.00 + 3.50 + 2.00 + 1.50 gives 27.00.
     */
    void setUpCostBreakDown() {
        try {
            costBreakdownCard.setVisibility(View.VISIBLE);
            driverCommissionCard.setVisibility(View.GONE);
            txtActualCost.setText(getString(R.string.pound_symbol) + String.format("%.2f", rideFlowDetails
                    .getActualCost()));
            double waiting = 0.0;
            double adjustments = 0.0;
            double extras = 0.0;
            if (rideFlowDetails.getWaitingTotal() != null) {
                if (rideFlowDetails.getWaitingTotal() > 0) {
                    waiting = rideFlowDetails.getWaitingTotal();
                    txtTotalWaitingCost.setText(getString(R.string.pound_symbol) + String.format("%.2f", waiting));
                    // For example, a waiting time of 12 gives "Total Waiting Cost (12mins)".
                    String label = "Total Waiting Cost (" + rideFlowDetails.getWaitingTime() + "mins)";
                    lblTotalWaitingCost.setText(label);
                } else {
                    lblTotalWaitingCost.setVisibility(View.GONE);
                    txtTotalWaitingCost.setVisibility(View.GONE);
                }
            } else {
                lblTotalWaitingCost.setVisibility(View.GONE);
                txtTotalWaitingCost.setVisibility(View.GONE);
            }

            if (rideFlowDetails.getExtras() != null) {
                List<BookingExtras> extrasList = new ArrayList<>();
                for (int i = 0; i < rideFlowDetails.getExtras().size(); i++) {
                    // Items with a zero or no amount are left out of both the shown list and the
                    // running sum.
                    if (rideFlowDetails.getExtras().get(i).getAmount() != null && rideFlowDetails.getExtras().get(i)
                            .getAmount() != 0.0) {
                        extras += rideFlowDetails.getExtras().get(i).getAmount();
                        extrasList.add(rideFlowDetails.getExtras().get(i));
                    }
                }
                // The extras list is shown only if at least one amount survives the filter. Their
                // sum has already gone into extras either way.
                if (extrasList.size() > 0) {
                    extrasRecyclerView.setVisibility(View.VISIBLE);
                    extrasItemsRecyclerAdapter = new BookingExtrasItemsRecyclerAdapter(this, extrasList, "history");
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager
                            .VERTICAL, false);
                    extrasRecyclerView.setLayoutManager(layoutManager);
                    VerticalSpaceItemDecoration itemDecoration = new VerticalSpaceItemDecoration(20);
                    extrasRecyclerView.addItemDecoration(itemDecoration);
                    extrasRecyclerView.setAdapter(extrasItemsRecyclerAdapter);
                    Log.i(TAG, "extras:" + extrasList.size());
                }
            }
            if (rideFlowDetails.getAdjustments() != null) {
                List<Adjustment> adjustmentList = new ArrayList<>();
                for (int i = 0; i < rideFlowDetails.getAdjustments().size(); i++) {
                    // Adjustments use the same non-null, non-zero filter as extras.
                    if (rideFlowDetails.getAdjustments().get(i).getAmount() != null && rideFlowDetails.getAdjustments()
                            .get(i).getAmount() != 0.0) {
                        adjustments += rideFlowDetails.getAdjustments().get(i).getAmount();
                        adjustmentList.add(rideFlowDetails.getAdjustments().get(i));
                    }
                }
                // The total is written in one of three branches. Adjustments are added only when
                // at least one survives the filter, and that branch formats with String.format
                // while the other two use convertToTwoDecimalDigits.
                if (adjustmentList.size() > 0) {
                    adjustmentBreakupItemsRecyclerAdapter = new AdjustmentBreakupItemsRecyclerAdapter(this,
                            adjustmentList, "history");
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager
                            .VERTICAL, false);
                    adjustmentsRecyclerView.setLayoutManager(layoutManager);
                    VerticalSpaceItemDecoration itemDecoration = new VerticalSpaceItemDecoration(20);
                    adjustmentsRecyclerView.addItemDecoration(itemDecoration);
                    adjustmentsRecyclerView.setAdapter(adjustmentBreakupItemsRecyclerAdapter);
                    double total = rideFlowDetails.getActualCost() + waiting + extras + adjustments;
                    txtTotal.setText(getString(R.string.pound_symbol) + String.format("%.2f", total));
                    adjustmentsRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    double total = rideFlowDetails.getActualCost() + waiting + extras;
                    txtTotal.setText(getString(R.string.pound_symbol) + FunctionUtils.getInstance()
                            .convertToTwoDecimalDigits(total));
                }

            } else {
                double total = rideFlowDetails.getActualCost() + waiting + extras;
                txtTotal.setText(getString(R.string.pound_symbol) + FunctionUtils.getInstance()
                        .convertToTwoDecimalDigits(total));
            }
        } catch (Exception e) {
            // A failure here is only printed, so the breakdown can be left partly filled.
            e.printStackTrace();
        }
    }
}
