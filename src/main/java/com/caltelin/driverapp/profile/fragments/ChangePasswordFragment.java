/*
 * Reads the current, new and confirmation passwords, checks them locally and sends the change
 * through ProfileAPIPresenter. The reply comes back on onUpdateDriverData or on
 * onFailureDriverProfile. The new password waits in a field between the click and that reply,
 * because the success callback has no other way to know it. On success, a remembered password in
 * shared preferences is overwritten and the screen is popped. On failure only a banner is shown,
 * and the fields keep their text.
 */
package com.caltelin.driverapp.profile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.fragments.BaseFragment;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.profile.contract.ProfileAPIContract;
import com.caltelin.driverapp.profile.models.DriverProfile;
import com.caltelin.driverapp.profile.models.DriverVehicle;
import com.caltelin.driverapp.profile.models.PaymentCardsResponse;
import com.caltelin.driverapp.profile.presenter.ProfileAPIPresenter;
import com.excel.cab9.driversapp.R;

import java.util.List;

/**
 * Changes the driver's password. A remembered password is replaced too, since the background
 * token renewal logs in with it.
 */
public class ChangePasswordFragment extends BaseFragment implements ProfileAPIPresenter.ViewInteract {

    /**
     * Set on every click before any validation, and read only in onUpdateDriverData. A second
     * click before the reply arrives overwrites it, so the last value sent is the one stored.
     */
    String newPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        EditText editCurrent = view.findViewById(R.id.edit_current_password);
        EditText editNew = view.findViewById(R.id.edit_new_password);
        EditText editConfirm = view.findViewById(R.id.edit_confirm_password);
        // Built once per view with this fragment as the listener, so every reply from this
        // presenter lands in the callbacks below.
        ProfileAPIContract profileAPIContract = new ProfileAPIPresenter(getActivity(), this, getApplicationInstance());
        view.findViewById(R.id.btn_change_password).setOnClickListener(v -> {
            String current = editCurrent.getText().toString();
            newPassword = editNew.getText().toString();
            // The fields are not trimmed, so a password made only of spaces passes this check.
            if (current.isEmpty() || newPassword.isEmpty()) {
                UIStyleUtils.showBannerToast(getActivity(), getString(R.string.password_fields_required));
            } else if (!newPassword.equals(editConfirm.getText().toString())) {
                UIStyleUtils.showBannerToast(getActivity(), getString(R.string.password_mismatch));
            } else {
                // The progress view stays up until one of the two callbacks below hides it.
                UIStyleUtils.getInstance().showProgressingView(getActivity());
                profileAPIContract.changePassword(getApplicationInstance().getAccessToken(), current, newPassword);
            }
        });
        return view;
    }

    @Override
    public void onUpdateDriverData(String message) {
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        SharedPreferencesRepository preferences = getApplicationInstance().getSharedPrefsInstance();
        // Without the remember flag there is no saved password, so nothing is written. With it,
        // the saved password is replaced only after the server has accepted the change.
        if (preferences.getBooleanValue("credentials_remembered")) {
            preferences.setSecretValue("password", newPassword);
        }
        UIStyleUtils.showBannerToast(getActivity(), message);
        // Leaves the screen only after success; a failure keeps it open for another try.
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void onFailureDriverProfile(String message) {
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        UIStyleUtils.showBannerToast(getActivity(), message);
    }

    /**
     * The password request reports only through onUpdateDriverData and onFailureDriverProfile, so
     * the other ViewInteract methods have nothing to do here.
     */
    @Override public void onSuccessGetPaymentCard(List<PaymentCardsResponse> paymentCards) { }
    @Override public void onFailurePaymentCard(String message) { }
    @Override public void onSuccessPaymentCardAdd(PaymentCardsResponse paymentCardsResponse) { }
    @Override public void onSuccessCardAction(String message) { }
    @Override public void onSuccessDriverProfile(DriverProfile driverProfile) { }
    @Override public void onSuccessUpdateVehicles(String message) { }
    @Override public void onFailureDriverVehicles(String message) { }
    @Override public void onSuccessGetVehicles(List<DriverVehicle> driverVehicles) { }
}
