/*
 * Walks the app in one Robolectric test. follow turns each intent an activity started into the
 * next live activity. FakeApi.await runs the main looper until a screen's data has arrived, and
 * print and collect flatten a view tree into the texts and card labels a viewer would see. Each
 * stage waits on a sign it can see: the login finishing or a refusal text, a non-empty user title,
 * search results, and a Glide tag on the header.
 */
package io.melritia.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.ImageCardView;

import io.melritia.tv.fragmentui.SearchFragment;
import io.melritia.tv.ui.LoginActivity;
import io.melritia.tv.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app in its host here, Robolectric, against the API server of the setting
 * melritia.api.url (by default the stub server on this machine), and goes through it as a user
 * with a remote would: logs in as -Duser with -Dpassword, looks at the profile, searches for
 * -Dquery and opens the first card. It prints what each screen shows. The README says how to run it;
 * the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class AppRun {
    /**
     * Takes the latest intent the activity started, loads its class by name and builds it with
     * that intent, so extras such as slug reach onCreate. If nothing was started, next is null and
     * the getComponent call throws.
     */
    private static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        System.out.println("-> " + next.getComponent().getShortClassName() + " " + next.getExtras());
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().visible().get();
    }

    private static void print(String screen, View view) {
        StringBuilder shown = new StringBuilder();
        collect(view, shown);
        System.out.println("[" + screen + "]" + shown);
    }

    private static void collect(View view, StringBuilder shown) {
        // A card prints as title and excerpt, and its child views are not walked.
        if (view instanceof ImageCardView) {
            shown.append("\n  card: ").append(((ImageCardView) view).getTitleText())
                    .append(" - ").append(((ImageCardView) view).getContentText());
        } else if (view instanceof TextView && !(view instanceof EditText) && view.isShown() && ((TextView) view).length() > 0) {
            shown.append("\n  ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    @Test
    public void run() throws Exception {
        // Without a stored token, MainActivity starts the login and finishes, and that is how the
        // login branch is chosen.
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (screen.isFinishing()) {
            LoginActivity login = (LoginActivity) follow(screen);
            ((EditText) login.findViewById(R.id.login_user)).setText(System.getProperty("user", ""));
            ((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
            login.findViewById(R.id.login_button).performClick();
            TextView refusal = login.findViewById(R.id.login_message);
            // Ends at whichever comes first, a successful login finishing the screen or a refusal
            // text. After 250 rounds of 20 ms, about 5 seconds, await gives up and the check below
            // decides.
            FakeApi.await(() -> login.isFinishing() || refusal.length() > 0);
            print("login", login.getWindow().getDecorView());
            // A refused login ends the run after its screen is printed.
            if (!login.isFinishing()) {
                return;
            }
            screen = follow(login);
        }
        TextView name = screen.findViewById(R.id.user_title);
        FakeApi.await(() -> name.length() > 0);
        print("profile", screen.getWindow().getDecorView());
        String query = System.getProperty("query");
        if (query != null) {
            // This is the call the remote's search key triggers; idle then runs the fragment
            // transaction it commits.
            screen.onSearchRequested();
            shadowOf(Looper.getMainLooper()).idle();
            SearchFragment search = (SearchFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                    .findFragmentById(R.id.main_fragment);
            // Submits the query to the fragment, and the wait that follows ends once it reports
            // results.
            search.onQueryTextSubmit(query);
            FakeApi.await(search::hasResults);
            print("search " + query, search.getView());
        }
        // Null means no card was found, and then the detail step is skipped.
        ImageCardView card = SearchAndRowsTest.firstCard(screen.getWindow().getDecorView());
        if (card != null) {
            card.performClick();
            Activity detail = follow(screen);
            View header = detail.findViewById(R.id.detail_header);
            // A non-null Glide tag on the header view is taken as the sign that the header load
            // has started.
            FakeApi.await(() -> header.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) != null);
            System.out.println("[detail] header: " + header.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
        }
    }
}
