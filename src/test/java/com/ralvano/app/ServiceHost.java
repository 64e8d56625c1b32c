package com.ralvano.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the part of the Android host that Robolectric leaves out: Robolectric only records
 * startService, so this runs each started service (build, create, startCommand), destroys it once
 * it has stopped itself or was stopped, and idles the main looper while the service threads finish.
 */
public class ServiceHost {
    /**
     * Keyed by service class name, so starting a running service again reuses its instance and
     * only gets another startCommand.
     */
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private int startId;

    /** Plays the host until the condition holds; fails after ten seconds. */
    public void until(BooleanSupplier condition) {
        // Wall-clock time, so the limit includes the time the services' own threads take.
        long deadline = System.currentTimeMillis() + 10000;
        while (!step(condition)) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the app did not get there in time");
            }
        }
    }

    /** Plays the host until no service runs any more. */
    public void settle() {
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        // Both are needed, because a start still queued with Robolectric is not yet in running.
        until(() -> running.isEmpty() && app.peekNextStartedService() == null);
    }

    private boolean step(BooleanSupplier condition) {
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        Intent intent;
        // Starts are drained before stops, so a service both started and stopped since the last
        // step is created and then destroyed, not missed.
        while ((intent = app.getNextStartedService()) != null) {
            start(intent);
        }
        while ((intent = app.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = running.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        // The iterator's remove drops services that stopped themselves without a
        // ConcurrentModificationException.
        for (Iterator<ServiceController<? extends Service>> it = running.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> controller = it.next();
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                it.remove();
                controller.destroy();
            }
        }
        // Runs what service threads posted to the main thread before the condition is checked.
        shadowOf(Looper.getMainLooper()).idle();
        if (condition.getAsBoolean()) {
            return true;
        }
        try {
            // Gives the services' threads time between steps instead of spinning.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = running.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            running.put(name, controller);
        }
        // Start ids rise by one per start across all services, the first being 1.
        controller.withIntent(intent).startCommand(0, ++startId);
    }
}
