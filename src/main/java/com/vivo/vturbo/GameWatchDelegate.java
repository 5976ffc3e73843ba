/*
 * Bridges to a game-watch manager class that is looked up by reflection, so this code runs whether
 * or not that class is present. The singleton resolves the class and its getInstance result when
 * this class loads. execute then calls the manager's execute(String, Object[]) through a lazily
 * cached Method.
 */
package com.vivo.vturbo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class GameWatchDelegate {
    private static GameWatchDelegate sGameWatchDelegate = new GameWatchDelegate();
    private Method mExecute;
    private Class<?> mGwClass;
    private Object mGameWatchManager;

    private GameWatchDelegate() {
        try {
            this.mGwClass = Class.forName("com.vivo.gamewatch.common.GameWatchManager");
            this.mGameWatchManager = this.mGwClass.getMethod("getInstance").invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static GameWatchDelegate getInstance() {
        return sGameWatchDelegate;
    }

    Object[] execute(String command, Object... args) {
        // If the constructor's lookup failed, every call returns null without retrying.
        if (this.mGameWatchManager == null || this.mGwClass == null) {
            return null;
        }
        try {
            if (this.mExecute == null) {
                this.mExecute = this.mGwClass.getMethod("execute", String.class, Object[].class);
            }
            // args is wrapped as a single element so that reflection passes it as the Object[]
            // parameter rather than spreading it.
            return (Object[]) this.mExecute.invoke(this.mGameWatchManager, new Object[]{command, args});
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            return null;
        }
    }
}
