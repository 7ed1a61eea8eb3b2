/*
 * Robolectric tests of the background check path. Starting ServeiConnexio is expected to set an
 * hourly RTC_WAKEUP alarm and to start one IntentServeiConnexio per stored server. Each
 * IntentServeiConnexio connects to a local TestSshServer, stores what it reads and posts a
 * notification for watched services found down. The database is shared through LocalJobsTest.sql
 * and query, and fixtures come from SshJobsTest. Because startedServices drains Robolectric's
 * queue of started services, it is read once, right after the service start that fills it.
 */
package com.briberia.servermonitor;

import static com.briberia.servermonitor.LocalJobsTest.query;
import static com.briberia.servermonitor.LocalJobsTest.sql;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest
{
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Each call returns only the services started since the previous call, so a second call with
	 * nothing new returns an empty list.
	 */
	List<Intent> startedServices()
	{
		List<Intent> started = new ArrayList<Intent>();
		// getNextStartedService removes the intent it returns, and the loop ends when it gives
		// null.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
			started.add(i);
		return started;
	}

	@Test
	public void backgroundCheckNotifiesWatchedServiceDown() throws Exception
	{
		// try-with-resources stops the SSH server even when an assertion fails midway.
		try (TestSshServer server = new TestSshServer("monitor", "secret"))
		{
			// With the host key already in known_hosts, no unknown-host dialog can hold up the
			// checks.
			server.makeKnown();
			// Rows 1 and 2 point at the live server and get stale data. Row 3 points at a closed
			// port and has no stored data. Server 1 watches mysql and rsync, server 2 watches
			// cron, and server 3 watches mysql.
			sql("insert into servidores values(null,'web','monitor','127.0.0.1','secret'," + server.port() + ");",
					"insert into servidores values(null,'db','monitor','127.0.0.1','secret'," + server.port() + ");",
					SshJobsTest.staleStatus(1), SshJobsTest.staleStatus(2),
					"insert into servidores values(null,'off','monitor','127.0.0.1','secret'," + SshJobsTest.closedPort() + ");",
					"insert into serveis values(1,'mysql => actiu'),(1,'rsync => actiu'),(2,'cron => actiu'),(3,'mysql => actiu');");

			Robolectric.buildService(ServeiConnexio.class, new Intent(app, ServeiConnexio.class)).create().startCommand(0, 1);
			ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
			// opcions is still empty here, so a 60-minute period is expected. The 5000 ms
			// tolerance covers the time between scheduling and this assertion.
			assertEquals(60 * 60 * 1000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 5000);
			assertEquals(60 * 60 * 1000, alarm.getIntervalMs()); // and every hour after that
			assertEquals("com.example.primerprograma.ALARMA_DISPARADA", shadowOf(alarm.operation).getSavedIntent().getAction());
			List<Intent> checks = startedServices();
			// Three server rows give three check intents, and index 1 belongs to server 2.
			assertEquals(3, checks.size());
			assertEquals(IntentServeiConnexio.class.getName(), checks.get(1).getComponent().getClassName());
			assertArrayEquals(new String[] { "2", "monitor", "127.0.0.1", "secret", "" + server.port() }, checks.get(1).getStringArrayExtra("Resultats"));

			NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// A process listed as cron keeps server 2's watched service up, while no mysql or
			// rsync process is started.
			Process cron = SshJobsTest.runAs("cron");
			try
			{
				// The checks run one at a time, and each loop waits until its service has stopped
				// itself before starting the next.
				for (Intent check : checks)
				{
					// IntentService runs the check on its own thread and stops itself when it is done
					IntentServeiConnexio service = Robolectric.buildIntentService(IntentServeiConnexio.class, check).create().get();
					// create() only runs onCreate, so the intent is delivered here by hand.
					service.onStartCommand(check, 0, 1);
					SshJobsTest.await(() -> shadowOf(service).isStoppedBySelf());
				}
			}
			finally
			{
				// The finally block ends the fake cron even if await times out.
				cron.destroy();
			}
			// The notification is expected under id 1, server 1's code, listing the host and its
			// two down services.
			Notification down = shadowOf(notifications).getNotification(1);
			assertEquals("Serveis aturats", down.extras.getString(Notification.EXTRA_TITLE));
			assertEquals("127.0.0.1\nmysql, rsync", down.extras.getString(Notification.EXTRA_TEXT));
			assertEquals(MainActivity.class.getName(), shadowOf(down.contentIntent).getSavedIntent().getComponent().getClassName());
			assertNull(shadowOf(notifications).getNotification(2));
			assertNull(shadowOf(notifications).getNotification(3)); // not reached: nothing known of it
			// The stale "vell" rows of servers 1 and 2 are expected to be overwritten by fresh
			// data.
			assertEquals("", query("select data_nom from dades_monitor where data_nom like '%vell%'"));

			// A stored value of 15 in opcions should change the next alarm to 15 minutes.
			sql("insert into opcions values(15);");
			Robolectric.buildService(ServeiConnexio.class).create().startCommand(0, 2);
			alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
			assertEquals(15 * 60 * 1000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 5000);
		}
	}

	@Test
	public void checkWithFewerSectionsKeepsStoredData() throws Exception
	{
		try (TestSshServer server = new TestSshServer("monitor", "secret"))
		{
			// The rest of the stored row must be left untouched by a short output.
			server.shell = "dash"; // no ${PIPESTATUS[0]} in dash: the command stops after its first section
			server.makeKnown();
			sql("insert into servidores values(null,'web','monitor','127.0.0.1','secret'," + server.port() + ");", SshJobsTest.staleStatus(1));
			// The intent is built by hand with the same string fields that ServeiConnexio puts in
			// "Resultats", so no scheduling is needed.
			Intent check = new Intent(app, IntentServeiConnexio.class).putExtra("Resultats", new String[] { "1", "monitor", "127.0.0.1", "secret", "" + server.port() });
			IntentServeiConnexio service = Robolectric.buildIntentService(IntentServeiConnexio.class, check).create().get();
			service.onStartCommand(check, 0, 1);
			SshJobsTest.await(() -> shadowOf(service).isStoppedBySelf());
			// The name section never arrives, so server 1's stored "b\nvell" is expected to stay.
			assertEquals("b\nvell;", query("select data_nom from dades_monitor"));
		}
	}

	@Test
	public void bootAndAlarmStartTheChecks()
	{
		// Boot and the alarm action should start ServeiConnexio, while a time change should start
		// nothing.
		for (String action : new String[] { Intent.ACTION_BOOT_COMPLETED, "com.example.primerprograma.ALARMA_DISPARADA", Intent.ACTION_TIME_CHANGED })
		{
			// The == comparison works because the same constant object from the array is compared.
			if (action == Intent.ACTION_TIME_CHANGED) // not in the manifest's filter: handed to the receiver itself
				new BootCompletat().onReceive(app, new Intent(action));
			else
				app.sendBroadcast(new Intent(action));
			// Idling the main looper delivers the queued broadcast before the started services are
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			List<Intent> started = startedServices();
			if (action == Intent.ACTION_TIME_CHANGED)
				assertTrue(started.isEmpty());
			else
				assertEquals(ServeiConnexio.class.getName(), started.get(0).getComponent().getClassName());
		}
	}
}
