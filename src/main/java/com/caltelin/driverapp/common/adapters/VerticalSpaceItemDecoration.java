/*
 * Spaces RecyclerView rows only through item offsets, drawing nothing itself.
 */
package com.caltelin.driverapp.common.adapters;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Leaves the given height in pixels below every row but the last.
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int verticalSpaceHeight;

    public VerticalSpaceItemDecoration(int verticalSpaceHeight) {
        this.verticalSpaceHeight = verticalSpaceHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With 5 items, positions 0 to 3 get the bottom gap, and position 4, which equals
        // getItemCount minus 1, keeps a zero offset.
        if (parent.getChildAdapterPosition(view) != state.getItemCount() - 1) {
            outRect.bottom = verticalSpaceHeight;
        }
    }
}
