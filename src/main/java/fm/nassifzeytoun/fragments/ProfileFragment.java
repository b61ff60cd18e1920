/*
 * Displays the profile held by ApplicationContext and opens the edit screen when the edit row is
 * tapped. onCreateView binds the views and fills them through setProfile, then registers with
 * GlobalBus. After that, each ProfileUpdateMessage refills the views through the same setProfile,
 * and onDestroyView unregisters. The edit row swaps EditProfileFragment into the container and
 * adds a back-stack entry.
 */
package fm.nassifzeytoun.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.bumptech.glide.Glide;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.Profile;
import fm.nassifzeytoun.eventBus.GlobalBus;
import fm.nassifzeytoun.eventBus.ProfileUpdateMessage;
import fm.nassifzeytoun.ui.MainActivity;

import org.greenrobot.eventbus.Subscribe;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {
    private ImageView profileImage;
    private TextView displayName, email, gender, birthDate, phoneNumber;
    private LinearLayout editProfile;

    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();

        return fragment;
    }

    /**
     * A null profile leaves every view untouched. The image loads only for a non-empty URL,
     * center-cropped, with ic_default_profile shown until it arrives. Gender 0 maps to Male and 1
     * to female; any other value leaves the gender text as the layout set it.
     */
    private void setProfile(Profile profile) {
        if (profile != null) {
            displayName.setText(profile.getDisplayName());
            email.setText(profile.getEmail());
            birthDate.setText(profile.getBirthDate());
            phoneNumber.setText(profile.getPhoneNumber());


        if (!TextUtils.isEmpty(profile.getProfileImage()))

        {

            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_default_profile);
            Glide.with(getActivity())
                    .setDefaultRequestOptions(options)
                    .load(profile.getProfileImage())
                    .centerCrop()
                    .into(profileImage);
        }

        if (profile.getGender() == 0) {
            gender.setText(getString(R.string.Male));
        } else if (profile.getGender() == 1)

        {
            gender.setText(getString(R.string.female));

        }
        }


    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    /**
     * EventBus calls this for each ProfileUpdateMessage posted while the fragment is registered,
     * so the views bound in onCreateView must still exist.
     */
    @Subscribe
    public void getMessage(ProfileUpdateMessage s) {
        setProfile(s.getProfile());
    }//update user profile view with updated profile model

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingView.setLoading(false);
        showContentView();
        setPlayer();
        // The toolbar title is set only when the host is MainActivity, and it reuses the string
        // that setActionBarTitle returns.
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setToolbarTitle(setActionBarTitle(this));

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back-stack entry lets Back return to this profile. The replacement targets the
            // activity's shared container ID.
            case R.id.editLayout:
                androidx.fragment.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, EditProfileFragment.newInstance(), getString(R.string.TAG_EDIT_PROFILE));
                transaction.addToBackStack(getString(R.string.TAG_EDIT_PROFILE));
                transaction.commit();
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(

            LayoutInflater inflater, ViewGroup container,

            Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View myFragmentView = withLoadingView(inflater, R.layout.fragment_profile, R.color.dark_background);

        profileImage = myFragmentView.findViewById(R.id.profile_image);
        displayName = myFragmentView.findViewById(R.id.name);
        email = myFragmentView.findViewById(R.id.email);
        gender = myFragmentView.findViewById(R.id.gender);
        birthDate = myFragmentView.findViewById(R.id.birthDate);
        phoneNumber = myFragmentView.findViewById(R.id.phoneNo);
        // setProfile runs after the text and image views are bound, because it writes to them
        // directly.
        setProfile(ApplicationContext.getInstance().getUserProfile());
        editProfile = myFragmentView.findViewById(R.id.editLayout);

        editProfile.setOnClickListener(this);
        // Registering here and unregistering in onDestroyView keeps one registration per view.
        // EventBus throws if the same subscriber registers twice.
        GlobalBus.getBus().register(this);

        return myFragmentView;};

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GlobalBus.getBus().unregister(this);
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        return getString(R.string.TAG_PROFILE);
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }
}
