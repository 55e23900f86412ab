/*
 * Shows the signed-in user's profile screen: a name, a round avatar, a logout button and a child
 * SwimlaneFragment for the user's lists. onCreateView creates the child, places it into the
 * profile_layout_fragment container and then starts the user-data request. The response fills the
 * title and avatar and passes the same body to the child through setListContent. The child is
 * assigned before the request is enqueued because the response callback writes to it. Logout
 * clears the stored session and starts LoginActivity in a fresh task.
 */
package io.melritia.tv.fragmentui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import io.melritia.tv.R;
import io.melritia.tv.model.user.UserContentResult;
import io.melritia.tv.network.ApiClient;
import io.melritia.tv.network.Service;
import io.melritia.tv.ui.LoginActivity;
import io.melritia.tv.utils.SessionManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ProfileFragment extends Fragment {
    private SwimlaneFragment mSwimlaneFragment;
    private TextView mTextViewTitle;
    private ImageView mUserImageView;
    private Button mButtonLogout;
    /**
     * Holds the request started by getUserContent so that onDestroyView can cancel it; each
     * onCreateView replaces it.
     */
    private Call<UserContentResult> mUserContentCall;

    public ProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh child is made for every view creation, and the request started below fills this
        // same instance.
        mSwimlaneFragment = new SwimlaneFragment();
        View rootView = inflater.inflate(R.layout.profile_layout, container, false);
        mTextViewTitle = rootView.findViewById(R.id.user_title);
        mUserImageView = rootView.findViewById(R.id.user_imageView);
        mButtonLogout = rootView.findViewById(R.id.logout);
        mButtonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A confirmation dialog guards logout; the "no" button has a null listener, so it
                // only dismisses the dialog.
                new AlertDialog.Builder(getContext())
                        .setTitle("Logout")
                        .setMessage("Bist du sicher, dass du dich ausloggen willst?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                SessionManager sessionManager = new SessionManager(getContext());
                                // Clearing the stored preferences drops the token that
                                // getUserContent and the search requests send.
                                sessionManager.clearSharedPref();
                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                // CLEAR_TASK together with NEW_TASK removes every activity of the
                                // current task, so Back on the login screen cannot return here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });
        // The child is placed before the request starts; commit runs the transaction
        // asynchronously.
        replaceFragment();
        getUserContent();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The views that the user-data response fills are gone, so a pending request is cancelled.
        mUserContentCall.cancel();
        super.onDestroyView();
    }

    private void replaceFragment() {
        //replacing the fragment
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.profile_layout_fragment, mSwimlaneFragment, "profile");
        transaction.commit();
    }

    /**
     * Loads the user's name, avatar and wishlist/favourites with the stored session token. The
     * view is only updated when the response has a body. Failures and empty bodies leave the
     * screen unchanged. onDestroyView cancels the request.
     */
    private void getUserContent() {
        Retrofit retrofit = ApiClient.getClient();
        Service service = retrofit.create(Service.class);
        SessionManager sessionManager = new SessionManager(getContext());
        Call<UserContentResult> call = service.getUserData(sessionManager.getToken());
        // Stored before enqueue, so onDestroyView can cancel the call while it is still pending.
        mUserContentCall = call;
        call.enqueue(new Callback<UserContentResult>() {
            @Override
            public void onResponse(Call<UserContentResult> call, Response<UserContentResult> response) {
                // Retrofit gives a null body for non-2xx responses, so those skip every update
                // below.
                if (response.body() != null) {
                    mTextViewTitle.setText(response.body().getName());
                    // Glide ties the load to the activity's lifecycle, and CircleCrop masks the
                    // avatar to a circle.
                    Glide.with(getActivity())
                            .load(response.body().getAvatar())
                            .transform(new CircleCrop())
                            .into(mUserImageView);
                    // The same body supplies the WatchList and Favoriten rows of the child.
                    mSwimlaneFragment.setListContent(response.body());
                }
            }

            @Override
            public void onFailure(Call<UserContentResult> call, Throwable t) {
            }
        });
    }
}
