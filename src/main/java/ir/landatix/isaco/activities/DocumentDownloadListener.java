/*
 * Receives the outcome of a DocumentDownloader on the UI thread for a MasActivity. onDownloaded
 * turns the saved file into a content URI through the app's FileProvider and hands it to a viewer.
 * onFailed puts the error text under a fixed heading in a dialog. Both paths hide
 * progressContainer first, and a missing viewer is sent through onFailed so it gets the same
 * dialog.
 */
package ir.landatix.isaco.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

import ir.landatix.isaco.R;
import shared.app.core.dialogs.MessageDialog;
import shared.app.core.utils.UiUtils;

/**
 * Hides the screen's loading overlay when a document download ends, then opens the document in an
 * app that shows its type, or shows why it could not.
 */
public class DocumentDownloadListener {

    private final MasActivity activity;

    public DocumentDownloadListener(MasActivity activity) {
        this.activity = activity;
    }

    public void onDownloaded(File file, String format) {
        activity.progressContainer.setVisibility(View.GONE);
        // The authority is the package name plus ".fileprovider", so it must match the provider
        // declared for the app; a file outside that provider's configured paths makes
        // getUriForFile throw.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        String type = format == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(format.toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            onFailed(activity.getString(R.string.no_app_for_document));
        }
    }

    public void onFailed(String message) {
        activity.progressContainer.setVisibility(View.GONE);
        UiUtils.showDialog(activity, new MessageDialog(activity, activity.getString(R.string.document_download_failed) + "\n" + message, null, 3, null));
    }
}
