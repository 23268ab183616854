/*
 * Reserves a strip of height pixels below each item through getItemOffsets, and after the items
 * are drawn it paints a centred row of circles in that strip. The darker circle is the first
 * visible position of the LinearLayoutManager.
 */
package com.mitalor.tabs.qtabs;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws one dot per page under a paged RecyclerView, the visible page's dot darker.
 */
public class PageIndicatorDecoration extends RecyclerView.ItemDecoration {

    /**
     * Read from the system display metrics, so sizes scale with density, e.g. density 2 gives
     * height 32 px, radius 6 and gap 24.
     */
    private static final float DP = Resources.getSystem().getDisplayMetrics().density;
    private final int height = (int) (DP * 16);
    private final float radius = DP * 3;
    private final float gap = DP * 12;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Returns -1 when no item is visible, so then no dot is dark.
        int active = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        // Centres the row, e.g. width 1080, 5 items and gap 24 give x = (1080 - 96) / 2 = 492,
        // with dots from 492 to 588.
        float x = (parent.getWidth() - (count - 1) * gap) / 2f;
        float y = parent.getHeight() - height / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == active ? Color.DKGRAY : Color.LTGRAY);
            c.drawCircle(x + i * gap, y, radius, paint);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets this bottom offset, which leaves room for the dots.
        outRect.bottom = height;
    }
}
