package com.norvador.whatsmock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** What the host does around the app in the tests: permissions, services, the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants every permission the manifest asks for, as a user who allowed them all. */
    public static void grantAll() throws Exception {
        Application app = app();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller;
    }

    /**
     * Forgets the app's singletons that hold the last test's database, labels and observers.
     * TestWhatsFakeApplication calls it before each test's Application starts.
     */
    public static void reset() throws Exception {
        // Writes the last test queued finish first (the executor has one thread), not in this test's database.
        if (com.norvador.whatsmock.room.db.DatabaseActions.executor != null) {
            com.norvador.whatsmock.room.db.DatabaseActions.executor.submit(() -> { }).get();
        }
        Object manager = clear(com.norvador.whatsmock.room.db.DatabaseManager.class);
        if (manager != null) ((com.norvador.whatsmock.room.db.DatabaseManager) manager).getDatabase().close();
        clear(com.norvador.whatsmock.models.UiLabels.class);
        clear(com.tellavio.apprate.AppRateManager.class);
        java.lang.reflect.Field chatSettings = com.norvador.whatsmock.analytics.ChatSettingsStore2.class.getDeclaredField("settings");
        chatSettings.setAccessible(true);
        chatSettings.set(com.norvador.whatsmock.analytics.ChatSettingsStore2.getInstance(), null); // cached chat settings (real mode...)
        clear(com.norvador.whatsmock.analytics.AppPreferences.class); // cached own photo name
        clear(com.norvador.whatsmock.analytics.TutorialHelper.class);
        forget(com.norvador.whatsmock.analytics.ChatSettingsStore2.getInstance(), "appName");
        forget(com.norvador.whatsmock.analytics.ProfileStore.getInstance(), "profile"); // UI labels
        forget(com.norvador.whatsmock.analytics.ChatSettingsStore.getInstance(), "cachedSettings");
        com.norvador.whatsmock.events.TriggerNotifier.getInstance().deleteObservers();
        com.norvador.whatsmock.events.RefreshNotifier.getInstance().deleteObservers();
        com.norvador.whatsmock.events.ValueNotifier.getInstance().deleteObservers();
        java.lang.reflect.Field fileRoots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((java.util.Map<?, ?>) fileRoots.get(null)).clear(); // FileProvider's roots, under the last test's files dir
    }

    private static void forget(Object target, String name) throws Exception {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, null);
    }

    private static Object clear(Class<?> type) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }

    /** Runs the intent services the app started, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    // onHandleIntent runs on the service's worker thread, as on a device (Room refuses the main one).
                    org.robolectric.android.controller.IntentServiceController<IntentService> service =
                            Robolectric.buildIntentService((Class<IntentService>) type, intent).create();
                    final Intent work = intent;
                    Thread worker = new Thread(() -> org.robolectric.util.ReflectionHelpers.callInstanceMethod(service.get(), "onHandleIntent",
                            org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, work)));
                    worker.start();
                    worker.join();
                    service.destroy();
                }
            } catch (ClassNotFoundException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets background work, services and the main looper run for a moment. */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            runServices();
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits (at most 10 s) until the condition holds, running services and the main looper meanwhile. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 10 s");
            runServices();
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** All the texts shown under the view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
