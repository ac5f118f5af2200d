package com.norvador.whatsmock.calls;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Vibrator;

import com.norvador.whatsmock.TestSupport;
import com.norvador.whatsmock.service.CallReceiveService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part of the ringing service, which Robolectric leaves out: the system creates
 * CallReceiveService when a call screen binds to it and unbinds and ends it when the screen lets go.
 * Call sync() after each step that may bind or unbind.
 */
final class Ringer {
    private ServiceController<CallReceiveService> service;
    private boolean created;
    private int unbinds;

    Ringer() {
        offer();
    }

    private void offer() {
        service = Robolectric.buildService(CallReceiveService.class);
        shadowOf(TestSupport.app()).setComponentNameAndServiceForBindService(
                new ComponentName(TestSupport.app(), CallReceiveService.class), service.get().onBind(null));
        created = false;
    }

    void sync() {
        ShadowApplication system = shadowOf(TestSupport.app());
        if (!created && !system.getBoundServiceConnections().isEmpty()) {
            service.create();
            created = true;
        } else if (created && system.getUnboundServiceConnections().size() > unbinds) {
            unbinds = system.getUnboundServiceConnections().size();
            service.unbind().destroy();
            offer();
        }
    }

    static boolean vibrating() {
        return shadowOf((Vibrator) TestSupport.app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }
}
