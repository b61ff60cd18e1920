/*
 * Supplies ViewPager pages from fragments registered in order, each with a title and optionally a
 * subtitle. Fragments, titles and subtitles sit in lists that share indexes by insertion order,
 * and the page count is the number of fragments.
 */
package fm.nassifzeytoun.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import fm.nassifzeytoun.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TabsPagerAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    /**
     * Grows only in addFragmentWithSubtitle, so getSubtitle(i) matches page i only when all pages
     * up to i were added with a subtitle. Otherwise it returns another page's subtitle or throws
     * IndexOutOfBoundsException.
     */
    private final List<String> subtitles = new ArrayList<>();

    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void addFragment(BaseFragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public void addFragmentWithSubtitle(BaseFragment fragment, String title, String subtitle) {
        fragments.add(fragment);
        titles.add(title);
        subtitles.add(subtitle);
    }


    public Fragment getFragmentOrNull(int position) {
        // Positions at or past the end return null instead of throwing, but a negative position
        // still throws.
        if (fragments.size() > position) {
            return fragments.get(position);
        } else return null;
    }

    public CharSequence getSubtitle(int position) {
        return subtitles.get(position);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
