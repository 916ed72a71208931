/*
 * Wraps only a time string and is valid once that string is set. Records sort by time, but this
 * record cannot supply key values.
 */
package com.ixvinor.database.record;

import com.ixvinor.util.Log;

public class WallpaperHistoryTimeColumnRecord extends Record implements Comparable<WallpaperHistoryTimeColumnRecord> {
    private static final String DEBUG_TAG = WallpaperHistoryTimeColumnRecord.class.getSimpleName();

    private String time = null;

    public WallpaperHistoryTimeColumnRecord() {
        invalidate();
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public boolean isValid() {
        return (time != null);
    }

    @Override
    public String[] getPKWhereValues() {
        // Always throws, so any key-based operation that asks this record for where values fails.
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidate() {
        time = null;
    }

    @Override
    public int compareTo(WallpaperHistoryTimeColumnRecord another) {
        int ret = 0;
        try {
            // Plain string order, so "10:00" sorts before "9:00" because '1' < '9'. A null time on
            // either side is logged and compares as 0.
            ret = this.getTime().compareTo(another.getTime());
        } catch (NullPointerException npe) {
            Log.e(DEBUG_TAG, "NullPointerException : compareTo", npe);
        }

        return ret;
    }
}
