/*
 * Each test gets a fresh FakeApi, which points ApiClient at its own port, and a SessionManager
 * over the application's preferences, the same store the activities read. Robolectric gives each
 * test a new application, so the session starts with no token. Requests are checked through
 * api.requests in arrival order. Clicks drive the screens, and FakeApi.await or idling the main
 * looper lets callbacks and fragment transactions run before the asserts.
 */
package io.melritia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import io.melritia.tv.fragmentui.ProfileFragment;
import io.melritia.tv.fragmentui.SwimlaneFragment;
import io.melritia.tv.ui.DetailActivity;
import io.melritia.tv.ui.LoginActivity;
import io.melritia.tv.ui.MainActivity;
import io.melritia.tv.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start, login, profile, logout and detail jobs, against a FakeApi. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private FakeApi api;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        // Creating the server sets the base URL property, and ApiClient rebuilds its Retrofit when
        // that URL changes, so each test reaches its own server.
        api = new FakeApi();
        session = new SessionManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Stops the server so its port and threads don't carry over into the next test.
        api.close();
    }

    /**
     * Returns null when the activity started nothing. getNextStartedActivity consumes the intent,
     * so a second call returns the next one.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void startOpensLoginWithoutSessionAndProfileWithIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no token, MainActivity starts login and finishes itself.
        assertEquals(LoginActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());

        session.setToken("t1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a token stored, nothing is started and the profile fragment fills the container.
        assertNull(started(main));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof ProfileFragment);
    }

    @Test
    public void loginStoresTheTokenOrShowsTheRefusal() throws Exception {
        // A 401 with a plain-text body gives Retrofit no parsed body, so LoginActivity shows the
        // error body text as it is.
        api.answer("/login", 401, "Wrong user name or password");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user)).setText("anna");
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        TextView message = login.findViewById(R.id.login_message);
        FakeApi.await(() -> message.length() > 0);
        assertEquals("Wrong user name or password", message.getText().toString());
        // A refused login stores no token, starts nothing and keeps the screen open.
        assertNull(session.getToken());
        assertNull(started(login));
        assertFalse(login.isFinishing());

        // Answers are keyed by path, so this one replaces the 401 answer for the next click.
        api.answer("/login", 200, "{\"token\":\"t-anna\"}");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        FakeApi.await(() -> session.getToken() != null);
        // This is index 1 because the refused attempt was index 0. The form body lists the fields
        // in parameter order, and token=null shows that login sends no Authorization header.
        assertEquals("POST /login token=null username=anna&password=secret", api.requests.get(1));
        assertEquals("t-anna", session.getToken());
        assertEquals(MainActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());
    }

    /**
     * Stores token t1, serves /user with a name, an avatar URL on the same server and the two
     * lists as given, then waits until the user title shows text.
     */
    private MainActivity profile(String wishlist, String favoriten) throws Exception {
        session.setToken("t1");
        api.answer("/user", 200, "{\"name\":\"Anna\",\"avatar\":\"" + api.url("/avatar.png")
                + "\",\"wishlist\":" + wishlist + ",\"favoriten\":" + favoriten + "}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        TextView title = main.findViewById(R.id.user_title);
        FakeApi.await(() -> title.length() > 0);
        return main;
    }

    /**
     * Describes each row as its header name and item count; for example, a two-item wishlist gives
     * WatchList 2.
     */
    private static List<String> rows(ObjectAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.size(); i++) {
            ListRow row = (ListRow) adapter.get(i);
            rows.add(row.getHeaderItem().getName() + " " + row.getAdapter().size());
        }
        return rows;
    }

    @Test
    public void profileShowsTheUserAndARowPerNonEmptyList() throws Exception {
        MainActivity main = profile(FakeApi.items(2), "[]");
        assertEquals("Anna", ((TextView) main.findViewById(R.id.user_title)).getText().toString());
        // The user call carries the stored token and has no body, which leaves the trailing space.
        assertEquals("GET /user token=t1 ", api.requests.get(0));
        SwimlaneFragment lanes = (SwimlaneFragment) main.getSupportFragmentManager().findFragmentByTag("profile");
        // An empty favourites list gives no row, so only the wishlist row is left.
        assertEquals(List.of("WatchList 2"), rows(lanes.getAdapter()));
        FakeApi.await(() -> api.requests.size() > 1);
        // The second request fetches the avatar URL from the user answer.
        assertTrue(api.requests.get(1).startsWith("GET /avatar.png"));

        main = profile(FakeApi.items(1), FakeApi.items(3));
        lanes = (SwimlaneFragment) main.getSupportFragmentManager().findFragmentByTag("profile");
        // Rows come in the order wishlist then favourites, each sized by its own list.
        assertEquals(List.of("WatchList 1", "Favoriten 3"), rows(lanes.getAdapter()));

        // Leaving the profile before the user data answers: the late answer must not reach it.
        CountDownLatch held = api.hold = new CountDownLatch(1);
        // The wait below ends once this screen's user call has reached the server, where the hold
        // keeps its answer back.
        int sent = api.requests.size();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FakeApi.await(() -> api.requests.size() > sent);
        // The profile is replaced by the search before its answer is released.
        main.onSearchRequested();
        shadowOf(Looper.getMainLooper()).idle();
        // After the release, awaitCalls runs the main looper until no call is running, so the late
        // callback runs after the profile has gone; the test passes if that callback throws
        // nothing.
        held.countDown();
        FakeApi.awaitCalls();
    }

    @Test
    public void logoutClearsTheSessionOnlyAfterYes() throws Exception {
        MainActivity main = profile("[]", "[]");
        main.findViewById(R.id.logout).performClick();
        // Answering No leaves the token in place and starts no screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("t1", session.getToken());
        assertNull(started(main));

        main.findViewById(R.id.logout).performClick();
        // Answering Yes clears the session and starts login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(session.getToken());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // These flags start login in a new task and clear the old one, so back can't return to the
        // profile.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
    }

    @Test
    public void detailLoadsTheHeaderOfItsSlug() throws Exception {
        session.setToken("t1");
        api.answer("/series/s7", 200, "{\"header_background\":\"" + api.url("/header.png") + "\"}");
        // The slug extra becomes the path segment, which gives /series/s7.
        Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("slug", "s7")).setup().visible();
        // The second request is the header image that Glide fetches from the URL in the answer.
        FakeApi.await(() -> api.requests.size() > 1);
        // The detail call carries t1, the token from the stored session.
        assertEquals("GET /series/s7 token=t1 ", api.requests.get(0));
        assertTrue(api.requests.get(1).startsWith("GET /header.png"));
    }
}
