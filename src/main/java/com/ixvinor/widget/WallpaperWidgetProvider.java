/*
 * Runs a home-screen widget with next and previous wallpaper buttons. onUpdate binds each button
 * to a broadcast back to this provider that carries its own action. onReceive catches those
 * presses, shows a toast and forwards them as explicit broadcasts to MainBroadcastReceiver.
 * Deletion broadcasts go straight to onDeleted, and other broadcasts fall through to the
 * framework's dispatch.
 */
package com.ixvinor.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixvinor.receiver.MainBroadcastReceiver;
import com.ixvinor.util.Log;
import com.ixvinor.wallpaperwizardrii.R;

public class WallpaperWidgetProvider extends AppWidgetProvider {

    private static final String DEBUG_TAG = WallpaperWidgetProvider.class.getSimpleName();

    private static int NOTIFICATION_ID = 1;

    /**
     * These short actions only travel between the pending intents built in onUpdate and the checks
     * in onReceive, so both places must use the same values.
     */
    public static String ACTION_NEXTWALLPAPER = "NextWallpaper";
    public static String ACTION_PREVWALLPAPER = "PrevWallpaper";

    @Override
    public void onEnabled(Context context) {
        try {
            // A failure to change the enabled state is logged instead of thrown, so the widget
            // broadcast still completes; DONT_KILL_APP keeps the running process alive.
            PackageManager pm = context.getPackageManager();
            ComponentName me = new ComponentName("com.ixvinor.wallpaperwizardrii", ".WallpaperWidgetProvider");
            pm.setComponentEnabledSetting(me, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (IllegalArgumentException e) {
            Log.e(DEBUG_TAG, "onEnabled : IllegalArgumentException", e);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Each widget ID gets a fresh RemoteViews, so every instance receives the full layout
            // and both click bindings on each update.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

            // set next wallpaper button
            Intent nextAppIntent =
                    new Intent(context, WallpaperWidgetProvider.class);
            nextAppIntent.setAction(ACTION_NEXTWALLPAPER);
            nextAppIntent.putExtra("msg", context.getResources().getString(R.string.next));

            Intent prevAppIntent =
                    new Intent(context, WallpaperWidgetProvider.class);
            prevAppIntent.setAction(ACTION_PREVWALLPAPER);
            prevAppIntent.putExtra("msg", context.getResources().getString(R.string.previous));

            // Both pending intents use request code 0 yet stay distinct, because pending intent
            // matching compares the actions, and these differ; the extras are not part of that
            // match.
            PendingIntent pendingIntentPrevious=null, pendingIntentNext=null;
            // From Android 12 a mutability flag is mandatory, so FLAG_IMMUTABLE is used; older
            // versions use FLAG_UPDATE_CURRENT, which replaces the extras of an existing matching
            // pending intent with the new "msg" text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntentPrevious = PendingIntent.getBroadcast(context, 0, prevAppIntent, PendingIntent.FLAG_IMMUTABLE);
                pendingIntentNext = PendingIntent.getBroadcast(context, 0, nextAppIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntentPrevious = PendingIntent.getBroadcast(context, 0, prevAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                pendingIntentNext = PendingIntent.getBroadcast(context, 0, nextAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            views.setOnClickPendingIntent(R.id.buttonNextWallpaper, pendingIntentNext);
            views.setOnClickPendingIntent(R.id.buttonPreviousWallpaper, pendingIntentPrevious);

            // Pushing the views is what makes the buttons live; without it, clicks on the placed
            // widget would not reach this provider.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
            // The deleted broadcast is handled here and not passed to super, so onDeleted gets a
            // one-element array; an invalid ID means no widget was named and nothing happens.
            final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[]{appWidgetId});
            }
        } else {
            // Each button press shows a short toast, then forwards the request as a broadcast with
            // a fully qualified action, addressed to the receiver (a manifest receiver gets no
            // implicit broadcast).
            if (intent.getAction().equals(ACTION_NEXTWALLPAPER)) {
                Toast.makeText(context, context.getResources().getString(R.string.wallpaper), Toast.LENGTH_SHORT).show();
                Intent sendIntent = new Intent("com.ixvinor.wallpaperwizardrii.action.NEXT_WALLPAPER");
                sendIntent.setClass(context, MainBroadcastReceiver.class);
                context.sendBroadcast(sendIntent);
            } else if (intent.getAction().equals(ACTION_PREVWALLPAPER)) {
                Toast.makeText(context, context.getResources().getString(R.string.wallpaper), Toast.LENGTH_SHORT).show();
                Intent sendIntent = new Intent("com.ixvinor.wallpaperwizardrii.action.PREV_WALLPAPER");
                sendIntent.setClass(context, MainBroadcastReceiver.class);
                context.sendBroadcast(sendIntent);
            }

            // The superclass dispatches standard widget broadcasts, such as update and enabled, to
            // onUpdate and onEnabled, and ignores the custom button actions.
            super.onReceive(context, intent);
        }
    }
}
