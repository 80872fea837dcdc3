/*
 * Builds the ride-completion screen, where the driver sees what to collect or how the ride is
 * paid, captures or views the passenger's signature, and moves on to passenger rating. The
 * arguments bundle supplies the ride, an as-directed cost and, for flag-down rides, a completion
 * record; `init` then reads the saved login response for the access token and fills the payment
 * and signature sections. A signature drawn in the bottom sheet comes back through
 * `uploadSignature`, which keeps the bytes and calls the presenter. The presenter's reply then
 * reaches `onSignatureUpload`, which decodes those kept bytes, so the two calls must happen in
 * that order.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.bookings.activities.BookingDetailsActivity;
import com.caltelin.driverapp.bookings.adapters.AdjustmentBreakupItemsRecyclerAdapter;
import com.caltelin.driverapp.bookings.adapters.BookingExtrasItemsRecyclerAdapter;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.Adjustment;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingExtras;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.models.RideFlowDetails;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.adapters.VerticalSpaceItemDecoration;
import com.caltelin.driverapp.common.fragments.BaseFragment;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.SignatureView;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the presenter's view and as the signature sheet's callback; most presenter callbacks
 * are left empty, and only the booking-details and signature-upload replies change the screen.
 */
public class RideFlowAddSignatureFragment extends BaseFragment implements BookingsAPIPresenter.ViewInteract, SignatureView.FragmentCallback {


    /**
     * Loaded in onCreateView from the hosting activity and applied to the bound labels and buttons
     * there.
     */
    Typeface mediumTypeface;
    Typeface regularTypeFace;
    Typeface boldTypeface;
    @BindView(R.id.floating_btn_add_signature)
    FloatingActionButton btnAddSign;
    @BindView(R.id.btnRideSummary)
    TextView btnRideSummary;
    @BindView(R.id.btnProceed)
    Button btnProceed;
    @BindView(R.id.see_ride_layout)
    FrameLayout seeRideSummary;
    @BindView(R.id.add_sign_layout)
    LinearLayout addSignLayout;
    @BindView(R.id.img_progressBar)
    ProgressBar imgProgressBar;
    @BindView(R.id.txt_add_signature)
    TextView txtAddSign;
    @BindView(R.id.lbl_payment_mode)
    TextView lblPaymentMode;
    @BindView(R.id.lbl_customer_sign)
    TextView lblCustomerSign;
    @BindView(R.id.signature_info_layout)
    LinearLayout signatureInfoLayout;
    @BindView(R.id.signature_view_layout)
    LinearLayout signatureViewLayout;
    @BindView(R.id.signature_view_img)
    ImageView signatureViewImg;
    @BindView(R.id.signature_img_layout)
    RelativeLayout signatureImgLayout;
    @BindView(R.id.txt_payment_mode)
    TextView txtPaymentMode;
    @BindView(R.id.lbl_sign_here)
    TextView lblSignHere;
    @BindView(R.id.lbl_terms)
    TextView lblTerms;
    @BindView(R.id.cost_break_up_list_recyclerView)
    RecyclerView costBreakUpListRecyclerView;
    @BindView(R.id.extras_break_up_list_recyclerView)
    RecyclerView extrasBreakUpListRecyclerView;
    @BindView(R.id.lbl_actual_cost)
    TextView lblActualCost;
    @BindView(R.id.txt_actual_cost)
    TextView txtActualCost;
    @BindView(R.id.txt_collective_cash)
    TextView txtCollectiveCash;
    @BindView(R.id.lbl_cost)
    TextView lblCost;
    @BindView(R.id.txt_total)
    TextView txtTotal;
    @BindView(R.id.lbl_total)
    TextView lblTotal;
    @BindView(R.id.lbl_waiting_total)
    TextView lblWaitingTotal;
    @BindView(R.id.txt_waiting_total)
    TextView txtWaitingTotal;
    @BindView(R.id.waitingTotal_View)
    LinearLayout waitingTotalView;
    @BindView(R.id.cost_breakup_view)
    LinearLayout costBreakupView;
    /**
     * Read from the arguments only for flag-down rides and stays null otherwise; init reads its
     * actual cost only in the flag-down branch.
     */
    FlagDownBookingComplete flagDownBookingComplete;

    BookingsAPIContract bookingsAPIContract;
    RideFlowDetails rideFlowDetails;
    SharedPreferencesRepository mPreferencesRepository;
    /**
     * Holds the signature bytes between the upload request and the presenter's reply, when
     * onSignatureUpload decodes and shows them.
     */
    byte[] savedSignatureImage;
    LoginResponse loginResponseData;
    Gson gson;
    /**
     * Taken from the login response stored in shared preferences and passed with every signature
     * upload.
     */
    String accessToken;

    AdjustmentBreakupItemsRecyclerAdapter adjustmentBreakupItemsRecyclerAdapter;
    BookingExtrasItemsRecyclerAdapter extrasItemsRecyclerAdapter;
    /**
     * Read from the "actualCost" argument; Bundle.getDouble gives 0.0 when the key is absent. The
     * cash total uses it in place of the ride's own actual cost whenever the ride is as-directed.
     */
    double asDirectedActualCost;

    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without attaching it to the container, and ButterKnife must bind
        // the fields before any typeface or listener is set on them.
        view = inflater.inflate(R.layout.fragment_ride_flow_add_signature, container, false);
        ButterKnife.bind(this, view);
        mediumTypeface = UIStyleUtils.setMediumFontType(getActivity());
        boldTypeface = UIStyleUtils.setBoldFontType(getActivity());
        regularTypeFace = UIStyleUtils.setRegularFontType(getActivity());
        txtPaymentMode.setTypeface(boldTypeface);
        lblSignHere.setTypeface(boldTypeface);
        lblTerms.setTypeface(regularTypeFace);
        btnProceed.setTypeface(mediumTypeface);
        btnRideSummary.setTypeface(mediumTypeface);
        lblPaymentMode.setTypeface(mediumTypeface);
        lblCustomerSign.setTypeface(mediumTypeface);
        txtAddSign.setTypeface(mediumTypeface);
        txtCollectiveCash.setTypeface(boldTypeface);
        lblCost.setTypeface(mediumTypeface);
        lblTotal.setTypeface(boldTypeface);
        txtTotal.setTypeface(boldTypeface);
        lblActualCost.setTypeface(mediumTypeface);
        txtActualCost.setTypeface(boldTypeface);
        lblWaitingTotal.setTypeface(mediumTypeface);
        txtWaitingTotal.setTypeface(boldTypeface);


        // Any exception during setup is printed and the inflated view is still returned, so the
        // steps after the one that threw are not carried out, listeners included.
        try {
            // The presenter receives this fragment as its view, so its results come back through
            // the ViewInteract methods below.
            bookingsAPIContract = new BookingsAPIPresenter(getActivity(), this, getApplicationInstance());
            Bundle bundle = getArguments();
            // The "bookings" argument must hold a Serializable RideFlowDetails; the flag-down
            // record is read next because init needs it for flag-down rides.
            rideFlowDetails = (RideFlowDetails) bundle.getSerializable("bookings");
            asDirectedActualCost=bundle.getDouble("actualCost");
            if(rideFlowDetails.getFlagDown()){
                flagDownBookingComplete = (FlagDownBookingComplete) bundle.getSerializable("flag_down_complete");
            }
            // Runs after the arguments are read, since it depends on rideFlowDetails and, for
            // flag-down rides, on flagDownBookingComplete.
            init();


            btnAddSign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initSignatureView();

                }
            });

            btnProceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The same arguments bundle is passed on, so the rating screen gets the same
                    // ride, as-directed cost and flag-down record. The transaction is added to the
                    // back stack, so Back returns to this screen.
                    Fragment fragment = new RatePassengerFragment();
                    fragment.setArguments(bundle);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName())
                            .addToBackStack(null).commit();


                }
            });

            seeRideSummary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the booking details screen for this ride, with the position extra set
                    // to 1 and the type extra set to "upcoming".
                    Intent intent = new Intent(getActivity(), BookingDetailsActivity.class);
                    intent.putExtra("bookings", rideFlowDetails);
                    intent.putExtra("position", 1);
                    intent.putExtra("type", "upcoming");
                    startActivity(intent);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;

    }

    /**
     * Sets the payment label and amount and chooses which parts of the signature section are
     * visible; any exception is printed and the rest of the setup is skipped.
     */
    void init() {
        try {
            mPreferencesRepository = getApplicationInstance().getSharedPrefsInstance();
            gson = new Gson();
            // The stored login response is JSON, parsed with Gson; only its access token is kept
            // for the signature upload.
            String loginResponse = mPreferencesRepository.getStringValue("login_response");
            loginResponseData = gson.fromJson(loginResponse, LoginResponse.class);
            accessToken = loginResponseData.getAccessToken();

            // For normal rides the payment method picks the text. "Cash" and "Card" must match
            // case exactly, while "OnAccount" ignores case. Any other value is shown as it is, so
            // "cash" in lower case shows the word "cash" and no total. Only the exact "Cash"
            // branch works out an amount to collect.
            if (!rideFlowDetails.getFlagDown()) {
                if (rideFlowDetails.getPaymentMethod().equals("Cash")) {
                    lblPaymentMode.setText("Please Collect");
                    calculateTotalCashToBePaid();
                } else if (rideFlowDetails.getPaymentMethod().equals("Card")) {
                    lblPaymentMode.setText("Payment Method");
                    txtPaymentMode.setText("Card");
                }else if(rideFlowDetails.getPaymentMethod().equalsIgnoreCase("OnAccount")){
                    lblPaymentMode.setText("Payment Method");
                    txtPaymentMode.setText("OnAccount");
                }else{
                    lblPaymentMode.setText("Payment Method");
                    txtPaymentMode.setText(rideFlowDetails.getPaymentMethod());
                }
            } else {
                // Flag-down rides always ask the driver to collect, and show the flag-down
                // record's actual cost as a pound amount to two decimals.
                lblPaymentMode.setText("Please Collect");
                String flagdown = getString(R.string.pound_symbol) + FunctionUtils.getInstance().convertToTwoDecimalDigits(flagDownBookingComplete.getActualCost());
                txtPaymentMode.setText(flagdown);
            }
            // When a signature is required and the ride already has a signature URL, that image is
            // loaded and the add-signature controls are hidden. With no URL, the add controls are
            // shown instead. When no signature is required, the whole section is hidden.
            if (rideFlowDetails.getSignatureRequired()) {
                signatureViewLayout.setVisibility(View.VISIBLE);
                if (rideFlowDetails.getPassengerSignatureImageUrl() != null &&
                        !rideFlowDetails.getPassengerSignatureImageUrl().equals("")) {
                    signatureImgLayout.setVisibility(View.VISIBLE);
                    // Both the success and the error callbacks hide the progress bar; on error the
                    // placeholder drawable is loaded into the same image view.
                    Picasso.with(getActivity()).load(rideFlowDetails.getPassengerSignatureImageUrl()).into(signatureViewImg, new Callback() {
                        @Override
                        public void onSuccess() {
                            imgProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            imgProgressBar.setVisibility(View.GONE);
                            Picasso.with(getActivity()).load(R.drawable.ic_map_placeholder).into(signatureViewImg);
                        }
                    });
                    addSignLayout.setVisibility(View.GONE);
                    lblCustomerSign.setVisibility(View.VISIBLE);
                } else {
                    signatureImgLayout.setVisibility(View.GONE);
                    addSignLayout.setVisibility(View.VISIBLE);
                }

            } else {
                signatureViewLayout.setVisibility(View.GONE);
                addSignLayout.setVisibility(View.GONE);
                lblCustomerSign.setVisibility(View.GONE);
                signatureInfoLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the signature bottom sheet with this fragment as its callback, in the child fragment
     * manager; the drawn signature comes back through uploadSignature.
     */
    void initSignatureView() {
        SignatureBottomSheetDialog fragment = new SignatureBottomSheetDialog("rideFlow", this);
        fragment.show(getChildFragmentManager(), "SignatureBottomSheet");
    }


    @Override
    public void onAPISuccess() {

    }

    /**
     * Shows the booking's actual cost as a two-decimal pound amount in the payment text; a null
     * result leaves the screen unchanged.
     */
    @Override
    public void onSuccessBookingDetails(BookingDetails bookingDetails) {
        if (bookingDetails != null) {
            String fareAmount = getString(R.string.pound_symbol) + FunctionUtils.getInstance().convertToTwoDecimalDigits(bookingDetails.getActualCost());
            txtPaymentMode.setText(fareAmount);
        }
    }

    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenseTypes) {

    }

    @Override
    public void onSuccessBookingExpenses(ArrayList<BookingExpenses> expenses) {

    }

    @Override
    public void onCanDriverStart(boolean canStart) {

    }

    @Override
    public void onCanDriverStartError() {

    }

    @Override
    public void onRatingPassenger(boolean isRatingPassenger) {

    }

    @Override
    public void onBookingStatusSuccess(String bookingStatus) {

    }

    @Override
    public void onBookingStatusFailure(String errorMessage) {

    }

    @Override
    public void onCompleteAsDirectedBooking(String isFlagDown) {

    }

    @Override
    public void onFlagDownBookingUpdate(String isFlagDown) {

    }

    @Override
    public void onFlagDownBookingCreated(String isFlagDown) {

    }

    @Override
    public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingData) {

    }

    @Override
    public void onSuccessBookingsList(List<BookingsResponse> bookings) {

    }

    @Override
    public void onFlagDownBookingFailure(String errorMessage) {

    }

    @Override
    public void onBookingOfferActionSuccess(String isAccepted) {

    }

    @Override
    public void onBookingOfferActionFailure(String bookingOfferAction, String reason) {

    }

    @Override
    public void onAddExpense(String reason) {

    }

    @Override
    public void onFailureAPICall(String apiFailedReason) {

    }

    /**
     * The reply string is checked for the case-sensitive substring "Error". If found, it is shown
     * as a banner; otherwise the upload counts as a success. The progress view is hidden in both
     * cases.
     */
    @Override
    public void onSignatureUpload(String apiFailedReason) {
        try {
            UIStyleUtils.getInstance().hideProgressingView(getActivity());
            if (apiFailedReason.contains("Error")) {
                UIStyleUtils.showBannerToast(getActivity(), apiFailedReason);
            } else {
                // Decodes the bytes kept by uploadSignature, so it relies on that call having run
                // first for this upload.
                Bitmap bitmap = BitmapFactory.decodeByteArray(savedSignatureImage, 0, savedSignatureImage.length);
                int width = 200;
                int height = 150;
                // Scales to a fixed 200 by 150 whatever the drawn aspect ratio, with filtering
                // off. The add button and its label are then hidden, so only the new image shows.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
                signatureViewImg.setImageBitmap(scaled);
                signatureImgLayout.setVisibility(View.VISIBLE);
                signatureViewImg.setVisibility(View.VISIBLE);
                btnAddSign.setVisibility(View.GONE);
                txtAddSign.setVisibility(View.GONE);
                imgProgressBar.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAddStopSuccess() {

    }

    @Override
    public void onEditStopFailure() {

    }

    @Override
    public void onAmendStopSuccess() {

        }

    /**
     * Keeps the bytes for onSignatureUpload, shows a progress view that the reply hides again, and
     * sends the signature with the access token and the ride id.
     */
    @Override
    public void uploadSignature(byte[] savedSignatureImage) {
        this.savedSignatureImage = savedSignatureImage;
        UIStyleUtils.getInstance().showProgressingView(getActivity());
        bookingsAPIContract.updatePassengerSignature(accessToken, rideFlowDetails.getId(), savedSignatureImage);

    }

    /**
     * Works out the cash total for non-flag-down cash rides. The base is asDirectedActualCost for
     * as-directed rides and the ride's actual cost otherwise; waiting time, nonzero extras and
     * nonzero adjustments are added to it. It also decides which of the single amount line and the
     * breakdown lines show the result.
     */
    void calculateTotalCashToBePaid() {
        try {

            double waitingTotal = 0.0;
            double extrasTotal = 0.0;
            double adjustmentsTotal = 0.0;

            // A null or zero waiting total leaves the waiting amount at 0, which keeps the waiting
            // row hidden further down.
            if ((rideFlowDetails.getWaitingTotal() != null && rideFlowDetails.getWaitingTotal()!=0)) {
                waitingTotal=rideFlowDetails.getWaitingTotal();
            }
            if (rideFlowDetails.getExtras() != null){
                List<BookingExtras>extrasList=new ArrayList<>();
                for(int i=0;i<rideFlowDetails.getExtras().size();i++){
                    // Only extras with a nonzero amount are summed and listed, so zero-value
                    // extras and extras without an amount never appear in the breakdown.
                    if(rideFlowDetails.getExtras().get(i).getAmount() != null && rideFlowDetails.getExtras().get(i).getAmount()!=0){
                        extrasTotal=extrasTotal + rideFlowDetails.getExtras().get(i).getAmount();
                        extrasList.add(rideFlowDetails.getExtras().get(i));
                    }
                }
                if(extrasList.size()>0) {
                    costBreakupView.setVisibility(View.VISIBLE);
                    extrasBreakUpListRecyclerView.setVisibility(View.VISIBLE);
                    // This cost line shows the base the total uses: the as-directed cost for
                    // as-directed rides, the ride's own actual cost otherwise.
                    txtActualCost.setText(getString(R.string.pound_symbol) + String.format("%.2f", rideFlowDetails.getAsDirected() ? asDirectedActualCost : rideFlowDetails.getActualCost()));
                    extrasItemsRecyclerAdapter = new BookingExtrasItemsRecyclerAdapter(getActivity(), extrasList, "completion");
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    extrasBreakUpListRecyclerView.setLayoutManager(layoutManager);
                    VerticalSpaceItemDecoration itemDecoration = new VerticalSpaceItemDecoration(15);
                    extrasBreakUpListRecyclerView.addItemDecoration(itemDecoration);
                    extrasBreakUpListRecyclerView.setAdapter(extrasItemsRecyclerAdapter);
                }
            }
            // A positive waiting total shows the breakdown with its waiting row, and also sets the
            // cost line, which the extras branch may already have set to the same value.
            if(waitingTotal > 0){
                costBreakupView.setVisibility(View.VISIBLE);
                waitingTotalView.setVisibility(View.VISIBLE);
                txtWaitingTotal.setText(getString(R.string.pound_symbol) +String.format("%.2f",waitingTotal));
                txtActualCost.setText(getString(R.string.pound_symbol) + String.format("%.2f", rideFlowDetails.getAsDirected() ? asDirectedActualCost : rideFlowDetails.getActualCost()));
            }
            // Adjustments are filtered like extras: only nonzero amounts are summed and listed,
            // and they are added as they stand, so a negative amount lowers the total.
            if (rideFlowDetails.getAdjustments() != null) {
                List<Adjustment> adjustmentsList = new ArrayList<>();
                for (int i = 0; i < rideFlowDetails.getAdjustments().size(); i++) {
                    if (rideFlowDetails.getAdjustments().get(i).getAmount() != null && rideFlowDetails.getAdjustments().get(i).getAmount() != 0) {
                        adjustmentsTotal = adjustmentsTotal + rideFlowDetails.getAdjustments().get(i).getAmount();
                        adjustmentsList.add(rideFlowDetails.getAdjustments().get(i));
                    }
                }
                if (adjustmentsList.size() > 0) {
                    costBreakupView.setVisibility(View.VISIBLE);
                    costBreakUpListRecyclerView.setVisibility(View.VISIBLE);
                    // With adjustments listed, the single amount line is hidden, and the total
                    // appears in the collect-cash and total lines of the breakdown.
                    txtPaymentMode.setVisibility(View.GONE);
                    adjustmentBreakupItemsRecyclerAdapter = new AdjustmentBreakupItemsRecyclerAdapter(getActivity(), adjustmentsList, "ride_flow");
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                    costBreakUpListRecyclerView.setLayoutManager(layoutManager);
                    VerticalSpaceItemDecoration itemDecoration = new VerticalSpaceItemDecoration(15);
                    costBreakUpListRecyclerView.addItemDecoration(itemDecoration);
                    costBreakUpListRecyclerView.setAdapter(adjustmentBreakupItemsRecyclerAdapter);
                    // Example for a normal ride: actual cost 20.00, waiting 3.50, extras 2.00 and
                    // an adjustment of -5.00 give 20.00 + 3.50 + 2.00 - 5.00 = 20.50, shown as
                    // £20.50.
                    double totalToBePaid=0;
                    if(!rideFlowDetails.getAsDirected()){
                    totalToBePaid = rideFlowDetails.getActualCost() + waitingTotal + extrasTotal + adjustmentsTotal;
                    txtActualCost.setText(getString(R.string.pound_symbol) + String.format("%.2f", rideFlowDetails.getActualCost()));
                }else{
                        totalToBePaid = asDirectedActualCost + waitingTotal + extrasTotal + adjustmentsTotal;
                        txtActualCost.setText(getString(R.string.pound_symbol) + String.format("%.2f", asDirectedActualCost));
                    }
                    // String.format with "%.2f" follows the device's default locale, while the
                    // other branches format with FunctionUtils.convertToTwoDecimalDigits.
                    txtCollectiveCash.setText(getString(R.string.pound_symbol) + String.format("%.2f", totalToBePaid));
                    txtTotal.setText(getString(R.string.pound_symbol)  + String.format("%.2f", totalToBePaid));
                } else {
                    // The adjustments list is present but every amount is zero. The total excludes
                    // adjustments and is shown as the single amount line and in the breakdown's
                    // cost and total lines.
                    double totalToBePaid=0;
                    if(!rideFlowDetails.getAsDirected()){
                        totalToBePaid = rideFlowDetails.getActualCost() + waitingTotal + extrasTotal;
                        txtPaymentMode.setText(getString(R.string.pound_symbol) + FunctionUtils.getInstance().convertToTwoDecimalDigits(totalToBePaid));
                    }else{
                        totalToBePaid = asDirectedActualCost + waitingTotal + extrasTotal;
                        txtPaymentMode.setText(getString(R.string.pound_symbol) + FunctionUtils.getInstance().convertToTwoDecimalDigits(totalToBePaid));
                    }
                    txtCollectiveCash.setText(getString(R.string.pound_symbol) + FunctionUtils.getInstance().convertToTwoDecimalDigits(totalToBePaid));
                    txtTotal.setText(getString(R.string.pound_symbol) + FunctionUtils.getInstance().convertToTwoDecimalDigits(totalToBePaid));
                }

            } else {
                // With no adjustments list at all, the total is the base plus waiting and extras;
                // for example, an as-directed cost of 15.00 plus extras of 4.00 gives 19.00.
                double total=0;
                if(!rideFlowDetails.getAsDirected()){
                    total = rideFlowDetails.getActualCost() + waitingTotal + extrasTotal ;
                }else{
                    total = asDirectedActualCost + waitingTotal + extrasTotal ;
                }
                txtTotal.setText((getString(R.string.pound_symbol))  + FunctionUtils.getInstance().convertToTwoDecimalDigits(total));
                // With no waiting and no extras, the total goes to the single amount line, so a
                // base of 18.00 shows £18.00 there. Otherwise that line is hidden and the total
                // goes to the collect-cash line, next to the breakdown set up above.
                if(waitingTotal == 0 && extrasTotal ==0){
                    txtPaymentMode.setText(getString(R.string.pound_symbol) + FunctionUtils.getInstance().convertToTwoDecimalDigits(total));
                }else{
                    txtPaymentMode.setVisibility(View.GONE);
                    txtCollectiveCash.setText(getString(R.string.pound_symbol)+FunctionUtils.getInstance().convertToTwoDecimalDigits(total));
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
