/*
 * Stores chat messages as database rows through SugarRecord and also carries them between Android
 * components as a Parcelable. The static helpers look up rows by conversation id, using
 * NamingHelper to turn the field name convID into its column name, and take the last element of
 * the returned list as the latest message. Unread means not delivered: the unread count and
 * readAllMessages both walk back from the end of the list and stop at the first delivered message,
 * so only the trailing run of undelivered messages counts.
 */
package fm.nassifzeytoun.datalayer.Models;

import android.database.sqlite.SQLiteException;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import fm.nassifzeytoun.datalayer.Models.wrapper.ChatHistoryWrapper;
import fm.nassifzeytoun.sugar_db.SugarRecord;
import fm.nassifzeytoun.sugar_db.helper.NamingHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatHistory extends SugarRecord implements Parcelable {
    public String convID;
    public String userJID;
    public String message;
    /**
     * True also marks the message as read: readAllMessages sets it, and the unread count counts
     * the trailing rows where it is false.
     */
    public boolean delivery;
    /**
     * Milliseconds since the epoch, compared with System.currentTimeMillis in getFormattedTime.
     */
    public long date;

    public ChatHistory() {
    }

    public String getConvID() {
        return convID;
    }

    public String getUserJID() {
        return userJID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isDelivered() {
        return delivery;
    }

    public void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setConvID(String convID) {
        this.convID = convID;
    }

    public void setUserJID(String userJID) {
        this.userJID = userJID;
    }

    /**
     * A message less than 24 hours old gets only the time of day, older ones also get day and
     * short month name; a message from 23 hours ago gets the short form, one from 25 hours ago the
     * long form.
     */
    public String getFormattedTime() {
        long now = System.currentTimeMillis();
        String messageTime = "";
        // 24 × 60 × 60 × 1000 milliseconds, one day.
        long twentyFourHours = 86400000L;
        if (now - this.date < twentyFourHours)
            messageTime = DateFormat.format("hh:mm a", this.date).toString();
        else messageTime = DateFormat.format("dd MMM - hh:mm a", this.date).toString();
        return messageTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Clears the whole table; an SQLiteException is printed and swallowed.
     */
    public static void deleteAllUserMessages() {
        try {
            ChatHistory.deleteAll(ChatHistory.class);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other helpers, database errors here reach the caller.
     */
    public static void deleteUserMessages(String convID) {
        String convSQLName = NamingHelper.toSQLNameDefault("convID");
        ChatHistory.deleteAll(ChatHistory.class, convSQLName + " = ? ", convID);
    }

    /**
     * Returns an empty list rather than null when the query fails.
     */
    public static List<ChatHistory> getChatHistory(String convID) {
        List<ChatHistory> chatMessage = new ArrayList<ChatHistory>();
        try {
            String convSQLName = NamingHelper.toSQLNameDefault("convID");
            List<ChatHistory> messages = ChatHistory.find(ChatHistory.class, convSQLName + " = ? ", convID);
            chatMessage.addAll(messages);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatMessage;
    }

    /**
     * Returns null when the conversation has no messages; query exceptions reach the caller.
     */
    public static ChatHistory getLastChatMessage(String convID) {
        ChatHistory chatMessage = null;
        String convSQLName = NamingHelper.toSQLNameDefault("convID");
        List<ChatHistory> messages = ChatHistory.find(ChatHistory.class, convSQLName + " = ? ", convID);
        if (messages != null && messages.size() != 0) {
            chatMessage = messages.get(messages.size() - 1);
        }
        return chatMessage;
    }

    /**
     * Returns null for an empty conversation. Example: delivery flags true, true, false, false
     * from first to last give an unread count of 2 and the fourth message as the latest.
     */
    public static ChatHistoryWrapper getLastChatMessageAndNbrOfUnread(String convID) {
        List<ChatHistory> messages = null;
        int numberOfUnreadMessages = 0;
        try {
            String convSQLName = NamingHelper.toSQLNameDefault("convID");
            messages = ChatHistory.find(ChatHistory.class, convSQLName + " = ? ", convID);
        } catch (SQLiteException e) {
            e.printStackTrace();
            // A failed query counts as no messages, so the method returns null.
            messages = new ArrayList<ChatHistory>();
        }
        ChatHistory chatMessage = null;
        if (messages != null && messages.size() != 0) {
            // count undelivered messages from the newest back to the first delivered one
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).isDelivered()) break;
                numberOfUnreadMessages++;
            }
            chatMessage = messages.get(messages.size() - 1);
            ChatHistoryWrapper chatHistory = new ChatHistoryWrapper(chatMessage, numberOfUnreadMessages);
            return chatHistory;
        }
        return null;
    }

    /**
     * Marks the trailing undelivered messages as delivered and saves each one; undelivered
     * messages before a delivered one stay unchanged. A failed query leaves everything as it is.
     */
    public static void readAllMessages(String convID) {
        List<ChatHistory> messages = null;
        try {
            String convSQLName = NamingHelper.toSQLNameDefault("convID");
            messages = ChatHistory.find(ChatHistory.class, convSQLName + " = ? ", convID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (messages != null && messages.size() != 0) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).isDelivered()) break;
                messages.get(i).setDelivery(Delivered.TRUE);
                messages.get(i).save();
            }
        }
    }

    public static final Creator<ChatHistory> CREATOR = new Creator<ChatHistory>() {
        @Override
        public ChatHistory createFromParcel(Parcel in) {
            return new ChatHistory(in);
        }

        @Override
        public ChatHistory[] newArray(int size) {
            return new ChatHistory[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.convID);
        dest.writeString(this.userJID);
        dest.writeString(this.message);
        dest.writeByte(this.delivery ? (byte) 1 : (byte) 0);
        dest.writeLong(this.date);
    }

    protected ChatHistory(Parcel in) {
        this.convID = in.readString();
        this.userJID = in.readString();
        this.message = in.readString();
        this.delivery = in.readByte() != 0;
        this.date = in.readLong();
    }

    /**
     * Builds a message in memory; it reaches the database only through save(), as readAllMessages
     * does.
     */
    public ChatHistory(String convID, String userJID, String message, boolean delivery, long date) {
        this.convID = convID;
        this.userJID = userJID;
        this.message = message;
        this.delivery = delivery;
        this.date = date;
    }

    /**
     * Named values for the delivery flag, used by readAllMessages.
     */
    public interface Delivered {
        public static final boolean FALSE = false;
        public static final boolean TRUE = true;
    }
}
