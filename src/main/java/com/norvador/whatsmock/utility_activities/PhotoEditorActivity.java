/*
 * Loads the image named by the "SELECTED_IMAGE_PATH" extra and lets the user draw on it, add
 * coloured text and emoji, and write a caption. It then returns the saved picture to the caller.
 * onCreate builds the editor object over imageContainer, the image view, the delete area and the
 * brush view, and registers this activity to receive its events. Button taps pass through onClick
 * into helpers that either forward to the editor or switch which controls are visible. sendImage
 * hides the controls, waits, captures imageContainer and hands the bitmap to MediaFileManager. The
 * save callback onFileSaved then returns the file name, the media type and any caption, and
 * finishes.
 */
package com.norvador.whatsmock.utility_activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ahmedadeltito.photoeditorsdk.BrushDrawingView;
import com.ahmedadeltito.photoeditorsdk.b_2;
import com.ahmedadeltito.photoeditorsdk.c_2;
import com.ahmedadeltito.photoeditorsdk.e_2;
import com.norvador.whatsmock.BaseActivity;
import com.norvador.whatsmock.adapters.ColorPickerAdapter;
import com.norvador.whatsmock.editor.PhotoEditFragment;
import com.norvador.whatsmock.pro.R;
import com.norvador.whatsmock.utils.CommonUtils;
import com.norvador.whatsmock.utils.EmojiUtils;
import com.norvador.whatsmock.utils.MediaFileManager;
import com.norvador.whatsmock.views.CustomEditText;
import com.norvador.whatsmock.views.widget.SlidingUpPanelLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class PhotoEditorActivity extends BaseActivity implements View.OnClickListener, b_2, MediaFileManager.SaveBitmapTask.SaveCallback {

    /**
     * Assigned once in onCreate. Every editing helper and callback below forwards to it, so none
     * of them may run before onCreate has built it.
     */
    private c_2 photoEditor;
    private TextView undoView;
    private RecyclerView colorPickerList;
    private RelativeLayout imageContainer;
    private FloatingActionButton sendFab;
    /**
     * Stays null unless the caller sends a "SUB_DIR" extra. It is passed unchanged to
     * saveBitmapWithQuality.
     */
    private String subDirectory;
    /**
     * Replaced only when an "IMAGE_TYPE" extra is present; an extra of another Serializable type
     * makes the cast in onCreate throw ClassCastException.
     */
    private MediaFileManager.Directory imageType = MediaFileManager.Directory.MEDIA;
    private com.vanniktech.emoji.EmojiPopup emojiPopup;
    private ViewGroup rootView;
    private ImageButton emojiButton;
    private CustomEditText captionInput;
    /**
     * Twelve colours filled in onCreate, in the order they appear in the pickers. The same list
     * backs both the drawing colour picker and the text popup picker.
     */
    private ArrayList<Integer> colorPalette;
    private TextView doneDrawingView;
    private TextView eraseDrawingView;
    private View progressView;
    /**
     * Colour used when the text popup's Done is pressed. showAddTextPopup first overwrites it with
     * the passed code, which is -1 for new text, and a picker tap replaces it.
     */
    private int selectedColor = Color.WHITE;
    private SlidingUpPanelLayout slidingPanel;
    private View topShadow;
    private RelativeLayout topBar;
    private View bottomShadow;
    private RelativeLayout bottomBar;

    /**
     * Switches all seven controls that overlay the picture together. sendImage hides them so they
     * stay out of the capture, and setDrawingMode hides or restores them.
     */
    private void setChromeVisibility(int visibility) {
        topShadow.setVisibility(visibility);
        topBar.setVisibility(visibility);
        bottomShadow.setVisibility(visibility);
        bottomBar.setVisibility(visibility);
        sendFab.setVisibility(visibility);
        captionInput.setVisibility(visibility);
        emojiButton.setVisibility(visibility);
    }

    private void clearDrawing() {
        photoEditor.b();
    }

    private void eraseDrawing() {
        photoEditor.a();
    }

    /**
     * The capture reads the drawing cache of imageContainer. The chrome is hidden and the container
     * re-centred at its wrapped size first, so neither the controls nor a stretched layout end up
     * in the saved image.
     */
    private void sendImage() {
        setChromeVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is the value of RelativeLayout.TRUE, so this turns centring on.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        imageContainer.setLayoutParams(params);
        // Stays visible until onFileSaved hides it on the UI thread.
        progressView.setVisibility(View.VISIBLE);

        // The one-second wait lets the hidden controls and the new layout params go through a
        // layout pass before the cache is read. The 500 ms ticks do nothing.
        new CountDownTimer(1000, 500) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // When imageContainer is null nothing is saved, so the progress view stays shown
                // and the activity does not finish.
                if (imageContainer != null) {
                    // Enabling the cache just before getDrawingCache makes that call build a
                    // bitmap of the container as currently laid out.
                    imageContainer.setDrawingCacheEnabled(true);
                    saveBitmap(imageContainer.getDrawingCache());
                }
            }
        }.start();
    }

    private void undoEdit() {
        photoEditor.c();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded emoji panel and only leaves the activity when the panel
        // is not expanded.
        if (slidingPanel != null && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(final View v) {
        // Undo hides the keyboard here, then falls into the chain below as well, where the tvUndo
        // branch runs undoEdit. Ids that match no branch do nothing.
        if (v.getId() == R.id.tvUndo) {
            CommonUtils.hideKeyboard(this, captionInput);
        }
        if (v.getId() == R.id.ibBack) {
            onBackPressed();
        } else if (v.getId() == R.id.ibAddEmogi) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        } else if (v.getId() == R.id.ibAddText) {
            // An empty text and -1 open the popup for new text with no preset colour.
            showAddTextPopup("",-1);
        } else if (v.getId() == R.id.ibPencil) {
            setDrawingMode(true);
        } else if (v.getId() == R.id.done_drawing_tv) {
            setDrawingMode(false);
        } else if (v.getId() == R.id.ibClearAll) {
            clearDrawing();
        } else if (v.getId() == R.id.tvUndo) {
            undoEdit();
        } else if (v.getId() == R.id.erase_drawing_tv) {
            eraseDrawing();
        } else if (v.getId() == R.id.fabSend) {
            sendImage();
        } else if (v.getId() == R.id.ibEmojiButton) {
            EmojiUtils.toggleEmojiKeyboard(this, emojiPopup, rootView, captionInput);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_editor);

        // Stays null when the intent or its extras are missing, and is then handed to decodeFile
        // unchanged.
        String imagePath = null;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if(extras != null)
                imagePath = extras.getString("SELECTED_IMAGE_PATH");

            // a sub directory to save the edited file into
            if (intent.hasExtra("SUB_DIR"))
                subDirectory = intent.getStringExtra("SUB_DIR");
            // the media type the edited file is saved as
            if (intent.hasExtra("IMAGE_TYPE"))
                imageType = (MediaFileManager.Directory) intent.getSerializableExtra("IMAGE_TYPE");
        }

        // setup photo editor
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // A sample size of 1 decodes the file at full resolution, without downsampling.
        bmOptions.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);

        BrushDrawingView brushDrawingView = (BrushDrawingView) findViewById(R.id.drawing_view);
        colorPickerList = (RecyclerView) findViewById(R.id.drawing_view_color_picker_recycler_view);
        imageContainer = (RelativeLayout) findViewById(R.id.parent_image_rl);
        RelativeLayout deleteLayout = (RelativeLayout) findViewById(R.id.delete_rl);
        TextView deleteLayoutTextView = (TextView) findViewById(R.id.delete_tv);
        doneDrawingView = (TextView) findViewById(R.id.done_drawing_tv);
        eraseDrawingView = (TextView) findViewById(R.id.erase_drawing_tv);
        ImageView imageView = (ImageView) findViewById(R.id.photo_edit_iv);
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        topShadow = findViewById(R.id.top_shadow);
        topBar = (RelativeLayout) findViewById(R.id.top_parent_rl);
        bottomShadow = findViewById(R.id.bottom_shadow);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_parent_rl);
        undoView = (TextView) findViewById(R.id.tvUndo);
        sendFab = (FloatingActionButton) findViewById(R.id.fabSend);
        captionInput = (CustomEditText) findViewById(R.id.etCaption);
        progressView = findViewById(R.id.progress);
        rootView = (ViewGroup) findViewById(R.id.parent);
        emojiButton = (ImageButton) findViewById(R.id.ibEmojiButton);
        ViewPager viewPager = (ViewPager) findViewById(R.id.image_emoji_view_pager);

        imageView.setImageBitmap(bitmap);

        // The same list feeds the pager adapter and is read later by the page listener and the
        // start-up timer to reach each fragment's recyclerView.
        final List<Fragment> fragments = new ArrayList<>();
        PhotoEditFragment emojiFragment = new PhotoEditFragment();
        fragments.add(emojiFragment);
        FragmentListAdapter pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(5);


        // The container, image view, delete area and brush view are fed in this order. The (View)
        // cast on deleteLayout selects a different overload from the one that takes
        // imageContainer.
        final c_2.b_2 photoEditorBuilder = new c_2
                .b_2(this)
                .a(imageContainer)
                .a(imageView)
                .a((View) deleteLayout)
                .a(brushDrawingView);

        photoEditor = photoEditorBuilder.a(); // build photo editor sdk
        // Registers this activity, so the overridden a and b methods further down receive the
        // editor's events.
        photoEditor.a(this); // listen to editor events

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Hands the sliding panel the list of the page just selected, so scrolling inside
                // that list is told apart from dragging the panel. The cast assumes every page is
                // a PhotoEditFragment.
                slidingPanel.setScrollableView(((PhotoEditFragment) fragments.get(position)).recyclerView);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        findViewById(R.id.ibBack).setOnClickListener(this);
        findViewById(R.id.ibAddText).setOnClickListener(this);
        findViewById(R.id.ibAddEmogi).setOnClickListener(this);
        findViewById(R.id.ibClearAll).setOnClickListener(this);
        findViewById(R.id.ibPencil).setOnClickListener(this);
        sendFab.setOnClickListener(this);
        undoView.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        doneDrawingView.setOnClickListener(this);
        eraseDrawingView.setOnClickListener(this);

        // The popup is anchored on rootView and types into captionInput. ibEmojiButton toggles it
        // through EmojiUtils.
        emojiPopup = com.vanniktech.emoji.EmojiPopup.Builder.fromRootView(rootView).build(captionInput);
        colorPalette = new ArrayList<>();
        colorPalette.add(getResources().getColor(R.color.black));
        colorPalette.add(getResources().getColor(R.color.blue_color_picker));
        colorPalette.add(getResources().getColor(R.color.brown_color_picker));
        colorPalette.add(getResources().getColor(R.color.green_color_picker));
        colorPalette.add(getResources().getColor(R.color.orange_color_picker));
        colorPalette.add(getResources().getColor(R.color.red_color_picker));
        colorPalette.add(getResources().getColor(R.color.red_orange_color_picker));
        colorPalette.add(getResources().getColor(R.color.sky_blue_color_picker));
        colorPalette.add(getResources().getColor(R.color.violet_color_picker));
        colorPalette.add(getResources().getColor(R.color.white));
        colorPalette.add(getResources().getColor(R.color.yellow_color_picker));
        colorPalette.add(getResources().getColor(R.color.yellow_green_color_picker));

        // ViewPager does not call onPageSelected for the page shown first, so page 0's
        // recyclerView is attached here. The field is read only after the 500 ms delay, which
        // gives the pager time to create that fragment.
        new CountDownTimer(500, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                slidingPanel.setScrollableView(
                        ((PhotoEditFragment)fragments.get(0)).recyclerView);
            }
        }.start();

    }



    /**
     * Rejects null, the literal string "null" and whitespace-only text. For example, "  " and
     * "null" both give false, while " a " gives true.
     */
    private boolean isValidText(String text) {
        return text != null && !text.equals("null") && !text.trim().equals("");
    }

    /**
     * Opens a full-screen popup used both for new text (called with "" and -1) and for editing
     * existing text through the a(String, int) callback.
     */
    private void showAddTextPopup(final String existingText, final int colorCode) {
        // Resetting here means Done uses the caller's colour unless the user taps another colour.
        // For new text, -1 is what reaches addTextView if no colour is tapped.
        selectedColor = colorCode;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View addTextPopupWindowRootView = inflater.inflate(R.layout.add_text_popup_window, null);
        final EditText addTextEditText = (EditText) addTextPopupWindowRootView.findViewById(R.id.add_text_edit_text);
        TextView addTextDoneTextView = (TextView) addTextPopupWindowRootView.findViewById(R.id.add_text_done_tv);
        RecyclerView addTextColorPickerRecyclerView = (RecyclerView) addTextPopupWindowRootView.findViewById(R.id.add_text_color_picker_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        addTextColorPickerRecyclerView.setLayoutManager(layoutManager);
        addTextColorPickerRecyclerView.setHasFixedSize(true);
        // A fresh adapter for each popup over the shared palette. A tap recolours the input at
        // once and records the colour for Done.
        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(this, colorPalette);
        colorPickerAdapter.setOnColorSelectedListener(new ColorPickerAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int colorCode) {
                addTextEditText.setTextColor(colorCode);
                selectedColor = colorCode;
            }
        });
        addTextColorPickerRecyclerView.setAdapter(colorPickerAdapter);

        // Prefill happens only for real text. A code of -1 shows the white resource colour. For
        // new text the input keeps the colour from its layout.
        if(isValidText(existingText)) {
            addTextEditText.setText(existingText);
            addTextEditText.setTextColor(colorCode == -1? getResources().getColor(R.color.white) : colorCode);
        }

        final PopupWindow pop = new PopupWindow(this);
        pop.setContentView(addTextPopupWindowRootView);
        pop.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        pop.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        // The popup must be focusable, or its EditText cannot take keyboard input.
        pop.setFocusable(true);
        pop.setBackgroundDrawable(null);
        pop.showAtLocation(addTextPopupWindowRootView, Gravity.TOP, 0, 0);

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open as the popup appears. The Done listener closes it with
        // hideSoftInputFromWindow.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        addTextDoneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent to the editor before the keyboard is hidden and the popup
                // dismissed. Nothing here checks the text first.
                addTextView(addTextEditText.getText().toString(), selectedColor);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                pop.dismiss();
            }
        });
    }

    private void addTextView(String inputText, int colorCode) {
        photoEditor.b(inputText, colorCode);

    }

    /**
     * Passes the flag to the editor. Enabling hides the usual controls and shows the colour list
     * with the done and erase buttons. It also builds a new adapter whose taps go straight to the
     * editor. Disabling restores the controls and hides the drawing tools.
     */
    private void setDrawingMode(boolean enable) {
        photoEditor.a(enable);
        if (enable) {
            setChromeVisibility(View.GONE);
            colorPickerList.setVisibility(View.VISIBLE);
            doneDrawingView.setVisibility(View.VISIBLE);
            eraseDrawingView.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            colorPickerList.setLayoutManager(layoutManager);
            colorPickerList.setHasFixedSize(true);
            ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(this, colorPalette);
            colorPickerAdapter.setOnColorSelectedListener(new ColorPickerAdapter.OnColorSelectedListener() {
                @Override
                public void onColorSelected(int colorCode) {
                    photoEditor.a(colorCode);
                }
            });
            colorPickerList.setAdapter(colorPickerAdapter);
        } else {
            setChromeVisibility(View.VISIBLE);
            colorPickerList.setVisibility(View.GONE);
            doneDrawingView.setVisibility(View.GONE);
            eraseDrawingView.setVisibility(View.GONE);
        }

    }

    /**
     * Passes the bitmap to the editor, then collapses the sliding panel if it exists.
     */
    public void setBitmap(Bitmap bitmap) {
        photoEditor.a(bitmap);
        if (slidingPanel != null) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public void a(String inputText, int colorCode) {
        showAddTextPopup(inputText, colorCode);
    }

    @Override
    public void a(e_2 viewType, int numberOfAddedViews) {
        if (numberOfAddedViews > 0) {
            undoView.setVisibility(View.VISIBLE);
        }
        switch (viewType) {
            case BRUSH_DRAWING:
                Log.i("BRUSH_DRAWING", "onAddViewListener");
                break;
            case EMOJI:
                Log.i("EMOJI", "onAddViewListener");
                break;
            case IMAGE:
                Log.i("IMAGE", "onAddViewListener");
                break;
            case TEXT:
                Log.i("TEXT", "onAddViewListener");
                break;
        }
    }

    @Override
    public void a(e_2 viewType) {
        switch (viewType) {
            case BRUSH_DRAWING:
                Log.i("BRUSH_DRAWING", "onStopViewChangeListener");
                break;
            case EMOJI:
                Log.i("EMOJI", "onStopViewChangeListener");
                break;
            case IMAGE:
                Log.i("IMAGE", "onStopViewChangeListener");
                break;
            case TEXT:
                Log.i("TEXT", "onStopViewChangeListener");
                break;
        }



    }

    @Override
    public void b(e_2 viewType) {
        switch (viewType) {
            case BRUSH_DRAWING:
                Log.i("BRUSH_DRAWING", "onStartViewChangeListener");
                break;
            case EMOJI:
                Log.i("EMOJI", "onStartViewChangeListener");
                break;
            case IMAGE:
                Log.i("IMAGE", "onStartViewChangeListener");
                break;
            case TEXT:
                Log.i("TEXT", "onStartViewChangeListener");
                break;
        }
    }

    @Override
    public void b(int numberOfAddedViews) {
        Log.i("PhotoEditorActivity", "onRemoveViewListener");
        if (numberOfAddedViews == 0) {
            undoView.setVisibility(View.GONE);
        }
    }


    /**
     * Save the bitmap to the required directory
     * @param originalBitmap - the bitmap to save
     */
    private void saveBitmap(Bitmap originalBitmap) {
        // The scaled copy is saved at quality 70 into subDirectory under imageType. This activity
        // is the callback, so onFileSaved runs when the save completes.
        Bitmap scaledBitmap = MediaFileManager.scaleBitmap(originalBitmap, 1024);
        MediaFileManager.getInstance().saveBitmapWithQuality(scaledBitmap, subDirectory, imageType, 70, this);
    }

    @Override
    public void onFileSaved(String imageName) {
        // A null name counts as failure and gives RESULT_CANCELED. The extras are still attached
        // in that case.
        final boolean success = imageName != null;
        final Intent result = new Intent();
        result.putExtra("IMAGE_NAME", imageName);
        result.putExtra("IMAGE_TYPE", MediaPickerActivity.MediaType.IMAGE);
        // The caption extra is added only when the field is not empty, so callers must allow for
        // it being absent.
        if(!TextUtils.isEmpty(captionInput.getText()))
            result.putExtra("IMAGE_CAPTION", captionInput.getText().toString());
        // Hiding the progress view and finishing both touch the UI, so they are posted to the UI
        // thread whichever thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
                setResult(success? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
                finish();
            }
        });
    }

    /**
     * Serves the fragment list given to it. A null list gives zero pages, and getItem then returns
     * null.
     */
    private class FragmentListAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments == null ? null : fragments.get(position);
        }

    }
}
