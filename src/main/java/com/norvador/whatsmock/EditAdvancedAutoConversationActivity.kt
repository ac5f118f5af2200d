/*
 * Edits one AdvancedAutoConversationEntity taken from the launching intent, along with its trigger
 * words, and writes both back through DatabaseActions when the save button is pressed. onCreate
 * reads the extras and the tutorial flags, bindListeners wires the views, and populateViews copies
 * the entity into the form and into the incomingView preview bubble, whose refresh is posted to
 * run later. While the user edits, text watchers, radio listeners, pickers and dialog callbacks
 * update the form, the preview and shared state such as triggerCalendar, mediaPath,
 * selectedGroupMember and the two trigger word lists. saveConversation reads the form back into
 * the same entity, checks the trigger, and persists it; deletion, an empty text message and back
 * navigation each close the screen with their own cleanup. A chain of tooltip tutorials, tracked
 * by four flags mirrored in PreferenceHelper, advances through the TutorialListener callbacks.
 */
package com.norvador.whatsmock

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.core.content.ContextCompat
import com.norvador.whatsmock.analytics.ChatSettingsStore2
import com.norvador.whatsmock.analytics.PermissionManager
import com.norvador.whatsmock.analytics.TutorialHelper
import com.norvador.whatsmock.dialogs.EditTextDialog
import com.norvador.whatsmock.dialogs.GroupMembersDialog
import com.norvador.whatsmock.dialogs.ThemedAlertDialogBuilder
import com.norvador.whatsmock.helpers.ViewHelper
import com.norvador.whatsmock.models.AutoConversationSettings
import com.norvador.whatsmock.pro.R
import com.norvador.whatsmock.room.db.DatabaseActions
import com.norvador.whatsmock.room.entities.AdvancedAutoConversationEntity
import com.norvador.whatsmock.room.entities.AutoConversationTriggerWordEntity
import com.norvador.whatsmock.room.entities.ContactEntity
import com.norvador.whatsmock.room.entities.ConversationEntity
import com.norvador.whatsmock.room.entities.GroupMemberEntity
import com.norvador.whatsmock.utils.ActivityNavigator
import com.norvador.whatsmock.utils.CommonUtils
import com.norvador.whatsmock.utils.EmojiUtils
import com.norvador.whatsmock.utils.Logger
import com.norvador.whatsmock.utils.MediaFileManager
import com.norvador.whatsmock.utils.PreferenceHelper
import com.norvador.whatsmock.views.CustomTextView
import com.norvador.whatsmock.views.CustomTimePickerDialog
import com.bumptech.glide.Glide
import com.vanniktech.emoji.EmojiPopup
import kotlinx.android.synthetic.main.activity_edit_advanced_auto_conversation.*
import java.io.File
import java.util.ArrayList
import java.util.Calendar

/**
 * The activity implements every listener it needs, so it passes itself to views, radio buttons,
 * dialogs, time pickers and the tutorial helper, and each callback below handles one of those
 * sources.
 */
class EditAdvancedAutoConversationActivity : AdBaseActivity(), View.OnClickListener, TimePickerDialog.OnTimeSetListener, RadioGroup.OnCheckedChangeListener, GroupMembersDialog.GroupMemberSelectListener, CompoundButton.OnCheckedChangeListener, EditTextDialog.Listener, CustomTimePickerDialog.TimeSelectListener, TutorialHelper.TutorialListener {

    companion object {
        /**
         * The request code handed to EditTextDialog when a trigger word is added; onSubmitted
         * matches on the same value to tell that result apart.
         */
        private var requestCodeAddTriggerWord = 203
    }

    /**
     * The entity being edited. saveConversation writes the form values onto this same object
     * before handing it to the database layer, so it is changed in place rather than rebuilt.
     */
    private var conversation: AdvancedAutoConversationEntity? = null
    /**
     * saveConversation puts this same list reference into AutoConversationSettings, so words added
     * in onSubmitted and removed in onClick are what gets saved. It stays null when the intent has
     * no list, until the first word is added.
     */
    private var triggerWords: ArrayList<AutoConversationTriggerWordEntity>? = null
    /**
     * Holds removed words whose triggerWordId is above zero. saveConversation passes them to
     * saveTriggerWords before the conversation is saved.
     */
    private val mDeletedTriggerWords = ArrayList<AutoConversationTriggerWordEntity>()
    private var incomingView: View? = null
    private var groupMemberNameView: TextView? = null
    private var mediaImageView: ImageView? = null
    /**
     * File picked during this session that has not yet been moved into imageUrl; null means no new
     * pick. It is deleted on back, replaced on a second pick, and copied into imageUrl on save.
     */
    private var mediaPath: String? = null
    private var selectedGroupMember: GroupMemberEntity? = null
    private var isGroup: Boolean = false
    private var isAutoConversation: Boolean = false
    private lateinit var emojiPopup: EmojiPopup
    /**
     * Each flag is true while its tooltip is still due. onCreate sets them as the inverse of the
     * stored preference flags, and showNextTutorial clears them one at a time.
     */
    private var showMessageDelayTutorial = false
    private var showTypingDelayTutorial = false
    private var showAddTextTutorial = false
    private var showTriggerTimeTutorial = false
    /**
     * Resolved from theme attributes in populateViews; updateMessageViews reapplies
     * conversationTextColor each time the preview text is rebuilt.
     */
    private var conversationTextColor = 0
    private var conversationTimeTextColor = 0
    /**
     * Only hour, minute and second are set and read here. Until populateViews or a picker sets
     * them, they hold the moment the activity was created.
     */
    private val triggerCalendar = Calendar.getInstance()


    /**
     * Sets all four flags back to true and clears their stored preferences, so the next
     * showNextTutorial call replays the chain from the message delay tooltip.
     */
    private fun resetTutorials() {
        showMessageDelayTutorial = true
        showTypingDelayTutorial = true
        showAddTextTutorial = true
        showTriggerTimeTutorial = true
        PreferenceHelper.setFlag(applicationContext, "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_MESSAGE_DELAY", false)
        PreferenceHelper.setFlag(applicationContext, "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_TYPING_DURATION", false)
        PreferenceHelper.setFlag(applicationContext, "TUTORIAL_ADVANCED_AUTO_CONVERSATION_ADD_TEXT", false)
        PreferenceHelper.setFlag(applicationContext, "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_TIME", false)
    }

    /**
     * Copies the form into conversation in a fixed order: empty text check, trigger type and its
     * check, text, message type, video length, media file, delays, group sender. Then it saves and
     * closes. A failed trigger check shows a toast and returns, leaving the screen open with
     * nothing written.
     */
    private fun saveConversation() {
        val autoConversation = AutoConversationSettings()
        autoConversation.advancedEntity = conversation
        autoConversation.triggerWords = triggerWords

        // This check uses messageType as loaded, before it is recomputed further down. For a text
        // message with no text, refreshAdState deletes the stored entry and closes the screen
        // instead of saving.
        if (conversation?.messageType == ConversationEntity.MessageType.TEXT && TextUtils.isEmpty(etMessage.text.toString())) {
            refreshAdState()
            return
        }

        // The six trigger buttons sit in two radio groups, so each button is tested on its own. If
        // none is checked, for example an entry loaded with an IMAGE trigger (populateViews only
        // restores TIME and WORD), the type becomes UNDEFINED.
        if (rbTriggerByTime.isChecked) {
            conversation?.triggerType = AdvancedAutoConversationEntity.TriggerType.TIME
        } else if (rbTriggerByWord.isChecked) {
            conversation?.triggerType = AdvancedAutoConversationEntity.TriggerType.WORD
        } else if (rbTriggerByImage.isChecked) {
            conversation?.triggerType = AdvancedAutoConversationEntity.TriggerType.IMAGE
        } else if (rbTriggerByVideo.isChecked) {
            conversation?.triggerType = AdvancedAutoConversationEntity.TriggerType.VIDEO
        } else if (rbTriggerByMusic.isChecked) {
            conversation?.triggerType = AdvancedAutoConversationEntity.TriggerType.MUSIC
        } else if (rbTriggerByAudio.isChecked) {
            conversation?.triggerType = AdvancedAutoConversationEntity.TriggerType.AUDIO
        } else {
            conversation?.triggerType = AdvancedAutoConversationEntity.TriggerType.UNDEFINED
        }

        if (conversation?.triggerType == AdvancedAutoConversationEntity.TriggerType.WORD) {
            // The word trigger is checked by the number of rows shown in llTriggerWords, not by
            // the size of triggerWords.
            if (llTriggerWords.childCount <= 0) {
                Logger.showToast(applicationContext, getString(R.string.alert_add_atleast_one_trigger_word))
                return
            }
        } else if (conversation?.triggerType == AdvancedAutoConversationEntity.TriggerType.TIME) {
            if (TextUtils.isEmpty(tvTriggerTime.text)) {
                Logger.showToast(applicationContext, getString(R.string.alert_set_trigger_time))
                return
            }
            // triggerTime holds the trigger time as getSecondsOfDay of triggerCalendar, which
            // populateViews loads from the saved triggerTime and onTimeSet and onTimeSelected fill.
            conversation?.triggerTime = CommonUtils.getSecondsOfDay(triggerCalendar)
        }

        conversation?.data = etMessage.text.toString()

        // MUSIC, AUDIO, GIF and STICKER keep their loaded type. Every other message takes its type
        // from the media radios: rbImage gives IMAGE, rbVideo gives VIDEO, and anything else gives
        // TEXT.
        if (!(conversation?.messageType == ConversationEntity.MessageType.MUSIC
                        || conversation?.messageType == ConversationEntity.MessageType.AUDIO
                        || conversation?.messageType == ConversationEntity.MessageType.GIF
                        || conversation?.messageType == ConversationEntity.MessageType.STICKER)) {
            conversation?.messageType = getSelectedMediaType()
        }

        if (conversation?.messageType == ConversationEntity.MessageType.VIDEO) {
            // The play time is stored as typed or as filled in by the MediaStore lookup, for
            // example the text 01:25.
            conversation?.mediaLength = etPlayTime.text.toString()
        }

        // A newly picked file replaces the image or video. The old file named by imageUrl is
        // deleted from the subfolder keyed by refContactId before imageUrl points at the new one.
        // Without a new pick, the existing file is kept.
        if ((conversation?.messageType == ConversationEntity.MessageType.VIDEO
                        || conversation?.messageType == ConversationEntity.MessageType.IMAGE) && (mediaPath != null)) {
            MediaFileManager.getInstance().deleteFileInSubfolder(conversation?.imageUrl, conversation?.refContactId.toString(), MediaFileManager.Directory.MEDIA)
            conversation?.imageUrl = mediaPath
        }

        // The label has the form "N s". Splitting on a space and taking the first part gives the
        // number, so "12 s" becomes ["12", "s"], and then 12 is stored as the delay.
        if (!TextUtils.isEmpty(tvMessageDelay.text)) {
            if (conversation != null) {
                conversation?.setDelay(tvMessageDelay.text.toString().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].toLong())
            }
        }

        if (!TextUtils.isEmpty(tvTypingDelay.text)) {
            if (conversation != null) {
                // The typing delay label is parsed the same way and stored in typingDuration.
                conversation?.setTypingDuration(tvTypingDelay.text.toString().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].toLong())
            }
        }

        // In groups, groupMemberId carries the sender: the selected member's id (groupMemberId) for incoming
        // messages and -1 for outgoing ones. An incoming message with no member selected keeps its
        // current value.
        if (isGroup) {
            if (conversation?.direction == ConversationEntity.Direction.INCOMING) {
                if (selectedGroupMember != null) {
                    conversation?.groupMemberId = selectedGroupMember?.groupMemberId ?: 0L
                }
            } else {
                conversation?.groupMemberId = -1L
            }
        }

        // The removed words go out before the conversation model is saved, and only when at least
        // one stored word was removed.
        if (mDeletedTriggerWords.isNotEmpty()) {
            DatabaseActions.AutoConversationTriggerWordActions.saveTriggerWords(applicationContext, mDeletedTriggerWords)
        }
        DatabaseActions.AdvancedAutoConversationActions.saveAdvancedAutoConversationModel(applicationContext, autoConversation)

        // finish is called directly rather than onBackPressed, so the file in mediaPath, now
        // referenced by imageUrl, is not deleted.
        finish()
    }

    /**
     * Switches the preview bubble from text to an image for IMAGE, VIDEO, GIF and STICKER and
     * loads the stored imageUrl into it. Only IMAGE and VIDEO also show the reply button
     * container. Other types leave the bubble unchanged.
     */
    private fun setupMediaViews() {
        when {
            conversation?.messageType == ConversationEntity.MessageType.IMAGE || conversation?.messageType == ConversationEntity.MessageType.VIDEO -> {
                incomingView?.findViewById<TextView>(R.id.tvMessage)?.visibility = View.GONE
                mediaImageView = incomingView?.findViewById(R.id.rivImage)
                mediaImageView?.visibility = View.VISIBLE
                incomingView?.findViewById<View>(R.id.rlReplyButtonContainer)?.visibility = View.VISIBLE
                loadMediaPreview(conversation?.imageUrl)
            }
            conversation?.messageType == ConversationEntity.MessageType.GIF || conversation?.messageType == ConversationEntity.MessageType.STICKER -> {
                incomingView?.findViewById<TextView>(R.id.tvMessage)?.visibility = View.GONE
                mediaImageView = incomingView?.findViewById(R.id.rivImage)
                mediaImageView?.visibility = View.VISIBLE
                loadMediaPreview(conversation?.imageUrl)
            }
        }
    }

    /**
     * Shows at most one tooltip per call, in a fixed order: message delay, typing delay, add
     * trigger text, trigger time. Before a tooltip is shown, its flag is cleared and its
     * preference set to true, so it is not shown again. The last two are skipped unless their
     * trigger radio is checked.
     */
    private fun showNextTutorial() {
        if (showMessageDelayTutorial) {
            showMessageDelayTutorial = false
            PreferenceHelper.setFlag(applicationContext, "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_MESSAGE_DELAY", true)
            val str = getString(R.string.click_here_to_set_message_delay)
            showTooltip(str, tvMessageDelay, 30)
        } else if (showTypingDelayTutorial) {
            showTypingDelayTutorial = false
            PreferenceHelper.setFlag(applicationContext, "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_TYPING_DURATION", true)
            val str = getString(R.string.click_here_to_set_typing_duration)
            showTooltip(str, tvTypingDelay, 30)
        } else if (showAddTextTutorial && rbTriggerByWord.isChecked) {
            showAddTextTutorial = false
            PreferenceHelper.setFlag(applicationContext, "TUTORIAL_ADVANCED_AUTO_CONVERSATION_ADD_TEXT", true)
            val str = getString(R.string.click_here_to_add_trigger_texts)
            val maxTextCount = 5
            // The $1 marker in the string becomes 5, which matches the five-row cap that
            // addTriggerWord enforces by hiding the add button.
            val s = str.replace("$1", "$maxTextCount")
            showTooltip(s, addTriggerWord, 30)
        } else if (showTriggerTimeTutorial && rbTriggerByTime.isChecked) {
            showTriggerTimeTutorial = false
            PreferenceHelper.setFlag(applicationContext, "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_TIME", true)
            val str = getString(R.string.click_here_to_set_trigger_time)
            showTooltip(str, tvTriggerTime, 50)
        }
    }

    /**
     * Makes the preview visible and reapplies text, media and sender. It runs from the post queued
     * in populateViews.
     */
    private fun refreshViews() {
        incomingView?.visibility = View.VISIBLE
        updateMessageViews()
        updateMediaControls()
        updateGroupMemberName()
    }

    /**
     * Writes the selected member's name and color into both the preview bubble and the form label,
     * falling back to black when the color is null. With no member selected, both keep their
     * layout state.
     */
    private fun updateGroupMemberName() {
        if (selectedGroupMember == null)
            return
        groupMemberNameView?.text = selectedGroupMember?.name
        tvSelectedGroupMemberName.text = selectedGroupMember?.name
        groupMemberNameView?.setTextColor(selectedGroupMember?.color ?: Color.BLACK)
        tvSelectedGroupMemberName.setTextColor(selectedGroupMember?.color ?: Color.BLACK)
        groupMemberNameView?.visibility = View.VISIBLE
        tvSelectedGroupMemberName.visibility = View.VISIBLE
    }

    /**
     * Only acts once incomingView exists. rbImage hides the video overlays and the length input;
     * rbVideo shows them and copies etPlayTime into the overlay text. With neither checked, the
     * overlays are not touched.
     */
    private fun updateMediaControls() {
        if (incomingView == null) {
            return
        }
        val tvVideoPlayTime = incomingView!!.findViewById<TextView>(R.id.tvVideoPlayTime)
        val rlVideoPlay = incomingView!!.findViewById<RelativeLayout>(R.id.rlVideoPlay)
        val rlVideoTimeOverlay = incomingView!!.findViewById<View>(R.id.rlVideoTimeOverlay)
        if (conversation?.messageType == ConversationEntity.MessageType.IMAGE || conversation?.messageType == ConversationEntity.MessageType.VIDEO) {
            mediaImageView?.visibility = View.VISIBLE
            incomingView!!.findViewById<View>(R.id.rlReplyButtonContainer)?.visibility = View.VISIBLE
        }

        if (rbImage.isChecked) {
            tvVideoPlayTime?.visibility = View.GONE
            rlVideoPlay?.visibility = View.GONE
            rlVideoTimeOverlay?.visibility = View.GONE
            llVideoLengthContainer.visibility = View.GONE
        } else if (rbVideo.isChecked) {
            tvVideoPlayTime?.visibility = View.VISIBLE
            rlVideoPlay?.visibility = View.VISIBLE
            rlVideoTimeOverlay?.visibility = View.VISIBLE
            llVideoLengthContainer.visibility = View.VISIBLE
            tvVideoPlayTime?.text = etPlayTime.text
        }
    }

    /**
     * Rebuilds the preview text from etMessage on every edit. A text message always gets the
     * placeholder, so empty text shows only the spacing string. Other types show the text under
     * the media, or hide it and center the image container when the text is empty.
     */
    private fun updateMessageViews() {
        val message = if (TextUtils.isEmpty(etMessage.text))
            null
        else
            etMessage.text.toString()

        if (incomingView == null) {
            return
        }
        val tvMessage: CustomTextView? = incomingView!!.findViewById(R.id.tvMessage)
        // Style 0 is Typeface.NORMAL, which keeps the current typeface but resets its style.
        tvMessage?.setTypeface(tvMessage.typeface, 0)
        tvMessage?.setTextColor(conversationTextColor)
        etMessage.visibility = View.VISIBLE
        if (conversation?.messageType == ConversationEntity.MessageType.TEXT) {
            val placeholder = buildMessagePlaceholder()
            tvMessage?.setEmojiSize(EmojiUtils.getEmojiSize(applicationContext, message))
            tvMessage?.text = placeholder
        } else {
            val rlImageContainer = incomingView!!.findViewById<RelativeLayout>(R.id.rlImageContainer)
            if (etMessage.text != null && etMessage.text!!.isNotEmpty()) {
                val placeholder = buildMessagePlaceholder()
                tvMessage?.setEmojiSize(EmojiUtils.getEmojiSize(applicationContext, message))
                tvMessage?.text = placeholder
                tvMessage?.visibility = View.VISIBLE
                ViewHelper.setCentered(rlImageContainer, false)
            } else {
                tvMessage?.visibility = View.GONE
                tvMessage?.text = ""
                ViewHelper.setCentered(rlImageContainer, true)
            }
        }
    }

    /**
     * Resolves bubble and text colors from the theme, using fallbacks when an attribute is
     * missing. It then fills the form from conversation and attaches the media and text watchers.
     * The order matters: values are restored first and listeners attached afterwards, so restoring
     * does not fire them.
     */
    private fun populateViews() {
        val sentBalloonId: Int
        val typedValue = TypedValue()
        // With resolveRefs set to true, typedValue.resourceId gives the drawable the theme points
        // to. R.drawable.balloon_incoming_normal is the fallback.
        val resolved = theme.resolveAttribute(R.attr.chatBubbleIncomingNormal, typedValue, true)
        sentBalloonId = if (resolved) typedValue.resourceId else R.drawable.balloon_incoming_normal

        val typedValue2 = TypedValue()
        val resolved2 = theme.resolveAttribute(R.attr.conversationTextColor, typedValue2, true)
        if (resolved2) {
            conversationTextColor = typedValue2.data
        } else {
            conversationTextColor = ContextCompat.getColor(applicationContext, R.color.black)
        }

        val typedValue3 = TypedValue()
        val resolved3 = theme.resolveAttribute(R.attr.conversationTimeTextColor, typedValue3, true)
        if (resolved3) {
            conversationTimeTextColor = typedValue3.data
        } else {
            conversationTimeTextColor = ContextCompat.getColor(applicationContext, R.color.conversation_time_color)
        }

        incomingView?.findViewById<View>(R.id.rlConversationContainer)?.setBackgroundResource(sentBalloonId)
        (incomingView?.findViewById<View>(R.id.tvMessage) as? TextView)?.setTextColor(conversationTextColor)
        (incomingView?.findViewById<View>(R.id.tvTime) as? TextView)?.setTextColor(conversationTimeTextColor)

        if (!TextUtils.isEmpty(conversation?.data)) {
            // The text is appended before the watcher is added below, so this does not call
            // updateMessageViews; the posted refresh draws the preview instead.
            etMessage.append(conversation?.data)
        }

        if (conversation?.messageType == ConversationEntity.MessageType.VIDEO) {
            // The preview image is made clickable so onClick can open the media picker again for a
            // replacement.
            incomingView?.findViewById<View>(R.id.rivImage)?.setOnClickListener(this)

            // This is set before rgMediaType gets its listener, so restoring the selection does
            // not run the MediaStore duration lookup in onCheckedChanged.
            rbVideo.isChecked = true
            if (conversation?.mediaLength != null) {
                etPlayTime.setText(conversation?.mediaLength)
            }
        } else if (conversation?.messageType == ConversationEntity.MessageType.IMAGE) {
            incomingView?.findViewById<View>(R.id.rivImage)?.setOnClickListener(this)

            rbImage?.isChecked = true
        } else if (conversation?.messageType == ConversationEntity.MessageType.MUSIC) {
            rlMessageContainer.visibility = View.GONE
            rlAudioImageContainer.visibility = View.VISIBLE
            rlPreviewContainer.visibility = View.GONE
        } else if (conversation?.messageType == ConversationEntity.MessageType.AUDIO) {
            rlMessageContainer.visibility = View.GONE
            rlAudioImageContainer.visibility = View.VISIBLE
            rlPreviewContainer.visibility = View.GONE
            // For AUDIO the typing delay row is relabelled as the recording delay; the stored
            // value is still typingDuration.
            tvTypingDelayLabel.text = getString(R.string.recording_delay)
        } else if (conversation?.messageType == ConversationEntity.MessageType.GIF
                || conversation?.messageType == ConversationEntity.MessageType.STICKER) {
            rlMessageContainer.visibility = View.GONE
            rlPreviewContainer.visibility = View.VISIBLE
        }

        // The saved value is seconds of the day, split back into clock fields. For example, 52215
        // gives 52215 / 3600 = 14 hours, 1815 / 60 = 30 minutes and 52215 % 60 = 15 seconds.
        if (conversation?.triggerTime != null) {
            tvTriggerTime.text = CommonUtils.formatDuration(conversation?.triggerTime ?: 0L)
            val savedSeconds = (conversation?.triggerTime ?: 0L).toInt()
            triggerCalendar[Calendar.HOUR_OF_DAY] = savedSeconds / 3600
            triggerCalendar[Calendar.MINUTE] = (savedSeconds % 3600) / 60
            triggerCalendar[Calendar.SECOND] = savedSeconds % 60
        }

        // Posting defers the refresh until the rest of populateViews and onCreate have run, so the
        // radio states and text set below are in place when the preview is drawn.
        incomingView?.post {
            refreshViews()
            updateMessageViews()
            if (conversation?.messageType == ConversationEntity.MessageType.VIDEO || conversation?.messageType == ConversationEntity.MessageType.IMAGE) {
                updateMediaControls()
                val rlMediaContainer = findViewById<RelativeLayout>(R.id.rlMediaContainer)
                rlMediaContainer.visibility = View.VISIBLE
            }
        }
        rgMediaType.setOnCheckedChangeListener(this)
        etMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                updateMessageViews()
            }
        })
        etPlayTime.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                updateMediaControls()
            }
        })

        // bindListeners has already attached the trigger listener, so checking the button here
        // also shows its container. No other trigger type is restored.
        if (conversation?.triggerType == AdvancedAutoConversationEntity.TriggerType.TIME) {
            rbTriggerByTime.isChecked = true
        } else if (conversation?.triggerType == AdvancedAutoConversationEntity.TriggerType.WORD) {
            rbTriggerByWord.isChecked = true
        }

        // Each saved word becomes a row. addTriggerWordView hides the add button once five rows
        // exist.
        triggerWords?.let {
            for (word in it) {
                addTriggerWordView(word)
            }
        }

        // The labels are written as "N s", the form that the delay pickers and saveConversation
        // parse back.
        tvTypingDelay.text = conversation?.typingDuration.toString() + " s"
        tvMessageDelay.text = conversation?.delay.toString() + " s"

        setupMediaViews()
    }

    /**
     * rbImage wins over rbVideo. With neither checked, the type is TEXT.
     */
    private fun getSelectedMediaType() = when {
        rbImage.isChecked -> ConversationEntity.MessageType.IMAGE
        rbVideo.isChecked -> ConversationEntity.MessageType.VIDEO
        else -> ConversationEntity.MessageType.TEXT
    }

    /**
     * refContactId is passed as SUB_DIR, the same value this screen uses as the media subfolder
     * everywhere.
     */
    private fun buildMediaBundle(): Bundle {
        val args = Bundle()
        args.putString("SUB_DIR", conversation?.refContactId.toString())
        return args
    }

    /**
     * The resource string is appended after the typed text, and isTwentyFourHourTime decides which of the
     * two strings is used. With empty text, only the resource string is returned.
     */
    private fun buildMessagePlaceholder(): String {
        var placeholder: String = if (ChatSettingsStore2.getInstance().isTwentyFourHourTime(applicationContext)) {
            getString(R.string.long_space)
        } else {
            getString(R.string.long_space_with_am_pm)
        }

        if (!TextUtils.isEmpty(etMessage.text)) {
            placeholder = etMessage.text.toString() + placeholder
        }
        return placeholder
    }

    /**
     * A 6003 result hands the returned extra to handleImagePicked. A 1004 result opens the media
     * picker only if storage access is now granted. A 6016 result turns the returned contacts into
     * group members, as described below. Other request codes and non-OK results do nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            6003 -> if (resultCode == RESULT_OK) {
                handleImagePicked(data)
            }
            1004 -> {
                if (resultCode == RESULT_OK && PermissionManager.getInstance().hasStorageAccess(applicationContext)) {
                    ActivityNavigator.openMediaPicker(this, buildMediaBundle())
                }
            }
            // Each returned contact becomes a group member with its profilePic, a random color,
            // which updateGroupMemberName uses as the name color, and
            // refContactId (the group), or 0, goes to contactId.
            6016 -> {
                if (resultCode == RESULT_OK && data != null) {
                    val members = data.getParcelableArrayListExtra<ContactEntity>("CONTACTS")
                    if (members != null) {
                        val newMembers = ArrayList<GroupMemberEntity>()
                        for (contact in members) {
                            val newMember = GroupMemberEntity()
                            newMember.name = contact.displayName
                            newMember.profilePic = contact.profilePic
                            newMember.color = CommonUtils.randomColor()
                            newMember.memberFromContactId = contact.contactId
                            newMember.contactId = conversation?.refContactId ?: 0L
                            newMembers.add(newMember)
                        }
                        // The new members are only saved; none of them becomes selectedGroupMember
                        // here.
                        saveGroupMembers(newMembers)
                    }
                }
            }
        }
    }

    /**
     * Deletes a file picked in this session but not saved, so cancelling leaves the stored
     * imageUrl file in place. The back button in the layout also comes through here.
     */
    override fun onBackPressed() {
        if (mediaPath != null) {
            MediaFileManager.getInstance().deleteFileInSubfolder(mediaPath, conversation?.refContactId.toString(), MediaFileManager.Directory.MEDIA)
        }
        super.onBackPressed()
    }

    /**
     * Switching media type looks up the duration of conversation.videoUri in MediaStore and writes it
     * to etPlayTime, whose watcher then refreshes the media controls. If the cursor is null or
     * reading fails, duration stays 0 and that formatted value is written. Without a url, the
     * controls are refreshed directly.
     */
    override fun onCheckedChanged(radioGroup: RadioGroup, checkId: Int) {
        if (radioGroup === rgMediaType) {
            if (conversation?.videoUri != null) {
                try {
                    val projection = arrayOf(MediaStore.Video.VideoColumns.DURATION)
                    var duration: Long = 0
                    // A failure in Uri.parse or in the query itself is caught by the outer try
                    // before setText is reached, so etPlayTime keeps its old text and the controls
                    // are not refreshed.
                    val cr: Cursor? = contentResolver.query(Uri.parse(conversation!!.videoUri), projection, null, null, null)
                    if (cr != null) {
                        try {
                            cr.moveToFirst()
                            val durationColIndex = cr.getColumnIndex(projection[0])
                            duration = cr.getLong(durationColIndex)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } finally {
                            cr.close()
                        }
                    }
                    val videoDuration = EmojiUtils.formatDurationMmSs(duration)
                    etPlayTime.setText(videoDuration)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                updateMediaControls()
            }
        }
    }

    /**
     * The keyboard is hidden for every click before the view id is dispatched.
     */
    override fun onClick(v: View) {
        CommonUtils.hideKeyboard(this, v)
        when (v.id) {
            R.id.addTriggerWord -> {
                EditTextDialog.newInstance(requestCodeAddTriggerWord, getString(R.string.add_trigger_word), "", getString(R.string.trigger_word), null, false, this)
                        .show(supportFragmentManager, "AddTriggerWordDialog")
            }
            R.id.ivRemoveTriggerWord -> {
                // The remove icon carries two tags: the plain tag is its row view, set in
                // addTriggerWordView, and R.id.trigger_word holds the word entity.
                val wordView = v.tag as View
                llTriggerWords.removeView(wordView)
                if (v.getTag(R.id.trigger_word) is AutoConversationTriggerWordEntity) {
                    val item = v.getTag(R.id.trigger_word) as AutoConversationTriggerWordEntity
                    // Only words with a positive triggerWordId are queued for saveConversation.
                    // Others are just dropped from triggerWords.
                    if (item.triggerWordId > 0) {
                        mDeletedTriggerWords.add(item)
                    }
                    triggerWords?.remove(item)
                }
                // After a removal the row count is under five again, so the add button comes back.
                if (llTriggerWords.childCount >= 5) {
                    addTriggerWord.visibility = View.GONE
                } else {
                    addTriggerWord.visibility = View.VISIBLE
                }
            }
            R.id.ibDelete -> {
                confirmDelete()
            }
            R.id.ibBack -> {
                onBackPressed()
            }
            R.id.rlTypingDelay -> {
                showTypingDelayPicker()
            }
            R.id.rlMessageDelay -> {
                showMessageDelayPicker()
            }
            R.id.rlTriggerTimeContainer -> {
                val calendar = Calendar.getInstance()
                // The picker starts at the current clock time, not at the saved trigger time held
                // in triggerCalendar.
                CustomTimePickerDialog(this, this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), true).show()
            }
            R.id.ibSave -> {
                saveConversation()
            }
            R.id.tvSelectedGroupMemberName -> {
                if (isGroup) {
                    showGroupMemberPicker()
                }
            }
            R.id.ibEmojiButton -> {
                // emojiPopup is the lateinit built in bindListeners, which onCreate runs before
                // any click can arrive.
                EmojiUtils.toggleEmojiKeyboard(this, emojiPopup, rootView, etMessage)
            }
            R.id.rivImage -> {
                ActivityNavigator.openMediaPicker(
                        this,
                        buildMediaBundle()
                )
            }
            R.id.ibMore -> {
                showOptionsMenu(v)
            }
        }
    }

    /**
     * Reads the extras, binds views, fills the form, then starts the tutorial chain. bindListeners
     * must run before populateViews, because populateViews needs incomingView and relies on the
     * trigger listeners being attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_advanced_auto_conversation)

        // The stored flag is true once a tooltip has been shown, so a flag that was never set
        // makes the tooltip due.
        showMessageDelayTutorial = !PreferenceHelper.getFlag(applicationContext, "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_MESSAGE_DELAY")
        showTypingDelayTutorial = !PreferenceHelper.getFlag(applicationContext, "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_TYPING_DURATION")
        showAddTextTutorial = !PreferenceHelper.getFlag(applicationContext, "TUTORIAL_ADVANCED_AUTO_CONVERSATION_ADD_TEXT")
        showTriggerTimeTutorial = !PreferenceHelper.getFlag(applicationContext, "TUTORIAL_ADVANCED_AUTO_CONVERSATION_SET_TIME")

        val intent = intent
        if (intent != null) {
            if (intent.hasExtra("CONVERSATION")) {
                conversation = intent.getParcelableExtra("CONVERSATION")
            }
            if (intent.hasExtra("TRIGGER_WORDS_LIST")) {
                triggerWords = intent.getParcelableArrayListExtra("TRIGGER_WORDS_LIST")
            }
            if (intent.hasExtra("IS_GROUP")) {
                isGroup = intent.getBooleanExtra("IS_GROUP", false)
            }
            if (intent.hasExtra("IS_AUTO_CONVERSATION")) {
                isAutoConversation = intent.getBooleanExtra("IS_AUTO_CONVERSATION", false)
            }
            // GROUP_MEMBER is only read in group mode, so outside a group selectedGroupMember
            // stays null.
            if (isGroup && intent.hasExtra("GROUP_MEMBER")) {
                selectedGroupMember = intent.getParcelableExtra("GROUP_MEMBER")
            }
        }
        if (conversation == null) {
            Logger.passThrough(applicationContext, "Cannot edit empty conversationEntity...")
            finish()
        }
        bindListeners()
        populateViews()

        // Shows the first due tooltip. The others follow through the TutorialListener callbacks.
        showNextTutorial()
    }

    /**
     * Looks up the preview bubble and its member name view, and registers this activity on every
     * clickable control and trigger radio. It also hides the time row for auto conversations and
     * the sender row outside groups.
     */
    private fun bindListeners() {
        incomingView = findViewById(R.id.viewIncoming)
        groupMemberNameView = incomingView?.findViewById(R.id.tvGroupMemberName)
        rlTriggerTimeContainer.setOnClickListener(this)
        rlMessageDelay.setOnClickListener(this)
        rlTypingDelay.setOnClickListener(this)
        ibDelete.setOnClickListener(this)
        ibBack.setOnClickListener(this)
        ibSave.setOnClickListener(this)
        addTriggerWord.setOnClickListener(this)
        tvSelectedGroupMemberName.setOnClickListener(this)
        ibEmojiButton.setOnClickListener(this)
        ibMore.setOnClickListener(this)
        rbTriggerByWord.setOnCheckedChangeListener(this)
        rbTriggerByTime.setOnCheckedChangeListener(this)
        rbTriggerByImage.setOnCheckedChangeListener(this)
        rbTriggerByVideo.setOnCheckedChangeListener(this)
        rbTriggerByAudio.setOnCheckedChangeListener(this)
        rbTriggerByMusic.setOnCheckedChangeListener(this)

        // The popup is tied to rootView and bound to etMessage; onClick toggles it through
        // EmojiUtils.
        val emojiPopupBuilder = EmojiPopup.Builder.fromRootView(rootView)
        emojiPopup = emojiPopupBuilder.build(etMessage)

        if (isAutoConversation) {
            rlTimeContainer.visibility = View.GONE
        }
        if (!isGroup) {
            llMessageFromContainer.visibility = View.GONE
        }
    }

    /**
     * Opens a non-cancelable member list for conversation with request code 1. The choice comes
     * back through onMemberSelected.
     */
    private fun showGroupMemberPicker() {
        val dialog = GroupMembersDialog.newInstance(1, conversation, false, this)
        dialog.isCancelable = false
        dialog.show(supportFragmentManager, GroupMembersDialog::class.java.simpleName)
    }

    /**
     * The picker allows 1 to 100 and starts from the number in the label. OK writes the value back
     * as "N s", for example 7 becomes "7 s", which saveConversation later parses into the delay.
     * Cancel leaves the label unchanged.
     */
    private fun showMessageDelayPicker() {
        val dialogBuilder = ThemedAlertDialogBuilder(this)

        val numberPicker = NumberPicker(this)
        dialogBuilder.setTitle(R.string.message_delay)
        numberPicker.minValue = 1
        numberPicker.maxValue = 100
        val delay = tvMessageDelay.text.toString().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].toInt()
        numberPicker.value = delay
        dialogBuilder.setView(numberPicker)
        dialogBuilder.setPositiveButton(R.string.ok) { _, _ ->
            tvMessageDelay.text = "${numberPicker.value} s"
        }
        dialogBuilder.setNegativeButton(R.string.cancel, null)
        dialogBuilder.show()
    }

    /**
     * Same as the message delay picker, but for tvTypingDelay; saveConversation stores the result
     * as typingDuration.
     */
    private fun showTypingDelayPicker() {
        val dialogBuilder = ThemedAlertDialogBuilder(this)

        val numberPicker = NumberPicker(this)
        dialogBuilder.setTitle(R.string.typing_delay)
        numberPicker.minValue = 1
        numberPicker.maxValue = 100
        val delay = tvTypingDelay.text.toString().split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].toInt()
        numberPicker.value = delay
        dialogBuilder.setView(numberPicker)
        dialogBuilder.setPositiveButton(R.string.ok) { _, _ ->
            tvTypingDelay.text = "${numberPicker.value} s"
        }
        dialogBuilder.setNegativeButton(R.string.cancel, null)
        dialogBuilder.show()
    }

    /**
     * Yes runs refreshAdState, which deletes the entry and closes the screen. No does nothing
     * beyond closing the dialog.
     */
    private fun confirmDelete() {
        val dialogBuilder = ThemedAlertDialogBuilder(this)
        dialogBuilder.setCancelable(true)
        dialogBuilder.setTitle(R.string.remove_conversation)
        dialogBuilder.setMessage(R.string.are_you_sure)
        dialogBuilder.setPositiveButton(R.string.yes) { _, _ -> refreshAdState() }
        dialogBuilder.setNegativeButton(R.string.no, DoNothingClickListener())
        dialogBuilder.show()
    }

    /**
     * Used as the negative button listener; its empty body means the button only closes the
     * dialog.
     */
    private class DoNothingClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {

        }
    }

    /**
     * Deletes conversation from the database and closes the screen. It is called from the delete
     * confirmation and from saving a text message with no text.
     */
    private fun refreshAdState() {
        DatabaseActions.AdvancedAutoConversationActions.deleteAdvancedAutoConversation(applicationContext, conversation)
        finish()
    }

    /**
     * Sets only hour and minute, so the seconds keep their earlier value. The label uses
     * formatTime, while populateViews and onTimeSelected use formatDuration.
     */
    override fun onTimeSet(view: TimePicker, hour: Int, minute: Int) {
        triggerCalendar[Calendar.HOUR_OF_DAY] = hour
        triggerCalendar[Calendar.MINUTE] = minute
        tvTriggerTime.text = CommonUtils.formatTime(applicationContext, triggerCalendar.time)
    }

    /**
     * The path is resolved inside the subfolder keyed by refContactId. An empty result leaves the
     * image untouched, and a file that is not a valid image shows the placeholder. Glide errors
     * are caught and only printed.
     */
    private fun loadMediaPreview(path: String?) {
        val displayPath = MediaFileManager.getInstance().getFilePath(path, conversation?.refContactId.toString(), MediaFileManager.Directory.MEDIA, false)
        if (!TextUtils.isEmpty(displayPath)) {
            if (MediaFileManager.isValidImage(mediaImageView, displayPath)) {
                try {
                    val imageView = mediaImageView
                    if (imageView != null) {
                        Glide.with(imageView.context).load(File(displayPath)).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).apply(com.bumptech.glide.request.RequestOptions().skipMemoryCache(true).placeholder(R.drawable.conversation_placeholder).centerCrop()).into(imageView)
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }

            } else {
                mediaImageView?.setImageResource(R.drawable.conversation_placeholder)
            }
        }
    }

    /**
     * Shows the new file first, then deletes any earlier pick from this session. For example,
     * picking a.jpg and then b.jpg deletes a.jpg and leaves mediaPath as b.jpg. The saved imageUrl
     * file stays until saveConversation replaces it.
     */
    private fun handleImagePicked(data: Intent?) {
        val path = data?.getStringExtra("IMAGE_NAME")
        if (path != null) {
            loadMediaPreview(path)
            if (mediaPath != null) {
                MediaFileManager.getInstance().deleteFileInSubfolder(mediaPath, conversation?.refContactId.toString(), MediaFileManager.Directory.MEDIA)
            }
            mediaPath = path
        }
    }

    /**
     * A tap on the target, the outer circle or a cancel each advances the tooltip chain. A long
     * press does not.
     */
    override fun onTargetClick(view: View?) {
        showNextTutorial()
    }

    override fun onOuterCircleClick(view: View?) {
        showNextTutorial()
    }

    override fun onTargetCancel(view: View?) {
        showNextTutorial()
    }

    override fun onTargetLongClick(view: View?) {

    }

    /**
     * Passes this activity as the listener, so dismissing one tooltip triggers the next
     * showNextTutorial call.
     */
    private fun showTooltip(str: String, view: View, outerRadius: Int) {
        TutorialHelper.getInstance().showTargetWithRadius(this, view, str, "",
                true, false, true, outerRadius, this)
    }

    /**
     * A null word is ignored. Otherwise the word gets a row with a remove icon wired to onClick,
     * and the add button is hidden once the list reaches five rows.
     */
    private fun addTriggerWordView(triggerWord: AutoConversationTriggerWordEntity?) {
        if (triggerWord != null) {
            // The row is inflated with no parent and gets its layout params when addView attaches
            // it to llTriggerWords.
            val v = LayoutInflater.from(this).inflate(R.layout.layout_trigger_word, null)
            val tvWord: TextView = v.findViewById(R.id.tvWord)
            val ivRemove: ImageView = v.findViewById(R.id.ivRemoveTriggerWord)
            tvWord.text = triggerWord.word
            ivRemove.tag = v
            ivRemove.setTag(R.id.trigger_word, triggerWord)
            ivRemove.setOnClickListener(this)
            llTriggerWords.addView(v)
            if (llTriggerWords.childCount >= 5) {
                addTriggerWord.visibility = View.GONE
            } else {
                addTriggerWord.visibility = View.VISIBLE
            }
        }
    }

    /**
     * true clears rgTriggerType and false clears rgTriggerType2. Word, image and audio clear the
     * second group, while time, video and music clear the first, so only one of the six stays
     * checked.
     */
    private fun clearTriggerTypeChecks(isTopRG: Boolean) {
        if (isTopRG) {
            rgTriggerType.clearCheck()
        } else {
            rgTriggerType2.clearCheck()
        }
    }


    /**
     * Hides both trigger detail containers and then shows only the one for the checked button.
     * Word and time may also advance their tutorial; image, video, audio and music show a toast
     * instead.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Clearing the other group fires this callback with isChecked false for the unchecked
        // button; this guard ignores that call.
        if (isChecked) {
            rlTriggerWordContainer.visibility = View.GONE
            rlTriggerTimeContainer.visibility = View.GONE
            if (buttonView.id == R.id.rbTriggerByWord) {
                rlTriggerWordContainer.visibility = View.VISIBLE
                clearTriggerTypeChecks(false)
                if (showAddTextTutorial) {
                    showNextTutorial()
                }
            } else if (buttonView.id == R.id.rbTriggerByTime) {
                rlTriggerTimeContainer.visibility = View.VISIBLE
                clearTriggerTypeChecks(true)
                if (showTriggerTimeTutorial) {
                    showNextTutorial()
                }
            } else if (buttonView.id == R.id.rbTriggerByImage) {
                clearTriggerTypeChecks(false)
                Logger.showToast(applicationContext, getString(R.string.message_will_be_triggered_by_an_image))
            } else if (buttonView.id == R.id.rbTriggerByVideo) {
                clearTriggerTypeChecks(true)
                Logger.showToast(applicationContext, getString(R.string.message_will_be_triggered_by_a_video))
            } else if (buttonView.id == R.id.rbTriggerByAudio) {
                clearTriggerTypeChecks(false)
                Logger.showToast(applicationContext, getString(R.string.message_will_be_triggered_by_an_audio))
            } else if (buttonView.id == R.id.rbTriggerByMusic) {
                clearTriggerTypeChecks(true)
                Logger.showToast(applicationContext, getString(R.string.message_will_be_triggered_by_a_music))
            }
        }
    }


    /**
     * Builds the popup from appcompat's MenuBuilder and MenuPopupHelper so icons are forced on.
     * Any exception is swallowed, and the menu is then simply not shown.
     */
    private fun showOptionsMenu(anchorView: View) {
        try {
            val popupMenu = MenuBuilder(this)
            val inflater = MenuInflater(this)
            inflater.inflate(R.menu.edit_advanced_auto_conversation_options_menu, popupMenu)
            val menuHelper = MenuPopupHelper(this, popupMenu, anchorView)
            menuHelper.setForceShowIcon(true)
            popupMenu.setCallback(object : MenuBuilder.Callback {
                override fun onMenuModeChange(menu: MenuBuilder) {

                }

                override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                    // Only the show-tutorial item is handled: it resets every flag and starts the
                    // chain again. Returning false for other items leaves them unhandled.
                    return when (item.itemId) {
                        R.id.optShowTut -> {
                            resetTutorials()
                            showNextTutorial()
                            true
                        }
                        else -> false
                    }
                }

            })
            menuHelper.show()
        } catch (e: Exception) {
            //ignored
        }
    }

    /**
     * A null list is ignored; otherwise every member is written through GroupMemberActions.
     */
    fun saveGroupMembers(newMembers: ArrayList<GroupMemberEntity>?) {
        if (newMembers != null) {
            DatabaseActions.GroupMemberActions.saveGroupMembers(applicationContext, newMembers)
        }
    }

    /**
     * The three values, whatever their parameter names, go into hour, minute and second. The label
     * then shows their seconds of the day through formatDuration, the same format populateViews
     * uses.
     */
    override fun onTimeSelected(timePicker: com.norvador.whatsmock.views.TimePicker?, year: Int, month: Int, day: Int) {
        triggerCalendar[Calendar.HOUR_OF_DAY] = year
        triggerCalendar[Calendar.MINUTE] = month
        triggerCalendar[Calendar.SECOND] = day
        tvTriggerTime.text = CommonUtils.formatDuration(CommonUtils.getSecondsOfDay(triggerCalendar))
    }

    /**
     * Stores the chosen member for saveConversation and refreshes both name labels.
     * groupConversation is not used.
     */
    override fun onMemberSelected(requestCode: Int, selateMember: GroupMemberEntity, groupConversation: ConversationEntity) {
        selectedGroupMember = selateMember
        updateGroupMemberName()
    }

    override fun onCancelled(requestCode: Int) {

    }

    /**
     * Only the add-trigger-word request is handled: the typed text, which may be null, becomes a
     * new entity. It is added to triggerWords and shown as a row. No limit is checked here; the
     * five-word cap depends on the add button being hidden.
     */
    override fun onSubmitted(requestCode: Int, text: String?, data: Any?) {
        when (requestCode) {
            requestCodeAddTriggerWord -> {
                val trigger = AutoConversationTriggerWordEntity()
                trigger.word = text
                // The list is created on first use because the intent may not have supplied one.
                if (triggerWords == null) {
                    triggerWords = ArrayList()
                }
                triggerWords?.add(trigger)
                addTriggerWordView(trigger)
            }
        }
    }
}
