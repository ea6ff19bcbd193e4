package com.soldazo.soldazo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldazo.soldazo.booking.Cart;
import com.soldazo.soldazo.util.AppState;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Base of the app's tests: starts the stand-in backend once per JVM and points ApiClient at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The seeded demo user of the stand-in backend. */
    static final String MOBILE = "03001234567", PASSWORD = "secret";

    /**
     * Runs before every test, so each test starts with no profile, no cart and no dialog flag left
     * by the one before it.
     */
    @Before
    public void startBackendAndForgetTheLastTest() {
        // The property is set only when it is absent, so the backend starts once per JVM and later
        // tests reuse it. Port 0 lets the system pick a free port, and the returned port goes into
        // the base URL.
        if (System.getProperty("soldazo.api") == null) {
            System.setProperty("soldazo.api", "http://127.0.0.1:" + backend.SoldaZoBackend.start(0) + "/");
        }
        AppState.profile = null;
        AppState.cart = null;
        Cart.getInstance().reset();
        try {                        // forget a progress dialog left showing by the last test's unanswered call
            // The flag is a static field, so setBoolean takes a null receiver. Left true, it would
            // outlive its test.
            java.lang.reflect.Field shown = AppState.class.getDeclaredField("isDialogShown");
            shown.setAccessible(true);
            shown.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Stores a user's session as log in does. */
    static void signIn(String uid, String token) {
        // commit() writes synchronously, so the session is already stored when the next activity
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("SoldaZo", Context.MODE_PRIVATE).edit()
                .putString("userid", uid).putString("token", token).putString("is_guest", "no").commit();
    }

    /** Stores the seeded user's session, or a guest's. */
    static void signIn(boolean guest) {
        if (guest) {
            // A guest has an empty user id and token, and is_guest is "yes".
            RuntimeEnvironment.getApplication().getSharedPreferences("SoldaZo", Context.MODE_PRIVATE).edit()
                    .putString("userid", "").putString("token", "").putString("is_guest", "yes").commit();
        } else {
            signIn("u1", "demo-token");
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** An answer of the stand-in backend, asked directly: GET, or POST when form fields are given. */
    static String backend(String endpoint, String... form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("soldazo.api") + endpoint).openConnection();
            if (form.length > 0) {
                StringBuilder body = new StringBuilder();
                // The form is read as name/value pairs, so an odd count throws. Only values are
                // URL-encoded. For example, ("q", "a b", "n", "1") gives "q=a+b&n=1".
                for (int i = 0; i < form.length; i += 2)
                    body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
                // Enabling output makes HttpURLConnection send a POST.
                c.setDoOutput(true);
                c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // An error status makes getInputStream throw, which surfaces here as an
            // AssertionError.
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the action with the client pointed at a port where nothing listens, so the requests it sends fail. */
    static <T> T unreachable(Supplier<T> action) {
        String api = System.getProperty("soldazo.api");
        // Port 1 is assumed to refuse connections. The finally block restores the address even
        // when the action throws.
        System.setProperty("soldazo.api", "http://127.0.0.1:1/");
        try {
            return action.get();
        } finally {
            System.setProperty("soldazo.api", api);
        }
    }

    /** Idles the main looper until the condition holds (answers come from the backend on other threads). */
    static void waitFor(BooleanSupplier condition) {
        // The limit is 15 seconds. If the condition already holds, the looper is never idled.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Idling runs the results that background threads have posted to the main thread. The
            // short sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits for the next activity the given one starts, and returns its intent. */
    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // An array carries the result out of the lambda. getNextStartedActivity removes the intent
        // it returns, so it is kept here.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            // The intent must name a component, or this throws a NullPointerException.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, postCreate, resume and visible.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Waits until some visible text of the activity contains the given text. */
    static void waitForText(Activity activity, String text) {
        waitFor(() -> visibleText(activity.getWindow().getDecorView()).contains(text));
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The visible text of a view tree, one line a view. */
    static String visibleText(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden or gone view drops its whole subtree. TextViews with empty text add no line.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(visibleText(group.getChildAt(i)));
        }
        return out.toString();
    }
}
