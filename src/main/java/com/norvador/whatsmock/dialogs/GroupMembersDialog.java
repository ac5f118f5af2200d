/*
 * Lists the members of one group conversation, optionally with a "Me" row, and returns the picked
 * member to a caller. loadMembers observes the members stored under
 * conversation.getRefContactId(). On each change, showMembers redraws the list and the empty/add
 * controls. Tapping the add or empty text opens AddGroupMemberDialog, whose onMemberSaved callback
 * stores the new member and sets membersChanged. The next non-empty emission is then reported
 * through GroupMemberSelectListener as the new member, and the dialog closes.
 */
package com.norvador.whatsmock.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.adapters.GroupMemberAdapter;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.GroupMemberEntity;
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager;

import java.util.List;

public class GroupMembersDialog extends BaseDialogFragment implements View.OnClickListener, LifecycleOwner, AddGroupMemberDialog.MemberSaveListener {
    private GroupMemberSelectListener listener;
    private ConversationEntity conversation;
    /**
     * When true, a synthetic "Me" entry is passed to the adapter, and the add button is shown even
     * when there are no members.
     */
    private boolean showSelfEntry;
    /**
     * Set only by onMemberSaved; once true, the next non-empty member list selects its last item
     * instead of being drawn.
     */
    private boolean membersChanged;

    private TextView emptyView, addMemberButton;
    private RecyclerView membersRecycler;
    private GroupMemberAdapter membersAdapter;
    /**
     * Returned by getLifecycle; loadMembers observes with the view's lifecycle owner rather than
     * this registry.
     */
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    public void onClick(View view){
        switch (view.getId()){
            case R.id.rlRoot:
                // The selected member, possibly the self entry, goes to the listener with this
                // dialog's requestCode and conversation; the dialog closes even without a
                // listener.
                GroupMemberEntity member = (GroupMemberEntity) view.getTag();
                // Item Select, trigger listener
                if(listener != null)
                    listener.onMemberSelected(requestCode, member, conversation);

                GroupMembersDialog.this.dismiss();
                break;
            case R.id.tvAddNewMember:
            case R.id.tvNoMembers:
                // The request code 1 is fixed and is not checked by onMemberSaved; this dialog
                // receives the saved member.
                AddGroupMemberDialog addGroupMemberDialog = AddGroupMemberDialog.newInstance(1, this);
                addGroupMemberDialog.show(getFragmentManager(), AddGroupMemberDialog.class.getSimpleName());
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_group_members_list, container, false);
        bindViews(rootView);
        loadMembers();

        return rootView;
    }
    /**
     * Builds a new entity on each call, so every redraw hands the adapter a fresh "Me" row;
     * returns null when the self entry is off.
     */
    private GroupMemberEntity createSelfMember(){
        if(showSelfEntry){
            GroupMemberEntity senderSelf = new GroupMemberEntity();
            senderSelf.setName("Me");
            senderSelf.setColor(Color.BLACK);
            // A member id of -1 marks the self entry (ConversationActivity.onMemberSelected sends
            // it as outgoing); a contact id of -1 makes GroupMemberOptionsDialog skip the lookup.
            senderSelf.setGroupMemberId(-1L);
            senderSelf.setMemberFromContactId(-1L);

            return senderSelf;
        }
        return null;
    }

    private void loadMembers(){
        try{
            if(getActivity() != null){
                // Members are keyed by conversation.getRefContactId(). onMemberSaved stores the same
                // value as the new member's conversation id.
                LiveData<List<GroupMemberEntity>> memberLiveData = DatabaseActions.GroupMemberActions.getGroupMembers(getActivity(), conversation.getRefContactId());
                // The dialog's view is the lifecycle owner here, so this observer is removed
                // when this dialog's view is destroyed.
                memberLiveData.observe(getViewLifecycleOwner(), new Observer<List<GroupMemberEntity>>() {
                    @Override
                    public void onChanged(List<GroupMemberEntity> members) {

                        // Example: after a save, the list grows from 2 to 3 members and
                        // members.get(2), the last one, is reported as the chosen member. A null
                        // or empty list is still drawn normally even while the flag is set.
                        if(membersChanged && members != null && members.size() > 0){
                            // Observe only manually added contact
                            if(listener != null){
                                listener.onMemberSelected(requestCode, members.get(members.size() - 1), conversation);
                            }
                            GroupMembersDialog.this.dismiss();
                        } else // On live change
                        {
                            showMembers(members);
                        }


                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @NonNull
    @Override
    public LifecycleRegistry getLifecycle() {
        return lifecycleRegistry;
    }

    private void init(int requestCode, GroupMemberSelectListener listener, boolean showSelfEntry, ConversationEntity conversation){
        this.requestCode = requestCode;
        this.conversation = conversation;
        this.showSelfEntry = showSelfEntry;
        this.listener = listener;
        useDefaultStyle = false;
    }

    /**
     * All state is kept in fields set by init; note that init takes the listener before the flag
     * and conversation.
     */
    public static GroupMembersDialog newInstance(int requestCode, ConversationEntity conversation, boolean showSelfEntry, GroupMemberSelectListener listener){
        GroupMembersDialog dialog = new GroupMembersDialog();
        dialog.init(requestCode, listener, showSelfEntry, conversation);
        return dialog;
    }
    private void bindViews(View view){
        this.emptyView = (TextView)view.findViewById(R.id.tvNoMembers);
        this.addMemberButton = (TextView)view.findViewById(R.id.tvAddNewMember);
        this.membersRecycler = (RecyclerView)view.findViewById(R.id.rvGroupMembers);
        this.membersRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));

        this.emptyView.setOnClickListener(this);
        this.addMemberButton.setOnClickListener(this);

    }
    /**
     * Runs on the UI thread, and the adapter is created once and reused. With no members and no
     * self entry, the empty text is shown and the add button is left as it was. With no members
     * and the self entry, the empty text is hidden and the add button is shown. With any members,
     * the empty text is hidden and the add button is shown.
     */
    private void showMembers(List<GroupMemberEntity> members){
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(membersAdapter == null){
                        membersAdapter = new GroupMemberAdapter(false, GroupMembersDialog.this);
                        membersRecycler.setAdapter(membersAdapter);
                    }
                    membersAdapter.setMembersWithEntity(createSelfMember(), members);
                    membersAdapter.notifyDataSetChanged();

                    if(members == null || members.size() == 0){
                        // Check if we have self entry to show
                        if(!showSelfEntry)
                            emptyView.setVisibility(View.VISIBLE);
                        else { // If that is self entry then show add member button
                            emptyView.setVisibility(View.GONE);
                            addMemberButton.setVisibility(View.VISIBLE);

                        }

                    }else
                    {
                        emptyView.setVisibility(View.GONE);
                        addMemberButton.setVisibility(View.VISIBLE);

                    }


                }
            });
        }


    }

    @Override
    public void onMemberSaved(int requestCode, GroupMemberEntity member, boolean saved) {
        if(getActivity() != null){
            member.setContactId(conversation.getRefContactId());
            DatabaseActions.GroupMemberActions.saveGroupMember(getContext(), member);
            // Track change if group member added
            membersChanged = true;

        }


    }

    /**
     * Called with the caller's requestCode, the chosen member and the conversation given to
     * newInstance.
     */
    public interface GroupMemberSelectListener{
        void onMemberSelected(int requestCode, GroupMemberEntity member, ConversationEntity conversation);
    }
}
