/*
 * Walks MainActivity into the gallery: the gallery button, then the single album in the albums
 * list, then the second of two pictures, and finally the share and download buttons of
 * GalleryDetailsFragment. The share is checked through the text of the intent wrapped in the
 * started intent's EXTRA_INTENT. The download is checked through Robolectric's shadow
 * DownloadManager. The main looper is idled after each click because fragment transactions and
 * list updates are posted to it. The backend class rule serves the album and picture data.
 */
package fm.nassifzeytoun.fragments.gallery;

import static fm.nassifzeytoun.fragments.Screens.child;
import static fm.nassifzeytoun.fragments.Screens.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import fm.nassifzeytoun.R;
import fm.nassifzeytoun.StandIns;
import fm.nassifzeytoun.ui.MainActivity;

import org.junit.ClassRule;
import org.junit.rules.ExternalResource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Gallery from home: albums, an album's pictures, then the full-screen pager that shares and downloads the picture shown. */
@RunWith(RobolectricTestRunner.class)
public class GalleryDetailsFragmentTest {
    /**
     * Set at the start of the test; top() and albums() read it, so they work only after the
     * activity is built.
     */
    private MainActivity main;

    /**
     * A class rule runs once around all tests in the class, so the backend is up before the
     * activity is built.
     */
    @ClassRule
    public static final ExternalResource BACKEND = StandIns.backendRule();

    /**
     * Looked up again on each call because every navigation step replaces the fragment in
     * R.id.container.
     */
    private Fragment top() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Null until GalleryTabsFragment has attached its child, which is why the wait condition
     * checks for null before calling list().
     */
    private Fragment albums() {
        return child(top(), GalleryAlbumsFragment.class);
    }

    @Test
    public void aPictureOpensFullScreenAndIsSharedAndDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.bindPlayer();
        // Granted before launch so the app's storage permission checks already pass when the
        // download button is pressed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.btn_gallery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The && chain short-circuits, so list() is never called on a missing fragment. A child
        // count of 1 means the one album row has been laid out.
        assertTrue(StandIns.waitFor(() -> top() instanceof GalleryTabsFragment && albums() != null && list(albums()) != null && list(albums()).getChildCount() == 1));
        list(albums()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StandIns.waitFor(() -> top() instanceof GalleryFragment && list(top()).getChildCount() == 2));
        // Index 1 is the second picture, so the download URI below ends in g2.jpg.
        list(top()).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof GalleryDetailsFragment);
        list(top());

        top().getView().findViewById(R.id.btn_share).performClick();
        // The started intent is a chooser, and the send intent it offers is carried in
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals("Crowd", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        top().getView().findViewById(R.id.btn_download).performClick();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // Request ids are not exposed, so the loop tries ids 0, 1, 2, and so on until getRequest
        // returns one. The count check above means a request exists for the loop to find.
        DownloadManager.Request request = null;
        for (long id = 0; request == null; id++)
            request = shadowOf(downloads).getRequest(id);
        assertEquals("http://127.0.0.1:8080/files/g2.jpg", shadowOf(request).getUri().toString());
    }
}
