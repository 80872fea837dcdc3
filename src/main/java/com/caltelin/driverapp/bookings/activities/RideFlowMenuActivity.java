/*
 * Shows the in-ride menu for the ride held by the application instance, and turns each card tap
 * into a screen change, a phone or SMS intent, or a booking API request. onCreate binds the views
 * and builds the presenter with this activity as its view. onResume re-reads the ride and mobile
 * state to choose which options are shown and whether the passenger card calls the passenger or
 * requests a callback. Handback and COA each go through a confirmation dialog, store the chosen
 * action in driverAction, and call the API at once or first report leftover waiting minutes if the
 * wait-time timer is running. Presenter results come back through the ViewInteract callbacks,
 * which hide the progress view and show a banner or, on a cancellation message, clear the ride and
 * return to MainActivity.
 */
package com.caltelin.driverapp.bookings.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.bookings.utils.BookingWaitTimeManager;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the presenter's view, so API results for requests started here arrive through the
 * overridden ViewInteract methods below.
 */
public class RideFlowMenuActivity extends BaseActivity
        implements BookingsAPIPresenter.ViewInteract {

    private static final String TAG = RideFlowMenuActivity.class.getSimpleName();
    private Unbinder unbinder;
    /**
     * Shared wait-time tracker taken from getInstance, so its started flag and last update time
     * are the same ones other screens see.
     */
    private BookingWaitTimeManager bookingWaitTimeManager;

    @BindView (R.id.img_back) ImageView imgBack;
    @BindView (R.id.txt_ride_details) TextView txtRideDetails;
    @BindView (R.id.txt_amend_stop) TextView txtAmendStop;
    @BindView (R.id.txt_add_stop) TextView txtAddStop;
    @BindView (R.id.txt_call_passenger) TextView txtCallPassenger;
    @BindView (R.id.txt_handback) TextView txtHandBack;
    @BindView (R.id.ride_details_card) RelativeLayout rideDetailsLayout;
    @BindView (R.id.amend_stop_card) RelativeLayout amendStopLayout;
    @BindView (R.id.add_stop_card) RelativeLayout addStopLayout;
    @BindView (R.id.call_passenger_card) RelativeLayout callPassengerLayout;
    @BindView (R.id.label_menu) TextView lblMenu;
    @BindView (R.id.hand_back_layout) RelativeLayout handBackLayout;
    @BindView (R.id.hand_back_card_view) CardView handBackCardView;
    @BindView (R.id.btn_COA) TextView btnCOA;
    @BindView (R.id.navigation_layout) LinearLayout navigationLayout;
    /**
     * Loaded once in onCreate. semiBoldTypeFace is also passed to the call dialog, so it must be
     * set before askConfirmationForCall runs.
     */
    Typeface semiBoldTypeFace, boldTypeface;


    BookingsAPIContract bookingsAPIContract;
    SharedPreferencesRepository mPreferencesRepository;
    /**
     * Replaced from the application instance in onCreate, onResume and callPassenger. Every
     * booking request here sends its id.
     */
    RideFlowDetails rideFlowDetails;


    /**
     * Set only in onResume from the mobile state's DriverConnect flag. It picks between
     * requestCallback and the call/SMS dialog when the passenger card is tapped.
     */
    boolean isDriverConnect= false;
    /**
     * Holds "COA" or "handback" from the confirmed dialog, so onSuccessBookingDetails knows which
     * request to send once the booking details come back.
     */
    String driverAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_flow_menu);

        // Binding must come before any use of the @BindView fields below, and the Unbinder is kept
        // so onDestroy can release it.
        unbinder = ButterKnife.bind(this);
        getApplicationInstance().getUtilsClassInstance().transparentStatusAndNavigation(this);

        bookingWaitTimeManager = BookingWaitTimeManager.getInstance(getApplicationContext());

        // One try block covers all setup, so an exception at any step skips every later step,
        // including creating the presenter and showing the handback card.
        try{
            mPreferencesRepository = getApplicationInstance().getSharedPrefsInstance();
            rideFlowDetails = getApplicationInstance().getRideFlowDetails();
            semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(this);
            boldTypeface = UIStyleUtils.setBoldFontType(this);

            lblMenu.setTypeface(boldTypeface);
            txtCallPassenger.setTypeface(semiBoldTypeFace);
            txtRideDetails.setTypeface(semiBoldTypeFace);
            txtHandBack.setTypeface(semiBoldTypeFace);
            txtAddStop.setTypeface(semiBoldTypeFace);
            txtAmendStop.setTypeface(semiBoldTypeFace);
            btnCOA.setTypeface(semiBoldTypeFace);

            // The presenter gets this activity as its view, which sends its responses back into
            // the callbacks in this class.
            bookingsAPIContract = new BookingsAPIPresenter(
                    getApplicationContext(),RideFlowMenuActivity.this,getApplicationInstance());

            // The handback card is only ever made visible here, never hidden. Its starting
            // visibility comes from the layout when mobile state is missing or handback is not
            // allowed.
            if(getApplicationInstance().getMobileState() != null)
                if(getApplicationInstance().getMobileState().getCanDriverHandback()) {
                    handBackCardView.setVisibility(View.VISIBLE);
                }
        }catch (Exception e){
            e.printStackTrace();
        }




    }



    @OnClick (R.id.img_back)
    void navigateBack(){
        // Closes only this menu and returns to whatever screen started it.
        finish();
    }

    @OnClick(R.id.ride_details_card)
    void viewRideDetails(){

        Intent bookingDetailsIntent = new Intent(getApplicationContext(), BookingDetailsActivity.class);
        // Passes the current ride object with type "ride_flow" and position 1 so
        // BookingDetailsActivity can tell this entry point apart.
        bookingDetailsIntent.putExtra("bookings",rideFlowDetails);
        bookingDetailsIntent.putExtra("type","ride_flow");
        bookingDetailsIntent.putExtra("position",1);
        startActivity(bookingDetailsIntent);

    }


    @OnClick(R.id.call_passenger_card)
    void initiateCallPassenger(){



            try {

                // The isDriverConnect value comes from the last onResume. Without mobile state it
                // stays false, so the driver gets the direct call/SMS dialog.
                if(isDriverConnect){
                    requestCallback();
                }else{
                    askConfirmationForCall();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }




    }

    @OnClick(R.id.amend_stop_card)
    void amendBookingStop(){

        try {
            // Amending needs more than one stop. With exactly one stop, or none, the driver sees
            // the cannot_amend alert instead.
            if(rideFlowDetails.getBookingStops().size() > 1){
                Intent amendBookingsIntent = new Intent(getApplicationContext(), AmendBookingStopsActivity.class);
                // The same AmendBookingStopsActivity serves both amend and add. The "type" extra,
                // label_amend here and label_add in addBookingStop, selects the mode.
                amendBookingsIntent.putExtra("type",getString(R.string.label_amend));
                startActivity(amendBookingsIntent);
            }else{

                UIStyleUtils.showAlertDialog(RideFlowMenuActivity.this,
                        "",
                        getString(R.string.cannot_amend),
                        getString(R.string.title_ok),
                        "",
                        false);


            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @OnClick(R.id.add_stop_card)
    void addBookingStop(){
        // Adding a stop has no stop-count check, unlike amendBookingStop.
        Intent amendBookingsIntent = new Intent(getApplicationContext(), AmendBookingStopsActivity.class);
        amendBookingsIntent.putExtra("type",getString(R.string.label_add));
        startActivity(amendBookingsIntent);
    }


    @OnClick(R.id.btn_COA)
    void initiateNoShow(){


        try {

            UIStyleUtils.DialogActionCallBacks dialogActionCallBacks = new UIStyleUtils.DialogActionCallBacks() {
                @Override
                public void onAgreed() {
                    super.onAgreed();
                    // The action is recorded before the request starts, because the wait-time path
                    // ends in onSuccessBookingDetails, which reads it to send the COA.
                    driverAction = "COA";
                    noShowBooking();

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

            UIStyleUtils.showActionAlertDialog(RideFlowMenuActivity.this,
                    getString(R.string.are_you_sure), "You want to No Show this Job ?",
                    getString(R.string.title_confirm), getString(R.string.title_cancel), dialogActionCallBacks);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @OnClick(R.id.hand_back_layout)
    void initiateDriverHandBack(){

        UIStyleUtils.DialogActionCallBacks dialogActionCallBacks = new UIStyleUtils.DialogActionCallBacks() {
            @Override
            public void onAgreed() {
                super.onAgreed();
                // Recorded before HandBackBooking so onSuccessBookingDetails sends the handback
                // when the wait-time path is used.
                driverAction = "handback";
                HandBackBooking();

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

        UIStyleUtils.showActionAlertDialog(RideFlowMenuActivity.this,
                getString(R.string.are_you_sure), "You want to Handback this Job ?",
                getString(R.string.title_confirm), getString(R.string.title_cancel), dialogActionCallBacks);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so visibility is recomputed after returning from the details
        // or stop screens.
        rideFlowDetails = getApplicationInstance().getRideFlowDetails();

        if(rideFlowDetails != null){

            try{

                // Stops can be amended or added only while the status is exactly "InProgress". Any
                // other status, including different casing, hides both cards.
                if(rideFlowDetails.getBookingStatus().equals("InProgress")){
                    amendStopLayout.setVisibility(View.VISIBLE);
                    addStopLayout.setVisibility(View.VISIBLE);
                }else{
                    amendStopLayout.setVisibility(View.GONE);
                    addStopLayout.setVisibility(View.GONE);
                }

                // Flag-down rides hide the passenger card. Nothing here makes it visible again for
                // a later ride.
                if(rideFlowDetails.getFlagDown()){
                    callPassengerLayout.setVisibility(View.GONE);
                }


                // The COA button is updated only when mobile state exists and allows COA, the
                // Driver Connect label whenever mobile state exists. Otherwise they keep their
                // previous state.
                if(getApplicationInstance().getMobileState() != null) {
                    if(getApplicationInstance().getMobileState().getCanDriverCOA()) {
                        // COA is offered only once the booking status is "Arrived".
                        if(rideFlowDetails.getBookingStatus().equals("Arrived")){
                            btnCOA.setVisibility(View.VISIBLE);

                        }else{
                            btnCOA.setVisibility(View.GONE);

                        }
                    }

                    if(getApplicationInstance().getMobileState().getDriverConnect() != null){
                        if(getApplicationInstance().getMobileState().getDriverConnect()){
                            txtCallPassenger.setText("Request Callback");
                            isDriverConnect = true;
                        }else{
                            txtCallPassenger.setText("Contact Passenger");
                            isDriverConnect = false;
                        }

                    }

                }

            }catch (Exception e){
                e.printStackTrace();
            }



        }

    }

    void askConfirmationForCall(){

        try {

            // The dialog reports the chosen action as a string: "call" places a phone call, and
            // any other value sends an SMS instead.
            UIStyleUtils.contactPassengerDialogActionCallBacks dialogActionCallBacks = new UIStyleUtils.contactPassengerDialogActionCallBacks() {
                @Override
                public void onAgreed(String action) {


                    super.onAgreed(action);
                    if(action.equals("call")){

                        callPassenger();

                    }else{
                        messagePassenger();
                    }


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

            // The dialog shows the passenger's notification phone, so rideFlowDetails must already
            // be set when this runs.
            UIStyleUtils.showCallAlertDialog(RideFlowMenuActivity.this,
                    rideFlowDetails.getPassengerNotificationPhone(),
                    semiBoldTypeFace,
                    dialogActionCallBacks);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    void callPassenger(){

        try {

            // A null or empty number shows the "not available" banner rather than starting a call.
            if(rideFlowDetails.getPassengerNotificationPhone() != null
                    && !rideFlowDetails.getPassengerNotificationPhone().equals("")){

                rideFlowDetails = getApplicationInstance().getRideFlowDetails();
                // The number gets a "+" prefix, so a stored 441234567890 dials tel:+441234567890.
                // Numbers that already start with "+" get a second one.
                String uri = "tel:+"+rideFlowDetails.getPassengerNotificationPhone();

                // API 23 and above need the CALL_PHONE runtime permission. Without it, the
                // permission is requested with code 101 and the method returns without dialling in
                // this call.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){  //MarshMallow Version
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.CALL_PHONE},101);
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);

                }else{
                    // Older versions grant CALL_PHONE at install time, so the call starts
                    // directly.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                }


            }else{

                UIStyleUtils.showBannerToast(
                        getApplicationContext(),
                        getString(R.string.passenger_number_not_available));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    void messagePassenger(){

        try{

            if(rideFlowDetails.getPassengerNotificationPhone() != null
                    && !rideFlowDetails.getPassengerNotificationPhone().equals("")){

                // Unlike the call URI, no "+" is added for SMS.
                String uri = "sms:"+rideFlowDetails.getPassengerNotificationPhone();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                // If no installed app handles the sms: URI, nothing happens and no message is
                // shown.
                if(intent.resolveActivity(getPackageManager()) != null){
                    startActivity(intent);
                }

            }else{

                UIStyleUtils.showBannerToast(
                        getApplicationContext(),
                        getString(R.string.passenger_number_not_available));
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    void HandBackBooking(){

        // The progress view stays up until a presenter callback hides it, such as
        // onDriverAcknowledge or onFailureAPICall.
        UIStyleUtils.getInstance().showProgressingView(this);
        // While the wait timer runs, the handback is not sent here. The leftover minutes are
        // reported first, and onSuccessBookingDetails sends the handback using driverAction.
        if(bookingWaitTimeManager.isWaitTimeStarted()){
            recheckWaitTimeBeforeStopping();
        }else{
            bookingsAPIContract.bookingHandBack(getApplicationInstance().getAccessToken(),rideFlowDetails.getId());
        }
    }

    void noShowBooking(){

        UIStyleUtils.getInstance().showProgressingView(this);
        // Follows the same pattern as HandBackBooking: the wait time is settled first if running,
        // otherwise the COA request goes out at once.
        if(bookingWaitTimeManager.isWaitTimeStarted()){
            recheckWaitTimeBeforeStopping();
        }else{
            bookingsAPIContract.bookingCOA(getApplicationInstance().getAccessToken(),rideFlowDetails.getId());
        }

    }


    private void recheckWaitTimeBeforeStopping() {
        Log.d(TAG, "Rechecking wait time for additional minutes...");
        // Holds an epoch timestamp in milliseconds, which is then turned into elapsed time. Any
        // value of zero or less is treated as nothing to report.
        long additionalWaitTimeinMilli = bookingWaitTimeManager.getLastUpdateTime();
        if(additionalWaitTimeinMilli > 0){

            // This is the time elapsed since the last update. timeinSeconds is the remainder
            // after full minutes.
            additionalWaitTimeinMilli = System.currentTimeMillis() - additionalWaitTimeinMilli;
            // For example, 95000 ms elapsed gives 1 full minute with 35 seconds left over.
            long timeinMinutes = TimeUnit.MILLISECONDS.toMinutes(additionalWaitTimeinMilli);
            long timeinSeconds = TimeUnit.MILLISECONDS.toSeconds(additionalWaitTimeinMilli) % 60;


            Log.d(TAG, "Additional wait time lapsed -> "+timeinMinutes+" minute(s) "+timeinSeconds+" seconds");
            // Count one extra minute once more than 30 seconds have elapsed
            int extraMinute = 0;
            // For example, 45 s gives 0 + 1 = 1 minute, 61 s gives 1, 150 s gives 2 minutes, and
            // 20 s gives 0, which is still sent as "0".
            if(timeinSeconds > 30){
                extraMinute = 1;
            }

            // Continuing that example, 35 seconds is over 30, so 1 + 1 = 2 minutes is sent as "2".
            timeinMinutes = timeinMinutes + extraMinute;
            Log.d(TAG, "Additional ["+timeinMinutes+"] minute(s) left after stopping wait time...");

            // The minutes are sent as a string for the current ride id. The follow-up COA or
            // handback depends on driverAction being set beforehand.
            bookingsAPIContract.updateWaitingTime(
                    getApplicationInstance().getAccessToken(),
                    rideFlowDetails.getId(),
                    String.valueOf(timeinMinutes));

        }else{
            Log.d(TAG, "No additional minutes found to register....");

        }
    }

    void requestCallback(){

        try {

            UIStyleUtils.DialogActionCallBacks dialogActionCallBacks = new UIStyleUtils.DialogActionCallBacks() {
                @Override
                public void onAgreed() {
                    super.onAgreed();

                    // The progress view is shown only after the driver confirms. It is hidden in
                    // onAPISuccess or onFailureAPICall.
                    UIStyleUtils.getInstance().showProgressingView(RideFlowMenuActivity.this);

                    bookingsAPIContract.requestPassengerCallback(
                            getApplicationInstance().getAccessToken(),
                            rideFlowDetails.getId());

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

            UIStyleUtils.showActionAlertDialog(
                    RideFlowMenuActivity.this,
                    getString(R.string.are_you_sure),"Do you want to make a callback request ?",
                    getString(R.string.title_confirm),
                    getString(R.string.title_cancel),
                    dialogActionCallBacks);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * ViewInteract requires these callbacks. The empty ones leave their results ignored on this
     * screen.
     */
    @Override
    public void onSuccessBookingsList(List<BookingsResponse> bookingsList) {

    }

    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> bookingExpensesArrayList) {

    }

    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenseTypesList) {

    }

    @Override
    public void onDriverAcknowledge(String message) {
        try{
            // The progress view is hidden first so it never stays on screen, whichever branch
            // follows.
            UIStyleUtils.getInstance().hideProgressingView(this);

            // Any message not containing "Booking Cancelled" is only shown as a banner, and the
            // driver stays on this menu.
            if(!message.contains("Booking Cancelled")){

                UIStyleUtils.showBannerToast(
                        getApplicationContext(),
                        message);
            }else{
                // A cancelled booking clears the ride state: the on-ride flag, the ride details
                // and the stored "in_progress_next_stop" index.
                getApplicationInstance().setIsOnRide(false);
                        getApplicationInstance().setRideFlowDetails(null);
                        mPreferencesRepository.removeIntValue("in_progress_next_stop");

                        // MainActivity opens 2000 ms later with CLEAR_TOP, so if it is already in
                        // the back stack, the screens above it, this menu included, are closed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                Intent mAIntent = new Intent(RideFlowMenuActivity.this, MainActivity.class);
                                mAIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(mAIntent);

                            }
                        }, 2000);

            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAmendStopSuccess() {

    }

    @Override
    public void onAddStopSuccess() {

    }

    @Override
    public void onEditStopFailure() {

    }

    @Override
    public void onBookingStatusSuccess(String status) {

    }

    @Override
    public void onBookingStatusFailure(String message) {

    }

    @Override
    public void onBookingOfferActionSuccess(String action) {

    }

    @Override
    public void onBookingOfferActionFailure(String action, String message) {

    }

    @Override
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {

        // The wait-time tracker is reset before the pending action is sent, so a later COA or
        // handback will not report the same minutes again.
        bookingWaitTimeManager.reset();

        // This branches on the action stored by the confirmed dialog. Any value other than "COA"
        // or "handback" sends nothing.
        if(driverAction.equals("COA")){
            bookingsAPIContract.bookingCOA(getApplicationInstance().getAccessToken(),rideFlowDetails.getId());
        }else if(driverAction.equals("handback")){
            bookingsAPIContract.bookingHandBack(getApplicationInstance().getAccessToken(),rideFlowDetails.getId());
        }

    }

    @Override
    public void onCompleteAsDirectedBooking(String status) {

    }

    @Override
    public void onCanDriverStart(boolean canStart) {

    }

    @Override
    public void onCanDriverStartError() {

    }

    @Override
    public void onFlagDownBookingCreated(String bookingId) {

    }

    @Override
    public void onFlagDownBookingUpdate(String bookingId) {

    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingComplete) {

    }

    @Override
    public void onFlagDownBookingFailure(String message) {

    }

    @Override
    public void onAddExpense(String results) {

    }

    @Override
    public void onSignatureUpload(String message) {

    }

    @Override
    public void onRatingPassenger(boolean isRated) {

    }

    @Override
    public void onAPISuccess() {
        try {
            // Any success reported through onAPISuccess shows the "Callback Requested" text. On
            // this screen only requestCallback starts such a request.
            UIStyleUtils.getInstance().hideProgressingView(this);


            UIStyleUtils.showBannerToast(
                    getApplicationContext(),
                    "Callback Requested");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailureAPICall(String message) {
        try {
            UIStyleUtils.getInstance().hideProgressingView(this);

            // The failure text from the presenter is shown as given, after the progress view is
            // hidden.
            UIStyleUtils.showBannerToast(
                    getApplicationContext(),
                    message);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super, so the menu always closes on back.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the ButterKnife bindings made in onCreate before the activity is torn down.
        unbinder.unbind();
        super.onDestroy();
    }
}
