/*
 * Runs on the connection's listener thread. It drops stanzas lacking an id, a sender or a sender
 * localpart, and drops bodiless ones unless their id marks an acknowledgement. The sender strings
 * are captured there, and the rest of the work is posted to the UI handler. In that posted task
 * ChatManager parses every stanza, and only ordinary messages are answered.
 */
package fm.nassifzeytoun.chat.xmpp;

import android.os.Handler;

import fm.nassifzeytoun.chat.chat.ChatManager;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

import xmpp.client.errors.XmppSendException;

/**
 * Hands incoming chat stanzas to ChatManager on the main thread and answers each message with a
 * delivery acknowledgement (and a read one while its conversation is open). Acknowledgements are
 * stanzas whose id is "<tag>_<idChat>".
 */
public class MessageListener implements StanzaListener {

    private final Handler uiHandler;

    MessageListener(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }

    /**
     * Sends an empty chat message whose stanza id is the tag, an underscore and idChat, using the
     * shared static connection. Stringprep errors, send errors and a null connection are all
     * wrapped in XmppSendException.
     */
    public static void sendAcknowledge(String toJid, String idChat, int tag) throws XmppSendException {
        try {
            Message ack = new Message(JidCreate.from(toJid), Message.Type.chat);
            ack.setStanzaId(tag + "_" + idChat);
            XMPP.connection.sendStanza(ack);
        } catch (XmppStringprepException | SmackException.NotConnectedException | InterruptedException | NullPointerException e) {
            throw new XmppSendException(e);
        }
    }

    private static boolean isAcknowledge(String id) {
        // Decided by the id prefix alone; the body is not looked at.
        return id.startsWith(ChatManager.DELIVERED_TAG + "_") || id.startsWith(ChatManager.READ_TAG + "_");
    }

    @Override
    public void processStanza(Stanza packet) {
        // XMPP registers this listener with a message-type filter, which is why the cast holds.
        final Message message = (Message) packet;
        final String id = message.getStanzaId();
        if (id == null || message.getFrom() == null || message.getFrom().getLocalpartOrNull() == null
                || (message.getBody() == null && !isAcknowledge(id)))
            return;
        // These strings are read on the listener thread, so the posted task uses fixed values.
        final String from = message.getFrom().toString();
        final String user = message.getFrom().getLocalpartOrNull().toString();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ChatManager.getInstance().parseMessagePacketFromXmpp(message.getBody(), id, from);
                // Acknowledgements are parsed but never acknowledged in turn, so two clients do
                // not answer each other without end.
                if (isAcknowledge(id))
                    return;
                try {
                    sendAcknowledge(message.getFrom().asBareJid().toString(), id, ChatManager.DELIVERED_TAG);
                } catch (XmppSendException e) {
                    e.printStackTrace();
                }
                if (user.equals(ChatManager.OPEN_JID))
                    ChatManager.getInstance().informXmppThatThisMessageIsRead(user, id);
            }
        });
    }
}
