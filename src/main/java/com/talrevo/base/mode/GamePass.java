/*
 * Immutable record of one level result: the constructor sets the level number, whether it was
 * passed and the stay time, and the getters only read them back. Nothing checks their ranges.
 */
package com.talrevo.base.mode;

/** A finished game level, as reported to the analytics. */
public class GamePass {
    private final int gameLevel;
    private final boolean pass;
    private final long stayTime;

    public GamePass(int gameLevel, boolean pass, long stayTime) {
        this.gameLevel = gameLevel;
        this.pass = pass;
        this.stayTime = stayTime;
    }

    public int getGameLevel() {
        return gameLevel;
    }

    public boolean isPass() {
        return pass;
    }

    public long getStayTime() {
        return stayTime;
    }
}
