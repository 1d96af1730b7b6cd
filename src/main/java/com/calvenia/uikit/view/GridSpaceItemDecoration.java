package com.calvenia.uikit.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces a grid's cells: h px between columns, v px between rows, none at the edges.
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int h;
    private final int v;

    public GridSpaceItemDecoration(int h, int v) {
        this.h = h;
        this.v = v;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        int spans = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        int column = position % spans;
        // Each cell gives up the same width, so the columns stay equal.
        outRect.left = column * h / spans;
        outRect.right = h - (column + 1) * h / spans;
        outRect.top = position >= spans ? v : 0;
    }
}
