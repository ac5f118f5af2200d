/*
 * Loads the app's interface strings from Android string resources into one object, so that screens
 * can read labels without a Context. create builds a fresh copy on every call. getInstance builds
 * one on first use and keeps it in a static field for later calls. Both fill the same fields from
 * the same resource ids, so a label added or changed in one method has to be mirrored in the
 * other. Setters let a caller replace single labels after loading.
 */
package com.norvador.whatsmock.models;

import android.content.Context;

import com.norvador.whatsmock.pro.R;

public class UiLabels {

    /**
     * Set on the first getInstance call and never cleared; every later caller shares this object,
     * so a setter called on it changes what all of them read.
     */
    private static UiLabels instance;

    /**
     * Kept as loaded text rather than resource ids, so the getters need no Context.
     */
    private String typeMessageHint;
    private String encryptionTitle;
    /**
     * Tab titles; these three are stored upper-cased, unlike the other labels, which keep their
     * resource text.
     */
    private String chatsLabel;
    private String statusLabel;
    private String callsLabel;
    private String longPressHint;

    private String encryptionInfo;
    private String encryptionMessage;

    private String myStatus;
    private String addStatusHint;

    private String muteLabel;
    private String customNotifications;
    private String aboutLabel;
    private String blockLabel;
    private String reportLabel;
    private String exitGroupLabel;


    public String getAboutLabel() {
        return aboutLabel;
    }

    public String getBlockLabel() {
        return blockLabel;
    }

    public String getCallsLabel() {
        return callsLabel;
    }

    public String getChatsLabel() {
        return chatsLabel;
    }

    public String getCustomNotifications() {
        return customNotifications;
    }

    public String getEncryptionInfo() {
        return encryptionInfo;
    }

    public String getEncryptionMessage() {
        return encryptionMessage;
    }

    public String getEncryptionTitle() {
        return encryptionTitle;
    }

    public String getExitGroupLabel() {
        return exitGroupLabel;
    }

    public String getMuteLabel() {
        return muteLabel;
    }

    public String getMyStatus() {
        return myStatus;
    }

    public String getReportLabel() {
        return reportLabel;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    public String getLongPressHint() {
        return longPressHint;
    }

    public String getAddStatusHint() {
        return addStatusHint;
    }

    public String getTypeMessageHint() {
        return typeMessageHint;
    }

    /**
     * Like every setter here, this replaces one loaded label; on the shared instance the change is
     * seen by every caller of getInstance.
     */
    public void setAboutLabel(String aboutLabel) {
        this.aboutLabel = aboutLabel;
    }

    public void setBlockLabel(String blockLabel) {
        this.blockLabel = blockLabel;
    }

    public void setCallsLabel(String callsLabel) {
        this.callsLabel = callsLabel;
    }

    public void setChatsLabel(String chatsLabel) {
        this.chatsLabel = chatsLabel;
    }

    public void setCustomNotifications(String customNotifications) {
        this.customNotifications = customNotifications;
    }

    public void setEncryptionInfo(String encryptionInfo) {
        this.encryptionInfo = encryptionInfo;
    }

    public void setEncryptionMessage(String encryptionMessage) {
        this.encryptionMessage = encryptionMessage;
    }

    public void setEncryptionTitle(String encryptionTitle) {
        this.encryptionTitle = encryptionTitle;
    }

    public void setExitGroupLabel(String exitGroupLabel) {
        this.exitGroupLabel = exitGroupLabel;
    }

    public void setMuteLabel(String muteLabel) {
        this.muteLabel = muteLabel;
    }

    public void setMyStatus(String myStatus) {
        this.myStatus = myStatus;
    }

    public void setReportLabel(String reportLabel) {
        this.reportLabel = reportLabel;
    }

    public void setStatusLabel(String statusLabel) {
        this.statusLabel = statusLabel;
    }

    public void setLongPressHint(String longPressHint) {
        this.longPressHint = longPressHint;
    }

    public void setAddStatusHint(String addStatusHint) {
        this.addStatusHint = addStatusHint;
    }

    public void setTypeMessageHint(String typeMessageHint) {
        this.typeMessageHint = typeMessageHint;
    }

    /**
     * Reads every label from the context's resources on each call, so the result follows that
     * context's current language and nothing is cached.
     */
    public static UiLabels create(Context context)
    {
        UiLabels labels = new UiLabels();
        labels.typeMessageHint = (context.getString(R.string.type_your_message));
        // toUpperCase() with no argument uses the device's default locale, which can differ from
        // the resources' language, e.g. for Turkish dotted and dotless i.
        labels.chatsLabel = (context.getString(R.string.chats).toUpperCase());
        labels.statusLabel = (context.getString(R.string.status).toUpperCase());
        labels.callsLabel = (context.getString(R.string.calls).toUpperCase());
        labels.longPressHint = (context.getString(R.string.tap_and_hold_on_chat_for_more_options));


        labels.encryptionTitle = (context.getString(R.string.encryption));
        labels.encryptionInfo = (context.getString(R.string.encryption_message_tap_for_more_info));
        labels.encryptionMessage = (context.getString(R.string.encryption_message));


        labels.myStatus =  (context.getString(R.string.my_status));
        labels.addStatusHint =  (context.getString(R.string.tap_to_add_status_update));


        labels.muteLabel = (context.getString(R.string.mute_notifications));
        labels.customNotifications = (context.getString(R.string.custom_notifications));

        labels.aboutLabel = (context.getString(R.string.about_and_pno));
        labels.blockLabel = (context.getString(R.string.block));
        labels.reportLabel = (context.getString(R.string.report_spam));
        labels.exitGroupLabel = (context.getString(R.string.exit_group));


        // The returned object is not stored anywhere, so changes made through its setters stay
        // local to the caller.
        return labels;
    }

    /**
     * After the first call the context argument is ignored, so labels stay in the language that
     * was active at that call even if the locale changes later.
     */
    public static UiLabels getInstance(Context context){
        if (instance != null)
        {
            // Returns the cached object as is, including any labels changed through its setters.
            return instance;
        }
        else {
            // Fills the fields in the same order and from the same resource ids as create.
            instance = new UiLabels();
            instance.typeMessageHint = (context.getString(R.string.type_your_message));
            instance.chatsLabel = (context.getString(R.string.chats).toUpperCase());
            instance.statusLabel = (context.getString(R.string.status).toUpperCase());
            instance.callsLabel = (context.getString(R.string.calls).toUpperCase());
            instance.longPressHint = (context.getString(R.string.tap_and_hold_on_chat_for_more_options));


            instance.encryptionTitle = (context.getString(R.string.encryption));
            instance.encryptionInfo = (context.getString(R.string.encryption_message_tap_for_more_info));
            instance.encryptionMessage = (context.getString(R.string.encryption_message));


            instance.myStatus = (context.getString(R.string.my_status));
            instance.addStatusHint = (context.getString(R.string.tap_to_add_status_update));


            instance.muteLabel = (context.getString(R.string.mute_notifications));
            instance.customNotifications = (context.getString(R.string.custom_notifications));

            instance.aboutLabel = (context.getString(R.string.about_and_pno));
            instance.blockLabel = (context.getString(R.string.block));
            instance.reportLabel = (context.getString(R.string.report_spam));
            instance.exitGroupLabel = (context.getString(R.string.exit_group));

            return instance;
        }
    }

}
