/*
 * Drives the doctor detail page, reached through openDoctor or the search screen. Helpers read
 * view text, build dates relative to today, find which of the seven day cells has its triangle
 * marker showing, and pick slot chips from the two chip rows. The tests check the profile and week
 * strip, default and manual day and slot picks, booking and its refusal on a second try, and
 * follow state kept across reopened pages. They also check the more popup and the user group
 * limits read from shared preferences.
 */
package com.zaldenex.sociax.t4.android.xsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaldenex.sociax.android.R;
import com.zaldenex.sociax.t4.model.ModelMain;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DoctorDetailsActivityTest extends AppTestBase {
    /**
     * Triangle marker views of the seven day cells, in order; index 0 belongs to today's cell,
     * week_1.
     */
    private static final int[] SANJIAO = {R.id.sanjiao1, R.id.sanjiao2, R.id.sanjiao3, R.id.sanjiao4,
            R.id.sanjiao5, R.id.sanjiao6, R.id.sanjiao7};

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Today plus offset days through Calendar.add, which rolls over months and years: 6 days after
     * the 28th lands early in the next month.
     */
    private static Calendar day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, offset);
        return day;
    }

    /** The day cell whose triangle shows, or -1. */
    private static int pickedDay(Activity activity) {
        // Keeps the last visible index while scanning all seven; with one marker showing that is
        // the picked day, and -1 when none shows.
        int picked = -1;
        for (int i = 0; i < 7; i++) {
            if (activity.findViewById(SANJIAO[i]).getVisibility() == View.VISIBLE) {
                picked = i;
            }
        }
        return picked;
    }

    private static TextView chip(Activity activity, int index) {
        // Chips 0 to 3 sit in the first row and later ones in the second at index % 4, so chip 4
        // is child 0 of time_select_ll_two.
        ViewGroup row = activity.findViewById(index < 4 ? R.id.time_select_ll : R.id.time_select_ll_two);
        return (TextView) row.getChildAt(index % 4);
    }

    @Test
    public void showsTheDoctorAndTodaysSlots() throws Exception {
        Activity page = openDoctor(0);
        assertEquals("李明医生", text(page, R.id.details_uname));
        assertEquals("内科", text(page, R.id.details_subjct));
        assertEquals("主任医师", text(page, R.id.details_doctor));
        assertEquals("20年经验", text(page, R.id.details_year));
        assertEquals("高血压、冠心病、心律失常", text(page, R.id.tv_good_at));
        assertTrue(text(page, R.id.job_background).startsWith("北京医科大学"));
        assertEquals("今天", text(page, R.id.week_1));
        // Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7, so entry 0 is never
        // read.
        String[] labels = {"", "周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        assertEquals(labels[day(6).get(Calendar.DAY_OF_WEEK)], text(page, R.id.week_7));
        assertEquals(new SimpleDateFormat("dd").format(day(6).getTime()), text(page, R.id.week_7_data));
        assertEquals(0, pickedDay(page));
        // Today's five slots fill the first row's four places and spill one chip into the second
        // row.
        assertEquals(4, ((ViewGroup) page.findViewById(R.id.time_select_ll)).getChildCount());
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.time_select_ll_two)).getChildCount());
        assertEquals("09:00", chip(page, 0).getText().toString());
        assertEquals("16:30", chip(page, 4).getText().toString());
        // open_tv turns visible only later, so the test waits before tapping; the tap must switch
        // its label.
        waitUntil(() -> page.findViewById(R.id.open_tv).getVisibility() == View.VISIBLE);
        click(page, R.id.open_tv);
        assertEquals("收起", text(page, R.id.open_tv));
        // The header image arrives after the text, so the test ends by waiting for a drawable.
        waitUntil(() -> ((ImageView) page.findViewById(R.id.details_header)).getDrawable() != null);
    }

    @Test
    public void theFirstDayWithSlotsIsPicked() throws Exception {
        Activity page = openDoctor(1);
        int first = 0;
        // '0' + DAY_OF_WEEK is the weekday's digit, so this finds the first offset from today that
        // falls on Monday, Wednesday or Friday (2, 4, 6), the day the page should pick.
        while ("246".indexOf('0' + day(first).get(Calendar.DAY_OF_WEEK)) < 0) {
            first++;
        }
        assertEquals(first, pickedDay(page));
        // Today's cell stays fully opaque only when it is that first day; otherwise it is dimmed
        // to half.
        assertEquals(first == 0 ? 1f : 0.5f, page.findViewById(R.id.week_1).getAlpha(), 0f);
    }

    @Test
    public void anEmptyWeekSaysSo() throws Exception {
        Activity page = openDoctor(5);
        assertEquals("杨帆", text(page, R.id.details_uname));
        // With no slots all week, no day is picked and today's cell is dimmed.
        assertEquals(-1, pickedDay(page));
        assertEquals(0.5f, page.findViewById(R.id.week_1).getAlpha(), 0f);
        // Instead of chips, the second row holds a single message text.
        ViewGroup two = page.findViewById(R.id.time_select_ll_two);
        assertEquals("抱歉,暂无可预约时间", ((TextView) two.getChildAt(0)).getText().toString());
    }

    @Test
    public void anUnknownDoctorIsReportedAndChatWaitsForADoctor() throws Exception {
        Activity list = launch(false);
        click(list, R.id.main_search_rl);
        Activity search = next(list);
        ((EditText) search.findViewById(R.id.et_search)).setText("无名氏");
        click(search, R.id.bt_search);
        Activity page = next(search);
        waitUntil(() -> "没有找到这位医生".equals(ShadowToast.getTextOfLatestToast()));
        // After the not-found toast, the loading dialog must be hidden and the name left empty.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(page, R.id.details_uname));
        // With no doctor loaded, the chat button must start nothing.
        click(page, R.id.bt_chat);
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void pickADayAndASlotThenBook() throws Exception {
        Activity page = openDoctor(0);
        // Submitting before a slot is picked shows a toast and opens no order screen.
        click(page, R.id.bt_submit);
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
        // Tapping the second day cell moves the marker to index 1, tomorrow.
        click(page, R.id.week_2_ll);
        assertEquals(1, pickedDay(page));
        chip(page, 1).performClick();
        // A picked chip's text turns opaque white.
        assertEquals(0xFFFFFFFF, chip(page, 1).getCurrentTextColor());
        click(page, R.id.bt_submit);
        Activity order = next(page);
        ModelMain model = (ModelMain) order.getIntent().getSerializableExtra("order");
        // The order id expected for chip 1 tomorrow is 1, the date as yyyyMMdd and 1030, joined by
        // dashes.
        assertEquals("1-" + new SimpleDateFormat("yyyyMMdd").format(day(1).getTime()) + "-1030", model.getSelectId());
    }

    @Test
    public void confirmBooksTheSlotOnceAndRefusesItAfter() throws Exception {
        Activity page = openDoctor(0);
        chip(page, 1).performClick();
        click(page, R.id.bt_submit);
        Activity order = next(page);
        // A second order screen built from the same intent, used to try the slot again after the
        // first booking.
        Activity again = start(order.getIntent());
        assertTrue(text(order, R.id.tv_order_doctor).startsWith("李明"));
        // No day was tapped, so the order uses today's date and chip 1's time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day(0).getTime()) + " 10:30", text(order, R.id.tv_order_time));
        click(order, R.id.bt_order);
        // A successful booking finishes the order screen.
        waitUntil(order::isFinishing);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        click(again, R.id.bt_order);
        waitUntil(() -> "该时间已被预约".equals(ShadowToast.getTextOfLatestToast()));
        // A refused booking leaves the second screen open.
        assertFalse(again.isFinishing());
        // Reopened from the same intent, the booked slot is gone, so chip 1 now shows the next
        // time.
        Activity reopened = start(page.getIntent());
        waitUntil(() -> !"".equals(text(reopened, R.id.details_uname)));
        assertEquals("14:00", chip(reopened, 1).getText().toString());
    }

    @Test
    public void followAndUnfollowAreKeptByTheServer() throws Exception {
        Activity page = openDoctor(0);
        assertEquals("+关注", text(page, R.id.details_follow));
        click(page, R.id.details_follow);
        waitUntil(() -> "取消关注".equals(text(page, R.id.details_follow)));
        // Each reopen fetches the doctor again, so the label shows what the server kept.
        Activity reopened = start(page.getIntent());
        waitUntil(() -> "取消关注".equals(text(reopened, R.id.details_follow)));
        click(reopened, R.id.details_follow);
        waitUntil(() -> "+关注".equals(text(reopened, R.id.details_follow)));
        Activity third = start(page.getIntent());
        // Waits for the doctor to load before reading the follow label.
        waitUntil(() -> !"".equals(text(third, R.id.details_uname)));
        assertEquals("+关注", text(third, R.id.details_follow));
    }

    @Test
    public void moreShowsOnlyCancel() throws Exception {
        Activity page = openDoctor(0);
        click(page, R.id.tv_title_right);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // On this page the more popup hides both the collect and transport items.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.tv_collect).getVisibility());
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.tv_transport).getVisibility());
        popup.getContentView().findViewById(R.id.tv_cancel).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void groupThreeGetsTheTipAndGroupFiveNoButtons() throws Exception {
        // commit writes synchronously, so the page opened next reads group 3.
        RuntimeEnvironment.getApplication().getSharedPreferences("group", Context.MODE_PRIVATE).edit().putString("group", "3").commit();
        Activity page = openDoctor(0);
        // Each pair is the button that should raise the group tip and the tip button that must
        // close it.
        int[][] presses = {{R.id.bt_submit, R.id.bt_positive}, {R.id.bt_chat, R.id.bt_negative}};
        for (int[] press : presses) {
            click(page, press[0]);
            Dialog tip = ShadowDialog.getLatestDialog();
            assertTrue(tip.isShowing());
            assertEquals("您所在的用户组暂不能预约或咨询医生", ((TextView) tip.findViewById(R.id.tv_des)).getText().toString());
            tip.findViewById(press[1]).performClick();
            assertFalse(tip.isShowing());
        }
        // For group 3, neither button may start another screen.
        assertNull(shadowOf(page).getNextStartedActivity());
        RuntimeEnvironment.getApplication().getSharedPreferences("group", Context.MODE_PRIVATE).edit().putString("group", "5").commit();
        // A new page created with group 5 must hide the whole bottom button bar.
        Activity five = start(page.getIntent());
        assertEquals(View.GONE, five.findViewById(R.id.bottom_bt).getVisibility());
    }

    @Test
    public void backClosesThePage() throws Exception {
        Activity page = openDoctor(0);
        click(page, R.id.tv_title_left);
        // The title bar's left view finishes the page.
        assertTrue(page.isFinishing());
    }
}
