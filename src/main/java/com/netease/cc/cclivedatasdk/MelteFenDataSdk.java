/*
 * Exposes two native entry points, a command call and a data fetch, behind static wrappers that
 * take a class-wide lock, log any Throwable to stderr and then return a default result (-88 or an
 * empty string).
 */
package com.netease.cc.cclivedatasdk;

/**
 * 直播数据SDK，封装原生库接口
 */

public class MelteFenDataSdk {

    /* 原生控制接口 */       
    private native static int jniControl(String str);
    
    /* 获取数据 */ 
    private native static String jniGetData();
    
    static {
        try {
            // A load failure is only logged, so later native calls throw UnsatisfiedLinkError,
            // which control and getData catch and turn into their defaults.
            System.loadLibrary("MelteFenDataSdk");
        } catch (Throwable ule) {
            System.err.println("[MelteFenDataSdk]  native code library failed to load MelteFenDataSdk" + "\n" + ule);
        }
    }   
    
    /**
     * 向原生库发送控制命令
     * {
     * @param [in] str     命令
     * }
     * {*@return  原生库的执行结果; 调用异常时为 -88 }
     */

     
     
    public static int control(String str)  {
    	// Both wrappers lock MelteFenDataSdk.class, so control and getData never enter the native
    	// library at the same time through these entry points.
    	synchronized (MelteFenDataSdk.class) {
    		int ret = -88;
    		try {
    			ret = jniControl(str);
    		} catch(Throwable e) {
    			System.err.println("[MelteFenDataSdk] control error "+"\n"+e);
    		}
    		return ret;
    	}
    }   
    
    /**
     * 获取数据
     * {
     * @return 原生库返回的数据; 调用异常时为空串
     * }
     */
    public static String getData()  {
    	synchronized (MelteFenDataSdk.class) {
    		String data = "";
    		try {
    			data = jniGetData();
    		} catch(Throwable e) {
    			System.err.println("[MelteFenDataSdk] getData error "+"\n"+e);
    		}
    		return data;
    	}
    }   
}
