/*
 * Opens news and the biography from the home screen of MainActivity and checks what they show from
 * the backend rule's data. setUp binds the player, starts the activity and idles once. Each test
 * then clicks a home button, polls until the screen's data has arrived, and reads the views
 * through shown(), the fragment in the container.
 */
package fm.nassifzeytoun.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.StandIns;
import fm.nassifzeytoun.ui.MainActivity;


import org.junit.ClassRule;
import org.junit.rules.ExternalResource;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** News and biography opened from home, filled from the backend stand-in's seed. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    private MainActivity main;

    @ClassRule
    public static final ExternalResource BACKEND = StandIns.backendRule();

    @Before
    public void setUp() {
        StandIns.bindPlayer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }


    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void newsListOpensDetailsWithImagesAndShares() throws Exception {
        main.findViewById(R.id.btn_news).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Polls until the container holds a NewsFragment whose pager has an adapter; a single idle
        // is not relied on for the data.
        assertTrue(StandIns.waitFor(() -> shown() instanceof NewsFragment && shown().getView() != null
                && ((ViewPager) shown().getView().findViewById(R.id.pager)).getAdapter() != null));
        View news = shown().getView();
        // One highlight page and two list rows are expected from the backend rule's news.
        assertEquals(1, ((ViewPager) news.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("New album out", ((TextView) news.findViewById(R.id.highlight_text)).getText().toString());
        RecyclerView list = news.findViewById(R.id.recycler_view_news);
        assertEquals(2, list.getAdapter().getItemCount());
        // The RecyclerView has no child views until it is measured and laid out, here in a 1000 ×
        // 2000 area, so its first row can then be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandIns.waitFor(() -> shown() instanceof NewsDetailsFragment
                && "Concert in Beirut".equals(((TextView) shown().getView().findViewById(R.id.title)).getText().toString())));
        ViewPager images = shown().getView().findViewById(R.id.pager);
        assertEquals(1, images.getAdapter().getCount());
        // Each image page must come from a NewsImageFragment.
        assertTrue(((androidx.fragment.app.FragmentPagerAdapter) images.getAdapter()).getItem(0) instanceof NewsImageFragment);
        shown().getView().findViewById(R.id.whatsapp_image).performClick();
        // The share button starts a send intent aimed at one app package, with the news title as
        // its text.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("Concert in Beirut", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void biographyShowsTheServersTextAndImage() throws Exception {
        main.findViewById(R.id.btn_biography).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Polls until the biography text is non-empty before checking its exact wording and the
        // single image page.
        assertTrue(StandIns.waitFor(() -> shown() instanceof BiographyFragment && shown().getView() != null
                && ((TextView) shown().getView().findViewById(R.id.biography_text)).getText().length() > 0));
        assertEquals("Born in 1989, a singer from Syria.", ((TextView) shown().getView().findViewById(R.id.biography_text)).getText().toString());
        assertEquals(1, ((ViewPager) shown().getView().findViewById(R.id.pager)).getAdapter().getCount());
    }
}
