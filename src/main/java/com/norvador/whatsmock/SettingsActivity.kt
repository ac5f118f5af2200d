/*
 * Shows a settings screen that reads stored chat preferences into switches, a checkbox, radio
 * buttons, a date-format spinner and labels, and writes each user change straight back to
 * ChatSettingsStore2 or AppPreferences, usually followed by TriggerNotifier or RefreshNotifier so
 * other screens can react. onCreate loads the saved profile image name, wires the click and
 * spinner listeners, then restores the stored values. Profile image and wallpaper changes first
 * check storage access, then launch a picker activity whose result returns to onActivityResult by
 * request code. The wallpaperChanged flag is the shared state that decides whether leaving the
 * screen reports RESULT_OK to the caller.
 */
package com.norvador.whatsmock

import android.app.Activity.RESULT_OK
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import com.norvador.whatsmock.analytics.AppPreferences as PreferenceManager
import com.norvador.whatsmock.analytics.ChatSettingsStore2
import com.norvador.whatsmock.analytics.PermissionManager
import com.norvador.whatsmock.dialogs.ThemedAlertDialogBuilder
import com.norvador.whatsmock.events.RefreshNotifier
import com.norvador.whatsmock.events.TriggerNotifier
import com.norvador.whatsmock.pro.R
import com.norvador.whatsmock.room.entities.ConversationEntity
import com.norvador.whatsmock.utility_activities.MediaPickerActivity
import com.norvador.whatsmock.utility_activities.ProfileImagePickerActivity
import com.norvador.whatsmock.utils.ActivityNavigator
import com.norvador.whatsmock.utils.AdGate
import com.norvador.whatsmock.utils.CommonUtils
import com.norvador.whatsmock.utils.DateFormatList
import com.norvador.whatsmock.utils.MediaFileManager
import com.norvador.whatsmock.views.AvatarPlaceholder
import com.norvador.whatsmock.views.CircleImageView
import kotlin.jvm.internal.Ref
import java.io.File

class SettingsActivity : AdBaseActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Fixed name, so every wallpaper pick overwrites the same file and resetWallpaper deletes
     * exactly that file.
     */
    private val wallpaperFileName = "wallpaper.png"
    /**
     * Set by a wallpaper pick, a wallpaper reset or a 6020 result; onBackPressed turns it into
     * RESULT_OK for the calling activity.
     */
    private var wallpaperChanged = false
    /**
     * Holds the saved profile image name, or a freshly generated one while the picker is open;
     * onActivityResult puts the saved name back if the pick fails.
     */
    private var profileImageName: String? = null
    /**
     * Makes only the first back press consult AdGate; every later press skips that check.
     */
    private var backPressHandled = false

    /**
     * firstAttempt is true from a click and false after a permission result, so a denied request
     * is asked at most once per click instead of looping. The new name is generated before launch
     * because the picker writes to it and loadProfileImage reads it afterwards.
     */
    private fun pickProfileImage(firstAttempt: Boolean) {
        if (PermissionManager.getInstance().hasStorageAccess(applicationContext)) {
            val intent = Intent(this, ProfileImagePickerActivity::class.java)
            profileImageName = CommonUtils.generateImageFileName()
            intent.putExtra("IMAGE_NAME", profileImageName)
            startActivityForResult(intent, IMAGE_PICKED_REQUEST_CODE)
        } else if (firstAttempt) {
            PermissionManager.getInstance().requestWriteStoragePermissions(this, "Permission Required", 5001)
        }
    }

    /**
     * Same permission pattern as pickProfileImage, with its own request code 5007 so
     * onRequestPermissionsResult can route the grant back here.
     */
    private fun pickWallpaper(firstAttempt: Boolean) {
        if (PermissionManager.getInstance().hasStorageAccess(applicationContext)) {
            val intent = Intent(this, MediaPickerActivity::class.java)
            intent.putExtra("IMAGE_NAME", wallpaperFileName)
            intent.putExtra("IS_WALLPAPER",true)
            startActivityForResult(intent, 6006)
        } else if (firstAttempt) {
            PermissionManager.getInstance().requestWriteStoragePermissions(this, "Permission Required", 5007)
        }
    }

    /**
     * Removes the profile image: resolves its path while profileImageName still holds the name,
     * then clears the name and the stored preference, deletes the file, hides the delete row and
     * shows the placeholder avatar. notifyRefresh(null) signals that no image is set. Any
     * exception is printed and the remaining steps are skipped.
     */
    private fun refreshAdState() {
        try {
            val imagePath = MediaFileManager.getInstance().getFilePath(profileImageName, null, MediaFileManager.Directory.PROFILE, false)
            profileImageName = null
            val prefs = PreferenceManager.getInstance()
            prefs.setProfilePic(null)
            MediaFileManager.deleteFileAtPath(imagePath)
            this.findViewById<View>(R.id.rlDeleteImage).visibility = View.GONE
            // Clearing the bitmap first keeps the old image from staying drawn when the resource
            // is set.
            this.findViewById<CircleImageView>(R.id.civProfilePic).setImageBitmap(null)
            this.findViewById<CircleImageView>(R.id.civProfilePic).setImageResource(AvatarPlaceholder.getPlaceholderResource(applicationContext))
            RefreshNotifier.getInstance().notifyRefresh(null)
            TriggerNotifier.getInstance().notifyTrigger()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setupListeners() {
        findViewById<View>(R.id.ibBack).setOnClickListener(this)
        findViewById<View>(R.id.rlTheme).setOnClickListener(this)
        findViewById<View>(R.id.rlEditImage).setOnClickListener(this)
        findViewById<View>(R.id.rlChangeWallpaper).setOnClickListener(this)
        findViewById<View>(R.id.rlResetWallpaper).setOnClickListener(this)
        findViewById<View>(R.id.rlChangeSplashBG).setOnClickListener(this)
        findViewById<View>(R.id.rlFontSize).setOnClickListener(this)
        findViewById<View>(R.id.rlTimeFormat).setOnClickListener(this)
        findViewById<View>(R.id.rlShowBothButton).setOnClickListener(this)
        findViewById<View>(R.id.rlDeleteImage).setOnClickListener(this)
        // The adapter's positions are the indices into DateFormatList.DATE_FORMATS, and those same
        // indices are what ChatSettingsStore2 stores.
        val adapter = ArrayAdapter(this,
                R.layout.layout_spinner_text, DateFormatList.DATE_FORMATS
        )
        findViewById<Spinner>(R.id.spDateFormat).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                try {
                    ChatSettingsStore2.getInstance().setDateFormatIndex(applicationContext, position)
                    TriggerNotifier.getInstance().notifyTrigger()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // The adapter is set before setSelection so that the stored index points into a populated
        // list.
        findViewById<Spinner>(R.id.spDateFormat).adapter = adapter
        findViewById<Spinner>(R.id.spDateFormat).setSelection(ChatSettingsStore2.getInstance().getDateFormatIndex(applicationContext))
    }

    /**
     * Confirmation before refreshAdState runs, because that step deletes the image file. The
     * dialog cannot be dismissed by tapping outside it, so the user must choose one of the two
     * buttons.
     */
    private fun showDeleteImageDialog() {
        val alertDialogBuilder = ThemedAlertDialogBuilder(this)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setMessage(R.string.are_you_sure_remove_profile_image)
        alertDialogBuilder.setPositiveButton(R.string.delete) { dialogInterface, which -> refreshAdState() }
        alertDialogBuilder.setNegativeButton(R.string.cancel, CancelClickListener)
        alertDialogBuilder.show()
    }

    private fun showResetWallpaperDialog() {
        val alertDialogBuilder = ThemedAlertDialogBuilder(this)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setMessage(R.string.are_you_sure_reset_wallpaper)
        alertDialogBuilder.setPositiveButton(R.string.reset) { dialogInterface, which -> resetWallpaper() }
        alertDialogBuilder.setNegativeButton(R.string.cancel, ResetCancelClickListener)
        alertDialogBuilder.show()
    }

    /**
     * Deletes wallpaper.png from the MEDIA directory and marks wallpaperChanged. Without storage
     * access nothing happens and the flag stays unchanged.
     */
    private fun resetWallpaper() {
        try {
            if (PermissionManager.getInstance().hasStorageAccess(applicationContext)) {
                if (PermissionManager.getInstance().hasStorageAccess(applicationContext)) {
                    val imagePath = MediaFileManager.getInstance().getFilePath(wallpaperFileName, null,
                            MediaFileManager.Directory.MEDIA, false)
                    MediaFileManager.deleteFileAtPath(imagePath)
                    wallpaperChanged = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * When the receive switch is on, the send-incoming button is hidden, and it is visible
     * otherwise. It is called on restore and on every toggle to keep the button in step with the
     * switch.
     */
    private fun updateSendIncomingVisibility() {
        val receiveButton = findViewById<Switch>(R.id.swReceiveButton)
        if (receiveButton.isChecked) {
            findViewById<View>(R.id.ibSendIncoming).visibility = View.GONE
        } else {
            findViewById<View>(R.id.ibSendIncoming).visibility = View.VISIBLE
        }
    }

    /**
     * Returns true only when the resolved file exists and is larger than 50 bytes. For example, a
     * 40-byte or missing file returns false and leaves the avatar and the delete row untouched. A
     * null name or empty path also returns false.
     */
    private fun loadProfileImage(): Boolean {
        try {
            val path = MediaFileManager.getInstance().getFilePath(profileImageName, null, MediaFileManager.Directory.PROFILE, false)
            if (!TextUtils.isEmpty(path)) {
                val file = File(path)
                if (file.exists() && file.length() > 50) {
                    this.findViewById<CircleImageView>(R.id.civProfilePic).setImageBitmap(null)
                    this.findViewById<CircleImageView>(R.id.civProfilePic).setImageURI(Uri.parse(path))
                    this.findViewById<View>(R.id.rlDeleteImage).visibility = View.VISIBLE
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Checks the radio buttons from WAITING to SEEN and stores the first checked one. If none is
     * checked, nothing is written.
     */
    private fun saveMessageStatus() {
        if (findViewById<RadioButton>(R.id.rbWaiting).isChecked) {
            ChatSettingsStore2.getInstance().setState(applicationContext, ConversationEntity.ReceiptStatus.WAITING)
        } else if (findViewById<RadioButton>(R.id.rbSent).isChecked) {
            ChatSettingsStore2.getInstance().setState(applicationContext, ConversationEntity.ReceiptStatus.SENT)
        } else if (findViewById<RadioButton>(R.id.rbDelivered).isChecked) {
            ChatSettingsStore2.getInstance().setState(applicationContext, ConversationEntity.ReceiptStatus.DELIVERED)
        } else if (findViewById<RadioButton>(R.id.rbSeen).isChecked) {
            ChatSettingsStore2.getInstance().setState(applicationContext, ConversationEntity.ReceiptStatus.SEEN)
        }
    }

    /**
     * Stored values are applied before the listeners are attached, so restoring the switch,
     * checkbox and radio group does not trigger writes or notifications.
     */
    private fun restoreSettings() {
        if (PermissionManager.getInstance().hasStorageAccess(this)) {
            // Without storage access the image is not read, and the default avatar from the layout
            // stays in place.
            loadProfileImage()
        }
        findViewById<Switch>(R.id.swReceiveButton).isChecked = ChatSettingsStore2.getInstance().isRealMode(applicationContext)
        findViewById<CheckBox>(R.id.cbTwentyFourHourTime).isChecked = ChatSettingsStore2.getInstance().isTwentyFourHourTime(applicationContext)
        updateSendIncomingVisibility()
        findViewById<Switch>(R.id.swReceiveButton).setOnCheckedChangeListener(this)
        findViewById<CheckBox>(R.id.cbTwentyFourHourTime).setOnCheckedChangeListener(this)
        val receiptStatus = ChatSettingsStore2.getInstance().getState(applicationContext)
        // A null status leaves every radio button unchecked.
        if (receiptStatus != null) {
            when (receiptStatus) {
                ConversationEntity.ReceiptStatus.WAITING -> findViewById<RadioButton>(R.id.rbWaiting).isChecked = true
                ConversationEntity.ReceiptStatus.SENT -> findViewById<RadioButton>(R.id.rbSent).isChecked = true
                ConversationEntity.ReceiptStatus.DELIVERED -> findViewById<RadioButton>(R.id.rbDelivered).isChecked = true
                ConversationEntity.ReceiptStatus.SEEN -> findViewById<RadioButton>(R.id.rbSeen).isChecked = true
            }
        }
        findViewById<RadioGroup>(R.id.rgStatus).setOnCheckedChangeListener(this)
        // The font size shown here is read again after a 6020 result in onActivityResult.
        findViewById<TextView>(R.id.tvFontSize).text = PreferenceManager.getInstance().getMsgFontSize().toString()
        if (ChatSettingsStore2.getInstance().isDarkMode(applicationContext)) {
            findViewById<TextView>(R.id.tvTheme).text = getString(R.string.dark)
        } else {
            findViewById<TextView>(R.id.tvTheme).text = getString(R.string.light)
        }
    }

    /**
     * Handles three request codes: 6004 for a profile image, 6006 for a wallpaper pick and 6020
     * for a font-size refresh. Any other code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == IMAGE_PICKED_REQUEST_CODE) {
            try {
                // The pick is accepted only if the result is OK and the new file passes
                // loadProfileImage's size check. Only then is the name saved and broadcast.
                if (resultCode == RESULT_OK && loadProfileImage()) {
                    PreferenceManager.getInstance().setProfilePic(profileImageName)
                    RefreshNotifier.getInstance().notifyRefresh(profileImageName)
                    TriggerNotifier.getInstance().notifyTrigger()
                } else {
                    // Puts back the stored name that pickProfileImage overwrote, so a cancelled
                    // pick does not leave a dangling name.
                    profileImageName = PreferenceManager.getInstance().getMyProfilePic()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (requestCode == 6006) {
                // Set regardless of resultCode, so even a cancelled wallpaper pick reports
                // RESULT_OK on back.
                wallpaperChanged = true

        } else if (requestCode == 6020) {
            this.findViewById<TextView>(R.id.tvFontSize).text = PreferenceManager.getInstance().getMsgFontSize().toString()
            wallpaperChanged = true
        }
    }

    /**
     * On the first press, if AdGate.isBannerAllowed returns true, the press is consumed and the
     * screen stays open, so a second press is needed to leave. RESULT_OK is set before super
     * finishes the activity, so the caller sees it.
     */
    override fun onBackPressed() {
        if( !backPressHandled ){
            backPressHandled = true
            if(AdGate.isBannerAllowed(this,false)){
                return
            }
        }
        if (wallpaperChanged) {
            this.setResult(RESULT_OK)
        }
        super.onBackPressed()
    }
    //CompoundButton Listener

    override fun onCheckedChanged(compoundButton: CompoundButton, state: Boolean) {
        // Both controls persist their new state at once. The receive switch also updates the
        // send-incoming button, and the 24-hour checkbox notifies listeners so displayed times can
        // be reformatted.
        when (compoundButton.id) {
            R.id.swReceiveButton -> {
                ChatSettingsStore2.getInstance().setRealMode(applicationContext, state)
                updateSendIncomingVisibility()
            }
            R.id.cbTwentyFourHourTime -> {
                ChatSettingsStore2.getInstance().setTwentyFourHourTime(applicationContext, state)
                TriggerNotifier.getInstance().notifyTrigger()
            }
        }
    }

    /**
     * The keyboard for etAppName is hidden before any action runs.
     */
    override fun onClick(view: View) {
        CommonUtils.hideKeyboard(this, findViewById<View>(R.id.etAppName) as EditText)
        when (view.id) {
            R.id.ibBack -> onBackPressed()
            R.id.rlChangeSplashBG -> ActivityNavigator.openSplashScreen(this, true)
            R.id.rlChangeWallpaper -> pickWallpaper(true)
            R.id.rlEditImage -> pickProfileImage(true)
            R.id.rlFontSize -> ActivityNavigator.openFontSettings(this)
            R.id.rlResetWallpaper -> showResetWallpaperDialog()
            R.id.rlDeleteImage -> showDeleteImageDialog()
            // performClick toggles the switch, which fires onCheckedChanged, so tapping the row
            // has the same effect as tapping the switch itself.
            R.id.rlShowBothButton -> findViewById<Switch>(R.id.swReceiveButton).performClick()
            R.id.rlTimeFormat -> findViewById<CheckBox>(R.id.cbTwentyFourHourTime).performClick()
            R.id.rlTheme -> {
                val builder = ThemedAlertDialogBuilder(this)
                builder.setTitle(R.string.choose_theme)
                val options = arrayOf(getString(R.string.light), getString(R.string.dark))
                // 1 is dark and 0 is light, matching the order of options and the isDarkMode check
                // in restoreSettings.
                val checkedItem: Int = if (ChatSettingsStore2.getInstance().isDarkMode(applicationContext)) 1 else 0
                // A mutable box lets the separate ThemeChoiceListener and the OK lambda share the
                // same current selection. It starts at the current theme, so pressing OK without
                // choosing a different option changes nothing.
                val selection = Ref.IntRef()
                selection.element = checkedItem
                builder.setSingleChoiceItems(options, checkedItem, ThemeChoiceListener(selection))
                // Acts only when the choice differs from the current theme. setDarkMode(true)
                // stores dark, false stores light, and openMain runs only after a real change.
                builder.setPositiveButton(R.string.ok) { _, _ ->
                    if (selection.element != checkedItem) {

                        when (selection.element) {
                            0 -> {
                                ChatSettingsStore2.getInstance().setDarkMode(applicationContext, false)
                            }
                            1 -> {
                                ChatSettingsStore2.getInstance().setDarkMode(applicationContext, true)
                            }
                        }//Light Theme
                        //Dark Theme
                        openMain()
                    }
                }
                // Cancel has no handler, so the selection is discarded and the theme stays as it
                // is.
                builder.setNegativeButton(R.string.cancel, null)
                builder.show()
            }
        }
    }

    /**
     * Copies the tapped option index, where 0 is light and 1 is dark, into the shared box. Nothing
     * is saved until OK is pressed.
     */
    private class ThemeChoiceListener(private val selection: Ref.IntRef): DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface?, i: Int) {
            selection.element = i
        }
    }

    /**
     * profileImageName must be set before restoreSettings, because loadProfileImage resolves the
     * path from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        profileImageName = PreferenceManager.getInstance().getMyProfilePic()
        setupListeners()
        restoreSettings()
    }

    /**
     * Retries the matching picker with firstAttempt false, whether or not the permission was
     * granted. Without access, the picker simply does nothing instead of asking again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            5001 -> pickProfileImage(false)
            5007 -> pickWallpaper(false)
        }
    }

    /**
     * Compares by identity with rgStatus, so only the status group saves a value.
     */
    override fun onCheckedChanged(radioGroup: RadioGroup, i: Int) {
        if (radioGroup === this.findViewById<View>(R.id.rgStatus)) {
            saveMessageStatus()
        }
    }

    companion object {
        /**
         * Request code for the profile image picker, matched in onActivityResult.
         */
        private const val IMAGE_PICKED_REQUEST_CODE = 6004
        /**
         * Does nothing. It only gives the delete dialog's Cancel button a handler.
         */
        private object CancelClickListener: DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, i: Int) {

            }
        }
        /**
         * No-op handler for the reset-wallpaper dialog's Cancel button, so cancelling leaves the
         * wallpaper file in place.
         */
        private object ResetCancelClickListener: DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, i: Int) {

            }
        }
    }
}
