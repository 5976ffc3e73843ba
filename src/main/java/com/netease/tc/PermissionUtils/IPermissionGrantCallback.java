/*
 * Gets one call per permission from PermissionFragment with its grant value.
 */
package com.netease.tc.PermissionUtils;

interface IPermissionGrantCallback {
    void onPermissionGrantedResult(String permissionName, int granted);
}
