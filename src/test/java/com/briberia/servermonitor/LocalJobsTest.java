/*
 * UI and database tests for MainActivity and FrmParametres, plus static helpers that the other
 * test classes import. sql and query read and write the app's "Servidors" database through
 * ServidorsSQL and its key. main and next build activities, and type, click and contextMenu drive
 * views and dialogs. The tests cover stored rows in the list, saving and editing through the form,
 * upgrading a version 22 database, deleting a server with its dependent rows, the about dialog,
 * the once-per-version change log and the ad view's lifecycle.
 */
package com.briberia.servermonitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest
{
	/** Taps the field, which takes the focus, and types into it. */
	static void type(Activity a, int id, String text)
	{
		EditText e = a.findViewById(id);
		e.requestFocus();
		shadowOf(a).setCurrentFocus(e); // Robolectric's window does not report the focus itself
		e.setText(text);
	}

	static void click(AlertDialog d, int button)
	{
		d.getButton(button).performClick();
		// Dialog button handlers may post work to the main looper, so it is idled before callers
		// assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ServidorsSQL db()
	{
		// Each call opens a new helper on the same "Servidors" file at version 23, so every
		// statement sees what the app wrote.
		return new ServidorsSQL(org.robolectric.RuntimeEnvironment.getApplication(), "Servidors", null, 23);
	}

	static void sql(String... statements)
	{
		// The statements are copied into an ArrayList because executaSQL takes one. List.of throws
		// on a null statement.
		new Funcions().executaSQL(db(), new java.util.ArrayList<String>(java.util.List.of(statements)), ServidorsSQL.clau);
	}

	/**
	 * The first column of each row is joined with ";" after each value. For example, rows 1 and 2
	 * give "1;2;", no rows give "" and a SQL NULL gives "null;".
	 */
	static String query(String sql)
	{
		Cursor c = db().getWritableDatabase(ServidorsSQL.clau).rawQuery(sql, null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext())
			s.append(c.getString(0)).append(';');
		c.close();
		return s.toString();
	}

	static MainActivity main()
	{
		// setup runs the activity through create, start, resume and making it visible, so its list
		// and dialogs already exist.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static <T extends Activity> T next(Activity from, Class<T> cls)
	{
		// This consumes the next started-activity intent, checks its target class and then builds
		// that activity with the same intent so it receives the extras.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/**
	 * Only fields 1 to 4 are filled, and the port field is left at its default, which
	 * addServerThroughForm expects to be stored as 22.
	 */
	static FrmParametres fillForm(Activity from, String name, String user, String host, String password)
	{
		FrmParametres frm = next(from, FrmParametres.class);
		type(frm, R.id.editParametres1, name);
		type(frm, R.id.editParametres2, user);
		type(frm, R.id.editParametres3, host);
		type(frm, R.id.editParametres4, password);
		frm.findViewById(R.id.btnEnviaServ).performClick();
		return frm;
	}

	@Test
	public void listShowsStoredServers()
	{
		sql("insert into servidores values(null,'a','u','10.0.0.1','p',22);", "insert into servidores values(null,'b','u','10.0.0.2','p',2222);");
		ListView l = main().findViewById(R.id.listView1);
		assertEquals(2, l.getCount());
		assertEquals("\nNom: b\nIP: 10.0.0.2\n", l.getItemAtPosition(1));
		// A positive height and two child views show that the rows were laid out, not just counted
		// by the adapter.
		assertTrue(l.getHeight() > 0);
		assertEquals(2, l.getChildCount());
	}

	@Test
	public void olderDatabaseWithoutServicesTableIsRebuilt()
	{
		// A version 22 database with only servidores is created first, so opening it at version 23
		// runs the upgrade.
		android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
				org.robolectric.RuntimeEnvironment.getApplication().getDatabasePath("Servidors"), null);
		old.execSQL("create table servidores(codigo INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, user TEXT, ip TEXT, password TEXT, port INTEGER);");
		old.setVersion(22);
		old.close();
		assertEquals(0, ((ListView) main().findViewById(R.id.listView1)).getCount());
		// count(*) would fail if serveis were missing, so "0;" shows that the table was created.
		assertEquals("0;", query("select count(*) from serveis"));
	}

	@Test
	public void addServerThroughForm()
	{
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.btnAfegServ).performClick();
		// The apostrophe in the name checks that the value reaches SQL correctly quoted.
		fillForm(c.get(), "l'web", "root", "10.1.1.1", "pw");
		assertEquals("Servidor desat", ShadowToast.getTextOfLatestToast());
		// The list is expected to reload on resume and show the new row.
		c.pause().resume();
		ListView l = c.get().findViewById(R.id.listView1);
		assertEquals("\nNom: l'web\nIP: 10.1.1.1\n", l.getItemAtPosition(0));
		// The port is not typed, yet 22 is expected in the row.
		assertEquals("l'web;root;10.1.1.1;pw;22;", query("select nombre||';'||user||';'||ip||';'||password||';'||port from servidores"));
	}

	@Test
	public void emptyFieldStoresNothing()
	{
		MainActivity m = main();
		m.findViewById(R.id.btnAfegServ).performClick();
		// With the user field empty, a "Falta informació" dialog is expected and no row is stored.
		fillForm(m, "web1", "", "10.1.1.1", "pw");
		assertEquals("Falta informació", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("", query("select codigo from servidores"));
	}

	/** Long-presses the list row and picks the context menu item with that title. */
	static void contextMenu(MainActivity m, int row, String title)
	{
		ListView l = m.findViewById(R.id.listView1);
		// A child at row must exist, so the list has to be laid out. performLongClick returns true
		// only when the long press was handled.
		assertTrue(l.getChildAt(row).performLongClick());
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		android.widget.ListAdapter items = d.getListView().getAdapter();
		// Every item whose title matches is clicked. If no title matches, nothing happens and no
		// error is raised.
		for (int i = 0; i < items.getCount(); i++)
			if (title.equals(((android.view.MenuItem) items.getItem(i)).getTitle().toString()))
				shadowOf(d).clickOnItem(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MainActivity withServer()
	{
		MainActivity m = main();
		m.findViewById(R.id.btnAfegServ).performClick();
		fillForm(m, "web1", "root", "10.1.1.1", "pw");
		// A fresh MainActivity is returned because the first one's list was built before the row
		// existed.
		return main();
	}

	static String text(Activity a, int id)
	{
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void editServer()
	{
		MainActivity m = withServer();
		contextMenu(m, 0, "Modifica");
		FrmParametres frm = next(m, FrmParametres.class);
		// Field 4, the password, is not compared. Field 5 shows the port.
		assertEquals("web1 root 10.1.1.1 22", text(frm, R.id.editParametres1) + " " + text(frm, R.id.editParametres2) + " "
				+ text(frm, R.id.editParametres3) + " " + text(frm, R.id.editParametres5));
		type(frm, R.id.editParametres1, "web2");
		type(frm, R.id.editParametres4, "pw2");
		frm.findViewById(R.id.btnEnviaServ).performClick();
		assertEquals("web2;root;10.1.1.1;pw2;22;", query("select nombre||';'||user||';'||ip||';'||password||';'||port from servidores"));
	}

	@Test
	public void deleteServerWithItsData()
	{
		MainActivity m = withServer();
		// These data and service rows belong to server 1, so deleting it must remove them too.
		sql("insert into dades_monitor(codigo_servidor) values(1);", "insert into serveis values(1,'cron => actiu');");
		contextMenu(m, 0, "Elimina");
		// The negative button keeps the server.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("1;", query("select codigo from servidores"));
		contextMenu(m, 0, "Elimina");
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, ((ListView) m.findViewById(R.id.listView1)).getCount());
		// The union is empty only when the server and all rows that referred to it are gone.
		assertEquals("", query("select codigo from servidores union all select codigo_servidor from dades_monitor union all select codigo_servidor from serveis"));
	}

	@Test
	public void aboutFromOptionsMenu()
	{
		MainActivity m = main();
		assertTrue(shadowOf(m).clickMenuItem(R.id.settings_about));
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		android.view.ViewGroup content = d.findViewById(android.R.id.content);
		// The about dialog's text is expected as the first child of its content view.
		assertEquals(m.getString(R.string.settings_about_text), ((android.widget.TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void changeLogOnceAVersion()
	{
		main();
		AlertDialog log = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(log.isShowing());
		assertEquals("Novetats", shadowOf(log).getTitle());
		// reset clears the latest dialog, so a null afterwards means the second launch showed
		// none. ChangeLog.firstRun has already stored this version.
		ShadowAlertDialog.reset();
		main();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void adBannerFollowsTheActivity()
	{
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(c.get().findViewById(R.id.adView) instanceof com.google.android.gms.ads.AdView);
		// Only the absence of an exception is checked while the ad view goes through every
		// lifecycle step.
		c.pause().resume().pause().stop().destroy();
	}
}
