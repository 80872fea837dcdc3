/*
 * Collects card details from five text fields. When save is tapped, it validates them and sends
 * them through ProfileAPIPresenter.addPaymentCard. Month and year must parse as integers, and
 * name, number and CVC must not be blank; otherwise a banner asks for the fields and nothing is
 * sent. The progress overlay goes up before the request and comes down in either result callback.
 * On success the fragment pops the back stack to leave the form.
 */
package com.caltelin.driverapp.profile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
 * Adds a payment card: name on card, number, expiry month and year, CVC.
 */
public class AddPaymentCardsFragment extends BaseFragment implements ProfileAPIPresenter.ViewInteract {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_payment_card, container, false);
        EditText editName = view.findViewById(R.id.edit_card_name);
        EditText editNumber = view.findViewById(R.id.edit_card_number);
        EditText editMonth = view.findViewById(R.id.edit_card_expiry_month);
        EditText editYear = view.findViewById(R.id.edit_card_expiry_year);
        EditText editCvc = view.findViewById(R.id.edit_card_cvc);
        // Created once per view and reused for every tap on save.
        ProfileAPIContract profileAPIContract = new ProfileAPIPresenter(getActivity(), this, getApplicationInstance());
        view.findViewById(R.id.btn_save_card).setOnClickListener(v -> {
            // Parsed first, so a bad month or year stops the save before the other checks. For
            // example, " 7 " trims to 7, while an empty field or "07a" throws and shows the
            // banner.
            int month;
            int year;
            try {
                month = Integer.parseInt(editMonth.getText().toString().trim());
                year = Integer.parseInt(editYear.getText().toString().trim());
            } catch (NumberFormatException e) {
                UIStyleUtils.showBannerToast(getActivity(), getString(R.string.card_fields_required));
                return;
            }
            // Each field is trimmed before the empty test, so spaces alone count as empty. The
            // same message is shown as for a bad number.
            if (editName.getText().toString().trim().isEmpty() || editNumber.getText().toString().trim().isEmpty()
                    || editCvc.getText().toString().trim().isEmpty()) {
                UIStyleUtils.showBannerToast(getActivity(), getString(R.string.card_fields_required));
                return;
            }
            // The overlay goes up only after validation passes, so a failed check never leaves it
            // showing.
            UIStyleUtils.getInstance().showProgressingView(getActivity());
            // The fields are read and trimmed again when sending, giving the same values that were
            // just checked.
            profileAPIContract.addPaymentCard(getApplicationInstance().getAccessToken(), editName.getText().toString().trim(),
                    editNumber.getText().toString().trim(), month, year, editCvc.getText().toString().trim());
        });
        return view;
    }

    @Override
    public void onSuccessPaymentCardAdd(PaymentCardsResponse paymentCardsResponse) {
        // Hidden before popBackStack because the overlay sits on the activity's content, not in
        // this fragment, and would otherwise outlive the form.
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        UIStyleUtils.showBannerToast(getActivity(), getString(R.string.card_added));
        // Pops the newest back-stack entry, which returns to the earlier screen when this fragment
        // was added with one.
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void onFailurePaymentCard(String message) {
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        // The form keeps what was typed, so the driver can correct it and save again.
        UIStyleUtils.showBannerToast(getActivity(), message);
    }

    /**
     * Callbacks for other profile requests; this screen never makes them, so they stay empty.
     */
    @Override public void onSuccessGetPaymentCard(List<PaymentCardsResponse> paymentCards) { }
    @Override public void onSuccessCardAction(String message) { }
    @Override public void onSuccessDriverProfile(DriverProfile driverProfile) { }
    @Override public void onFailureDriverProfile(String message) { }
    @Override public void onSuccessUpdateVehicles(String message) { }
    @Override public void onFailureDriverVehicles(String message) { }
    @Override public void onSuccessGetVehicles(List<DriverVehicle> driverVehicles) { }
    @Override public void onUpdateDriverData(String message) { }
}
