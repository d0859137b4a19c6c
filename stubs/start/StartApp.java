package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalralor.devpackage.R;
import com.zalralor.devpackage.startup.Main;
import com.zalralor.helpers.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.Backend;

/**
 * The start command's host: Robolectric stands in for Android here. Starts the backend stand-in,
 * launches Main pointed at it and follows the app from screen to screen (login, gallery, the app's
 * start, home, music), printing what each screen shows. Run by stubs/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        Backend backend = Backend.start(Integer.getInteger("port", 0), new File("stubs/backend/data"));
        System.out.println("Backend stand-in at " + backend.url());
        PreferenceManager.get().setString("server_url", backend.url());
        try {
            Activity main = show(Robolectric.buildActivity(Main.class).setup().get());
            ((EditText) main.findViewById(R.id.username)).setText(System.getProperty("user", "two@example.com"));
            ((EditText) main.findViewById(R.id.password)).setText(System.getProperty("password", "secret"));
            main.findViewById(R.id.login_button).performClick();
            Activity gallery = show(next(main, R.id.content_wrapper));

            AdapterView<?> apps = gallery.findViewById(R.id.gallery);
            apps.performItemClick(apps.getSelectedView(), apps.getSelectedItemPosition(), 0);
            Activity app = show(next(gallery, R.id.splash_image));
            Activity home = show(next(app, R.id.sections_list));

            AdapterView<?> sections = home.findViewById(R.id.sections_list);
            sections.performItemClick(sections.getChildAt(0), 0, 0);
            show(next(home, R.id.tabs));
        } finally {
            backend.stop();
        }
    }

    /**
     * Starts the activity that the given one started last, and waits until a view with the id is
     * shown (or ten seconds pass).
     */
    private Activity next(Activity from, int viewId) throws Exception {
        Intent intent = null;
        for (int i = 0; i < 500 && intent == null; i++) {
            idle();
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            throw new IllegalStateException(from.getClass().getSimpleName() + " opened no screen");
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        for (int i = 0; i < 500; i++) {
            View view = activity.findViewById(viewId);
            if (view != null && view.isShown()) {
                break;
            }
            idle();
        }
        idle();
        return activity;
    }

    private void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity show(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : (text.getHint() == null ? "" : "(" + text.getHint() + ")");
            if (shown.matches("[\\uf000-\\uf8ff]+")) {
                shown = "[icon]";
            }
            if (!shown.trim().isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
