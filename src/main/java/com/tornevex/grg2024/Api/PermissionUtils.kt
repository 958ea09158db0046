/*
 * Checks and requests the external-storage write permission for an activity. checkPermission
 * returns true when the permission is already granted; otherwise it starts a request and returns
 * false. A request either shows the system dialog, or, when Android says a rationale is due, shows
 * a snackbar whose action opens the app's settings page.
 */
package com.tornevex.grg2024.Api

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View
import com.tornevex.grg2024.R

class PermissionUtils {
    fun checkPermission(activity: Activity, request_code: Int, view: View?): Boolean {
        // Starts at 0, which equals PERMISSION_GRANTED, so any request code other than 1 returns
        // true without checking anything.
        var result: Int = 0

        if (request_code == 1) {
            result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (result != PackageManager.PERMISSION_GRANTED) {
            // False means only that the permission is not granted yet, because the request
            // completes later and asynchronously.
            requestPermission(activity, request_code, view)
            return false
        } else
            return true
    }


    fun requestPermission(activity: Activity, request_code: Int, view: View?) {
        if (request_code == 1) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // On this path view must be non-null, or the !! throws a NullPointerException.
                Snackbar.make(view!!, activity.getString(R.string.permission_request_message), Snackbar.LENGTH_LONG).setAction("Allow", object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Open this app's system settings page so the user can grant the permission
                        var intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()))
                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                        // Needed so the settings screen can start as its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
                    }

                }).show()
            } else {
                // The system reports the user's answer to the activity under this same
                // request_code.
                ActivityCompat.requestPermissions(activity, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), request_code)
            }
        }
    }
}
