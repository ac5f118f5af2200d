/*
 * Each property is an extension getter on any Activity. It runs findViewById again on every access
 * and returns the view with that id from the activity's current content. Results are not cached,
 * so a caller that uses a view many times pays a tree search each time unless it keeps the result
 * in a local. The declared type is what the generic lookup is cast to.
 */
package kotlinx.android.synthetic.main.activity_edit_advanced_auto_conversation

// Stands in for the accessors the kotlin-android-extensions plugin generated for the layout
// activity_edit_advanced_auto_conversation: one property per view id that
// EditAdvancedAutoConversationActivity names, each a findViewById on the activity.

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.norvador.whatsmock.pro.R
import com.vanniktech.emoji.EmojiEditText

/**
 * etMessage is typed as the emoji library's edit text, so callers get that class without a cast;
 * etPlayTime is a plain EditText.
 */
val Activity.etMessage: EmojiEditText get() = findViewById(R.id.etMessage)
val Activity.etPlayTime: EditText get() = findViewById(R.id.etPlayTime)

/**
 * These buttons are typed only as View. Callers get click and visibility handling but no
 * ImageButton methods.
 */
val Activity.ibBack: View get() = findViewById(R.id.ibBack)
val Activity.ibDelete: View get() = findViewById(R.id.ibDelete)
val Activity.ibEmojiButton: View get() = findViewById(R.id.ibEmojiButton)
val Activity.ibMore: View get() = findViewById(R.id.ibMore)
val Activity.ibSave: View get() = findViewById(R.id.ibSave)
val Activity.addTriggerWord: View get() = findViewById(R.id.addTriggerWord)

/**
 * rootView and llTriggerWords are typed as ViewGroup, so callers can add and remove their
 * children. The other ll and rl containers are plain Views, which expose visibility but not
 * children.
 */
val Activity.rootView: ViewGroup get() = findViewById(R.id.rootView)
val Activity.llMessageFromContainer: View get() = findViewById(R.id.llMessageFromContainer)
val Activity.llTriggerWords: ViewGroup get() = findViewById(R.id.llTriggerWords)
val Activity.llVideoLengthContainer: View get() = findViewById(R.id.llVideoLengthContainer)
val Activity.rlAudioImageContainer: View get() = findViewById(R.id.rlAudioImageContainer)
val Activity.rlMessageContainer: View get() = findViewById(R.id.rlMessageContainer)
val Activity.rlMessageDelay: View get() = findViewById(R.id.rlMessageDelay)
val Activity.rlPreviewContainer: View get() = findViewById(R.id.rlPreviewContainer)
val Activity.rlTimeContainer: View get() = findViewById(R.id.rlTimeContainer)
val Activity.rlTriggerTimeContainer: View get() = findViewById(R.id.rlTriggerTimeContainer)
val Activity.rlTriggerWordContainer: View get() = findViewById(R.id.rlTriggerWordContainer)
val Activity.rlTypingDelay: View get() = findViewById(R.id.rlTypingDelay)

/**
 * The radio buttons are looked up one by one, separately from the groups below. Each access
 * searches the view tree again.
 */
val Activity.rbImage: RadioButton get() = findViewById(R.id.rbImage)
val Activity.rbVideo: RadioButton get() = findViewById(R.id.rbVideo)
val Activity.rbTriggerByAudio: RadioButton get() = findViewById(R.id.rbTriggerByAudio)
val Activity.rbTriggerByImage: RadioButton get() = findViewById(R.id.rbTriggerByImage)
val Activity.rbTriggerByMusic: RadioButton get() = findViewById(R.id.rbTriggerByMusic)
val Activity.rbTriggerByTime: RadioButton get() = findViewById(R.id.rbTriggerByTime)
val Activity.rbTriggerByVideo: RadioButton get() = findViewById(R.id.rbTriggerByVideo)
val Activity.rbTriggerByWord: RadioButton get() = findViewById(R.id.rbTriggerByWord)
/**
 * rgTriggerType and rgTriggerType2 are separate ids. A RadioGroup unchecks only its own direct
 * RadioButton children, so a check in one group does not clear the other by itself.
 */
val Activity.rgMediaType: RadioGroup get() = findViewById(R.id.rgMediaType)
val Activity.rgTriggerType: RadioGroup get() = findViewById(R.id.rgTriggerType)
val Activity.rgTriggerType2: RadioGroup get() = findViewById(R.id.rgTriggerType2)

/**
 * These are read and written as TextViews. Getting one after the content view has been replaced
 * returns the view with that id from the new layout.
 */
val Activity.tvMessageDelay: TextView get() = findViewById(R.id.tvMessageDelay)
val Activity.tvSelectedGroupMemberName: TextView get() = findViewById(R.id.tvSelectedGroupMemberName)
val Activity.tvTriggerTime: TextView get() = findViewById(R.id.tvTriggerTime)
val Activity.tvTypingDelay: TextView get() = findViewById(R.id.tvTypingDelay)
val Activity.tvTypingDelayLabel: TextView get() = findViewById(R.id.tvTypingDelayLabel)
