/*
 * Lists the user's inbox items together with uploads still in progress, and opens an item's detail
 * screen on click. loadInbox posts a request, and on success setRecyclerView builds a new adapter
 * from the server list plus the uploader service's files in progress. The fragment registers with
 * the uploader service in onCreateView and unregisters in onDestroyView. Upload callbacks refresh
 * the adapter, remove finished or failed uploads, and reload the list when an upload starts or
 * finishes. Server and data errors show an indefinite snackbar whose Retry runs loadInbox again.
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

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenia.core.common_resources.ActionBarOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.InboxUploadAdapter;
import fm.nassifzeytoun.datalayer.Models.Inbox;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.ui.MainActivity;
import fm.nassifzeytoun.upload.error.FileUploadException;
import fm.nassifzeytoun.upload.model.UploadFileInfo;
import fm.nassifzeytoun.uploader.BroadcastReceiver;
import fm.nassifzeytoun.uploader.UploaderService;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;

public class InboxListFragment extends BaseFragment implements BroadcastReceiver.UploadListener, InboxUploadAdapter.RefreshListener {

    private RecyclerView recyclerView;
    private FrameLayout progressLayout;
    private RelativeLayout rootLayout;

    private InboxUploadAdapter adapter;

    private MyHttpClient client;

    public InboxListFragment() {
        // Required empty public constructor
    }

    public static InboxListFragment newInstance() {
        InboxListFragment fragment = new InboxListFragment();

        return fragment;
    }


    /**
     * Each load cancels the last client's requests and creates a new client that replaces it, and
     * onDestroyView cancels the newest. The progress overlay stays visible from onStart to
     * onFinish.
     */
    private void loadInbox() throws JSONException, UnsupportedEncodingException {
        if(client!=null)
            client.cancelAllRequests(true);
        client=new MyHttpClient();
        RequestModel requestModel=new RequestDataProvider(getActivity()).getInbox();
        Type serverResponseType = new TypeToken<ServerResponse<java.util.ArrayList<Inbox>>>() {
        }.getType();
        client.post(getActivity(), requestModel.getUrl(), requestModel.getEntity(), "application/json", new ServerResponseHandler<java.util.ArrayList<Inbox>>(serverResponseType) {
            @Override
            public void onServerSuccess(java.util.ArrayList<Inbox> data, String message) {
                // If building the list throws FileUploadException, the trace is printed and the
                // list stays as it was.
                try {
                    setRecyclerView(data);
                } catch (FileUploadException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectivityError(String error) {
                // Connectivity errors only get a short toast, while data and server errors below
                // get the retry snackbar.
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataError(String error) {
                showRetrySnackbar(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoading();
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onServerFailure(String error) {
                showRetrySnackbar(error);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
                progressLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showRetrySnackbar(String message) {
        // LENGTH_INDEFINITE keeps the snackbar on screen until it is dismissed or its Retry action
        // is tapped.
        Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.RED);

        snackbar.setAction(getString(R.string.Retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    loadInbox();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        snackbar.show();
    }

    private void setRecyclerView(ArrayList<Inbox> inboxList) throws FileUploadException {
        // Uploads still running are read from the uploader service on every load, so a reload also
        // picks up uploads started since the last one.
        ArrayList<KaraokeUpload> filesInProgress = UploaderService.getCurrentInstance().getFilesInProgress();
        // Each load builds a new adapter that replaces the old one, which is why the refresh and
        // click listeners are set again every time.
        adapter = new InboxUploadAdapter(getActivity(), inboxList, filesInProgress);
        adapter.setRefreshListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        recyclerView.setVisibility(View.VISIBLE);

        adapter.setItemClickListener(new InboxUploadAdapter.InboxClickListener() {
            @Override
            public void onInboxClick(Inbox inbox) {
                // Adding the transaction to the back stack lets Back return here; when it is
                // popped, this fragment's view is recreated and onActivityCreated loads the list
                // again.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fm.nassifzeytoun.fragments.inbox.InboxItemFragment.newInstance(inbox));
                transaction.addToBackStack(getString(R.string.TAG_INBOX_DETAILS));
                transaction.commit();
            }
        });
    }

    @Override
    public boolean enableActionBarHome(ActionBarOptions menuOptions) {
        super.enableActionBarHome(menuOptions);
        return true;
    }

    @Override
    public void onRefresh() {
        try {
            loadInbox();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The base loading view is switched off at once; the progress overlay that loadInbox
        // controls shows the request instead.
        loadingView.setLoading(false);
        showContentView();
        setPlayer();
        try {
            loadInbox();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity) getActivity()).setToolbarTitle(getString(R.string.Inbox));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = withLoadingView(inflater, R.layout.fragment_inbox_list, R.color.dark_background);

        progressLayout = inflatedView.findViewById(R.id.mprogress);
        recyclerView = inflatedView.findViewById(R.id.recycler_view);
        rootLayout = inflatedView.findViewById(R.id.root);

        // This registration pairs with the unregister in onDestroyView, so upload callbacks reach
        // this fragment only while its view exists.
        UploaderService.getCurrentInstance().register(this);

        return inflatedView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(client!=null && client!=null)
            client.cancelAllRequests(true);

        UploaderService.getCurrentInstance().unregister(this);
    }

    @Override
    public void onFileInfoReceived(UploadFileInfo file, String callbackID) {
        // The adapter is null until the first load succeeds, so upload events before that only
        // skip the refresh.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onPreUploadFile(UploadFileInfo file, String callbackID) {
        try {
            // Reloads when an upload starts, so the new upload appears from the service's
            // in-progress list.
            loadInbox();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestFileInfoFailed(String callbackID) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onUpdate(UploadFileInfo file, int uploadedBlocks, long uploadPercentage, String callbackID) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // At 100 percent the upload is removed from the adapter before onUploadFinish, which also
        // calls removeUpload and then reloads.
        if (uploadPercentage == 100) {
            if (adapter != null)
                adapter.removeUpload(file);
        }
    }

    @Override
    public void onUploadFinish(UploadFileInfo file, String callbackID) {
        if (adapter != null)
            adapter.removeUpload(file);
        // The reload fetches the server list again after the upload completes.
        onRefresh();
    }

    @Override
    public void onUploadFinishedWithError(UploadFileInfo file, String callbackID) {
        // A failed upload is removed from the list without reloading.
        if (adapter != null)
            adapter.removeUpload(file);
    }


    @Override
    public String setActionBarTitle(ActionBarOptions menuOptions) {
        super.setActionBarTitle(menuOptions);
        return getString(R.string.Inbox);
    }

    @Override
    public boolean showActionBar(ActionBarOptions menuOptions) {
        super.showActionBar(menuOptions);
        return true;
    }
}
