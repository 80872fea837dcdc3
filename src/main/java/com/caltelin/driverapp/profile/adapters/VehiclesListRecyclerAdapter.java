/*
 * Binds a list of DriverVehicle objects to rows and reports taps to the ClickListener by adapter
 * position. The list is held by reference, so the caller and setActive change the same objects.
 * setActive does not notify the adapter, so the caller must call a notify method for the ticks to
 * redraw.
 */
package com.caltelin.driverapp.profile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.profile.models.DriverVehicle;
import com.excel.cab9.driversapp.R;

import java.util.ArrayList;

// The driver's vehicles: make and model, registration, and a tick on the active one.
public class VehiclesListRecyclerAdapter extends RecyclerView.Adapter<VehiclesListRecyclerAdapter.ViewHolder> {

    public interface ClickListener {
        void onItemSelected(int position);
    }

    private final Context context;
    private final ArrayList<DriverVehicle> vehicles;
    private final ClickListener clickListener;

    public VehiclesListRecyclerAdapter(Context context, ArrayList<DriverVehicle> vehicles, ClickListener clickListener) {
        this.context = context;
        this.vehicles = vehicles;
        this.clickListener = clickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtVehicleName;
        final TextView txtRegistration;
        final ImageView imgActive;

        ViewHolder(View itemView) {
            super(itemView);
            txtVehicleName = itemView.findViewById(R.id.txt_vehicle_name);
            txtRegistration = itemView.findViewById(R.id.txt_vehicle_registration);
            imgActive = itemView.findViewById(R.id.img_vehicle_active);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Typefaces are set once per new holder instead of on every bind, since recycled rows keep
        // them.
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vehicles_list_item, parent, false));
        holder.txtVehicleName.setTypeface(UIStyleUtils.setSemiBoldFontType(context));
        holder.txtRegistration.setTypeface(UIStyleUtils.setRegularFontType(context));
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DriverVehicle vehicle = vehicles.get(position);
        // A null make or model shows as the text "null", for example "null Corolla".
        holder.txtVehicleName.setText(vehicle.getMake() + " " + vehicle.getModel());
        holder.txtRegistration.setText(vehicle.getRegistration());
        // Boolean.TRUE.equals counts a null flag as inactive without unboxing it, and INVISIBLE
        // keeps the tick's space so rows line up.
        holder.imgActive.setVisibility(Boolean.TRUE.equals(vehicle.getIsActive()) ? View.VISIBLE : View.INVISIBLE);
        // The position is read at click time, so it stays correct after items move; it can be
        // NO_POSITION (-1) while a layout pass is pending.
        holder.itemView.setOnClickListener(v -> clickListener.onItemSelected(holder.getAdapterPosition()));
    }

    /** The vehicle at this position becomes the only active one. */
    public void setActive(int position) {
        // Every entry is rewritten, so the previous active flag is always cleared; a position
        // outside 0..size-1 leaves every vehicle inactive.
        for (int i = 0; i < vehicles.size(); i++) {
            vehicles.get(i).setIsActive(i == position);
        }
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }
}
