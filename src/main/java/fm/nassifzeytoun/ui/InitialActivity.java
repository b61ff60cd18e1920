/*
 * Hosts the first screens of the app in one fragment container. On a fresh start it shows a
 * language picker if no language has been saved, otherwise one of two intro fragments chosen by
 * TelephonyUtils.isSpecificOperator. A second toolbar starts hidden; fragments can show it through
 * setToolbarTitle, and back navigation hides it again. A back-stack listener toggles the up arrow
 * and, when the stack empties, asks the intro fragment to lay out its social buttons. Activity
 * results and permission results are routed to the login or register fragments.
 */
package fm.nassifzeytoun.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.datalayer.local.SecurePreferences;
import fm.nassifzeytoun.fragments.IntroFragment;
import fm.nassifzeytoun.fragments.LanguageFragment;
import fm.nassifzeytoun.fragments.LoginFragment;
import fm.nassifzeytoun.fragments.MtnIntroFragment;
import fm.nassifzeytoun.fragments.RegisterFragment;
import fm.nassifzeytoun.utilities.AppUtils;
import fm.nassifzeytoun.utilities.TelephonyUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

public class InitialActivity extends MusicPlayerActivity {
    private Toolbar toolbar2;
    private Fragment currentFragment;
    public void hideToolbar() {
        toolbar2.setVisibility(View.GONE);
    }

    /**
     * Lowercases the title and then uppercases its first character, so "MY ACCOUNT" becomes "My
     * account". The title must be non-empty, since its first character is read. Before onCreate
     * has found the toolbar, the call returns without effect.
     */
    public void setToolbarTitle(String title) {
        if (toolbar2 == null) {
            return;
        }
        StringBuilder text = new StringBuilder(title.toLowerCase());
        text.setCharAt(0, Character.toUpperCase(text.charAt(0)));
        String newTitle = text.toString();
        toolbar2.setTitle(newTitle);
        toolbar2.setVisibility(View.VISIBLE);


    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with ViewPump so that view inflation passes through its
        // interceptors, as LoginActivity and ReportCommentActivity also do.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are routed to fragments; other result codes go no further than the
        // superclass call.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // Request code 100 goes to every RegisterFragment currently in the fragment
                // manager, not to a single tagged one.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment f : fragments) {
                    if (f instanceof RegisterFragment) {
                        f.onActivityResult(requestCode, resultCode, data);
                    }
                }

            } else if (requestCode == 140 || requestCode == LoginFragment.callbackRequestCodeOffset) {
                // The fragment stored under TAG_LOGIN must be a LoginFragment or the cast throws;
                // when no such fragment exists the result is dropped.
                LoginFragment fragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.TAG_LOGIN));
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }

            } else if (requestCode == 6709) {

                // Request code 6709 goes only to the fragment tagged TAG_REGISTER.
                RegisterFragment fragment = (RegisterFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.TAG_REGISTER));
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);

                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the superclass has handled the back press, hiding the keyboard and the
        // toolbar for whatever screen is now shown.
        if (getSupportFragmentManager().getBackStackEntryCount() >= 0) {
            AppUtils.hideKeyboard(this);
            hideToolbar();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);
        toolbar2 = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(toolbar2);
        toolbar2.setVisibility(View.GONE);
        // Only on a fresh start; after recreation the fragment manager restores the fragments
        // itself, and a second replace would discard them.
        if (savedInstanceState == null) {
            // An empty saved LANGUAGE_ID means no language has been chosen yet, so the language
            // picker comes first.
            if (SecurePreferences.getInstance(this).getString("LANGUAGE_ID").isEmpty())
                currentFragment = LanguageFragment.newInstance();
            else {
                currentFragment = TelephonyUtils.isSpecificOperator(InitialActivity.this) ? MtnIntroFragment.newInstance() : IntroFragment.newInstance();
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Whichever fragment is chosen, the language picker included, is stored under
            // TAG_INTRO, the tag the back-stack listener looks up below.
            transaction.replace(R.id.container, currentFragment, getString(R.string.TAG_INTRO));
            transaction.commit();
            // The listener registration is posted to the main thread's queue, so it runs after
            // onCreate returns rather than during it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                        @Override
                        public void onBackStackChanged() {
                            // While any entry is on the back stack, the toolbar shows an up arrow
                            // whose tap hides the keyboard and toolbar and then goes back.
                            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                toolbar2.setNavigationOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        AppUtils.hideKeyboard(InitialActivity.this);
                                        hideToolbar();
                                        onBackPressed();
                                    }
                                });
                            } else {
                                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                                    // With the stack empty, the intro fragment lays out its social
                                    // buttons again; the language picker matches neither type, so
                                    // nothing happens for it.
                                    Fragment intro = getSupportFragmentManager().findFragmentByTag(getString(R.string.TAG_INTRO));
                                    if (intro instanceof IntroFragment)
                                        ((IntroFragment) intro).layoutSocialButtons();
                                    else if (intro instanceof MtnIntroFragment)
                                        ((MtnIntroFragment) intro).layoutSocialButtons();
                            }


                        }
                    });
                }
            });

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to every RegisterFragment in the manager, the same routing request
        // code 100 gets in onActivityResult.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof RegisterFragment) {
                f.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
