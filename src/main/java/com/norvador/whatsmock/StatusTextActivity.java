/*
 * Lets the user write a text status on a randomly coloured background, cycle through fonts from
 * FontManager, and post it. onCreate reads the parent status id from the intent, filters the font
 * list and binds the views. Tapping send hides the cursor, snapshots the text view's drawing cache
 * into a bitmap and hands it to MediaFileManager. When the bitmap is written, onFileSaved runs
 * saveStatus, which stores a TEXT entry with the text, colour, font path and image path and closes
 * the screen. backgroundColor and fontFilePath are changed by the buttons and read only at save
 * time.
 */
package com.norvador.whatsmock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvador.whatsmock.analytics.PermissionManager;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.StatusEntryEntity;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.FontManager;
import com.norvador.whatsmock.utils.Logger;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.views.AutoResizeEditText;
import com.vanniktech.emoji.EmojiPopup;

import java.io.File;
import java.util.Date;
import java.util.List;

public class StatusTextActivity extends BaseActivity implements  View.OnClickListener, MediaFileManager.SaveBitmapTask.SaveCallback {


    private EmojiPopup emojiPopup;
    private RelativeLayout rootLayout;
    private AutoResizeEditText editText;

    /**
     * Current background colour, applied to both the root layout and the text view and stored with
     * the entry; replaced on each colour tap.
     */
    private int backgroundColor;

    /**
     * Id of the status this entry belongs to; -1 means the intent carried none. It is also the
     * file name used for the saved bitmap.
     */
    private Long statusId = -1L;

    private List<FontManager.FontEntry> fontEntries;
    /**
     * Position of the font cycleFont will apply next; wraps to 0 at the end of the list.
     */
    private int fontIndex = 0;
    /**
     * Path of the font last applied. It stays null until the user cycles fonts at least once, and
     * is saved as it is.
     */
    private String fontFilePath;

    /**
     * Accepts a font whose name contains any of the listed substrings. Matching is case-sensitive,
     * so a name like "Roboto-Regular" fails the "roboto" check. "serif" also matches names such as
     * "sans-serif", which the "sans" check already catches. Null entries or null names are
     * rejected.
     */
    private boolean isSupportedFont(FontManager.FontEntry fontEntry){
        if( fontEntry != null && fontEntry.name != null){
            if( fontEntry.name.contains("casual"))
                return true;
            if( fontEntry.name.contains("cursive"))
                return true;
            if( fontEntry.name.contains("monospace"))
                return true;
            if( fontEntry.name.contains("roboto"))
                return true;
            if( fontEntry.name.contains("sans"))
                return true;
            return fontEntry.name.contains("serif");
        }
        return false;
    }

    /**
     * Builds the TEXT entry from the current screen state and the saved image path, reverses the
     * capture settings, persists the entry and closes the activity. It is only reached through
     * onFileSaved.
     */
    private void saveStatus(String mediaFilePath){
        final StatusEntryEntity entryEntity = new StatusEntryEntity();
        entryEntity.setData(editText.getText().toString());
        entryEntity.setBgColor(backgroundColor);
        entryEntity.setTime(new Date());
        entryEntity.setType(StatusEntryEntity.EntryType.TEXT);

        entryEntity.setImageUrl(mediaFilePath);
        entryEntity.setRefStatusId(statusId);
        entryEntity.setFontPath(fontFilePath);
        // Turning the cache off and the cursor back on undoes what captureAndUpload set before
        // taking the bitmap.
        editText.setDrawingCacheEnabled(false);
        editText.setCursorVisible(true);
        DatabaseActions.StatusActions.saveStatusEntry(getApplicationContext(),entryEntity);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_text);
        try {
            // Asks for write access when storage access is missing. The screen goes on without
            // waiting for the answer, and any failure here is only logged.
            if (!PermissionManager.getInstance().hasStorageAccess(getApplicationContext())) {
                PermissionManager.getInstance().requestWriteStoragePermissions(this, "", 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Intent intent = getIntent();
        if( intent != null){
            statusId = intent.getLongExtra("STATUS_ENTRY_ID", -1L);
        }

        // A missing id ends the activity, but finish() does not return, so the font loading and
        // view binding below still run.
        if(statusId == -1){
            Logger.logError("Status ID not found");
            finish();
        }

        // Load fonts
        try{
            fontEntries = FontManager.loadFonts();
            if( fontEntries != null && fontEntries.size() > 0){
                // Walks the list backwards so that removing an entry does not shift the indices
                // still to be visited. An entry is dropped when its name fails isSupportedFont or
                // its file is missing; for example, from [sans, foo, serif] only sans and serif
                // stay.
                for(int i = fontEntries.size() -1; i >= 0; i--){
                    FontManager.FontEntry entry = fontEntries.get(i);

                    // Remove unsupported font
                    if( !isSupportedFont(entry)){
                        fontEntries.remove(entry);
                    } else{

                        // Check is font file exist
                        File file = new File(entry.path);
                        if( !file.exists())
                            fontEntries.remove(entry);

                    }

                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        bindViews();

    }

    /**
     * Applies the font at fontIndex and advances the index. If that font's file has vanished since
     * onCreate, the font is removed instead and nothing changes on this tap. For example, with
     * three fonts and the one at index 2 missing, the list shrinks to two and the index resets to
     * 0, so the next tap applies the first font.
     */
    private void cycleFont(){
        if(fontEntries != null && fontEntries.size() > 0){
            // Get font
            FontManager.FontEntry entry = fontEntries.get(fontIndex);
            File file = new File(entry.path);
            if( !file.exists()){
                // if file not exist, remove from list
                fontEntries.remove(entry);
                if (fontIndex >= fontEntries.size())
                    fontIndex = 0;
            } else {
                Typeface myFont = Typeface.createFromFile(file);
                editText.setTypeface(myFont);
                // Move to next font on next call
                fontIndex = (fontIndex +1) % fontEntries.size() ;
                fontFilePath = entry.path;
            }

        }
    }

    /**
     * Looks up the views, routes all four buttons to onClick and picks the starting background
     * colour. The emoji popup is built on the root layout for the text view, so both must be bound
     * before it.
     */
    private void bindViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rlRoot);
        editText = (AutoResizeEditText) findViewById(R.id.etStatusText);
        findViewById(R.id.ibEmojiButton).setOnClickListener(this);
        findViewById(R.id.ibChangeFont).setOnClickListener(this);
        findViewById(R.id.ibChangeBGColor).setOnClickListener(this);
        findViewById(R.id.fabSend).setOnClickListener(this);

        // Generate color
        backgroundColor = CommonUtils.randomColor();
        rootLayout.setBackgroundColor(backgroundColor);
        editText.setBackgroundColor(backgroundColor);

        emojiPopup = EmojiPopup.Builder.fromRootView(rootLayout).build(editText);
    }

    /**
     * Hides the cursor before reading the drawing cache so it is not painted into the image. The
     * bitmap is scaled with 300 as the argument and saved under the status id in the STATUS
     * directory, with this activity receiving onFileSaved. If anything throws, the cursor and
     * cache are restored here, because saveStatus will not run.
     */
    private void captureAndUpload(){
        try {
            editText.setCursorVisible(false);
            editText.setDrawingCacheEnabled(true);
            Bitmap statusBitmap = editText.getDrawingCache();
            // A null cache skips scaling but is still passed on to saveBitmap.
            if( statusBitmap != null){
                // Scale it
                statusBitmap = MediaFileManager.scaleBitmap(statusBitmap, 300);
            }
            MediaFileManager.getInstance().saveBitmap(statusBitmap,String.valueOf(statusId), MediaFileManager.Directory.STATUS, this);
        }    catch (Exception ex) {
            ex.printStackTrace();
            editText.setDrawingCacheEnabled(false);
            editText.setCursorVisible(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibEmojiButton:
                EmojiUtils.toggleEmojiKeyboard(this, emojiPopup, rootLayout, editText);
                break;
            case R.id.fabSend:
                // Empty text is refused with a toast, so a snapshot is only taken when there is at
                // least one character.
                if(!TextUtils.isEmpty(editText.getText())) {
                    captureAndUpload();
                }
                else {
                    Logger.showToast(getApplicationContext(),getString(R.string.status_cannot_be_empty));
                }
                break;
            case R.id.ibChangeFont:
                cycleFont();
                break;
            case R.id.ibChangeBGColor:
                // Same recolouring as bindViews. The root and the text view share one colour, so
                // the captured text view has the background the user sees.
                backgroundColor = CommonUtils.randomColor();
                rootLayout.setBackgroundColor(backgroundColor);
                editText.setBackgroundColor(backgroundColor);
                break;
        }
    }

    /**
     * Callback from MediaFileManager once the bitmap is written; mediaFilePath becomes the entry's
     * image url.
     */
    @Override
    public void onFileSaved(String mediaFilePath) {
        saveStatus(mediaFilePath);
    }
}
