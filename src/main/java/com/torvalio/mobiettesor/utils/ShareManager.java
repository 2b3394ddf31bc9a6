/*
 * Static helpers that hand sharing and social actions to other apps through intents: an email
 * draft with a fixed subject, an email with one file attached, and the Facebook and Twitter pages,
 * each trying the native app first before a general view intent.
 */
package com.torvalio.mobiettesor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareManager {

    private final static String FACEBOOK_USER_ID = "";
    private final static String TWITTER_USERNAME = "";
    private final static String MAIL_ADDRESS_TO = "";
    private final static String MAIL_SUBJECT = "Mobiett Nas\u0131l Giderim - Rota Detay\u0131";

    public static void sendEmail(Context context) {
        Uri uri = Uri.parse("mailto:");
        // ACTION_SENDTO with a mailto: URI offers only apps that handle mail; if none is
        // installed, startActivity throws ActivityNotFoundException, which is not caught.
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra(Intent.EXTRA_SUBJECT, MAIL_SUBJECT);
        context.startActivity(it);
    }

    public static void sendEmailWithAttachment(Context context, File file) {
        Uri uri = Uri.parse("mailto:");
        Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE, uri);
        it.putExtra(Intent.EXTRA_SUBJECT, MAIL_SUBJECT);
        it.setType("image/jpeg");
        // EXTRA_STREAM with ACTION_SEND_MULTIPLE is read as an ArrayList of Uri, so the single
        // file is wrapped in a one-item list.
        ArrayList<Uri> files = new ArrayList<>();

        Uri uriFile = Uri.fromFile(file);
        files.add(uriFile);
        it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        context.startActivity(it);

    }

    public static void openFacebookPage(Context context) {
        try {
            // getPackageInfo throws when the Facebook app is not installed, which sends control to
            // the catch block and the web address in the browser instead.
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + FACEBOOK_USER_ID))); // user profile
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + FACEBOOK_USER_ID)));
        }
    }

    public static void followOnTwitter(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setPackage("com.twitter.android");
            intent.setData(Uri.parse("http://twitter.com/" + TWITTER_USERNAME));
            context.startActivity(intent);
        } catch (Exception e) {
            intent.setPackage(null);
            context.startActivity(intent);
        }
    }

    /**
     * Scans every installed application for an exact package-name match.
     */
    private static boolean isPackageExists(String targetPackage, Context context) {
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = context.getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }
}
