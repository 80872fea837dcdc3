/*
 * Fills a list with each adjustment's name and signed amount, styling the name by the type string
 * given at construction. Typefaces are loaded when a row holder is created, which always happens
 * before that holder's first bind, and all rows share them.
 */
package com.caltelin.driverapp.bookings.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltelin.driverapp.bookings.models.Adjustment;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

import java.util.List;

public class AdjustmentBreakupItemsRecyclerAdapter extends RecyclerView.Adapter<AdjustmentBreakupItemsRecyclerAdapter.ViewHolder> {


    private final Context context;
    private final List<Adjustment> adjustmentList;
    /**
     * Set in onCreateViewHolder, and reloaded for each new holder. They are null until the first
     * holder exists.
     */
    Typeface boldTypeFace, mediumTypeFace, regTypeFace;
    /**
     * Compared with equals in onBindViewHolder. "history" gives grey regular names; "ride_flow"
     * gives medium names at 14sp with 16sp costs; any other value gives medium names at the
     * layout's own sizes.
     */
    String type;

    public AdjustmentBreakupItemsRecyclerAdapter(Context context,
                                                 List<Adjustment> adjustmentLists,
                                                 String type) {
        this.context = context;
        this.adjustmentList = adjustmentLists;
        this.type = type;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.txt_item)
        TextView txtItem;
        @BindView(R.id.txt_cost)
        TextView txtCost;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cash_breakup_list_items, parent, false);
        ViewHolder holder = new ViewHolder(v);

        boldTypeFace = UIStyleUtils.setBoldFontType(context);
        mediumTypeFace = UIStyleUtils.setMediumFontType(context);
        regTypeFace = UIStyleUtils.setRegularFontType(context);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The row's adjustment is stored as the view's tag outside the try, so the tag is set even
        // when the styling below fails.
        viewHolder.itemView.setTag(adjustmentList.get(position));


        try {

            final Adjustment adjustmentListItem = adjustmentList.get(position);

            // A null type makes this throw. The catch only logs it, so the recycled row keeps its
            // previous texts.
            if (type.equals("history")) {
                viewHolder.txtItem.setTypeface(regTypeFace);
                viewHolder.txtItem.setTextColor(context.getResources().getColor(R.color.rgb_153_153_153));
            } else {
                viewHolder.txtItem.setTypeface(mediumTypeFace);
                if (type.equals("ride_flow")) {
                    viewHolder.txtItem.setTextSize(14f);
                    viewHolder.txtCost.setTextSize(16f);
                }
            }

            viewHolder.txtCost.setTypeface(boldTypeFace);


            viewHolder.txtItem.setText(adjustmentListItem.getName());
            // A negative amount is shown as a dash plus its positive value: -3.5 becomes "- ",
            // then the pound_symbol string, then "3.50". An amount of 2 becomes the symbol and
            // "2.00". String.format uses the default locale, so the decimal separator can differ.
            if (adjustmentListItem.getAmount() < 0) {
                double abs = adjustmentListItem.getAmount() * -1;
                viewHolder.txtCost.setText("- " + context.getString(R.string.pound_symbol) + String.format("%.2f", abs));
            } else {
                viewHolder.txtCost.setText(context.getString(R.string.pound_symbol) + String.format("%.2f", adjustmentListItem.getAmount()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return adjustmentList.size();
    }


}
