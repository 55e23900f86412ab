/*
 * A click on the button reads both fields and posts them through Service.login. The callback runs
 * on the main thread. If the answer carries a token, it stores the token with SessionManager,
 * starts MainActivity and finishes; otherwise it writes the refusal or failure text into the
 * message view. MainActivity then finds the stored token and shows the profile instead of sending
 * the user back here.
 */
package io.melritia.tv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import io.melritia.tv.R;
import io.melritia.tv.model.user.LoginResult;
import io.melritia.tv.network.ApiClient;
import io.melritia.tv.network.Service;
import io.melritia.tv.utils.SessionManager;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login with user name and password. The token of a successful login is stored and the start
 * screen opens; a refused login shows the server's answer and stays.
 */
public class LoginActivity extends FragmentActivity {
    private EditText mUserName;
    private EditText mPassword;
    private TextView mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mUserName = findViewById(R.id.login_user);
        mPassword = findViewById(R.id.login_password);
        mMessage = findViewById(R.id.login_message);
        // Each click enqueues its own request; an earlier request still in flight is not
        // cancelled.
        findViewById(R.id.login_button).setOnClickListener(view -> login());
    }

    private void login() {
        Service service = ApiClient.getClient().create(Service.class);
        Call<LoginResult> call = service.login(mUserName.getText().toString(), mPassword.getText().toString());
        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                // A 200 answer without a token key also takes the refusal branch; its errorBody is
                // null, so refusal falls back to the status message.
                if (response.body() != null && response.body().getToken() != null) {
                    new SessionManager(LoginActivity.this).setToken(response.body().getToken());
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // Finishing takes the login screen off the back stack, so back from the start
                    // screen doesn't return to it.
                    finish();
                } else {
                    mMessage.setText(refusal(response));
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                // getMessage may be null, and setText then leaves the view empty.
                mMessage.setText(t.getMessage());
            }
        });
    }

    /**
     * For a 401 whose body is Wrong user name or password, this returns that text unchanged.
     * string() reads the body once. If the body is missing or reading it fails, the HTTP reason
     * phrase is used instead.
     */
    private static String refusal(Response<LoginResult> response) {
        try {
            return response.errorBody() != null ? response.errorBody().string() : response.message();
        } catch (IOException e) {
            return response.message();
        }
    }
}
