package kotlinx.android.synthetic.main.activity_video_call_library

// Stands in for the accessors the kotlin-android-extensions plugin generated for the layout
// activity_video_call_library: one property per view id that VideoCallLibraryActivity names,
// each a findViewById on the activity.

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norvador.whatsmock.pro.R

val Activity.ibVideoLibrary: View get() = findViewById(R.id.ibVideoLibrary)
val Activity.ibBack: View get() = findViewById(R.id.ibBack)
val Activity.ivNoVideos: View get() = findViewById(R.id.ivNoVideos)
val Activity.rvVideos: RecyclerView get() = findViewById(R.id.rvVideos)
