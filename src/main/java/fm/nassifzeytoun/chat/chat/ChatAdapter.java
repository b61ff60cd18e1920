/*
 * Turns a cursor of chat rows into a RecyclerView list with date headers placed between the rows.
 * Each time the cursor is swapped, calculateSectionHeaders rebuilds mSectionsIndexer, which maps
 * adapter positions to day labels. Item count, view type and binding all subtract the number of
 * headers before a position to find the cursor row. View types come from each row's type and isMe
 * columns, and media rows need a second query on the media provider using the row's idChat.
 * Headers are also handed to a sticky-header layout through getAdapterData.
 */
package fm.nassifzeytoun.chat.chat;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.chat.sticky.StickyHeaderHandler;
import fm.nassifzeytoun.chat.chat.sticky.StickyLayoutManager;
import fm.nassifzeytoun.chat.chat.viewholders.ViewHolderAudioLeft;
import fm.nassifzeytoun.chat.chat.viewholders.ViewHolderAudioRight;
import fm.nassifzeytoun.chat.chat.viewholders.ViewHolderDocumentLeft;
import fm.nassifzeytoun.chat.chat.viewholders.ViewHolderDocumentRight;
import fm.nassifzeytoun.chat.chat.viewholders.ViewHolderImageLeft;
import fm.nassifzeytoun.chat.chat.viewholders.ViewHolderImageRight;
import fm.nassifzeytoun.chat.chat.viewholders.ViewHolderLinkLeft;
import fm.nassifzeytoun.chat.chat.viewholders.ViewHolderLinkRight;
import fm.nassifzeytoun.chat.chat.viewholders.ViewHolderLocationLeft;
import fm.nassifzeytoun.chat.chat.viewholders.ViewHolderLocationRight;
import fm.nassifzeytoun.chat.chat.viewholders.ViewHolderTextLeft;
import fm.nassifzeytoun.chat.chat.viewholders.ViewHolderTextRight;
import fm.nassifzeytoun.chat.chat.viewholders.ViewHolderVideoLeft;
import fm.nassifzeytoun.chat.chat.viewholders.ViewHolderVideoRight;
import fm.nassifzeytoun.chat.media.MediaActivity;
import fm.nassifzeytoun.chat.provider.MediaContract;
import fm.nassifzeytoun.utilities.FontUtils;

public class ChatAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> implements StickyHeaderHandler {
    public static final int TYPE_HEADER = 0;
    /**
     * Read while binding headers of the latest section, so it must be assigned before the list
     * binds any header.
     */
    public StickyLayoutManager stickyLayoutManager;
    /**
     * Keys are the adapter positions of header items and values are their day labels. The map is
     * rebuilt on every swapCursor and stays empty when the cursor is null, closed or empty.
     */
    public SparseArray<String> mSectionsIndexer = new SparseArray<>();
    /**
     * Holder last bound for the latest section's header; it is shown again whenever another header
     * is bound.
     */
    HeaderHolder lastHeader;

    public ChatAdapter(Context context) {
        super(context, null);
    }


    /**
     * Walks every cursor row in order and starts a new section whenever the day label from
     * creationDate differs from the previous row's label. Each header key is the row index plus
     * the headers already placed, because earlier headers push later rows down. Example: rows
     * labelled A, A, B give keys 0 (A) and 3 (B), so the list reads header A, row 0, row 1, header
     * B, row 2. Rows of one day share a header only when they are adjacent in the cursor.
     */
    private void calculateSectionHeaders() {
        mSectionsIndexer.clear();
        Cursor cursor = getCursor();
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            int i = 0;
            String currentHeader = "";
            int numberHeaders = 0;
            do {
                // creationDate is stored as a numeric string of milliseconds; a non-numeric value
                // makes Long.parseLong throw NumberFormatException.
                String section = MediaActivity.getTimeInDay(Long.parseLong(cursor.getString(cursor.getColumnIndex("creationDate"))));
                if (!currentHeader.equals(section)) {
                    mSectionsIndexer.put(i + numberHeaders, section);
                    numberHeaders++;
                    currentHeader = section;
                }
                i++;
            } while (cursor.moveToNext());
        }
    }

    /**
     * Counts headers whose key is strictly below position, so subtracting the result turns an
     * adapter position into a cursor row. With keys 0 and 3, position 4 gives 2 and maps to row 2.
     * A header's own key is not counted.
     */
    private int countNumberSectionsBefore(int position) {
        int numberSections = 0;
        for (int i = 0; i < mSectionsIndexer.size(); i++)
            if (position > mSectionsIndexer.keyAt(i))
                numberSections++;
        return numberSections;
    }

    /**
     * Each call runs a fresh provider query for the media rows whose chatID equals the given id.
     */
    private Cursor getMediaCursor(String chatID) {
        Uri mUri = MediaContract.Entry.CONTENT_URI;
        String selection = "chatID = ?";
        return ApplicationContext.getInstance().getContentResolver().query(mUri, null, selection, new String[]{chatID}, null);
    }

    @Override
    public SparseArray<String> getAdapterData() {
        // Returns null instead of an empty map when there are no headers.
        return mSectionsIndexer.size() == 0 ? null : mSectionsIndexer;
    }

    @Override
    public int getItemCount() {
        // One item per cursor row plus one per header.
        return getCursor() == null ? 0 : getCursor().getCount() + mSectionsIndexer.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header positions are checked before any mapping to a cursor row.
        if (mSectionsIndexer.indexOfKey(position) >= 0)
            return TYPE_HEADER;
        position = position - countNumberSectionsBefore(position);
        if (position == -1)
            return TYPE_HEADER;

        // An absent or empty cursor makes every position a header type.
        if (getCursor() == null || ((getCursor().getCount() == 0))) {
            return TYPE_HEADER;
        } else if (getCursor().moveToPosition(position)) {
            boolean isMine = getCursor().getInt(getCursor().getColumnIndex("isMe")) == 1;
            int chatType = getCursor().getInt(getCursor().getColumnIndex("type"));
            switch (chatType) {
                case ChatModel.MEDIATYPE: {
                    // A media row takes its bubble kind (image, video, audio or document) from its
                    // first media entry, and the media cursor is closed once that type is read.
                    Cursor mediaCursor = getMediaCursor(getCursor().getString(getCursor().getColumnIndex("idChat")));
                    // Puts the chat cursor back on this row before its columns are read again,
                    // such as isMe in the text case.
                    getCursor().moveToPosition(position);
                    if (mediaCursor.moveToFirst()) {
                        int type = mediaCursor.getInt(mediaCursor.getColumnIndex("type"));
                        mediaCursor.close();
                        if (type == ChatModel.IMAGE) {
                            return isMine ? ChatModel.IMAGETYPE_RIGHT : ChatModel.IMAGETYPE_LEFT;
                        } else if (type == ChatModel.VIDEO) {
                            return isMine ? ChatModel.VIDEOTYPE_RIGHT : ChatModel.VIDEOTYPE_LEFT;
                        } else if (type == ChatModel.AUDIO) {
                            return isMine ? ChatModel.AUDIOTYPE_RIGHT : ChatModel.AUDIOTYPE_LEFT;
                        } else if (type == ChatModel.FILE) {
                            return isMine ? ChatModel.FILETYPE_RIGHT : ChatModel.FILETYPE_LEFT;
                        }
                    } else {
                        mediaCursor.close();
                    }
                }
                // media without a known media row is shown as text
                case ChatModel.TEXTTYPE: {
                    // Text rows pick their side from isMe: 0 gives the left bubble, 1 the right.
                    int type = getCursor().getInt(getCursor().getColumnIndex("isMe"));
                    if (type == 0)
                        return ChatModel.TEXTTYPE_LEFT;
                    else if (type == 1)
                        return ChatModel.TEXTTYPE_RIGHT;
                }
                case ChatModel.LOCATION: {
                    return isMine ? ChatModel.LOCATION_RIGHT : ChatModel.LOCATION_LEFT;
                }
                case ChatModel.URL_TYPE: {
                    return isMine ? ChatModel.LINK_RIGHT : ChatModel.LINK_LEFT;
                }
            }
        }

        // Rows the cursor cannot reach, or whose type matches no case, are reported as headers.
        return TYPE_HEADER;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
        // Cursor row index handed to every holder, found by removing the headers that come before
        // this position.
        int positionInSection = position - countNumberSectionsBefore(position);
        if (viewHolder == null) {
            return;
        }

        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                // The label is looked up by adapter position, so this relies on header positions
                // being keys of mSectionsIndexer.
                String header = mSectionsIndexer.get(position);
                HeaderHolder headerHolder = (HeaderHolder) viewHolder;
                // Only a header whose label equals the last section's label goes through the
                // sticky check. It is hidden once the first visible item lies past it, shown
                // otherwise, and remembered in lastHeader.
                if (header.equals(mSectionsIndexer.get(mSectionsIndexer.keyAt(mSectionsIndexer.size() - 1)))) {
                    if (stickyLayoutManager.findFirstVisibleItemPosition() > headerHolder.getAdapterPosition())
                        headerHolder.setVisibility(false);
                    else
                        headerHolder.setVisibility(true);
                    lastHeader = headerHolder;
                } else {
                    // Any other header is shown, and the remembered last-section header is made
                    // visible again.
                    headerHolder.setVisibility(true);
                    if (lastHeader != null)
                        lastHeader.setVisibility(true);
                }
                headerHolder.setHeader(header);
                break;

            case ChatModel.TEXTTYPE_RIGHT:
                ((ViewHolderTextRight) viewHolder).setData(cursor, positionInSection);
                break;

            case ChatModel.TEXTTYPE_LEFT:
                ((ViewHolderTextLeft) viewHolder).setData(cursor, positionInSection);
                break;

            case ChatModel.IMAGETYPE_LEFT:
                ((ViewHolderImageLeft) viewHolder).setData(getMediaCursor(cursor.getString(cursor.getColumnIndex("idChat"))), cursor, positionInSection);
                break;

            case ChatModel.IMAGETYPE_RIGHT:
                ((ViewHolderImageRight) viewHolder).setData(getMediaCursor(cursor.getString(cursor.getColumnIndex("idChat"))), cursor, positionInSection);
                break;

            case ChatModel.VIDEOTYPE_LEFT:
                ((ViewHolderVideoLeft) viewHolder).setData(getMediaCursor(cursor.getString(cursor.getColumnIndex("idChat"))), cursor, positionInSection);
                break;

            case ChatModel.VIDEOTYPE_RIGHT:
                ((ViewHolderVideoRight) viewHolder).setData(getMediaCursor(cursor.getString(cursor.getColumnIndex("idChat"))), cursor, positionInSection);
                break;

            case ChatModel.AUDIOTYPE_LEFT:
                ((ViewHolderAudioLeft) viewHolder).setData(getMediaCursor(cursor.getString(cursor.getColumnIndex("idChat"))), cursor, positionInSection);
                break;

            case ChatModel.AUDIOTYPE_RIGHT:
                ((ViewHolderAudioRight) viewHolder).setData(getMediaCursor(cursor.getString(cursor.getColumnIndex("idChat"))), cursor, positionInSection);
                break;

            case ChatModel.FILETYPE_LEFT:
                ((ViewHolderDocumentLeft) viewHolder).setData(getMediaCursor(cursor.getString(cursor.getColumnIndex("idChat"))), cursor, positionInSection);
                break;

            case ChatModel.FILETYPE_RIGHT:
                ((ViewHolderDocumentRight) viewHolder).setData(getMediaCursor(cursor.getString(cursor.getColumnIndex("idChat"))), cursor, positionInSection);
                break;

            case ChatModel.LOCATION_LEFT:
                ((ViewHolderLocationLeft) viewHolder).setData(cursor, positionInSection);
                break;

            case ChatModel.LOCATION_RIGHT:
                ((ViewHolderLocationRight) viewHolder).setData(cursor, positionInSection);
                break;

            case ChatModel.LINK_LEFT:
                ((ViewHolderLinkLeft) viewHolder).setData(cursor, positionInSection);
                break;

            case ChatModel.LINK_RIGHT:
                ((ViewHolderLinkRight) viewHolder).setData(cursor, positionInSection);
                break;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        // Each view type pairs one bubble layout with its holder class; the header type uses the
        // date header layout.
        switch (viewType) {
            case ChatModel.TEXTTYPE_RIGHT:
                view = inflater.inflate(R.layout.bubble_text_right, parent, false);
                return new ViewHolderTextRight(view);

            case ChatModel.TEXTTYPE_LEFT:
                view = inflater.inflate(R.layout.bubble_text_left, parent, false);
                return new ViewHolderTextLeft(view);

            case ChatModel.IMAGETYPE_LEFT:
                view = inflater.inflate(R.layout.bubble_image_left, parent, false);
                return new ViewHolderImageLeft(view);

            case ChatModel.IMAGETYPE_RIGHT:
                view = inflater.inflate(R.layout.bubble_image_right, parent, false);
                return new ViewHolderImageRight(view);
            case ChatModel.VIDEOTYPE_LEFT:
                view = inflater.inflate(R.layout.bubble_video_left, parent, false);
                return new ViewHolderVideoLeft(view);
            case ChatModel.VIDEOTYPE_RIGHT:
                view = inflater.inflate(R.layout.bubble_video_right, parent, false);
                return new ViewHolderVideoRight(view);
            case ChatModel.AUDIOTYPE_LEFT:
                view = inflater.inflate(R.layout.bubble_audio_left, parent, false);
                return new ViewHolderAudioLeft(view);
            case ChatModel.AUDIOTYPE_RIGHT:
                view = inflater.inflate(R.layout.bubble_audio_right, parent, false);
                return new ViewHolderAudioRight(view);
            case ChatModel.FILETYPE_LEFT:
                view = inflater.inflate(R.layout.bubble_document_left, parent, false);
                return new ViewHolderDocumentLeft(view);
            case ChatModel.FILETYPE_RIGHT:
                view = inflater.inflate(R.layout.bubble_document_right, parent, false);
                return new ViewHolderDocumentRight(view);
            case ChatModel.LOCATION_RIGHT:
                view = inflater.inflate(R.layout.bubble_location_right, parent, false);
                return new ViewHolderLocationRight(view);
            case ChatModel.LOCATION_LEFT:
                view = inflater.inflate(R.layout.bubble_location_left, parent, false);
                return new ViewHolderLocationLeft(view);
            case ChatModel.LINK_RIGHT:
                view = inflater.inflate(R.layout.bubble_link_right, parent, false);
                return new ViewHolderLinkRight(view);
            case ChatModel.LINK_LEFT:
                view = inflater.inflate(R.layout.bubble_link_left, parent, false);
                return new ViewHolderLinkLeft(view);
            case TYPE_HEADER:
                view = inflater.inflate(R.layout.header_text_date, parent, false);
                return new HeaderHolder(view);
            default:
                // Unmatched types get an empty layout, still wrapped in a HeaderHolder.
                view = inflater.inflate(R.layout.empty_layout, parent, false);
                return new HeaderHolder(view);
        }
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // The old cursor is closed here, so callers must not use it after swapping. Headers are
        // recomputed after super.swapCursor because calculateSectionHeaders reads getCursor().
        Cursor oldCursor = super.swapCursor(cursor);
        if (oldCursor != null) oldCursor.close();
        calculateSectionHeaders();
        return oldCursor;
    }

    /**
     * Date header row. setVisibility switches between VISIBLE and INVISIBLE, so a hidden header
     * keeps its space in the list.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {
        TextView mTextView;

        public HeaderHolder(View itemView) {
            super(itemView);
            // The layout must contain a TextView with id text; the app typeface is applied once
            // per holder.
            mTextView = (TextView) itemView.findViewById(R.id.text);
            mTextView.setTypeface(FontUtils.getTypeface(itemView.getContext()));
        }

        public void setHeader(String header) {
            mTextView.setText(header);
        }

        public void setVisibility(boolean visible) {
            if (visible) mTextView.setVisibility(View.VISIBLE);
            else mTextView.setVisibility(View.INVISIBLE);
        }
    }
}
