/*
 * A horizontal LinearLayout, built from XML, that makes ActionButtons for the four action types
 * and lays out a given set of them in place of any earlier ones.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalralor.app_66696.R;

/**
 * The row of action buttons (share, favourite, like, comment) of a detail screen.
 */
public class ActionPanel extends LinearLayout {

    public ActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The button is not added to the panel here; callers pass it on to setUpActionButtons.
     */
    public ActionButton createDefaultActionButton(ActionButton.Type type, View.OnClickListener listener) {
        ActionButton button = new ActionButton(getContext(), getIconResource(type));
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Replaces the panel's buttons with these, in this order.
     */
    public void setUpActionButtons(ActionButton[] buttons) {
        // Clearing first lets the panel be set up again without duplicating buttons.
        removeAllViews();
        for (ActionButton button : buttons) {
            addView(button);
        }
    }

    private int getIconResource(ActionButton.Type type) {
        switch (type) {
            case SHARE:
                return R.string.ic_share;
            case FAVORITE:
                return R.string.ic_heart;
            case LIKE:
                return R.string.ic_thumbs_up;
            // COMMENT takes this default branch.
            default:
                return R.string.ic_comment;
        }
    }
}
