/*
 * Declares insert, delete and observe operations for stored video call library entries, read as a
 * list or by id.
 */
package com.norvador.whatsmock.dao;

import androidx.lifecycle.LiveData;

import com.norvador.whatsmock.room.entities.VideoCallLibraryEntity;

import java.util.List;

public interface VideoCallLibraryDao {

    long insertVideoCallLibrary(VideoCallLibraryEntity videoCallEntity);

    void deleteVideoCallLibrary(VideoCallLibraryEntity videoCallEntity);

    LiveData<List<VideoCallLibraryEntity>> getAllVideoCallLibraries();

    LiveData<VideoCallLibraryEntity> getVideoCallLibraryById(long id);
}
