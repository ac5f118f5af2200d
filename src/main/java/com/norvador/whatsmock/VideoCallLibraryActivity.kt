/*
 * Lets the user keep a library of videos and choose one as a contact's video call video. The
 * contact arrives in the CONTACT extra, and a LiveData of library entries from DatabaseActions
 * feeds the adapter and the empty-state image. Picking a row stores its libraryId in the contact,
 * saves the contact and returns the entity as VIDEO_ENTITY, and deleting the contact's current
 * video resets that id. Adding a video goes from the gallery picker, through a storage permission
 * request if needed, to addVideoFromUri, which saves a thumbnail and the new entry and raises
 * pendingSelect so the observer selects it. Adapter updates are serialised on adapterLock.
 */
package com.norvador.whatsmock

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.lifecycle.Observer
import com.norvador.whatsmock.adapters.VideoCallLibraryAdapter
import com.norvador.whatsmock.analytics.PermissionManager
import com.norvador.whatsmock.analytics.TutorialHelper
import com.norvador.whatsmock.dialogs.TermsDialog
import com.norvador.whatsmock.dialogs.ThemedAlertDialogBuilder
import com.norvador.whatsmock.pro.R
import com.norvador.whatsmock.room.db.DatabaseActions
import com.norvador.whatsmock.room.entities.ContactEntity
import com.norvador.whatsmock.room.entities.VideoCallLibraryEntity
import com.norvador.whatsmock.utils.AdGate
import com.norvador.whatsmock.utils.CommonUtils
import com.norvador.whatsmock.utils.MediaFileManager
import com.norvador.whatsmock.utils.PreferenceHelper
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager
import kotlinx.android.synthetic.main.activity_video_call_library.*

class VideoCallLibraryActivity : AdBaseActivity(), View.OnClickListener, MediaFileManager.SaveBitmapTask.SaveCallback, TermsDialog.TermsResultListener, TutorialHelper.TutorialListener {

    private var adapter: VideoCallLibraryAdapter? = null
    // True until the tutorial flag for this class is stored, which onChoice does after the
    // tutorial is accepted.
    private var showTutorial: Boolean = false
    private val PICK_VIDEO_REQUEST = 100
    private val TUTORIAL_REQUEST = 600
    // set after a video is added so the new entry gets selected once the list updates
    private var pendingSelect: Boolean = false
    private val adapterLock = Any()
    private var contact: ContactEntity? = null
    // Makes the ad check in onBackPressed run only on the first back press.
    private var proPromptShown = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_call_library)
        // The flag is keyed by the class's simple name, the same key onChoice sets.
        showTutorial = !PreferenceHelper.getFlag(applicationContext, VideoCallLibraryActivity::class.java.simpleName)
        if (intent != null && intent.hasExtra("CONTACT")) {
            contact = intent.getParcelableExtra<ContactEntity>("CONTACT")
        }
        // refreshAdState builds the adapter, using contact for the initial selection, before
        // observeVideos subscribes, so the first list from the observer has an adapter to land in.
        refreshAdState()
        initLayout()
        observeVideos()
        if (showTutorial) {
            showTutorial()
        }
    }


    override fun onBackPressed() {
        if (!proPromptShown) {
            proPromptShown = true
            // When AdGate.isBannerAllowed returns true on the first press, the press is consumed
            // and the activity stays open; any later press closes it.
            val smartBanner = AdGate.isBannerAllowed(this, false)
            if (smartBanner) {
                return
            }
        }
        super.onBackPressed()
    }

    private fun initLayout() {

    }

    private fun refreshAdState() {
        ibVideoLibrary.setOnClickListener { pickVideoFromGallery(true) }
        rvVideos.layoutManager = WrapContentLinearLayoutManager(this)
        adapter = VideoCallLibraryAdapter(this, ArrayList(), this, null)
        // videoCallVideoId holds the library id of the contact's chosen video, so that row starts out
        // selected.
        adapter!!.setSelectedId(contact?.videoCallVideoId)
        rvVideos.adapter = adapter

        ibBack.setOnClickListener { onBackPressed() }
    }

    override fun onClick(view: View?) {


        // Row views carry their VideoCallLibraryEntity in tag; a click on a view without one does
        // nothing.
        when (view?.id) {
            R.id.rlVideoLibraryItem -> {
                if (view?.tag is VideoCallLibraryEntity) {
                    applySelectedVideo(view.tag as VideoCallLibraryEntity)
                }
            }
            R.id.ibDelete -> {
                if (view?.tag is VideoCallLibraryEntity) {
                    confirmDelete(view.tag as VideoCallLibraryEntity)
                }
            }
            R.id.ibPlay -> {
                if (view?.tag is VideoCallLibraryEntity) {
                    val intent = Intent(this, FullScreenVideoActivity::class.java)
                    // The stored videoUri, either a file path or a content URI string, is passed
                    // to the full screen player.
                    intent.putExtra("VIDEO_URI", (view.tag as VideoCallLibraryEntity).videoUri)
                    startActivity(intent)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 5013 matches the code used in pickVideoFromGallery; retrying with false opens the picker
        // if access was granted and otherwise stops without asking again.
        if (requestCode == 5013) {
            pickVideoFromGallery(false)
        }
    }

    private fun observeVideos() {
        // Each emission replaces the adapter's rows; a null or empty list shows the ivNoVideos
        // placeholder.
        DatabaseActions.VideoCallLibraryActions.getVideoCallLibrary(applicationContext).observe(this, Observer<List<VideoCallLibraryEntity>?> { entries ->
            if (entries != null && entries.size > 0) {
                ivNoVideos.visibility = View.GONE
            } else {
                ivNoVideos.visibility = View.VISIBLE
            }
            synchronized(adapterLock) {
                adapter?.setEntries(entries)
                adapter?.notifyDataSetChanged()
            }
            if (pendingSelect) {
                // The flag is cleared first so only the emission following an add auto-selects,
                // taking the first entry of the new list.
                pendingSelect = false
                if (entries != null && entries.size > 0) {
                    applySelectedVideo(entries.get(0))
                }
            }
        })
    }

    private fun pickVideoFromGallery(requestPermission: Boolean) {
        if (PermissionManager.getInstance().hasStorageAccess(applicationContext)) {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            // The pick comes back to onActivityResult under PICK_VIDEO_REQUEST.
            startActivityForResult(Intent.createChooser(intent, "Select Video"), PICK_VIDEO_REQUEST)
        } else if (requestPermission) {
            PermissionManager.getInstance().requestWriteStoragePermissions(this, "Permission Required", 5013)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored, and any exception while adding the picked video
        // is swallowed.
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == PICK_VIDEO_REQUEST) {
                    val uri = data?.data
                    if (uri != null) {
                        addVideoFromUri(uri)
                    }
                }
            } catch (e: Exception) {
            }
        }

    }

    private fun applySelectedVideo(entity: VideoCallLibraryEntity) {
        // The contact keeps the chosen video's library id as its videoCallVideoId.
        contact?.videoCallVideoId = entity.libraryId
        DatabaseActions.updateContact(this.applicationContext, contact)
        val intent = Intent()
        intent.putExtra("VIDEO_ENTITY", entity)
        // The result is set on every selection, so the latest choice is what the caller receives
        // when this screen finishes.
        setResult(Activity.RESULT_OK, intent)

        synchronized(adapterLock) {
            // The adapter's highlight moves to the chosen row right away.
            adapter?.setSelectedId(entity.libraryId)
            adapter?.notifyDataSetChanged()
        }
    }

    private fun confirmDelete(video: VideoCallLibraryEntity) {
        try {
            val dialogBuilder = ThemedAlertDialogBuilder(this)
            dialogBuilder.setMessage(R.string.are_you_sure)
                    .setTitle(R.string.delete)
                    .setPositiveButton(R.string.yes, DialogInterface.OnClickListener { dialog, which ->
                        try {
                            // Deleting the contact's current video resets videoCallVideoId to -1. The
                            // result is OK but has no VIDEO_ENTITY extra.
                            if (contact != null && contact!!.videoCallVideoId == video.libraryId) {
                                contact?.videoCallVideoId = -1
                                setResult(Activity.RESULT_OK, Intent())
                                DatabaseActions.updateContact(applicationContext, contact)
                            }
                            DatabaseActions.VideoCallLibraryActions.deleteVideoCall(applicationContext, video)
                            // Only the thumbnail, named by video.thumbUrl, is removed. The source video
                            // file is left untouched.
                            MediaFileManager.getInstance().deleteFile(video.thumbUrl, MediaFileManager.Directory.VIDEO_THUMB)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    })
                    .setNegativeButton(R.string.no, null)
            // The deletion runs only on the positive button; the negative button has no listener
            // and just closes the dialog.
            dialogBuilder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // This returns the DATA column of the first row, or null when there is no cursor, row or column.
    private fun getPathFromUri(uri: Uri): String? {
        var cursor: Cursor? = null
        var column = MediaStore.Video.Media.DATA
        var projection = arrayOf(column)
        // Only the DATA column is requested; a provider that doesn't expose it gives no usable
        // index, and the method returns null.
        cursor = contentResolver.query(uri, projection, null, null, null)
        if (cursor != null) {
            try {
                val index = cursor.getColumnIndex(column)
                return if (cursor.moveToFirst() && index >= 0) cursor.getString(index) else null
            } finally {
                cursor.close()
            }
        }
        return null
    }

    private fun addVideoFromUri(uri: Uri) {
        val entity = VideoCallLibraryEntity()
        // The generated name becomes thumbUrl, which confirmDelete later passes to deleteFile to
        // remove the thumbnail.
        val fileName = CommonUtils.generateImageFileName()
        entity.thumbUrl = fileName
        entity.videoName = "Video"
        val path = getPathFromUri(uri)
        // Without a file path the URI string is stored, and that string is also what the thumbnail
        // is made from.
        if (path != null) entity.videoUri = path else entity.videoUri = uri.toString()
        var thumb: Bitmap? = ThumbnailUtils.createVideoThumbnail(entity.videoUri,
                MediaStore.Images.Thumbnails.MINI_KIND)
        // The bitmap is saved under the generated name in VIDEO_THUMB, and completion is reported
        // through onFileSaved.
        MediaFileManager.getInstance().saveBitmapNamed(thumb, null, fileName, MediaFileManager.Directory.VIDEO_THUMB, this)
        // pendingSelect is raised before the insert so the observer's next emission selects the
        // first entry of the updated list.
        pendingSelect = true
        DatabaseActions.VideoCallLibraryActions.saveVideoCall(applicationContext, entity)
    }

    override fun onFileSaved(file: String?) {
        synchronized(adapterLock) {
            // Redraws the list after the thumbnail file is written, since the entry may already
            // have been shown before the file existed.
            adapter?.notifyDataSetChanged()
        }

    }

    private fun showTutorial() {
        val termsDialog = TermsDialog.newInstance(TUTORIAL_REQUEST, getString(R.string.video_library),
                getString(R.string.video_library_tutorial), this)
        // The dialog can't be dismissed by back or outside taps, so the tutorial ends only through
        // its button.
        termsDialog.isCancelable = false
        termsDialog.setPositiveText(getString(R.string.ok))
        termsDialog.show(supportFragmentManager, TermsDialog::class.java.simpleName)

    }

    override fun onChoice(requestCode: Int, which: Int) {
        if (requestCode == TUTORIAL_REQUEST) {
            // Only a choice of 201 marks the tutorial as seen and moves on to the tap target on
            // the add button.
            if (which == 201) {
                PreferenceHelper.setFlag(applicationContext, VideoCallLibraryActivity::class.java.simpleName, true)
                showAddVideoHint()
            }
        }
    }

    private fun showAddVideoHint() {
        try {
            // The target circle is drawn around ibVideoLibrary with radius 30, and this activity
            // receives its callbacks.
            TutorialHelper.getInstance().showTargetWithRadius(this, ibVideoLibrary, getString(R.string.tap_here_to_add_video_to_library), "", true, true, false, 30, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onTargetCancel(view: View?) {
    }

    override fun onOuterCircleClick(view: View?) {
    }

    override fun onTargetClick(view: View?) {
        if (view != null)
            // Forwarding the tap to the highlighted view makes the hint act like the add button
            // and open the picker.
            view.performClick()
    }

    override fun onTargetLongClick(view: View?) {
    }


}
