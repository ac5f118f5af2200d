package com.norvador.whatsmock.room.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable video library item. The four fields are written and read in the same order:
 * libraryId, name, url, localPath. Adding a field means adding it at the same position in both
 * methods.
 */
public class VideoCallLibraryEntity implements Parcelable {

    private long libraryId;


    private String name;

    private String url;

    private String localPath;

    public VideoCallLibraryEntity() {

    }

    public String getUrl() {
        return url;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reader must consume this long first. Changing the order here without changing the
        // constructor misaligns every string after it.
        dest.writeLong(this.libraryId);
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeString(this.localPath);
    }

    protected VideoCallLibraryEntity(Parcel in) {
        this.libraryId = in.readLong();
        this.name = in.readString();
        this.url = in.readString();
        this.localPath = in.readString();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getLibraryId() {
        return libraryId;
    }

    public String getLocalPath() {
        return localPath;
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
