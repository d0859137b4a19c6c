package com.zalralor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemedViewsTest {

    private Activity activity;
    private ThemeManager theme;

    @Before
    public void setUp() {
        ConfigManager.nullify();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        theme = ThemeManager.get();
    }

    private AttributeSet attrs(int[] ids, String... values) {
        Robolectric.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < ids.length; i++) {
            builder.addAttribute(ids[i], values[i]);
        }
        return builder.build();
    }

    /** Moves the clock frame by frame, as animations with a paused Choreographer need. */
    private static void runFor(int ms) {
        for (int i = 0; i < ms; i += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void styledButtonTakesThemeAndDimsWhenDisabled() {
        StyledButton button = new StyledButton(activity, attrs(new int[0]));
        button.setText("go");

        assertEquals(theme.getColor(R.string.K_CONTENT_BG_COLOR), button.getCurrentTextColor());
        assertEquals(theme.getColor(R.string.K_CONTENT_ICON_COLOR), ((ColorDrawable) button.getBackground()).getColor() | 0xFF000000);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.buttonTextSize), button.getTextSize(), 0.5f);
        assertTrue(button.isAllCaps());

        button.setEnabled(false);
        assertEquals(StyledButton.DISABLED_ALPHA, button.getBackground().getAlpha());
        button.setEnabled(true);
        assertEquals(StyledButton.ENABLED_ALPHA, button.getBackground().getAlpha());
    }

    @Test
    public void styledEditTextColourKeysReplaceThemeDefaults() {
        StyledEditText plain = new StyledEditText(activity, attrs(new int[0]));
        assertEquals(theme.getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR), plain.getCurrentTextColor());
        assertEquals(theme.getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR), plain.getCurrentHintTextColor());

        StyledEditText keyed = new StyledEditText(activity, attrs(new int[]{R.attr.textColorKey, R.attr.hintColorKey},
                "accent_text_color", "navigation_bar_bg_color"));
        assertEquals(theme.getColor("accent_text_color"), keyed.getCurrentTextColor());
        assertEquals(theme.getColor("navigation_bar_bg_color"), keyed.getCurrentHintTextColor());
    }

    @Test
    public void toolbarShowsTitleGoesBackAndHoldsButtons() {
        ToolbarView toolbar = new ToolbarView(activity, attrs(new int[]{R.attr.tlTitle}, "Tracks"));
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        assertEquals("Tracks", title.getText().toString());
        assertEquals(theme.getColor(R.string.K_NAVIGATION_BAR_TITLE_COLOR), title.getCurrentTextColor());

        activity.setContentView(toolbar);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowChoreographer.setPaused(true);
        View banner = toolbar.findViewById(R.id.layout_message_error);
        float rest = banner.getTranslationY();
        assertTrue(rest < 0 && rest + banner.getHeight() <= 0);
        toolbar.showMessageError("Could not load photos");
        runFor(1000);
        assertEquals(0f, banner.getTranslationY(), 0f);
        assertTrue(banner.getZ() > toolbar.findViewById(R.id.layout_toolbar).getZ());
        assertEquals("Could not load photos", ((TextView) toolbar.findViewById(R.id.text_message_error)).getText().toString());
        runFor(2000);
        assertEquals(rest, banner.getTranslationY(), 0f);

        toolbar.findViewById(R.id.up_button_layout).performClick();
        assertTrue(activity.isFinishing());

        ToolbarButtonView info = toolbar.addIconButton(R.string.ic_info);
        ToolbarButtonView play = toolbar.addIconButton(R.string.ic_play);
        ToolbarButtonView text = toolbar.addTextButton(R.string.music);
        TextView infoIcon = info.findViewById(R.id.icon_toolbar_button);
        TextView playIcon = play.findViewById(R.id.icon_toolbar_button);
        assertTrue(infoIcon.getTextSize() > playIcon.getTextSize());
        assertEquals(activity.getString(R.string.music), ((TextView) text.findViewById(R.id.text_toolbar_button)).getText().toString());

        toolbar.setIconsColor(0xFF00FF00);
        assertEquals(0xFF00FF00, playIcon.getCurrentTextColor());
        assertEquals(0xFF00FF00, toolbar.getIconUp().getCurrentTextColor());

        text.setEnable(false);
        assertFalse(text.isEnabled());
        assertEquals(0.5f, text.findViewById(R.id.text_toolbar_button).getAlpha(), 0f);

        toolbar.clearIcons();
        assertEquals(0, ((android.view.ViewGroup) toolbar.findViewById(R.id.buttons_layout)).getChildCount());
        assertEquals(View.GONE, toolbar.setUpButtonResource(-1).getVisibility());
        assertEquals(View.VISIBLE, toolbar.setUpButtonResource(R.string.ic_back).getVisibility());
    }

    @Test
    public void twoLinesCheckBoxTakesAttributesAndReportsChanges() {
        TwoLinesCheckBoxView row = new TwoLinesCheckBoxView(activity, attrs(
                new int[]{R.attr.tlcTitle, R.attr.tlcDescription, R.attr.tlcChecked}, "Wi-Fi only", "Stream on Wi-Fi", "true"));
        assertEquals("Wi-Fi only", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Stream on Wi-Fi", ((TextView) row.findViewById(R.id.text_description)).getText().toString());
        android.widget.CheckBox box = row.findViewById(R.id.checkbox);
        assertTrue(box.isChecked());

        final List<Boolean> changes = new ArrayList<>();
        row.setCheckChangeListener(changes::add);
        box.performClick();
        assertEquals(1, changes.size());
        assertFalse(changes.get(0));

        TwoLinesCheckBoxView bare = new TwoLinesCheckBoxView(activity, attrs(new int[0]));
        assertEquals("", ((TextView) bare.findViewById(R.id.text_title)).getText().toString());
        assertFalse(((android.widget.CheckBox) bare.findViewById(R.id.checkbox)).isChecked());
    }
}
