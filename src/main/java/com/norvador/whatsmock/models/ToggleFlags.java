/*
 * Holds two on/off switches, sound and vibrate; createDefault turns both on, while the plain
 * constructor leaves both false.
 */
package com.norvador.whatsmock.models;

public class ToggleFlags  {
    /**
     * Use this instead of new ToggleFlags() when both switches should start enabled.
     */
    public static ToggleFlags createDefault(){
        ToggleFlags toggleFlags = new ToggleFlags();
        toggleFlags.sound = true;
        toggleFlags.vibrate = true;
        return toggleFlags;
    }

    private boolean sound;
    private boolean vibrate;

    public boolean getSound() {
        return sound;
    }

    public boolean getVibrate() {
        return vibrate;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }
}
