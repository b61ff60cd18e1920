/*
 * Lays out one StoreItem's detail screen as exactly three rows: an image section, its options, and
 * a quantity field with an add button. getItemViewType returns the position itself, so
 * onCreateViewHolder picks each row's layout and holder by that number. The image row wires a
 * large pager, previous/next buttons and a thumbnail strip that all share currentPosition. The
 * options row creates the StoreOptionsAdapter whose selected ids the quantity row sends, with the
 * entered count, to the listener. The add button therefore needs the options row to have been
 * bound first.
 */
package fm.nassifzeytoun.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.Models.StoreItem;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.widget.FirstItemTopSpacingDecoration;
import fm.nassifzeytoun.widget.MarginItemDecoration;
import fm.nassifzeytoun.widget.recyclerviewpager.RecyclerViewPager;

public class StoreItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Index of the page the large pager shows. Next/previous buttons, thumb taps and page-change
     * callbacks all share it, and it is reset to 0 whenever the image row binds.
     */
    private int currentPosition = 0;
    private StoreItem item;
    private Activity activity;
    private OnQuantityAddListener listener;
    /**
     * Set only when the options row binds and replaced on each rebind; the add button reads
     * whichever instance is current.
     */
    private StoreOptionsAdapter optionsAdapter;

    public StoreItemAdapter(Activity activity, StoreItem item) {
        this.item = item;
        this.activity = activity;
    }

    public void setOnQuantityAddListener(OnQuantityAddListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        // viewType equals position, so 0, 1 and 2 select images, options and quantity. Any other
        // value throws, which can only happen if getItemCount grows past 3.
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_store_images, parent, false);
                return new ImagesViewHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_store_options_parent, parent, false);
                return new OptionsViewHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_store_quantity, parent, false);
                return new QuantityViewHolder(view);
            default:
                throw new RuntimeException("there is no type that matches the type "
                        + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the holder class; each holder class is created only for its own view type.
        if (holder instanceof ImagesViewHolder) {
            final ImagesViewHolder images = (ImagesViewHolder) holder;
            images.descriptionView.setText(item.getDescription());

            LinearLayoutManager largePagerLayout;
            // When the stored LANGUAGE_ID is "2", the pager layout is reversed so item 0 sits at
            // the opposite end; any other value keeps normal order. getString must not return null
            // here.
            if (SecurePreferences.getInstance(activity).getString("LANGUAGE_ID").equals("2")) {
                largePagerLayout = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, true);
            } else {
                largePagerLayout = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
            }

            // A new images adapter is built on every bind. It reads the same StoreItem, so its
            // count equals item.getImages().size().
            final StoreImagesAdapter imagesAdapter = new StoreImagesAdapter(activity, item);
            images.imagePager.setLayoutManager(largePagerLayout);
            images.imagePager.setAdapter(imagesAdapter);
            // Reset to match the fresh adapter, which starts on page 0.
            currentPosition = 0;

            images.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (images.imagePager == null) {
                        return;
                    }
                    // Next moves only while a later page exists. With 4 images, positions 0 to 2
                    // advance and 3 stays put. The pre-increment stores the new index before
                    // scrolling.
                    if (currentPosition < imagesAdapter.getItemCount() - 1) {
                        images.imagePager.smoothScrollToPosition(++currentPosition);
                    }
                }
            });

            images.previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (images.imagePager == null) {
                        return;
                    }
                    // Previous stops at page 0; the pre-decrement updates the shared index first.
                    if (currentPosition > 0) {
                        images.imagePager.smoothScrollToPosition(--currentPosition);
                    }
                }
            });

            images.imagePager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
                @Override
                public void onPageChanged(int oldPosition, int newPosition) {
                    // Keeps currentPosition in step with swipes, so later button taps start from
                    // the page that is showing.
                    currentPosition = newPosition;
                }
            });

            LinearLayoutManager recyclerLayout;
            // Same LANGUAGE_ID rule for the thumbnail strip, so its direction matches the pager.
            if (SecurePreferences.getInstance(activity).getString("LANGUAGE_ID").equals("2")) {
                recyclerLayout = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, true);
            } else {
                recyclerLayout = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
            }

            final StoreImageThumbAdapter thumbAdapter = new StoreImageThumbAdapter(activity, item.getImages());
            images.imagesRecycler.setLayoutManager(recyclerLayout);
            images.imagesRecycler.setAdapter(thumbAdapter);
            // Decorations accumulate on a RecyclerView, so the count check keeps a rebound holder
            // from adding a second MarginItemDecoration.
            if (images.imagesRecycler.getItemDecorationCount() == 0) {
                images.imagesRecycler.addItemDecoration(new MarginItemDecoration(10));
            }

            thumbAdapter.setOnThumbClickListener(new StoreImageThumbAdapter.OnStoreThumbClickListener() {
                @Override
                public void onThumbClick(int position) {
                    // Sets the shared index before scrolling, so next/previous continue from the
                    // tapped page. The thumb index works as a pager index because both adapters
                    // read item.getImages().
                    currentPosition = position;
                    images.imagePager.smoothScrollToPosition(position);
                }
            });

        } else if (holder instanceof OptionsViewHolder) {

            final OptionsViewHolder optionsHolder = (OptionsViewHolder) holder;
            StoreItem copy = item.copy();
            optionsAdapter = new StoreOptionsAdapter(activity, copy);
            // With nested scrolling off, the inner options list moves with the outer RecyclerView
            // instead of scrolling on its own.
            optionsHolder.optionsRecycler.setNestedScrollingEnabled(false);
            LinearLayoutManager recyclerLayout = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
            optionsHolder.optionsRecycler.setLayoutManager(recyclerLayout);
            // Same guard as the thumbnail strip: only one FirstItemTopSpacingDecoration per
            // recycler across rebinds.
            if (optionsHolder.optionsRecycler.getItemDecorationCount() == 0) {
                optionsHolder.optionsRecycler.addItemDecoration(new FirstItemTopSpacingDecoration(15));
            }
            optionsHolder.optionsRecycler.setAdapter(optionsAdapter);

        } else if (holder instanceof QuantityViewHolder) {

            final QuantityViewHolder quantity = (QuantityViewHolder) holder;
            quantity.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // An empty field counts as 0 and "3" gives 3. Non-numeric text, or a
                        // number beyond int range, makes Integer.parseInt throw
                        // NumberFormatException.
                        int count = !quantity.quantityInput.getText().toString().isEmpty()
                                ? Integer.parseInt(quantity.quantityInput.getText().toString()) : 0;
                        // optionsAdapter is assigned only when row 1 binds, so it must be non-null
                        // by the time the button is pressed.
                        listener.onAddToCart(optionsAdapter.getSelectedIds(), count);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type is what makes the switch in onCreateViewHolder cover
        // exactly rows 0 to 2.
        return position;
    }

    public class ImagesViewHolder extends RecyclerView.ViewHolder {

        private RecyclerViewPager imagePager;
        private TextView nextButton;
        private TextView previousButton;
        private TextView descriptionView;
        private RecyclerView imagesRecycler;

        public ImagesViewHolder(View itemView) {
            super(itemView);

            descriptionView = itemView.findViewById(R.id.description);
            previousButton = itemView.findViewById(R.id.btnPrevious);
            nextButton = itemView.findViewById(R.id.btnNext);
            imagePager = itemView.findViewById(R.id.recyclerViewPager);
            imagesRecycler = itemView.findViewById(R.id.recycler_view);
        }
    }

    public class OptionsViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView optionsRecycler;

        public OptionsViewHolder(View itemView) {
            super(itemView);
            optionsRecycler = itemView.findViewById(R.id.recycler_view);
        }
    }

    public class QuantityViewHolder extends RecyclerView.ViewHolder {

        private EditText quantityInput;
        private Button addButton;

        public QuantityViewHolder(View itemView) {
            super(itemView);

            quantityInput = itemView.findViewById(R.id.quantity);
            addButton = itemView.findViewById(R.id.btnAdd);
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at three rows whatever the item holds; this count bounds the view types that can
        // occur.
        return 3;
    }

    public interface OnQuantityAddListener {
        /**
         * optionTypeIds come from StoreOptionsAdapter.getSelectedIds, and quantity is the parsed
         * field value.
         */
        void onAddToCart(int[] optionTypeIds, int quantity);
    }

}
