/*
 * Robolectric tests of parking-time reminders. CountdownActivity accepts either a countdown or an
 * alarm-clock date and stores the due time through SharedDataHelper. MainActivity shows the
 * remaining time and can cancel it. When the alarm fires, a notification appears, and opening the
 * app from it shows one dialog. ParkingAlarmManager's timer and hint flag are shared singleton
 * state, so the timer is stopped after every test.
 */
package com.dortetia.hzparking.view;

import static com.dortetia.hzparking.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortetia.hzparking.MainActivity;
import com.dortetia.hzparking.R;
import com.dortetia.hzparking.TestSupport;
import com.dortetia.hzparking.alarm.ParkingAlarmManager;
import com.dortetia.hzparking.utils.SharedDataHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	@Before
	public void startServer() throws Exception {
		TestSupport.server();
	}

	@After
	public void stopTimer() {
		// Stops the repeating task so a reminder from one test cannot tick or hint into the next.
		ParkingAlarmManager.getInstance().stopTask();
	}

	@Test
	public void countdownSavesReminderMenuTicksAndCancels() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.tap(main.findViewById(R.id.countdownMenu));
		Intent next = shadowOf(main).getNextStartedActivity();
		CountdownActivity countdown = Robolectric.buildActivity(CountdownActivity.class, next).setup().get();
		((NumberPicker) countdown.findViewById(R.id.hourPicker)).setValue(0);
		((NumberPicker) countdown.findViewById(R.id.minutePicker)).setValue(0);
		countdown.findViewById(R.id.setButton).performClick();
		assertEquals("小时和分钟不能都是0", ShadowToast.getTextOfLatestToast());
		((NumberPicker) countdown.findViewById(R.id.minutePicker)).setValue(1);
		countdown.findViewById(R.id.setButton).performClick();
		assertEquals("设置停车时间提醒成功", ShadowToast.getTextOfLatestToast());
		assertTrue(countdown.isFinishing());
		// One minute is accepted: the activity finishes and ParkingAlarmManager reports a pending
		// alarm.
		assertTrue(ParkingAlarmManager.getInstance().hasAlarm());

		TextView ticking = (TextView) main.findViewById(R.id.textViewCountdown);
		// The remaining time is shown as minutes:seconds. For a one-minute countdown, the first
		// visible ticks fall between 0:59 and 0:50, which await catches within its ten seconds.
		await(() -> ticking.getText().toString().matches("0:5\\d"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.countdownTimeView).getVisibility());

		CountdownActivity clock = Robolectric.buildActivity(CountdownActivity.class).setup().get();
		((RadioGroup) clock.findViewById(R.id.tabGroup)).check(R.id.radioButtonAlarmClock);
		assertEquals(View.VISIBLE, clock.findViewById(R.id.alarmClockView).getVisibility());
		assertEquals(View.INVISIBLE, clock.findViewById(R.id.countdownTimerView).getVisibility());
		DatePicker date = (DatePicker) clock.findViewById(R.id.datePicker);
		date.updateDate(2020, 0, 1);
		clock.findViewById(R.id.setButton).performClick();
		// A date in 2020 is in the past, so it is refused.
		assertEquals("闹钟只能设置在当前时间之后", ShadowToast.getTextOfLatestToast());
		date.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
		clock.findViewById(R.id.setButton).performClick();
		// January 1st of next year is saved. The check wants the stored time to be more than
		// 86,400,000 ms, one day, ahead of now.
		assertTrue(SharedDataHelper.getInstance().getCountdownTime() > System.currentTimeMillis() + 86400000L);

		main.findViewById(R.id.cancelCountdownBtn).performClick();
		// Cancelling from MainActivity clears the alarm and hides the countdown strip.
		assertFalse(ParkingAlarmManager.getInstance().hasAlarm());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.countdownTimeView).getVisibility());
	}

	@Test
	public void reminderFiresNotificationAndMainHintsOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		SharedDataHelper.getInstance().setCountdownTime(System.currentTimeMillis() + 60000);
		// Setting up MainActivity with a due time stored schedules the AlarmManager alarm. The
		// pause leaves it in the background.
		Robolectric.buildActivity(MainActivity.class).setup().pause();
		// Sends the scheduled PendingIntent at once instead of waiting 60 s. The idle then runs
		// what the delivery posted to the main thread, which includes posting the notification.
		alarms.peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("停车时间已到", shadowOf(notification).getContentText().toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		// The notification opens MainActivity with a boolean "alarm" extra.
		assertTrue(open.getBooleanExtra("alarm", false));

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, open).setup();
		// Opening with that extra leaves no alarm scheduled and shows the reminder dialog.
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals("停车时间已到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		int shown = ShadowDialog.getShownDialogs().size();
		main.pause().resume();
		// Resuming again must not show a second dialog: the shown count stays the same.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		SharedDataHelper.getInstance().setCountdownTime(System.currentTimeMillis() + 1000);
		// The timer path: with a due time 1 s away, startTask eventually sets needHint. The next
		// resume shows exactly one dialog and clears the flag.
		ParkingAlarmManager.getInstance().startTask();
		await(() -> ParkingAlarmManager.getInstance().needHint());
		main.pause().resume();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertFalse(ParkingAlarmManager.getInstance().needHint());
	}
}
