/*
 * Runs the app's main screen. onCreate ties a drawer toggle, whose arrow drawable is a badge, to
 * the toolbar and fills the side menu through resetMainMenu. A menu click goes by item id through
 * onMenuItem, which either swaps a fragment into R.id.container (showHomeFragment clears the back
 * stack, showSection pushes onto it) or posts a server request. Every request goes through post
 * with a Call subclass that toasts any failure. Each success handler updates DOBHelper, the menu,
 * the badge or the shown section. menuItems is shared in place with HomeMenuAdapter, and
 * currentFragment is a static written on every container swap.
 */
package fm.nassifzeytoun.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.gson.reflect.TypeToken;
import com.lib.apps2you.push_notification.PushManager;

import fm.nassifzeytoun.ApplicationContext;
import fm.nassifzeytoun.R;
import fm.nassifzeytoun.adapters.DOB.DOBHelper;
import fm.nassifzeytoun.adapters.HomeMenuAdapter;
import fm.nassifzeytoun.chat.xmpp.XmppService;
import fm.nassifzeytoun.datalayer.Models.DOB.DOBActivationCodeOptions;
import fm.nassifzeytoun.datalayer.Models.DOB.DOBAvailableOptions;
import fm.nassifzeytoun.datalayer.Models.DOB.DOBPendingSubscriptionResult;
import fm.nassifzeytoun.datalayer.Models.HomeMenuItem;
import fm.nassifzeytoun.datalayer.Models.NotificationCenter.NZ_Notification;
import fm.nassifzeytoun.datalayer.Models.Playlist;
import fm.nassifzeytoun.datalayer.Models.Profile;
import fm.nassifzeytoun.datalayer.Models.PurchasingOption;
import fm.nassifzeytoun.datalayer.Models.Wall.UserInfo;
import fm.nassifzeytoun.datalayer.Models.Wall.WallPush;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.DOBRequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.ModelProvider.RequestDataProvider;
import fm.nassifzeytoun.datalayer.Server.MyHttpClient;
import fm.nassifzeytoun.datalayer.Server.RequestModel;
import fm.nassifzeytoun.datalayer.Server.ServerResponse;
import fm.nassifzeytoun.datalayer.Server.ServerResponseHandler;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.dialogs.popup.PurchasingOptionsDialog;
import fm.nassifzeytoun.fragments.AboutUsFragment;
import fm.nassifzeytoun.fragments.BaseFragment;
import fm.nassifzeytoun.fragments.HomeFragment;
import fm.nassifzeytoun.fragments.LanguageFragment;
import fm.nassifzeytoun.fragments.NotificationSettingsFragment;
import fm.nassifzeytoun.fragments.PlaylistFragment;
import fm.nassifzeytoun.fragments.ProfileFragment;
import fm.nassifzeytoun.fragments.PurchaseHistoryFragment;
import fm.nassifzeytoun.fragments.Wall.WallPagerFragment;
import fm.nassifzeytoun.fragments.Wall.WallRepliesFragment;
import fm.nassifzeytoun.fragments.chat.UserProfileFragment;
import fm.nassifzeytoun.fragments.dob.ActivationCodeFragment;
import fm.nassifzeytoun.fragments.dob.DobUnsubscribePinFragment;
import fm.nassifzeytoun.fragments.dob.DobVerifyNumberFragment;
import fm.nassifzeytoun.fragments.dob.DobVerifyNumberMoFragment;
import fm.nassifzeytoun.fragments.inbox.InboxFragment;
import fm.nassifzeytoun.push.PushNotifier;
import fm.nassifzeytoun.utilities.AppUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The main shell: toolbar, side menu with the notification badge, the section container showing
 * HomeFragment, and the player bar inherited from MusicPlayerActivity.
 */
public class MainActivity extends MusicPlayerActivity {

    /**
     * Written only through setCurrentFragment, which showHomeFragment and showSection call on
     * every swap; popping the back stack leaves it unchanged.
     */
    public static BaseFragment currentFragment;

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Stands in for the toggle's arrow drawable, so the drawer icon itself carries the unread
     * count; it stays hidden until loadNotificationCount sees a count above zero.
     */
    private BadgeDrawable badgeDrawable;
    private HomeMenuAdapter menuAdapter;
    /**
     * The same list instance is handed to HomeMenuAdapter, so resetMainMenu must clear and refill
     * it in place rather than replace it, or the adapter would keep showing the old list.
     */
    private final ArrayList<HomeMenuItem> menuItems = new ArrayList<>();
    /**
     * Each registered wall listener appears at most once, because registerWallCallback checks
     * contains before adding.
     */
    private final List<WallPagerFragment.WallListener> wallCallbacks = new ArrayList<>();
    private UpdateListener updateListener;
    private RefreshListener refreshListener;
    /**
     * One client serves every request from this activity, which lets onDestroy cancel them all
     * with a single call keyed on this activity.
     */
    private final MyHttpClient httpClient = new MyHttpClient();

    /**
     * Called after loadAvailableOptions has stored fresh options and rebuilt the menu, if a
     * listener is set.
     */
    public interface UpdateListener {
        void update();
    }

    /**
     * Run by notifyRefreshListener; clearPendingState drops it.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Failures are shown as a toast; callers handle success only.
     */
    private abstract class Call<T> extends ServerResponseHandler<T> {
        /**
         * Callers pass the Type of ServerResponse<T>, captured with a Gson TypeToken subclass,
         * because T is erased at run time and cannot be read from the class.
         */
        Call(Type type) {
            super(type);
        }

        @Override
        public void onServerFailure(String error) {
            // Server, data and connectivity failures all end up in toast, so success handlers
            // never run on an error and need no error branch.
            toast(error);
        }

        @Override
        public void onDataError(String error) {
            toast(error);
        }

        @Override
        public void onConnectivityError(String error) {
            toast(error);
        }
    }

    private void toast(String text) {
        // Skips a null message and skips a response that arrives while the activity is finishing,
        // for example after logout has called finish.
        if (text != null && !isFinishing())
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void post(RequestModel model, ServerResponseHandler<?> handler) {
        // The activity is passed as the request context, the same value onDestroy hands to
        // cancelRequests, and the body is always sent as application/json.
        httpClient.post(this, model.getUrl(), model.getEntity(), "application/json", handler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // Built from the toolbar's context so it draws with the toolbar's theme, and hidden at
        // first so no empty badge shows before the count loads.
        badgeDrawable = new BadgeDrawable(toolbar.getContext());
        badgeDrawable.setBadgeVisible(false);
        drawerToggle.setDrawerArrowDrawable(badgeDrawable);
        drawerLayout.addDrawerListener(drawerToggle);
        // Called after the listener is attached so the icon matches the drawer's current open or
        // closed state.
        drawerToggle.syncState();

        ListView menuList = (ListView) findViewById(R.id.left_drawer);
        menuAdapter = new HomeMenuAdapter(this, menuItems);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatches on the item's id, not its position, because positions shift with
                // login and subscription state: position 0 is "subscribe" only when
                // dob.hasSubscribe is true, and "home" otherwise.
                drawerLayout.closeDrawer(GravityCompat.START);
                onMenuItem(menuItems.get(position).getId());
            }
        });
        // Fills menuItems for the first display; menuAdapter is already assigned here, so the
        // adapter is notified.
        resetMainMenu();

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // An empty back stack means home is shown, since showHomeFragment pops everything
                // and adds no entry; there the hamburger is enabled and the title cleared, while
                // any pushed section shows the up arrow instead.
                boolean home = getSupportFragmentManager().getBackStackEntryCount() == 0;
                drawerToggle.setDrawerIndicatorEnabled(home);
                if (home)
                    toolbar.setTitle("");
            }
        });
        // When the indicator is disabled this click acts as Back, which closes an open drawer or
        // pops one section.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only on a fresh start; after recreation the fragment manager restores the container, and
        // this step would otherwise replace the restored screen with home.
        if (savedInstanceState == null) {
            showHomeFragment();
            // A launch intent whose boolean extra "zebbowawa" is true opens the purchasing options
            // for subscription right away.
            if (getIntent().getBooleanExtra("zebbowawa", false))
                subscribe();
        }
        // Notification count, chat connection and push registration are set up only for a
        // logged-in user.
        if (UserInfo.isUserLoggedin(this)) {
            loadNotificationCount();
            connectXmpp();
            // Registration is attempted whenever the stored USER_PUSH value is anything but "1";
            // logout writes an empty string there, so the next login registers again.
            if (!"1".equals(SecurePreferences.getInstance(this).getString("USER_PUSH"))) {
                // Any exception from PushManager or the registration is printed and swallowed, so
                // onCreate still completes.
                try {
                    registerPushDevice(PushManager.getInstance().getSubscriberId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see the tapped push and not the intent
        // the activity was first launched with.
        setIntent(intent);
        // HomeFragment opens the screen PushNotifier stored for the tapped push.
        if (PushNotifier.getScreenFromIntent(intent) != null)
            showHomeFragment();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only a second press reaches the fragment back
        // stack or finishes the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before teardown so their handlers do not run against a
        // destroyed activity.
        httpClient.cancelRequests(this, true);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The section in R.id.container gets the result first, then every fragment beneath it
        // through forwardPermissionsResult.
        androidx.fragment.app.Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
        if (shown != null) {
            shown.onRequestPermissionsResult(requestCode, permissions, grantResults);
            forwardPermissionsResult(shown.getChildFragmentManager(), requestCode, permissions, grantResults);
        }
    }

    /** Fragments ask through the activity (codes 2, 3, 4), so the answer goes back to the shown screen and its children. */
    private static void forwardPermissionsResult(FragmentManager manager, int requestCode, String[] permissions, int[] grantResults) {
        // Depth-first: each fragment gets the result before its own children, and the recursion
        // ends at fragments with no children.
        for (androidx.fragment.app.Fragment fragment : manager.getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            forwardPermissionsResult(fragment.getChildFragmentManager(), requestCode, permissions, grantResults);
        }
    }

    public void setToolbarTitle(String title) {
        // Returns silently if called before onCreate has found the toolbar.
        if (toolbar == null)
            return;
        // Lowercases the title and then capitalizes its first character, so "MY PLAYLIST" becomes
        // "My playlist"; a null title throws here.
        StringBuilder text = new StringBuilder(title.toLowerCase());
        // An empty title skips capitalization, because setCharAt(0) would fail on length 0.
        if (text.length() > 0)
            text.setCharAt(0, Character.toUpperCase(text.charAt(0)));
        toolbar.setTitle(text.toString());
        toolbar.setVisibility(View.VISIBLE);
    }

    public void setCurrentFragment(BaseFragment fragment) {
        currentFragment = fragment;
    }

    public void lockDrawer() {
        // Keeps the drawer shut and stops it opening by swipe until unlockDrawer is called.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void showHomeFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // Pops every entry, inclusive, so home becomes the root; the back-stack listener then
        // restores the hamburger and clears the title.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        HomeFragment home = HomeFragment.newInstance();
        setCurrentFragment(home);
        // commitAllowingStateLoss lets this run after state is saved, as from onNewIntent or a
        // late server callback, at the cost that such a swap can be lost if the activity is later
        // restored.
        manager.beginTransaction().replace(R.id.container, home).commitAllowingStateLoss();
    }

    private void showSection(BaseFragment fragment) {
        setCurrentFragment(fragment);
        // Added to the back stack so Back returns to the previous screen, and the non-empty stack
        // switches the toggle to the up arrow.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Rebuilds the side menu for the login and subscription state.
     */
    public void resetMainMenu() {
        // Item ids run from 0 to 11 and never depend on position; onMenuItem switches on these
        // same numbers, so the two must change together.
        boolean loggedIn = UserInfo.isUserLoggedin(this);
        DOBHelper dob = DOBHelper.getInstance(this);
        // Rebuilt from scratch each call, so repeated calls never duplicate entries.
        menuItems.clear();
        if (dob.hasSubscribe())
            menuItems.add(new HomeMenuItem(0, R.drawable.ic_menu_item, getString(R.string.menu_subscribe), true));
        addItem(1, R.string.menu_home);
        addItem(2, loggedIn ? R.string.menu_profile : R.string.menu_login);
        // The label carries the current playlist size, for example "Playlist (3)"; this is why the
        // playlist refresh methods rebuild the whole menu.
        menuItems.add(new HomeMenuItem(3, R.drawable.ic_menu_item, getString(R.string.menu_playlist) + " (" + Playlist.getAll().size() + ")"));
        if (loggedIn) {
            addItem(4, R.string.menu_purchase_history);
            addItem(5, R.string.menu_notifications);
            addItem(6, R.string.menu_inbox);
        }
        addItem(7, R.string.menu_language);
        addItem(8, R.string.menu_about_us);
        if (dob.hasActivation())
            addItem(9, R.string.menu_activation_code);
        if (dob.hasUnsubscribe())
            addItem(10, R.string.menu_unsubscribe);
        if (loggedIn)
            addItem(11, R.string.menu_logout);
        // Guards calls made before onCreate has created the adapter.
        if (menuAdapter != null)
            menuAdapter.notifyDataSetChanged();
    }

    private void addItem(int id, int text) {
        menuItems.add(new HomeMenuItem(id, R.drawable.ic_menu_item, getString(text)));
    }

    private void onMenuItem(int id) {
        // Ids with no case are ignored.
        switch (id) {
            case 0: subscribe(); break;
            case 1: showHomeFragment(); break;
            case 2:
                // Login is checked again at click time, so a stale menu still sends a logged-out
                // user to the login sheet.
                if (UserInfo.isUserLoggedin(this)) showSection(ProfileFragment.newInstance());
                else AppUtils.showLoginSheet(this);
                break;
            case 3: showSection(PlaylistFragment.newInstance()); break;
            case 4: showSection(PurchaseHistoryFragment.newInstance()); break;
            case 5: showSection(NotificationSettingsFragment.newInstance()); break;
            case 6: showSection(InboxFragment.newInstance(0)); break;
            case 7: showSection(LanguageFragment.newInstance()); break;
            case 8: showSection(AboutUsFragment.newInstance()); break;
            case 9: loadActivationOptions(); break;
            case 10: unsubscribe(); break;
            case 11: logout(); break;
        }
    }

    /**
     * Stores the options in DOBHelper before resetMainMenu, whose subscribe, activation and
     * unsubscribe entries come from DOBHelper, then refreshes consumption and notifies the update
     * listener. A JSONException raised while building the request is printed, not thrown.
     */
    public void loadAvailableOptions() {
        try {
            post(new DOBRequestDataProvider(this).getGetAvailableOptions(),
                    new Call<DOBAvailableOptions>(new TypeToken<ServerResponse<DOBAvailableOptions>>() {}.getType()) {
                        @Override
                        public void onServerSuccess(DOBAvailableOptions options, String message) {
                            DOBHelper.getInstance(MainActivity.this).setAvailableOptions(options);
                            resetMainMenu();
                            ApplicationContext.getInstance().refreshConsumption();
                            if (updateListener != null)
                                updateListener.update();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the returned options in a dialog; picking one dismisses the dialog and sends the
     * choice to openPurchasingOption. Errors raised while building the request are thrown to the
     * caller.
     */
    public void loadPurchasingOptions(String itemGuid) throws JSONException, UnsupportedEncodingException {
        post(new DOBRequestDataProvider(this).getPurchasingOptions(itemGuid),
                new Call<ArrayList<PurchasingOption>>(new TypeToken<ServerResponse<ArrayList<PurchasingOption>>>() {}.getType()) {
                    @Override
                    public void onServerSuccess(ArrayList<PurchasingOption> options, String message) {
                        final PurchasingOptionsDialog dialog = PurchasingOptionsDialog.newInstance(options);
                        dialog.setListener(new PurchasingOptionsDialog.OnPurchaseOptionListener() {
                            @Override
                            public void onOptionSelected(PurchasingOption option) {
                                dialog.dismiss();
                                openPurchasingOption(option);
                            }
                        });
                        dialog.show(getSupportFragmentManager(), "PurchasingOptions");
                    }
                });
    }

    /**
     * Delegates straight to loadPurchasingOptions with the same id.
     */
    public void purchase(String itemId) throws JSONException, UnsupportedEncodingException {
        loadPurchasingOptions(itemId);
    }

    /**
     * Requests options with an empty item guid and prints any request-building error instead of
     * throwing it.
     */
    private void subscribe() {
        try {
            loadPurchasingOptions("");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same path as purchase: the id goes unchanged to loadPurchasingOptions.
     */
    public void launchPurchase(String itemId) throws JSONException, UnsupportedEncodingException {
        loadPurchasingOptions(itemId);
    }

    /**
     * An option with an MO sender is bought by SMS; one with a number prefix by number and PIN;
     * any other goes to the payment page the server prepares.
     */
    private void openPurchasingOption(PurchasingOption option) {
        // The checks run in order, so an option carrying both an MO sender and a prefix opens the
        // MO screen, not the number-and-PIN screen.
        if (option.getMoSender() != null && !option.getMoSender().isEmpty())
            showSection(DobVerifyNumberMoFragment.newInstance(option.getServicePriceListID(), option.getPrefix(), option.getSampleMSISDN()));
        else if (option.getPrefix() != null && !option.getPrefix().isEmpty())
            showSection(DobVerifyNumberFragment.newInstance(option.getServicePriceListID(), option.getPrefix(), option.getSampleMSISDN(), option.getType()));
        else try {
            post(new DOBRequestDataProvider(this).getPreparePayment(option.getServicePriceListID()),
                    new Call<String>(new TypeToken<ServerResponse<String>>() {}.getType()) {
                        @Override
                        public void onServerSuccess(String url, String message) {
                            // A non-empty URL opens in whatever app handles ACTION_VIEW; otherwise
                            // the server's message is shown.
                            if (url != null && !url.isEmpty())
                                startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
                            else
                                toast(message);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadActivationOptions() {
        try {
            post(new DOBRequestDataProvider(this).getActivationCodeOptions(),
                    new Call<DOBActivationCodeOptions>(new TypeToken<ServerResponse<DOBActivationCodeOptions>>() {}.getType()) {
                        @Override
                        public void onServerSuccess(DOBActivationCodeOptions options, String message) {
                            // Stores the options before opening ActivationCodeFragment with their
                            // prefix and sample number.
                            DOBHelper.getInstance(MainActivity.this).setActivationCodeOptions(options);
                            showSection(ActivationCodeFragment.newInstance(options.getPrefix(), options.getSampleMSISDN()));
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void unsubscribe() {
        try {
            // DOBHelper picks the flow: with an unsubscribe PIN the server's pending result opens
            // the PIN screen; without one a single request unsubscribes, toasts the message and
            // reloads options so the menu drops the entry.
            if (DOBHelper.getInstance(this).hasUnsubscribePin())
                post(new DOBRequestDataProvider(this).UnsubscribePIN(),
                        new Call<DOBPendingSubscriptionResult>(new TypeToken<ServerResponse<DOBPendingSubscriptionResult>>() {}.getType()) {
                            @Override
                            public void onServerSuccess(DOBPendingSubscriptionResult result, String message) {
                                showSection(DobUnsubscribePinFragment.newInstance(result));
                            }
                        });
            else
                post(new DOBRequestDataProvider(this).UnsubscribeOneHit(),
                        new Call<Object>(new TypeToken<ServerResponse<Object>>() {}.getType()) {
                            @Override
                            public void onServerSuccess(Object result, String message) {
                                toast(message);
                                loadAvailableOptions();
                            }
                        });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void logout() {
        try {
            post(new RequestDataProvider(this).logoutUnregisterPush(),
                    new Call<Object>(new TypeToken<ServerResponse<Object>>() {}.getType()) {
                        @Override
                        public void onServerSuccess(Object result, String message) {
                            // Local user data is cleared only after the server confirms, so a
                            // failed logout toasts and leaves the user logged in.
                            UserInfo.SetUserID(MainActivity.this, "");
                            SecurePreferences.getInstance(MainActivity.this).put("USER_PROFILE", "");
                            SecurePreferences.getInstance(MainActivity.this).put("USER_PUSH", "");
                            // Starts the splash screen in a new task that replaces the old one, so
                            // Back cannot return to this screen; finish then ends this instance.
                            startActivity(new Intent(MainActivity.this, SplashActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadNotificationCount() {
        try {
            post(new RequestDataProvider(this).getNotificationCount(),
                    new Call<Integer>(new TypeToken<ServerResponse<Integer>>() {}.getType()) {
                        @Override
                        public void onServerSuccess(Integer count, String message) {
                            // A null count counts as 0; the adapter gets the exact number, while
                            // the badge caps its text, so 150 shows "99+" and 0 hides the badge.
                            int n = count == null ? 0 : count;
                            menuAdapter.setBadgeCount(n);
                            badgeDrawable.setBadgeText(n > 99 ? "99+" : String.valueOf(n));
                            badgeDrawable.setBadgeVisible(n > 0);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void refreshUserData() throws UnsupportedEncodingException, JSONException {
        post(new RequestDataProvider(this).getProfile("0", "0"),
                new Call<Profile>(new TypeToken<ServerResponse<Profile>>() {}.getType()) {
                    @Override
                    public void onServerSuccess(Profile profile, String message) {
                        // A null profile skips saving and the bus event, but the menu is still
                        // rebuilt.
                        if (profile != null) {
                            ApplicationContext.getInstance().saveUserProfile(profile);
                            fm.nassifzeytoun.eventBus.GlobalBus.getBus().post(new fm.nassifzeytoun.eventBus.ProfileUpdateMessage(profile));
                        }
                        resetMainMenu();
                    }
                });
    }

    /**
     * Opens the wall post or the user a notification is about.
     */
    public void handleNotification(NZ_Notification notification) {
        // A wall post id above zero takes priority over the subscriber guid; when a notification
        // has neither, nothing opens.
        if (notification.getWallPostID() > 0) {
            WallPush push = new WallPush();
            push.setPostId(notification.getWallPostID());
            showSection(WallRepliesFragment.createForPush(push));
        } else if (notification.getActionSubscriberGUID() != null && !notification.getActionSubscriberGUID().isEmpty()) {
            showSection(UserProfileFragment.newInstance("", notification.getImagePath(), notification.getActionSubscriberGUID()));
        }
    }

    /**
     * Static, so it uses the application context. It returns early when there is no profile, no
     * XMPP JID, or a connection already in progress.
     */
    public static void connectXmpp() {
        ApplicationContext app = ApplicationContext.getInstance();
        Profile profile = app.getUserProfile();
        if (profile == null || profile.getXmppJid() == null || ApplicationContext.isXmppConnecting())
            return;
        // Set before binding so a second call made meanwhile returns early instead of binding
        // twice.
        ApplicationContext.setXmppConnecting(true);
        // Only the part of the JID before '@' is passed, so "user@host" gives "user"; host and
        // port come from resources.
        XmppService.doBindService(profile.getXmppJid().split("@")[0], profile.getXmppGeneratedPassword(), app.getString(R.string.xmpp_server),
                app.getResources().getInteger(R.integer.xmpp_port), ApplicationContext.xmppConnection, app);
    }

    public void setUpdateListener(UpdateListener listener) {
        updateListener = listener;
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void notifyRefreshListener() {
        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    /**
     * Drops only the refresh listener; the update listener and wall callbacks stay registered.
     */
    public void clearPendingState() {
        refreshListener = null;
    }

    public void registerWallCallback(WallPagerFragment.WallListener callback) {
        // Duplicates are judged by equals, so registering the same listener twice keeps one entry.
        if (!wallCallbacks.contains(callback))
            wallCallbacks.add(callback);
    }

    public void unregisterWallCallback(WallPagerFragment.WallListener callback) {
        wallCallbacks.remove(callback);
    }

    /**
     * Reloads every registered wall except the caller's after its content changed.
     */
    public void refreshOtherWallItems(WallPagerFragment.WallListener caller) {
        // Iterates over a copy so a listener can unregister during the loop without a
        // ConcurrentModificationException. The caller is skipped by identity, and each other
        // listener gets onTabUnselected.
        for (WallPagerFragment.WallListener callback : new ArrayList<>(wallCallbacks))
            if (callback != caller)
                callback.onTabUnselected();
    }

    /**
     * Hide, mute and pause all route to refreshOtherWallItems and behave identically.
     */
    public void hideOtherWallItems(WallPagerFragment.WallListener caller) {
        refreshOtherWallItems(caller);
    }

    public void muteOtherWallItems(WallPagerFragment.WallListener caller) {
        refreshOtherWallItems(caller);
    }

    public void pauseOtherWallItems(WallPagerFragment.WallListener caller) {
        refreshOtherWallItems(caller);
    }

    /**
     * A full menu rebuild is how the playlist count in the label stays current; refreshPlaylist
     * and onPlaylistChanged land here too.
     */
    public void refreshPlaylistCount() {
        resetMainMenu();
    }

    public void refreshPlaylist() {
        refreshPlaylistCount();
    }

    public void onPlaylistChanged() {
        refreshPlaylistCount();
    }

}
