package com.norvador.whatsmock.status;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.EditStatusActivity;
import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseManager;
import com.norvador.whatsmock.room.entities.ContactEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    static void clickRow(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (TestSupport.texts(row).contains(text)) { row.performClick(); TestSupport.settle(); return; }
        }
        throw new AssertionError("no row with " + text + " in " + TestSupport.texts(list));
    }

    static String rows(String sql) throws Exception {
        return Executors.newSingleThreadExecutor().submit(() -> {
            StringBuilder b = new StringBuilder();
            try (android.database.Cursor c = DatabaseManager.getInstance(TestSupport.app()).getDatabase().query(sql, new Object[0])) {
                while (c.moveToNext()) { b.append("\n"); for (int i = 0; i < c.getColumnCount(); i++) b.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' '); }
            }
            return b.toString();
        }).get();
    }

    public static class MediaStoreProvider extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Video.Media.DATA, android.provider.MediaStore.Video.Media.DURATION});
            cursor.addRow(new Object[]{"/sdcard/DCIM/clip.mp4", 45000L});
            return cursor;
        }
        @Override public String getType(android.net.Uri uri) { return "video/mp4"; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void explore() throws Exception {
        TestSupport.grantAll();
        ContactEntity c = new ContactEntity();
        c.setDisplayName("Anna");
        long id = Executors.newSingleThreadExecutor().submit(() -> DatabaseManager.getInstance(TestSupport.app()).insertContact(c)).get();
        MainActivity main = TestSupport.start(MainActivity.class, new Intent()).get();
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.vpMainViewPager)).setCurrentItem(2);
        TestSupport.settle();
        main.findViewById(R.id.fabSupport).performClick();
        TestSupport.settle();
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("NEXT " + next);
        EditStatusActivity edit = TestSupport.start(EditStatusActivity.class, next).get();
        System.out.println("EDIT " + TestSupport.texts(edit.getWindow().getDecorView()));
        edit.findViewById(R.id.fabSupport).performClick();
        TestSupport.settle();
        androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("ContactListDialog");
        System.out.println("DIALOG " + d + " " + (d == null ? "" : TestSupport.texts(d.getDialog().getWindow().getDecorView())));
        clickRow((RecyclerView) d.getDialog().findViewById(R.id.rvContact), "Anna");
        TestSupport.settle();
        System.out.println("EDIT2 " + TestSupport.texts(edit.getWindow().getDecorView()));
        clickRow((RecyclerView) edit.findViewById(R.id.rvStatus), "Anna");
        System.out.println("EDIT3 " + TestSupport.texts(edit.getWindow().getDecorView()) + ((androidx.viewpager.widget.ViewPager) edit.findViewById(R.id.vpStatusViewPager)).getCurrentItem());
        edit.findViewById(R.id.fabSupport).performClick();
        edit.findViewById(R.id.fabCreateTextStatus).performClick();
        TestSupport.settle();
        Intent text = shadowOf(edit).getNextStartedActivity();
        System.out.println("TEXT " + text + " " + text.getExtras());
        com.norvador.whatsmock.StatusTextActivity st = TestSupport.start(com.norvador.whatsmock.StatusTextActivity.class, text).get();
        ((android.widget.EditText) st.findViewById(R.id.etStatusText)).setText("Hello world");
        st.findViewById(R.id.ibChangeFont).performClick();
        st.findViewById(R.id.ibChangeBGColor).performClick();
        st.findViewById(R.id.fabSend).performClick();
        TestSupport.await(() -> st.isFinishing());
        TestSupport.settle();
        System.out.println("EDIT4 " + TestSupport.texts(edit.getWindow().getDecorView()));
        edit.findViewById(R.id.fabSupport).performClick();
        edit.findViewById(R.id.fabCreateImageStatus).performClick();
        TestSupport.settle();
        Intent cam = shadowOf(edit).getNextStartedActivity();
        System.out.println("CAM " + cam + " " + cam.getExtras());
        com.norvador.whatsmock.utility_activities.CameraActivity ca = TestSupport.start(com.norvador.whatsmock.utility_activities.CameraActivity.class, cam).get();
        ca.findViewById(R.id.btCameraClick).performClick();
        TestSupport.await(() -> shadowOf(ca).peekNextStartedActivity() != null);
        Intent pe = shadowOf(ca).getNextStartedActivity();
        System.out.println("PE " + pe + " " + pe.getExtras());
        com.norvador.whatsmock.utility_activities.PhotoEditorActivity pa = TestSupport.start(com.norvador.whatsmock.utility_activities.PhotoEditorActivity.class, pe).get();
        ((android.widget.EditText) pa.findViewById(R.id.etCaption)).setText("Beach");
        pa.findViewById(R.id.fabSend).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        TestSupport.await(() -> pa.isFinishing());
        System.out.println("PE RESULT " + shadowOf(pa).getResultCode() + " " + shadowOf(pa).getResultIntent().getExtras());
        shadowOf(ca).receiveResult(pe, shadowOf(pa).getResultCode(), shadowOf(pa).getResultIntent());
        System.out.println("CA RESULT " + ca.isFinishing() + " " + shadowOf(ca).getResultCode());
        shadowOf(edit).receiveResult(cam, shadowOf(ca).getResultCode(), shadowOf(ca).getResultIntent());
        TestSupport.settle();
        Thread.sleep(500); TestSupport.settle();
        System.out.println("ROWS " + rows("SELECT * FROM status_entry"));
        System.out.println("EDIT5 " + TestSupport.texts(edit.getWindow().getDecorView()));
        org.robolectric.Robolectric.setupContentProvider(MediaStoreProvider.class, android.provider.MediaStore.AUTHORITY);
        edit.findViewById(R.id.fabSupport).performClick();
        edit.findViewById(R.id.fabCreateVideoStatus).performClick();
        TestSupport.settle();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        System.out.println("PICK " + pick.requestCode + " " + pick.intent);
        shadowOf(edit).receiveResult(pick.intent, -1, new Intent().setData(android.net.Uri.parse("content://media/external/video/media/7")));
        TestSupport.settle();
        androidx.fragment.app.DialogFragment cd = (androidx.fragment.app.DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("EditTextDialog");
        System.out.println("CAPTION " + TestSupport.texts(cd.getDialog().getWindow().getDecorView()));
        ((android.widget.EditText) cd.getDialog().findViewById(R.id.etAppName)).setText("Waves");
        cd.getDialog().findViewById(R.id.tvOk).performClick();
        Thread.sleep(500); TestSupport.settle();
        System.out.println("ROWS " + rows("SELECT * FROM status_entry"));
        System.out.println("EDIT6 " + TestSupport.texts(edit.getWindow().getDecorView()));
        RecyclerView entries = edit.findViewById(R.id.rvStatusEntry);
        entries.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        entries.layout(0, 0, 1080, 1920);
        entries.getChildAt(1).findViewById(R.id.tvSeenCount).performClick();
        TestSupport.settle();
        androidx.appcompat.app.AlertDialog ad = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText in = Explore2.find(ad.getWindow().getDecorView(), android.widget.EditText.class);
        in.setText("42");
        ad.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Thread.sleep(300); TestSupport.settle();
        entries.getChildAt(0).findViewById(R.id.ibDelete).performClick();
        TestSupport.settle();
        ad = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ad.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Thread.sleep(300); TestSupport.settle();
        System.out.println("ROWS " + rows("SELECT * FROM status_entry"));
        System.out.println("EDIT7 " + TestSupport.texts(edit.getWindow().getDecorView()));
        edit.findViewById(R.id.rlMyStatus).performClick();
        TestSupport.settle();
        clickRow((RecyclerView) edit.findViewById(R.id.rvStatus), "My status");
        System.out.println("EDIT8 " + TestSupport.texts(edit.getWindow().getDecorView()));
        for (int k = 0; k < 2; k++) {
        edit.findViewById(R.id.fabSupport).performClick();
        edit.findViewById(R.id.fabCreateTextStatus).performClick();
        TestSupport.settle();
        text = shadowOf(edit).getNextStartedActivity();
        System.out.println("TEXT " + text + " " + text.getExtras());
        com.norvador.whatsmock.StatusTextActivity st2 = TestSupport.start(com.norvador.whatsmock.StatusTextActivity.class, text).get();
        ((android.widget.EditText) st2.findViewById(R.id.etStatusText)).setText("Mine " + k);
        st2.findViewById(R.id.fabSend).performClick();
        TestSupport.await(() -> st2.isFinishing());
        Thread.sleep(300); TestSupport.settle();
        System.out.println("EDIT9 " + TestSupport.texts(edit.getWindow().getDecorView()));
        }
        System.out.println("ROWS " + rows("SELECT * FROM status_entry"));
    }
}
