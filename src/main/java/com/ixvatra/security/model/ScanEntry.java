/*
 * Mutable, serializable record of one scan entry, filled in through setters and read back through
 * getters; no method checks or derives any value.
 */
package com.ixvatra.security.model;

import java.io.Serializable;

public final class ScanEntry implements Serializable {
    /**
     * By shift and OR these work out to 1, 2, 3 and 4.
     */
    private static int STATE_ONE = 1;
    private static int STATE_TWO = STATE_ONE << 1;
    private static int STATE_THREE = STATE_TWO | STATE_ONE;
    private static int STATE_FOUR = STATE_TWO << 1;

   
    /**
     * The only public field, read and written directly; it starts at -1 until assigned.
     */
    public int priority = -1;

    private long startTime;
    private String path;
    private String name;
    private boolean selected;
    /**
     * size and modifiedTime hold 0 until set, and their setters accept any long, negatives
     * included.
     */
    private long size = 0;
    private int type;
    private long modifiedTime = 0;
    private boolean enabled = false;
    private boolean done = false;

    public boolean isDone() {
        return this.done;
    }

    /**
     * One-way: done starts false, this sets it true, and no method clears it again.
     */
    public void markDone() {
        this.done = true;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    private int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getModifiedTime() {
        return this.modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    private static final long serialVersionUID = -1099214461609058778L;


}
