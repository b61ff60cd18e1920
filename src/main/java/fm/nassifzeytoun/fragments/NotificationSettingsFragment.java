/*
 * Lets the user switch each server-side notification category on or off, and lets one kind of user
 * trigger a broadcast push. onActivityCreated calls loadNotificationSettings, whose reply becomes
 * one styled SwitchCompat per setting, each using the setting's id as its view id. Flipping a
 * switch posts the inverse of its checked state as the muted flag, and on a true reply the
 * matching switch is found by that id and set. The send button is wired only when the
 * ApplicationContext user profile reports isUserNassif; it asks for confirmation, disables itself,
 * posts the push request and re-enables on failure. A shared progress bar is shown when each
 * request starts and hidden in that request's onFinish.
 */
package fm.nassifzeytoun.fragments;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.NotificationSetting;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.utilities.FontUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NotificationSettingsFragment extends BaseFragment {
    /**
     * settingsContainer holds the generated switches, and updateNotificationSetting finds them by
     * view id among its children; statusLayout becomes visible only after settings load, and only
     * for the matching user.
     */
    private LinearLayout settingsContainer, statusLayout;
    /**
     * Shown by every request and hidden by each request's onFinish; it is not counted, so
     * overlapping requests share it and the first to finish hides it.
     */
    private RelativeLayout progressBar;
    private Button sendNotificationButton;

    /**
     * Adds the required switches with title and setting for the user
     */
    private void addSettingSwitches(List<NotificationSetting> settings) {
        if (getActivity() != null) {

            // The first row matches when state_checked is absent (the negative attribute) and the
            // second when it is present; ColorStateList uses the first matching row, so rows must
            // stay paired with the colour arrays in this order.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_checked}  // checked
            };
            // The thumb is white in both states; only the track colour shows whether a setting is
            // on.
            int[] colors = new int[]{
                    Color.WHITE,
                    Color.WHITE
            };


            int[] trackColors = new int[]{
                    AppUtils.getColorCompat(getActivity(), R.color.switch_normal_color),
                    AppUtils.getColorCompat(getActivity(), R.color.switch_activated)
            };

            Typeface typeFace = FontUtils.getTypeface(getActivity());

            // One switch per setting, in list order; an empty list adds nothing. Existing children
            // are not removed first, so each call appends to whatever the container already holds.
            for (int k = 0; k < settings.size(); k++) {
                NotificationSetting setting = settings.get(k);


                final SwitchCompat scSwitcher = new SwitchCompat(getActivity());

                // The setting id becomes the view id, which is the key updateNotificationSetting
                // later uses to find this switch.
                scSwitcher.setId(setting.getNotificationSettingID());
                scSwitcher.setText(setting.getName());
                // Checked means notifications are on, so the switch shows the inverse of muted: a
                // muted setting starts unchecked.
                scSwitcher.setChecked(setting.isMuted() ? false : true);
                scSwitcher.setTextColor(Color.WHITE);
                scSwitcher.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                scSwitcher.setTypeface(typeFace);
                // dpToPx converts 16 dp into pixels for the screen's density, so padding looks the
                // same across devices.
                scSwitcher.setPadding(AppUtils.dpToPx(16), AppUtils.dpToPx(16), AppUtils.dpToPx(16), AppUtils.dpToPx(16));
                scSwitcher.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                Drawable thumbDrawable = scSwitcher.getThumbDrawable();
                // Wrapping lets the tint list be applied through DrawableCompat so the thumb
                // colour follows the checked state.
                thumbDrawable = DrawableCompat.wrap(thumbDrawable);
                DrawableCompat.setTintList(thumbDrawable, new ColorStateList(states, colors));

                Drawable trackDrawable = scSwitcher.getTrackDrawable();
                trackDrawable = DrawableCompat.wrap(trackDrawable);
                DrawableCompat.setTintList(trackDrawable, new ColorStateList(states, trackColors));

                // The listener is attached after setChecked, so setting the initial state does not
                // send an update request.
                scSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton btSwitch, boolean isChecked) {
                        try {
                            // The muted flag sent is the opposite of the new checked state:
                            // turning a switch off sends muted = true.
                            updateNotificationSetting(scSwitcher.getId(), !isChecked);
                        } catch (JSONException | UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });


                settingsContainer.addView(scSwitcher);

            }
        }

    }

    /**
     * Loads the current notification setting of the user from the server
     */
    private void loadNotificationSettings() throws JSONException, UnsupportedEncodingException {
        // Shown before the request is built; it is hidden again only through the handler's
        // onFinish.
        progressBar.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new MyHttpClient();

        RequestModel requestModel = new RequestDataProvider(getActivity()).getNotificationSettings();

        // The anonymous TypeToken keeps the generic list type at runtime so the reply can be
        // parsed into NotificationSetting objects.
        Type responseType = new TypeToken<ServerResponse<ArrayList<NotificationSetting>>>() {
        }.getType();

        client.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<ArrayList<NotificationSetting>>(responseType) {

            @Override
            public void onConnectivityError(String statusMessage) {

                // Failures only toast, and only when the fragment is attached and a message is
                // present; nothing retries the load.
                if (getActivity() == null || statusMessage == null) {
                    return;
                }
                Toast.makeText(getActivity(), statusMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataError(String statusMessage) {

                if (getActivity() == null || statusMessage == null) {
                    return;
                }
                Toast.makeText(getActivity(), statusMessage, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after every outcome, so the user check below can reveal the status section
                // even when the settings failed to load.
                progressBar.setVisibility(View.GONE);

                // With no stored profile, the status section stays hidden.
                if (ApplicationContext.getInstance().getUserProfile() == null) {
                    return;
                }
                if (ApplicationContext.getInstance().getUserProfile().isUserNassif()) {
                    statusLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onServerFailure(String statusMessage) {
                if (getActivity() == null || statusMessage == null) {
                    return;
                }
                Toast.makeText(getActivity(), statusMessage, Toast.LENGTH_SHORT).show();


            }

            @Override
            public void onServerSuccess(ArrayList<NotificationSetting> settings, String statusMessage) {

                // A null list leaves the container empty and shows no message.
                if (settings == null) {
                    return;
                }
                //Put the current notification settings of the user to the UI
                addSettingSwitches(settings);
            }
        });

    }

    public static NotificationSettingsFragment newInstance() {
        return new NotificationSettingsFragment();
    }

    /**
     * Shows an alert dialogue with yes and no to confirm sending the push
     */
    private void confirmSendPush() {
        try {
            if (getActivity() == null) {
                return;
            }

            // The AlertDialogStyle theme styles the dialog; nothing is sent unless the positive
            // button is pressed.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AlertDialogStyle);
            builder.setTitle(getString(R.string.send_push_alert_title));

            builder.setMessage(getString(R.string.send_push_alert_body));

            builder.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        // Disabling the button first blocks a second tap while the request is in
                        // flight; the failure callbacks and this catch enable it again.
                        sendNotificationButton.setEnabled(false);
                        sendPush();
                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();

                        sendNotificationButton.setEnabled(true);
                    }
                }
            });

            builder.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Choosing No only closes the dialog, and the button stays enabled.
                    dialogInterface.cancel();
                }
            });

            builder.show();

        } catch (Exception ex) {
            // Any exception thrown while building or showing the dialog leaves the button enabled
            // so the user can try again.
            ex.printStackTrace();
            sendNotificationButton.setEnabled(true);
        }

    }

    /**
     * Asks the server to send the online status push notification
     */
    private void sendPush() throws JSONException, UnsupportedEncodingException {
        // The progress bar shows until onFinish of this request hides it.
        progressBar.setVisibility(View.VISIBLE);

        AsyncHttpClient client = new MyHttpClient();

        RequestModel requestModel = new RequestDataProvider(getActivity()).sendNassifOnlinePush();

        // The reply body is not used, so it is parsed as a plain Object.
        Type responseType = new TypeToken<ServerResponse<Object>>() {
        }.getType();

        client.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<Object>(responseType) {

            @Override
            public void onConnectivityError(String statusMessage) {

                if (getActivity() != null && statusMessage != null) {
                    Toast.makeText(getActivity(), statusMessage, Toast.LENGTH_SHORT).show();
                }
                sendNotificationButton.setEnabled(true);
            }

            @Override
            public void onDataError(String statusMessage) {

                if (getActivity() != null && statusMessage != null) {
                    Toast.makeText(getActivity(), statusMessage, Toast.LENGTH_SHORT).show();
                }

                sendNotificationButton.setEnabled(true);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onServerFailure(String statusMessage) {
                if (getActivity() != null && statusMessage != null) {
                    Toast.makeText(getActivity(), statusMessage, Toast.LENGTH_SHORT).show();
                }
                sendNotificationButton.setEnabled(true);

            }

            @Override
            public void onServerSuccess(Object object, String statusMessage) {

                //Disable the button
                sendNotificationButton.setEnabled(false);
                // getResources needs the fragment to be attached, so the restyling is skipped if
                // the user has already left.
                if (getActivity() == null) {
                    return;
                }
                sendNotificationButton.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_border_grey));
                sendNotificationButton.setTextColor(getResources().getColor(R.color.white));

            }
        });
    }

    /**
     * Updates the notification setting for the user on the server and on the UI
     */
    private void updateNotificationSetting(int notificationID, boolean muted) throws JSONException, UnsupportedEncodingException {
        progressBar.setVisibility(View.VISIBLE);

        AsyncHttpClient client = new MyHttpClient();

        // The request carries the setting id and the muted flag computed from the switch.
        RequestModel requestModel = new RequestDataProvider(getActivity()).setNotificationSettings(notificationID, muted);

        Type responseType = new TypeToken<ServerResponse<Boolean>>() {
        }.getType();

        client.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<Boolean>(responseType) {

            @Override
            public void onConnectivityError(String statusMessage) {

                if (getActivity() == null || statusMessage == null) {
                    return;
                }
                Toast.makeText(getActivity(), statusMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataError(String statusMessage) {

                if (getActivity() == null || statusMessage == null) {
                    return;
                }
                Toast.makeText(getActivity(), statusMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onServerFailure(String statusMessage) {
                if (getActivity() == null || statusMessage == null) {
                    return;
                }
                Toast.makeText(getActivity(), statusMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onServerSuccess(Boolean isUpdated, String statusMessage) {
                // A null Boolean in the reply would throw here on unboxing, so the server must
                // send true or false.
                if (isUpdated) {
                    //Change the UI with the modified setting value if the setting was successfully updated on the server
                    for (int i = 0; i < settingsContainer.getChildCount(); i++) {

                        // Switches are matched by the setting id that addSettingSwitches gave them
                        // as view ids.
                        if (settingsContainer.getChildAt(i).getId() == notificationID) {
                            SwitchCompat switchCompat = (SwitchCompat) settingsContainer.getChildAt(i);
                            // setChecked notifies the change listener only when the state actually
                            // changes; if the switch already matches, which is the usual case
                            // after a user toggle, no second request is sent.
                            switchCompat.setChecked(muted ? false : true);

                            // Stops at the first match, so a duplicated setting id updates only
                            // the first switch.
                            return;
                        }
                    }

                }
            }
        });
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions arg0) {
        super.enableActionBarHome(arg0);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadingView.setLoading(false);
        showContentView();
        setPlayer();
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setToolbarTitle(setActionBarTitle(this));
        // The click listener is attached only for that user; for everyone else, or with no stored
        // profile, the button does nothing.
        if (ApplicationContext.getInstance().getUserProfile() != null && ApplicationContext.getInstance().getUserProfile().isUserNassif()) {

            //When the Send Notification button was clicked, ask the user to confirm sending the push by showing an alert dialogue
            sendNotificationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmSendPush();
                }
            });
        }

        try {
            // The load starts here, after onViewCreated has bound the container and progress bar
            // it uses.
            loadNotificationSettings();

        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View lookups happen in onViewCreated, which receives the view returned here.
        return withLoadingView(inflater, R.layout.fragment_notification_settings, R.color.white);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settingsContainer = (LinearLayout) view.findViewById(R.id.ll_settings);
        progressBar = (RelativeLayout) view.findViewById(R.id.progress_bar);
        statusLayout = (LinearLayout) view.findViewById(R.id.ll_nassif_status);
        sendNotificationButton = (Button) view.findViewById(R.id.btn_send_notification);
    }

    @Override
    public String setActionBarTitle(ActionBarOptions arg0) {
        super.setActionBarTitle(arg0);
        return getString(R.string.menu_notifications);
    }

    @Override
    public boolean showActionBar(ActionBarOptions arg0) {
        super.showActionBar(arg0);
        return true;
    }
}
