/*
 * The click builds a free-form recognition intent with a Persian language tag and a prompt, and
 * starts it for a result under REQUEST_CODE. When no app handles speech recognition, a message
 * dialog is shown instead and nothing is started.
 */
package ir.landatix.isaco.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.UiUtils;

/**
 * The problem description's voice button: asks the device's speech recognizer for Persian speech
 * (request code 1); ProblemSelectorActivity appends the best result to the description.
 */
public class VoiceInputListener implements View.OnClickListener {

    /**
     * ProblemSelectorActivity must match this code in onActivityResult to tell the speech result
     * apart from its other results.
     */
    static final int REQUEST_CODE = 1;

    private final ProblemSelectorActivity activity;

    public VoiceInputListener(ProblemSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fa-IR");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "توضیحات ایراد را بگویید");
        try {
            // The result goes back to the activity, not to this listener, which keeps no state
            // between clicks.
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            UiUtils.showDialog(activity, new MessageDialog(activity, "ورود صوتی روی این دستگاه در دسترس نیست.", null, 0, null));
        }
    }
}
