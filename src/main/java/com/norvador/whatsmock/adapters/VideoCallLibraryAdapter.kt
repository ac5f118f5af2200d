/*
 * Binds a mutable list of video call library entries to RecyclerView rows, and highlights the row
 * whose libraryId equals the selected id with a pressed background and a check mark. Both colors
 * are resolved from the theme once, at construction. The delete button, the play button and the
 * whole row share one click listener, and each carries the row's entity as its tag, so the
 * listener can tell which entry was clicked. Neither setEntries nor setSelectedId notifies the
 * adapter, so a redraw has to be requested separately.
 */
package com.norvador.whatsmock.adapters

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.norvador.whatsmock.pro.R
import com.norvador.whatsmock.room.entities.VideoCallLibraryEntity
import com.norvador.whatsmock.utils.MediaFileManager

class VideoCallLibraryAdapter(private val context: Context, private val entries: MutableList<VideoCallLibraryEntity>?, private val clickListener: View.OnClickListener, listener: View.OnLongClickListener?) :
    RecyclerView.Adapter<VideoCallLibraryAdapter.ViewHolder>() {

    /**
     * Starts at -1, so no row is highlighted until an id is set; null also means no selection. For
     * example, with selectedId 5 only the entry with libraryId 5 gets pressedColor and a visible
     * check.
     */
    private var selectedId: Long? = -1
    private var secondaryColor = 0
    private var pressedColor = 0

    init {
        val theme = context.theme
        val typedValue = TypedValue()
        // resolveAttribute returns false when the theme lacks the attribute, and the color
        // resource is used in that case.
        pressedColor =
            if (theme.resolveAttribute(R.attr.pressedBGColor, typedValue, true)) typedValue.data else ContextCompat.getColor(
                context,
                R.color.black
            )
        val typedValue1 = TypedValue()
        secondaryColor =
            if (theme.resolveAttribute(R.attr.secondBGColor, typedValue1, true)) typedValue1.data else ContextCompat.getColor(
                context,
                R.color.conversation_time_color
            )
    }

    override fun onBindViewHolder(holder: VideoCallLibraryAdapter.ViewHolder, position: Int) {
        try {
            if (entries != null) {
                val videoCall = entries[position]

                // Holders are recycled, so the video icon is reset here and shown again only when
                // a thumbnail URL is present.
                holder.iconView.visibility = View.GONE

                val thisId = videoCall.libraryId
                // Both branches set the background and the check visibility, so a recycled row
                // never keeps a stale highlight.
                if (selectedId == null || thisId != selectedId) {
                    holder.itemLayout.setBackgroundColor(secondaryColor)
                    holder.checkedView.visibility = View.GONE
                } else {
                    holder.itemLayout.setBackgroundColor(pressedColor)
                    holder.checkedView.visibility = View.VISIBLE
                }

                // The placeholder is set before any load starts, so a recycled row does not
                // briefly show another entry's thumbnail.
                holder.thumbView.setImageResource(R.drawable.ic_videocam_black_20dp)
                if (!TextUtils.isEmpty(videoCall.thumbUrl)) {
                    MediaFileManager.loadImage(videoCall.thumbUrl, null, MediaFileManager.Directory.VIDEO_THUMB, R.drawable.ic_videocam_black_20dp, holder.thumbView, true)
                    holder.iconView.visibility = View.VISIBLE
                } else {
                    holder.thumbView.setImageResource(R.drawable.ic_videocam_black_20dp)
                }

                holder.nameView.text = videoCall.videoName
                // The tags let the shared click listener recover the clicked entity, and the row
                // also stores its adapter position under R.id.position.
                holder.deleteButton.tag = videoCall
                holder.itemLayout.tag = videoCall
                holder.itemLayout.setTag(R.id.position, position)
                holder.playButton.tag = videoCall
            }
        } catch (e: Exception) {
            // A failure while binding is only printed, which can leave the row partly filled.
            e.printStackTrace()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoCallLibraryAdapter.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.layout_video_call_library_list_item, null)
        return ViewHolder(view, clickListener)
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows instead of failing.
        return entries?.size ?: 0
    }

    /**
     * Replace cached entries.
     */
    fun setEntries(entries: List<VideoCallLibraryEntity>?) {
        // The list is changed in place. If the adapter was built with a null list, this call does
        // nothing.
        if (this.entries != null) {
            this.entries.clear()
        }
        if (entries != null && this.entries != null) {
            this.entries.addAll(entries)
        }
    }

    fun setSelectedId(selectedId: Long?) {
        this.selectedId = selectedId
    }

    /**
     * Child views are looked up once per holder. The three clickable views share one listener,
     * which tells them apart by view id.
     */
    inner class ViewHolder(itemView: View, clickListener: View.OnClickListener) : RecyclerView.ViewHolder(itemView) {
        val thumbView: ImageView = itemView.findViewById(R.id.ivThumb)
        val nameView: TextView
        val deleteButton: ImageView
        val playButton: ImageView
        val iconView: ImageView
        val checkedView: ImageView
        val itemLayout: RelativeLayout

        init {
            nameView = itemView.findViewById(R.id.tvVideoName)
            deleteButton = itemView.findViewById(R.id.ibDelete)
            playButton = itemView.findViewById(R.id.ibPlay)
            iconView = itemView.findViewById(R.id.ivVideoIcon)
            checkedView = itemView.findViewById(R.id.ivChecked)
            itemLayout = itemView.findViewById(R.id.rlVideoLibraryItem)

            deleteButton.setOnClickListener(clickListener)
            playButton.setOnClickListener(clickListener)
            itemLayout.setOnClickListener(clickListener)
        }
    }

}
