/*
 * Holds one shared String and notifies its observers on every setValue, even when the value is
 * unchanged.
 */
package com.norvador.whatsmock.events;

import java.util.Observable;

public class ValueNotifier extends Observable {

    private static final ValueNotifier instance = new ValueNotifier();
    private String value;

    private ValueNotifier() {

    }

    public static ValueNotifier getInstance() {
        return instance;
    }

    public void setValue(String value) {
        // The value is stored before notifying, so an observer that reads getValue sees the new
        // value.
        this.value = value;
        setChanged();
        notifyObservers();
    }

    public String getValue(){
        return value;
    }

}
