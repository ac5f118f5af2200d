/*
 * Drives the main screen's title through one run. The default name shows first, and tapping the
 * title opens a dialog whose name field and OK button are checked for size. A typed name becomes
 * the title, is stored through PreferenceHelper, and is read back by a second MainActivity started
 * afterwards. The same dialog then takes an empty entry, which brings the default string back both
 * on screen and in storage. The checks keep using the first activity's title view, so the second
 * start only proves the name persisted.
 */
package com.norvador.whatsmock.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The app name in the title, changed through its dialog, kept, and reset by an empty entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppNameTest {

    @Test
    public void appNameIsChangedKeptAndRestoredWhenEmpty() throws Exception {
        TestSupport.grantAll();
        MainActivity main = TestSupport.start(MainActivity.class, new Intent()).get();
        TextView title = main.findViewById(R.id.tvAppName);
        // With nothing stored yet, the title equals the whatsmock string resource, the same value
        // the empty entry must bring back at the end.
        assertEquals(main.getString(R.string.whatsmock), title.getText().toString());
        // No unseen statuses: no status dot.
        TestSupport.await(() -> ((ViewGroup) ((TabLayout) main.findViewById(R.id.tlIndicator)).getTabAt(2).getCustomView()).getChildAt(2).getVisibility() != View.VISIBLE);

        title.performClick();
        TestSupport.settle();
        // The dialog is found as the latest one shown, so it can only be read after the click has
        // been settled.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog is wide enough to type a name in and shows its OK in full.
        TextView ok = dialog.findViewById(R.id.tvOk);
        // On the configured w411dp xhdpi screen, the display is 411 × 2 = 822 px wide, so the
        // field must be wider than 411 px.
        assertTrue(dialog.findViewById(R.id.etAppName).getWidth() > main.getResources().getDisplayMetrics().widthPixels / 2);
        // OK shows in full when the view is at least its side paddings plus the measured text; for
        // example, 16 + 16 padding and 20 px of text need 52 px.
        assertTrue(ok.getWidth() >= ok.getPaddingLeft() + ok.getPaddingRight() + ok.getPaint().measureText("OK"));
        ((EditText) dialog.findViewById(R.id.etAppName)).setText("Chatter");
        dialog.findViewById(R.id.tvOk).performClick();
        TestSupport.settle();
        assertEquals("Chatter", title.getText().toString());
        assertEquals("Chatter", PreferenceHelper.getAppName(main));
        // A fresh MainActivity has only storage to go on, so seeing Chatter here proves the name
        // outlives the first instance.
        MainActivity again = TestSupport.start(MainActivity.class, new Intent()).get();
        assertEquals("Chatter", ((TextView) again.findViewById(R.id.tvAppName)).getText().toString());

        // An empty name restores the default.
        title.performClick();
        TestSupport.settle();
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.etAppName)).setText("");
        dialog.findViewById(R.id.tvOk).performClick();
        TestSupport.settle();
        assertEquals(main.getString(R.string.whatsmock), title.getText().toString());
        // The reset is checked in storage as well, so the default is written back rather than the
        // stored name simply being left empty.
        assertEquals(main.getString(R.string.whatsmock), PreferenceHelper.getAppName(main));
    }
}
