/*
 * JUnit tests fix LockedBoolean's contract: compare-and-set and plain updates whose actions
 * receive the old value before storing, runs that keep the value, failing actions, interrupted
 * callers, and readers waiting on a running action.
 */
package org.norrano.nano.helper;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;

public class LockedBooleanTest {

    /**
     * Records what each action receives; JUnit makes a new instance per test, so it starts empty.
     */
    private final List<Boolean> seen = new ArrayList<>();

    @Test
    public void holdsFlag() {
        LockedBoolean flag = new LockedBoolean(true);
        assertFalse(new LockedBoolean().get());
        assertTrue(flag.get());
        assertEquals("LockedBoolean{state=true}", flag.toString());
    }

    @Test
    public void setRunsActionWithOldValueThenStores() {
        LockedBoolean flag = new LockedBoolean();
        flag.set(true);
        assertTrue(flag.get());
        // The action gets true before false is stored.
        flag.set(false, seen::add);
        assertEquals(asList(true), seen);
        assertFalse(flag.get());
    }

    @Test
    public void compareAndSetOnlyWhenValueMatches() {
        LockedBoolean flag = new LockedBoolean();
        // Expected true misses the initial false, so nothing is stored.
        flag.set(true, true);
        flag.set(true, true, seen::add);
        assertFalse(flag.get());
        assertTrue(seen.isEmpty());
        // Now false matches: the action gets false, then true is stored.
        flag.set(false, true, seen::add);
        assertEquals(asList(false), seen);
        assertTrue(flag.get());
        flag.set(true, false);
        assertFalse(flag.get());
    }

    @Test
    public void runOnlyWhenValueMatchesAndKeepsValue() {
        LockedBoolean flag = new LockedBoolean(true);
        flag.run(seen::add);
        // Skipped since the flag is true, leaving two entries.
        flag.run(false, seen::add);
        flag.run(true, seen::add);
        assertEquals(asList(true, true), seen);
        assertTrue(flag.get());
    }

    @Test
    public void failingActionReachesCallerAndKeepsValue() {
        LockedBoolean flag = new LockedBoolean();
        // The exception escapes set and true is never stored.
        assertThrows(IllegalStateException.class,
                () -> flag.set(true, old -> { throw new IllegalStateException(); }));
        assertFalse(flag.get());
    }

    @Test
    public void interruptedCallerSkipsSetAndKeepsInterrupt() {
        LockedBoolean flag = new LockedBoolean();
        // Setting the interrupt first makes set skip both action and store.
        Thread.currentThread().interrupt();
        flag.set(true, seen::add);
        // Read before Thread.interrupted clears the interrupt.
        boolean value = flag.get();
        assertTrue(Thread.interrupted());
        assertFalse(value);
        assertTrue(seen.isEmpty());
    }

    @Test
    public void getWaitsWhileActionRuns() throws Exception {
        LockedBoolean flag = new LockedBoolean();
        FutureTask<Boolean> read = new FutureTask<>(flag::get);
        flag.set(true, old -> {
            new Thread(read).start();
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(200));
            // The reader started inside the action must still be waiting after 200 ms.
            assertFalse("get() did not wait for the action", read.isDone());
        });
        // After set returns the reader sees true; the timeout stops a hang.
        assertTrue(read.get(10, TimeUnit.SECONDS));
    }
}
