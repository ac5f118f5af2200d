/*
 * Holds one shared Observable; notifyTrigger calls every registered observer synchronously on the
 * calling thread.
 */
package com.norvador.whatsmock.events;

import java.util.Observable;

public class TriggerNotifier extends Observable {

    private static final TriggerNotifier instance = new TriggerNotifier();


    private TriggerNotifier() {

    }

    public static TriggerNotifier getInstance() {
        return instance;
    }

    public void notifyTrigger(){
        // notifyObservers does nothing unless the changed flag has been set first.
        setChanged();
        notifyObservers();
    }

}
