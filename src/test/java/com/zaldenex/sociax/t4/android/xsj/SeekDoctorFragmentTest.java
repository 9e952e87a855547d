/*
 * Drives the doctor list screen started by launch. Helpers count doctors through the wrapped
 * adapter, read the first doctor's name, and fake a vertical finger drag on the pull-to-refresh
 * view. Others open the department popup from the all_subject_rl bar and find a popup chip by its
 * title. The tests cover the first load, paging by pull up and pull down, filtering from the grid
 * and the popup, repeat taps that load nothing, opening a doctor from a row or a search, and the
 * back button.
 */
package com.zaldenex.sociax.t4.android.xsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldenex.sociax.android.R;
import com.zaldenex.sociax.t4.android.widget.dialog.LoadingDialog;
import com.zaldenex.sociax.t4.model.ModelMain;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SeekDoctorFragmentTest extends AppTestBase {

    private static int doctors(Activity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        // The wrapped adapter leaves out the header rows, so only doctors are counted.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String firstDoctor(Activity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        return ((ModelMain) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0)).getDoctor_name();
    }

    /** A finger dragged down (pull down) or up (pull up) over the pull-to-refresh view. */
    private static void drag(Activity activity, boolean down) {
        View view = activity.findViewById(R.id.pull_refresh_list);
        long t = SystemClock.uptimeMillis();
        // A pull down drags from y 50 to 350 and a pull up from 300 to 0, always at x 100.
        float from = down ? 50 : 300, to = down ? 350 : 0;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, each a tenth of the way and one millisecond later: the fifth move of a
            // pull down is at 50 + 300 × 5 / 10 = 200.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 100, to, 0));
    }

    private static PopupWindow openPopup(Activity activity) {
        activity.findViewById(R.id.all_subject_rl).performClick();
        // The popup is looked up as the latest one the application shadow saw, so it must have
        // been opened just before.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static TextView chip(PopupWindow popup, String title) {
        ViewGroup all = popup.getContentView().findViewById(R.id.all_subject);
        for (int i = 0; i < all.getChildCount(); i++) {
            TextView chip = (TextView) all.getChildAt(i);
            if (title.equals(chip.getText().toString())) {
                return chip;
            }
        }
        // Fails the test, naming the title, when no chip has it.
        throw new AssertionError(title);
    }

    @Test
    public void openTheAppShowsDepartmentsAndDoctors() throws Exception {
        Activity activity = launch(true);
        assertEquals("找医生", ((TextView) activity.findViewById(R.id.tv_center)).getText().toString());
        // The loading dialog was the last dialog shown and is hidden once the list has loaded.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        GridView grid = activity.findViewById(R.id.classify_gridview);
        assertEquals(4, grid.getCount());
        ViewGroup all = openPopup(activity).getContentView().findViewById(R.id.all_subject);
        // The popup has five entries, with the all entry first.
        assertEquals(5, all.getChildCount());
        assertEquals("全部", ((TextView) all.getChildAt(0)).getText().toString());
        assertEquals("内科", ((TextView) all.getChildAt(1)).getText().toString());
        // The first page holds ten doctors.
        assertEquals(10, doctors(activity));
        assertEquals("李明", firstDoctor(activity));
    }

    @Test
    public void pullUpAppendsTheNextPageAndPullDownReloadsTheFirst() throws Exception {
        Activity activity = launch(false);
        PullToRefreshListView ptr = activity.findViewById(R.id.pull_refresh_list);
        ListView list = activity.findViewById(android.R.id.list);
        // Brings the last row into view and runs five frames so the list has settled there before
        // the pull up.
        list.setSelection(list.getCount() - 1);
        for (int i = 0; i < 5; i++) { idle(); }
        drag(activity, false);
        // The next page adds two doctors to the ten, and refreshing must have ended.
        waitUntil(() -> doctors(activity) == 12 && !ptr.isRefreshing());
        list.setSelection(0);
        waitUntil(() -> list.getFirstVisiblePosition() == 0);
        drag(activity, true);
        // A pull down replaces the list with the first page again, back to ten.
        waitUntil(() -> doctors(activity) == 10 && !ptr.isRefreshing());
    }

    @Test
    public void pullUpPastTheLastPageKeepsTheList() throws Exception {
        Activity activity = launch(false);
        PullToRefreshListView ptr = activity.findViewById(R.id.pull_refresh_list);
        ListView list = activity.findViewById(android.R.id.list);
        // Pulls up twice; the second pull finds no more doctors and must leave all twelve in
        // place.
        for (int page = 0; page < 2; page++) {
            list.setSelection(list.getCount() - 1);
            // The last row must be laid out on screen before each drag.
            waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
            drag(activity, false);
            waitUntil(() -> !ptr.isRefreshing());
        }
        assertEquals(12, doctors(activity));
    }

    /**
     * The first visible position checks below depend on this 320 by 240 dp screen.
     */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void eachGridPickFiltersAndMovesTheListToTheResults() throws Exception {
        Activity activity = launch(false);
        GridView grid = activity.findViewById(R.id.classify_gridview);
        ListView list = activity.findViewById(android.R.id.list);
        // Picking grid cell 1 must leave three doctors and scroll the list so its first visible
        // position is 2, the first doctor row.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        waitUntil(() -> doctors(activity) == 3 && list.getFirstVisiblePosition() == 2);
        assertEquals("张伟", firstDoctor(activity));
        // The popup marks the same department with white text.
        assertEquals(0xFFFFFFFF, chip(openPopup(activity), "外科").getCurrentTextColor());
        // Back to the top, so the next pick has to move the list again.
        list.setSelection(0);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        waitUntil(() -> "陈静".equals(firstDoctor(activity)) && list.getFirstVisiblePosition() == 2);
    }

    @Test
    public void popupBarFiltersAndAllListsEveryDoctor() throws Exception {
        Activity activity = launch(false);
        ListView list = activity.findViewById(android.R.id.list);
        View bar = activity.findViewById(R.id.all_subject_rl);
        // The bar is hidden while the list is at its top, and it shows after scrolling 5 × 20 =
        // 100 px.
        assertEquals(View.GONE, bar.getVisibility());
        for (int i = 0; i < 5; i++) {
            list.scrollListBy(20);
        }
        assertEquals(View.VISIBLE, bar.getVisibility());
        PopupWindow popup = openPopup(activity);
        assertTrue(popup.isShowing());
        chip(popup, "眼科").performClick();
        // Picking a department closes the popup and filters the list to two doctors.
        assertFalse(popup.isShowing());
        waitUntil(() -> "赵磊".equals(firstDoctor(activity)) && doctors(activity) == 2);
        popup = openPopup(activity);
        chip(popup, "全部").performClick();
        // The all entry lists twelve doctors, more than the first page's ten.
        waitUntil(() -> doctors(activity) == 12);
    }

    @Test
    public void retappingTheCurrentEntryReloadsNothing() throws Exception {
        Activity activity = launch(false);
        PopupWindow popup = openPopup(activity);
        TextView all = chip(popup, "全部");
        // The all chip carries view id 0.
        assertEquals(0, all.getId());
        all.performClick();
        // Tapping the entry already in use leaves the popup open; the same holds below for a
        // department once it is chosen.
        assertTrue(popup.isShowing());
        chip(popup, "儿科").performClick();
        waitUntil(() -> "陈静".equals(firstDoctor(activity)));
        popup = openPopup(activity);
        chip(popup, "儿科").performClick();
        assertTrue(popup.isShowing());
    }

    @Test
    public void tappingARowOpensThatDoctor() throws Exception {
        Activity activity = launch(false);
        ListView list = activity.findViewById(android.R.id.list);
        // Position 3 is doctor row 1, which the test expects to send doctor_id 2 and that doctor's
        // name as extras.
        list.performItemClick(list.getChildAt(3 - list.getFirstVisiblePosition()), 3, 3);
        Activity details = next(activity);
        assertEquals("2", details.getIntent().getStringExtra("doctor_id"));
        assertEquals("王芳", details.getIntent().getStringExtra("doctor_name"));
        waitUntil(() -> "王芳".equals(((TextView) details.findViewById(R.id.details_uname)).getText().toString()));
    }

    @Test
    public void searchOpensTheNamedDoctorAndRefusesAnEmptyName() throws Exception {
        Activity activity = launch(false);
        click(activity, R.id.main_search_rl);
        Activity search = next(activity);
        click(search, R.id.bt_search);
        // An empty name gives a toast and opens nothing.
        assertEquals("请输入医生姓名", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.et_search)).setText("张伟");
        click(search, R.id.bt_search);
        Activity details = next(search);
        // Searching a name opens its detail page, which then loads that doctor's department.
        waitUntil(() -> "外科".equals(((TextView) details.findViewById(R.id.details_subjct)).getText().toString()));
    }

    @Test
    public void backClosesTheList() throws Exception {
        Activity activity = launch(false);
        click(activity, R.id.img_back);
        // The back image finishes the list screen.
        assertTrue(activity.isFinishing());
    }
}
