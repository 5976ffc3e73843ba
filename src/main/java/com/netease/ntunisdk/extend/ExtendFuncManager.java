/*
 * Singleton registry of extend function implementations. The constructor fills the list.
 * extendFunc scans each implementation's method ids in list order and hands the call to the first
 * one that lists the id. If two implementations list the same id, the one added earlier wins.
 */
package com.netease.ntunisdk.extend;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the extend function implementations and hands each method id to the one that lists it.
 */
public class ExtendFuncManager {

    public interface ExtendFuncInterface {
        String[] getMethodIds();

        void extendFunc(String methodId, JSONObject callbackJson, SdkBase sdkBase, Context mCtx, Object... objs);

        void extendFunc(String methodId, JSONObject callbackJson, SdkBase sdkBase, Context mCtx);

        void onActivityResult(int requestCode, int resultCode, Intent intent, SdkBase sdkBase, Context mCtx);

        void onResume(SdkBase sdkBase, Context mCtx);
    }

    private static final ExtendFuncManager INSTANCE = new ExtendFuncManager();

    /**
     * Filled only in the constructor, so the order of the adds decides which implementation
     * handles a duplicated id.
     */
    private final List<ExtendFuncInterface> funcs = new ArrayList<>();

    private ExtendFuncManager() {
        funcs.add(new ChannelAppStoreDetail());
    }

    public static ExtendFuncManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns false when no implementation lists methodId.
     */
    public boolean extendFunc(String methodId, JSONObject callbackJson, SdkBase sdkBase, Context ctx) {
        for (ExtendFuncInterface func : funcs) {
            for (String id : func.getMethodIds()) {
                // equals is called on the listed id, not on methodId, so a null methodId simply
                // matches nothing. A null entry in getMethodIds would throw.
                if (id.equals(methodId)) {
                    func.extendFunc(methodId, callbackJson, sdkBase, ctx);
                    // Returns after the first match, so no later implementation sees the id.
                    return true;
                }
            }
        }
        return false;
    }
}
