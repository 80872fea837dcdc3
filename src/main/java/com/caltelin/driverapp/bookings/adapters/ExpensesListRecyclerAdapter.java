/*
 * Shows a booking's expenses. Each holder's three texts are styled once when the holder is
 * created, and text and notes visibility are set on every bind. A null amount is shown as the
 * not_available string rather than a price.
 */
package com.caltelin.driverapp.bookings.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.driverapp.bookings.models.BookingExpenses;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.util.ArrayList;

// The expenses the driver added to a booking: type, notes and amount.
public class ExpensesListRecyclerAdapter extends RecyclerView.Adapter<ExpensesListRecyclerAdapter.ViewHolder> {
    private final Context context;
    /**
     * Kept by reference, so the caller's list is what getItemCount and onBindViewHolder read.
     */
    private final ArrayList<BookingExpenses> expensesList;

    public ExpensesListRecyclerAdapter(Context context, ArrayList<BookingExpenses> expensesList) {
        this.context = context;
        this.expensesList = expensesList;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtType;
        final TextView txtNotes;
        final TextView txtAmount;

        ViewHolder(View itemView) {
            super(itemView);
            txtType = itemView.findViewById(R.id.txt_expense_type);
            txtNotes = itemView.findViewById(R.id.txt_expense_notes);
            txtAmount = itemView.findViewById(R.id.txt_expense_amount);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.expenses_list_item, parent, false));
        // Fonts do not vary between rows, so they are set here once per holder rather than on each
        // bind.
        holder.txtType.setTypeface(UIStyleUtils.setMediumFontType(context));
        holder.txtNotes.setTypeface(UIStyleUtils.setRegularFontType(context));
        holder.txtAmount.setTypeface(UIStyleUtils.setBoldFontType(context));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BookingExpenses expense = expensesList.get(position);
        holder.txtType.setText(expense.getExpenseType());
        // Notes that are null or empty hide the line, so a row without notes takes no space.
        boolean hasNotes = expense.getNotes() != null && !expense.getNotes().isEmpty();
        holder.txtNotes.setVisibility(hasNotes ? View.VISIBLE : View.GONE);
        // Text is set even when hidden so a recycled holder does not keep the previous row's
        // notes.
        holder.txtNotes.setText(expense.getNotes());
        // Formatted to two decimals in the default locale, so 12 shows as the pound_symbol string
        // followed by 12.00.
        holder.txtAmount.setText(expense.getAmount() == null ? context.getString(R.string.not_available)
                : context.getString(R.string.pound_symbol) + String.format("%.2f", expense.getAmount()));
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; an empty one shows no rows.
        return expensesList.size();
    }
}
