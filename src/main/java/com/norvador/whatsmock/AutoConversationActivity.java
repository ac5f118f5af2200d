/*
 * Runs one chat's auto-reply list. Three LiveData observers, registered in onCreate, refill the
 * shared lists and the group member map in place. The two adapters render those same instances, so
 * every refill ends with a notify. Clicks go first through onClick's view-id switch for the header
 * buttons, then through the row tag for edit or delete. Edits happen in dialogs or other
 * activities and are saved through DatabaseActions, and the observers then bring the changes back
 * in.
 */
package com.norvador.whatsmock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.adapters.AdvancedAutoConversationAdapter;
import com.norvador.whatsmock.adapters.AutoConversationAdapter;
import com.norvador.whatsmock.dialogs.ConversationAudioDialog;
import com.norvador.whatsmock.dialogs.EditTextDialog;
import com.norvador.whatsmock.models.AutoConversationSettings;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.AdvancedAutoConversationEntity;
import com.norvador.whatsmock.room.entities.AutoConversationEntity;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.GroupMemberEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The auto replies of one chat (extra CONTACT): the simple replies, played back in turn, and the
 * advanced ones, sent when their trigger fires. A row opens its editor, its delete button removes
 * it, and the add buttons create a text or audio reply or an advanced one. The result is OK once
 * the chat has any auto reply, so ConversationActivity offers to turn real mode on.
 */
public class AutoConversationActivity extends AdBaseActivity implements View.OnClickListener,
        EditTextDialog.Listener, ConversationAudioDialog.SaveListener {

    /**
     * Set once in onCreate; the activity finishes at once without it, so every later method can
     * use it without a null check.
     */
    private ContactEntity contact;
    /**
     * The same instance is shared with autoAdapter, so it is only ever cleared and refilled, never
     * replaced.
     */
    private final List<AutoConversationEntity> autoConversations = new ArrayList<>();
    private final List<AutoConversationSettings> advancedConversations = new ArrayList<>();
    /**
     * Maps a group member id to its member; both adapters read it and memberOf looks incoming
     * group replies up in it. It stays empty for a one-to-one chat.
     */
    private final LongSparseArray<GroupMemberEntity> groupMembers = new LongSparseArray<>();
    private AutoConversationAdapter autoAdapter;
    private AdvancedAutoConversationAdapter advancedAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_conversation);
        // A missing intent or extra leaves contact null, which the next check turns into finish().
        contact = getIntent() != null ? (ContactEntity) getIntent().getParcelableExtra("CONTACT") : null;
        if (contact == null) {
            finish();
            // The return keeps the code below from running with a null contact.
            return;
        }

        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.tvAddTextReply).setOnClickListener(this);
        findViewById(R.id.tvAddAudioReply).setOnClickListener(this);
        findViewById(R.id.tvAddAdvancedReply).setOnClickListener(this);
        // The header buttons share this listener; onClick tells them apart by view id before it
        // looks at row tags.
        findViewById(R.id.tvAddMediaReply).setOnClickListener(this);

        RecyclerView autoList = findViewById(R.id.rvAutoConversation);
        autoList.setLayoutManager(new LinearLayoutManager(this));
        autoAdapter = new AutoConversationAdapter(autoConversations, contact, groupMembers, this, null);
        autoList.setAdapter(autoAdapter);

        RecyclerView advancedList = findViewById(R.id.rvAdvancedAutoConversation);
        advancedList.setLayoutManager(new LinearLayoutManager(this));
        advancedAdapter = new AdvancedAutoConversationAdapter(advancedConversations, contact, groupMembers, this, null);
        advancedList.setAdapter(advancedAdapter);

        // Members are loaded only for groups, since memberOf returns null for any other chat.
        if (contact.isGroup()) {
            DatabaseActions.GroupMemberActions.getGroupMembers(getApplicationContext(), contact.getContactId())
                    .observe(this, new Observer<List<GroupMemberEntity>>() {
                        @Override
                        public void onChanged(List<GroupMemberEntity> members) {
                            // Cleared before refilling, so a member deleted from the group no
                            // longer resolves to a stale entry.
                            groupMembers.clear();
                            if (members != null) {
                                for (GroupMemberEntity m : members) {
                                    groupMembers.put(m.getGroupMemberId(), m);
                                }
                            }
                            // Both adapters read groupMembers, so both are redrawn even though
                            // only the map changed.
                            autoAdapter.notifyDataSetChanged();
                            advancedAdapter.notifyDataSetChanged();
                        }
                    });
        }

        DatabaseActions.AutoConversationActions.getAutoConversations(contact.getContactId(), getApplicationContext())
                .observe(this, new Observer<List<AutoConversationEntity>>() {
                    @Override
                    public void onChanged(List<AutoConversationEntity> list) {
                        // Clear and addAll keep the adapter's list reference valid; a null result
                        // leaves the list empty.
                        autoConversations.clear();
                        if (list != null) {
                            autoConversations.addAll(list);
                        }
                        autoAdapter.notifyDataSetChanged();
                        // Runs after each refresh, so the result turns OK as soon as either list
                        // has a row.
                        updateResult();
                    }
                });

        DatabaseActions.AdvancedAutoConversationActions.getAdvancedAutoConversations(contact.getContactId(), getApplicationContext())
                .observe(this, new Observer<List<AutoConversationSettings>>() {
                    @Override
                    public void onChanged(List<AutoConversationSettings> list) {
                        advancedConversations.clear();
                        if (list != null) {
                            advancedConversations.addAll(list);
                        }
                        advancedAdapter.notifyDataSetChanged();
                        // Same as for the simple replies, since an advanced reply alone also
                        // counts.
                        updateResult();
                    }
                });
    }

    private void updateResult() {
        // With both lists empty nothing is set, so a result set earlier stays in place; if none
        // was set, the activity's default result applies.
        if (!autoConversations.isEmpty() || !advancedConversations.isEmpty()) {
            setResult(RESULT_OK);
        }
    }

    /**
     * The member that sent an incoming group reply (its id is kept in groupMemberId), or null.
     */
    private GroupMemberEntity memberOf(ConversationEntity e) {
        // Only incoming messages in a group have a sender member. For example, a reply with
        // groupMemberId 7 returns the member stored under key 7, or null if the map has no such
        // key yet.
        if (contact.isGroup() && e.getDirection() == ConversationEntity.Direction.INCOMING) {
            return groupMembers.get(e.getGroupMemberId());
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibBack:
                finish();
                return;
            case R.id.tvAddTextReply:
                // onSubmitted ignores the request code and the tag, so any submitted text becomes
                // a new text reply.
                EditTextDialog.newInstance(1, getString(R.string.add_text_reply), "", getString(R.string.auto_reply_text), null, false, this)
                        .show(getSupportFragmentManager(), EditTextDialog.class.getSimpleName());
                return;
            case R.id.tvAddAudioReply:
                // No conversation is passed, so the dialog creates a new one and gives it back
                // through onSave.
                ConversationAudioDialog.newInstance(contact, null, null, 1, true, this)
                        .show(getSupportFragmentManager(), ConversationAudioDialog.class.getSimpleName());
                return;
            case R.id.tvAddAdvancedReply:
            // Both buttons build an unsaved draft and differ only in message type (IMAGE for
            // media, TEXT otherwise); the editor starts with no trigger words and no sender
            // member.
            case R.id.tvAddMediaReply:
                AdvancedAutoConversationEntity advanced = new AdvancedAutoConversationEntity();
                advanced.setRefContactId(contact.getContactId());
                advanced.setDirection(ConversationEntity.Direction.INCOMING);
                advanced.setMessageType(v.getId() == R.id.tvAddMediaReply ? ConversationEntity.MessageType.IMAGE : ConversationEntity.MessageType.TEXT);
                advanced.setTimestamp(new Date());
                openAdvancedEditor(advanced, new ArrayList<>(), null);
                return;
        }

        // Any click not handled above comes from a row, whose view carries its item as the tag; a
        // view with some other tag does nothing.
        Object tag = v.getTag();
        if (tag instanceof AutoConversationEntity) {
            AutoConversationEntity item = (AutoConversationEntity) tag;
            if (v.getId() == R.id.ibDeleteConversation) {
                // The row disappears when the observer delivers the updated list; nothing is
                // removed here.
                DatabaseActions.AutoConversationActions.deleteAutoConversation(getApplicationContext(), item);
            } else if (item.getMessageType() == ConversationEntity.MessageType.AUDIO
                    || item.getMessageType() == ConversationEntity.MessageType.MUSIC) {
                // Audio and music replies reopen the audio dialog on the existing item, so onSave
                // writes it back under the same row.
                ConversationAudioDialog.newInstance(contact, item, memberOf(item), 1, true, this)
                        .show(getSupportFragmentManager(), ConversationAudioDialog.class.getSimpleName());
            } else {
                // Every other message type is edited in EditConversationActivity; the flag tells
                // it the item is an auto reply.
                Intent intent = new Intent(this, EditConversationActivity.class);
                intent.putExtra("CONVERSATION", item);
                intent.putExtra("IS_AUTO_CONVERSATION", true);
                intent.putExtra("IS_GROUP", contact.isGroup());
                GroupMemberEntity member = memberOf(item);
                if (member != null) {
                    intent.putExtra("GROUP_MEMBER", member);
                }
                startActivity(intent);
            }
        } else if (tag instanceof AutoConversationSettings) {
            AutoConversationSettings settings = (AutoConversationSettings) tag;
            if (v.getId() == R.id.ibDeleteConversation) {
                DatabaseActions.AdvancedAutoConversationActions.deleteAdvancedAutoConversation(getApplicationContext(), settings.getAdvancedEntity());
            } else if (settings.getAdvancedEntity() != null) {
                // The trigger words are copied into an ArrayList because
                // putParcelableArrayListExtra takes only that type; a null list is sent as an
                // empty one.
                ArrayList<com.norvador.whatsmock.room.entities.AutoConversationTriggerWordEntity> words = new ArrayList<>();
                if (settings.getTriggerWords() != null) {
                    words.addAll(settings.getTriggerWords());
                }
                openAdvancedEditor(settings.getAdvancedEntity(), words, memberOf(settings.getAdvancedEntity()));
            }
        }
    }

    private void openAdvancedEditor(AdvancedAutoConversationEntity entity,
                                    ArrayList<com.norvador.whatsmock.room.entities.AutoConversationTriggerWordEntity> words,
                                    GroupMemberEntity member) {
        // Shared by new drafts and existing rows; the editor gets the entity, its trigger words,
        // the group flag and, if known, the sending member.
        Intent intent = new Intent(this, EditAdvancedAutoConversationActivity.class);
        intent.putExtra("CONVERSATION", entity);
        intent.putParcelableArrayListExtra("TRIGGER_WORDS_LIST", words);
        intent.putExtra("IS_GROUP", contact.isGroup());
        if (member != null) {
            intent.putExtra("GROUP_MEMBER", member);
        }
        startActivity(intent);
    }

    /**
     * A new text reply: incoming, stored under this chat.
     */
    @Override
    public void onSubmitted(int requestCode, String content, Object tag) {
        // The timestamp is when the text was submitted; the new row reaches the list through the
        // observer.
        AutoConversationEntity e = new AutoConversationEntity();
        e.setRefContactId(contact.getContactId());
        e.setDirection(ConversationEntity.Direction.INCOMING);
        e.setMessageType(ConversationEntity.MessageType.TEXT);
        e.setTimestamp(new Date());
        e.setData(content);
        DatabaseActions.AutoConversationActions.saveAutoConversation(getApplicationContext(), e);
    }

    /**
     * A cancelled text dialog created nothing, so there is nothing to undo.
     */
    @Override
    public void onCancelled(int requestCode) {

    }

    /**
     * An audio or music reply from ConversationAudioDialog, new or edited.
     */
    @Override
    public void onSave(int requestCode, ConversationEntity conversation) {
        // Only auto-conversation entities are stored; any other ConversationEntity given back is
        // ignored.
        if (conversation instanceof AutoConversationEntity) {
            DatabaseActions.AutoConversationActions.saveAutoConversation(getApplicationContext(), (AutoConversationEntity) conversation);
        }
    }
}
