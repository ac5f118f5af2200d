/*
 * Runs the screen for creating or editing a group contact with a name, a profile image and a list
 * of members. When a CONTACT extra arrives, its name and image fill the form and its stored
 * members are loaded once; new members come from AddGroupMemberDialog through onMemberSaved or
 * from a multi-contact picker result, and saveGroup writes the contact together with the members
 * added in this session. Each newly picked image replaces and deletes the one picked before it.
 * Two one-time tutorials, remembered through preference flags named after this class and
 * AddContactActivity, highlight the image, add-member and save controls and change what Back and
 * Save do while they are pending.
 */
package com.norvador.whatsmock;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvador.whatsmock.adapters.GroupMemberAdapter;
import com.norvador.whatsmock.analytics.AnalyticsTracker;
import com.norvador.whatsmock.analytics.PermissionManager;
import com.norvador.whatsmock.analytics.TutorialHelper;
import com.norvador.whatsmock.dialogs.AddGroupMemberDialog;
import com.norvador.whatsmock.dialogs.ThemedAlertDialogBuilder;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.room.db.DatabaseActions;
import com.norvador.whatsmock.room.entities.ContactEntity;
import com.norvador.whatsmock.room.entities.GroupMemberEntity;
import com.norvador.whatsmock.utils.ActivityNavigator;
import com.norvador.whatsmock.utils.AdGate;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.Logger;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.utils.PreferenceHelper;
import com.norvador.whatsmock.views.AvatarPlaceholder;
import com.norvador.whatsmock.views.CircleImageView;
import com.norvador.whatsmock.views.CustomEditText;
import com.vanniktech.emoji.EmojiPopup;

import java.util.ArrayList;
import java.util.List;

public class AddGroupActivity extends AdBaseActivity implements View.OnClickListener,
		AddGroupMemberDialog.MemberSaveListener, TutorialHelper.TutorialListener {

	/**
	 * Request codes that route results back into onActivityResult and onRequestPermissionsResult;
	 * they only need to differ from each other within this activity.
	 */
	private static final int REQUEST_PROFILE_IMAGE = 6004;
	private static final int REQUEST_ADD_MULTIPLE_CONTACTS = 6016;
	private static final int PERMISSION_PROFILE_IMAGE = 5001;

	/**
	 * Group being edited, read from the CONTACT extra; null means a new group, which makes Back
	 * discard a picked image instead of asking to save.
	 */
	private ContactEntity contact;
	private RecyclerView membersRecycler;
	private GroupMemberAdapter membersAdapter;
	/**
	 * members is what the list shows, including rows loaded from the database. selectedMembers
	 * holds only members added or selected in this session, and only that list goes to
	 * DatabaseActions.saveContact.
	 */
	private List<GroupMemberEntity> members;
	private ArrayList<GroupMemberEntity> selectedMembers;
	private CustomEditText nameEdit;
	private TextView saveText, addMembersText, noMembersText, createGroupText;
	/**
	 * Set on the first Save press made with no tutorial pending; from then on the interstitial
	 * check is skipped and Save goes straight to saveGroup.
	 */
	private boolean saving = false;
	private CircleImageView profilePic;
	private EmojiPopup emojiPopup;
	private ViewGroup rootView;
	private ImageView emojiButton;
	/**
	 * imageName is the picture the group will be saved with; oldImageName is the latest image
	 * picked in this session, deleted when a newer pick replaces it.
	 */
	private String imageName, oldImageName;
	/**
	 * True while the group tutorial's preference flag is unset, meaning that tutorial has not been
	 * completed yet.
	 */
	boolean showGroupShowcase;
	private boolean showContactShowcase;
	/**
	 * Lets only the first activity result start the add-member showcase while the group tutorial
	 * is pending.
	 */
	private boolean showFirstShowcaseStep = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_group);

		// A set flag means the tutorial was already completed, so the negation reads as "still to
		// show".
		showGroupShowcase = !PreferenceHelper.getFlag(getApplicationContext(), AddGroupActivity.class.getSimpleName());
		showContactShowcase = !PreferenceHelper.getFlag(getApplicationContext(), AddContactActivity.class.getSimpleName());

		members = new ArrayList<>();
		selectedMembers = new ArrayList<>();
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("CONTACT"))
			contact = intent.getParcelableExtra("CONTACT");

		initViews();

		// Editing fills the form and loads stored members; a new group starts with the default
		// name.
		if (contact != null) {
			populateGroupData();
			loadMembers(contact.getContactId());
		} else
			nameEdit.append("Group");

		// The contact tutorial takes precedence; the group tutorial then starts later from the
		// image showcase's dismissal callbacks or the next activity result.
		if (showContactShowcase) {
			showImageShowcase();
		} else if (showGroupShowcase) {
			scheduleAddMemberShowcase(0);
		}
	}

	private void initViews() {
		membersRecycler = findViewById(R.id.rvGroupMembers);
		nameEdit = findViewById(R.id.etName);
		saveText = findViewById(R.id.tvSave);
		addMembersText = findViewById(R.id.tvAddMembers);
		noMembersText = findViewById(R.id.tvNoMembers);
		createGroupText = findViewById(R.id.tvCreateGroup);
		profilePic = findViewById(R.id.civProfilePic);
		rootView = findViewById(R.id.rootView);
		emojiButton = findViewById(R.id.ibEmojiButton);

		try {
			membersRecycler.setNestedScrollingEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		membersRecycler.setLayoutManager(new LinearLayoutManager(this));
		membersAdapter = new GroupMemberAdapter(true, this);
		// The adapter receives members once; later edits change that list in place and only call
		// notifyDataSetChanged in updateMembersUi, never setMembers again.
		membersAdapter.setMembers(members);
		membersRecycler.setAdapter(membersAdapter);

		findViewById(R.id.ibBack).setOnClickListener(this);
		findViewById(R.id.rlAddImage).setOnClickListener(this);
		saveText.setOnClickListener(this);
		addMembersText.setOnClickListener(this);
		noMembersText.setOnClickListener(this);
		profilePic.setOnClickListener(this);
		// Member rows' delete and edit buttons are also handled in onClick, by their ids, with the
		// member read from the view's tag.
		emojiButton.setOnClickListener(this);

		// The emoji popup types into the name field and is anchored to the root view.
		emojiPopup = EmojiPopup.Builder.fromRootView(rootView).build(nameEdit);
	}

	private void updateMembersUi() {
		// Wrapped in runOnUiThread so callers from any thread update views on the main thread; the
		// empty-state text shows whenever the list has no rows.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				membersAdapter.notifyDataSetChanged();
				if (members == null || members.size() == 0) {
					noMembersText.setVisibility(View.VISIBLE);
				} else
					noMembersText.setVisibility(View.GONE);
			}
		});
	}

	private void populateGroupData() {
		createGroupText.setText(getString(R.string.edit_group));
		if (!TextUtils.isEmpty(contact.getDisplayName()))
			nameEdit.append(contact.getDisplayName());
		else
			nameEdit.append("Group");
		// Starting imageName at the stored picture means saving without a new pick keeps it, and
		// saveGroup then deletes nothing.
		imageName = contact.getProfilePic();
		MediaFileManager.loadImage(imageName, null, MediaFileManager.Directory.PROFILE, AvatarPlaceholder.getPlaceholderResource(getApplicationContext()), profilePic, true);
	}


	private void showImageShowcase() {
		try {
			// Posted so the showcase is measured against the image view after layout; any failure
			// only skips the tutorial step.
			profilePic.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (profilePic != null)
							TutorialHelper.getInstance().showTarget(AddGroupActivity.this, profilePic, getString(R.string.add_image), "", true, false, false, AddGroupActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shown on Back while editing: Yes finishes only if saveGroup succeeds, so an empty name keeps
	 * the screen open; No leaves without saving.
	 */
	private void showSaveDialog() {
		AlertDialog.Builder alertDialog = new ThemedAlertDialogBuilder(this);
		alertDialog.setTitle(R.string.save_changes);
		alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (saveGroup())
					AddGroupActivity.this.finish();
			}
		});
		alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AddGroupActivity.this.finish();
			}
		});
		alertDialog.show();
	}

	/**
	 * Returns false only for an empty name, and callers finish only on true. With selected members
	 * the whole group is saved together; otherwise only the contact is written, through
	 * saveContact when getContactId() is 0 and through updateContact otherwise.
	 */
	private boolean saveGroup() {
		if (TextUtils.isEmpty(nameEdit.getText())) {
			Logger.showToast(getApplicationContext(), "Enter a name");
			return false;
		}
		// This local shadows the field and holds the picture stored on the contact before this
		// save, so it can be deleted once replaced.
		String oldImageName = null;
		ContactEntity contact;
		if (this.contact != null) {
			contact = this.contact;
			oldImageName = contact.getProfilePic();
		} else
			contact = new ContactEntity();
		contact.setLastUpdated(System.currentTimeMillis());

		contact.setDisplayName(nameEdit.getText().toString());
		contact.setGroup(true);
		contact.setProfilePic(imageName);

		if (selectedMembers != null && selectedMembers.size() > 0)
			DatabaseActions.saveContact(getApplication(), contact, selectedMembers);
		else
			if (contact.getContactId() == 0)
				DatabaseActions.saveContact( getApplicationContext(), contact);
			else
				DatabaseActions.updateContact(getApplicationContext(), contact);
		// Example: a group stored with a.jpg and saved with b.jpg deletes a.jpg; saving again with
		// a.jpg deletes nothing.
		if (oldImageName != null && !oldImageName.equals(imageName))
			MediaFileManager.getInstance().deleteFile(oldImageName, MediaFileManager.Directory.PROFILE);
		// The saved contact is returned to the caller under the same CONTACT key this screen reads
		// on start.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("CONTACT", contact);
		setResult(RESULT_OK, resultIntent);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PROFILE_IMAGE) {
			if (resultCode == RESULT_OK) {
				// A successful result without IMAGE_NAME leaves imageName null, so the view falls
				// back to the placeholder.
				String imageName = null;
				if (data != null && data.hasExtra("IMAGE_NAME"))
					imageName = data.getStringExtra("IMAGE_NAME");
				MediaFileManager.loadImage(imageName, null, MediaFileManager.Directory.PROFILE, AvatarPlaceholder.getPlaceholderResource(getApplicationContext()), profilePic, true);
				this.imageName = imageName;
				// the image picked before this one in the same session is no longer needed
				if (oldImageName != null)
					MediaFileManager.getInstance().deleteFile(oldImageName, MediaFileManager.Directory.PROFILE);
				oldImageName = imageName;
			}
		} else if (requestCode == REQUEST_ADD_MULTIPLE_CONTACTS) {
			if (resultCode == RESULT_OK && data != null) {
				// Each picked contact becomes a new member linked to it through
				// memberFromContactId and given a random colour, then goes through onMemberSaved
				// with justSelected false, so it enters both lists.
				ArrayList<ContactEntity> selectedNumbers = data.getParcelableArrayListExtra("CONTACTS");
				if (selectedNumbers != null) {
					for (ContactEntity contact : selectedNumbers) {
						GroupMemberEntity groupMember = new GroupMemberEntity();
						groupMember.setName(contact.getDisplayName());
						groupMember.setProfilePic(contact.getProfilePic());
						groupMember.setColor(CommonUtils.randomColor());
						groupMember.setMemberFromContactId(contact.getContactId());
						onMemberSaved(1, groupMember, false);
					}
				}
			}
		}

		// Example: with the group tutorial pending, the first result of any request, even a
		// cancelled one, schedules the add-member showcase after 100 ms; later results skip it.
		if (showGroupShowcase) {
			if (showFirstShowcaseStep) {
				showFirstShowcaseStep = false;
				scheduleAddMemberShowcase(100);
			}
		}

	}

	@Override
	public void onBackPressed() {
		try {
			// During the contact tutorial the first Back press is consumed: it schedules the save
			// showcase and marks that tutorial complete.
			if (showContactShowcase) {
				scheduleSaveShowcase(0);
				PreferenceHelper.setFlag(getApplicationContext(), AddContactActivity.class.getSimpleName(), true);
				showContactShowcase = false;
				return;
			} else if (contact != null) {
				showSaveDialog();
				return;
			} else if (imageName != null && (contact == null || contact.getProfilePic() == null || !contact.getProfilePic().equals(imageName)))
				MediaFileManager.getInstance().deleteFile(imageName, MediaFileManager.Directory.PROFILE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before every click is handled, including dialog-opening ones.
		CommonUtils.hideKeyboard(this, v);
		switch (v.getId()) {
			case R.id.ibBack:
				onBackPressed();
				break;
			case R.id.civProfilePic:
			case R.id.rlAddImage:
				pickImage(true);
				break;
			case R.id.tvAddMembers:
			case R.id.tvNoMembers:
				AddGroupMemberDialog dialog = AddGroupMemberDialog.newInstance(1, this);
				dialog.show(getSupportFragmentManager(), AddGroupMemberDialog.class.getSimpleName());
				break;
			case R.id.tvSave:
				boolean showAd = false;
				// The interstitial check runs only on the first Save press with no tutorial
				// pending; when it returns true nothing is saved on that press, and the next press
				// saves directly because saving is now set.
				if (!showContactShowcase && !showGroupShowcase & !saving) {
					saving = true;
					showAd = AdGate.INSTANCE.isInterstitialAllowed(this, false);
				}
				if (!showAd && saveGroup()) {
					if (showGroupShowcase) {
						PreferenceHelper.setFlag(getApplicationContext(), AddGroupActivity.class.getSimpleName(), true);
						showGroupShowcase = false;
					}
					// Saving during the contact tutorial completes it and sends the first-contact
					// analytics event before finishing.
					if (showContactShowcase) {
						PreferenceHelper.setFlag(getApplicationContext(), AddContactActivity.class.getSimpleName(), true);
						AnalyticsTracker.sendFirstContactEvent(true);
					}
					finish();
				}
				break;
			case R.id.ibDeleteMember:
				GroupMemberEntity member = (GroupMemberEntity) v.getTag();
				if (member != null)
					confirmDeleteMember(member);
				break;
			case R.id.ibEditMember:
				member = (GroupMemberEntity) v.getTag();
				if (member != null)
					editMember(member);
				break;
			case R.id.ibEmojiButton:
				EmojiUtils.toggleEmojiKeyboard(this, emojiPopup, rootView, nameEdit);
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Retries the picker without requesting again, so after a denial the tap ends with no
		// further prompt.
		if (requestCode == PERMISSION_PROFILE_IMAGE)
			pickImage(false);
	}

	@Override
	public void onTargetClick(View v) {
		try {
			if (v == addMembersText)
				addMembersText.performClick();
			else if (v == saveText)
				saveText.performClick();
			else if (v == profilePic)
				profilePic.performClick();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTargetLongClick(View v) {

	}

	@Override
	public void onOuterCircleClick(View view) {
		// Dismissing the image showcase continues the group tutorial with the add-member step
		// after 100 ms.
		if (view == profilePic)
			if (showGroupShowcase) {
				scheduleAddMemberShowcase(100);
			}
	}

	@Override
	public void onTargetCancel(View view) {
		if (view == profilePic)
			if (showGroupShowcase) {
				scheduleAddMemberShowcase(100);
			}
	}

	/**
	 * Sets the group tutorial flag as soon as the step is scheduled rather than when it is shown,
	 * so the step is not offered again on a later visit.
	 */
	private void scheduleAddMemberShowcase(long delay) {
		try {
			addMembersText.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (addMembersText != null)
							TutorialHelper.getInstance().showTarget(AddGroupActivity.this, addMembersText, getString(R.string.showcase_title_add_member), "", true, true, false, AddGroupActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, delay);

			PreferenceHelper.setFlag(getApplicationContext(), AddGroupActivity.class.getSimpleName(), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike scheduleAddMemberShowcase, no flag is written here; onBackPressed marks the contact
	 * tutorial done itself.
	 */
	private void scheduleSaveShowcase(long delay) {
		try {
			saveText.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (saveText != null)
							TutorialHelper.getInstance().showTarget(AddGroupActivity.this, saveText, getString(R.string.showcase_title_save_conversation), "", true, true, false, AddGroupActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, delay);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces members with the stored rows for this group; a null result leaves the list
	 * unchanged but still refreshes the view.
	 */
	private void loadMembers(long contactId) {
		LiveData<List<GroupMemberEntity>> liveData = DatabaseActions.GroupMemberActions.getGroupMembers(getApplicationContext(), contactId);
		liveData.observe(this, new Observer<List<GroupMemberEntity>>() {
			@Override
			public void onChanged(List<GroupMemberEntity> groupMemberEntities) {
				if (groupMemberEntities != null) {
					members.clear();
					members.addAll(groupMemberEntities);
				}
				updateMembersUi();
				// members are loaded only once
				liveData.removeObserver(this);
			}
		});
	}


	/**
	 * Cancel only closes the dialog; deleting happens in removeMember after Delete.
	 */
	private void confirmDeleteMember(final GroupMemberEntity member) {
		AlertDialog.Builder dialog = new ThemedAlertDialogBuilder(this);
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.are_you_sure));
		dialog.setMessage(getString(R.string.delete_member));
		dialog.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				removeMember(member);
			}
		});
		dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}

	/**
	 * When getGroupMemberId() is nonzero, the database deletes happen immediately, before any save, so leaving
	 * without saving does not bring the member back. When getGroupMemberId() is 0, the member is only dropped
	 * from both lists.
	 */
	private void removeMember(GroupMemberEntity member) {
		try {
			if (member.getGroupMemberId() != 0) {
				DatabaseActions.GroupMemberActions.deleteGroupMember(getApplicationContext(), member);
				// Both of these deletes are keyed by the member's group member id.
				DatabaseActions.deleteByContactId(getApplicationContext(), member.getGroupMemberId());
				DatabaseActions.AutoConversationActions.deleteAutoConversationById(getApplicationContext(), member.getGroupMemberId());

			}

			selectedMembers.remove(member);
			members.remove(member);
			updateMembersUi();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void editMember(GroupMemberEntity member) {
		AddGroupMemberDialog dialog = AddGroupMemberDialog.newInstance(1, member, this);
		dialog.show(getSupportFragmentManager(), AddGroupMemberDialog.class.getSimpleName());
	}

	/**
	 * With storage access the picker opens; without it, permission is requested only when
	 * requestPermission is true, and the permission callback retries with false, so one tap
	 * requests at most once.
	 */
	private void pickImage(boolean requestPermission) {
		boolean hasStorageAccess = PermissionManager.getInstance().hasStorageAccess(getApplicationContext());
		if (hasStorageAccess)
			ActivityNavigator.openProfileImagePicker(this, REQUEST_PROFILE_IMAGE);
		else if (requestPermission)
			PermissionManager.getInstance().requestWriteStoragePermissions(this, "Permission Required", PERMISSION_PROFILE_IMAGE);
	}

	/**
	 * justSelected adds an existing member to selectedMembers at most once. Otherwise the member
	 * goes into both lists unconditionally, and it is given contact.getContactId() through setContactId() only when an
	 * existing group is being edited.
	 */
	@Override
	public void onMemberSaved(int type, GroupMemberEntity groupMember, boolean justSelected) {
		// Adding or selecting a member also counts as completing the group tutorial.
		if (showGroupShowcase)
			PreferenceHelper.setFlag(getApplicationContext(), AddGroupActivity.class.getSimpleName(), true);
		if (justSelected) {
			if (!selectedMembers.contains(groupMember))
				selectedMembers.add(groupMember);
		} else {
			if (groupMember != null && contact != null)
				groupMember.setContactId(contact.getContactId());
			// Example: picking two contacts in the multi-picker calls this twice, growing both
			// members and selectedMembers by two.
			members.add(groupMember);
			selectedMembers.add(groupMember);
		}
		updateMembersUi();
	}
}
