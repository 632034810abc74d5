/*
 * Stand-in for the TedPermission library's PermissionListener: no served version has the API that
 * Intro calls. Only the members Intro uses.
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
