package com.norvador.whatsmock.status;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.MainActivity;
import com.norvador.whatsmock.StatusViewActivity;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseManager;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.StatusEntity;
import com.norvador.whatsmock.room.entities.StatusEntryEntity;
import com.norvador.whatsmock.views.SplitBorderLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class Explore3Test {
    static <T> T db(java.util.concurrent.Callable<T> c) throws Exception { return Executors.newSingleThreadExecutor().submit(c).get(); }
    static DatabaseManager dm() { return DatabaseManager.getInstance(TestSupport.app()); }

    static long status(String name, boolean... seen) throws Exception {
        return db(() -> {
            Long contactId = null;
            if (name != null) {
                ContactEntity c = new ContactEntity();
                c.setDisplayName(name);
                contactId = dm().insertContact(c);
            }
            long statusId;
            if (contactId == null) statusId = dm().getStatus().getStatusEntity().getStatusId();
            else { StatusEntity s = new StatusEntity(); s.setTtl(contactId); s.setTimestamp(new Date()); statusId = dm().insertStatus(s); }
            int k = 0;
            for (boolean b : seen) {
                StatusEntryEntity e = new StatusEntryEntity();
                e.setTargetId(statusId); e.setType(StatusEntryEntity.EntryType.TEXT); e.setText((name == null ? "Me" : name) + " " + (k++));
                e.setExpiresAt(new Date()); e.setRead(b); e.setPriority(0xff336699);
                dm().insertStatusEntry(e);
            }
            return statusId;
        });
    }

    @Test
    public void explore() throws Exception {
        TestSupport.grantAll();
        MainActivity main0 = TestSupport.start(MainActivity.class, new Intent()).get();
        TestSupport.await(() -> { try { return db(() -> dm().getStatus()) != null; } catch (Exception e) { return false; } });
        main0.finish();
        status("Ben", true);
        long anna = status("Anna", false, false);
        status("Cara", true, false);
        status(null, true, false);
        MainActivity main = TestSupport.start(MainActivity.class, new Intent()).get();
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.vpMainViewPager)).setCurrentItem(2);
        TestSupport.settle();
        RecyclerView list = main.findViewById(R.id.rvStatusList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        System.out.println("LIST " + TestSupport.texts(list));
        View own = main.findViewById(R.id.rlMainContainer);
        SplitBorderLayout ring = own.findViewById(R.id.rlProfilePicContainer);
        System.out.println("OWN " + TestSupport.texts(own) + " ring " + ring.getTotalSplits() + "/" + ring.getSeen());
        for (int i = 0; i < list.getChildCount(); i++) {
            SplitBorderLayout r = list.getChildAt(i).findViewById(R.id.rlProfilePicContainer);
            System.out.println("ROW " + i + " " + (r == null ? "-" : r.getTotalSplits() + "/" + r.getSeen()));
        }
        list.getChildAt(0).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        System.out.println("VIEW " + view + " " + view.getExtras());
        StatusViewActivity sv = TestSupport.start(StatusViewActivity.class, view).get();
        System.out.println("SV " + TestSupport.texts(sv.getWindow().getDecorView()));
        View progress = sv.findViewById(R.id.statusProgress);
        System.out.println("PW " + progress.getWidth());
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 20, android.graphics.Bitmap.Config.ARGB_8888));
        for (int f = 0; f < 140; f++) progress.draw(canvas);
        System.out.println("SV2 " + TestSupport.texts(sv.getWindow().getDecorView()));
        View area = sv.findViewById(R.id.rlImageTextContainer);
        area.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 300, 0));
        area.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 300, 0));
        System.out.println("SV3 back " + TestSupport.texts(sv.getWindow().getDecorView()));
        sv.findViewById(R.id.tvReply).performClick();
        ((android.widget.EditText) sv.findViewById(R.id.etMessage)).setText("Nice!");
        sv.findViewById(R.id.ibSendOutGoing).performClick();
        Thread.sleep(300); TestSupport.settle();
        System.out.println("CONV " + ExploreTest.rows("SELECT * FROM conversation"));
        System.out.println("SV4 " + sv.isFinishing() + TestSupport.texts(sv.getWindow().getDecorView()));
        area.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 300, 300, 0));
        area.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 300, 300, 0));
        System.out.println("SV5 fwd " + TestSupport.texts(sv.getWindow().getDecorView()));
        area.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 300, 300, 0));
        area.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 300, 300, 0));
        System.out.println("SV6 fwd " + sv.isFinishing());
        Thread.sleep(300); TestSupport.settle();
        System.out.println("ROWS " + ExploreTest.rows("SELECT * FROM status_entry"));
        main.getSupportFragmentManager(); TestSupport.settle();
        System.out.println("LIST " + TestSupport.texts(list));
        main.onBackPressed();
    }
}
