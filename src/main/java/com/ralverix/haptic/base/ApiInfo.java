/*
 * Holds the library's version name and numeric version code as constants.
 */
package com.ralverix.haptic.base;

public class ApiInfo {

    public final static String VERSION_NAME = "2.0.4_20220511";
    public final static int VERSION_CODE = 20004;
}
