/*
 * Registers itself as the application instance when created, so that a companion helper can
 * resolve string resources and show a short Snackbar with centered text over any activity.
 * onCreate must run before showSnackbar, because mInstance is lateinit and reading it unset
 * throws. Calls to showSnackbar are serialized by locking on the companion object.
 */
package ir.landatix.isaco

import android.app.Activity
import android.app.Application
import android.os.Build
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.google.android.material.snackbar.Snackbar

class AnalyticsApplication : Application() {

    companion object SnackbarHelper {
        lateinit var mInstance: Application  // set by the running Application (MyApplication)

        fun showSnackbar(activity: Activity?, messageRes: Int?) {
            synchronized(this) {
                var message = ""
                // A null resource id yields an empty message, yet the Snackbar is still shown with
                // blank text.
                message += if (messageRes != null)
                    mInstance.getString(messageRes)
                else
                    ""

                // A null activity, window or decor view skips showing anything.
                val view: View? = activity?.window?.decorView?.rootView
                if (view != null) {
                    val snackbar: Snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT)

                    val snackTextView =
                        snackbar.view.findViewById<TextView>(R.id.snackbar_text)!!
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // for android V6
                        snackTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
                    } else {
                        // for android V5.1.1 and below
                        snackTextView.gravity = Gravity.CENTER_HORIZONTAL
                    }
                    snackbar.show()
                }

            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Later showSnackbar calls use this reference to call getString without needing a Context
        // from the caller.
        mInstance = this
    }
}
