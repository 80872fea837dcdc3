package com.caltelin.driverapp.common.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// Half the given dimension on every side of an item, so neighbouring items are one dimension apart.
public class RecyclerViewGridSpacing extends RecyclerView.ItemDecoration {
    private final int halfSpacing;

    public RecyclerViewGridSpacing(Context context, int spacingDimenId) {
        halfSpacing = context.getResources().getDimensionPixelSize(spacingDimenId) / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
