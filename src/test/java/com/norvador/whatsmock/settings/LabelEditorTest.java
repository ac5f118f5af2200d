/*
 * Checks the UI label editor. The editor is opened from the main screen's menu and its
 * first-launch note is dismissed. One label is then renamed on each of its four tabs through the
 * shared text dialog. After OK closes the editor, fresh main, chat and profile screens must show
 * the new labels. A second test destroys the editor right after its note and lets a delayed hint
 * task run against the gone page.
 */
package com.norvador.whatsmock.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.norvador.whatsmock.ConversationActivity;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.ProfileActivity;
import com.norvador.whatsmock.TestSteps;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.UIEditorActivity;
import com.norvador.whatsmock.editor.ContactEditorFragment;
import com.norvador.whatsmock.editor.ConversationEditorFragment;
import com.norvador.whatsmock.editor.ProfileEditorFragment;
import com.norvador.whatsmock.editor.StatusEditorFragment;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The UI label editor's four tabs; each edited label shows where the app uses it. */
@RunWith(RobolectricTestRunner.class)
public class LabelEditorTest {

    /** Selects the editor tab and taps the label, then types the new text into the dialog. */
    private static View edit(UIEditorActivity editor, int tab, Class<? extends Fragment> page, int label, String text) {
        ((TabLayout) editor.findViewById(R.id.tlIndicator)).getTabAt(tab).select();
        // Settles so the selected tab's fragment has built its view before it is searched.
        TestSupport.settle();
        View root = null;
        // Takes the view of the fragment of the asked class; if several match the last one wins,
        // and if none match root stays null and the click below throws.
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) if (page.isInstance(f)) root = f.getView();
        root.findViewById(label).performClick();
        TestSupport.settle();
        // The label tap has opened the text dialog, which type fills and confirms.
        Steps.type(editor, text);
        return root;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void labelsEditedOnFourTabsShowWhereUsed() {
        MainActivity main = TestSupport.start(MainActivity.class, new Intent()).get();
        TestSteps.menu(main, R.id.optUiEditor);
        // The menu item must start the editor, and its intent is reused to start it here.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UIEditorActivity.class.getName(), next.getComponent().getClassName());
        UIEditorActivity editor = TestSupport.start(UIEditorActivity.class, next).get();
        TestSteps.tapDialogButton(Steps.YES);   // the first-launch note

        View contactPage = edit(editor, 0, ContactEditorFragment.class, R.id.tvChat, "TALKS");
        assertEquals("TALKS", text(contactPage, R.id.tvChat));
        // Opens the dialog on the same label again to try an empty entry.
        contactPage.findViewById(R.id.tvChat).performClick();
        TestSupport.settle();
        Steps.type(editor, "");   // an empty label is not taken
        assertEquals("TALKS", text(contactPage, R.id.tvChat));
        assertEquals("Say it", text(edit(editor, 1, ConversationEditorFragment.class, R.id.tvWriteMessage, "Say it"), R.id.tvWriteMessage));
        assertEquals("Ban", text(edit(editor, 2, ProfileEditorFragment.class, R.id.tvBlock, "Ban"), R.id.tvBlock));
        assertEquals("Mine", text(edit(editor, 3, StatusEditorFragment.class, R.id.tvName, "Mine"), R.id.tvName));
        // OK finishes the editor; the screens below are then started afresh so they read the saved
        // labels.
        editor.findViewById(R.id.tvOk).performClick();
        assertTrue(editor.isFinishing());

        MainActivity after = TestSupport.start(MainActivity.class, new Intent()).get();
        // The renamed tab title appears among the tab strip's texts; tab 2 then shows the renamed
        // status label in the pager.
        assertTrue(TestSupport.texts(after.findViewById(R.id.tlIndicator)).contains("TALKS"));
        ((TabLayout) after.findViewById(R.id.tlIndicator)).getTabAt(2).select();
        TestSupport.settle();
        assertTrue(TestSupport.texts(after.findViewById(R.id.vpMainViewPager)).contains("Mine"));
        ContactEntity ann = TestSteps.contact("Ann");
        ConversationActivity chat = TestSupport.start(ConversationActivity.class,
                new Intent(TestSupport.app(), ConversationActivity.class).putExtra("CONTACT", ann)).get();
        // The conversation tab's label becomes the message box hint, and the profile tab's label
        // becomes the block row text.
        assertEquals("Say it", ((EditText) chat.findViewById(R.id.etMessage)).getHint().toString());
        ProfileActivity profile = TestSupport.start(ProfileActivity.class,
                new Intent(TestSupport.app(), ProfileActivity.class).putExtra("CONTACT", ann)).get();
        assertEquals("Ban", text(profile.getWindow().getDecorView(), R.id.tvBlock));
    }

    @Test
    public void editorLeftRightAfterItsFirstNoteCloses() {
        // Started straight from an explicit intent, with no main screen behind it.
        ActivityController<UIEditorActivity> editor = TestSupport.start(UIEditorActivity.class, new Intent(TestSupport.app(), UIEditorActivity.class));
        TestSteps.tapDialogButton(Steps.YES);
        editor.pause().stop().destroy();
        TestSteps.pass(1000); // the hint's delayed task finds its page gone
        // The test passes only if the delayed task ran without throwing and the editor stays
        // destroyed.
        assertTrue(editor.get().isDestroyed());
    }
}
