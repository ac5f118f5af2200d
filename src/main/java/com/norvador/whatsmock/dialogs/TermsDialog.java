/*
 * Builds a titled message dialog whose buttons appear only for labels supplied before it is shown.
 * newInstance stores the request code, title, message and TermsResultListener. The optional
 * setPositiveText, setNegativeText and setNeutralText calls fill label fields that bindViews reads
 * once in onCreateView. A tap on a visible button reports requestCode with one of the listener's
 * result constants and then closes the dialog.
 */
package com.norvador.whatsmock.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvador.whatsmock.pro.R;

/**
 * Dialog showing a title and a message with up to three optional buttons.
 */
public class TermsDialog extends BaseDialogFragment implements View.OnClickListener {

    private String title, message;
    private TermsResultListener listener;
    /**
     * Null or empty means bindViews neither shows the matching button nor attaches a click
     * listener to it.
     */
    private String positiveText = null;
    private String negativeText = null;
    private String neutralText = null;


    public static TermsDialog newInstance(int requestCode, String title, String message, TermsResultListener resultListener){
        TermsDialog termsDialog = new TermsDialog();
        termsDialog.init(requestCode, title, message, resultListener);
        return termsDialog;
    }

    private void init(int requestCode, String title, String message, TermsResultListener resultListener){
        this.requestCode = requestCode;
        this.title = title;
        this.message = message;
        this.listener = resultListener;
        this.useDefaultStyle = false;
    }

    /**
     * Must be called before the view is created, because bindViews reads the field only once.
     */
    public void setPositiveText(String positiveText){
        this.positiveText = positiveText;
    }


    @Override
    public void onClick(View v) {
        // Listener failures are logged and swallowed so dismiss still runs; with a null listener,
        // a tap just closes the dialog.
        switch (v.getId()){
            case R.id.tvNegative:
                try{
                    if(listener != null){
                            listener.onChoice(requestCode, TermsResultListener.NEGATIVE_RESULT);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                this.dismiss();

                break;
            case R.id.tvNeutral:
                try{
                    if(listener != null){
                        listener.onChoice(requestCode, TermsResultListener.NEUTRAL_RESULT);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                this.dismiss();
                break;
            case R.id.tvPositive:
                try{
                    if(listener != null){
                        listener.onChoice(requestCode, TermsResultListener.POSITIVE_RESULT);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                this.dismiss();
                break;

        }





    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_terms, container, false);

        bindViews(rootView);

        return rootView;
    }

    /**
     * Title and message are set unconditionally, even when null. Each optional button is made
     * visible, clickable and labelled only when its text passes the TextUtils.isEmpty check;
     * otherwise it is left as the layout defines it.
     */
    private void bindViews(View view){
        TextView positiveText = (TextView)view.findViewById(R.id.tvPositive);
        TextView negativeText = (TextView)view.findViewById(R.id.tvNegative);
        TextView neutralText = (TextView)view.findViewById(R.id.tvNeutral);
        TextView titleText = (TextView)view.findViewById(R.id.tvTitle);
        TextView messageText = (TextView)view.findViewById(R.id.tvMessage);

        titleText.setText(title);
        messageText.setText(message);
        if(!TextUtils.isEmpty(this.positiveText)){
            positiveText.setVisibility(View.VISIBLE);
            positiveText.setOnClickListener(this);
            positiveText.setText(this.positiveText);
        }

        if(!TextUtils.isEmpty(this.negativeText)){
            negativeText.setVisibility(View.VISIBLE);
            negativeText.setOnClickListener(this);
            negativeText.setText(this.negativeText);
        }
        if(!TextUtils.isEmpty(this.neutralText)){
            neutralText.setVisibility(View.VISIBLE);
            neutralText.setOnClickListener(this);
            neutralText.setText(this.neutralText);
        }

    }

    /**
     * Like the other label setters, this takes effect only if called before onCreateView.
     */
    public void setNeutralText(String neutralText){
        this.neutralText = neutralText;

    }

    public void setNegativeText(String negativeText){
        this.negativeText = negativeText;
    }

    /**
     * Result codes are 201 for positive, 202 for negative and 203 for neutral, each passed
     * together with the requestCode given to newInstance.
     */
    public interface TermsResultListener{
        void onChoice(int requestCode, int resultCode);

        int POSITIVE_RESULT = 201;
        int NEGATIVE_RESULT = 202;
        int NEUTRAL_RESULT = 203;
    }
}
