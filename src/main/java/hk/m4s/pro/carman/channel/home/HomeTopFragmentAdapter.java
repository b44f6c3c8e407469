package hk.m4s.pro.carman.channel.home;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import hk.m4s.pro.carman.R;
import hk.m4s.pro.carman.channel.activity.MyActivity;

import java.util.ArrayList;

/**
 * Feeds a list of MyActivity records to a pager, one HomeTopFragment per record, and gives a page
 * indicator the same dot selector icon for every page instead of titles or drawables.
 */
class HomeTopFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter{
    protected int[] icons;
    private ArrayList<MyActivity> items;

    public HomeTopFragmentAdapter(FragmentManager fm,ArrayList<MyActivity> items) {
        super(fm);
        
        this.items = items;
        // The page count is fixed here: records added to the list later do not change getCount,
        // which returns this array's length.
        icons = new int[items.size()];
        for(int i=0;i<icons.length;i++)
        	icons[i] = R.drawable.selector_home_dot;
    }

    @Override
    public Fragment getItem(int position) {
    	return new HomeTopFragment(items.get(position));
    }

    @Override
    public int getCount() {
        return icons.length;
    }

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	public int getIconResId(int index) {
		// The modulo keeps any non-negative index inside the array, e.g. index 5 with 3 pages
		// gives icon 2.
		return icons[index % icons.length];
	}

	@Override
	public Drawable getIconDrawable(int index) {
		return null;
	}
}
