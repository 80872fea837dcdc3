/*
 * Fetches the driver's cards when its view is built, shows one text row per card in a ListView,
 * and opens the add or detail screen by replacing the shared fragment container. A progress view
 * is put up before the fetch and hidden by either callback. The reply arrives after onCreateView
 * has returned, which is why the list and the empty-state view are kept in fields.
 */
package com.caltelin.driverapp.profile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.caltelin.driverapp.common.fragments.BaseFragment;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.profile.contract.ProfileAPIContract;
import com.caltelin.driverapp.profile.models.DriverProfile;
import com.caltelin.driverapp.profile.models.DriverVehicle;
import com.caltelin.driverapp.profile.models.PaymentCardsResponse;
import com.caltelin.driverapp.profile.presenter.ProfileAPIPresenter;
import com.excel.cab9.driversapp.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's payment cards; a tap opens PaymentCardDetailsFragment, the button
 * AddPaymentCardsFragment. The list is fetched again whenever one of them is popped.
 */
public class PaymentCardsListFragment extends BaseFragment implements ProfileAPIPresenter.ViewInteract {

    /**
     * Filled by onSuccessGetPaymentCard, which runs after the view has been returned.
     */
    ListView listCards;
    View txtNoCards;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_cards_list, container, false);
        listCards = view.findViewById(R.id.list_payment_cards);
        txtNoCards = view.findViewById(R.id.txt_no_payment_cards);
        view.findViewById(R.id.btn_add_payment_card).setOnClickListener(v ->
                open(new AddPaymentCardsFragment(), "AddPaymentCardsFragment"));
        ProfileAPIContract profileAPIContract = new ProfileAPIPresenter(getActivity(), this, getApplicationInstance());
        UIStyleUtils.getInstance().showProgressingView(getActivity());
        // Runs on every onCreateView, including when the fragment manager rebuilds this view on
        // the way back from another screen.
        profileAPIContract.getPaymentCards(getApplicationInstance().getAccessToken());
        return view;
    }

    /**
     * Replaces whatever is in R.id.fragment_container and records the step on the back stack, so
     * Back brings this list back and its view is built again.
     */
    void open(Fragment fragment, String tag) {
        getParentFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag)
                .addToBackStack(null).commit();
    }

    @Override
    public void onSuccessGetPaymentCard(List<PaymentCardsResponse> paymentCards) {
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        // The presenter turns a missing body into an empty list, so an empty reply shows the
        // no-cards text over an empty adapter.
        txtNoCards.setVisibility(paymentCards.isEmpty() ? View.VISIBLE : View.GONE);
        List<String> rows = new ArrayList<>();
        for (PaymentCardsResponse card : paymentCards) {
            // A card of type T with last four 1234 becomes "T •••• 1234". If IsDefault is exactly
            // true, the card_default string is added in brackets; a null or false IsDefault adds
            // nothing.
            rows.add(card.getCardType() + " \u2022\u2022\u2022\u2022 " + card.getLastFour()
                    + (Boolean.TRUE.equals(card.getIsDefault()) ? " (" + getString(R.string.card_default) + ")" : ""));
        }
        listCards.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        // The rows were built in list order, so the clicked position indexes the same card. That
        // card is passed on as JSON under the key the details screen reads.
        listCards.setOnItemClickListener((parent, row, position, id) -> {
            Bundle bundle = new Bundle();
            bundle.putString("card", new Gson().toJson(paymentCards.get(position)));
            Fragment details = new PaymentCardDetailsFragment();
            details.setArguments(bundle);
            open(details, "PaymentCardDetailsFragment");
        });
    }

    /**
     * Only the list fetch is started here, so this reports its failure; the rows already shown
     * stay as they were.
     */
    @Override
    public void onFailurePaymentCard(String message) {
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        UIStyleUtils.showBannerToast(getActivity(), message);
    }

    /**
     * The card actions and the profile and vehicle requests are started from other screens, so
     * these stay empty here.
     */
    @Override public void onSuccessPaymentCardAdd(PaymentCardsResponse paymentCardsResponse) { }
    @Override public void onSuccessCardAction(String message) { }
    @Override public void onSuccessDriverProfile(DriverProfile driverProfile) { }
    @Override public void onFailureDriverProfile(String message) { }
    @Override public void onSuccessUpdateVehicles(String message) { }
    @Override public void onFailureDriverVehicles(String message) { }
    @Override public void onSuccessGetVehicles(List<DriverVehicle> driverVehicles) { }
    @Override public void onUpdateDriverData(String message) { }
}
