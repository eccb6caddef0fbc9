/*
 * Receives SMS Retriever broadcasts and re-publishes a retrieved message as an SmsReceivedEvent on
 * the default EventBus. The status extra decides the outcome, and only a message read on SUCCESS
 * is posted to subscribers.
 */
package ir.landatix.isaco.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

import java.util.regex.Pattern

import events.SmsReceivedEvent

import org.greenrobot.eventbus.EventBus

class MBroadcastRetriever: BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent?
    ) {
        if (intent == null)
            return

        val action : String? = intent.action
        if (action != null)
            // The action constant is compiled as a regex, and it must match the whole action
            // string.
            if (Pattern.compile(SmsRetriever.SMS_RETRIEVED_ACTION).matcher(action).matches()) {
                val bundle: Bundle? = intent.extras
                if (bundle != null) {
                    val status: Status = bundle[SmsRetriever.EXTRA_STATUS] as Status
                    var message: String? = null
                    var timeOut=false
                    // Status codes other than SUCCESS and TIMEOUT leave message null.
                    when (status.getStatusCode()) {
                        CommonStatusCodes.SUCCESS ->
                            message = bundle[SmsRetriever.EXTRA_SMS_MESSAGE] as String
                        CommonStatusCodes.TIMEOUT ->
                            timeOut=true
                    }

                    // On TIMEOUT the message stays null, so nothing is posted. Any event that is
                    // posted therefore carries timeOut as false.
                    if (message != null) {
                        EventBus.getDefault().post(
                            SmsReceivedEvent(message, timeOut)
                        )
                    }

                }
            }
    }
}
