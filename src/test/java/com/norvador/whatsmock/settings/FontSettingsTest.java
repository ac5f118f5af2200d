/*
 * Drives the font settings flow under Robolectric. The settings screen opens the font screen for a
 * result, and the test picks a preset, drags both seek bars and checks the live preview. It then
 * passes the font screen's result code back so settings shows the new size. The chosen size and
 * spacing must land in AppPreferences and be read back by a fresh font screen. The chat screen
 * must then draw its day divider two points below the message size.
 */
package com.norvador.whatsmock.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.TypedValue;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.FontSettingsActivity;
import com.norvador.whatsmock.SettingsActivity;
import com.norvador.whatsmock.TestSteps;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.analytics.AppPreferences;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Font size and spacing, previewed while chosen and kept. */
@RunWith(RobolectricTestRunner.class)
public class FontSettingsTest {

    /**
     * Converts the view's text size from pixels back to sp by dividing by the pixel size of 1 sp
     * for its display metrics; for example 38 px at 2 px per sp gives 19. Callers compare with a
     * 0.01 tolerance because the division is in floats.
     */
    private static float sp(TextView view) {
        return view.getTextSize() / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, view.getResources().getDisplayMetrics());
    }

    private static String text(FontSettingsActivity font, int id) {
        return ((TextView) font.findViewById(id)).getText().toString();
    }

    @Test
    public void sizeAndSpacingPreviewedAndKept() {
        SettingsActivity settings = TestSupport.start(SettingsActivity.class, new Intent()).get();
        settings.findViewById(R.id.rlFontSize).performClick();
        // Tapping the size row starts the font screen for a result; the same intent starts it here
        // and is later matched when the result is handed back.
        ShadowActivity.IntentForResult toFont = shadowOf(settings).getNextStartedActivityForResult();
        ActivityController<FontSettingsActivity> controller = TestSupport.start(FontSettingsActivity.class, toFont.intent);
        FontSettingsActivity font = controller.get();

        // The Large preset sets size 19 at once: the size label, the message preview at 19 sp and
        // the date preview at 17 sp all follow it.
        font.findViewById(R.id.tvLarge).performClick();
        TestSupport.settle();
        assertEquals("19", text(font, R.id.tvFontSize));
        assertEquals(19f, sp(font.findViewById(R.id.tvMessage)), 0.01f);
        assertEquals(17f, sp(font.findViewById(R.id.tvDate)), 0.01f);
        ((SeekBar) font.findViewById(R.id.sbFontSize)).setProgress(3);   // drag to 17, between the presets
        assertEquals("17", text(font, R.id.tvFontSize));
        ((SeekBar) font.findViewById(R.id.sbFontSpacing)).setProgress(3);
        TestSupport.settle();
        assertEquals("3", text(font, R.id.tvFontSpacing));
        String space = font.getString(R.string.single_space);
        String longSpace = font.getString(R.string.long_space_with_am_pm);
        // With spacing 3 the preview message is the base text, a space, the long space with the
        // time-of-day part, then three single spaces.
        assertEquals(font.getString(R.string.you_can_change_the_font_size_here) + " " + longSpace + space + space + space, text(font, R.id.tvMessage));

        font.findViewById(R.id.ivBack).performClick();
        controller.pause().stop().destroy();
        // Hands the font screen's result code to settings as if it had returned, so settings
        // refreshes its size label; the back tap has to come first because it sets that result.
        shadowOf(settings).receiveResult(toFont.intent, shadowOf(font).getResultCode(), null);
        assertEquals("17", ((TextView) settings.findViewById(R.id.tvFontSize)).getText().toString());
        assertEquals(17, AppPreferences.getInstance().getMsgFontSize());
        assertEquals(3, AppPreferences.getInstance().getMsgFontSpacing());

        // A new font screen started without extras takes its start values from the stored
        // preferences.
        FontSettingsActivity again = TestSupport.start(FontSettingsActivity.class, new Intent()).get();
        assertEquals("17", text(again, R.id.tvFontSize));
        assertEquals(3, ((SeekBar) again.findViewById(R.id.sbFontSpacing)).getProgress());

        // the chat screen uses the size: its day divider is set two points smaller
        ContactEntity ann = TestSteps.contact("Ann");
        ConversationActivity chat = TestSupport.start(ConversationActivity.class,
                new Intent(TestSupport.app(), ConversationActivity.class).putExtra("CONTACT", ann)).get();
        String today = chat.getString(R.string.today).toUpperCase();
        TestSteps.shown(chat.findViewById(R.id.rvConversation), today);
        // 15 is the stored 17 less two.
        assertEquals(15f, sp((TextView) Steps.withText(chat.findViewById(R.id.rvConversation), today)), 0.01f);
    }
}
