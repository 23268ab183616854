// Stand-in for the folding tab-bar widget com.srx.widget.TabBarView.
// Folded it shows the current page as less / main / more; the main button unfolds five items.
package com.srx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class TabBarView extends LinearLayout {

    public interface OnTabBarClickListener {
        void onItemClick(int index, int[] xy);

        void onMoreClick(int page);

        void onLessClick(int page);
    }

    // Per page: main, less and more icons.
    private final int[][] pages = new int[4][3];
    private final ImageButton less;
    private final ImageButton main;
    private final ImageButton more;
    private final ImageButton[] items = new ImageButton[5];
    private int page;
    private int mainBitmap;
    private OnTabBarClickListener listener;

    public TabBarView(Context context) {
        this(context, null);
    }

    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        less = addButton();
        main = addButton();
        more = addButton();
        less.setOnClickListener(v -> {
            if (listener != null) listener.onLessClick(page);
        });
        more.setOnClickListener(v -> {
            if (listener != null) listener.onMoreClick(page);
        });
        main.setOnClickListener(v -> unfold());
        for (int i = 0; i < items.length; i++) {
            final int index = i;
            items[i] = addButton();
            items[i].setOnClickListener(v -> onItemClick(index));
        }
        setFolded(true);
    }

    private ImageButton addButton() {
        ImageButton button = new ImageButton(getContext());
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    public void setPageIcons(int page, int mainIcon, int lessIcon, int moreIcon) {
        pages[page] = new int[] {mainIcon, lessIcon, moreIcon};
    }

    public void showPage(int page) {
        this.page = page;
        less.setImageResource(pages[page][1]);
        more.setImageResource(pages[page][2]);
    }

    public void setMainBitmap(int resId) {
        mainBitmap = resId;
        main.setImageResource(resId);
    }

    public void setOnTabBarClickListener(OnTabBarClickListener listener) {
        this.listener = listener;
    }

    private void unfold() {
        // Items 0, 1, 3, 4 show pages 0-3; the centre item 2 closes.
        for (int i = 0; i < items.length; i++) {
            items[i].setImageResource(i == 2 ? mainBitmap : pages[i < 2 ? i : i - 1][0]);
        }
        setFolded(false);
    }

    private void setFolded(boolean folded) {
        less.setVisibility(folded ? VISIBLE : GONE);
        main.setVisibility(folded ? VISIBLE : GONE);
        more.setVisibility(folded ? VISIBLE : GONE);
        for (ImageButton item : items) {
            item.setVisibility(folded ? GONE : VISIBLE);
        }
    }

    private void onItemClick(int index) {
        int[] xy = new int[2];
        items[index].getLocationOnScreen(xy);
        setFolded(true);
        if (index != 2) {
            showPage(index < 2 ? index : index - 1);
        }
        if (listener != null) listener.onItemClick(index, xy);
    }
}
