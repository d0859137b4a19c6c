/*
 * A horizontal button, centred and padded 12 by 8 dp, that holds a FontIcon glyph and a counter
 * TextView. Colours come from ThemeManager: the counter always uses the panel icon colour, while
 * the icon switches between that colour and the accent colour through setSelected.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_66696.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.Utils;

/**
 * A button of the action panel: an icon of the icon font and a counter beside it (hidden until set
 * visible). A selected button shows its icon in the accent colour.
 */
public class ActionButton extends LinearLayout {

    /**
     * Which action a button performs; ActionPanel maps each type to its icon.
     */
    public enum Type { SHARE, FAVORITE, LIKE, COMMENT }

    private FontIcon icon;
    private TextView counter;

    public ActionButton(Context context, int iconResource) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setPadding(Utils.pix(12), Utils.pix(8), Utils.pix(12), Utils.pix(8));

        icon = new FontIcon(context);
        icon.setText(context.getString(iconResource));
        icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.toolbarIconTextSize));
        addView(icon);

        counter = new TextView(context);
        counter.setPadding(Utils.pix(4), 0, 0, 0);
        counter.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
        // GONE rather than INVISIBLE, so an unused counter takes no room beside the icon.
        counter.setVisibility(View.GONE);
        addView(counter);

        // Gives the icon its unselected colour. It must come after the icon is created, because
        // setSelected colours it.
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        icon.setTextColor(ThemeManager.get().getColor(selected ? R.string.K_ACCENT_TEXT_COLOR : R.string.K_ACTION_PANEL_ICON_COLOR));
    }

    /**
     * Sets only the text; showing the counter is a separate call to setCounterVisible.
     */
    public void setCounterValue(String value) {
        counter.setText(value);
    }

    public void setCounterVisible(boolean visible) {
        counter.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
