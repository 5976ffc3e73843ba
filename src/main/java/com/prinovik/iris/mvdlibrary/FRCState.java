package com.prinovik.iris.mvdlibrary;

/**
 * The frame-rate conversion the user turned on: whether it is on, its mode and the game's fps.
 */
public class FRCState implements Cloneable {
    public boolean mFRCOn;
    public int frcMode;
    public int gameFps;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
