/*
 * Fetches the notification list with a JSON POST and shows it in a vertical RecyclerView. Tapping
 * an unread item also sends a mark-read request, and every tapped item is handed to MainActivity.
 * loadNotifications runs from onActivityCreated, from the snackbar's Retry action and after a
 * successful mark-read; on success it rebuilds the adapter from the new list. Both requests handle
 * start and finish the same way: onStart shows the loading indicator and progressLayout, and
 * onFinish hides them. Connectivity errors become a short toast, while data and server errors
 * become an indefinite snackbar whose Retry reloads the list.
 */
package fm.nassifzeytoun.fragments.inbox;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.notifications.NotificationAdapter;
import fm.nassifzeytoun.datalayer.Models.NotificationCenter.NZ_Notification;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.NotificationCenterDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.ui.MainActivity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public class NotificationListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    /**
     * Replaced on every loadNotifications call; onDestroyView cancels requests only on the latest
     * instance, while markNotificationRead uses its own local client.
     */
    private MyHttpClient httpClient;
    private RelativeLayout rootLayout;
    /**
     * Progress overlay that onStart of both requests shows and onFinish hides.
     */
    private FrameLayout progressLayout;

    public NotificationListFragment() {
    }

    private void loadNotifications() throws JSONException, UnsupportedEncodingException {
        httpClient = new MyHttpClient();
        RequestModel requestModel = new NotificationCenterDataProvider(getActivity()).getNotifications();
        // The TypeToken captures the full generic type ServerResponse<ArrayList<NZ_Notification>>
        // for the handler, which a plain class literal cannot express because of type erasure.
        Type serverResonseType = new TypeToken<ServerResponse<ArrayList<NZ_Notification>>>(){}.getType();

        httpClient.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(),"application/json",
                new ServerResponseHandler<ArrayList<NZ_Notification>>(serverResonseType){

                    @Override
                    public void onServerSuccess(ArrayList<NZ_Notification> object, String message) {
                        // Each success builds a new adapter from the returned list, replacing the
                        // list already shown.
                        setRecyclerView(object);
                    }

                    @Override
                    public void onConnectivityError(String message) {
                        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onDataError(String errorMessage) {
                        showErrorSnackbar(errorMessage);
                    }
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoading();
                        // Hides what onStart showed, so the overlay does not stay over the list.
                        progressLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onServerFailure(String errorMessage) {
                        showErrorSnackbar(errorMessage);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoading();
                        progressLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    public static NotificationListFragment newInstance() {
        NotificationListFragment fr = new NotificationListFragment();
        return fr;
    }

    /**
     * LENGTH_INDEFINITE keeps the message up until the user acts or it is replaced; Retry always
     * reloads the list, even when the failed request was a mark-read.
     */
    private void showErrorSnackbar(String errorMessage) {
        Snackbar snackbar = Snackbar
                .make(rootLayout, errorMessage, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.RED);
        snackbar.setAction(getString(R.string.Retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked exceptions from building the request are only logged, so a failed retry
                // leaves the screen as it was.
                try {
                    loadNotifications();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        snackbar.show();
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions actionBarOptions) {
        super.enableActionBarHome(actionBarOptions);
        return true;
    }

    /**
     * Sends the notification's center ID and type, both converted to strings, and expects an
     * Integer payload back.
     */
    private void markNotificationRead(final NZ_Notification notification) throws JSONException, UnsupportedEncodingException {
        MyHttpClient client = new MyHttpClient();
        NotificationCenterDataProvider productsProvider = new NotificationCenterDataProvider(getActivity());
        final RequestModel requestModel = productsProvider.setNotificationRead(String.valueOf(notification.getNotificationCenterID()),String.valueOf(notification.getNotificationType()));
        Type serverResonseType = new TypeToken<ServerResponse<Integer>>(){}.getType();

        client.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(),"application/json",
                new ServerResponseHandler<Integer>(serverResonseType){

                    @Override
                    public void onServerSuccess(Integer object, String message) {
                        int res = object.intValue();
                        ((MainActivity)getActivity()).loadNotificationCount();
                        // Without a view, the reload would touch destroyed widgets, so it is
                        // skipped.
                        if (getView() == null)
                            return;
                        try {
                            loadNotifications();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onConnectivityError(String message) {
                        Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onDataError(String errorMessage) {
                        showErrorSnackbar(errorMessage);
                    }
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        progressLayout.setVisibility(View.GONE);
                        dismissLoading();
                    }

                    @Override
                    public void onServerFailure(String errorMessage) {
                        // As with a data error, the Retry offered here reloads the list rather
                        // than resending the mark-read.
                        showErrorSnackbar(errorMessage);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoading();
                        progressLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The content view is shown at once; progress for the request is shown through
        // progressLayout instead of the base loading view.
        loadingView.setLoading(false);
        showContentView();
        setPlayer();
        try {
            // Initial fetch, started once the activity exists, because the request and its
            // callbacks use getActivity.
            loadNotifications();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = withLoadingView(inflater,R.layout.fragment_notification_list,R.color.dark_background);
        progressLayout = view.findViewById(R.id.mprogress);
        recyclerView = view.findViewById(R.id.recycler_view);
        rootLayout= view.findViewById(R.id.root);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only requests on the most recent list client are cancelled here.
        if(httpClient!=null)
            httpClient.cancelAllRequests(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called on each successful load; a new adapter and layout manager replace any previous list.
     */
    private void setRecyclerView(ArrayList<NZ_Notification> obj) {

        NotificationAdapter adapter = new NotificationAdapter( getActivity(), obj);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);

        adapter.setOnItemClickListener(new NotificationAdapter.OnNotificationClickListener() {
            @Override
            public void onNotificationClick(NZ_Notification notification) {
                // Only unread items trigger a network call; items already read are just opened.
                if(!notification.isRead()){
                    try {
                        // The mark-read request runs asynchronously, so openNotification below
                        // runs without waiting for it.
                        markNotificationRead(notification);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                openNotification(notification);
            }
        });
    }

    @Override
    public String setActionBarTitle(ActionBarOptions actionBarOptions) {
        super.setActionBarTitle(actionBarOptions);
        // The base method is still called for its side effects, and the returned string is used as
        // this screen's title.
        return getString(R.string.notification);
    }

    @Override
    public boolean showActionBar(ActionBarOptions actionBarOptions) {
        super.showActionBar(actionBarOptions);
        return true;
    }

    /**
     * handle tapped notification
     */
    protected void openNotification(NZ_Notification obj) {

        // Hands the notification to the activity; the list is reloaded once the mark-read request
        // succeeds, so the tapped item's read state can update.
        ((MainActivity)getActivity()).handleNotification(obj);
    }
}
