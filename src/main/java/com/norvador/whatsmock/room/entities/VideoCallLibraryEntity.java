/*
 * Parcelable entry for a video library: a long id plus three strings, a video URI, a thumbnail URL
 * and a display name. Instances start empty through the no-arg constructor and are filled in by
 * setters, and CREATOR rebuilds copies from a parcel through the Parcel constructor.
 */
package com.norvador.whatsmock.room.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable video library item. The four fields are written and read in the same order:
 * libraryId, videoUri, thumbUrl, videoName. Adding a field means adding it at the same position in both
 * methods.
 */
public class VideoCallLibraryEntity implements Parcelable {

    /**
     * A primitive long, so an unset id is 0, both here and after a parcel round trip.
     */
    private long libraryId;


    private String videoUri;

    private String thumbUrl;

    private String videoName;

    public VideoCallLibraryEntity() {

    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public String getVideoUri() {
        return videoUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.libraryId);
        // writeString accepts null, so any of the three strings can be left unset and will come
        // back as null.
        dest.writeString(this.videoUri);
        dest.writeString(this.thumbUrl);
        dest.writeString(this.videoName);
    }

    /**
     * Reads in writeToParcel's order. Swapping two readString calls would not fail; it would
     * silently put the thumbnail URL into videoUri and the video URI into thumbUrl.
     */
    protected VideoCallLibraryEntity(Parcel in) {
        this.libraryId = in.readLong();
        this.videoUri = in.readString();
        this.thumbUrl = in.readString();
        this.videoName = in.readString();
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public long getLibraryId() {
        return libraryId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setLibraryId(long libraryId) {
        this.libraryId = libraryId;
    }

    public static final Creator<VideoCallLibraryEntity> CREATOR = new Creator<VideoCallLibraryEntity>() {
        @Override
        public VideoCallLibraryEntity createFromParcel(Parcel source) {
            return new VideoCallLibraryEntity(source);
        }

        @Override
        public VideoCallLibraryEntity[] newArray(int size) {
            return new VideoCallLibraryEntity[size];
        }
    };
}
