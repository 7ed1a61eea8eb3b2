/*
 * Tests of the Settings screen, which is reached through MainActivity's settings button. Rows are
 * addressed by position: 0 forgets known hosts, 1 deletes stored monitor data, 3 sets the check
 * frequency and 4 starts background checks. Results are read from dialog titles, toasts, the
 * opcions and dades_monitor tables and whether ServeiConnexio was started.
 */
package com.briberia.servermonitor;

import static com.briberia.servermonitor.LocalJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest
{
	static Settings settings()
	{
		MainActivity m = main();
		m.findViewById(R.id.btnSettings).performClick();
		return next(m, Settings.class);
	}

	static AlertDialog tapRow(Settings s, int row)
	{
		ListView l = s.findViewById(R.id.listViewSettings);
		// A null view is allowed here, and the row is used as both position and id.
		l.performItemClick(null, row, row);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static boolean startedConnectionService(Settings s)
	{
		// This consumes the next started service, so a second call without a new start gives
		// false.
		Intent i = shadowOf(s).getNextStartedService();
		return i != null && i.getComponent().getClassName().equals(ServeiConnexio.class.getName());
	}

	@Test
	public void forgetKnownHosts() throws Exception
	{
		File known = new File(RuntimeEnvironment.getApplication().getFilesDir(), "known_hosts");
		assertTrue(known.createNewFile());
		Settings s = settings();
		// Cancelling must keep known_hosts, and confirming must delete it.
		click(tapRow(s, 0), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(known.exists());
		click(tapRow(s, 0), AlertDialog.BUTTON_POSITIVE);
		assertFalse(known.exists());
	}

	@Test
	public void deleteStoredData()
	{
		withServer();
		sql("insert into dades_monitor(codigo_servidor) values(1);");
		// Only the monitor data rows are expected to go, and server 1 stays.
		click(tapRow(settings(), 1), AlertDialog.BUTTON_POSITIVE);
		assertEquals("", query("select codigo from dades_monitor"));
		assertEquals("1;", query("select codigo from servidores"));
	}

	static AlertDialog setFrequency(Settings s, String minutes)
	{
		AlertDialog d = tapRow(s, 3);
		// The frequency dialog's custom view is expected to be the EditText itself.
		EditText input = (EditText) shadowOf(d).getView();
		input.setText(minutes);
		click(d, AlertDialog.BUTTON_POSITIVE);
		// If OK opens no new dialog, this returns d itself, so callers read titles only where a
		// message is expected.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void updateFrequency()
	{
		Settings s = settings();
		assertTrue(((ListView) s.findViewById(R.id.listViewSettings)).getItemAtPosition(3).toString().contains("60 mins."));
		// 15 minutes is saved but brings a "Freqüència alta" warning and restarts the connection
		// service.
		assertEquals("Freqüència alta", shadowOf(setFrequency(s, "15")).getTitle());
		assertEquals("15;", query("select actualitzacio from opcions"));
		assertTrue(startedConnectionService(s));
		setFrequency(s, "120");
		assertEquals("120;", query("select actualitzacio from opcions"));
		assertEquals("Preferències desades", ShadowToast.getTextOfLatestToast());
		assertTrue(((ListView) s.findViewById(R.id.listViewSettings)).getItemAtPosition(3).toString().contains("(Actual: 120 mins.)"));
	}

	@Test
	public void invalidFrequencySavesNothing()
	{
		Settings s = settings();
		assertEquals("Falta el número", shadowOf(setFrequency(s, "")).getTitle());
		// Zero, 1000, a decimal and a negative number each get "Número no vàlid", and the value
		// itself is the assertion message.
		for (String wrong : new String[] { "0", "1000", "2.5", "-5" })
			assertEquals(wrong, "Número no vàlid", shadowOf(setFrequency(s, wrong)).getTitle());
		assertEquals("", query("select actualitzacio from opcions"));
		// After only invalid input, opcions stays empty and no service has started.
		assertFalse(startedConnectionService(s));
	}

	@Test
	public void startBackgroundChecks()
	{
		Settings s = settings();
		((ListView) s.findViewById(R.id.listViewSettings)).performItemClick(null, 4, 4);
		assertEquals("S'inicien les comprovacions", ShadowToast.getTextOfLatestToast());
		assertTrue(startedConnectionService(s));
	}
}
