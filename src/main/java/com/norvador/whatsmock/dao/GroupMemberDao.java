/*
 * Declares group-member storage: single and list inserts and updates, single deletes, deleting
 * members tied to a contact id, an observable member list per group id, and updating the name and
 * picture stored for members.
 */
package com.norvador.whatsmock.dao;

import androidx.lifecycle.LiveData;

import com.norvador.whatsmock.room.entities.GroupMemberEntity;

import java.util.List;

public interface GroupMemberDao {

    void insertGroupMembers(List<GroupMemberEntity> groupMemberEntities);

    void insertGroupMember(GroupMemberEntity groupMemberEntity);

    void deleteGroupMember(GroupMemberEntity groupMemberEntity);

    void updateGroupMember(GroupMemberEntity groupMemberEntity);

    void updateGroupMembers(List<GroupMemberEntity> groupMemberEntities);

    void deleteMembersFromContact(long contactId);

    LiveData<List<GroupMemberEntity>> getGroupMembers(long groupId);

    void updateGroupMemberProfile(String name, String profilePic, long memberContactId);
}
