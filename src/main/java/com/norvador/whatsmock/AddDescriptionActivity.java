/*
 * Small dialog-style screen that edits one piece of text: the caller may send the starting text, a
 * title, a hint and a details line as extras, and on OK gets the text back under "DESCRIPTION"
 * with RESULT_OK.
 */
package com.norvador.whatsmock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.vanniktech.emoji.EmojiPopup;

/**
 * Generic Activity to show dialog to enter description from the user.
 */

public class AddDescriptionActivity extends BaseActivity implements View.OnClickListener {
    private com.vanniktech.emoji.EmojiEditText descriptionInput;
    private ViewGroup rootView;
    private ImageButton emojiButton;
    private EmojiPopup emojiPopup;
    private String descriptionTitle;
    private String descriptionHint;
    private String description;
    private String descriptionDetails;
    private TextView titleView;
    private TextView detailsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_description);

        if (getIntent() != null) {
            Intent intent = getIntent();

            // Any of these extras may be missing; populateViews leaves the matching view
            // unchanged, except for details, which it clears.
            description = intent.getStringExtra("DESCRIPTION");
            /*
                Customize dialog with title and hint from caller.
            */
            descriptionTitle = intent.getStringExtra("DESCRIPTION_TITLE");
            descriptionHint = intent.getStringExtra("DESCRIPTION_HINT");
            descriptionDetails = intent.getStringExtra("DESCRIPTION_DETAILS");
        }
        bindViews();
        populateViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        detailsView = (TextView) findViewById(R.id.tvDescriptionDetails);
        descriptionInput = (com.vanniktech.emoji.EmojiEditText) findViewById(R.id.etDescription);

        emojiButton = (ImageButton) findViewById(R.id.ibEmojiButton);
        rootView = (ViewGroup) findViewById(R.id.rootView);

        findViewById(R.id.tvOk).setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
        emojiButton.setOnClickListener(this);

        // The emoji popup is tied to the text field, so emoji picked go into the description.
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView).build(descriptionInput);
    }

    private void populateViews() {
        if (!TextUtils.isEmpty(description)) {
            // append puts the cursor after the starting text, ready for more typing.
            descriptionInput.append(description);
        }
        if (!TextUtils.isEmpty(descriptionTitle)) {
            titleView.setText(descriptionTitle);
        }
        if (!TextUtils.isEmpty(descriptionHint)) {
            descriptionInput.setHint(descriptionHint);
        }
        if (!TextUtils.isEmpty(descriptionDetails)) {
            detailsView.setText(descriptionDetails);
        } else {
            detailsView.setText("");
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibEmojiButton: {
                EmojiUtils.toggleEmojiKeyboard(this, emojiPopup, rootView, descriptionInput);
                break;
            }
            case R.id.tvOk: {
                Intent intent = new Intent();
                // The text is returned even when empty, so the caller can clear a description.
                intent.putExtra("DESCRIPTION",  descriptionInput.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            case R.id.tvCancel: {
                // Cancel sets no result, so the caller receives RESULT_CANCELED without data.
                finish();
                break;
            }
        }
    }
}
