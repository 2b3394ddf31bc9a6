/*
 * Reads the notice stored under Statics.priority from a parser that has already been filled. It
 * builds a dialog with a LangAndString message and chooses the negative button from the notice's
 * priority string. The parser must hold a notice: with an empty map, update is null, and the
 * priority check throws.
 */
package com.torvalio.mobiettesor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.torvalio.mobiettesor.models.ForceUpdate;
import com.torvalio.mobiettesor.utils.parsers.ForceUpdateParser;

/**
 * The update notice. It may be built on any thread; checkUpdateAvailable shows it on the main
 * thread. OK opens the update url. By priority level: 0 offers cancel, 1 offers remind later, and
 * 2 offers no way out but OK.
 */
public class ForceUpdateDialog {

    private Context context;
    private ForceUpdateParser parser;
    private Activity activity;
    private String remindLater;

    public ForceUpdateDialog(Context context, ForceUpdateParser parser, Activity activity, String remindLater) {
        this.context = context;
        this.parser = parser;
        this.activity = activity;
        this.remindLater = remindLater;
    }

    public void checkUpdateAvailable(String ok, String cancel) {
        // Declared final so the click listener can read it when OK is tapped.
        final ForceUpdate update = parser.getSpecificOneFromMap(Statics.priority);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(Statics.appName)
                .setMessage(new LangAndString().getLanguageString(parser))
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The browser view is started through context, not activity, and the url
                        // string is parsed as it was sent.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getUrl())));
                    }
                });
        // Compared with equals against the two Statics levels; any other value falls through to
        // the last branch. That branch has no negative button and is not cancelable, so neither
        // back nor an outside touch dismisses the dialog.
        if (update.getPriority().equals(Statics.priorityLevel0))
            builder.setNegativeButton(cancel, null);
        else if (update.getPriority().equals(Statics.priorityLevel1))
            builder.setNegativeButton(remindLater, null);
        else
            builder.setCancelable(false);
        builder.show();
    }
}
