/*
 * Keeps a list of listeners and passes each emitted command to all of them in registration order.
 * Each listener then runs the command with its capture observer and that observer's DeepAR.
 */
package com.vallelix.modules.deepar;

import ai.deepar.ar.DeepAR;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands commands to the capture observers that have an initialized DeepAR.
 */
public class DeepARCommandEmitter {
    public interface Listener {
        void runCommand(Command command);
    }

    public interface Command {
        void run(DeepARWebRTCCaptureObserver observer, DeepAR deepAR);
    }

    private final List<Listener> listeners = new ArrayList<>();

    public void registerCommandListener(final Listener listener) {
        // There is no duplicate check, so a listener added twice runs each command twice and needs
        // two unregister calls.
        listeners.add(listener);
    }

    public void unregisterCommandListener(final Listener listener) {
        listeners.remove(listener);
    }

    public void emitCommand(final Command command) {
        for (final Listener listener : listeners) {
            listener.runCommand(command);
        }
    }
}
