package com.pelnotra.yomobads.net;

/**
 * The one EventTracker every ad reports through.
 */
public class TrackerProvider {

    /**
     * Created on first use and shared by every ad for the life of the process.
     */
    private static EventTracker tracker;

    public static EventTracker getInstance() {
        if (tracker == null) {
            tracker = new EventTracker();
        }
        return tracker;
    }
}
