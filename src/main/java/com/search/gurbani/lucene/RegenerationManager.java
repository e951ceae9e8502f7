/*
 * Tracks, per regeneration source, whether that source is being regenerated, and tells registered
 * listeners when that state flips. of() returns one shared manager per source, so every caller
 * asking for the same source sees the same flag and listener list. setRegenerating flips the flag
 * and notifies matching listeners on a new background thread. conditionalAtomicExecute reads the
 * flag and runs one of two actions under the same instance lock, so the flag cannot change between
 * the check and the action.
 */
package com.search.gurbani.lucene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

public class RegenerationManager {
    /**
     * Starts false, so a first setRegenerating(false) changes nothing and notifies no one.
     */
    private final AtomicBoolean isRegeneratingAtomic = new AtomicBoolean(false);
    /**
     * Listeners are held until they are unregistered, since callers register them inline and keep
     * no other reference.
     */
    private final List<RegisteredListenerData> listeners = new ArrayList<>();

    private static final Map<RegenerationSource, RegenerationManager> regenerationManager = new HashMap<>();

    private RegenerationManager() {
    }

    /**
     * Get instance of {@link RegenerationManager} for {@link RegenerationSource} specified.
     * Currently, no support for single regeneration manager across all sources.
     *
     * @param regenerationSource {@link RegenerationSource} for which {@link RegenerationManager} instance is to be obtained.
     * @return {@link RegenerationManager} instance
     */
    public static synchronized RegenerationManager of(RegenerationSource regenerationSource) {
        // compute keeps an existing manager and only creates one when the source has none, so
        // repeated calls for the same source return the same instance.
        return regenerationManager.compute(regenerationSource,
                (regenerationSource1, regenerationManager1) -> {
                            if (null == regenerationManager1) {
                                return new RegenerationManager();
                            } else {
                                return regenerationManager1;
                            }
                        }
        );
    }

    public synchronized void registerRegenerationEventListener(RegenerationEventListener registeredListener, RegenerationEvent triggerOnEvent) {
        this.listeners.add(new RegisteredListenerData(registeredListener, triggerOnEvent));
    }

    public synchronized void unregisterRegenerationEventListener(RegenerationEventListener registeredListener) {
        // Matching is by reference identity, and every entry for that listener is removed,
        // including entries registered for different events.
        this.listeners.removeIf(registeredListenerData -> registeredListenerData.listener == registeredListener);
    }

    public synchronized void setRegenerating(boolean isRegenerating) {
        // compareAndSet succeeds only when the flag actually flips, e.g. false to true; calling
        // with true while it is already true leaves valueChanged false, and no listener is called.
        final boolean valueChanged = this.isRegeneratingAtomic.compareAndSet(!isRegenerating, isRegenerating);
        if (listeners.size() > 0) {
            RegenerationManager regenerationManager = this;
            // The copy lets the background thread iterate without the lock while registrations and
            // removals continue on the live list.
            final List<RegisteredListenerData> listenersSnapshot = new ArrayList<>(regenerationManager.listeners);
            // Each call starts its own thread, so callbacks run off the caller's thread and
            // outside the lock, and notifications from two quick calls can arrive in either order.
            new Thread(() -> {
                for (RegisteredListenerData eachListenerData : listenersSnapshot) {
                    if (null != eachListenerData) {
                        if (valueChanged && !isRegenerating) {
                            // A listener registered with a null event receives both FINISHED and
                            // REGENERATING.
                            if (RegenerationEvent.FINISHED == eachListenerData.triggerOnEvent || null == eachListenerData.triggerOnEvent) {
                                eachListenerData.listener.onRegenerationEvent(RegenerationEvent.FINISHED);
                            }
                        } else if (valueChanged) {
                            if (RegenerationEvent.REGENERATING == eachListenerData.triggerOnEvent || null == eachListenerData.triggerOnEvent) {
                                eachListenerData.listener.onRegenerationEvent(RegenerationEvent.REGENERATING);
                            }
                        }
                    }

                }
            }).start();
        }
    }

    public synchronized void conditionalAtomicExecute(Predicate<RegenerationEvent> predicate, Runnable ifTrue, Runnable ifFalse) {
        // The predicate sees REGENERATING when the flag is true and FINISHED otherwise. Both
        // runnables run while this instance is locked, so a runnable that waits on another thread
        // calling a synchronized method of this manager would never finish.
        boolean predicatePassed = predicate.test(isRegeneratingAtomic.get() ? RegenerationEvent.REGENERATING : RegenerationEvent.FINISHED);
        if (predicatePassed) {
            ifTrue.run();
        } else {
            ifFalse.run();
        }
    }

    private static class RegisteredListenerData {

        private final RegenerationEventListener listener;

        private final RegenerationEvent triggerOnEvent;

        private RegisteredListenerData(RegenerationEventListener listener, RegenerationEvent triggerOnEvent) {
            this.listener = listener;
            this.triggerOnEvent = triggerOnEvent;
        }
    }

    public interface RegenerationEventListener {
        void onRegenerationEvent(RegenerationEvent regenerationEvent);
    }

    public enum RegenerationSource {
        POTHI_BANI, SUNDER_GUTKA_BANI;
    }

    public enum RegenerationEvent {
        REGENERATING, FINISHED;
    }
}
