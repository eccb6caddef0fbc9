/*
 * Receives incoming SMS broadcasts and auto-fills a registration code. Each PDU in the intent is
 * parsed into a message. When the sender address contains either of two fixed number fragments and
 * the body contains a fixed keyword, the body's digits are joined into a code. That code is
 * written into RegistrationActivity's static pin field, and its next button is clicked. Any
 * exception along the way is caught and logged.
 */
package ir.landatix.isaco.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import shared.app.core.utils.UiUtils;

import ir.landatix.isaco.activities.RegistrationActivity;

public class IncomingSms extends BroadcastReceiver {

    // Get the object of SmsManager
    final SmsManager sms = SmsManager.getDefault();

    @Override
    public void onReceive(Context context, Intent intent) {


        // Retrieves a map of extended data from the intent.
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                // Each element of the "pdus" extra is one raw PDU byte array, and a long SMS can
                // arrive as several of them.
                Object[] pdusArray = (Object[]) bundle.get("pdus");
                for (Object pdus : pdusArray) {
                    SmsMessage smsMsg = SmsMessage.createFromPdu((byte[]) pdus);
                    String senderNum = smsMsg.getDisplayOriginatingAddress();
                    boolean spamNumber = senderNum.contains("100000000001") || senderNum.contains("300000");
                    if (spamNumber) {
                        String message = smsMsg.getDisplayMessageBody();
                        // Removes every run of non-digits, so "code 12-34" becomes "1234".
                        String autoCode = message.replaceAll("\\D+","");
                        if (message.contains("فعال")) {
                            RegistrationActivity.pinEntryField.setText(autoCode);
                            RegistrationActivity.nextButton.performClick();
                            Log.i("SmsReceiver", "senderNum: " + senderNum);
                        }
                    }
                }
            } catch (Exception e) {
                UiUtils.log("SmsReceiver","Exception smsReceiver" +e);

            }
        }
    }
}
