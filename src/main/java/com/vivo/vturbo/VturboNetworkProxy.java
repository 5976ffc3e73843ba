/*
 * Calls, by reflection, a static method named by the caller on a platform class, returning its
 * result or null on any failure. Holder supplies one lazily created instance.
 */
package com.vivo.vturbo;

import java.lang.reflect.Method;

public class VturboNetworkProxy {

    static VturboNetworkProxy getInstance() {
        return VturboNetworkProxy.Holder.INSTANCE;
    }

    /**
     * An empty paramType selects the parameterless lookup. invoke gets a null receiver, which
     * works only for static methods. params must match paramType, or the thrown exception yields
     * null.
     */
    public static Object invokeVTurboNetworkMethod(String method, Class[] paramType, Object... params) {
        Object ret = null;
        try {
            Class<?> managerClass = Class.forName("android.telephony.vturbo.VTurboNetworkManagerEx");
            Method declaredMethod = null;
            if (paramType.length > 0) {
                declaredMethod = managerClass.getDeclaredMethod(method, paramType);
            } else {
                declaredMethod = managerClass.getDeclaredMethod(method);
            }
            declaredMethod.setAccessible(true);
            ret = declaredMethod.invoke(null, params);
        } catch (Exception e) {
        }
        return ret;
    }

    private static final class Holder {
        private static final VturboNetworkProxy INSTANCE = new VturboNetworkProxy();
    }
}
