/*
 * Times labelled sections of code on a clock that pauses while the profiler does its own work.
 * begin and end first freeze the clock with accumulateTime, do their bookkeeping, then restart it
 * with exit. Each label's Entry keeps a stack of start readings so calls can nest, and it sums
 * time once the outermost call ends. initialize or reset sets the clock up.
 */
package profiling;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;

public class Profiler {

    public class Entry {
        public long totalTime = 0;
        public long lastDuration = 0;
        public long callCount = 0;
        public ArrayList<Long> startStack = null;

        public Entry () {
            startStack = new ArrayList<Long>();
        }
    }

    public Runtime runtime = null;
    public long depth = 0;
    public HashMap<String,Entry> map = null;

    public boolean initialized = false;
    public boolean running = false;          //   While set, the clock is frozen so the profiler's own bookkeeping is not measured.
    public long startTime = 0;
    public long elapsed = 0;
    public long activeCount = 0;           //    Nesting count of accumulateTime () calls not yet matched by exit ().


    public Profiler () {
        runtime = Runtime.getRuntime ();
        map = new HashMap<String, Entry>();
        initialize ();
    }



    /**
     * Pushes the current frozen reading so that a later end with the same label can subtract it; a
     * repeated label reuses its Entry, so its call count grows.
     */
    public Entry begin (String label) {
        accumulateTime ();
        HashMap<String,Entry> local = map;
        Entry entry = local.get (label);
        if (null == entry)
            entry = new Entry ();
        entry.startStack.add (getElapsedTime ());
        entry.callCount++;
        map.put (label, entry);
        depth++;
        exit ();
        return entry;
    }

    public Entry end (String label) {
        accumulateTime ();

        // The collection runs while the clock is frozen, so its cost is not charged to the section
        // that is ending.
        runtime.gc ();

        Entry entry = map.get (label);
        if (null != entry) {
            entry.lastDuration = getElapsedTime () - entry.startStack.get (entry.startStack.size () - 1);
            entry.startStack.remove (entry.startStack.size () - 1);

            // Nested calls with the same label only add to the total once the outermost one ends.
            if ( 0 == entry.startStack.size () )
                entry.totalTime += entry.lastDuration;
        }

        // Depth is lowered even when the label was never begun.
        depth--;
        exit ();

        return (entry);
    }

    public HashMap<String,Entry> getEntries () {
        return (map);
    }


    public long getFreeMemory () {
        return ((runtime.freeMemory ()));
    }


    public long getTotalMemory () {
        return (runtime.totalMemory ());
    }

    public long getDepth () {
        return (depth);
    }



    public void initialize () {

        if ( false == initialized ) {
            initialized = true;
            running = false;

            startTime = SystemClock.uptimeMillis ();
            activeCount = 0;

            elapsed = 0;
        }

    }


    /**
     * Banks the time since startTime into elapsed, then holds it. For example, with startTime 100
     * and a call at 150, elapsed grows by 50. Later nested calls only raise the count.
     */
    public void accumulateTime () {
        activeCount++;

        if ( false == running ) {
            elapsed += (SystemClock.uptimeMillis () - startTime);
            running = true;
        }
    }



    /**
     * Restarts the clock from now, so the time spent in bookkeeping is skipped. The clock only
     * runs again when the outermost caller leaves.
     */
    public void exit () {
        if ( running ) {
            startTime = SystemClock.uptimeMillis ();
            activeCount--;
            if ( 0 == activeCount )
                running = false;
        }
    }

    /**
     * While running, it returns the banked total unchanged. Otherwise it adds the live time since
     * the last restart.
     */
    public long getElapsedTime () {
        long local = 0;
        if ( false == running ) {
            local = (SystemClock.uptimeMillis () - startTime) + elapsed;
        } else {
            local = elapsed;
        }


        return (local);
    }


    public void reset () {
        startTime = SystemClock.uptimeMillis ();
        elapsed = 0;
        activeCount = 0;
        initialized = true;
        running = false;
    }



}
