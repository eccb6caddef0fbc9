/*
 * Wraps an AlertDialog.Builder in chainable calls. Each setter configures the builder and returns
 * the same wrapper, and show builds and displays the dialog.
 */
package dialog

import android.content.Context

import androidx.appcompat.app.AlertDialog

/** A message with a positive and a negative button (material-dialogs style builder). */
class MessageDialog(context: Context) {
    private val builder = AlertDialog.Builder(context)

    fun message(text: String): MessageDialog {
        builder.setMessage(text)
        return this
    }

    fun positiveButton(res: Int, click: (MessageDialog) -> Unit): MessageDialog {
        // The handler receives this wrapper rather than the dialog, and AlertDialog still
        // dismisses the dialog after a button click.
        builder.setPositiveButton(res) { _, _ -> click(this) }
        return this
    }

    fun negativeButton(res: Int, click: (MessageDialog) -> Unit): MessageDialog {
        builder.setNegativeButton(res) { _, _ -> click(this) }
        return this
    }

    fun show(): AlertDialog = builder.show()
}
