/*
 * Shows the profile screen for one contact or group passed in the launching intent, and finishes
 * at once if none is given. onCreate wires the views, binds the contact, and starts two LiveData
 * observers. One fills a horizontal strip with up to twelve media messages. The other, for groups
 * only, keeps an in-memory member list headed by a synthetic self entry. Dialogs, the tutorial
 * overlay and child screens call back into this activity, which edits that list in memory, writes
 * through DatabaseActions and redraws via updateParticipantsUi, while collapsing the app bar fully
 * swaps in a toolbar header.
 */
package com.norvador.whatsmock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.adapters.ConversationMediaAdapter;
import com.norvador.whatsmock.adapters.GroupParticipantAdapter;
import com.norvador.whatsmock.analytics.AppPreferences;
import com.norvador.whatsmock.analytics.ProfileStore;
import com.norvador.whatsmock.analytics.TutorialHelper;
import com.norvador.whatsmock.dialogs.AddGroupMemberDialog;
import com.norvador.whatsmock.dialogs.GroupMemberOptionsDialog;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.ConversationEntity;
import com.norvador.whatsmock.room.entities.GroupMemberEntity;
import com.norvador.whatsmock.utils.ActivityNavigator;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.utils.PreferenceHelper;
import com.norvador.whatsmock.utils.WrapContentLinearLayoutManager;
import com.norvador.whatsmock.views.HeaderView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Acts as the listener for its own clicks, the app bar offset, the tutorial overlay and both
 * member dialogs, so all of them route back into the shared fields below.
 */
public class ProfileActivity extends BaseActivity
        implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener,
        TutorialHelper.TutorialListener, AddGroupMemberDialog.MemberSaveListener,
        GroupMemberOptionsDialog.GroupMemberOptionsListener {

    protected Toolbar toolbar;
    protected AppBarLayout appBarLayout;
    protected HeaderView toolbarHeaderView;
    protected HeaderView floatHeaderView;
    /**
     * Set only from the CONTACT intent extra; every method after onCreate relies on it being
     * non-null because onCreate finishes otherwise.
     */
    private ContactEntity contact;
    private TextView phoneText, aboutText, aboutDateText, participantsText, blockText;
    private ImageView profileImage, blockIcon;
    private CardView aboutAndPhoneCard, participantsCard;
    private RecyclerView participantsRecycler, mediaRecycler;
    /**
     * Stays null until the member observer first emits, and only groups start that observer; once
     * loaded, index 0 is the self entry.
     */
    private List<GroupMemberEntity> groupMembers;
    private GroupParticipantAdapter groupMemberAdapter;
    private TextView aboutAndPhnoText, reportSpamText, descriptionText, muteNotificationText,
            customNotificationText, encryptionHeaderText, encryptionText, descriptionHeader;
    private RelativeLayout groupSettingsLayout;
    /**
     * True when the preference flag for this class is unset; cleared as soon as the tip is shown.
     */
    private boolean showTutorial;
    private ImageView moreButton;
    private ConversationMediaAdapter conversationAdapter;
    /**
     * The same list instance is handed to the media adapter, so the observer refills it in place
     * rather than replacing it.
     */
    private List<ConversationEntity> conversations = new ArrayList<>();
    private CardView mediaCard, descriptionCard;

    /**
     * Built fresh on each member reload and placed first, so the created-by header text names this
     * entry, that is the 'you' string.
     */
    private GroupMemberEntity createSelfMember() {
        GroupMemberEntity self = new GroupMemberEntity();
        self.setName(getString(R.string.you));
        // -100 marks the user's own entry in the member list
        self.setGroupMemberId(-100L);
        self.setProfilePic(AppPreferences.getInstance().getMyProfilePic());
        self.setAdmin(true);
        return self;
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setPadding(0, 0, 0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbarHeaderView = findViewById(R.id.toolbarHeaderView);
        floatHeaderView = findViewById(R.id.floatHeaderView);
        appBarLayout = findViewById(R.id.appbar);
        aboutDateText = findViewById(R.id.tvAboutDate);
        aboutText = findViewById(R.id.tvAbout);
        phoneText = findViewById(R.id.tvPhone);
        participantsText = findViewById(R.id.tvParticipants);
        profileImage = findViewById(R.id.image);
        blockText = findViewById(R.id.tvBlock);
        blockIcon = findViewById(R.id.ivBlock);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);

        aboutAndPhoneCard = findViewById(R.id.cvAboutAndPhone);
        participantsCard = findViewById(R.id.cvGroupParticipants);
        participantsRecycler = findViewById(R.id.rvParticipants);
        moreButton = findViewById(R.id.ibMore);
        groupSettingsLayout = findViewById(R.id.rlGroupSettings);
        muteNotificationText = findViewById(R.id.tvMuteNotification);
        customNotificationText = findViewById(R.id.tvCustomNotification);
        encryptionHeaderText = findViewById(R.id.tvEncryptionHeader);
        encryptionText = findViewById(R.id.tvEncryption2);
        aboutAndPhnoText = findViewById(R.id.tvAboutAndPhno);
        reportSpamText = findViewById(R.id.tvReportSpam);
        descriptionHeader = findViewById(R.id.tvDescription);
        descriptionText = findViewById(R.id.tvDescriptionText);
        descriptionCard = findViewById(R.id.cvGroupDescription);
        mediaRecycler = findViewById(R.id.rvMedia);
        mediaCard = findViewById(R.id.cvMediaContainer);

        // The media strip scrolls horizontally; the participants list uses the default vertical
        // layout.
        WrapContentLinearLayoutManager linearLayoutManager =
                new WrapContentLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mediaRecycler.setLayoutManager(linearLayoutManager);
        participantsRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getApplicationContext()));

        // Action bar setup is wrapped so a failure there only logs, and the listeners below still
        // get attached.
        try {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registers this activity for the header swap in onOffsetChanged.
        appBarLayout.addOnOffsetChangedListener(this);
        findViewById(R.id.ibCall).setOnClickListener(this);
        findViewById(R.id.ibChat).setOnClickListener(this);
        findViewById(R.id.rlInviteLink).setOnClickListener(this);
        findViewById(R.id.rlAddParticipants).setOnClickListener(this);
        moreButton.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        descriptionCard.setOnClickListener(this);
    }

    private void setupMediaList() {
        conversationAdapter = new ConversationMediaAdapter(conversations, contact, this);
        mediaRecycler.setAdapter(conversationAdapter);
        // Asks for at most 12 media conversations of this contact; the limit matches the size
        // check in the observer.
        LiveData<List<ConversationEntity>> liveData = DatabaseActions.getMediaConversations(contact.getContactId(), 12, getApplicationContext());
        liveData.observe(this, new Observer<List<ConversationEntity>>() {
            @Override
            public void onChanged(List<ConversationEntity> media) {
                // Cleared on every emission so stale items never survive a reload.
                conversations.clear();
                if (media != null && media.size() > 0) {
                    conversations.addAll(media);
                    // A full page of 12 results gets one marker entry appended, giving the adapter
                    // 13 items; with 11 results no marker is added.
                    if (media.size() == 12) {
                        // Extra item with id -1 stands for "more media"
                        ConversationEntity moreMedia = new ConversationEntity();
                        moreMedia.setConversationId(-1L);
                        conversations.add(moreMedia);
                    }
                    mediaCard.setVisibility(View.VISIBLE);
                    conversationAdapter.notifyDataSetChanged();
                } else {
                    // An empty or null result tells the adapter its list is now empty and then
                    // hides the whole card.
                    conversationAdapter.notifyDataSetChanged();
                    mediaCard.setVisibility(View.GONE);
                }
            }
        });
    }

    private void updateParticipantsUi() {
        // Posted to the UI thread so observers and dialog callbacks can both call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Notified before the empty check so an emptied list is also cleared from the
                    // adapter.
                    groupMemberAdapter.notifyDataSetChanged();
                    if (groupMembers == null || groupMembers.size() == 0) {
                        participantsCard.setVisibility(View.GONE);
                        return;
                    }
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy",
                            Locale.getDefault());
                    // nextInt spans the whole int range, so the subtracted offset is up to about
                    // 24.8 days either way from now and changes on each call.
                    Date date = new Date(System.currentTimeMillis() - new Random().nextInt());
                    String groupCreated =
                            getString(R.string.group_created_by).replace("$1", groupMembers.get(0).getName()).replace("$2", simpleDateFormat.format(date));
                    toolbarHeaderView.bindTo(contact.getDisplayName(), groupCreated);
                    floatHeaderView.bindTo(contact.getDisplayName(), groupCreated);
                    // The count includes the self entry, so two stored members show as 3.
                    String participantsTitle = groupMembers.size() + " " + getString(R.string.participants);
                    participantsText.setText(participantsTitle);
                    // Hands over the list and reattaches the adapter on every redraw.
                    groupMemberAdapter.setMembers(groupMembers);
                    participantsRecycler.setAdapter(groupMemberAdapter);
                    participantsCard.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Nothing opens when the contact has no profile picture path.
     */
    private void openProfileImage() {
        String imagePath = contact.getProfilePic();
        if (imagePath != null) {
            Intent showImageIntent = new Intent(this, FullScreenImageActivity.class);
            showImageIntent.putExtra("CONTACT", contact);
            showImageIntent.putExtra("IMAGE_TYPE", 2);
            // The shared-element transition reads back the name set on profileImage in
            // bindContact.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                    (View) profileImage, ViewCompat.getTransitionName(profileImage));
            startActivityForResult(showImageIntent, 6013, options.toBundle());
        }
    }

    /**
     * Highlights the editor button with radius 40 and passes this activity as the tutorial
     * listener.
     */
    private void showEditorTip() {
        TutorialHelper.getInstance().showTargetWithRadius(this, moreButton,
                getString(R.string.whatsmock_editor_tap_here_to_open_editor), "", true, true,
                false, 40, this);
        showTutorial = false;
        // Persists the flag under this class's simple name, which onCreate reads, so the tip
        // appears only until this has run once.
        PreferenceHelper.setFlag(getApplicationContext(), ProfileActivity.class.getSimpleName(), true);
    }

    /**
     * Fills the settings labels from ProfileStore; an exception is logged and leaves the remaining
     * labels as they were.
     */
    private void updateSettingsLabels() {
        try {
            ProfileStore profileData = ProfileStore.getInstance();
            muteNotificationText.setText(profileData.getBirthday(getApplicationContext()));
            customNotificationText.setText(profileData.getWebsite(getApplicationContext()));
            encryptionHeaderText.setText(profileData.getCountry(getApplicationContext()));
            encryptionText.setText(profileData.getCity(getApplicationContext()));
            aboutAndPhnoText.setText(profileData.getName(getApplicationContext()));
            reportSpamText.setText(profileData.getAvatar(getApplicationContext()));

            // blockText gets a different ProfileStore value for groups than for single contacts.
            if(contact.isGroup()) {
                blockText.setText(profileData.getBio(getApplicationContext()));
            } else {
                blockText.setText(profileData.getEmail(getApplicationContext()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindContact() {
        // Loads the cached picture from the profile directory into the header image.
        MediaFileManager.loadCachedImage(contact.getProfilePic(),  null, MediaFileManager.Directory.PROFILE, 0, profileImage);
        toolbarHeaderView.bindTo(contact.getDisplayName(), contact.getStatusText(getApplicationContext()));
        floatHeaderView.bindTo(contact.getDisplayName(), contact.getStatusText(getApplicationContext()));

        if (contact.isGroup()) { /* Group ui visibility config */
            aboutAndPhoneCard.setVisibility(View.GONE);
            participantsCard.setVisibility(View.VISIBLE);
            groupSettingsLayout.setVisibility(View.VISIBLE);
            // The adapter must exist before the observer starts, because updateParticipantsUi
            // notifies it on every emission.
            groupMemberAdapter = new GroupParticipantAdapter(this);
            observeGroupMembers(contact.getContactId());
            blockIcon.setImageResource(R.drawable.ic_exit_group_red_24px);
            blockText.setText(R.string.exit_group);
            descriptionCard.setVisibility(View.VISIBLE);

            // The header is shown only when the group has a description. Otherwise the
            // add-description prompt takes its place.
            if (!TextUtils.isEmpty(contact.getAbout())) {
                descriptionText.setText(contact.getAbout());
                descriptionHeader.setVisibility(View.VISIBLE);
            } else {
                descriptionHeader.setVisibility(View.GONE);
                descriptionText.setText(getString(R.string.add_group_description));
            }
        } else {
            // Single contacts show about, phone and about date instead of the group sections.
            groupSettingsLayout.setVisibility(View.GONE);
            descriptionCard.setVisibility(View.GONE);
            aboutText.setText(contact.getAbout());
            phoneText.setText(contact.getPhoneNumber());
            aboutDateText.setText(contact.getAboutDate());
        }

        // Gives the image the transition name that openProfileImage reads back for its
        // shared-element animation.
        ViewCompat.setTransitionName(profileImage, "transition_name_conversation_image");
        // Runs last, so for groups the ProfileStore text it writes to blockText replaces the
        // exit-group label set above, unless it throws first.
        updateSettingsLabels();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three request codes are handled; results for 6013 from the image viewers are not acted
        // on here.
        switch (requestCode) {
            case 6015:
                if (resultCode == Activity.RESULT_OK) { /* Changes performed */
                    try {
                        // Re-reads the ProfileStore labels after a successful edit.
                        updateSettingsLabels();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 6016:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Each chosen contact becomes a new member with a random color and a link back
                    // to its contact id; no group member id is set here.
                    ArrayList<ContactEntity> contacts = data.getParcelableArrayListExtra("CONTACTS");
                    if (contacts != null) {
                        ArrayList<GroupMemberEntity> selectedMembers = new ArrayList<>();
                        for (ContactEntity entity : contacts) {
                            GroupMemberEntity member = new GroupMemberEntity();
                            member.setName(entity.getDisplayName());
                            member.setProfilePic(entity.getProfilePic());
                            member.setColor(CommonUtils.randomColor());
                            member.setMemberFromContactId(entity.getContactId());
                            selectedMembers.add(member);
                        }
                        // addMembers then stamps the group id on each and saves them.
                        addMembers(selectedMembers);
                    }
                }
                break;
            case 6017:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String description = data.getStringExtra("DESCRIPTION");
                    // The new text is stored on the contact even when empty, then the same header
                    // or prompt rule as in bindContact is applied before saving.
                    contact.setAbout(description);
                    if (!TextUtils.isEmpty(description)) {
                        descriptionText.setText(contact.getAbout());
                        descriptionHeader.setVisibility(View.VISIBLE);
                    } else {
                        descriptionHeader.setVisibility(View.GONE);
                        descriptionText.setText(getString(R.string.add_group_description));
                    }
                    DatabaseActions.updateContact(getApplicationContext(), contact);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // ibCall, ibMore, ibChat, rlAddParticipants, image and the description card are registered
        // in initViews. ivThumb and rlGroupParticipantRoot are not, so they arrive only from views
        // given this activity as listener elsewhere, such as by the adapters built with it.
        switch (view.getId()) {
            case R.id.ibCall:
                try {
                    Bundle bundle = new Bundle();
                    bundle.putLong("CONTACT_ID", contact.getContactId());
                    ActivityNavigator.openCall(this, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ibMore:
                // The tutorial target callbacks also end up here by clicking this button.
                ActivityNavigator.openUIEditor(this, 2);
                break;
            case R.id.ibChat:
                // Chat simply returns to the previous screen.
                finish();
                break;
            case R.id.rlAddParticipants:
                // Opens the add-member dialog with this activity as its MemberSaveListener, so a
                // save comes back through onMemberSaved.
                AddGroupMemberDialog.newInstance(1,
                        this).show(getSupportFragmentManager(),
                        AddGroupMemberDialog.class.getSimpleName());
                break;
            case R.id.image:
                openProfileImage();
                break;
            case R.id.ivThumb:
                // The thumbnail carries its conversation in a keyed tag; anything else in that tag
                // is ignored.
                if (view.getTag(R.id.conversation) instanceof ConversationEntity) {
                    ConversationEntity conversation = (ConversationEntity) view.getTag(R.id.conversation);
                    openMediaItem(conversation, view);
                }
                break;
            // Passes code 6017, which onActivityResult handles as the new group description.
            case R.id.cvGroupDescription:
                ActivityNavigator.openTextEditor(this,
                        contact.getAbout(),
                        getString(R.string.group_description),
                        getString(R.string.add_group_description),
                        getString(R.string.group_description_details),
                        6017);
                break;
            case R.id.rlGroupParticipantRoot:
                if (view.getTag() instanceof GroupMemberEntity) {
                    GroupMemberEntity member = (GroupMemberEntity) view.getTag();
                    // The self entry gets no options dialog.
                    if (member.getGroupMemberId() == -100L) { /* Self member */
                        return;
                    }

                    GroupMemberOptionsDialog.newInstance(member,
                            this).show(getSupportFragmentManager(),
                            GroupMemberOptionsDialog.class.getSimpleName());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // The tip is due only when the flag has never been set.
        showTutorial = !PreferenceHelper.getFlag(getApplicationContext(), ProfileActivity.class.getSimpleName());
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("CONTACT")) {
            contact = intent.getParcelableExtra("CONTACT");
        }
        // Without a contact nothing below can run, so the activity closes before touching any
        // view.
        if (contact == null) {
            finish();
            return;
        }
        // Order matters: views must exist before bindContact fills them, and bindContact creates
        // the member adapter that the member observer uses.
        initViews();
        bindContact();
        if (showTutorial)
            muteNotificationText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showEditorTip();
                }
            }, 500);
        // Started after bindContact; the media observer uses contact and mediaCard.
        setupMediaList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; the call still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tapping or long-pressing the highlighted target acts as a click on the editor button.
     */
    @Override
    public void onTargetClick(View view) {
        try {
            moreButton.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling the tip needs no action, since showEditorTip already stored the flag.
     */
    @Override
    public void onTargetCancel(View view) {

    }

    @Override
    public void onTargetLongClick(View view) {
        try {
            moreButton.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOuterCircleClick(View view) {

    }

    /**
     * Adds several members at once; null input does nothing.
     */
    public void addMembers(ArrayList<GroupMemberEntity> members) {
        if (members != null) {
            for (GroupMemberEntity entity : members) {
                // Each member's contactId is set to the group's id, tying it to this group.
                entity.setContactId(contact.getContactId());
            }
            // Saved to the database and, once the list has loaded, also appended in memory at once.
            // The member observer then reloads the list with the stored ids.
            DatabaseActions.saveContact(getApplicationContext(), contact, members);
            // Before the first member emission the in-memory list is left to the observer instead.
            if (groupMembers != null) {
                groupMembers.addAll(members);
                updateParticipantsUi();
            }
        }
    }

    /**
     * Both member actions need a linked contact; a member with no contact entity is ignored.
     */
    @Override
    public void onView(GroupMemberEntity entity, ContactEntity contactEntity) {
        if (contactEntity != null) {
            ActivityNavigator.openContactProfile(this, contactEntity);
        }
    }

    @Override
    public void onMessage(GroupMemberEntity entity, ContactEntity contactEntity) {
        if (contactEntity != null) {
            ActivityNavigator.openConversation(this, contactEntity);
        }
    }

    /**
     * Observes the stored members of one group for the lifetime of this activity.
     */
    private void observeGroupMembers(final long groupId) {
        final LiveData<List<GroupMemberEntity>> liveData = DatabaseActions.GroupMemberActions.getGroupMembers(getApplicationContext(), groupId);
        liveData.observe(this, new Observer<List<GroupMemberEntity>>() {
            @Override
            public void onChanged(List<GroupMemberEntity> groupMemberEntities) {
                // A null emission leaves the current list as it is but still redraws.
                if (groupMemberEntities != null) {
                    if (groupMembers == null) groupMembers = new ArrayList<>();
                    groupMembers.clear();
                    // The self entry is rebuilt and put first on each reload, so it is never
                    // stored itself.
                    groupMembers.add(createSelfMember());
                    groupMembers.addAll(groupMemberEntities);
                }
                // The observer stays attached, so every database write rebuilds the list with the
                // stored ids. addMembers, onMemberSaved and onRemove change it in memory meanwhile.
                updateParticipantsUi();
            }
        });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Shows the small toolbar header only when fully collapsed: with a range of 300, offset
        // -300 gives 1.0 and shows it, while offset -150 gives 0.5 and hides it.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(i) / maxScroll;
        // The visibility checks avoid setting the same state again on every scroll step.
        if (percentage == 1f && toolbarHeaderView.getVisibility() != View.VISIBLE) {
            toolbarHeaderView.setVisibility(View.VISIBLE);
        } else if (percentage < 1f && toolbarHeaderView.getVisibility() == View.VISIBLE) {
            toolbarHeaderView.setVisibility(View.GONE);
        }
    }

    /**
     * Only redraws from the in-memory list; no database write happens here.
     */
    @Override
    public void onToggleAdmin(GroupMemberEntity entity, ContactEntity contactEntity) {
        if (entity != null)
            updateParticipantsUi();
    }

    private void openMediaItem(ConversationEntity conversation, View v) {
        // A video opens in the video viewer only when it has a non-empty uri; any other item,
        // including a video without one, goes to the image viewer.
        if (conversation.getMessageType() == ConversationEntity.MessageType.VIDEO &&
                !TextUtils.isEmpty(conversation.getVideoUri())) {
            Intent intent = new Intent(this, FullScreenVideoActivity.class);
            intent.putExtra("CONTACT", contact);
            intent.putExtra("CONVERSATION", conversation);
            startActivity(intent);
        } else {
            Intent showImageIntent = new Intent(this, FullScreenImageActivity.class);
            showImageIntent.putExtra("CONTACT", contact);
            showImageIntent.putExtra("CONVERSATION", conversation);
            if (contact.isGroup()) {
                GroupMemberEntity groupMember = null;
                try {
                    // For groups the sender name comes from a linear search of the loaded members
                    // by groupMemberId; the first match wins, and no extra is added when none
                    // matches or the list is not loaded.
                    if (groupMembers != null) {
                        for (GroupMemberEntity entity : groupMembers) {
                            if (entity != null && entity.getGroupMemberId() == conversation.getGroupMemberId()) {
                                groupMember = entity;
                                break;
                            }
                        }
                    }
                    if (groupMember != null) {
                        showImageIntent.putExtra("GROUP_MEMBER", groupMember.getName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The tapped thumbnail is the shared element, using its own transition name.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                    (View) v, ViewCompat.getTransitionName(v));
            startActivityForResult(showImageIntent, 6013,
                    options.toBundle());
        }
    }

    /**
     * Saves one member from the add dialog and appends it in memory for an immediate redraw; the
     * observer later reloads the stored list.
     */
    @Override
    public void onMemberSaved(int i, GroupMemberEntity entity, boolean sendSms) {
        if (entity != null) {
            entity.setContactId(contact.getContactId());
            DatabaseActions.GroupMemberActions.saveGroupMember(getApplicationContext(), entity);
            groupMembers.add(entity);
            updateParticipantsUi();
        }
    }

    /**
     * Removes the member from the in-memory list and redraws; no database call is made here.
     */
    @Override
    public void onRemove(GroupMemberEntity entity, ContactEntity contactEntity) {
        if (entity != null) {
            groupMembers.remove(entity);
            updateParticipantsUi();
        }
    }
}
