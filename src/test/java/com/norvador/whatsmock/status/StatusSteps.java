package com.norvador.whatsmock.status;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.room.db.DatabaseManager;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.StatusEntity;
import com.norvador.whatsmock.room.entities.StatusEntryEntity;
import com.norvador.whatsmock.views.StatusProgressView;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** What the status tests seed, read and do beyond TestSupport. */
final class StatusSteps {
    static final String CLIP = "/sdcard/DCIM/clip.mp4";

    private StatusSteps() {
    }

    /** The device's media store, holding one video of 45 s and no photos. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (!uri.getPath().contains("video")) return new MatrixCursor(projection);
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION});
            cursor.addRow(new Object[]{CLIP, 45000L});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Room refuses the main thread, which is the test thread here. */
    static <T> T db(Callable<T> work) {
        try {
            return Executors.newSingleThreadExecutor().submit(work).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static DatabaseManager dm() {
        return DatabaseManager.getInstance(TestSupport.app());
    }

    /** The user's own status, made by the app when it opens the database. */
    static long ownStatusId() {
        dm();
        TestSupport.await(() -> db(() -> dm().getStatus()) != null);
        return db(() -> dm().getStatus().getStatusEntity().getStatusId());
    }

    static long contact(String name) {
        ContactEntity c = new ContactEntity();
        c.setDisplayName(name);
        return db(() -> dm().insertContact(c));
    }

    /** A contact's status (or, for a null contact, the own one) with one entry per given seen flag. */
    static long status(Long contactId, String text, Object... entries) {
        return db(() -> {
            long id;
            if (contactId == null) {
                id = dm().getStatus().getStatusEntity().getStatusId();
            } else {
                StatusEntity s = new StatusEntity();
                s.setTtl(contactId);
                s.setTimestamp(new Date());
                id = dm().insertStatus(s);
            }
            int k = 0;
            for (Object e : entries) {
                StatusEntryEntity entry = e instanceof StatusEntryEntity ? (StatusEntryEntity) e : text(text + " " + k, (Boolean) e);
                k++;
                entry.setTargetId(id);
                dm().insertStatusEntry(entry);
            }
            return id;
        });
    }

    static StatusEntryEntity text(String text, boolean seen) {
        StatusEntryEntity e = new StatusEntryEntity();
        e.setType(StatusEntryEntity.EntryType.TEXT);
        e.setText(text);
        e.setPriority(0xff336699);
        e.setExpiresAt(new Date());
        e.setRead(seen);
        return e;
    }

    static StatusEntryEntity media(StatusEntryEntity.EntryType type, String caption, long size) {
        StatusEntryEntity e = text(caption, false);
        e.setType(type);
        e.setPreview("shot.jpg");
        e.setSize(size);
        if (type == StatusEntryEntity.EntryType.VIDEO) e.setMediaPath(CLIP);
        return e;
    }

    static List<StatusEntryEntity> entries(long statusId) {
        return db(() -> {
            List<StatusEntryEntity> out = new ArrayList<>();
            try (Cursor c = dm().getDatabase().query("SELECT data, type, viewCount, seen, bgColor, imageUrl, videoUri, videoDuration FROM status_entry WHERE refStatusId = ? ORDER BY statusEntryId", new Object[]{statusId})) {
                while (c.moveToNext()) {
                    StatusEntryEntity e = new StatusEntryEntity();
                    e.setText(c.getString(0));
                    e.setType(StatusEntryEntity.EntryType.fromOrdinal(c.getInt(1)));
                    e.setSequence(c.getInt(2));
                    e.setRead(c.getInt(3) == 1);
                    e.setPriority(c.getInt(4));
                    e.setPreview(c.getString(5));
                    e.setMediaPath(c.getString(6));
                    e.setSize(c.getLong(7));
                    out.add(e);
                }
            }
            return out;
        });
    }

    static List<Long> contactStatuses() {
        return db(() -> {
            List<Long> out = new ArrayList<>();
            try (Cursor c = dm().getDatabase().query("SELECT refContactId FROM status", new Object[0])) {
                while (c.moveToNext()) out.add(c.isNull(0) ? null : c.getLong(0));
            }
            return out;
        });
    }

    /** The chat of a contact, status replies only. */
    static List<ConversationEntity> replies(long contactId) {
        List<ConversationEntity> out = new ArrayList<>();
        for (ConversationEntity c : db(() -> dm().getConversationsByContactId((int) contactId))) {
            if (c.getDirection() != ConversationEntity.Direction.DIVIDER) out.add(c);
        }
        return out;
    }

    /** Lays the list out on a phone-sized screen so its rows exist. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static View row(RecyclerView list, String text) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " in " + TestSupport.texts(list));
    }

    static void clickRow(RecyclerView list, String text) {
        row(list, text).performClick();
        TestSupport.settle();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static DialogFragment dialog(FragmentActivity activity, Class<? extends DialogFragment> type) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
        TestSupport.settle();
    }

    /** A short tap at x on the view. */
    static void tap(View view, float x) {
        touch(view, MotionEvent.ACTION_DOWN, x);
        touch(view, MotionEvent.ACTION_UP, x);
    }

    static void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        TestSupport.settle();
    }

    /**
     * The screen drawing the progress bar frame by frame, as the device does while it shows it,
     * until the bar moves to another entry; returns the frames drawn.
     */
    static int framesUntilNext(StatusProgressView progress) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 20, Bitmap.Config.ARGB_8888));
        int start = progress.getCurrent();
        int frames = 0;
        while (progress.getCurrent() == start && frames < 5000) {
            progress.draw(canvas);
            frames++;
        }
        TestSupport.settle();
        return frames;
    }
}
