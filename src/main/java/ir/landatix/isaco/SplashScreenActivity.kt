/*
 * Shows a splash screen that first checks whether the active network runs over a VPN. If it does,
 * a dialog offers to exit or to open VPN settings, and the app goes no further. Otherwise, after a
 * two-second delay posted on a Handler, it starts MainActivity with this intent's action and data.
 * The Handler is kept in a field so onDestroy can cancel the pending launch.
 */
package ir.landatix.isaco

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import dialog.MessageDialog

class SplashScreenActivity : BaseSplashScreen() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    private var splashHandler: Handler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //finish app if vpn is on
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val isVpnActive: Boolean
        //from Android M on the transports of the active network can be queried
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork = connectivityManager.activeNetwork
            val capabilities = activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
            // With no active network or no capabilities the check yields false, so the app carries
            // on.
            isVpnActive = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ?: false
        } else {
            val vpnInfo =
                connectivityManager.activeNetworkInfo
            // Older releases compare the legacy network type instead, and null info also counts as
            // no VPN.
            isVpnActive = vpnInfo != null && vpnInfo.type == ConnectivityManager.TYPE_VPN
        }
        if (isVpnActive) {
            val dialog = MessageDialog(this)
            dialog.message(
                text = getString(R.string.please_check_vpn) + "\n" + getString(
                    R.string.please_check_vpn_eng
                )
            )
            dialog.positiveButton(R.string.exit) {
                // finishAffinity closes every activity in this task, so nothing stays open behind
                // the dialog.
                finishAffinity()
            }
            dialog.negativeButton(R.string.go_to_app_info) {
                val intent = Intent("android.net.vpn.SETTINGS")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finishAffinity()
            }
            dialog.show()
        } else {

            if (intent.data != null) {
                handleIntent(intent)
            }

            splashHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
            splashHandler?.postDelayed(
                {
                    // the deep link (a VIEW intent's data) goes on to the web app
                    startActivity(Intent(this, MainActivity::class.java).setAction(intent.action).setData(intent.data))
                    finish()
                }, 2000
            )
        }
    }

    override fun onDestroy() {
        // Dropping all pending callbacks keeps MainActivity from being started after the splash is
        // already destroyed.
        splashHandler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
