/*
 * Lists the vehicles assigned to the driver and lets them switch the active vehicle only when
 * their current status allows. init requests the vehicle list. On success, a click listener
 * records the tapped row in selectedPosition and calls showUpdateAlert. That method reads the
 * driver status from the app's mobile state. Only the confirm dialog for a status outside OnJob,
 * Clearing, Available and OnBreak sends the update. On success the adapter marks selectedPosition
 * active and redraws, then a fresh initial state is requested through CommonPresenter.
 */
package com.caltelin.driverapp.profile.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.adapters.DividerItemDecorator;
import com.caltelin.driverapp.common.contract.CommonAPIContract;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.caltelin.driverapp.common.presenter.CommonPresenter;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.profile.adapters.VehiclesListRecyclerAdapter;
import com.caltelin.driverapp.profile.contract.ProfileAPIContract;
import com.caltelin.driverapp.profile.models.DriverProfile;
import com.caltelin.driverapp.profile.models.DriverVehicle;
import com.caltelin.driverapp.profile.models.PaymentCardsResponse;
import com.caltelin.driverapp.profile.presenter.ProfileAPIPresenter;
import com.excel.cab9.driversapp.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class VehicleSettingsActivity extends BaseActivity implements ProfileAPIPresenter.ViewInteract,
        CommonPresenter.viewInteract {
    @BindView(R.id.vehicle_list_recycler_view)
    RecyclerView recyclerView;
    /**
     * Stays null until a non-empty vehicle list arrives.
     */
    VehiclesListRecyclerAdapter vehiclesListRecyclerAdapter;
    ProfileAPIContract profileAPIContract;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    Typeface typeface;
    @BindView(R.id.img_back)
    ImageView imgBackNavigation;
    CommonAPIContract commonAPIContract;
    /**
     * Set on every row tap before the status check, so it holds the latest tapped row whether or
     * not that tap led to an update request. onSuccessUpdateVehicles marks this position active.
     */
    int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_settings);
        ButterKnife.bind(this);
        getApplicationInstance().getUtilsClassInstance().transparentStatusAndNavigation(this);
        imgBackNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        init();
    }

    void init() {
        typeface = UIStyleUtils.setSemiBoldFontType(this);
        toolbarTitle.setTypeface(typeface);
        profileAPIContract = new ProfileAPIPresenter(this, this, getApplicationInstance());
        // The progress view is hidden in either onSuccessGetVehicles or onFailureDriverVehicles.
        UIStyleUtils.getInstance().showProgressingView(this);
        profileAPIContract.getDriverVehicles(getApplicationInstance().getAccessToken());
    }

    @Override
    public void onSuccessGetVehicles(final List<DriverVehicle> driverVehicles) {
        // Hidden before the try, so the spinner clears even if building the list throws.
        UIStyleUtils.getInstance().hideProgressingView(this);
        try {
            // An empty list shows the no_vehicle_assigned banner and sets no adapter, so the
            // recycler stays blank.
            if (driverVehicles.size() > 0) {
                // The adapter constructor takes an ArrayList. The cast throws ClassCastException
                // for any other List type, and the catch below prints it.
                vehiclesListRecyclerAdapter = new VehiclesListRecyclerAdapter(getApplicationInstance(),
                        (ArrayList<DriverVehicle>) driverVehicles, new VehiclesListRecyclerAdapter.ClickListener() {
                    @Override
                    public void onItemSelected(int position) {
                        selectedPosition = position;
                        // driverVehicles is final so this listener can capture it. The id of the
                        // tapped row's vehicle is what an update would send.
                        showUpdateAlert(driverVehicles.get(position).getId());
                    }
                });
                // A vertical, non-reversed list, with a divider drawable drawn between rows.
                LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(manager);
                DividerItemDecorator dividerItemDecorator = new DividerItemDecorator(ContextCompat.
                        getDrawable(this, R.drawable.recycler_item_divider));
                recyclerView.addItemDecoration(dividerItemDecorator);
                recyclerView.setAdapter(vehiclesListRecyclerAdapter);
            } else {
                UIStyleUtils.showBannerToast(getApplicationContext(),getString(R.string.no_vehicle_assigned));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showUpdateAlert(final String vehicleId) {
        // Status strings are compared with exact, case-sensitive equals.
        String state = getApplicationInstance().getMobileState().getDriverStatus();
        // For OnJob or Clearing, an information dialog is shown whose callbacks only call super,
        // so no request is made.
        if (state.equals("OnJob") || state.equals("Clearing")) {
            UIStyleUtils.DialogActionCallBacks dialogActionCallBacks = new UIStyleUtils.DialogActionCallBacks() {
                @Override
                public void onAgreed() {
                    super.onAgreed();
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
            UIStyleUtils.showNotificationsAlertDialog(this, getString(R.string.update_not_allowed),
                    getString(R.string.vehicle_update_error_on_job), getString(R.string.title_ok), "",
                    dialogActionCallBacks);
        } else {
            // For Available or OnBreak, a dialog with a different message is shown, for example
            // vehicle_update_error_online for "OnBreak". It also sends nothing.
            if (state.equals("Available") || state.equals("OnBreak")) {
                UIStyleUtils.DialogActionCallBacks dialogActionCallBacks = new UIStyleUtils.DialogActionCallBacks() {
                    @Override
                    public void onAgreed() {
                        super.onAgreed();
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
                UIStyleUtils.showNotificationsAlertDialog(this, getString(R.string.update_not_allowed),
                        getString(R.string.vehicle_update_error_online), getString(R.string.title_ok), "",
                        dialogActionCallBacks);
            } else {
                // Any other status gets a confirm dialog. Only its onAgreed sends the update
                // request.
                UIStyleUtils.DialogActionCallBacks dialogActionCallBacks = new UIStyleUtils.DialogActionCallBacks() {
                    @Override
                    public void onAgreed() {
                        super.onAgreed();
                        // The progress view is shown before the request. onSuccessUpdateVehicles
                        // hides it, and onFailureDriverVehicles hides it too.
                        UIStyleUtils.getInstance().showProgressingView(VehicleSettingsActivity.this);
                        profileAPIContract.updateDriverVehicle(getApplicationInstance().getAccessToken(), vehicleId);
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
                UIStyleUtils.showNotificationsAlertDialog(this, getString(R.string.vehicle_update_confirm_title),
                        getString(R.string.vehicle_update_confirm_message), getString(R.string.title_ok),
                        "", dialogActionCallBacks);
            }
        }
    }

    @Override
    public void onUpdateDriverData(String message) {

    }

    @Override
    public void onSuccessUpdateVehicles(String successMessage) {
        // The server's success message is shown as a banner after the progress view is cleared.
        UIStyleUtils.getInstance().hideProgressingView(this);
        UIStyleUtils.showBannerToast(getApplicationContext(), successMessage);
        // Marks the row tapped last as the active vehicle and redraws the rows. No new list is
        // fetched here.
        vehiclesListRecyclerAdapter.setActive(selectedPosition);
        vehiclesListRecyclerAdapter.notifyDataSetChanged();
        // After the local change, a new CommonPresenter is created and the mobile state is
        // requested again with the same token.
        commonAPIContract = new CommonPresenter(this, this, getApplicationInstance());
        commonAPIContract.getInitialState(getApplicationInstance().getAccessToken());
    }


    @Override
    public void onFailureDriverVehicles(String dataResponse) {
        // Clears the progress view and shows the presenter's failure text as a banner. The list
        // and the active row are left unchanged.
        UIStyleUtils.getInstance().hideProgressingView(this);
        UIStyleUtils.showBannerToast(getApplicationContext(), dataResponse);
    }

    @Override
    public void onSuccessInitialState(Response<MobileState> response) {

    }

    @Override
    public void onFailureInitialState() {

    }

    @Override
    public void onGooglePredictionsFailure(String errorMessage) {

    }

    @Override
    public void onSuccessGooglePredictions(GoogleAddressPredictions googleAddressPredictions) {

    }

    @Override
    public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding googlePlacesGeocoding) {

    }

    @Override
    public void onSuccessGetPaymentCard(List<PaymentCardsResponse> paymentCardsResponse) {

    }

    @Override
    public void onFailurePaymentCard(String message) {

    }

    @Override
    public void onSuccessPaymentCardAdd(PaymentCardsResponse paymentCardsResponse) {
        
    }

    @Override
    public void onSuccessCardAction(String message) {

    }

    @Override
    public void onSuccessDriverProfile(DriverProfile driverProfile) {

    }

    @Override
    public void onFailureDriverProfile(String message) {

    }
}
