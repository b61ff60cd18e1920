/*
 * Shows LoginFragment in a single container under a toolbar with an up arrow, and forwards the
 * activity results that fragment handles back to it by its tag.
 */
package fm.nassifzeytoun.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selnenia.core.common_resources.BaseActivity;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.fragments.LoginFragment;
import fm.nassifzeytoun.utilities.AppUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class LoginActivity extends BaseActivity {
    private Toolbar toolbar;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    public boolean isLoginRequired() {
        return false;
    }

    @Override
    public String getScreenName() {
        String code = "1";
        if (AppUtils.isAlternateLanguage(this)) {
            code = "2";
        }
        return code;
    }

    /**
     * Every fragment shown here is tagged TAG_LOGIN, the tag onActivityResult looks up.
     */
    protected void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment, getString(R.string.TAG_LOGIN));
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike InitialActivity, results with these codes are forwarded whatever their result
        // code, so the fragment also receives cancellations.
        if (requestCode == 140 || requestCode == LoginFragment.callbackRequestCodeOffset) {
            LoginFragment fragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.TAG_LOGIN));
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitle(getResources().getString(R.string.Login));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // A recreated activity gets its fragment back from the fragment manager, so one is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            showFragment(LoginFragment.newInstance());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up arrow hides the keyboard and acts like the back button; returning true stops
            // further handling of the item.
            case android.R.id.home:
                AppUtils.hideKeyboard(this);
                this.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
