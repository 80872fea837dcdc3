/*
 * Shows one payment card, rebuilt from JSON, and offers two actions on it through
 * ProfileAPIPresenter: making it the default and deleting it. Both actions put up a progress view.
 * Each ends in onSuccessCardAction, which pops this screen, or in onFailurePaymentCard, which
 * leaves the screen open with a banner. The card id and the access token are fixed when the view
 * is built, so both buttons act on the same card.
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
import com.google.gson.Gson;

import java.util.List;

/**
 * One payment card (the "card" argument, as JSON): its details, make it the default, or remove it.
 */
public class PaymentCardDetailsFragment extends BaseFragment implements ProfileAPIPresenter.ViewInteract {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_card_details, container, false);
        // The argument must be present. PaymentCardsListFragment writes it with Gson from this
        // same class, so the fields round-trip by their serialized names.
        PaymentCardsResponse card = new Gson().fromJson(getArguments().getString("card"), PaymentCardsResponse.class);
        ((TextView) view.findViewById(R.id.txt_card_name)).setText(card.getNameOnCard());
        ((TextView) view.findViewById(R.id.txt_card_number)).setText(card.getCardType() + " \u2022\u2022\u2022\u2022 " + card.getLastFour());
        ((TextView) view.findViewById(R.id.txt_card_expiry)).setText(card.getExpiryMonth() + "/" + card.getExpiryYear());
        View btnDefault = view.findViewById(R.id.btn_card_set_default);
        // Boolean.TRUE.equals treats a null IsDefault as not default, so the button shows; only an
        // explicit true hides it.
        btnDefault.setVisibility(Boolean.TRUE.equals(card.getIsDefault()) ? View.GONE : View.VISIBLE);

        ProfileAPIContract profileAPIContract = new ProfileAPIPresenter(getActivity(), this, getApplicationInstance());
        // Read once here, so both buttons send the token as it was when the view was created.
        String accessToken = getApplicationInstance().getAccessToken();
        btnDefault.setOnClickListener(v -> {
            UIStyleUtils.getInstance().showProgressingView(getActivity());
            // The default and delete requests both carry only the card's id; every other field
            // shown above is for display.
            profileAPIContract.setDefaultPaymentCard(accessToken, card.getId());
        });
        view.findViewById(R.id.btn_card_delete).setOnClickListener(v -> {
            UIStyleUtils.getInstance().showProgressingView(getActivity());
            profileAPIContract.deletePaymentCard(accessToken, card.getId());
        });
        return view;
    }

    @Override
    public void onSuccessCardAction(String message) {
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        UIStyleUtils.showBannerToast(getActivity(), message);
        // Both actions end here, so either one leaves the screen after a banner showing the
        // presenter's fixed message.
        getParentFragmentManager().popBackStack();
    }

    /**
     * Errors from both the default request and the delete request arrive here. The screen stays,
     * so the driver can retry.
     */
    @Override
    public void onFailurePaymentCard(String message) {
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        UIStyleUtils.showBannerToast(getActivity(), message);
    }

    /**
     * Only the two card actions are started from this screen, and they report only through the two
     * methods above.
     */
    @Override public void onSuccessGetPaymentCard(List<PaymentCardsResponse> paymentCards) { }
    @Override public void onSuccessPaymentCardAdd(PaymentCardsResponse paymentCardsResponse) { }
    @Override public void onSuccessDriverProfile(DriverProfile driverProfile) { }
    @Override public void onFailureDriverProfile(String message) { }
    @Override public void onSuccessUpdateVehicles(String message) { }
    @Override public void onFailureDriverVehicles(String message) { }
    @Override public void onSuccessGetVehicles(List<DriverVehicle> driverVehicles) { }
    @Override public void onUpdateDriverData(String message) { }
}
