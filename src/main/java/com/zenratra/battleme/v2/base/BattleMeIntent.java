/*
 * Static helpers that launch activities, open links and check whether a package is installed.
 * Almost every launch path goes through tryStartActivity, which chooses between a fragment or the
 * context and between a plain start or a start for result. It catches any exception, logs it and
 * returns false, so callers get a boolean instead of a crash. The flag helpers add flags to the
 * caller's own intent before starting it. openContentByUid picks the target screen from the
 * content type encoded in a uid.
 */
package com.zenratra.battleme.v2.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zenratra.battleme.BattleMeApplication;
import com.zenratra.battleme.section.feed.FeedPreviewActivity;
import com.zenratra.battleme.v2.model.content.UidContentType;
import com.zenratra.battleme.v2.ui.activity.chat.MessagesActivity;

import kotlin.Pair;

import unnamed.Logger;
import unnamed.UserSession;

public class BattleMeIntent extends Intent {
    public static boolean isFacebookInstalled() {
        return isPackageInstalled("com.facebook.katana");
    }

    /**
     * Any exception from the package manager lookup, including a package that is not found, leaves
     * packageInfo null, so the method returns false instead of throwing.
     */
    public static boolean isPackageInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = BattleMeApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }
        return packageInfo != null;
    }

    /**
     * Tries the market URI first and falls back to the web store URL only when no activity handles
     * it; a failure of the fallback is logged by startIntent and not reported to the caller.
     */
    public static void openPlayStore(Context context) {
        Uri parse = Uri.parse(new StringBuilder("market://details?id=").append(context.getPackageName()).toString());
        Intent intent = new Intent("android.intent.action.VIEW", parse);
        // NO_HISTORY and MULTIPLE_TASK keep the store screen out of this app's back stack;
        // NEW_DOCUMENT is added only on API 21 and above.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (Build.VERSION.SDK_INT >= 21) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startIntent(context, new Intent("android.intent.action.VIEW", Uri.parse(new StringBuilder("http://play.google.com/store/apps/details?id=").append(context.getPackageName()).toString())));
        }
    }

    /**
     * A null url returns false without building an intent; otherwise the result is true when
     * starting the activity did not throw.
     */
    public static boolean openUrl(Context context, String url) {
        if (url == null) {
            return false;
        }
        return startIntent(context, new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    public static boolean startIntent(Context context, Intent intent, View... views) {
        return tryStartActivity(context, null, intent, null, views);
    }

    /**
     * The flags are added to the caller's intent, so they stay on it if the same intent is reused.
     */
    public static void startClearTask(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startIntent(context, intent);
    }

    public static void startClearTop(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startIntent(context, intent);
    }

    /**
     * splitUid yields the content type and a number; user and tournament-round uids open
     * MessagesActivity, chat uids open a chat with chatName, and all other types open the feed
     * preview.
     */
    public static void openContentByUid(Context context, String itemUid, String chatName) {
        Pair<UidContentType, Integer> uidParts = UidContentType.splitUid(itemUid);
        Intent createIntentForMessage;
        switch (uidParts.component1()) {
            case USER:
                uidParts.component2().intValue();
                UserSession.getUserId();
                createIntentForMessage = MessagesActivity.createIntent(context, itemUid);
                break;
            case TOURNAMENT_ROUND:
                // A context that is not an Activity gives a null intent here, so nothing is
                // launched for a tournament round.
                createIntentForMessage = context instanceof Activity ? MessagesActivity.createIntent(context, itemUid) : null;
                break;
            case CHAT_CLAN:
            case CHAT_GROUP:
            case CHAT_PRIVATE:
            case CHAT_REGION:
                createIntentForMessage = MessagesActivity.createIntentForMessage(context, itemUid, chatName);
                break;
            default:
                createIntentForMessage = FeedPreviewActivity.createIntent(context, itemUid);
                break;
        }
        if (createIntentForMessage != null) {
            startIntent(context, createIntentForMessage);
        }
    }

    public static boolean startActivityFromFragment(Context context, Fragment fragment, Intent intent, Integer requestCode, View... views) {
        return tryStartActivity(context, fragment, intent, requestCode, views);
    }

    /**
     * With a requestCode but no fragment, the context is cast to Activity. An application context
     * then throws ClassCastException, which the catch below logs before returning false; for
     * example, requestCode 5 with such a context returns false and nothing starts.
     */
    public static boolean tryStartActivity(Context context, Fragment fragment, Intent intent, Integer requestCode, View... views) {
        try {
            if (fragment != null) {
                if (requestCode != null) {
                    fragment.startActivityForResult(intent, requestCode.intValue(), null);
                } else {
                    fragment.startActivity(intent, null);
                }
            } else if (requestCode != null) {
                ((Activity) context).startActivityForResult(intent, requestCode.intValue(), null);
            } else {
                context.startActivity(intent, null);
            }
            return true;
        } catch (Exception e) {
            Logger.logException(e, "Unable to resolve activity");
            return false;
        }
    }

    /**
     * Adds NEW_TASK with CLEAR_TOP to the caller's intent, so an existing instance of the target
     * is brought forward in a new task and the activities above it are cleared.
     */
    public static void startNewTaskClearTop(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startIntent(context, intent);
    }
}
