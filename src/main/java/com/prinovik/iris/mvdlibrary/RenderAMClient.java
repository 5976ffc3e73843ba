/*
 * Wraps a system render-accelerating service, fetched from the activity, to switch frame-rate
 * conversion (FRC) and super-resolution (SR), query capabilities and pass device commands.
 * getInstance builds one client whose init starts a looper thread, registers a state listener on a
 * single-thread executor and caches the chip capability. State reports and forwarded events are
 * queued to that thread, filtered by handleSdLayerEvent, then passed to the native eventHandler.
 * SR setup is static: setSRData parses a JSON config into shared static fields, loads HESR model
 * data into SharedMemory and probes setDeviceBuffer. turnOnSR and turnOffSR then take either the
 * setDeviceBuffer path, which cycles FRC around SR and restores the FRC state saved in mFRCState,
 * or the LPSR command path; reset tears everything down.
 */
package com.prinovik.iris.mvdlibrary;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SharedMemory;
import android.os.renderacc.RenderAcceleratingManager;
import android.os.renderacc.RenderAcceleratingStateListener;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenderAMClient {
    private final static String TAG = "RenderAMClient";
    private static final String RENDER_ACCELERATING_SERVICE = "render_accelerating";
    /**
     * Overwritten on every getInstance call, including calls that return an already built
     * instance.
     */
    public static String mUnityPlayerClassName = "com.unity3d.player.UnityPlayer";
    /**
     * init calls methods on this result, so a null activity makes the first getInstance throw.
     */
    protected static Activity getActivity() {
        return PxlwSDKLib.getActivity();
    }
    /**
     * volatile so that the double-checked locking in getInstance publishes a client only after
     * init has finished.
     */
    private static volatile RenderAMClient instance = null;
    /**
     * The outer check skips locking once built, and the inner check stops two threads from both
     * building. The client is fully initialised before it is assigned, and initJNILib runs once,
     * after assignment. A NoSuchMethodError or Exception from it is only logged, so the singleton
     * is still returned.
     */
    public static RenderAMClient getInstance(String name){
        mUnityPlayerClassName = name;
        if (RenderAMClient.instance == null){
            synchronized (RenderAMClient.class) {
                if (RenderAMClient.instance == null)
                {
                    RenderAMClient client = new RenderAMClient();
                    client.init();
                    RenderAMClient.instance = client;
                    try {
                        initJNILib();
                    }
                    catch(NoSuchMethodError e){
                        Log.i(TAG,e.getMessage());
                    }
                    catch (Exception e) {
                        Log.i(TAG,e.getMessage());
                    }
                }
            }
        }
        return RenderAMClient.instance;
    }
    /**
     * Null when the service is not registered; most public methods check it and report
     * ERROR_NO_INIT through the native eventHandler.
     */
    private RenderAcceleratingManager mRaManager;
    private int mUserFrcState;
    /**
     * turnOnLPHESR uses this mode to run FRC for SR; turnOnFrc does not record it in mFRCState, so
     * the user's FRC state is kept.
     */
    private final int FRC_MODE_255 = 255;
    /**
     * Static and filled once in init; checkDeviceCapability tests this cached value rather than
     * querying again.
     */
    private static int mChipCapability;
    /**
     * Parsed from a system property; stays 0 when the property is missing or not an integer.
     */
    private int mChipFeature = 0;
    /**
     * forwardIrisEvent queues to this thread while it is set and calls eventHandler directly once
     * reset has cleared it.
     */
    private IrisEventThread eventThread = null;
    private String mPackageName;
    /**
     * The service delivers state reports on this single thread; reset shuts it down.
     */
    private ExecutorService mExecutorService;
    /**
     * Assigned on the event thread inside run; reset quits it to end that thread.
     */
    private Looper mLooper = null;
    private RaStateListener mListener;
    /**
     * Static so the static SR methods can use it; created in init, recreated by setSRData when
     * null, and cleared by reset or by a failed setSRData.
     */
    private static SRState mSRState;
    private static FRCState mFRCState;
    /**
     * Set by the probe at the end of setSRData; true makes turnOnSR, turnOffSR and the static FRC
     * toggles use the setDeviceBuffer path.
     */
    private static boolean mIsSupport_setDeviceBuffer;
    /**
     * Latest setSRData entry whose name contains "pt"; also takes an "frc" entry while it is still
     * null.
     */
    private static JSONObject mPtSrConfig;
    /**
     * Latest setSRData entry whose name contains "frc" (or the first "pt" entry while null);
     * turnOnSR and turnOffSR do nothing while it is null.
     */
    private static JSONObject mFrcSrConfig;
    private RenderAMClient(){
        mUserFrcState = 0;
    }

    /**
     * The event thread starts first, but its handler is created later inside run, so
     * forwardIrisEvent drops events that arrive before run gets that far.
     */
    private void init(){
        Activity activity = getActivity();

        eventThread = new IrisEventThread();
        eventThread.start();

        // getSystemService returns null for an unregistered service name, which leaves mRaManager
        // null and no listener registered.
        mRaManager = (RenderAcceleratingManager)(activity.getSystemService(RENDER_ACCELERATING_SERVICE));
        mExecutorService = Executors.newSingleThreadExecutor();
        if (mRaManager != null) {
            mListener = new RaStateListener();
            mRaManager.addStateListener(mExecutorService,mListener);
            mChipCapability = mRaManager.getDeviceCapability();//get chip capability
        }
        mPackageName = activity.getPackageName();
        String irisSupport = PxlwSDKLib.getSystemProperty("sys.pxlw.iris.support");
        if (irisSupport != null) {
            try {
                mChipFeature = Integer.parseInt(irisSupport);
            } catch (NumberFormatException e) {
                Log.d(TAG, "The device has not an IRIS chip!");
                mChipFeature = 0;
            }
        }
        // Replaced on every init; both are static, so the static SR and FRC methods share them
        // with the instance.
        mSRState = new SRState();
        mFRCState = new FRCState();
    }

    /**
     * Reports below IRIS_SYS_CTRL_BASE collapse to FRC on or off: exactly IRIS_USER_STATE_FRC maps
     * to ON and any other lower value to OFF. Values at or above the base pass through unchanged.
     * Everything goes through forwardIrisEvent, so handling moves from the executor thread to the
     * event thread.
     */
    private class RaStateListener implements RenderAcceleratingStateListener {
        @Override
        public void onStateReport(int ctrlState) {
            Log.d(TAG, "onStateReport:" + ctrlState);
            if(ctrlState < EventValue.IRIS_SYS_CTRL_BASE) {
                if (ctrlState == EventValue.IRIS_USER_STATE_FRC) {
                    forwardIrisEvent(EventValue.IRIS_USER_STATE_FRC_ON);
                } else {
                    forwardIrisEvent(EventValue.IRIS_USER_STATE_FRC_OFF);
                }
            }
            else { //turn on off iris, handled on the event thread
                forwardIrisEvent(ctrlState);
            }
        }
    }
    private static native boolean checkProp();
    private static native void initJNILib();
    private static native void uninitJNILib();
    private static native void eventHandler(int event);
    /**
     * Looper thread that serialises events; mIrisEventHandler stays null until run creates it, and
     * eventState is touched only on this thread.
     */
    public class IrisEventThread extends Thread {
        public static final String TAG = "RenderAMClient";
        public Handler mIrisEventHandler = null;
        private EventState eventState = null;

        /**
         * Remembers the last control event, the last layer event and their timestamps;
         * mutilWindowEvent latches at 1 once IRIS_FRC_EXITED is sent and returns to 0 on
         * IRIS_SYS_CTRL_ON, so the exit is reported once per off period.
         */
        class EventState {
            public int irisCtrlEvent = 0;
            public long irisCtrlTimestamp = 0;
            public int sdLayersEvent = 0;
            public long sdLayersTimestamp = 0;
            public int mutilWindowEvent = 0;
        }

        /**
         * Returns true when the event is fully handled here, and false so handleMessage still
         * passes arg1 to eventHandler. For example, with irisCtrlEvent OFF, arg1 = 0x1018C gives
         * 0x1018C & 0x10000 = 0x10000 and 0x1018C & 0x10188 = 0x10188. If the latch is 0,
         * IRIS_FRC_EXITED is sent and the latch is set. The method returns true, so 0x1018C itself
         * is never forwarded. The 0x10000 test comes first, so a value holding both 0x10000 and
         * 0x20000 takes this branch.
         */
        private boolean handleSdLayerEvent(Message message) {
            if ((message.arg1 & 0x10000) == 0x10000) {
                long curTimestamp = System.currentTimeMillis();
                if (eventState.irisCtrlEvent == EventValue.IRIS_SYS_CTRL_OFF) {
                    if ((message.arg1 & 0x10188) == 0x10188) {
                        if (eventState.mutilWindowEvent == 0) {
                            eventHandler(EventValue.IRIS_FRC_EXITED);
                            eventState.mutilWindowEvent = 1;
                        }
                    }
                }
                eventState.sdLayersTimestamp = curTimestamp;
                eventState.sdLayersEvent = message.arg1;
            } else if ((message.arg1 & 0x20000) == 0x20000) {
                if ((message.arg1 & 0x20004) == 0x20004)
                    eventHandler(0x20004);
                if ((message.arg1 & 0x20008) == 0x20008)
                    eventHandler(0x20008);
            } else if (message.arg1 == EventValue.IRIS_SYS_CTRL_OFF || message.arg1 == EventValue.IRIS_SYS_CTRL_ON) {
                eventState.irisCtrlEvent = message.arg1;
                eventState.irisCtrlTimestamp = System.currentTimeMillis();
                if (message.arg1 == EventValue.IRIS_SYS_CTRL_ON) {
                    eventState.mutilWindowEvent = 0;
                }
                return false;
            } else
                return false;
            return true;
        }

        @Override
        public void run() {
            eventState = new EventState();
            // prepare must come before myLooper, and loop blocks this thread until reset calls
            // mLooper.quit.
            Looper.prepare();
            mLooper = Looper.myLooper();
            mIrisEventHandler = new Handler(mLooper) {
                // insert message to the queue, handle message in SubThread.
                @Override
                public void handleMessage(Message msg) {
                    Log.d(TAG, "get callback event:0x" + Integer.toHexString(msg.arg1) + "(" + msg.arg1 + ")");
                    if (handleSdLayerEvent(msg))
                        return;
                    eventHandler(msg.arg1);
                }
            };
            Looper.loop();
        }
    }

    /**
     * Only arg1 is read by the handler; what and arg2 are fixed. If the thread exists but its
     * handler is not yet created, the event is dropped. With no thread, which is the case after
     * reset, the native eventHandler runs on the caller's thread.
     */
    public void forwardIrisEvent(int event){
        if(eventThread!=null){
            Message message = Message.obtain();
            message.what = 1;
            message.arg1 = event;
            message.arg2 = 2;
            if (eventThread.mIrisEventHandler != null) {
                eventThread.mIrisEventHandler.sendMessage(message);
            }
        }else
            eventHandler(event);
    }

    /**
     * Native teardown runs first. The listener is removed and the executor shut down only when
     * both the manager and the listener are present. The model memory is closed and mSRState
     * cleared, so the static SR calls return -1. Quitting the looper ends the event thread, and
     * clearing instance makes the next getInstance run init again. mFrcSrConfig, mPtSrConfig,
     * mIsSupport_setDeviceBuffer and mFRCState are not cleared here.
     */
    public void reset(){
        uninitJNILib();
        if (mRaManager != null){
            if(mListener != null){
                mRaManager.removeStateListener(mListener);
                mListener = null;
                mRaManager = null;
                mExecutorService.shutdown();
                mExecutorService = null;
            }
        }

        if (this.mSRState != null) {
            if (this.mSRState.mModelSharedMemory != null) {
                // SharedMemory exists from API level 27 (O_MR1), so close is only called there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    this.mSRState.mModelSharedMemory.close();
                }
                this.mSRState.mModelSharedMemory = null;
            }
            this.mSRState = null;
        }

        mLooper.quit();
        eventThread = null;
        instance = null;
    }
    /**
     * True when bit 0x08 or bit 0x20 is set. For example, 0x08 gives 0x08 > 0, which is true, and
     * 0x10 gives 0, which is false.
     */
    public boolean checkDeviceCapability(){
        return (mChipCapability & 0x28) > 0;
    }

    /**
     * The low four bits must equal exactly 11 (binary 1011). For example, 0x2B gives 0xB, which is
     * true, but 0x0F gives 15, which is false even though it contains those bits.
     */
    public boolean isSupportGameFrc() {
        boolean bIsSupportGameFrc = false;
        if(mRaManager != null){  //bit3:bit0
            if((mRaManager.isSupportGameFrc() & 0x0f) == 11)
                bIsSupportGameFrc = true;
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventHandler(EventValue.ERROR_NO_INIT);
        }
        return bIsSupportGameFrc;
    }
    /**
     * The service is called for any mode, but mFRCState is updated only for modes other than 255;
     * the service's return value is only logged.
     */
    public void turnOnFrc(int mode, int gameFps){
        Log.d(TAG, "IrisManger turnOnFrc: (" + mode + ", " + gameFps + ")");
        if(mRaManager != null){
            int ret = mRaManager.turnOnGameFrc(mode, gameFps);
            Log.d(TAG, "IrisManger call turnOnGameFrc -> " + ret);
            if((mode != FRC_MODE_255)){
                mUserFrcState = EventValue.IRIS_USER_STATE_FRC_ON;
                mFRCState.mFRCOn = true;
                mFRCState.frcMode = mode;
                mFRCState.gameFps = gameFps;
            }
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventHandler(EventValue.ERROR_NO_INIT);
        }
    }

    /**
     * Clears mFRCState unconditionally, so callers that must restore FRC take a clone of it first.
     */
    public void turnOffFrc(){
        Log.d(TAG, "IrisManger turnOffFrc");
        if (mRaManager != null){
            int ret = mRaManager.turnOffGameFrc();
            Log.d(TAG, "IrisManger call turnOffGameFrc -> " + ret);
            mUserFrcState = EventValue.IRIS_USER_STATE_FRC_OFF;
            mFRCState.mFRCOn = false;
            mFRCState.gameFps = 0;
            mFRCState.frcMode = 0;
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventHandler(EventValue.ERROR_NO_INIT);
        }
    }
    /**
     * getDeviceCommand returns "" rather than null when the value is unavailable, so parseInt
     * throws and the catch yields 0; 0 therefore means unknown or unsupported.
     */
    public int getRaApiVersion(){
        int version = 0;
        String versionStr;
        if(mRaManager != null){
            try {
                versionStr = getDeviceCommand("tas-api-version");
                if (versionStr != null) {
                    version = Integer.parseInt(versionStr);
                }
            } catch (NumberFormatException ex) {
                Log.w("RenderAMClient", ex.getMessage());
                version = 0;
            }catch(NoSuchMethodError ex){
                Log.w("RenderAMClient", ex.getMessage());
                version = 0;
            }
        } else {
            Log.i("RenderAMClient", "IrisManger service NOT found");
            eventHandler(EventValue.ERROR_NO_INIT);
        }
        return version;
    }

    /**
     * Asks the service again on every call, unlike the mChipCapability value cached in init.
     */
    public int queryChipCapability(){
        int capability = 0;
        if(mRaManager != null){
            capability = mRaManager.getDeviceCapability();
        } else {
            Log.i("RenderAMClient", "IrisManger service NOT found");
            eventHandler(EventValue.ERROR_NO_INIT);
        }
        return capability;
    }
    /**
     * needSupportMode may combine flags and passes only if every requested bit is in the mask. For
     * example, code 0x2a rejects SINGLE_CH_IMV|SINGLE_CH_EMV because EMV is absent. A request of 0
     * always passes.
     */
    public boolean isSupportGameFrcMode(int needSupportMode){
        boolean isSupport = false;
        if(mRaManager != null){  //bit23:bit16
            // Bits 23..16 select the mode mask. For example, 0x00290000 gives modeCode = 0x29. An
            // unlisted code allows FRC_X7_SINGLE_CH_IMV only.
            int modeCode = (mRaManager.isSupportGameFrc() >> 16) & 0xFF;
            int supportedModes = FRCMode.FRC_X7_SINGLE_CH_IMV;
            Log.d(TAG, "IrisManger call isSupportGameFrcMode -> " + modeCode + ", mode:" + needSupportMode);
            switch(modeCode) {
                case 0x28: {
                    supportedModes = FRCMode.FRC_X7_SINGLE_CH_IMV |
                            FRCMode.FRC_X7_SINGLE_CH_EMV;
                }
                break;
                case 0x29: {
                    supportedModes = FRCMode.FRC_X7_SINGLE_CH_IMV |
                            FRCMode.FRC_X7_SINGLE_CH_EMV |
                            FRCMode.FRC_X7_DUAL_CH_IMV;
                }
                break;
                case 0x2a: {
                    supportedModes = FRCMode.FRC_X7_SINGLE_CH_IMV |
                            FRCMode.FRC_X7_DUAL_CH_IMV;
                }
                break;
                case 0x2b: {
                    supportedModes = FRCMode.FRC_X7_SINGLE_CH_IMV |
                            FRCMode.FRC_X7_SINGLE_CH_EMV |
                            FRCMode.FRC_X7_DUAL_CH_IMV |
                            FRCMode.FRC_X7_DUAL_CH_EMV3;
                }
                break;
            }
            isSupport = ((needSupportMode & supportedModes) == needSupportMode);
            Log.d(TAG, "IrisManger call isSupportGameFrcMode, supportFlag: " + supportedModes + "& mode:" + needSupportMode + " -> " + isSupport);
        } else {
            Log.i("RenderAMClient", "IrisManger service NOT found");
            eventHandler(EventValue.ERROR_NO_INIT);
        }
        return isSupport;
    }
    /**
     * Bit 24 of isSupportGameFrc gates the call; for example, 0x01000000 >> 24 & 0x01 = 1. The
     * method never returns null and returns "" when the service, the bit or the method is missing.
     * Unlike its neighbours, it does not report ERROR_NO_INIT.
     */
    public String getDeviceCommand(String key){
        String command = null;
        if(mRaManager != null){
            if ((mRaManager.isSupportGameFrc() >> 24  & 0x01) > 0) {
                try {
                    command = mRaManager.getDeviceCommand(key);
                } catch (NoSuchMethodError ex) {
                    Log.i("RenderAMClient", "IrisManger::getDeviceCommand NOT found");
                    command = null;
                }
            }
        }
        if (command == null)
            command = "";
        Log.d("RenderAMClient", "getDeviceCommand(" + key + ") -> " + command);
        return command;
    }
    /**
     * path must not be null. An empty string is reported as ERROR_PARAM without calling the
     * service, and a system lacking the method is reported as ERROR_NO_INIT.
     */
    public void setDeviceCommand(String path){
        if(path.length() == 0) {
            eventHandler(EventValue.ERROR_PARAM);
        } else {
            if (mRaManager != null) {
                try {
                    mRaManager.setDeviceCommand(path);
                    Log.d(TAG, "IrisManger call setDeviceCommand(" + path + ")");
                } catch (NoSuchMethodError ex) {
                    Log.i(TAG, "IrisManger::setDeviceCommand NOT found");
                    eventHandler(EventValue.ERROR_NO_INIT);
                }
            } else {
                Log.i(TAG, "IrisManger service NOT found");
                eventHandler(EventValue.ERROR_NO_INIT);
            }
        }
    }
    /**
     * -1 means the service is missing; any other value comes straight from the service.
     */
    public int getIrisHwSt(){
        int workMode = -1;
        if (mRaManager == null) {
            Log.i(TAG, "IrisManger service NOT found");
            eventHandler(EventValue.ERROR_NO_INIT);
        } else {
            workMode = mRaManager.getDeviceWorkMode();
            Log.d(TAG, "call IrisManger to getDeviceType returned: " + workMode);
        }
        return workMode;
    }

    /**
     * Static entry point that also returns -1 when no instance exists.
     */
    public static int getIrisHwStStatic(){
        if (instance != null) {
            return instance.getIrisHwSt();
        } else {
            return -1;
        }
    }

    /**
     * Only a service result of exactly 1 counts as support; -1 stays when the service is missing.
     */
    public boolean isSupportSuperResolution(){
        int ret = -1;
        boolean bIsSupportSuperResolution = false;
        Log.d(TAG, "IrisManger isSupportSuperResolution");
        if(mRaManager != null){
            ret = mRaManager.isSupportSuperResolution();
            Log.d(TAG, "IrisManger call isSupportSuperResolution -> " + ret);
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventHandler(EventValue.ERROR_NO_INIT);
        }
        if (ret == 1)
            bIsSupportSuperResolution = true;
        return bIsSupportSuperResolution;
    }

    // Values longer than 4096 characters are treated as Base64 model data, shorter ones as a file path.
    public static void createSharedMemoryFromFilePath(String srModelPath) throws Exception {
        // Base64 input gets the literal name "null", while file input uses its path as the name.
        // The whole file is read into an array sized from File.length. Any previous region is
        // closed first, so only one model region is held. Below O_MR1 the data is read but not
        // stored. Errors are logged and rethrown so the caller's catch can clean up.
        try {
            byte[] srModelData;

            String sharedMemName;

            if (srModelPath.length() > 4096) {
                sharedMemName = "null";
                srModelData = Base64.decode(srModelPath, Base64.DEFAULT);
                Log.d(TAG, "fileData length:" + srModelData.length);
            } else {
                File modelFile = new File(srModelPath);
                FileInputStream fis = new FileInputStream(modelFile);
                srModelData = new byte[(int) modelFile.length()];
                fis.read(srModelData);
                sharedMemName = srModelPath;
                fis.close();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                if (mSRState.mModelSharedMemory != null) {
                    mSRState.mModelSharedMemory.close();
                    mSRState.mModelSharedMemory = null;
                }

                mSRState.mModelSharedMemory = SharedMemory.create(sharedMemName, srModelData.length);

                ByteBuffer mappedModelData = mSRState.mModelSharedMemory.mapReadWrite();
                mappedModelData.put(srModelData);
                mappedModelData.flip();
            }

        } catch (Exception e) {

            Log.e(TAG, "createSharedMemoryFromFilePath error:" + e.getMessage());
            throw e;
        }
    }

    /**
     * False for a missing file as well as for an unreadable one.
     */
    private static boolean isFileReadable(String path) {
        File file = new File(path);
        return file.exists() && file.canRead();
    }
    /**
     * Entries whose name contains "-off" are skipped. A missing required field throws
     * JSONException and aborts the whole parse. When an entry's pixel count equals the physical
     * screen's, the longer side is stored 4 smaller. For example, on a 1080x2400 screen an entry
     * of 1080x2400 gives equal products (2592000), so vsize is stored as 2396. A 2400x1080 entry
     * matches too and stores hsize 2396. The log shows the unadjusted values.
     */
    public static boolean setSRData(String sr_config) {
        boolean success = true;
        try {
            if (mSRState == null) mSRState = new SRState();
            JSONObject jsonObj = new JSONObject(sr_config);
            JSONArray sr_data_array_obj = jsonObj.getJSONArray("sr_config");

            for (int i = 0; i < sr_data_array_obj.length(); i++) {
                JSONObject sr_data_obj = sr_data_array_obj.getJSONObject(i);

                String name = sr_data_obj.getString("name");
                if (name.contains("-off")) {
                    continue;
                }
                String owner = sr_data_obj.getString("owner");
                int hsize = sr_data_obj.getInt("hsize");
                int vsize = sr_data_obj.getInt("vsize");
                int value1 = sr_data_obj.getInt("value1");
                int value2 = sr_data_obj.getInt("value2");
                int value3 = sr_data_obj.getInt("value3");
                int value4 = sr_data_obj.getInt("value4");

                Point point = PxlwSDKLib.getPhysicalScreenSize(PxlwSDKLib.getActivity());

                if (point.x * point.y == hsize * vsize) {
                    if(hsize >= vsize) {
                        sr_data_obj.put("hsize", hsize - 4);
                    } else {
                        sr_data_obj.put("vsize", vsize - 4);
                    }
                }
                Log.d(TAG, ("setSRData: " + "name=" + name + " owner=" + owner
                        + " hsize=" + hsize + " vsize=" + vsize
                        + " value1=" + value1 + " value2=" + value2
                        + " value3=" + value3 + " value4=" + value4
                ));

                mSRState.mPackageName = owner;


                // "hesr" is tested first because it also contains "sr". Later entries overwrite
                // the owner and the mode, and a name without "sr" keeps the previous mode.
                if (name.contains("hesr")) {
                    mSRState.mSRMode = SRState.Mode.HESR;
                } else if (name.contains("sr")) {
                    mSRState.mSRMode = SRState.Mode.LPSR;
                }
                Log.d(TAG, "setSRData: mSRMode=" + mSRState.mSRMode);
                // "pt" is tested before "frc", so a name containing both fills the pt slot. The
                // other slot is filled only while it is null, including from earlier calls,
                // because these fields are static.
                if (name.contains("pt")) {
                    mPtSrConfig = sr_data_obj;
                    if (mFrcSrConfig == null) {
                        mFrcSrConfig = sr_data_obj;
                    }
                } else if (name.contains("frc")) {
                    mFrcSrConfig = sr_data_obj;
                    if (mPtSrConfig == null) {
                        mPtSrConfig = sr_data_obj;
                    }
                }
            }

            // Only HESR loads a model, and model_file wins over model_data. In other modes any
            // model memory from an earlier call is kept.
            if (mSRState.mSRMode == SRState.Mode.HESR) {

                if (!jsonObj.isNull("model_file")) {
                    String filepath = jsonObj.getString("model_file");
                    Log.d(TAG, "setSRData: model_file=" + filepath);
                    if (!isFileReadable(filepath)) {
                        Log.e(TAG, "setSRData error: the file was not found. " + filepath);
                        throw new Exception("the file was not found");
                    }
                    createSharedMemoryFromFilePath(filepath);
                } else if (!jsonObj.isNull("model_data")) {
                    String srModelData = jsonObj.getString("model_data");
                    createSharedMemoryFromFilePath(srModelData);
                } else {
                    throw new Exception("model_file/model_data not found");
                }
            }

        } catch (Exception e) {
            // On any failure the model memory is released and mSRState becomes null. After that,
            // turnOnSR and turnOffSR return -1 until a later setSRData rebuilds the state.
            if (mSRState.mModelSharedMemory != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    mSRState.mModelSharedMemory.close();
                }
                mSRState.mModelSharedMemory = null;
            }
            mSRState = null;
            success = false;
            Log.e(TAG, "setSRData error:" + e.getMessage());
        }

        // Probe whether setDeviceBuffer is available on this system.
        if (instance != null && mFrcSrConfig != null) {
            // The probe runs even after a parse failure, using mFrcSrConfig from an earlier call.
            // It sends a pt-sr-off buffer built from a copy, so mFrcSrConfig is unchanged. A
            // JSONException leaves the flag as it was, as does having no instance.
            if (instance.mRaManager != null) {
                try {
                    JSONObject obj = new JSONObject(mFrcSrConfig.toString());
                    obj.put("name", "pt-sr-off");
                    obj.put("type", 0);
                    obj.put("cmd", 0xc0);
                    obj.put("hsize", 0);
                    obj.put("vsize", 0);
                    obj.put("value1", 0);
                    obj.put("value2", 0);
                    obj.put("value3", 0);
                    obj.put("value4", 0);

                    JSONObject root = new JSONObject();
                    JSONArray array = new JSONArray();

                    array.put(obj);
                    root.put("sr_config", array);

                    Log.d(TAG, "turnOffSuperResolution(" + root.toString() + ",null)");
                    instance.mRaManager.setDeviceBuffer(root.toString(), null);

                    mIsSupport_setDeviceBuffer = true;
                } catch (NoSuchMethodError e) {
                    mIsSupport_setDeviceBuffer = false;
                    Log.e(TAG, "setDeviceBuffer error: NoSuchMethodError");
                } catch (org.json.JSONException ex) {

                }
            }
        }
        return success;
    }

    /**
     * Returns -1 without a frc config, an instance or SR state. The setDeviceBuffer path applies
     * in any mode; without it only LPSR is handled, so HESR there returns -1.
     */
    public static int turnOnSR() {
        int ret = -1;
        if (mFrcSrConfig != null) {
            if (instance != null) {
                if (mSRState != null) {
                    Log.d(TAG, "turnOnSR: mSRMode=" + mSRState.mSRMode);
                    if (mIsSupport_setDeviceBuffer) {
                        ret = instance.turnOnLPHESR();
                    } else if (mSRState.mSRMode == SRState.Mode.LPSR) {
                        ret = instance.turnOnLPSR();
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Only the setDeviceBuffer path returns 0; the LPSR path runs turnOffLPSR and still returns
     * -1.
     */
    public static int turnOffSR() {
        if (mFrcSrConfig != null) {
            if (instance != null) {
                if (mSRState != null) {
                    Log.d(TAG, "turnOnSR: mSRMode=" + mSRState.mSRMode);
                    if (mIsSupport_setDeviceBuffer) {
                        instance.turnOffLPHESR();
                        return 0;
                    } else if (mSRState.mSRMode == SRState.Mode.LPSR) {
                        instance.turnOffLPSR();
                    }
                }
            }
        }

        return -1;
    }

    /**
     * The off buffer always starts from a copy of mFrcSrConfig, even for the pt case, with sizes
     * and values zeroed. frc gives type 2 and cmd 0xc4; pt gives type 0 and cmd 0xc0. mSROn is
     * cleared before the service calls. Errors, including a null mFrcSrConfig, are only logged.
     */
    public void turnOffHESR(boolean useFrcConfig) {
        try {
            if (mRaManager != null) {
                JSONObject obj = new JSONObject(mFrcSrConfig.toString());
                if (useFrcConfig) {
                    obj.put("name", "frc-sr-off");
                    obj.put("type", 2);
                    obj.put("cmd", 0xc4);
                } else {
                    obj.put("name", "pt-sr-off");
                    obj.put("type", 0);
                    obj.put("cmd", 0xc0);
                }

                obj.put("hsize", 0);
                obj.put("vsize", 0);
                obj.put("value1", 0);
                obj.put("value2", 0);
                obj.put("value3", 0);
                obj.put("value4", 0);

                JSONObject root = new JSONObject();
                JSONArray array = new JSONArray();

                array.put(obj);
                root.put("sr_config", array);

                Log.d(TAG, "setDeviceBuffer(" + root.toString() + ",null)");

                mSRState.mSROn = false;
                mRaManager.setDeviceBuffer(root.toString(), null);
                mRaManager.turnOffSuperResolution();
            }
        } catch (NoSuchMethodError e) {
            Log.e(TAG, "turnOffHESR error:" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "turnOffHESR error:" + e.getMessage());
        }
    }

    /**
     * Sends the frc entry (type 2, cmd 0xc4) and then the pt entry (type 1, cmd 0xc0), each
     * through setDeviceCommand followed by turnOnSuperResolution. ret comes from the second call.
     * Copies made through toString leave the stored configs untouched, and mSROn is set only if no
     * JSONException occurred.
     */
    private int turnOnLPSR() {
        int ret = -1;
        try {
            JSONObject obj = new JSONObject(mFrcSrConfig.toString());
            obj.put("name", "frc-sr-on");
            obj.put("type", 2);
            obj.put("cmd", 0xc4);

            JSONObject root = new JSONObject();
            JSONArray array = new JSONArray();


            array.put(obj);
            root.put("sr_config", array);
            setDeviceCommand(root.toString());
            ret = turnOnSuperResolution();

            obj = new JSONObject(mPtSrConfig.toString());//deep copy
            obj.put("name", "pt-sr-on");
            obj.put("type", 1);
            obj.put("cmd", 0xc0);

            root = new JSONObject();
            array = new JSONArray();

            array.put(obj);
            root.put("sr_config", array);
            setDeviceCommand(root.toString());
            ret = turnOnSuperResolution();
            mSRState.mSROn = true;

        } catch (JSONException e) {
            Log.e(TAG, "turnOnLPSR error:" + e.getMessage());
        }
        return ret;
    }

    /**
     * The same object is reused, so the zeroed sizes and values carry into the second, pt command;
     * only name, type and cmd change, and pt uses type 0 here but type 1 in turnOnLPSR.
     */
    private int turnOffLPSR() {
        int ret = -1;
        try {
            JSONObject obj = new JSONObject(mFrcSrConfig.toString());

            obj.put("hsize", 0);
            obj.put("vsize", 0);
            obj.put("value1", 0);
            obj.put("value2", 0);
            obj.put("value3", 0);
            obj.put("value4", 0);

            obj.put("name", "frc-sr-off");
            obj.put("type", 2);
            obj.put("cmd", 0xc4);

            JSONObject root = new JSONObject();
            JSONArray array = new JSONArray();


            array.put(obj);
            root.put("sr_config", array);

            setDeviceCommand(root.toString());
            ret = turnOffSuperResolution();

            obj.put("name", "pt-sr-off");
            obj.put("type", 0);
            obj.put("cmd", 0xc0);

            root = new JSONObject();
            array = new JSONArray();

            array.put(obj);
            root.put("sr_config", array);

            setDeviceCommand(root.toString());


            ret = turnOffSuperResolution();
            mSRState.mSROn = false;

        } catch (JSONException e) {
            Log.e(TAG, "turnOffLPSR error:" + e.getMessage());
        }
        return ret;
    }

    /**
     * The clone is taken before turnOffFrc clears mFRCState. With FRC on at, say, mode 3 and 60
     * fps, SR is turned off and on again with the frc config, and turnOnFrc(3, 60) restores FRC.
     * With FRC off, SR uses the pt config and FRC is started in mode 255, which mFRCState does not
     * record. Returns turnOnHESR's result, or -1 on an exception.
     */
    private int turnOnLPHESR() {
        int ret = -1;
        try {
            FRCState state = (FRCState) mFRCState.clone();

            if (state.mFRCOn) {
                turnOffHESR(state.mFRCOn);
                turnOffFrc();
            }

            ret = turnOnHESR(state.mFRCOn);

            if (state.mFRCOn) {
                turnOnFrc(state.frcMode, state.gameFps);
            } else {
                turnOnFrc(FRC_MODE_255, 0);
            }

        } catch (Exception e) {
            Log.e(TAG, "turnOnLPHESR error:" + e.getMessage());
        }
        return ret;
    }

    /**
     * SR is turned off with the config matching the current FRC state. FRC is then turned off,
     * including mode-255 FRC started for SR, and the user's FRC is restored only if it was on.
     */
    private void turnOffLPHESR() {
        try {
            FRCState state = (FRCState) mFRCState.clone();

            turnOffHESR(state.mFRCOn);
            turnOffFrc();

            if (state.mFRCOn) {
                turnOnFrc(state.frcMode, state.gameFps);
            }
        } catch (Exception e) {
            Log.e(TAG, "turnOffLPHESR error:" + e.getMessage());
        }
    }

    /**
     * The name comes from the mode; for example, HESR with the frc config gives "frc-hesr-on" and
     * LPSR with pt gives "pt-sr-on". type is added only when the config has none: frc gets 0x12
     * for HESR and 2 otherwise, pt gets 0x11 or 1. mSROn is set before setDeviceBuffer, and the
     * model memory passed is null when none was loaded. Returns the service's result, or -1 on any
     * failure.
     */
    public int turnOnHESR(boolean useFrcConfig) {
        if (mRaManager != null) {
            try {
                String srname = mSRState.mSRMode == SRState.Mode.HESR ? "hesr" : "sr";
                JSONObject obj;
                if (useFrcConfig) {
                    obj = new JSONObject(mFrcSrConfig.toString());
                    obj.put("name", "frc-" + srname + "-on");
                    obj.put("cmd", 0xc4);
                } else {
                    obj = new JSONObject(mPtSrConfig.toString());//deep copy
                    obj.put("name", "pt-" + srname + "-on");
                    obj.put("cmd", 0xc0);
                }
                if (obj.isNull("type")) {
                    obj.put("type", useFrcConfig ? (mSRState.mSRMode == SRState.Mode.HESR ? 0x12 : 2) : (mSRState.mSRMode == SRState.Mode.HESR ? 0x11 : 1));
                }

                JSONObject root = new JSONObject();
                JSONArray array = new JSONArray();

                array.put(obj);
                root.put("sr_config", array);

                Log.d(TAG, "setDeviceBuffer(" + root.toString() + "," + mSRState.mModelSharedMemory + ")");
                mSRState.mSROn = true;
                mRaManager.setDeviceBuffer(root.toString(), mSRState.mModelSharedMemory);

                return mRaManager.turnOnSuperResolution();
            } catch (NoSuchMethodError e) {
                Log.e(TAG, "turnOnFrcSR error:" + e.getMessage());
                return -1;
            } catch (Exception e) {
                Log.e(TAG, "turnOnFrcSR error:" + e.getMessage());
                return -1;
            }

        }
        return -1;
    }

    /**
     * Thin wrapper; -1 plus ERROR_NO_INIT when the service is missing.
     */
    public int turnOffSuperResolution() {
        int ret = -1;
        Log.d(TAG, "IrisManger turnOffSuperResolution");
        if (mRaManager != null) {
            ret = mRaManager.turnOffSuperResolution();
            Log.d(TAG, "IrisManger call turnOffSuperResolution -> " + ret);
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventHandler(EventValue.ERROR_NO_INIT);
        }
        return ret;
    }

    /**
     * Thin wrapper; -1 plus ERROR_NO_INIT when the service is missing.
     */
    public int turnOnSuperResolution() {
        int ret = -1;
        Log.d(TAG, "IrisManger turnOnSuperResolution");
        if (mRaManager != null) {
            ret = mRaManager.turnOnSuperResolution();
            Log.d(TAG, "IrisManger call turnOnSuperResolution -> " + ret);
        } else {
            Log.i(TAG, "IrisManger service NOT found");
            eventHandler(EventValue.ERROR_NO_INIT);
        }
        return ret;
    }
    /**
     * With SR on through setDeviceBuffer, SR and FRC are turned off, then turnOnLPHESR sees FRC
     * off. It brings SR back on the pt config with mode-255 FRC, so SR stays active without user
     * FRC. Otherwise only FRC is turned off, and nothing happens without an instance.
     */
    public static void turnOffFrcStatic(){
        if (instance != null) {
            Log.d(TAG, "mSRState.mSROn=" + (mSRState != null && mSRState.mSROn));
            if (mSRState != null && mSRState.mSROn && mIsSupport_setDeviceBuffer) {
                instance.turnOffHESR(mFRCState.mFRCOn);
                instance.turnOffFrc();
                instance.turnOnLPHESR();
            } else {
                instance.turnOffFrc();
            }
        }
    }
    /**
     * With SR active through setDeviceBuffer, SR is moved from its current config to the frc
     * config before FRC starts in the requested mode. In every case with an instance, turnOnFrc
     * records the new mode and fps.
     */
    public static void turnOnFrcStatic(int mode, int gameFps){
        if (instance != null) {
            Log.d(TAG, "mSRState.mSROn=" + (mSRState != null && mSRState.mSROn));
            if (mSRState != null && mSRState.mSROn && mIsSupport_setDeviceBuffer) {
                instance.turnOffHESR(mFRCState.mFRCOn);
                instance.turnOffFrc();
                instance.turnOnHESR(true);
            }
            instance.turnOnFrc(mode, gameFps);
        }
    }
}
