/*
 * Shows a flag whose compare-and-set runs its action only on a match.
 */
import org.norrano.nano.helper.LockedBoolean;

public class Example {
    public static void main(String[] args) {
        LockedBoolean started = new LockedBoolean();
        started.set(false, true, old -> System.out.println("starting, was " + old));
        // Skipped: the flag is already true, so expected false fails.
        started.set(false, true, old -> System.out.println("not printed: already started"));
        started.run(true, state -> System.out.println("running: " + state));
        started.set(false);
        System.out.println(started);
    }
}
