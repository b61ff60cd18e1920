/*
 * Holds one chat message for display and builds it from an incoming XMPP message. createChatModel
 * normalises the chat id, stamps the creation time, picks a row type from the text and
 * attachments, and inserts each attachment into the media provider under the same id. Status only
 * moves forward and maps to a delivery icon. The int constants name stored row types, media kinds
 * and adapter view types.
 */
package fm.nassifzeytoun.chat.chat;

import android.webkit.URLUtil;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.models.Medium;
import fm.nassifzeytoun.chat.models.XmppMessage;
import fm.nassifzeytoun.chat.provider.MediaContract;

public class ChatModel {

    /**
     * Stored row types are MEDIATYPE, TEXTTYPE, LOCATION and URL_TYPE; IMAGE to FILE are media
     * kinds; the LEFT and RIGHT values are view types. Values repeat across these groups (TEXTTYPE
     * and IMAGE are both 1), so compare each value only within its own group.
     */
    public static final int TEXTTYPE = 1;
    public static final int MEDIATYPE = 0;
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;
    public static final int AUDIO = 3;
    public static final int FILE = 4;
    public static final int LOCATION = 5;
    public static final int CONTACTS = 6;
    public static final int XMPP_MSG_TYPE_NORMAL = 1;
    public static final int XMPP_MSG_TYPE_READ_STATUS = 2;
    public static final int URL_TYPE = 7;
    public static final int TEXTTYPE_RIGHT = 3;
    public static final int IMAGETYPE_RIGHT = 6;
    public static final int TEXTTYPE_LEFT = 4;
    public static final int IMAGETYPE_LEFT = 5;
    public static final int VIDEOTYPE_LEFT = 7;
    public static final int VIDEOTYPE_RIGHT = 8;
    public static final int AUDIOTYPE_LEFT = 9;
    public static final int AUDIOTYPE_RIGHT = 10;
    public static final int FILETYPE_LEFT = 11;
    public static final int FILETYPE_RIGHT = 12;
    public static final int LOCATION_RIGHT = 13;
    public static final int LOCATION_LEFT = 14;
    public static final int LINK_RIGHT = 15;
    public static final int LINK_LEFT = 16;

    private String jid;
    private boolean isFromMe = false;
    private String message = "";
    private int chatType = 0;
    private String chatID = "";
    private String dateOfCreation;

    /**
     * Delivery status, starting at 1; getImageStatus gives meaning to the values 2 to 4.
     */
    private int status = 1;

    public static ChatModel createChatModel(XmppMessage message, String chatID, String jid, boolean isFromMe) {

        ChatModel chat = new ChatModel();
        // Side effect: the incoming message is marked push-enabled.
        message.setIsPushEnable(true);

        chat.setMessage(message.getMsg());
        // An id with a dot keeps at most three characters after it and then loses the dot:
        // 12.34567 becomes 12.345 and then 12345, while 12.3 becomes 123.
        if (chatID.contains(".")) {
            if (chatID.length() >= chatID.indexOf(".") + 4) {
                chatID = chatID.substring(0, chatID.indexOf(".") + 4);
            }
            chatID = chatID.replace(".", "");
        }
        if (chatID.contains("-")) {
            // An id containing a hyphen is replaced by the current time in milliseconds.
            chatID = System.currentTimeMillis() + "";
        }
        chat.setChatID(chatID);

        chat.setJid(jid);
        chat.setDateOfCreation(System.currentTimeMillis() + "");
        // Any attachment makes the row MEDIATYPE. Otherwise a valid URL becomes LOCATION when it
        // starts with the static-map prefix and URL_TYPE if not, and anything else is TEXTTYPE.
        if (message.getMedia().size() == 0) {
            if (URLUtil.isValidUrl(message.getMsg())) {
                if (message.getMsg().startsWith("https://maps.googleapis.com/maps/api/staticmap?center=")) {
                    chat.setChatType(LOCATION);
                } else {
                    chat.setChatType(URL_TYPE);
                }
            } else {
                chat.setChatType(TEXTTYPE);
            }
        } else {
            chat.setChatType(MEDIATYPE);
        }
        chat.setFromMe(isFromMe);
        // Attachments are stored under the same normalised id, which must match the chat row's id
        // for the adapter's media lookup to find them.
        for (int i = 0; i < message.getMedia().size(); i++) {
            MediaContract.insertMedia((Medium) message.getMedia().get(i), ApplicationContext.getInstance(),
                    chatID, isFromMe, chat.getJid());
        }
        return chat;
    }

    public String getChatID() {
        return chatID;
    }

    public void setChatID(String chatID) {
        this.chatID = chatID;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getDateOfCreation() {
        return dateOfCreation;
    }

    public void setDateOfCreation(String dateOfCreation) {
        this.dateOfCreation = dateOfCreation;
    }

    public boolean isFromMe() {
        return isFromMe;
    }

    public void setFromMe(boolean fromMe) {
        isFromMe = fromMe;
    }

    public int getStatus() {
        return status;
    }


    /**
     * Maps 2, 3 and 4 to the done, done_all and read icons; any other status, including the
     * initial 1, shows the sending icon.
     */
    public int getImageStatus() {
        switch (status) {
            case 2:
                return R.drawable.done;

            case 3:
                return R.drawable.done_all;

            case 4:
                return R.drawable.read;

            default:
                return R.drawable.sending_icon;

        }
    }

    public void setStatus(int status) {
        // Status never goes down: with status 3, setStatus(2) is ignored and setStatus(4) raises
        // it to 4.
        if (this.status < status)
            this.status = status;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
