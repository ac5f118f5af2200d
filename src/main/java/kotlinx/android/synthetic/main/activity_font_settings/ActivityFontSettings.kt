package kotlinx.android.synthetic.main.activity_font_settings

// Stands in for the accessors the kotlin-android-extensions plugin generated for the layout
// activity_font_settings: one property per view id that FontSettingsActivity names, each a
// findViewById on the activity.

import android.app.Activity
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.norvador.whatsmock.pro.R

val Activity.ivBack: ImageView get() = findViewById(R.id.ivBack)

val Activity.sbFontSize: SeekBar get() = findViewById(R.id.sbFontSize)
val Activity.sbFontSpacing: SeekBar get() = findViewById(R.id.sbFontSpacing)

val Activity.tvFontSize: TextView get() = findViewById(R.id.tvFontSize)
val Activity.tvFontSpacing: TextView get() = findViewById(R.id.tvFontSpacing)
val Activity.tvSmall: TextView get() = findViewById(R.id.tvSmall)
val Activity.tvMedium: TextView get() = findViewById(R.id.tvMedium)
val Activity.tvLarge: TextView get() = findViewById(R.id.tvLarge)

val Activity.tvMessage: TextView get() = findViewById(R.id.tvMessage)
val Activity.tvOutgoingMessage: TextView get() = findViewById(R.id.tvOutgoingMessage)
val Activity.tvDate: TextView get() = findViewById(R.id.tvDate)
val Activity.tvGroupMemberName: TextView get() = findViewById(R.id.tvGroupMemberName)
val Activity.tvTime: TextView get() = findViewById(R.id.tvTime)
val Activity.tvOutgoingTime: TextView get() = findViewById(R.id.tvOutgoingTime)
