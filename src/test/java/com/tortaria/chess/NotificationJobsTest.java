/*
 * Drives the app's push and reminder notifications through Robolectric shadows. push hands a
 * message straight to the messaging service, and shown checks the posted notification, its channel
 * and that its tap leads to MainActivity. The first test also waits on the real server through
 * OnlineJobsTest.Peer, so the push token is known there before any push is sent. The second test
 * reads, cancels and fires the alarms the activity queues around pause and resume.
 */
package com.tortaria.chess;

import static com.tortaria.chess.OnlineJobsTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortaria.chess.messaging.GCMFirebaseMessagingService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import request.apirequests.CheckInvitationRequest;
import request.apirequests.GetRanksRequest;

/** Push and reminder notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

	/**
	 * Each test launches or starts the app through this rule.
	 */
	@Rule
	public final AppHost host = new AppHost();

	/** What the push service does with a message: starts the app's messaging service with its data as extras. */
	static void push(String mode, String... extras) {
		// Title and message are derived from the mode; for example, mode "invitation" gives the
		// title "T invitation", which the first test checks on the shown notification.
		Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGE).putExtra("mode", mode).putExtra("title", "T " + mode).putExtra("message", "M " + mode);
		// The extra arguments are read as key, value pairs, so "userId", peer.id puts the peer's
		// id under userId; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		// A fresh service is created and its onStartCommand is called directly with start id 1, as
		// the push service would deliver the intent.
		Robolectric.buildService(GCMFirebaseMessagingService.class).create().get().onStartCommand(intent, 0, 1);
	}

	/**
	 * Fails unless a notification is posted under id, its channel is registered, and its content
	 * intent resolves to an activity entry whose target activity is MainActivity; returns the
	 * notification for further checks.
	 */
	static Notification shown(MainActivity app, int id) {
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		Notification notification = shadowOf(manager).getNotification(id);
		assertNotNull("notification " + id, notification);
		assertNotNull("channel of " + id, manager.getNotificationChannel(notification.getChannelId()));
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(tap, 0).activityInfo.targetActivity);
		return notification;
	}

	@Test
	public void pushTokenReachesServerAndTappedInvitationStartsTheSearch() {
		ActivityController<MainActivity> controller = host.launch();
		MainActivity app = controller.get();
		OnlineJobsTest.Peer peer = new OnlineJobsTest.Peer(app);
		// Polls the ranks until the app's own user reports pushActivated, so the push token has
		// reached the server before any message is pushed.
		peer.until(r -> {
			for (JsonElement user : r.getAsJsonObject("getRanks").getAsJsonArray("ranks"))
				if (user.getAsJsonObject().get("userName").getAsString().equals(app.getCurrentUser().name()))
					return user.getAsJsonObject().get("pushActivated").getAsBoolean();
			return false;
		}, new GetRanksRequest());

		push("chatMessageReceived");
		push("invitation", "userId", peer.id, "userName", peer.name);
		// Channel ids pair the mode with the notification id: the chat message is posted under id
		// 4 on "chatMessageReceived_4", and the invitation under id 1 on "invitation_1".
		assertEquals("chatMessageReceived_4", shown(app, 4).getChannelId());
		Notification invitation = shown(app, 1);
		assertEquals("invitation_1", invitation.getChannelId());
		assertEquals("T invitation", invitation.extras.getString(Notification.EXTRA_TITLE));

		// The tap reaches the running single-top activity (pause, new intent, resume); the OS then
		// hands the sticky connectivity state to the receiver registered again.
		controller.newIntent(shadowOf(invitation.contentIntent).getSavedIntent());
		Launcher.networkUp(app);
		// The peer polls until the server reports an invitation; the app's user as its sender
		// shows that the tap made the app invite the peer, which the dialog title checked after
		// also reflects.
		JsonObject status = peer.until(r -> r.getAsJsonObject("getInvitationStatus").getAsJsonObject("invitationStatus").get("status").getAsBoolean(),
				new CheckInvitationRequest()).getAsJsonObject("getInvitationStatus");
		assertEquals(app.getCurrentUser().name(), status.getAsJsonObject("user").get("userName").getAsString());
		assertEquals(app.getString(R.string.invite_user_message, peer.name), title(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void leavingQueuesFourRemindersReturningCancelsThemAndAFiredOneShowsTheText() {
		ActivityController<MainActivity> controller = host.launch();
		MainActivity app = controller.get();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		controller.pause();
		List<Long> days = new ArrayList<>();
		// Rounds each alarm's delay to whole days. Adding an hour absorbs the milliseconds between
		// scheduling and this clock read: a trigger 7 days minus 20 ms ahead gives (7 d - 20 ms +
		// 1 h) / 1 d = 7.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			days.add((alarm.triggerAtTime - System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1)) / TimeUnit.DAYS.toMillis(1));
		// Pausing must queue exactly four alarms, 7, 14, 21 and 28 days ahead, in that order.
		assertEquals(List.of(7L, 14L, 21L, 28L), days);

		controller.resume();
		// Resuming must cancel every queued reminder.
		assertEquals(0, alarms.getScheduledAlarms().size());

		controller.pause();
		// Fires the 7-day alarm queued by a second pause; idling the main looper then lets the
		// reminder be posted under id 0.
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		Notification reminder = shown(app, 0);
		assertEquals(app.getString(R.string.notification_text), reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
