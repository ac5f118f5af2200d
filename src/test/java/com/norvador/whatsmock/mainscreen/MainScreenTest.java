/*
 * Exercises the main screen's tab strip and search against rows written straight into the database
 * before MainActivity starts. The first test seeds two contacts, two calls and one unseen status,
 * and sets the company label in ProfileStore. It then checks the tab labels, the unread badge and
 * its contrast, the status dot, and name search in both the chats and the calls list. The second
 * test walks the back-press sequence: search closes first, then the pager returns from calls to
 * chats, then a toast warns, and only the next press finishes the activity.
 */
package com.norvador.whatsmock.mainscreen;

import static com.norvador.whatsmock.mainscreen.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.analytics.ProfileStore;
import com.norvador.whatsmock.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's tabs, labels, unread badge, status dot and search. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
    }

    /**
     * Returns a tab's custom view, whose children the tests read by position: child 0 is the
     * label, child 1 the unread badge and child 2 the status dot.
     */
    private static ViewGroup tab(MainActivity main, int index) {
        return (ViewGroup) ((TabLayout) main.findViewById(R.id.tlIndicator)).getTabAt(index).getCustomView();
    }

    @Test
    public void tabsShowLabelsBadgeDotAndSearchFiltersChatsAndCalls() throws Exception {
        // Anna has lastUpdated 2 and three unread messages, and Ben has lastUpdated 1 and none.
        // Exactly one chat is therefore unread, and the badge reads 1, not 3.
        rows("INSERT INTO contact (contactId, name, lastUpdated, onlineStatus, unreadCount, isGroup, videoCallVideoId) VALUES (?, ?, ?, 0, ?, 0, 0)", 1, "Anna", 2, 3);
        rows("INSERT INTO contact (contactId, name, lastUpdated, onlineStatus, unreadCount, isGroup, videoCallVideoId) VALUES (?, ?, ?, 0, ?, 0, 0)", 2, "Ben", 1, 0);
        // Anna's call at 1000 and Ben's at 2000 give the calls tab one row per contact for the
        // search to split.
        rows("INSERT INTO call (callDate, refContactId, callStatus, callType) VALUES (?, ?, 0, 0)", 1000, 1);
        rows("INSERT INTO call (callDate, refContactId, callStatus, callType) VALUES (?, ?, 0, 0)", 2000, 2);
        // A single status from Ben, whose one entry has seen = 0, is what must light the status
        // dot.
        rows("INSERT INTO status (statusId, time, refContactId) VALUES (?, ?, ?)", 10, 3000, 2);
        rows("INSERT INTO status_entry (refStatusId, data, type, viewCount, videoDuration, bgColor, seen, time) VALUES (?, ?, 0, 0, 0, 0, 0, ?)", 10, "Hi", 3000);
        // The company is set before the start, so the chats tab label is read from ProfileStore as
        // Talks.
        ProfileStore.getInstance().setCompany(TestSupport.app(), "Talks");
        MainActivity main = TestSupport.start(MainActivity.class, new Intent()).get();
        ViewPager pager = main.findViewById(R.id.vpMainViewPager);

        // Chats tab first; the labels come from the UI labels; one chat has unread messages.
        assertEquals(1, pager.getCurrentItem());
        // There are four tabs, with chats at index 1, status at 2 and calls at 3.
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tlIndicator)).getTabCount());
        // The chat list fills after the start, so the test waits for Ben to appear before reading
        // labels.
        TestSupport.await(() -> TestSupport.texts(main.findViewById(R.id.rvContact)).contains("Ben"));
        assertEquals("Talks", ((TextView) tab(main, 1).getChildAt(0)).getText().toString());
        assertEquals("1", TestSupport.texts(tab(main, 1).getChildAt(1)).trim());
        TextView badge = (TextView) tab(main, 1).getChildAt(1);   // selected, light theme: the number reads on its circle
        // Reads the fill of the badge's circle shape, taking the default colour of its colour
        // state list.
        int circle = ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor();
        // ColorUtils gives a luminance contrast ratio from 1 to 21, and the number must beat 3
        // against its circle.
        assertTrue(ColorUtils.calculateContrast(badge.getCurrentTextColor(), circle) > 3);
        // the last chat row shows the "tap and hold" label under it
        assertTrue(TestSupport.texts(main.findViewById(R.id.rvContact)).contains(ProfileStore.getInstance().getHobby(main)));
        // The status tab label is also taken from ProfileStore, through getStatus.
        assertEquals(ProfileStore.getInstance().getStatus(main), ((TextView) tab(main, 2).getChildAt(0)).getText().toString());
        // Ben's unseen status lights the status dot; viewing the status tab hides it.
        TestSupport.await(() -> tab(main, 2).getChildAt(2).getVisibility() == View.VISIBLE);
        // Opening the status tab counts as viewing the statuses and must hide the dot.
        pager.setCurrentItem(2);
        TestSupport.settle();
        assertFalse(tab(main, 2).getChildAt(2).getVisibility() == View.VISIBLE);

        // Search on the chats tab filters by name.
        pager.setCurrentItem(1);
        TestSupport.settle();
        // The search button reveals rlSearchContainer over the current tab.
        main.findViewById(R.id.ibSearch).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlSearchContainer).getVisibility());
        ((EditText) main.findViewById(R.id.etStarch)).setText("ann");
        TestSupport.settle();
        // Lower-case "ann" still matches Anna while Ben drops out, so the chat filter ignores
        // case.
        String chats = TestSupport.texts(main.findViewById(R.id.rvContact));
        assertTrue(chats.contains("Anna"));
        assertFalse(chats.contains("Ben"));

        // Changing tab leaves search; on the calls tab the search filters the call log.
        pager.setCurrentItem(3);
        TestSupport.settle();
        // Switching tabs hides the search container without any back press.
        assertEquals(View.GONE, main.findViewById(R.id.rlSearchContainer).getVisibility());
        TestSupport.await(() -> TestSupport.texts(main.findViewById(R.id.rvCallLog)).contains("Anna"));
        main.findViewById(R.id.ibSearch).performClick();
        ((EditText) main.findViewById(R.id.etStarch)).setText("BE");
        TestSupport.settle();
        // Upper-case "BE" matches Ben and drops Anna, so the call-log filter ignores case too.
        String calls = TestSupport.texts(main.findViewById(R.id.rvCallLog));
        assertTrue(calls.contains("Ben"));
        assertFalse(calls.contains("Anna"));
        // The search back arrow closes search, and the full call log, Anna included, comes back.
        main.findViewById(R.id.ibSearchBack).performClick();
        TestSupport.settle();
        assertTrue(TestSupport.texts(main.findViewById(R.id.rvCallLog)).contains("Anna"));
    }

    @Test
    public void backClosesSearchThenReturnsToChatsThenExitsOnTheSecondPress() throws Exception {
        // No rows are seeded, because the back sequence depends only on the tab and the search
        // state.
        MainActivity main = TestSupport.start(MainActivity.class, new Intent()).get();
        ViewPager pager = main.findViewById(R.id.vpMainViewPager);
        pager.setCurrentItem(3);
        TestSupport.settle();
        main.findViewById(R.id.ibSearch).performClick();
        // The first press only closes search, and the pager stays on calls at index 3.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.rlSearchContainer).getVisibility());
        assertEquals(3, pager.getCurrentItem());
        // The second press moves to chats instead of leaving the screen.
        main.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        // On chats, the third press only shows the press-back-again toast and leaves the activity
        // running.
        main.onBackPressed();
        assertEquals(main.getString(R.string.pres_back_again_to_exit), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The fourth press is the one that finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
