/* Stand-in for the ViewPagerIndicator library (the served 2.4.1 lacks getIconDrawable, which the app's adapters
 * declare): a pager adapter that gives each page an icon. */
package com.viewpagerindicator;

import android.graphics.drawable.Drawable;

public interface IconPagerAdapter {
	int getIconResId(int index);

	Drawable getIconDrawable(int index);

	int getCount();
}
