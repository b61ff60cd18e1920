package xmpp.client.errors;

/**
 * A stanza could not be handed to the XMPP server.
 */
public class XmppSendException extends Exception {

    public XmppSendException(Throwable cause) {
        super(cause);
    }
}
