/*
 * Runs the XMPP chat connection as a bound and started Android service, with static helpers for
 * blocking, unblocking and syncing blocked contacts. doBindService puts the server, user name,
 * password and port into an Intent, then binds and starts the service. onStartCommand copies those
 * extras into static fields, fetches the ConnectivityManager, and builds and connects the shared
 * XMPP instance. The static helpers read SERVER, xmpp and cm, so they depend on onStartCommand
 * having run first with a non-null intent. onDestroy disconnects XMPP.connection.
 */
package fm.nassifzeytoun.chat.xmpp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;

import fm.nassifzeytoun.datalayer.Models.Friend;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.blocking.BlockingCommandManager;
import org.jivesoftware.smackx.privacy.PrivacyListManager;
import org.jivesoftware.smackx.privacy.packet.PrivacyItem;

import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public class XmppService extends Service {
    public static final String INTENT_USERNAME = "USERNAME";
    public static final String INTENT_PASSWORD = "PASSWORD";
    public static final String INTENT_SERVER = "SERVER";
    public static final String INTENT_PORT = "PORT";
    static String SERVICENAME;
    /**
     * Filled only by onStartCommand from the Intent extras, so they stay null until the service
     * has been started with a non-null intent.
     */
    static String PASSWORD, USERNAME, SERVER;
    static Integer PORT;
    /**
     * Shared instance built in onStartCommand; blockUser, unBlockUser and syncBlockedUsers all
     * reach the server through its connection.
     */
    public static XMPP xmpp;
    Handler uiHandler;
    /**
     * Set in onStartCommand; isNetworkConnected uses it, so calling that method requires the
     * service to have been started.
     */
    public static ConnectivityManager cm;
    public static boolean ServerchatCreated = false;

    /**
     * Called by the (activity) client to attach to the Service and get access
     * to the Binder interface
     */
    public static void doBindService(String username, String password, String server, int port, ServiceConnection sc, Context c) {
        // Establish a connection with the service. We use an explicit
        // class name because we want a specific service implementation that
        // we know will be running in our own process (and thus won't be
        // supporting component replacement by other applications).

        Intent mIntent = new Intent(c, XmppService.class).putExtra(INTENT_SERVER, server).putExtra(INTENT_USERNAME, username).putExtra(INTENT_PASSWORD, password).putExtra(INTENT_PORT, port);
        // BIND_AUTO_CREATE creates the service if needed, but only the following startService
        // delivers the extras to onStartCommand and keeps the service alive after the client
        // unbinds.
        c.bindService(mIntent, sc, Context.BIND_AUTO_CREATE);
        // Also start the service so that if the client (activity) dies the
        // service will still be running
        c.startService(mIntent);
    }

    /**
     * True whenever the system reports any active network, without checking whether that network
     * can actually reach the server.
     */
    public static boolean isNetworkConnected() {
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Keeps everything before the first '/', so "user@host/phone" gives "user@host". A string
     * without '/' comes back unchanged, and one starting with '/' yields an empty string.
     */
    public static String parseBareAddress(String jid) {
        if (jid == null) {
            return null;
        }
        int atIndex = jid.indexOf("/");
        if (atIndex < 0) {
            return jid;
        } else if (atIndex == 0) {
            return "";
        } else {
            return jid.substring(0, atIndex);
        }
    }

    public void XMPPAddNewPrivacyList(String ruleName) {
        List<PrivacyItem> pItems = new Vector<>();

        // One item of type jid for the given value, with the allow flag false and order 1, stored
        // on the server under the list name "newList"; any failure is only printed.
        PrivacyItem privacyItem = new PrivacyItem(PrivacyItem.Type.jid, ruleName, false, 1);
        pItems.add(privacyItem);
        try {
            PrivacyListManager.getInstanceFor(XMPP.connection).createPrivacyList("newList", pItems);
        } catch (XMPPException e1) {
            e1.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (SmackException.NoResponseException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends "@" and SERVER when the input does not already contain the server name, so "abc"
     * with SERVER s becomes "abc@s", then sends a block request. If building the JID fails, jid
     * stays null and is still sent.
     */
    public static void blockUser(String userHash) {
        Jid jid = null;
        try {
            if (!userHash.contains(SERVER))
                jid = JidCreate.from(userHash + "@" + SERVER);
            else
                jid = JidCreate.from(userHash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<Jid> jidList = new ArrayList<>();
        jidList.add(jid);
        try {
            // NullPointerException is caught alongside the Smack errors, so a missing xmpp
            // instance or connection only prints a stack trace.
            BlockingCommandManager.getInstanceFor(xmpp.getXmppConnection()).blockContacts(jidList);
        } catch (NullPointerException | SmackException.NoResponseException | InterruptedException | SmackException.NotConnectedException | XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same JID building as blockUser, but sends an unblock request; only a stringprep failure is
     * caught while building, and every failure of the request is printed.
     */
    public static void unBlockUser(String userHash) {
        Jid jid = null;
        try {
            if (!userHash.contains(SERVER))
                jid = JidCreate.from(userHash + "@" + SERVER);
            else
                jid = JidCreate.from(userHash);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        List<Jid> jidList = new ArrayList<>();
        jidList.add(jid);
        try {
            BlockingCommandManager.getInstanceFor(xmpp.getXmppConnection()).unblockContacts(jidList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent arg1) {
        // Each bind hands the client a new LocalBinder built around this service instance.
        return new LocalBinder<XmppService>(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Created on the thread that runs onCreate, which for a service is the main thread, and
        // passed to XMPP in onStartCommand.
        uiHandler = new Handler();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check lets the service be destroyed even if no connection was ever set up.
        if (XMPP.connection != null)
            XMPP.connection.disconnect();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is skipped, which leaves the statics from any earlier start in place.
        if (intent != null) {
            SERVER = intent.getStringExtra(INTENT_SERVER);
            USERNAME = intent.getStringExtra(INTENT_USERNAME);
            PASSWORD = intent.getStringExtra(INTENT_PASSWORD);
            // A missing port extra becomes 0.
            PORT = intent.getIntExtra(INTENT_PORT, 0);

            cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            xmpp = XMPP.getInstance(XmppService.this, SERVER, USERNAME, PASSWORD, PORT, uiHandler);
            xmpp.connect("onCreate");
        }

        // With START_NOT_STICKY, a killed process does not bring the service back until a client
        // starts it again.
        return START_NOT_STICKY;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Reconciles the server block list with each friend's blocked flag. A blocked friend missing
     * from the server list is blocked, and an unblocked friend still on it is unblocked. Matching
     * compares getFriendXmppJid case-insensitively with the bare form of each server JID, so
     * "Abc@s" matches "abc@s/res". If fetching the list fails, jidList stays empty: every blocked
     * friend then gets a block request and nobody is unblocked.
     */
    public static void syncBlockedUsers(ArrayList<Friend> friends) {
        List<Jid> jidList = new ArrayList<>();
        try {
            jidList = BlockingCommandManager.getInstanceFor(xmpp.getXmppConnection()).getBlockList();
        } catch (NullPointerException | SmackException.NoResponseException | InterruptedException | SmackException.NotConnectedException | XMPPException.XMPPErrorException e) {
            e.printStackTrace();
        }
        if (friends != null && friends.size() > 0) {
            for (int i = 0; i < friends.size(); i++) {
                if (friends.get(i).getBlocked()) {
                    // Stays true unless the friend's JID is already on the server list.
                    Boolean unBlockNeeded = true;
                    for (int ii = 0; ii < jidList.size(); ii++) {
                        if (friends.get(i).getFriendXmppJid().equalsIgnoreCase(jidList.get(ii).asBareJid().toString())) {
                            unBlockNeeded = false;
                            break;
                        }
                    }
                    // The JID is lowercased before blockUser, which appends "@" and SERVER if the
                    // server name is missing.
                    if (unBlockNeeded)
                        blockUser(friends.get(i).getFriendXmppJid().toLowerCase());
                } else {
                    // Set when an unblocked friend is still on the server list and so must be
                    // unblocked.
                    Boolean blockNeeded = false;
                    for (int ii = 0; ii < jidList.size(); ii++) {
                        if (friends.get(i).getFriendXmppJid().equalsIgnoreCase(jidList.get(ii).asBareJid().toString())) {
                            blockNeeded = true;
                            break;
                        }
                    }
                    if (blockNeeded)
                        unBlockUser(friends.get(i).getFriendXmppJid().toLowerCase());
                }
            }
        }
    }
}
