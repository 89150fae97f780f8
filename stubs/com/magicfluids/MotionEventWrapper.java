// Stand-in for the native fluid library's touch record (com.magicfluids.MotionEventWrapper): one queued touch point.
package com.magicfluids;

public class MotionEventWrapper {
    /** A MotionEvent action (ACTION_DOWN, ACTION_MOVE, ...). */
    public int Type;
    public float PosX;
    public float PosY;
    /** The pointer id. */
    public int ID;

    public void set(MotionEventWrapper other) {
        Type = other.Type;
        PosX = other.PosX;
        PosY = other.PosY;
        ID = other.ID;
    }
}
