/*
 * Guards one boolean with a single-permit semaphore so that reads, conditional writes and
 * callbacks run one thread at a time. Every setter and run variant goes through execute, which
 * optionally checks an expected value, passes the current value to a callback, then stores the new
 * value, all while holding the same permit.
 */
package org.norrano.nano.helper;

import java.util.concurrent.Semaphore;
import java.util.function.Consumer;

public class LockedBoolean {

    private boolean state;
    /**
     * The permit is not reentrant, so a callback that calls get or set on the same instance blocks
     * forever.
     */
    private final Semaphore lock = new Semaphore(1);

    public LockedBoolean() {
        this(false);
    }

    public LockedBoolean(boolean state) {
        this.state = state;
    }

    public void set(boolean state) {
        execute(null, state, null);
    }

    public void set(boolean state, Consumer<Boolean> run) {
        execute(null, state, run);
    }

    public void set(boolean when, boolean then) {
        set(when, then, null);
    }

    public void set(boolean when, boolean then, Consumer<Boolean> run) {
        execute(when, then, run);
    }

    public void run(final Consumer<Boolean> run) {
        execute(null, null, run);
    }

    public void run(final boolean when, final Consumer<Boolean> then) {
        execute(when, null, then);
    }

    public boolean get() {
        try {
            lock.acquire();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // When interrupted, the value is read without the permit and the interrupt flag is
            // restored.
            return state;
        }
        try {
            return state;
        } finally {
            lock.release();
        }
    }

    private void execute(final Boolean expected, final Boolean newValue, final Consumer<Boolean> run) {
        try {
            lock.acquire();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            // An interrupted caller gets neither the callback nor the write, and nothing signals
            // this.
            return;
        }
        try {
            // A null expected value means unconditional; with expected true and state false,
            // nothing happens.
            if (expected == null || state == expected) {
                // The callback sees the value before the update.
                if (run != null) run.accept(state);
                if (newValue != null) state = newValue;
            }
        } finally {
            lock.release();
        }
    }

    @Override
    public String toString() {
        // get takes the permit, so toString must not be called from inside a callback.
        return getClass().getSimpleName() + "{state=" + get() + "}";
    }
}
