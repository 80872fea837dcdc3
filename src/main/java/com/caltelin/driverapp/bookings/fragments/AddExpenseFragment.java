/*
 * Lets the driver pick an expense type and enter an amount, then posts the expense and returns to
 * the previous screen. Opening the view shows the progress view and requests the types.
 * onSuccessExpenseTypes stores them and fills the spinner with their names in the same order, so a
 * spinner position indexes the stored list. The add button parses the amount, checks both fields
 * and calls addBookingExpense. onAddExpense then restores the host's toolbar, reloads its expenses
 * and pops this fragment.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.caltelin.driverapp.bookings.activities.BookingDetailsActivity;
import com.caltelin.driverapp.bookings.contract.BookingsAPIContract;
import com.caltelin.driverapp.bookings.models.BookingDetails;
import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.bookings.models.BookingsResponse;
import com.caltelin.driverapp.bookings.models.ExpenseTypes;
import com.caltelin.driverapp.bookings.models.FlagDownBookingComplete;
import com.caltelin.driverapp.bookings.presenter.BookingsAPIPresenter;
import com.caltelin.driverapp.common.fragments.BaseFragment;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds an expense of one of the server's expense types to the booking "bookingId", with
 * "accessToken". In BookingDetailsActivity it also sets the toolbar title and reloads the list.
 */
public class AddExpenseFragment extends BaseFragment implements BookingsAPIPresenter.ViewInteract {

    BookingsAPIContract bookingsAPIContract;
    /**
     * Starts empty until the types arrive, then is replaced by the server's list.
     */
    ArrayList<ExpenseTypes> expenseTypes = new ArrayList<>();
    Spinner spinnerExpenseType;
    EditText editAmount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_expense, container, false);
        // Both arguments are read without a null check on the bundle, so the fragment must be
        // created with arguments.
        String accessToken = getArguments().getString("accessToken");
        String bookingId = getArguments().getString("bookingId");
        spinnerExpenseType = view.findViewById(R.id.spinner_expense_type);
        editAmount = view.findViewById(R.id.edit_expense_amount);
        // Hosts other than BookingDetailsActivity skip the title change.
        if (getActivity() instanceof BookingDetailsActivity) {
            ((BookingDetailsActivity) getActivity()).setToolbarTitle(true);
        }
        bookingsAPIContract = new BookingsAPIPresenter(getActivity(), this, getApplicationInstance());
        // The progress view stays until onSuccessExpenseTypes or onFailureAPICall hides it.
        UIStyleUtils.getInstance().showProgressingView(getActivity());
        bookingsAPIContract.getExpenseTypes(accessToken);

        view.findViewById(R.id.btn_expense_add).setOnClickListener(v -> {
            Double amount;
            try {
                // Trimmed, then parsed: " 12.5 " gives 12.5, while "" or "abc" throws and leaves
                // amount null.
                amount = Double.valueOf(editAmount.getText().toString().trim());
            } catch (NumberFormatException e) {
                amount = null;
            }
            // An empty or unfilled spinner reports position -1, so the request is blocked until
            // the types have loaded and one is selected.
            if (amount == null || spinnerExpenseType.getSelectedItemPosition() < 0) {
                UIStyleUtils.showBannerToast(getActivity(), getString(R.string.expense_fields_required));
                return;
            }
            UIStyleUtils.getInstance().showProgressingView(getActivity());
            // The position indexes expenseTypes because the spinner's names were built from it in
            // order; notes are always sent as an empty string.
            bookingsAPIContract.addBookingExpense(accessToken, bookingId,
                    expenseTypes.get(spinnerExpenseType.getSelectedItemPosition()).getId(), amount, "");
        });
        return view;
    }

    @Override
    public void onSuccessExpenseTypes(ArrayList<ExpenseTypes> expenseTypes) {
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        // Replaces the list wholesale, keeping it aligned with the names given to the spinner.
        this.expenseTypes = expenseTypes;
        List<String> names = new ArrayList<>();
        for (ExpenseTypes type : expenseTypes) {
            names.add(type.getName());
        }
        // requireContext throws if the fragment is no longer attached when the response arrives.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerExpenseType.setAdapter(adapter);
    }

    @Override
    public void onAddExpense(String message) {
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        UIStyleUtils.showBannerToast(getActivity(), message);
        // Resets the title and refreshes the host's expense list before this fragment is removed.
        if (getActivity() instanceof BookingDetailsActivity) {
            ((BookingDetailsActivity) getActivity()).setToolbarTitle(false);
            ((BookingDetailsActivity) getActivity()).fetchDriverExpenses();
        }
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void onFailureAPICall(String message) {
        // Hides the progress for either request, so a failed type fetch or failed add leaves the
        // form usable.
        UIStyleUtils.getInstance().hideProgressingView(getActivity());
        UIStyleUtils.showBannerToast(getActivity(), message);
    }

    /**
     * Required by ViewInteract; this fragment only fetches expense types and adds an expense, so
     * the rest stay empty.
     */
    @Override public void onSuccessBookingDetails(BookingDetails bookingDetails) { }
    @Override public void onAddStopSuccess() { }
    @Override public void onEditStopFailure() { }
    @Override public void onAmendStopSuccess() { }
    @Override public void onSuccessBookingExpenses(ArrayList<BookingExpenses> bookingExpenses) { }
    @Override public void onBookingStatusSuccess(String status) { }
    @Override public void onBookingStatusFailure(String message) { }
    @Override public void onBookingOfferActionSuccess(String action) { }
    @Override public void onBookingOfferActionFailure(String action, String message) { }
    @Override public void onRatingPassenger(boolean isPassengerRated) { }
    @Override public void onSignatureUpload(String message) { }
    @Override public void onCompleteAsDirectedBooking(String status) { }
    @Override public void onFlagDownBookingCreated(String bookingId) { }
    @Override public void onFlagDownBookingFailure(String message) { }
    @Override public void onFlagDownBookingCompleted(FlagDownBookingComplete flagDownBookingComplete) { }
    @Override public void onSuccessBookingsList(List<BookingsResponse> bookingsResponses) { }
    @Override public void onFlagDownBookingUpdate(String bookingId) { }
    @Override public void onCanDriverStart(boolean canStart) { }
    @Override public void onCanDriverStartError() { }
}
