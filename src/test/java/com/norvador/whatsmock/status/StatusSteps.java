/*
 * Holds helpers the status tests share: a media-store query answer, seeding of statuses and
 * entries through the app's data manager, and raw SQL reads of the status and status_entry tables.
 * It also has touch input and a frame loop for the status progress bar. Each database call runs
 * inside db(...) from TestSteps. Reads build StatusEntryEntity objects straight from table columns
 * instead of going through the app's own queries. CLIP ties together the seeded video entries, the
 * media-store answer and the checks on them.
 */
package com.norvador.whatsmock.status;

import static com.norvador.whatsmock.TestSteps.*;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.norvador.whatsmock.TestSteps;
import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.StatusEntity;
import com.norvador.whatsmock.room.entities.StatusEntryEntity;
import com.norvador.whatsmock.views.StatusProgressView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** What the status tests seed, read and do beyond TestSupport and TestSteps. */
final class StatusSteps {
    static final String CLIP = "/sdcard/DCIM/clip.mp4";

    private StatusSteps() {
    }

    /** The device's media store, holding one video of 45 s and no photos. */
    public static class Gallery extends TestSteps.MediaStoreStandIn {
        /**
         * A URI whose path lacks "video" gets an empty cursor with the requested columns, so photo
         * queries find nothing.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (!uri.getPath().contains("video")) return new MatrixCursor(projection);
            // The columns are fixed to DATA and DURATION whatever projection is asked for; 45000
            // ms is the 45 s clip.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION});
            cursor.addRow(new Object[]{CLIP, 45000L});
            return cursor;
        }
    }

    /** The user's own status, made by the app when it opens the database. */
    static long ownStatusId() {
        // dm() is touched first; the helper then waits until getStatus() returns a row, because
        // the own status appears only after the database is opened.
        dm();
        TestSupport.await(() -> db(() -> dm().getStatus()) != null);
        return db(() -> dm().getStatus().getStatusEntity().getStatusId());
    }

    /** A contact's status (or, for a null contact, the own one) with one entry per given seen flag. */
    static long status(Long contactId, String text, Object... entries) {
        return db(() -> {
            long id;
            // A null contact reuses the own status, which must already exist, so callers run
            // ownStatusId first.
            if (contactId == null) {
                id = dm().getStatus().getStatusEntity().getStatusId();
            } else {
                StatusEntity s = new StatusEntity();
                s.setRefContactId(contactId);
                s.setTimestamp(new Date());
                id = dm().insertStatus(s);
            }
            int k = 0;
            for (Object e : entries) {
                // Each argument is either a ready entry, inserted as is, or a Boolean seen flag
                // that becomes a text entry "<text> <k>". For example, status(id, "Anna", false,
                // false) adds the unseen entries "Anna 0" and "Anna 1".
                StatusEntryEntity entry = e instanceof StatusEntryEntity ? (StatusEntryEntity) e : text(text + " " + k, (Boolean) e);
                k++;
                // Every entry is attached to this status, overriding any status id it carried.
                entry.setRefStatusId(id);
                dm().insertStatusEntry(entry);
            }
            return id;
        });
    }

    static StatusEntryEntity text(String text, boolean seen) {
        StatusEntryEntity e = new StatusEntryEntity();
        e.setType(StatusEntryEntity.EntryType.TEXT);
        e.setData(text);
        // Every seeded text entry gets the same fixed background colour.
        e.setBgColor(0xff336699);
        e.setTime(new Date());
        e.setSeen(seen);
        return e;
    }

    static StatusEntryEntity media(StatusEntryEntity.EntryType type, String caption, long size) {
        // Builds on a text entry, so the caption lands in data and the entry is unseen; size is
        // stored as the video duration for both kinds.
        StatusEntryEntity e = text(caption, false);
        e.setType(type);
        e.setImageUrl("shot.jpg");
        e.setVideoDuration(size);
        if (type == StatusEntryEntity.EntryType.VIDEO) e.setVideoUri(CLIP);
        return e;
    }

    static List<StatusEntryEntity> entries(long statusId) {
        return db(() -> {
            List<StatusEntryEntity> out = new ArrayList<>();
            // Column indexes below follow this SELECT order; ordering by entry id gives the order
            // in which entries were inserted.
            try (Cursor c = dm().getDatabase().query("SELECT data, type, viewCount, seen, bgColor, imageUrl, videoUri, videoDuration FROM status_entry WHERE refStatusId = ? ORDER BY statusEntryId", new Object[]{statusId})) {
                while (c.moveToNext()) {
                    StatusEntryEntity e = new StatusEntryEntity();
                    e.setData(c.getString(0));
                    // The type is stored as its ordinal and seen is stored as 1 or 0.
                    e.setType(StatusEntryEntity.EntryType.fromOrdinal(c.getInt(1)));
                    e.setViewCount(c.getInt(2));
                    e.setSeen(c.getInt(3) == 1);
                    e.setBgColor(c.getInt(4));
                    e.setImageUrl(c.getString(5));
                    e.setVideoUri(c.getString(6));
                    e.setVideoDuration(c.getLong(7));
                    out.add(e);
                }
            }
            return out;
        });
    }

    static List<Long> contactStatuses() {
        return db(() -> {
            List<Long> out = new ArrayList<>();
            // No WHERE clause, so the own status appears as a null element and counts toward the
            // size.
            try (Cursor c = dm().getDatabase().query("SELECT refContactId FROM status", new Object[0])) {
                while (c.moveToNext()) out.add(c.isNull(0) ? null : c.getLong(0));
            }
            return out;
        });
    }

    /** The chat of a contact, status replies only. */
    static List<ConversationEntity> replies(long contactId) {
        List<ConversationEntity> out = new ArrayList<>();
        // DIVIDER rows are dropped, leaving only the messages themselves.
        for (ConversationEntity c : db(() -> dm().getConversationsByContactId((int) contactId))) {
            if (c.getDirection() != ConversationEntity.Direction.DIVIDER) out.add(c);
        }
        return out;
    }

    static void touch(View view, int action, float x) {
        // Each event has down time 0, the current uptime as event time, y fixed at 10 and no meta
        // state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
        TestSupport.settle();
    }

    /** A short tap at x on the view. */
    static void tap(View view, float x) {
        // DOWN and UP are sent back to back at the same x, so the view sees a tap with no
        // movement.
        touch(view, MotionEvent.ACTION_DOWN, x);
        touch(view, MotionEvent.ACTION_UP, x);
    }

    /**
     * The screen drawing the progress bar frame by frame, as the device does while it shows it,
     * until the bar moves to another entry; returns the frames drawn.
     */
    static int framesUntilNext(StatusProgressView progress) {
        // Drawing goes to a 400×20 offscreen bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 20, Bitmap.Config.ARGB_8888));
        int start = progress.getCurrent();
        int frames = 0;
        // The loop ends when the bar moves on or after 5000 frames, so a bar that never advances
        // returns 5000 instead of hanging.
        while (progress.getCurrent() == start && frames < 5000) {
            progress.draw(canvas);
            frames++;
        }
        TestSupport.settle();
        return frames;
    }
}
