/*
 * Lists fans near a point and lets the user pick another point. checkLocationProviders loads
 * around the device position from LocationService. A place picked in the autocomplete screen comes
 * back through onActivityResult and loads around that place, with distances shown. Every load goes
 * through loadNearbyFans, which posts to the server, caches the answer in FansList and passes it
 * to showFans. showFans builds the adapter once and after that refills the same list. The
 * GoogleApiClient is built in onCreateView, connected in onStart and disconnected in onStop, and
 * onConnected only updates the latitude and longitude fields used by the next reload.
 */
package fm.nassifzeytoun.fragments.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.FansAdapter;
import fm.nassifzeytoun.datalayer.Models.NZFans;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.datalayer.local.FansList;
import fm.nassifzeytoun.eventBus.GlobalBus;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.services.LocationService;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.utilities.WrapContentLinearLayoutManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public class NearbyFansFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, MainActivity.RefreshListener {
    /**
     * Request code for the autocomplete screen, matched again in onActivityResult. It is also
     * passed to the Play Services error dialog.
     */
    int requestCode = 1;
    /**
     * Set when the user is sent to the location settings, so that onResume checks the providers
     * again on return.
     */
    boolean openedLocationSettings = false;
    private ProgressBar progressBar;
    protected GoogleApiClient googleApiClient;
    protected Location location;
    private RecyclerView recyclerView;
    private TextView currentLocationText;
    private FansAdapter adapter;
    private ArrayList<NZFans> fans;
    private MyHttpClient httpClient;
    /**
     * The coordinates of the last load or lookup. reloadFans reuses them, and onConnected,
     * checkLocationProviders and onActivityResult overwrite them.
     */
    public double longitude;
    public double latitude;
    private EditText searchEditText;
    /**
     * Set both in newInstance and from the arguments in onCreateView, so the title is still there
     * when the fragment is rebuilt from its arguments.
     */
    public String pageTitle;

    /**
     * Empties the current list and swaps the list for the spinner until the request ends. Each
     * call cancels the previous request and makes a new MyHttpClient. Only the latest one is
     * kept, and that is the one onDestroyView cancels.
     */
    private void loadNearbyFans(String lat, String lng, final boolean showDistance) throws JSONException, UnsupportedEncodingException {
        // After the first showFans, this is the list handed to the adapter. The adapter is
        // notified here of the clearing, and again when a successful response reaches showFans.
        if (fans != null) {
            fans.clear();
            adapter.notifyDataSetChanged();
        }

        // The spinner replaces the list until onFinish swaps them back.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        if (httpClient != null)
            httpClient.cancelAllRequests(true);
        // A fresh client per request; the old one has just had its requests cancelled.
        httpClient = new MyHttpClient();
        final RequestDataProvider requestDataProvider = new RequestDataProvider(getActivity());
        final RequestModel requestModel = requestDataProvider.getNearByFriends(lat, lng);
        // The anonymous subclass keeps the generic type, so the handler can parse
        // ServerResponse<ArrayList<NZFans>> and not a raw list.
        final Type type = new TypeToken<ServerResponse<ArrayList<NZFans>>>() {
        }.getType();

        httpClient.post(getActivity(), requestModel.getUrl(),
                requestModel.getEntity(), "application/json", new ServerResponseHandler<ArrayList<NZFans>>(type) {
                    @Override
                    public void onServerFailure(String str) {
                        // The fragment may have been detached while the request ran, so no toast
                        // is shown then, nor for a null message.
                        if (getActivity() == null || str == null)
                            return;
                        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onConnectivityError(String str) {
                        if (getActivity() == null || str == null)
                            return;
                        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onDataError(String str) {
                        if (getActivity() == null || str == null)
                            return;
                        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onServerSuccess(ArrayList<NZFans> data, String serverMessage) {
                        // A null body leaves the list empty, since it was cleared before the
                        // request.
                        if (data != null) {
                            // The cache is refreshed first; onRefresh later redraws from it
                            // without a network call.
                            FansList.get(getActivity()).refreshFans(data);
                            showFans(data, showDistance);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Swaps the spinner back for the list when the handler reports the request
                        // finished.
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }

        );
    }

    public static NearbyFansFragment newInstance(final String title) {
        NearbyFansFragment nearbyFansFragment = new NearbyFansFragment();

        // The title goes into the arguments because the field alone would be lost when the
        // fragment is recreated.
        Bundle args = new Bundle();
        args.putString("PageTitle", title);
        nearbyFansFragment.setArguments(args);
        nearbyFansFragment.pageTitle = title;

        return nearbyFansFragment;
    }

    private void openPlaceAutocomplete() {
        // Opens the place autocomplete screen. Its result comes back to onActivityResult under
        // requestCode, where the chosen place drives a new load.
        try {
            // Build an intent for the place autocomplete screen
            AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                    .setTypeFilter(5)
                    .build();

            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(1)
                            .setFilter(typeFilter)
                            .build(getActivity());

            startActivityForResult(intent, requestCode);
        } catch (GooglePlayServicesRepairableException e) {
            // Indicates that Google Play Services is either not installed or not up to date. Prompt
            // the user to correct the issue.
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), e.getConnectionStatusCode(),
                    requestCode).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Indicates that Google Play Services is not available and the problem is not easily
            // resolvable.
            String message = "Google Play Services is not available: " +
                    GoogleApiAvailability.getInstance().getErrorString(e.errorCode);

            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Repeats the last search at the stored coordinates without distances. A JSON or encoding
     * error is only printed, and the list shown stays as it was.
     */
    private void reloadFans() {
        try {
            loadNearbyFans(String.valueOf(latitude), String.valueOf(longitude), false);
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call adopts the given list as this.fans and hands it to the adapter. Later calls
     * must refill that same list object, because the adapter keeps the reference. For example,
     * with 5 fans shown and 3 received, the list is cleared, the 3 are appended, and one notify
     * redraws them.
     */
    private void showFans(final ArrayList<NZFans> fans, final boolean showDistance) {
        if (adapter == null) {
            this.fans = fans;
            adapter = new FansAdapter(getActivity(), this.fans, showDistance);
            // Tapping a fan opens their profile over the activity's container, with a back-stack
            // entry named after the fan. If the profile reports a change, the list reloads at the
            // last coordinates.
            adapter.setItemClickListener(new FansAdapter.FanClickListener() {
                @Override
                public void onFanClick(NZFans fan) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    UserProfileFragment userProfileFragment =
                            UserProfileFragment.newInstance(fan.getDisplayName(), fan.getImagePath(), fan.getFanGuid());
                    userProfileFragment.setProfileChangeListener(new UserProfileFragment.ProfileChangeListener() {
                        @Override
                        public void onProfileChanged() {
                            reloadFans();
                        }
                    });
                    FragmentTransaction Transaction =
                            fragmentManager.beginTransaction();
                    Transaction.add(R.id.container, userProfileFragment);
                    Transaction.addToBackStack(fan.getDisplayName());
                    Transaction.commit();
                }
            });
            // The message action opens the same profile screen as a tap on the fan, with the same
            // reload on change.
            adapter.setMessageListener(new FansAdapter.MessageClickListener() {
                @Override
                public void onMessageClick(NZFans fan) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    UserProfileFragment userProfileFragment =
                            UserProfileFragment.newInstance(fan.getDisplayName(), fan.getImagePath(), fan.getFanGuid());
                    userProfileFragment.setProfileChangeListener(new UserProfileFragment.ProfileChangeListener() {
                        @Override
                        public void onProfileChanged() {
                            reloadFans();
                        }
                    });
                    FragmentTransaction Transaction =
                            fragmentManager.beginTransaction();
                    Transaction.add(R.id.container, userProfileFragment);
                    Transaction.addToBackStack(fan.getDisplayName());
                    Transaction.commit();
                }
            });
            recyclerView.setAdapter(adapter);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            this.fans.clear();
            for (NZFans fan :
                    fans) {
                this.fans.add(fan);
            }
            // The distance flag can change between loads: a picked place shows distances, the
            // device position does not.
            adapter.setShowDistance(showDistance);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run before onStart, which connects this client. Here it runs in onCreateView, which
     * comes earlier.
     */
    protected synchronized void buildGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Called by the parent's tab listener, by onResume after a trip to settings, and by
     * onActivityResult for request code 1001.
     */
    public void checkLocationProviders() {
        // check if for any reason the fragment is not attached to activity
        if (getActivity() == null)
            return;
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        try {
            // A failing provider query is treated as a disabled provider, since the flag keeps its
            // false value.
            gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }

        try {
            networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }

        // With both providers off, a dialog offers the location settings; otherwise the device
        // position is loaded.
        if (!gpsEnabled && !networkEnabled) {
            AlertDialog.Builder
                    dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage(getActivity().getResources().getString(R.string.gps_network_not_enabled));
            dialog.setPositiveButton(getActivity().getResources().getString(R.string.open_location_settings),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Once set, the flag is not cleared here, so every later resume runs
                            // this check again.
                            openedLocationSettings = true;
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // The settings screen is started on the activity with code 1001, the
                            // code that onActivityResult answers with another check.
                            getActivity().startActivityForResult(intent, 1001);
                        }
                    });
            dialog.show();
        } else {
            // Connecting again lets onConnected update the coordinates, but the load below uses
            // LocationService's values.
            googleApiClient.connect();
            LocationService locationService = new LocationService(getActivity());
            latitude = locationService.getLatitude();
            longitude = locationService.getLongitude();
            try {
                loadNearbyFans(String.valueOf(latitude), String.valueOf(longitude), false);
                // The search field is emptied because the list now shows the device position, not
                // a picked place.
                searchEditText.setText("");
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Restores the title from the arguments, which outlive the field when the fragment is
            // recreated.
            pageTitle = getArguments().getString("PageTitle");
        }

        View v = withLoadingView(inflater, R.layout.fragment_nzfans, R.color.white);
        progressBar = (ProgressBar) v.findViewById(R.id.mprogress);
        // The spinner stays hidden until a load starts.
        progressBar.setVisibility(View.GONE);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        currentLocationText = (TextView) v.findViewById(R.id.current_location_tv);
        // Vertical list using the wrap-content manager for the fans.
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        searchEditText = (EditText) v.findViewById(R.id.search_places_et);

        // The field acts as a button: clicking it opens the autocomplete screen, and the picked
        // name is written back to it.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlaceAutocomplete();
            }
        });

        // Built here so the client exists before onStart connects it and before
        // checkLocationProviders can run.
        buildGoogleApiClient();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing loads here; the list stays empty until checkLocationProviders or a picked place
        // starts a load.
        loadingView.setLoading(false);
        showContentView();

    }

    public void onDestroyView() {
        super.onDestroyView();
        GlobalBus.getBus().unregister(this);
        // Only the latest client is kept, so cancelling it stops the one request that could still
        // update these views.
        if (httpClient != null)
            httpClient.cancelAllRequests(true);
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBar) {
        super.setActionBarTitle(actionBar);
        return pageTitle;
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBar) {
        super.showActionBar(actionBar);
        return true;
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBar) {
        super.enableActionBarHome(actionBar);
        return true;
    }

    public void onResume() {
        super.onResume();
        // Rechecks after the user comes back from the location settings, whether or not they
        // turned a provider on.
        if (openedLocationSettings) {
            checkLocationProviders();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Needs the client built in onCreateView; a successful connection leads to onConnected.
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnects only an open connection, so stopping during a failed or pending connect
        // skips this step.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // The callback can arrive after the fragment has been detached, so nothing is done then.
        if (getActivity() == null)
            return;

        // check for permissions
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // if the permission is not yet granted, then ask for it
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    99);
        } else {
            location =
                    LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        }

        // Only the coordinate fields change and no load starts. For example, a last fix at 33.89,
        // 35.50 is what a later reloadFans will search around.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();

        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Logs the suspension and connects again straight away.
        Log.i("NZFansFragment", "Connection suspended");
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs the error code; coordinates stay as they were.
        Log.i("NZFansFragment", "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1001 matches the settings screen opened from the dialog, so the providers are
        // checked again.
        if (requestCode == 1001) {
            checkLocationProviders();
        } else if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The picked place sets the field text and the coordinates, then loads with
                // distances shown.
                Place place = PlaceAutocomplete.getPlace(getActivity(), data);

                searchEditText.setText(place.getName());
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;

                try {
                    loadNearbyFans(String.valueOf(latitude), String.valueOf(longitude), true);
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } else if (resultCode == 2) {
                // Only reads the status for result code 2, and nothing is done with it.
                PlaceAutocomplete.getStatus(getActivity(), data);
            }
        }
    }

    /**
     * Redraws from the FansList cache filled by the last successful load, without distances or a
     * network call.
     */
    @Override
    public void onRefresh() {
        showFans(FansList.get(getActivity()).getFans(), false);
    }
}
