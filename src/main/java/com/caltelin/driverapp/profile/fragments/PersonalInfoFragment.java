/*
 * Starts the profile request as soon as its view is built, with a progress view up, and fills the
 * layout when ProfileAPIPresenter calls back. A failure only hides the progress view and shows a
 * banner. The inflated view is kept in a field because the callback arrives after onCreateView has
 * returned.
 */
package com.caltelin.driverapp.profile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
 * The driver's profile: names, callsign and mobile number, from the profile request.
 */
public class PersonalInfoFragment extends BaseFragment implements ProfileAPIPresenter.ViewInteract {

    /**
     * Read by onSuccessDriverProfile to find the text views once the reply is in.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_personal_info, container, false);
        ProfileAPIContract profileAPIContract = new ProfileAPIPresenter(getActivity(), this, getApplicationInstance());
        UIStyleUtils.getInstance().showProgressingView(getActivity());
        // The presenter also stores the reply in the application before calling back, so opening
        // this screen refreshes that copy too.
        profileAPIContract.getDriverProfile(getApplicationInstance().getAccessToken());
        return view;
    }

    @Override
    public void onSuccessDriverProfile(DriverProfile driverProfile) {
        // The email and image URL in the model are not shown on this screen.
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        ((TextView) view.findViewById(R.id.txt_profile_firstname)).setText(driverProfile.getFirstname());
        ((TextView) view.findViewById(R.id.txt_profile_surname)).setText(driverProfile.getSurname());
        ((TextView) view.findViewById(R.id.txt_profile_callsign)).setText(driverProfile.getCallsign());
        ((TextView) view.findViewById(R.id.txt_profile_mobile)).setText(driverProfile.getMobile());
    }

    @Override
    public void onFailureDriverProfile(String message) {
        // The text views stay unfilled; only the banner tells the driver what went wrong.
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        UIStyleUtils.showBannerToast(getActivity(), message);
    }

    /**
     * Only onSuccessDriverProfile and onFailureDriverProfile answer the profile request, so the
     * rest are empty.
     */
    @Override public void onSuccessGetPaymentCard(List<PaymentCardsResponse> paymentCards) { }
    @Override public void onFailurePaymentCard(String message) { }
    @Override public void onSuccessPaymentCardAdd(PaymentCardsResponse paymentCardsResponse) { }
    @Override public void onSuccessCardAction(String message) { }
    @Override public void onSuccessUpdateVehicles(String message) { }
    @Override public void onFailureDriverVehicles(String message) { }
    @Override public void onSuccessGetVehicles(List<DriverVehicle> driverVehicles) { }
    @Override public void onUpdateDriverData(String message) { }
}
