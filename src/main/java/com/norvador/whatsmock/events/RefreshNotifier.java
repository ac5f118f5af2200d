/*
 * Holds one shared Observable that tells its observers to refresh.
 */
package com.norvador.whatsmock.events;

import java.util.Observable;

public class RefreshNotifier extends Observable {

    private static final RefreshNotifier instance = new RefreshNotifier();

    private RefreshNotifier() {

    }

    public static RefreshNotifier getInstance() {
        return instance;
    }

    public void notifyRefresh(String description){
        // Without setChanged first, notifyObservers would do nothing.
        setChanged();
        notifyObservers();
    }
}
