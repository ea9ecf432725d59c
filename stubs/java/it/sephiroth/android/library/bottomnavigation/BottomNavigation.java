package it.sephiroth.android.library.bottomnavigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import ketorecipes.vegetarian.R;

// Stand-in for BottomNavigation of it.sephiroth.android.library.bottomnavigation:bottom-navigation 2.0.2, whose AAR
// needs the old android.support library. Only what ArticleSlidingFragment uses: one clickable item per entry of the
// menu named by app:bbn_entries (res/values/attrs_bottom_navigation.xml) and the selection listener. As in the
// library, item 0 starts selected; a click on another item selects it (onMenuItemSelect), a click on the selected
// item calls onMenuItemReselect. Each item's view gets the menu item's id, as in the library.
public class BottomNavigation extends LinearLayout {
    public interface OnMenuItemSelectionListener {
        void onMenuItemSelect(int itemId, int position, boolean fromUser);
        void onMenuItemReselect(int itemId, int position, boolean fromUser);
    }

    private OnMenuItemSelectionListener listener;
    private int selectedIndex = 0;

    public BottomNavigation(Context context) {
        this(context, null);
    }

    public BottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BottomNavigation);
        int menuResId = array.getResourceId(R.styleable.BottomNavigation_bbn_entries, 0);
        array.recycle();
        if (menuResId != 0) {
            PopupMenu popup = new PopupMenu(context, this); // never shown: it only supplies a Menu to inflate into
            popup.inflate(menuResId);
            Menu menu = popup.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                addItem(menu.getItem(i), i);
            }
        }
        showSelection();
    }

    private void addItem(MenuItem item, int position) {
        TextView view = new TextView(getContext());
        view.setId(item.getItemId());
        view.setText(item.getTitle());
        view.setTextSize(12);
        view.setGravity(Gravity.CENTER);
        view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
        view.setOnClickListener(v -> onItemClick(item.getItemId(), position));
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void onItemClick(int itemId, int position) {
        boolean reselect = position == selectedIndex;
        selectedIndex = position;
        showSelection();
        if (listener != null && reselect) {
            listener.onMenuItemReselect(itemId, position, true);
        } else if (listener != null) {
            listener.onMenuItemSelect(itemId, position, true);
        }
    }

    private void showSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == selectedIndex);
            getChildAt(i).setAlpha(i == selectedIndex ? 1f : 0.6f);
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemSelectionListener listener) {
        this.listener = listener;
    }
}
