package com.norvador.whatsmock.contacts;

import static com.norvador.whatsmock.contacts.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.norvador.whatsmock.AddContactActivity;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.entities.ContactEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14: add, list, edit, delete and mark contacts read/unread from the chats tab. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
    }

    @Test
    public void addContactFromChatsTab() {
        MainActivity main = TestSupport.start(MainActivity.class, new Intent()).get();
        main.findViewById(R.id.fabSupport).performClick();
        main.findViewById(R.id.fabCreateAccount).performClick();
        TestSupport.settle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddContactActivity.class.getName(), next.getComponent().getClassName());
        AddContactActivity add = TestSupport.start(AddContactActivity.class, next).get();
        ((EditText) add.findViewById(R.id.etName)).setText("Anna");
        ((EditText) add.findViewById(R.id.etAbout)).setText("Hiking");
        ((EditText) add.findViewById(R.id.etPhone)).setText("+1 555 0100");
        add.findViewById(R.id.rbOnline).performClick();
        add.findViewById(R.id.tvSave).performClick();
        TestSupport.await(() -> contacts().size() == 1);
        ContactEntity anna = contacts().get(0);
        assertEquals("Anna", anna.getDisplayName());
        assertEquals("Hiking", anna.getAvatarUrl());
        assertEquals(ContactEntity.PresenceStatus.ONLINE, anna.getPresence());
        TestSupport.settle();
        System.out.println("PAGE " + ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.vpMainViewPager)).getCurrentItem());
        System.out.println("TEXTS " + TestSupport.texts(main.getWindow().getDecorView()));
        System.out.println("SUMMARIES " + db(() -> dm().getDatabase().contactDao().getAllContactsSnapshot().size()));
        TestSupport.await(() -> TestSupport.texts(main.findViewById(R.id.vpMainViewPager)).contains("Anna"));
    }
}
