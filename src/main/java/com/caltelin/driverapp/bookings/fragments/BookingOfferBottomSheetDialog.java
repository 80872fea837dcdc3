/*
 * Shows an incoming booking offer in a bottom sheet that the driver cannot swipe or tap away, and
 * lets them accept or reject it before it expires; after acceptance it offers to start the ride
 * now or later. On creation it reads the offer arguments, marks the offer read, fetches the
 * booking details, and starts a looping beep and a once-a-second countdown to the expiry time.
 * Every server call goes through the bookings presenter, and the presenter's callbacks on this
 * class move the flow on from one step to the next. The isRideStarted flag decides whether a
 * fetched booking is displayed or used to open the ride flow screen. Every dismissal notifies the
 * host listener and stops the timer, the progress dialog and the sound.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.bookings.activities.RideFlowActivity;
import com.caltelin.driverapp.bookings.adapters.ViaStopsRecyclerAdapter;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingStop;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.adapters.VerticalSpaceItemDecoration;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.SwipeButton;
import com.caltelin.driverapp.common.utils.SwipeButtonCustomItems;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the presenter's view interface so the presenter's callbacks drive the sheet's steps.
 * The host receives dismiss notices through onDismissListener, given either to the constructor or
 * taken from the activity in onCreate.
 */
public class BookingOfferBottomSheetDialog extends BottomSheetDialogFragment implements BookingsAPIPresenter.ViewInteract {

    private final static String TAG = BookingOfferBottomSheetDialog.class.getSimpleName();
    @BindView(R.id.txt_pickup_time)
    TextView txtPickupTime;
    @BindView(R.id.lbl_pickup_time)
    TextView lblPickupTime;
    @BindView(R.id.lbl_pickup)
    TextView lblPickup;
    @BindView(R.id.txt_pickup)
    TextView txtPickup;
    @BindView(R.id.lbl_drop)
    TextView lblDrop;
    @BindView(R.id.txt_drop)
    TextView txtDrop;
    @BindView(R.id.lbl_notes)
    TextView lblNotes;
    @BindView(R.id.txt_notes)
    TextView txtNotes;
    @BindView(R.id.lbl_new_booking)
    TextView lblNewBooking;
    @BindView(R.id.txt_loading)
    TextView txtLoading;
    @BindView(R.id.btnAccept)
    Button btnAccept;
    @BindView(R.id.btnReject)
    Button btnReject;
    @BindView(R.id.lbl_eta)
    TextView lblETA;
    @BindView(R.id.txt_eta)
    TextView txtETA;
    @BindView(R.id.txt_distance)
    TextView txtDistance;
    @BindView(R.id.lbl_payment_mode)
    TextView lblPaymentMode;
    @BindView(R.id.txt_payment_mode)
    TextView txtPaymentMode;
    @BindView(R.id.lbl_commission)
    TextView lblCommission;
    @BindView(R.id.txt_commission)
    TextView txtCommission;
    @BindView(R.id.lbl_passengersNo)
    TextView lblPassengersNo;
    @BindView(R.id.txt_passengersNo)
    TextView txtPassengersNo;
    @BindView(R.id.lbl_bagsNo)
    TextView lblBagsNo;
    @BindView(R.id.txt_bagsNo)
    TextView txtBagsNo;
    @BindView(R.id.button_layout)
    LinearLayout buttonLayout;
    @BindView(R.id.inner_layout)
    LinearLayout innerLayout;
    @BindView(R.id.content_layout)
    LinearLayout contentLayout;
    @BindView(R.id.img_loader)
    ProgressBar imgLoader;
    @BindView(R.id.routeImg)
    ImageView imgRoute;
    @BindView(R.id.bax_layout)
    LinearLayout baxLayout;
    @BindView(R.id.img_progressBar)
    ProgressBar progressBar;
    @BindView(R.id.start_ride_layout)
    RelativeLayout startRideLayout;
    @BindView(R.id.btnStartRide)
    SwipeButton btnStartRide;
    @BindView(R.id.btnStartLater)
    SwipeButton btnStartRideLater;
    @BindView(R.id.img_flight)
    ImageView imgFlight;
    @BindView(R.id.txt_flightNo)
    TextView txtFlightNo;
    @BindView(R.id.lbl_flight_no)
    TextView lblFlightNo;
    @BindView(R.id.map_layout)
    RelativeLayout mapLayout;
    @BindView(R.id.via_stops_recycler_view)
    RecyclerView viaStopsRecyclerView;
    @BindView(R.id.via_layout)
    LinearLayout viaLayout;
    @BindView(R.id.notes_info_layout)
    LinearLayout notesInfoLayout;
    @BindView(R.id.flight_info_layout)
    LinearLayout flightInfoLayout;
    @BindView(R.id.pax_layout)
    LinearLayout paxLayout;
    @BindView(R.id.img_notes)
    ImageView imgNotes;
    /**
     * Created only when the booking has more than two stops, to list the stops between pickup and
     * drop.
     */
    ViaStopsRecyclerAdapter viaStopsRecyclerAdapter;

    /**
     * Built in init and cleared in onDestroy, so any callback arriving after destruction that uses
     * it would find null.
     */
    BookingsAPIContract bookingsAPIContract;
    /**
     * The three localised action labels are loaded in onCreateView. The same string is sent as the
     * offer action and later compared with the action echoed to the success and failure callbacks,
     * which is how those callbacks tell accept, read and reject apart.
     */
    String offerAccepted;
    String offerRead;
    String offerRejected;
    Typeface boldTypeFace;
    Typeface regTypeFace;
    Typeface semiBoldTypeFace;
    Typeface mediumTypeFace;
    /**
     * One progress dialog is shared by every request here: each request shows it, and each result
     * callback dismisses it.
     */
    ProgressDialog mProgressDialog;

    LoginResponse loginResponseData;
    Gson gson;
    SharedPreferencesRepository mPreferencesRepository;
    /**
     * Counts down to the offer expiry; it is cancelled on dismissal, on destruction, and when the
     * countdown reaches zero.
     */
    Timer timer;
    /**
     * Obtained in setupDialog; onDestroy detaches the callback from it and clears it.
     */
    BottomSheetBehavior bottomSheetBehavior;
    BottomSheetBehavior.BottomSheetCallback bottomSheetCallback;
    /**
     * Created in init to loop the beep; stopSound releases it and sets it to null.
     */
    MediaPlayer mediaPlayer;
    SwipeButtonCustomItems swipeButtonSettings;
    SwipeButtonCustomItems rideLaterButtonSettings;
    /**
     * Built from the fetched booking in setUpRideFlowDetails; the accept success path reads its
     * en-route-after-accept flag.
     */
    RideFlowDetails rideFlowDetails;

    /**
     * False while the sheet only displays the offer; true once a start is confirmed or the booking
     * goes en route on accept. While true, the next fetched booking is used to navigate instead of
     * being shown.
     */
    boolean isRideStarted = false;
    /**
     * Set when the accept action succeeds.
     */
    boolean isOfferAccepted = false;

    ApplicationClass applicationClass;

    public String offerId;
    public String bookingId;
    public String accessToken;
    /**
     * Expiry timestamp in UTC, in the form yyyy-MM-dd'T'HH:mm:ss'Z', parsed by setUpTimer.
     */
    public String expiryTime;
    /**
     * Boxed so that null can mean no arguments were supplied. When a bundle exists, getInt and
     * getDouble return 0 for missing keys instead.
     */
    Integer pickupTime;
    Double pickupDistance;

    onDismissListener onDismiss;
    private Unbinder unbinder;

    /**
     * Keeps the host's dismiss listener; onDismiss calls it on every dismissal.
     */
    public BookingOfferBottomSheetDialog(onDismissListener onDismiss) {
        this.onDismiss = onDismiss;
    }

    /**
     * Android restores a shown sheet through this constructor after the activity is recreated;
     * onCreate then takes the host activity as the listener.
     */
    public BookingOfferBottomSheetDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the sheet's own dialog style before the dialog is created.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BiddingBottomSheetDialogStyle);
        applicationClass = (ApplicationClass) getActivity().getApplication();
        // When restored through the no-argument constructor, the listener is taken from the host
        // activity; the cast fails if that activity does not implement onDismissListener.
        if (onDismiss == null) onDismiss = (onDismissListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.booking_offer_bottom_sheet, container, false);
        // Binding must come before init, which uses the bound views straight away; the unbinder is
        // released in onDestroy.
        unbinder = ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Argument keys must match what the caller put in: offerId, bookingId, expires,
            // PickupTime and PickupDistance.
            offerId = bundle.getString("offerId");
            bookingId = bundle.getString("bookingId");
            expiryTime = bundle.getString("expires");
            pickupTime = bundle.getInt("PickupTime");
            pickupDistance = bundle.getDouble("PickupDistance");
        }

        // The labels are loaded before init, because init sends the read action with offerRead.
        offerAccepted = getActivity().getString(R.string.label_booking_offer_accept);
        offerRead = getActivity().getString(R.string.label_booking_offer_read);
        offerRejected = getActivity().getString(R.string.label_booking_offer_reject);

        init();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        playSound();
    }

    @Override
    public void onDestroy() {
        // Sound and timer are stopped first so no beep or tick outlives the fragment.
        stopSound();
        if (timer != null) {
            timer.cancel();
        }
        timer = null;

        // The swipe buttons are cleared before unbind, because unbinding nulls these bound view
        // fields.
        btnStartRide.removeSwipeButtonReferences();
        btnStartRideLater.removeSwipeButtonReferences();

        swipeButtonSettings = null;

        rideLaterButtonSettings = null;

        // The callback is detached before both fields are nulled, so the behaviour keeps no
        // reference to this fragment.
        bottomSheetBehavior.removeBottomSheetCallback(bottomSheetCallback);
        bottomSheetCallback = null;
        bottomSheetBehavior = null;

        bookingsAPIContract = null;

        unbinder.unbind();

        super.onDestroy();
    }

    @OnClick(R.id.btnReject)
    void rejectAction() {
        // Rejecting needs no driver status check, unlike accepting.
        rejectOffer();
    }

    @OnClick(R.id.btnAccept)
    void acceptAction() {
        try {
            // Accepting is refused while the mobile state reports the driver Offline, in any
            // letter case; any other status proceeds. An exception here, such as a missing mobile
            // state, is only printed, and nothing happens.
            if (!((ApplicationClass) getActivity().getApplication()).getMobileState().getDriverStatus().equalsIgnoreCase("Offline")) {

                acceptOffer();
            }else{
                UIStyleUtils.showBannerToast(requireContext(), getString(R.string.cannot_start_ride_offline));
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // With cancel turned off, the back key and outside taps cannot close the sheet; only the
        // code's own dismiss calls do.
        setCancelable(false);
        return super.onCreateDialog(savedInstanceState);
    }

    void init() {
        // Loads the fonts, then styles each label and value: labels regular, values semibold or
        // bold, buttons medium.
        boldTypeFace = UIStyleUtils.setBoldFontType(getActivity());
        regTypeFace = UIStyleUtils.setRegularFontType(getActivity());
        semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(getActivity());
        mediumTypeFace = UIStyleUtils.setMediumFontType(getActivity());

        txtPickupTime.setTypeface(boldTypeFace);
        lblPickupTime.setTypeface(regTypeFace);
        lblPickup.setTypeface(regTypeFace);
        txtPickup.setTypeface(semiBoldTypeFace);
        lblFlightNo.setTypeface(regTypeFace);
        txtFlightNo.setTypeface(semiBoldTypeFace);
        lblDrop.setTypeface(regTypeFace);
        txtDrop.setTypeface(semiBoldTypeFace);
        lblNotes.setTypeface(regTypeFace);
        txtNotes.setTypeface(semiBoldTypeFace);
        lblNewBooking.setTypeface(semiBoldTypeFace);
        txtLoading.setTypeface(mediumTypeFace);
        btnAccept.setTypeface(mediumTypeFace);
        btnReject.setTypeface(mediumTypeFace);
        lblETA.setTypeface(regTypeFace);
        txtETA.setTypeface(semiBoldTypeFace);
        txtDistance.setTypeface(semiBoldTypeFace);
        lblPaymentMode.setTypeface(regTypeFace);
        txtPaymentMode.setTypeface(semiBoldTypeFace);
        lblCommission.setTypeface(regTypeFace);
        txtCommission.setTypeface(boldTypeFace);
        lblPassengersNo.setTypeface(regTypeFace);
        txtPassengersNo.setTypeface(boldTypeFace);
        lblBagsNo.setTypeface(regTypeFace);
        txtBagsNo.setTypeface(boldTypeFace);

        // The presenter reports every result back to this fragment through the ViewInteract
        // callbacks.
        mPreferencesRepository = applicationClass.getSharedPrefsInstance();
        bookingsAPIContract = new BookingsAPIPresenter(getActivity(), this, applicationClass);
        mProgressDialog = new ProgressDialog(getActivity());

        //loading booking details and initiate a timer
        try {

            // Parses the stored login JSON into loginResponseData; the access token itself comes
            // from the application object.
            gson = new Gson();
            String loginResponse = mPreferencesRepository.getStringValue("login_response");
            loginResponseData = gson.fromJson(loginResponse, LoginResponse.class);
            accessToken = applicationClass.getAccessToken();

            // Marks the offer read as soon as the sheet opens; onBookingOfferActionFailure ignores
            // a failure of this action.
            bookingsAPIContract.bookingOfferAction(accessToken, offerId, offerRead);

            mProgressDialog.setMessage(getString(R.string.please_wait));
            // The dialog stays up until onSuccessBookingDetails or onFailureAPICall dismisses it.
            mProgressDialog.show();

            bookingsAPIContract.fetchBookingDetails(accessToken, bookingId);

            // Swiping the start button runs the start-ride check chain through startRide.
            swipeButtonSettings = new SwipeButtonCustomItems() {
                @Override
                public void onSwipeConfirm() {
                    startRide();
                }
            };

            rideLaterButtonSettings = new SwipeButtonCustomItems() {
                @Override
                public void onSwipeConfirm() {
                    // Start later closes the sheet and sends a local broadcast asking for a
                    // booking refresh, so the accepted booking can be started from elsewhere.
                    dismiss();
                    Intent refreshBookingIntent = new Intent("com.ukcbgroup.androidApp.driverapp.broadcast");
                    refreshBookingIntent.putExtra("broadcast_intent", "refresh_booking");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(refreshBookingIntent);

                }
            };

            // Styles and attaches both swipe buttons now, although they stay hidden until the
            // offer is accepted.
            setSwipeButton();

            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.beep);
            // Looping keeps the beep going until stopSound; playback starts in onResume.
            mediaPlayer.setLooping(true);

            // The pattern passed here must match the expiry string's format, otherwise parsing
            // throws and no countdown starts.
            setUpTimer(expiryTime, "yyyy-MM-dd'T'HH:mm:ss'Z'");

            // An exception anywhere in this block skips every step after it, for example the
            // timer, but the sheet is still shown.
            String displayDimensions[] = FunctionUtils.getInstance().getScreenResolution(getActivity()).split(",");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
        // Cancelling on outside touch is turned off here as well, alongside setCancelable(false)
        // in onCreateDialog.
        bottomSheetDialog.setContentView(R.layout.signature_bottom_sheet);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        try {
            // The dialog's behavior is read through its private field
            Field behaviorField = bottomSheetDialog.getClass().getDeclaredField("behavior");
            behaviorField.setAccessible(true);

            bottomSheetBehavior = (BottomSheetBehavior) behaviorField.get(bottomSheetDialog);
            // The sheet opens fully expanded, and dragging is turned off.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheetBehavior.setDraggable(false);

            bottomSheetCallback =
                    new BottomSheetBehavior.BottomSheetCallback() {
                        @Override
                        public void onStateChanged(@NonNull View bottomSheet, int newState) {
                            Log.i("onStateChanged", "" + newState);

                            // Any drag that still starts is snapped back to the expanded state, so
                            // the sheet cannot be pulled down.
                            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        }

                        @Override
                        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                        }
                    };
        } catch (NoSuchFieldException e) {
            // If the field cannot be read, bottomSheetBehavior stays null and the sheet keeps its
            // default behaviour.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts whole seconds from now until expiry and, if any remain, ticks once a second on the UI
     * thread, showing the remaining time on the Accept button. When the count reaches zero, it
     * closes the sheet.
     */
    void setUpTimer(String expires, String format) {
        try {
            // The expiry string ends in a literal Z, so the UTC zone has to be set on the parser
            // for the time to be read as UTC.
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC")); // UTC time zone

            SimpleDateFormat sdfLocal = new SimpleDateFormat(format);
            sdfLocal.setTimeZone(TimeZone.getDefault()); // Local time zone
            // Formatting in the device zone and parsing back with the same zone yields the parsed
            // instant again, so localDate holds the expiry moment.
            String localTime = sdfLocal.format(sdf.parse(expires));

            Date localDate = sdfLocal.parse(localTime);

            Log.i(TAG, "local time" + localDate);
            Date currentDate = new Date();
            Log.i(TAG, "current time" + currentDate);
            long difference = localDate.getTime() - currentDate.getTime();//in milliseconds
            // Integer division truncates: a difference of 29,500 ms gives 29 seconds. A past
            // expiry gives zero or a negative count.
            int seconds = (int) (difference / 1000);// total number of seconds..
            Log.i(TAG, "seconds diff" + seconds);

            // A non-daemon timer thread; it is created even when no task is scheduled.
            timer = new Timer(false);
            final int time = seconds;

            // When the offer has already expired, no countdown runs and the sheet stays open until
            // the driver acts or an API failure closes it.
            if (seconds > 0) {
                TimerTask timerTask = new TimerTask() {

                    int timeRemaining = time;
                    @Override
                    public void run() {
                        try {
                            // Timer tasks run on a background thread, so view changes are posted
                            // to the UI thread. If the fragment is detached, getActivity is null,
                            // and the resulting exception is caught and printed.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {


                                        // Example: with 30 seconds left, the first tick after one
                                        // second shows Accept (29s), the 29th shows Accept (1s),
                                        // and the 30th reaches zero, cancels the timer and closes
                                        // the sheet.
                                        --timeRemaining;
                                        if (timeRemaining <= 0) {
                                            timer.cancel();
                                            dismiss();
                                        } else {
                                            btnAccept.setText("Accept (" + timeRemaining + "s)");
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The first run comes after a one-second delay, then once every second.
                timer.scheduleAtFixedRate(timerTask, 1000, 1000);
            }

        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the loading views with the content, fills in the booking fields, and stores the
     * ride data in the application object for later screens.
     */
    void loadBottomSheetData(BookingDetails bookingDetails) {
        contentLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        txtLoading.setVisibility(View.GONE);
        try {
            // Done first, so the ride data exist even if showing a later field throws.
            setUpRideFlowDetails(bookingDetails);

            // The 'Z' time is UTC, like the expiry, and is shown in the device zone. For example,
            // "...T09:30:00Z" displays as 10:30 in UK summer time.
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Throws ParseException if the booked time is not in the same UTC pattern as the
            // expiry; the remaining fields then stay unfilled.
            Date datetime = utcFormat.parse(bookingDetails.getBookedDateTime());
            SimpleDateFormat dateformat = new SimpleDateFormat("dd MMM yyyy");
            SimpleDateFormat timeformat = new SimpleDateFormat("HH:mm");

            String pickupDate = dateformat.format(datetime);
            String pickupTimeText = timeformat.format(datetime);
            txtPickupTime.setText(pickupTimeText);


            if (bookingDetails.getBookingStops() != null) {
                // For a fixed route, the first stop is the pickup and the last is the drop. A
                // single stop therefore shows the same summary in both. An empty list throws at
                // get(0), and the outer catch skips the rest.
                if (!bookingDetails.getAsDirected()) {
                    txtPickup.setText(bookingDetails.getBookingStops().get(0).getStopSummary());
                    int lastIndex = bookingDetails.getBookingStops().size() - 1;
                    txtDrop.setText(bookingDetails.getBookingStops().get(lastIndex).getStopSummary());
                    // Only the stops strictly between the first and the last are vias; for
                    // example, with four stops, indices 1 and 2 are listed.
                    if (bookingDetails.getBookingStops().size() > 2) {
                        List<BookingStop> viaStops = new ArrayList<>();
                        for (int i = 1; i < bookingDetails.getBookingStops().size() - 1; i++) {
                            viaStops.add(bookingDetails.getBookingStops().get(i));
                        }
                        viaStopsRecyclerAdapter = new ViaStopsRecyclerAdapter(getActivity(), viaStops);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        viaStopsRecyclerView.setLayoutManager(layoutManager);
                        // 40 is the vertical space passed to the decoration between via rows.
                        VerticalSpaceItemDecoration verticalSpaceItemDecoration = new VerticalSpaceItemDecoration(40);
                        viaStopsRecyclerView.addItemDecoration(verticalSpaceItemDecoration);
                        viaStopsRecyclerView.setAdapter(viaStopsRecyclerAdapter);
                    }
                } else {
                    // An as-directed booking has no fixed drop, so the drop field shows the
                    // as-directed label instead.
                    txtPickup.setText(bookingDetails.getBookingStops().get(0).getStopSummary());
                    txtDrop.setText(getString(R.string.label_as_directed));
                }
            }
            if (bookingDetails.getFlightInfo() != null) {
                // The flight icon is shown only when flight info exists, and the flight number is
                // filled in beside it.
                imgFlight.setVisibility(View.VISIBLE);
                txtFlightNo.setText(bookingDetails.getFlightInfo().getFlightNumber());
            }

            // With a bundle present, this is the supplied minutes value, or 0 when the key was
            // missing. NA appears only when no arguments were given.
            if (pickupTime != null)
                txtETA.setText(pickupTime + " mins");
            else
                txtETA.setText("NA");

            // The distance is printed as the raw double, for example (2.5 mi). A null or NaN value
            // hides the field.
            if (pickupDistance != null && !pickupDistance.isNaN()) {
                txtDistance.setText("(" + pickupDistance + " mi)");
            } else {
                txtDistance.setVisibility(View.GONE);
            }

            txtPaymentMode.setText(bookingDetails.getPaymentMethod());
            if (bookingDetails.getDriverCommission() != null) {
                double doubleCommission = bookingDetails.getDriverCommission();
                // Two decimals in the default locale, after the pound label: 12.5 becomes 12.50.
                txtCommission.setText(getString(R.string.pound_symbol) + String.format("%.2f", doubleCommission));
            } else {
                txtCommission.setText(getString(R.string.not_available));
            }
        } catch (ParseException exception) {
            exception.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on every dismissal, whether by expiry, reject, error, start later or navigation. It
     * notifies the host, stops the timer and sound, closes the progress dialog and resets the
     * start flag.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The listener must be set by now; onCreate sets it whenever the constructor did not.
        onDismiss.onOfferDialogDismissListener();

        dialog.cancel();

        if (timer != null) {
            timer.cancel();
        }
        mProgressDialog.dismiss();
        isRideStarted = false;
        stopSound();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Configures both swipe buttons with a background, a three-colour gradient with a
     * second-colour width of 60, and a drawable shown after confirmation. Start uses the primary
     * colours and start later uses greys. Each button is attached only when its view is bound.
     */
    void setSwipeButton() {
        try {
            swipeButtonSettings.setBackground(getActivity().getResources().getDrawable(R.drawable.custom_button_ride_action))
                    .setGradientColor1(getActivity().getResources().getColor(R.color.color_swipe_gradient))
                    .setGradientColor2(getActivity().getResources().getColor(R.color.colorPrimary))
                    .setGradientColor2Width(60)
                    .setGradientColor3(getActivity().getResources().getColor(R.color.colorPrimary))
                    .setPostConfirmationDrawable(getActivity().getResources().getDrawable(R.drawable.custom_button_ride_action));
            // Attaching hands the button the settings object, whose onSwipeConfirm then runs when
            // the swipe completes.
            if (btnStartRide != null) {
                btnStartRide.setSwipeButtonCustomItems(swipeButtonSettings, getActivity());
            }

            rideLaterButtonSettings.setBackground(getActivity().getResources().getDrawable(R.drawable.custom_button_ride_later))
                    .setGradientColor1(getActivity().getResources().getColor(R.color.light_white))
                    .setGradientColor2(getActivity().getResources().getColor(R.color.gray_view))
                    .setGradientColor2Width(60)
                    .setGradientColor3(getActivity().getResources().getColor(R.color.gray_view))
                    .setPostConfirmationDrawable(getActivity().getResources().getDrawable(R.drawable.custom_button_ride_later));
            if (btnStartRideLater != null) {
                btnStartRideLater.setSwipeButtonCustomItems(rideLaterButtonSettings, getActivity());
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method will set the ride flow details
     */
    void setUpRideFlowDetails(BookingDetails bookingData) {
        try {
            // Copies the booking's fields one by one into a new RideFlowDetails and stores it in
            // the application object, where the accept success path and the ride flow screen read
            // it.
            rideFlowDetails = new RideFlowDetails();

            rideFlowDetails.setId(bookingData.getId());
            rideFlowDetails.setActualCost(bookingData.getActualCost());
            rideFlowDetails.setAsDirected(bookingData.getAsDirected());
            rideFlowDetails.setBookedDateTime(bookingData.getBookedDateTime());
            rideFlowDetails.setBookingStatus(bookingData.getBookingStatus());
            rideFlowDetails.setBookingStops(bookingData.getBookingStops());
            rideFlowDetails.setDriverNotes(bookingData.getDriverNotes());
            rideFlowDetails.setDriverCommission(bookingData.getDriverCommission());
            rideFlowDetails.setEstimatedDistance(bookingData.getEstimatedDistance());
            rideFlowDetails.setFlightInfo(bookingData.getFlightInfo());
            rideFlowDetails.setImageUrl(bookingData.getImageUrl());
            rideFlowDetails.setJobClearDateTime(bookingData.getJobClearDateTime());
            rideFlowDetails.setLocalId(bookingData.getLocalId());
            rideFlowDetails.setSignatureRequired(bookingData.getSignatureRequired());
            rideFlowDetails.setPaymentMethod(bookingData.getPaymentMethod());
            rideFlowDetails.setTenantId(bookingData.getTenantId());
            rideFlowDetails.setNextStop(bookingData.getNextStop());
            rideFlowDetails.setPassengerSignatureImageUrl(bookingData.getPassengerSignatureImageUrl());

            rideFlowDetails.setPassenger(bookingData.getPassenger());
            rideFlowDetails.setPassengerNotificationPhone(bookingData.getPassengerNotificationPhone());
            rideFlowDetails.setFlagDown(bookingData.getFlagDown());
            rideFlowDetails.setBookingEnRouteAfterAccept(bookingData.getBookingEnRouteAfterAccept());
            rideFlowDetails.setAdjustments(bookingData.getAdjustments());
            rideFlowDetails.setWaitingTotal(bookingData.getWaitingTotal());
            rideFlowDetails.setExtras(bookingData.getExtras());
            rideFlowDetails.setWaitingTime(bookingData.getWaitingTime());

            // Replaces whatever ride data the application object held before.
            applicationClass.setRideFlowDetails(rideFlowDetails);
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Builds the same RideFlowDetails as setUpRideFlowDetails from the fresh booking, stores it,
     * and opens RideFlowActivity with the stored object in the bookings extra.
     */
    void navigateToRideFlow(BookingDetails bookingData) {
        try {
            rideFlowDetails = new RideFlowDetails();

            rideFlowDetails.setId(bookingData.getId());
            rideFlowDetails.setActualCost(bookingData.getActualCost());
            rideFlowDetails.setAsDirected(bookingData.getAsDirected());
            rideFlowDetails.setBookedDateTime(bookingData.getBookedDateTime());
            rideFlowDetails.setBookingStatus(bookingData.getBookingStatus());
            rideFlowDetails.setBookingStops(bookingData.getBookingStops());
            rideFlowDetails.setDriverNotes(bookingData.getDriverNotes());
            rideFlowDetails.setDriverCommission(bookingData.getDriverCommission());
            rideFlowDetails.setEstimatedDistance(bookingData.getEstimatedDistance());
            rideFlowDetails.setFlightInfo(bookingData.getFlightInfo());
            rideFlowDetails.setImageUrl(bookingData.getImageUrl());
            rideFlowDetails.setJobClearDateTime(bookingData.getJobClearDateTime());
            rideFlowDetails.setLocalId(bookingData.getLocalId());
            rideFlowDetails.setSignatureRequired(bookingData.getSignatureRequired());
            rideFlowDetails.setPaymentMethod(bookingData.getPaymentMethod());
            rideFlowDetails.setTenantId(bookingData.getTenantId());
            rideFlowDetails.setNextStop(bookingData.getNextStop());
            rideFlowDetails.setPassengerSignatureImageUrl(bookingData.getPassengerSignatureImageUrl());

            rideFlowDetails.setPassenger(bookingData.getPassenger());
            rideFlowDetails.setPassengerNotificationPhone(bookingData.getPassengerNotificationPhone());
            rideFlowDetails.setFlagDown(bookingData.getFlagDown());
            rideFlowDetails.setBookingEnRouteAfterAccept(bookingData.getBookingEnRouteAfterAccept());
            rideFlowDetails.setAdjustments(bookingData.getAdjustments());
            rideFlowDetails.setWaitingTotal(bookingData.getWaitingTotal());
            rideFlowDetails.setExtras(bookingData.getExtras());
            rideFlowDetails.setWaitingTime(bookingData.getWaitingTime());

            applicationClass.setRideFlowDetails(rideFlowDetails);

            // Uses getActivity, so the sheet must still be attached here; onSuccessBookingDetails
            // calls this right after dismiss.
            Intent rideFlowIntent = new Intent(getActivity(), RideFlowActivity.class);
            rideFlowIntent.putExtra("bookings", applicationClass.getRideFlowDetails());
            startActivity(rideFlowIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The host must be MainActivity, because of the cast. The sheet closes before the server
     * confirms; the result arrives in onBookingOfferActionSuccess or onBookingOfferActionFailure.
     */
    void rejectOffer() {
        ((MainActivity) getActivity()).removeBookingOfferObject();

        dismiss();
        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.show();
        bookingsAPIContract.bookingOfferAction(accessToken, offerId, offerRejected);
    }

    /**
     * Unlike reject, the sheet stays open, so the accept result can switch it to the start-ride
     * buttons or show a warning.
     */
    void acceptOffer() {

        ((MainActivity) getActivity()).removeBookingOfferObject();

        mProgressDialog.setMessage(getString(R.string.please_wait));
        mProgressDialog.show();
        bookingsAPIContract.bookingOfferAction(accessToken, offerId, offerAccepted);
    }

    /**
     * Raises the music stream to its maximum volume, with no flags so no volume UI appears, and
     * starts the looping beep if it is not already playing.
     */
    public void playSound() {
        try {
            AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            audio.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                    0);

            // Once stopSound has released and cleared the player, this call on null throws and is
            // caught below, so the beep does not start again on a later resume.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Stops and releases the player only while it is playing, then clears the field, so repeated
     * calls are harmless.
     */
    private void stopSound() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs the application's last known location. With it, the server is asked whether this
     * driver may start the booking from there; without it, an error banner is shown and nothing is
     * sent.
     */
    void startRide() {
        try {
            mProgressDialog.setMessage(getString(R.string.please_wait));
            mProgressDialog.show();
            if (applicationClass.getLocation() != null) {
                double lat = applicationClass.getLocation().getLatitude();
                double lng = applicationClass.getLocation().getLongitude();
                mProgressDialog.setMessage(getString(R.string.please_wait));
                mProgressDialog.show();
                //Check if the user can start the ride
                bookingsAPIContract.checkDriverStart(accessToken, bookingId, String.valueOf(lat), String.valueOf(lng));
            } else {
                UIStyleUtils.showBannerToast(requireContext(), getString(R.string.error_starting_ride));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shown when the offer was accepted while the driver is already on a job or clearing. Pressing
     * Done closes the sheet, so the ride is not started from here.
     */
    void showUserWarningDialog() {
        try {
            String message = getActivity().getString(R.string.accepted_offer_alert);
            UIStyleUtils.DialogActionCallBacks alertDialogListener = new UIStyleUtils.DialogActionCallBacks() {
                @Override
                public void onAgreed() {
                    super.onAgreed();

                    dismiss();
                }

                @Override
                public void onDenied() {
                    super.onDenied();
                }

                @Override
                public void onCanceled() {
                    super.onCanceled();
                }
            };
            // An empty string is passed as the negative button text.
            UIStyleUtils.showActionAlertDialog(getActivity(), "Alert", message,
                    "Done", "", alertDialogListener);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * These empty callbacks belong to the shared presenter interface; this sheet takes no action
     * on them.
     */
    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenseTypes) {

    }

    @Override
    public void onSuccessBookingsList(List<BookingsResponse> bookingsResponseList) {

    }

    /**
     * Handles both the first fetch and the fetch after a start. Before a start it fills the sheet.
     * After a start it opens the ride flow only when the status is OnRoute; any other status just
     * closes the sheet.
     */
    @Override
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {
        try {
            // Dismisses only while the owning activity is present and not finishing.
            if (mProgressDialog.getOwnerActivity() != null && !mProgressDialog.getOwnerActivity().isFinishing()) {
                mProgressDialog.dismiss();
            }
            if (isRideStarted) {
                if (bookingDetails.getBookingStatus().equals("OnRoute")){
                    dismiss();
                    navigateToRideFlow(bookingDetails);
                }
                else
                    dismiss();
            } else
                loadBottomSheetData(bookingDetails);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAddExpense(String responseMessage) {

    }

    @Override
    public void onFlagDownBookingCreated(String bookingId) {

    }

    @Override
    public void onFlagDownBookingUpdate(String responseMessage) {

    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingComplete) {

    }

    @Override
    public void onFlagDownBookingFailure(String message) {

    }

    @Override
    public void onRatingPassenger(boolean isRated) {

    }

    @Override
    public void onAddStopSuccess() {

    }

    @Override
    public void onAmendStopSuccess() {

    }

    /**
     * A successful status update to EnRoute To Passenger marks the ride started and fetches the
     * booking again; onSuccessBookingDetails then decides whether to navigate. Any other status
     * string only closes the progress dialog.
     */
    @Override
    public void onBookingStatusSuccess(String status) {
        try {
            mProgressDialog.dismiss();
            if (status.equals("EnRoute To Passenger")) {
                isRideStarted = true;
                mProgressDialog.setMessage(getString(R.string.please_wait));
                mProgressDialog.show();
                bookingsAPIContract.fetchBookingDetails(accessToken, bookingId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On success of checking if the driver is ready to start the ride
     */
    @Override
    public void onCanDriverStart(boolean canDriverStart) {
        // A positive check moves the booking to EnRoute To Passenger. A negative one shows the
        // early-start message, whose OK button closes the sheet.
        try {
            if (mProgressDialog.getOwnerActivity() != null && !mProgressDialog.getOwnerActivity().isFinishing()) {
                mProgressDialog.dismiss();
            }
            if (canDriverStart) {
                mProgressDialog.setMessage(getString(R.string.please_wait));
                mProgressDialog.show();
                bookingsAPIContract.updateBookingStatus(accessToken, bookingId, "EnRoute To Passenger");
            } else {
                showStartErrorDialog(getActivity(), "Booking Offers", getString(R.string.early_start_ride_msg), getString(R.string.title_ok));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * onError of checking if the driver is ready to start the ride
     */
    @Override
    public void onCanDriverStartError() {
        // On a failed check, only a banner is shown; the sheet stays open, so the driver can swipe
        // again.
        try {
            if (mProgressDialog.getOwnerActivity() != null && !mProgressDialog.getOwnerActivity().isFinishing()) {
                mProgressDialog.dismiss();
            }
            UIStyleUtils.showBannerToast(requireContext(), getString(R.string.common_error_message));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSignatureUpload(String imageUrl) {

    }

    @Override
    public void onCompleteAsDirectedBooking(String message) {

    }

    @Override
    public void onDriverAcknowledge(String message) {

    }

    @Override
    public void onEditStopFailure() {

    }

    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> expenses) {

    }

    /**
     * Any other API failure, including the details fetch, hides the loaders, shows a generic error
     * and closes the sheet.
     */
    @Override
    public void onFailureAPICall(String message) {
        try {
            mProgressDialog.dismiss();
            progressBar.setVisibility(View.GONE);
            txtLoading.setVisibility(View.GONE);
            UIStyleUtils.showBannerToast(requireContext(), getActivity().getString(R.string.common_error_message));
            dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onAPISuccess() {

    }

    /**
     * Tells the three actions apart by comparing the echoed label. Reject closes the sheet. Read
     * needs nothing. Accept stops the beep and picks the next step from the driver status and the
     * booking's en-route-after-accept flag.
     */
    @Override
    public void onBookingOfferActionSuccess(String action) {
        try {
            mProgressDialog.dismiss();
            if (action.equals(offerRejected)) {
                dismiss();
            } else if (action.equals(offerAccepted)) {
                isOfferAccepted = true;
                stopSound();

                // A driver reported as OnJob or Clearing gets the warning instead of the start
                // buttons.
                if (applicationClass.getMobileState().getDriverStatus().equals("OnJob") ||
                                        applicationClass.getMobileState().getDriverStatus().equals("Clearing")) {
                    showUserWarningDialog();
                } else {
                    // If the booking does not go en route on accept, the offer content is swapped
                    // for the start now and start later swipe buttons.
                    if (!rideFlowDetails.getBookingEnRouteAfterAccept()) {
                        startRideLayout.setVisibility(View.VISIBLE);
                        innerLayout.setVisibility(View.GONE);
                    } else {
                        // Otherwise the ride counts as started right away: the status is set to
                        // OnRoute locally and stored, and the refetched booking leads into the
                        // ride flow through onSuccessBookingDetails.
                        isRideStarted = true;
                        rideFlowDetails.setBookingStatus("OnRoute");
                        applicationClass.setRideFlowDetails(rideFlowDetails);
                        mProgressDialog.setMessage(getString(R.string.please_wait));
                        mProgressDialog.show();
                        bookingsAPIContract.fetchBookingDetails(accessToken, bookingId);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBookingOfferActionFailure(String action, String error) {
        try {
            mProgressDialog.dismiss();
            // A failed read mark is ignored so the offer stays on screen. A failed accept or
            // reject shows the server's error and closes the sheet.
            if (!action.equals(offerRead)) {
                UIStyleUtils.showBannerToast(requireContext(), error);
                dismiss();
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * A failed status update shows the server's message and closes the sheet.
     */
    @Override
    public void onBookingStatusFailure(String message) {

        try {

            if (mProgressDialog.getOwnerActivity() != null && !mProgressDialog.getOwnerActivity().isFinishing()) {
                mProgressDialog.dismiss();
            }
            UIStyleUtils.showBannerToast(requireContext(), message);
            dismiss();
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Builds an alert that cannot be cancelled. An empty message or title is left out, and the
     * positive button closes both the alert and the offer sheet.
     */
    void showStartErrorDialog(Context context, String title, String message, String btnText) {
        try {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
            if (!message.equals(""))
                mBuilder.setMessage(message);
            mBuilder.setCancelable(false)
                    .setPositiveButton(btnText, (dialogInterface, which) -> {
                        dialogInterface.cancel();
                        dismiss();
                    });

            AlertDialog confirmDialog = mBuilder.create();

            if (!title.equals(""))
                confirmDialog.setTitle(title);

            // The positive button exists only once the dialog is shown, so its colour is set after
            // show.
            confirmDialog.show();

            TextView tv = new TextView(context);
            tv.setText(title);
            tv.setTextSize(25);

            mBuilder.setCustomTitle(tv);

            Button positiveBtn = confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveBtn.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Implemented by the host, which is told each time the offer sheet closes.
     */
    public interface onDismissListener {
        void onOfferDialogDismissListener();
    }
}
