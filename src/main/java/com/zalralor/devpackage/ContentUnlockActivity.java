/*
 * Builds the unlock screen from the launching intent's extras, coloured through ThemeManager, and
 * wires the single button according to lockType. Any other lockType leaves the button and the
 * e-mail field as the layout has them. Both unlock paths end in unlocked(), which records the
 * unlock in ContentManager, sets the result code and finishes. The e-mail request runs on its own
 * thread and comes back to the main thread through handler before touching views.
 */
package com.zalralor.devpackage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.BaseActivity;
import com.zalralor.helpers.ContentManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.views.StyledButton;
import com.zalralor.views.StyledEditText;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a locked item and its unlock method: "share" unlocks once the item was shared (result 130),
 * "e4m" once the backend took an e-mail address (result 200). The unlock is recorded in
 * ContentManager.
 */
public class ContentUnlockActivity extends BaseActivity {

    /**
     * Result codes sent back through setResult, telling the caller which unlock method succeeded.
     */
    public static final int RESULT_SHARED = 130;
    public static final int RESULT_E4M = 200;
    /**
     * Request code that onActivityResult matches to recognise the return from the share chooser.
     */
    private static final int SHARE_REQUEST = 1;

    /**
     * Assigned only for the "e4m" lock type; it stays null otherwise.
     */
    private StyledEditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_unlock);
        configToolBar(title);
        findViewById(R.id.unlock_root).setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
        setText(R.id.unlock_title, title, R.string.K_CONTENT_TITLE_COLOR);
        setText(R.id.unlock_subtitle, extras.getString("subtitle"), R.string.K_CONTENT_TEXT_MAIN_COLOR);
        setText(R.id.unlock_description, extras.getString("description"), R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR);
        // An image that is missing or fails to load is replaced by default_image.
        Glide.with(this).load(extras.getString("image")).error(R.drawable.default_image)
                .into((ImageView) findViewById(R.id.unlock_image));

        String lockType = extras.getString("lockType");
        StyledButton button = (StyledButton) findViewById(R.id.unlock_button);
        if ("share".equals(lockType)) {
            setText(R.id.unlock_method, getString(R.string.unlock_share_text), R.string.K_CONTENT_TEXT_MAIN_COLOR);
            button.setText(R.string.unlock_share);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
        } else if ("e4m".equals(lockType)) {
            setText(R.id.unlock_method, getString(R.string.unlock_e4m_text), R.string.K_CONTENT_TEXT_MAIN_COLOR);
            emailField = (StyledEditText) findViewById(R.id.unlock_email);
            emailField.setVisibility(View.VISIBLE);
            button.setText(R.string.unlock_send);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address is trimmed before sending; this screen checks nothing else about
                    // it.
                    sendEmail(emailField.getText().toString().trim());
                }
            });
        }
    }

    /**
     * Sets the text together with its theme colour, looked up by key resource, so every text here
     * follows the configured theme.
     */
    private void setText(int viewId, String text, int colorKeyRes) {
        TextView view = (TextView) findViewById(viewId);
        view.setText(text);
        view.setTextColor(ThemeManager.get().getColor(colorKeyRes));
    }

    private void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, title);
        // The chooser always shows the target picker, and SHARE_REQUEST ties its return to
        // onActivityResult.
        startActivityForResult(Intent.createChooser(send, getString(R.string.unlock_share_via)), SHARE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share targets do not report whether the item was sent: coming back from the chooser counts.
        if (requestCode == SHARE_REQUEST) {
            unlocked(RESULT_SHARED);
        }
    }

    private void sendEmail(final String email) {
        ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("email", email));
                params.add(new BasicNameValuePair("guid", itemId));
                params.add(new BasicNameValuePair("group_id", extras.getString("groupId")));
                // A null answer means the request failed. Any non-null body counts as accepted,
                // and its content is not read.
                final byte[] answer = HttpClient.get().postRequestGetBytes(UrlUtils.getServerUrl() + "/unlock/e4m", params);
                // Switches back to the main thread before showing a toast or finishing.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer != null) {
                            unlocked(RESULT_E4M);
                        } else {
                            MoroToast.makeText(R.string.unlock_email_error, Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        }, "e4m-unlock").start();
    }

    private void unlocked(int resultCode) {
        // Recorded before setResult and finish, the same way for both unlock methods.
        ContentManager.newInstance().unlock(itemId, extras.getString("groupId"), extras.getString("section"));
        setResult(resultCode);
        finish();
    }
}
