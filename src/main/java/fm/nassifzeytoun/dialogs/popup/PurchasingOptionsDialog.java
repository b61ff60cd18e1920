/*
 * Lists purchasing options full screen and forwards the chosen one to a listener. newInstance
 * stores the list as a Parcelable ArrayList in the arguments. onCreateView reads it, picks a title
 * from the list size, and hands the list to PurchasingOptionAdapter in a vertical RecyclerView. A
 * selection is forwarded without closing the dialog; the cancel text, back press and an outside
 * touch close it.
 */
package fm.nassifzeytoun.dialogs.popup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.PurchasingOptionAdapter;
import fm.nassifzeytoun.datalayer.Models.PurchasingOption;

import java.util.ArrayList;

public class PurchasingOptionsDialog extends DialogFragment {

    OnPurchaseOptionListener listener;

    ArrayList<PurchasingOption> options;

    public static PurchasingOptionsDialog newInstance(ArrayList<PurchasingOption> options) {
        PurchasingOptionsDialog dialog = new PurchasingOptionsDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list", options);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setStyle runs before super.onCreate, ahead of dialog creation, because DialogFragment
        // applies the style when it builds its dialog.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        super.onCreate(savedInstanceState);
    }

    RecyclerView recyclerView;
    TextView cancelButton;
    TextView titleView;
    PurchasingOptionAdapter adapter;
    RecyclerView.LayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_dob_purchasing_options, container);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        cancelButton = (TextView) rootView.findViewById(R.id.cancel);
        titleView = (TextView) rootView.findViewById(R.id.tv_dialog_title);

        setCancelable(true);

        // The list must be non-null, since its size is read directly.
        options = getArguments().getParcelableArrayList("list");

        // The plural title needs two or more options. For example, a list of 3 gets
        // subscribe_purchase_options, while a list of 1 or 0 gets subscribe_dialog_title.
        if (options.size() > 1) {
            titleView.setText(R.string.subscribe_purchase_options);
        } else {
            titleView.setText(R.string.subscribe_dialog_title);
        }

        adapter = new PurchasingOptionAdapter(getActivity(), options);
        adapter.setOnOptionClickListener(new PurchasingOptionAdapter.OnOptionClickListener() {
            @Override
            public void onOptionClick(PurchasingOption option) {
                // Selection leaves the dialog open, so the listener decides whether to close it.
                if (listener != null) {
                    listener.onOptionSelected(option);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // A vertical, non-reversed list, so the first option is at the top.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void setListener(OnPurchaseOptionListener listener) {
        this.listener = listener;
    }

    public interface OnPurchaseOptionListener {
        void onOptionSelected(PurchasingOption option);
    }
}
