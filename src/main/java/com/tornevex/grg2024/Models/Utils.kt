/*
 * Shows msg as a long toast through the application context.
 */
package com.tornevex.grg2024.Models

import android.content.Context
import android.widget.Toast

fun Context.toast(msg: String){
    Toast.makeText(applicationContext, msg, Toast.LENGTH_LONG).show()
}
