/*
 * Drives a home-screen widget with four buttons. onUpdate binds every button on every widget
 * instance to a broadcast back to this provider, each carrying its own action and a "msg" extra.
 * onReceive turns each action into a toast and an app-wide broadcast (SET_NOSCROLL, SET_SCROLL,
 * NEXT_WALLPAPER or PREV_WALLPAPER). The two scroll actions also post a notification under one
 * fixed ID, so the newer one replaces the older. Deletion broadcasts go straight to onDeleted;
 * every other action is also passed to the superclass, which dispatches the standard widget
 * callbacks such as onUpdate and onEnabled.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

public class WallpaperWidgetProvider extends AppWidgetProvider {

	private final static String DEBUG_TAG = WallpaperWidgetProvider.class
			.getSimpleName();
	/**
	 * These strings serve both as the action on each button's intent and as the keys onReceive
	 * compares against, so the two must stay identical.
	 */
	public static String ACTION_NOSCROLL = "NoScroll";
	public static String ACTION_SCROLL = "Scroll";
	public static String ACTION_NEXTWALLPAPER = "NextWallpaper";
	public static String ACTION_PREVWALLPAPER = "PrevWallpaper";
	/**
	 * One ID for both scroll notifications, so posting either replaces whichever of the two is
	 * showing.
	 */
	private static int NOTIFICATION_ID = 1;

	/*
	 * Called when the first widget instance is created; enables the widget
	 * provider component.
	 */
	@Override
	public void onEnabled(Context context) {
		// Enables this provider under a hard-coded package name, which has to match the
		// application package for the ComponentName to resolve.
		PackageManager pm = context.getPackageManager();
		pm.setComponentEnabledSetting(new ComponentName(
				"com.ixvinor.wallpaperwizardrii", WallpaperWidgetProvider.class.getName()),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	/*
	 * Deletion If the component provides an implementation of the onDeleted
	 * method, it will be called each time a widget is deleted from the
	 * AppWidgetHost.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Get all ids

		for (int widgetId : appWidgetIds) {
			// Every widget id gets an identical layout and identical button bindings.
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout);

			Intent NoScrollIntent = new Intent(context, WallpaperWidgetProvider.class);
			NoScrollIntent.setAction(ACTION_NOSCROLL);
			NoScrollIntent.putExtra("msg", context.getResources().getString(R.string.noScroll));
			
			Intent ScrollIntent = new Intent(context, WallpaperWidgetProvider.class);
			ScrollIntent.setAction(ACTION_SCROLL);
			ScrollIntent.putExtra("msg", context.getResources().getString(R.string.Scroll));
			
			Intent NextWallpaperIntent = new Intent(context, WallpaperWidgetProvider.class);
			NextWallpaperIntent.setAction(ACTION_NEXTWALLPAPER);
			NextWallpaperIntent.putExtra("msg", context.getResources().getString(R.string.next));
			
			Intent PrevWallpaperIntent = new Intent(context, WallpaperWidgetProvider.class);
			PrevWallpaperIntent.setAction(ACTION_PREVWALLPAPER);
			PrevWallpaperIntent.putExtra("msg", context.getResources().getString(R.string.previous));

			// All four PendingIntents use request code 0 yet stay distinct, because PendingIntent
			// matching compares the intent action and the actions differ. Extras are not compared,
			// so changing a "msg" string alone would reuse an existing PendingIntent.
			PendingIntent NoScrollPendingIntent = PendingIntent.getBroadcast(
						context, 0, NoScrollIntent, PendingIntent.FLAG_IMMUTABLE);
			PendingIntent ScrollPendingIntent = PendingIntent.getBroadcast(
					context, 0, ScrollIntent, PendingIntent.FLAG_IMMUTABLE);
			PendingIntent NextWallpaperPendingIntent = PendingIntent.getBroadcast(
					context, 0, NextWallpaperIntent, PendingIntent.FLAG_IMMUTABLE);
			PendingIntent PrevWallpaperPendingIntent = PendingIntent.getBroadcast(
					context, 0, PrevWallpaperIntent, PendingIntent.FLAG_IMMUTABLE);

			remoteViews.setOnClickPendingIntent(R.id.buttonNoScroll,
					NoScrollPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.buttonScroll,
					ScrollPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.buttonNextWallpaper,
					NextWallpaperPendingIntent);
			remoteViews.setOnClickPendingIntent(R.id.buttonPreviousWallpaper,
					PrevWallpaperPendingIntent);

			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}

	public void onReceive(Context context, Intent intent) {		
		final String action = intent.getAction();

		// This action is handled here without calling super.onReceive, so onDeleted runs once per
		// deletion and not a second time through the superclass.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {			
			// A missing id extra falls back to INVALID_APPWIDGET_ID, and the check below then
			// skips the deletion callback.
			final int appWidgetId = intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		}		
		else {
			if (intent.getAction().equals(ACTION_NOSCROLL)) {
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				String msg = "null";

				try {
					// The message is the localized string that onUpdate stored in the "msg" extra
					// for this button.
					msg = intent.getStringExtra("msg");
				} catch (NullPointerException npe) {
					Log.e("Error", "msg = null");
				}

				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

				PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
						intent, PendingIntent.FLAG_IMMUTABLE);

				// Popup an Android notification
				Notification noScrollNotification = new Notification.Builder(context)
						.setSmallIcon(R.drawable.icon)
						.setTicker(context.getResources().getString(R.string.noScroll))
						.setWhen(System.currentTimeMillis())
						.setContentTitle(context.getResources().getString(R.string.noScroll))
						.setContentText(msg).setContentIntent(contentIntent).build();
				// Assigning instead of OR-ing replaces every flag set by the builder, leaving only
				// auto-cancel, so tapping the notification dismisses it.
				noScrollNotification.flags = Notification.FLAG_AUTO_CANCEL;
				Toast.makeText(context,
						context.getResources().getString(R.string.noScroll),
						Toast.LENGTH_SHORT).show();
				// Reusing NOTIFICATION_ID replaces any scroll or no-scroll notification already
				// shown.
				notificationManager.notify(NOTIFICATION_ID, noScrollNotification);

				// A bare action broadcast with no explicit target, so it reaches any receiver
				// registered for this action.
				context.sendBroadcast(new Intent(
						"com.ixvinor.wallpaperwizardrii.action.SET_NOSCROLL"));
			} else if (intent.getAction().equals(ACTION_SCROLL)) {
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				String msg = "null";

				try {
					msg = intent.getStringExtra("msg");
				} catch (NullPointerException npe) {
					Log.e("Error", "msg = null");
				}

				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

				PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
						intent, PendingIntent.FLAG_IMMUTABLE);

				// Popup an Android notification
				Notification scrollNotification = new Notification.Builder(context)
						.setSmallIcon(R.drawable.icon)
						.setTicker(context.getResources().getString(R.string.Scroll))
						.setWhen(System.currentTimeMillis())
						.setContentTitle(context.getResources().getString(R.string.Scroll))
						.setContentText(msg).setContentIntent(contentIntent).build();
				scrollNotification.flags = Notification.FLAG_AUTO_CANCEL;
				Toast.makeText(context,
						context.getResources().getString(R.string.Scroll),
						Toast.LENGTH_SHORT).show();
				notificationManager.notify(NOTIFICATION_ID, scrollNotification);

				context.sendBroadcast(new Intent(
						"com.ixvinor.wallpaperwizardrii.action.SET_SCROLL"));
			} 
			else if (intent.getAction().equals(ACTION_NEXTWALLPAPER)) {				

				// Next and previous show the same generic wallpaper toast and post no
				// notification, unlike the scroll toggles.
				Toast.makeText(context,
						context.getResources().getString(R.string.wallpaper),
						Toast.LENGTH_SHORT).show();
				
				context.sendBroadcast(new Intent(
						"com.ixvinor.wallpaperwizardrii.action.NEXT_WALLPAPER"));
			} 
			else if (intent.getAction().equals(ACTION_PREVWALLPAPER)) {
				
				Toast.makeText(context,
						context.getResources().getString(R.string.wallpaper),
						Toast.LENGTH_SHORT).show();
				
				context.sendBroadcast(new Intent(
						"com.ixvinor.wallpaperwizardrii.action.PREV_WALLPAPER"));
			}
			// For the four custom actions the superclass finds no standard widget action and does
			// nothing; for standard widget broadcasts it calls the matching callback, for example
			// onUpdate.
			super.onReceive(context, intent);
		}
	}
}
