/*
 * Checks MainActivity's status tab: the own-status row, the order of other people's statuses with
 * unseen ones first, the split ring on each row, and the intents a tap starts. Statuses are seeded
 * through StatusSteps before the tab opens. The own status gets entries only after the first tap,
 * so the same row is checked both empty and filled.
 */
package com.norvador.whatsmock.status;

import static com.norvador.whatsmock.TestSteps.*;
import static com.norvador.whatsmock.status.StatusSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.EditStatusActivity;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.StatusViewActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.views.SplitBorderLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The status tab with the own status ring and the others' statuses, unseen first. */
@RunWith(RobolectricTestRunner.class)
public class StatusTabTest {

    /**
     * Sums up a row's ring as "total/seen"; Cara's entries (seen, unseen) give "2/1".
     */
    private static String ring(View row) {
        SplitBorderLayout ring = row.findViewById(R.id.rlProfilePicContainer);
        return ring.getTotalSplits() + "/" + ring.getSeen();
    }

    @Test
    public void showsOwnRingAndUnseenStatusesFirst() throws Exception {
        TestSupport.grantAll();
        long own = ownStatusId();
        // Ben has one seen entry, Anna two unseen entries, and Cara one seen and one unseen.
        status(contact("Ben").getContactId(), "Ben", true);
        status(contact("Anna").getContactId(), "Anna", false, false);
        status(contact("Cara").getContactId(), "Cara", true, false);
        MainActivity main = mainOnTab(2);

        // Without entries of its own, a tap on the own status opens the status editor.
        View mine = main.findViewById(R.id.rlMainContainer);
        // While the own status has no entries, the add button shows and a tap opens the editor.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ivAddButton).getVisibility());
        mine.performClick();
        assertEquals(EditStatusActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        status(null, "Me", true, false);
        // The ring updates only after the new entries are picked up, so the test waits for "2/1".
        TestSupport.await(() -> ring(mine).equals("2/1"));
        assertEquals(View.GONE, mine.findViewById(R.id.ivAddButton).getVisibility());
        RecyclerView list = laidOut(main.findViewById(R.id.rvStatusList));
        // The list text is the failure message. Anna and Cara, which have unseen entries, must
        // come before the "Viewed updates" header, and Ben, all seen, after it.
        assertTrue(TestSupport.texts(list), TestSupport.texts(list).matches("(?s)Anna\n.*Cara\n.*Viewed updates\nBen\n.*"));
        assertEquals("2/0", ring(row(list, "Anna")));
        assertEquals("2/1", ring(row(list, "Cara")));
        assertEquals("1/1", ring(row(list, "Ben")));

        row(list, "Cara").performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(StatusViewActivity.class.getName(), view.getComponent().getClassName());
        // The viewer receives Cara's count of already-seen entries, which is one.
        assertEquals(1, view.getIntExtra("STATUS_VIEWED_COUNT", -1));
        assertFalse(view.getBooleanExtra("IS_MY_STATUS", true));
        mine.performClick();
        view = shadowOf(main).getNextStartedActivity();
        // Once it has entries, a tap on the own row opens the viewer with the own status id and
        // IS_MY_STATUS set.
        assertEquals(own, view.getLongExtra("STATUS_ID", -1));
        assertTrue(view.getBooleanExtra("IS_MY_STATUS", false));
    }
}
