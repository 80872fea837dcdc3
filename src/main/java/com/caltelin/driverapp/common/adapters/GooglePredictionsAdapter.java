/*
 * Lists address predictions with one row each, showing the constructor's label above the
 * prediction text, and forwards the tapped prediction to the hosting AmendBookingStopsActivity.
 * Rows come from a private list that the constructor fills from its argument and addPredictions
 * replaces, so later changes to the caller's list never reach the rows until they are passed in
 * again.
 */
package com.caltelin.driverapp.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.driverapp.bookings.activities.AmendBookingStopsActivity;
import com.caltelin.driverapp.common.models.locationparsing.AddressPredictions;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.util.ArrayList;

// Address suggestions under the amend-stop search box; a tap picks the address.
public class GooglePredictionsAdapter extends RecyclerView.Adapter<GooglePredictionsAdapter.ViewHolder> {
    private final ArrayList<AddressPredictions> predictions = new ArrayList<>();
    private final Context context;
    private final String label;

    public GooglePredictionsAdapter(ArrayList<AddressPredictions> predictions, Context context, String label) {
        this.predictions.addAll(predictions);
        this.context = context;
        this.label = label;
    }

    /**
     * Replaces rather than appends: an empty list empties the view, and notifyDataSetChanged
     * redraws every row because no per-item change is reported.
     */
    public void addPredictions(ArrayList<AddressPredictions> newPredictions) {
        predictions.clear();
        predictions.addAll(newPredictions);
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtLabel;
        final TextView txtAddress;

        ViewHolder(View itemView) {
            super(itemView);
            txtLabel = itemView.findViewById(R.id.txt_prediction_label);
            txtAddress = itemView.findViewById(R.id.txt_prediction_address);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.google_predictions_list_item, parent, false));
        // Fonts are applied once per created holder, not on each bind, because recycled holders
        // keep them.
        holder.txtLabel.setTypeface(UIStyleUtils.setRegularFontType(context));
        holder.txtAddress.setTypeface(UIStyleUtils.setMediumFontType(context));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AddressPredictions prediction = predictions.get(position);
        holder.txtLabel.setText(label);
        holder.txtAddress.setText(prediction.description);
        // The Context given to the constructor must be an AmendBookingStopsActivity, or the cast
        // throws ClassCastException on tap; the listener is set again on every bind so a recycled
        // row reports its current prediction.
        holder.itemView.setOnClickListener(v -> ((AmendBookingStopsActivity) context).onAddressItemClicked(prediction));
    }

    @Override
    public int getItemCount() {
        return predictions.size();
    }
}
