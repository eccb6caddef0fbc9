package shared.app.core.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ir.landatix.isaco.R;
import shared.app.core.utils.ImageLoadTask;

import java.lang.ref.WeakReference;

/**
 * A message with an OK button. Types: 0 plain, 1 confirm (OK and cancel), 2 success, 3 error,
 * 5 update offer (OK and cancel), 6 plain with an image, 7 OK and cancel with an image. A button
 * closes the dialog, then runs its listener, if any.
 */
public class MessageDialog extends Dialog {

    private static final int[] TYPE_COLORS = {R.color.colorPrimary, R.color.colorPrimary,
            R.color.success, R.color.error, R.color.colorPrimary, R.color.colorAccent};

    private final String text;
    private String title;
    private final View.OnClickListener okListener;
    private final View.OnClickListener cancelListener;
    private final int type;
    private String imageUrl;
    private int okTextRes;

    public MessageDialog(Context context, String text, View.OnClickListener okListener, int type,
                         View.OnClickListener cancelListener) {
        super(context);
        this.text = text;
        this.okListener = okListener;
        this.type = type;
        this.cancelListener = cancelListener;
    }

    /**
     * With a title above the text; for type 4 (an offer) the title labels the second button,
     * which takes up the offer.
     */
    public MessageDialog(Context context, String title, String text, View.OnClickListener okListener, int type,
                         View.OnClickListener cancelListener) {
        this(context, text, okListener, type, cancelListener);
        this.title = title;
    }

    /**
     * With an image (loaded from imageUrl, when given) under the text.
     */
    public MessageDialog(Context context, String title, String text, View.OnClickListener okListener, int type,
                         View.OnClickListener cancelListener, String imageUrl) {
        this(context, title, text, okListener, type, cancelListener);
        this.imageUrl = imageUrl;
    }

    /**
     * With an image, and okTextRes as the OK button's label (the action it takes).
     */
    public MessageDialog(Context context, String title, String text, View.OnClickListener okListener, int type,
                         View.OnClickListener cancelListener, String imageUrl, int okTextRes) {
        this(context, title, text, okListener, type, cancelListener, imageUrl);
        this.okTextRes = okTextRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        findViewById(R.id.message_type_bar).setBackgroundResource(
                TYPE_COLORS[type >= 0 && type < TYPE_COLORS.length ? type : 0]);
        ((TextView) findViewById(R.id.message_text)).setText(text);
        Button cancel = findViewById(R.id.cancel_button);
        cancel.setVisibility(type == 1 || type == 5 || type == 7 ? View.VISIBLE : View.GONE);
        if (title != null && type == 4) {
            cancel.setVisibility(View.VISIBLE);
            cancel.setText(title);
        } else if (title != null) {
            ((TextView) findViewById(R.id.message_text)).setText(title + "\n\n" + text);
        }
        if (okTextRes != 0)
            ((Button) findViewById(R.id.ok_button)).setText(okTextRes);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            ImageView image = findViewById(R.id.message_image);
            image.setVisibility(View.VISIBLE);
            new ImageLoadTask(new WeakReference<>(image)).execute(imageUrl);
        }
        findViewById(R.id.ok_button).setOnClickListener(v -> close(v, okListener));
        cancel.setOnClickListener(v -> close(v, cancelListener));
    }

    private void close(View button, View.OnClickListener listener) {
        dismiss();
        if (listener != null)
            listener.onClick(button);
    }
}
