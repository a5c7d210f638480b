/*
 * Robolectric test that a StateViewPager ignores a left swipe while paging is disabled and turns
 * to the next page once paging is enabled again. It gives the pager a three-page adapter and a
 * fixed 400 by 400 layout, then feeds it the same synthetic touch sequence twice.
 */
package android.support.v4.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StateViewPagerTest {

    @Test
    public void swipesTurnPagesOnlyWhilePagingIsEnabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StateViewPager pager = new StateViewPager(activity);
        // Three plain views give the pager a page to move to; each view is its own key object,
        // which isViewFromObject relies on.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
            public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        });
        activity.setContentView(pager);
        // Measuring and laying out at 400 px gives the pager a real page width for the swipe to be
        // measured against.
        pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 400, 400);

        // The first swipe comes while paging is off, so the pager must still show page 0; the same
        // swipe with paging on must reach page 1.
        pager.setPagingEnabled(false);
        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());

        pager.setPagingEnabled(true);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    private static void swipeLeft(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 350, 200, 0));
        // Moves go from x 300 down to 50 in steps of 50, at 50 to 300 ms after the down event (x
        // 200 at 150 ms); the whole drag is 300 px, over half the 400 px page.
        for (int x = 300; x >= 50; x -= 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 350 - x, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 50, 200, 0));
    }
}
