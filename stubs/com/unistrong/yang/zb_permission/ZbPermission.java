/*
 * Stand-in for zb_permission's ZbPermission, which hands a permission answer to the activity's
 * handlers for that request. The app asks for no permission through it (its requests go through
 * RxPermissions, which the activity's own result dispatch serves), so there is no handler to hand
 * the answer to.
 */
package com.unistrong.yang.zb_permission;

import android.app.Activity;

public class ZbPermission {
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
