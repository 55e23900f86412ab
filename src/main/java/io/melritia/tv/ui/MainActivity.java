package io.melritia.tv.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.melritia.tv.R;
import io.melritia.tv.fragmentui.ProfileFragment;
import io.melritia.tv.fragmentui.SearchFragment;
import io.melritia.tv.utils.SessionManager;

/**
 * The start: without a stored session it opens the login, otherwise it shows the profile. The
 * remote's search key brings the search screen in its place.
 */
public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No token: open login and return before setContentView, so this screen never inflates.
        if (new SessionManager(this).getToken() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // Only on first creation; after recreation the fragment manager restores the fragment
        // itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment, new ProfileFragment()).commit();
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Replaced without a back stack entry, so Back leaves the activity. Returning true marks
        // the key as handled.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment, new SearchFragment()).commit();
        return true;
    }
}
