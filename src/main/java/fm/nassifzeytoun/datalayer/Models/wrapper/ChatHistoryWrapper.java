/*
 * Pairs a ChatHistory with its unread message count and makes the pair Parcelable, so it can be
 * passed between Android components.
 */
package fm.nassifzeytoun.datalayer.Models.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

import fm.nassifzeytoun.datalayer.Models.ChatHistory;

public class ChatHistoryWrapper implements Parcelable {

    public int nbrOfUnreadMessages;
    public ChatHistory chatHistory;

    public ChatHistoryWrapper(ChatHistory chatHistory, int nbrOfUnreadMessages) {
        this.nbrOfUnreadMessages = nbrOfUnreadMessages;
        this.chatHistory = chatHistory;
    }

    public ChatHistory getChatHistory() {
        return chatHistory;
    }

    public int getNbrOfUnreadMessages() {
        return nbrOfUnreadMessages;
    }

    public void setChatHistory(ChatHistory chatHistory) {
        this.chatHistory = chatHistory;
    }

    public void setNbrOfUnreadMessages(int nbrOfUnreadMessages) {
        this.nbrOfUnreadMessages = nbrOfUnreadMessages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: chatHistory first through writeValue,
        // then the count. Changing the order on only one side misreads the parcel.
        dest.writeValue(this.chatHistory);
        dest.writeInt(this.nbrOfUnreadMessages);
    }

    protected ChatHistoryWrapper(Parcel in) {
        // readValue needs ChatHistory's class loader to rebuild the object, and the cast assumes
        // that the value written first was a ChatHistory.
        this.chatHistory = (ChatHistory) in.readValue(ChatHistory.class.getClassLoader());
        this.nbrOfUnreadMessages = in.readInt();
    }

    /**
     * CREATOR is the static field Android looks up by name when unparcelling; it hands the parcel
     * to the protected constructor above.
     */
    public static final Parcelable.Creator<ChatHistoryWrapper> CREATOR = new Parcelable.Creator<ChatHistoryWrapper>() {
        @Override
        public ChatHistoryWrapper createFromParcel(Parcel source) {
            return new ChatHistoryWrapper(source);
        }

        @Override
        public ChatHistoryWrapper[] newArray(int size) {
            return new ChatHistoryWrapper[size];
        }
    };
}
