/*
 * Keeps one process-wide session in static fields. getInstance builds a new instance,
 * disconnecting the old connection, only when the username or server changes; otherwise the
 * original password, port and handler stay. connect connects and logs in on a named thread, one
 * attempt at a time, and reports the outcome to ChatManager on the UI handler. sendMessage sends
 * on the calling thread and marks a message delivered to the server on stream-management
 * acknowledgement, or right after sending when stream management is off.
 */
package fm.nassifzeytoun.chat.xmpp;

import android.content.Context;
import android.os.Handler;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.chat.chat.ChatManager;
import fm.nassifzeytoun.chat.provider.ChatContract;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;

/**
 * The XMPP session: connects and logs in off the main thread, sends chat messages and presence,
 * marks a sent message as delivered to the server once the server has it, and hands incoming
 * messages to {@link MessageListener}. The host to reach comes from the xmpp_server setting; the
 * server name given to getInstance is the XMPP domain.
 */
public class XMPP {

    /**
     * Static so that MessageListener.sendAcknowledge can reach the connection without an instance.
     * It stays null until a connect attempt creates it.
     */
    public static XMPP instance;
    public static XMPPTCPConnection connection;

    private final Context context;
    private final String server, username, password;
    private final int port;
    private final Handler uiHandler;
    private boolean connecting;

    private XMPP(Context context, String server, String username, String password, int port, Handler uiHandler) {
        this.context = context.getApplicationContext();
        this.server = server;
        this.username = username;
        this.password = password;
        this.port = port;
        this.uiHandler = uiHandler;
    }

    public static synchronized XMPP getInstance(Context context, String server, String username, String password, int port, Handler uiHandler) {
        if (instance == null || !username.equals(instance.username) || !server.equals(instance.server)) {
            // Dropping the connection makes the next connect build a fresh one with the new
            // credentials.
            if (connection != null)
                connection.disconnect();
            connection = null;
            instance = new XMPP(context, server, username, password, port, uiHandler);
        }
        return instance;
    }

    public XMPPConnection getXmppConnection() {
        return connection;
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    /**
     * The connecting flag makes a second call return while an attempt is running. The flag is
     * cleared when the attempt ends, whether it succeeded or not. caller only names the thread.
     */
    public synchronized void connect(final String caller) {
        if (connecting)
            return;
        connecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    // Each step is skipped if already done, so calling this on a connected,
                    // logged-in session just reports true.
                    if (connection == null)
                        connection = createConnection();
                    if (!connection.isConnected())
                        connection.connect();
                    if (!connection.isAuthenticated())
                        connection.login();
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                connecting = false;
                ApplicationContext.setXmppConnecting(false);
                final boolean connected = ok;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ChatManager.getInstance().setXmppConnected(connected);
                    }
                });
            }
        }, "xmpp-connect-" + caller).start();
    }

    private XMPPTCPConnection createConnection() throws Exception {
        // The host address is resolved from the xmpp_server string, a lookup that can block, and
        // this runs only on connect's thread. setXmppDomain sets the domain used in JIDs.
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(username, password)
                .setXmppDomain(server)
                .setHostAddress(java.net.InetAddress.getByName(context.getString(R.string.xmpp_server)))
                .setPort(port)
                .setResource("android")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build();
        XMPPTCPConnection conn = new XMPPTCPConnection(config);
        // Stream management enables the per-id acknowledgement listener used in sendMessage.
        conn.setUseStreamManagement(true);
        // As a synchronous listener, MessageListener runs on the connection's own thread and
        // receives stanzas in arrival order.
        conn.addSyncStanzaListener(new MessageListener(uiHandler), MessageTypeFilter.NORMAL_OR_CHAT);
        return conn;
    }

    public void sendMessage(final String to, String body, final String id) {
        try {
            // A bare name gets the domain appended: bob becomes bob@<server>.
            Message message = new Message(JidCreate.from(to.contains("@") ? to : to + "@" + server), Message.Type.chat);
            message.setStanzaId(id);
            message.setBody(body);
            // The listener is registered before sending so the server's acknowledgement cannot
            // arrive before it exists.
            if (connection.isSmEnabled())
                connection.addStanzaIdAcknowledgedListener(id, new StanzaListener() {
                    @Override
                    public void processStanza(Stanza packet) {
                        deliveredToServer(id, to);
                    }
                });
            connection.sendStanza(message);
            if (!connection.isSmEnabled())
                deliveredToServer(id, to);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deliveredToServer(final String id, final String to) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ChatContract.setDeliveredToServer(context, id, to.contains("@") ? to.substring(0, to.indexOf("@")) : to);
            }
        });
    }

    public void sendPresence(Presence presence) {
        try {
            // Presence is sent only on a connected, authenticated session; otherwise it is
            // dropped.
            if (isConnected())
                connection.sendStanza(presence);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
