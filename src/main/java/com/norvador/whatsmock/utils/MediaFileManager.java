/*
 * Resolves, writes, deletes, decodes and displays media files laid out as
 * root/Directory/subDir/name. A single instance holds the application context set by init, and
 * every path lookup goes through getRootDir, so init must run before any of them. Static deletion
 * helpers queue work on one background thread, so deletions run one after another in the order
 * they were requested. Bitmap saves run as SaveBitmapTasks on the shared AsyncTask pool and report
 * a file name back on the main thread, while stream saves and copies run on the caller's thread.
 * The Glide loaders check the file exists first and otherwise show a placeholder.
 */
package com.norvador.whatsmock.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.norvador.whatsmock.analytics.AppPreferences;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's media files. Each Directory is a folder under the app's external files dir (the
 * internal files dir when no external storage is mounted); a sub folder (a contact or status id)
 * may sit between the directory and the file. Callers keep file names, not paths.
 */
public class MediaFileManager {

    /**
     * Each constant's folder name is its folder under the root; clearDirectoriesAsync(true) walks
     * values(), so a new constant is included in a full clear.
     */
    public enum Directory {
        PROFILE("Profile"),
        MEDIA("Media"),
        STATUS("Status"),
        TMP("Tmp"),
        VIDEO_THUMB("VideoThumb");

        private final String folderName;

        Directory(String folderName) {
            this.folderName = folderName;
        }

        public String getFolderName() {
            return folderName;
        }
    }

    /**
     * Created eagerly; its context stays null until init is called.
     */
    private static final MediaFileManager instance = new MediaFileManager();
    /**
     * One thread, so queued deletions never run concurrently and a later clear starts only after
     * earlier deletions finish.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Application context from init; a method that resolves a path before init throws
     * NullPointerException.
     */
    private Context context;

    private MediaFileManager() {
    }

    public static MediaFileManager getInstance() {
        return instance;
    }

    /** Called once from the Application with the application context. */
    public static void init(Context context) {
        instance.context = context.getApplicationContext();
    }

    private File getRootDir() {
        // getExternalFilesDir returns null when external storage is not available, and then the
        // internal files dir is used instead.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return root;
    }

    private File getDirectory(Directory directory) {
        return new File(getRootDir(), directory.getFolderName());
    }

    private File getFolder(String subDir, Directory directory) {
        File dir = getDirectory(directory);
        // A null or empty subDir puts the file directly in the directory: subDir "42" with MEDIA
        // gives root/Media/42, while null gives root/Media.
        if (!TextUtils.isEmpty(subDir)) {
            dir = new File(dir, subDir);
        }
        return dir;
    }

    /**
     * Path of name in directory/subDir, or null for an empty name. With create the folders are
     * made, so the path can be written.
     */
    public String getFilePath(String name, String subDir, Directory directory, boolean create) {
        // Callers such as getTmpFile, existingFile and the save methods rely on this null to mean
        // no file.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File folder = getFolder(subDir, directory);
        // Lookups pass create=false so that reading or deleting never makes folders.
        if (create && !folder.exists()) {
            folder.mkdirs();
        }
        // For example name "a.jpg", subDir "42", MEDIA gives root/Media/42/a.jpg.
        return new File(folder, name).getAbsolutePath();
    }

    public static File getTmpFile(String name) {
        // Creates the Tmp folder as a side effect, so the returned file can be written at once.
        String path = instance.getFilePath(name, null, Directory.TMP, true);
        return path == null ? null : new File(path);
    }

    // ---- deleting ----

    public void deleteFile(String name, Directory directory) {
        deleteFileInSubfolder(name, null, directory);
    }

    public void deleteFileInSubfolder(String name, String subDir, Directory directory) {
        // The path may name a folder as well as a file, since deleteRecursive handles both; a null
        // name deletes nothing.
        String path = getFilePath(name, subDir, directory, false);
        if (path != null) {
            deleteRecursive(new File(path));
        }
    }

    /**
     * Deletes the file or folder name in directory; a null name empties the whole directory.
     */
    public void deleteFileFromDirectory(String name, Directory directory) {
        if (TextUtils.isEmpty(name)) {
            // The directory itself stays; only its contents go.
            deleteContents(getDirectory(directory), null);
        } else {
            // name is taken as a direct child, so passing a contact id removes the whole
            // MEDIA/<id> folder.
            deleteRecursive(new File(getDirectory(directory), name));
        }
    }

    public static void deleteFileFromDirectoryAsync(final String name, final Directory directory) {
        // Returns at once; the deletion runs later on the executor thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                instance.deleteFileFromDirectory(name, directory);
            }
        });
    }

    public static void deleteFileAtPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteRecursive(new File(path));
        }
    }

    /** The media files (named by subtitle) of the given messages in MEDIA/contactId. */
    public static void deleteConversationMedia(final List<ConversationEntity> conversations, final long contactId) {
        // Nothing is queued for a null or empty list.
        if (conversations == null || conversations.isEmpty()) {
            return;
        }
        final String subDir = String.valueOf(contactId);
        // The list is read later on the executor thread, so the caller should not change it after
        // this call.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (ConversationEntity conversation : conversations) {
                    // The file name comes from getImageUrl; messages without one are skipped.
                    if (conversation != null && !TextUtils.isEmpty(conversation.getImageUrl())) {
                        instance.deleteFileInSubfolder(conversation.getImageUrl(), subDir, Directory.MEDIA);
                    }
                }
            }
        });
    }

    /** The contact's profile picture and its MEDIA folder (chat media and wallpaper). */
    public static void deleteContactMediaAsync(final ContactEntity contact) {
        if (contact == null) {
            return;
        }
        // Both values are read now, on the calling thread, so later changes to the entity do not
        // change what gets deleted.
        final String profilePic = contact.getProfilePic();
        final String subDir = String.valueOf(contact.getContactId());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A contact without a profile picture passes a null name, which deletes nothing.
                instance.deleteFile(profilePic, Directory.PROFILE);
                instance.deleteFileFromDirectory(subDir, Directory.MEDIA);
            }
        });
    }

    /**
     * Empties the media directories. With all (first run) everything goes; otherwise (clearing
     * the contacts) the files at the MEDIA root (the shared wallpaper and splash background), the
     * user's own profile picture and the video library thumbnails are kept.
     */
    public static void clearDirectoriesAsync(final boolean all) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A full clear empties every directory, VIDEO_THUMB included.
                if (all) {
                    for (Directory directory : Directory.values()) {
                        instance.deleteFileFromDirectory(null, directory);
                    }
                    return;
                }
                String ownPicture = null;
                try {
                    // If reading the preference fails, ownPicture stays null and the whole PROFILE
                    // folder is emptied.
                    ownPicture = AppPreferences.getInstance().getMyProfilePic();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deleteContents(instance.getDirectory(Directory.PROFILE), ownPicture);
                File[] mediaFiles = instance.getDirectory(Directory.MEDIA).listFiles();
                if (mediaFiles != null) {
                    for (File file : mediaFiles) {
                        // Only subfolders (one per contact id) are removed; plain files at the
                        // MEDIA root survive.
                        if (file.isDirectory()) {
                            deleteRecursive(file);
                        }
                    }
                }
                instance.deleteFileFromDirectory(null, Directory.STATUS);
                instance.deleteFileFromDirectory(null, Directory.TMP);
            }
        });
    }

    /**
     * keepName is matched only against direct children, by exact name; null keeps nothing.
     */
    private static void deleteContents(File dir, String keepName) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (keepName != null && keepName.equals(file.getName())) {
                continue;
            }
            deleteRecursive(file);
        }
    }

    /**
     * Children are removed first because File.delete does not remove a non-empty folder; delete
     * results are not checked, and a null listFiles result skips the children.
     */
    private static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    // ---- saving ----

    /** Saves under a new generated name; the callback gets the name, or null on failure. */
    public void saveBitmap(Bitmap bitmap, String subDir, Directory directory, SaveBitmapTask.SaveCallback callback) {
        // Quality 90; since the generated name ends in .jpg, the bitmap is written as JPEG.
        saveBitmapWithQuality(bitmap, subDir, directory, 90, callback);
    }

    public void saveBitmapWithQuality(Bitmap bitmap, String subDir, Directory directory, int quality, SaveBitmapTask.SaveCallback callback) {
        // The name and folders are made on the calling thread; only the write runs on the pool,
        // where THREAD_POOL_EXECUTOR lets saves run side by side instead of in AsyncTask's default
        // serial order.
        new SaveBitmapTask(bitmap, getFilePath(generateName("jpg"), subDir, directory, true), quality, callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Saves under the given name, replacing a file of that name. */
    public void saveBitmapNamed(Bitmap bitmap, String subDir, String name, Directory directory, SaveBitmapTask.SaveCallback callback) {
        // A name ending in .png is written as PNG; a null or empty name gives a null path, so the
        // callback receives null.
        new SaveBitmapTask(bitmap, getFilePath(name, subDir, directory, true), 90, callback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Copies the stream to a new file; returns its name, or null on failure. */
    public String saveStream(InputStream inputStream, String subDir, Directory directory) {
        return saveStreamWithExtension(inputStream, subDir, directory, "jpg");
    }

    public String saveStreamWithExtension(InputStream inputStream, String subDir, Directory directory, String extension) {
        if (inputStream == null) {
            return null;
        }
        // A null or empty extension falls back to "jpg".
        String name = generateName(TextUtils.isEmpty(extension) ? "jpg" : extension);
        File file = new File(getFilePath(name, subDir, directory, true));
        // The input stream is not closed here; it stays the caller's to close. On a write error
        // the partly written file is removed.
        try (OutputStream out = new FileOutputStream(file)) {
            copy(inputStream, out);
            return name;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }

    public static boolean copyFile(String sourcePath, String targetPath) {
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetPath)) {
            return false;
        }
        // Both streams close on every path; an existing target file is overwritten.
        try (InputStream in = new FileInputStream(sourcePath);
             OutputStream out = new FileOutputStream(targetPath)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 at end of stream, and only the bytes actually read are written.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private static String generateName(String extension) {
        // A random UUID plus extension, so a new name does not replace an existing file.
        return UUID.randomUUID().toString() + "." + extension;
    }

    /**
     * Writes a bitmap off the main thread, then reports the file name (null on failure) on the
     * main thread. A name ending in .png is written as PNG, anything else as JPEG.
     */
    public static class SaveBitmapTask extends AsyncTask<Void, Void, String> {

        public interface SaveCallback {
            void onFileSaved(String fileName);
        }

        private final Bitmap bitmap;
        private final String path;
        private final int quality;
        private final SaveCallback callback;

        public SaveBitmapTask(Bitmap bitmap, String path, int quality, SaveCallback callback) {
            this.bitmap = bitmap;
            this.path = path;
            this.quality = quality;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // A null bitmap or path reaches the callback as null, the same as a failed write.
            if (bitmap == null || path == null) {
                return null;
            }
            File file = new File(path);
            // Lowercased first, so ".PNG" also selects PNG.
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            try (OutputStream out = new FileOutputStream(file)) {
                if (bitmap.compress(format, quality, out)) {
                    // Only the name is returned, not the full path, because callers keep names and
                    // rebuild paths with getFilePath.
                    return file.getName();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String fileName) {
            // onPostExecute runs on the main thread, so the callback may touch views.
            if (callback != null) {
                callback.onFileSaved(fileName);
            }
        }
    }

    // ---- decoding ----

    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Returns the largest power of two for which both halved sides divided by it stay at or
        // above the request. For 4000x3000 with 1000x1000: halves are 2000x1500; sample 1 passes,
        // so it becomes 2; 1500/2=750 < 1000 stops it, giving 2 and a 2000x1500 decode. An image
        // already within the request gets 1.
        int sample = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / sample) >= reqHeight && (halfWidth / sample) >= reqWidth) {
                sample *= 2;
            }
        }
        return sample;
    }

    /** Decodes the file at no less than reqWidth x reqHeight; null if it is not an image. */
    public static Bitmap decodeFileSampled(String path, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions without allocating pixels; for a file that is
        // not an image they stay -1, the sample stays 1 and the second decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeUriSampled(Context context, Uri uri, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The stream is opened twice because the bounds pass consumes the first one.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public static boolean isValidImageFile(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Only the header is decoded; an unreadable or non-image file leaves the sizes at -1.
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /** Whether path holds an image that can be shown in view. */
    public static boolean isValidImage(ImageView view, String path) {
        return view != null && isValidImageFile(path);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        // Any multiple of 360, including 0 and -360, returns the same instance; other angles
        // return a new bitmap and leave the original unrecycled.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Mirrors the bitmap left to right. */
    public static Bitmap flipBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Scaling x by -1 mirrors horizontally; unlike rotateBitmap there is no null check, so the
        // bitmap must not be null.
        matrix.postScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Turns a photo upright by the orientation in its file's EXIF data. */
    public static Bitmap rotateBitmapByExif(Bitmap bitmap, String path) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return bitmap;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag counts as normal; mirrored and transposed orientations fall to default
            // and are returned unchanged.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateBitmap(bitmap, 90);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateBitmap(bitmap, 180);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateBitmap(bitmap, 270);
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            // An unreadable EXIF block returns the bitmap as it was.
            e.printStackTrace();
            return bitmap;
        }
    }

    /** Scales down so that the longer side is at most maxSize; smaller bitmaps are returned as is. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= maxSize && height <= maxSize) {
            return bitmap;
        }
        // The tighter side sets the ratio: 4000x3000 with maxSize 1000 gives min(0.25, 0.333) =
        // 0.25, so 1000x750.
        float ratio = Math.min((float) maxSize / width, (float) maxSize / height);
        // At least one pixel, so a very thin image cannot round a side down to 0.
        int newWidth = Math.max(1, Math.round(width * ratio));
        int newHeight = Math.max(1, Math.round(height * ratio));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    // ---- loading into views ----

    /**
     * Loads directory/subDir/name into view with Glide; a missing name or file shows the
     * placeholder (0 for none). The file's modification time is part of the cache key, so a file
     * replaced under the same name is loaded again. With dontAnimate the image is set without a
     * cross-fade (avatars in circle views); otherwise it fades in.
     */
    public static void loadImage(String name, String subDir, Directory directory, int placeholderRes, ImageView view, boolean dontAnimate) {
        if (view == null) {
            return;
        }
        // Checking existence first shows the placeholder at once for a missing file, without
        // starting a Glide request.
        File file = existingFile(name, subDir, directory);
        if (file == null) {
            setPlaceholder(view, placeholderRes);
            return;
        }
        try {
            RequestOptions options = new RequestOptions()
                    .placeholder(placeholderRes)
                    .error(placeholderRes)
                    .signature(new ObjectKey(file.lastModified()));
            if (dontAnimate) {
                Glide.with(view.getContext()).load(file).apply(options.dontAnimate()).into(view);
            } else {
                Glide.with(view.getContext()).load(file).apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade()).into(view);
            }
        } catch (Exception e) {
            // Errors raised while starting the request are printed, and the view is left as it
            // was.
            e.printStackTrace();
        }
    }

    public static void loadImage(String name, String subDir, Directory directory, int placeholderRes, ImageView view) {
        // Defaults to the cross-fade.
        loadImage(name, subDir, directory, placeholderRes, view, false);
    }

    /** Like loadImage, but Glide may answer from its caches for a file it has loaded before. */
    public static void loadCachedImage(String name, String subDir, Directory directory, int placeholderRes, ImageView view) {
        if (view == null) {
            return;
        }
        File file = existingFile(name, subDir, directory);
        if (file == null) {
            setPlaceholder(view, placeholderRes);
            return;
        }
        try {
            // With no signature the cache key depends on the file alone, so a file rewritten under
            // the same name may show its earlier image.
            Glide.with(view.getContext()).load(file)
                    .apply(new RequestOptions().placeholder(placeholderRes).error(placeholderRes).dontAnimate())
                    .into(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static File existingFile(String name, String subDir, Directory directory) {
        // create is false, so looking up a missing file never makes folders.
        String path = instance.getFilePath(name, subDir, directory, false);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    private static void setPlaceholder(ImageView view, int placeholderRes) {
        // Resource id 0 means no placeholder; clearing the drawable keeps a reused view from
        // showing an earlier image.
        if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        } else {
            view.setImageDrawable(null);
        }
    }
}
