package com.briberia.servermonitor;

import static com.briberia.servermonitor.LocalJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SshJobsTest
{
	TestSshServer server;
	File knownHosts = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "known_hosts");

	@Before
	public void setUp() throws Exception
	{
		server = new TestSshServer("monitor", "secret");
	}

	@After
	public void tearDown() throws Exception
	{
		server.close();
	}

	/** Idles the main looper until the background connection has posted what done waits for. */
	static void await(BooleanSupplier done) throws InterruptedException
	{
		// Polls every 20 ms for up to 30 s. Each pass runs whatever the background thread has
		// posted to the main looper before the condition is tested.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20))
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
		}
		fail("timed out");
	}

	static boolean dialogShown(String title)
	{
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle());
	}

	static boolean showsStatus(android.app.Activity a)
	{
		// The status screen counts as ready once the refresh button exists and textView1 starts
		// with the host.
		return a.findViewById(R.id.btnActualitza) != null && text(a, R.id.textView1).startsWith("HOST: 127.0.0.1");
	}

	/** Stores the server and taps its row: ConnectaSSH_pre finds no data and starts ConnectaSSH. */
	ConnectaSSH tapServer(String password, int port)
	{
		sql("insert into servidores values(null,'web','monitor','127.0.0.1','" + password + "'," + port + ");");
		return next(tapLastRow(), ConnectaSSH.class);
	}

	static ConnectaSSH_pre tapLastRow()
	{
		MainActivity m = main();
		ListView l = m.findViewById(R.id.listView1);
		// Taps the last row, which these tests expect to be the server inserted just before.
		l.performItemClick(null, l.getCount() - 1, 0);
		return next(m, ConnectaSSH_pre.class);
	}

	/** With the host key known, the first tap connects at once and shows the status screen. */
	ConnectaSSH connectKnown() throws Exception
	{
		server.makeKnown();
		ConnectaSSH ssh = tapServer("secret", server.port());
		await(() -> showsStatus(ssh));
		return ssh;
	}

	@Test
	public void firstConnectionAcceptsKeyAndShowsStatus() throws Exception
	{
		ConnectaSSH ssh = tapServer("secret", server.port());
		// The unknown-host dialog is expected to show the MD5 fingerprint in the form that
		// fingerprint() builds.
		await(() -> dialogShown("Host desconegut"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(server.fingerprint()));
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		await(() -> showsStatus(ssh));
		assertTrue(new String(Files.readAllBytes(knownHosts.toPath())).contains("[127.0.0.1]:" + server.port() + " ssh-rsa "));
		// The server runs commands on this machine, so the expected name and kernel come from the
		// local hostname and uname -r.
		String host = Files.readString(java.nio.file.Path.of("/proc/sys/kernel/hostname")).trim();
		String kernel = new String(new ProcessBuilder("uname", "-r").start().getInputStream().readAllBytes()).trim();
		assertEquals("Nom del servidor - " + host, text(ssh, R.id.textView3));
		assertEquals("Kernel - " + kernel, text(ssh, R.id.textView5));
		assertEquals("Xarxa", text(ssh, R.id.textView8));
		assertEquals("1;", query("select codigo_servidor from dades_monitor where data_nom like '%" + host + "%'"));
		// The stored services section must end with the stop line that the output ends on.
		assertTrue(query("select data_serveis from dades_monitor").endsWith("\n.ñP_Pñ.\n;")); // the output's stop line
	}

	@Test
	public void keyChangedAfterTheDialogIsNotTrusted() throws Exception
	{
		ConnectaSSH ssh = tapServer("secret", server.port());
		await(() -> dialogShown("Host desconegut"));
		// The key is swapped after the dialog has shown the first key, so accepting must still
		// reject the new key and save nothing.
		SimpleGeneratorHostKeyProvider other = new SimpleGeneratorHostKeyProvider(); // another machine answers from now on
		other.setAlgorithm(KeyUtils.RSA_ALGORITHM);
		server.sshd.setKeyPairProvider(other);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		await(() -> ssh.findViewById(R.id.textView_SSH_Error) != null && text(ssh, R.id.textView_SSH_Error).contains("reject HostKey"));
		assertEquals(0, knownHosts.length());
	}

	@Test
	public void refusedKeyIsNotSaved() throws Exception
	{
		ConnectaSSH ssh = tapServer("secret", server.port());
		await(() -> dialogShown("Host desconegut"));
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("No he pogut connectar amb el servidor.", text(ssh, R.id.textView_SSH_Error));
		// A missing file also has length 0, so the assertion holds whether or not known_hosts was
		// created.
		assertEquals(0, knownHosts.length());
	}

	@Test
	public void wrongPasswordAndClosedPortShowTheirMessages() throws Exception
	{
		server.makeKnown();
		// A wrong password and a refused port each have their own message prefix, and neither
		// stores a data row.
		ConnectaSSH wrong = tapServer("wrong", server.port());
		await(() -> wrong.findViewById(R.id.textView_SSH_Error) != null && !text(wrong, R.id.textView_SSH_Error).isEmpty());
		assertTrue(text(wrong, R.id.textView_SSH_Error).startsWith("Error d'autenticació en la connexió."));
		ConnectaSSH refused = tapServer("secret", closedPort());
		await(() -> refused.findViewById(R.id.textView_SSH_Error) != null && !text(refused, R.id.textView_SSH_Error).isEmpty());
		assertTrue(text(refused, R.id.textView_SSH_Error).startsWith("La connexió ha estat rebutjada."));
		assertEquals("", query("select codigo from dades_monitor"));
	}

	@Test
	public void refreshUpdatesTheStoredRow() throws Exception
	{
		server.makeKnown();
		sql("insert into servidores values(null,'web','monitor','127.0.0.1','secret'," + server.port() + ");", staleStatus(1));
		ConnectaSSH_pre status = tapLastRow();
		// The stale row is shown without connecting, and Refresh must replace it, keeping the
		// count at 1.
		assertEquals("Nom del servidor - vell", text(status, R.id.textView3));
		status.findViewById(R.id.btnActualitza).performClick();
		ConnectaSSH ssh = next(status, ConnectaSSH.class);
		await(() -> showsStatus(ssh));
		String host = Files.readString(java.nio.file.Path.of("/proc/sys/kernel/hostname")).trim();
		assertEquals("Nom del servidor - " + host, text(ssh, R.id.textView3));
		assertEquals("1;", query("select count(*) from dades_monitor"));
	}

	@Test
	public void networkRowListsItsLines() throws Exception
	{
		ConnectaSSH ssh = connectKnown();
		ssh.findViewById(R.id.LinearLayout07).performClick();
		Items items = next(ssh, Items.class);
		assertEquals("IP interna", text(items, R.id.textViewItemsNormal));
		// query's trailing ";" is stripped before splitting. The list is expected to skip the
		// first line of the section, so item 0 is lines[1].
		String[] lines = query("select data_ip from dades_monitor").replaceAll(";$", "").split("\n");
		ListView l = items.findViewById(R.id.listView2);
		assertEquals(lines.length - 1, l.getCount());
		assertEquals(lines[1], l.getItemAtPosition(0));
	}

	static int row(ListView l, String text)
	{
		for (int i = 0; i < l.getCount(); i++)
			if (text.equals(l.getItemAtPosition(i)))
				return i;
		// The error names the missing text so a failing lookup shows which row was absent.
		throw new AssertionError(text);
	}

	/** Stored sections of an earlier check, with "vell" as the host name. */
	static String staleStatus(int server)
	{
		// Eleven text values follow the server code. The second value's second line, "vell", is
		// the host name these tests read back.
		return "insert into dades_monitor values(null," + server + ",'a\n1','b\nvell','c\nd','e\nf','g\n','h\n','i\n','j\n','k\n','l\n','x');";
	}

	/** A port on 127.0.0.1 that nothing listens on. */
	static int closedPort() throws Exception
	{
		// Port 0 makes the system pick a free port, and the socket is closed on return, so nothing
		// listens there.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0))
		{
			return free.getLocalPort();
		}
	}

	/** Starts a process that ps lists under that name. */
	static Process runAs(String name) throws Exception
	{
		// ps lists a process by its executable's name, so /bin/sleep is copied under that name
		// into a new temporary folder. It sleeps 60 s unless destroyed.
		java.nio.file.Path program = Files.createTempDirectory("srv").resolve(name);
		Files.copy(java.nio.file.Path.of("/bin/sleep"), program);
		return new ProcessBuilder(program.toString(), "60").start();
	}

	@Test
	public void watchedServicesAreMarkedAndStored() throws Exception
	{
		// a running process named timeout is server output, not a connection error
		Process cron = runAs("cron"), httpd = runAs("httpd"), timeout = runAs("timeout");
		ConnectaSSH ssh;
		try
		{
			ssh = connectKnown();
		}
		finally
		{
			cron.destroy();
			httpd.destroy();
			timeout.destroy();
		}
		ssh.findViewById(R.id.LinearLayout10).performClick();
		Items items = next(ssh, Items.class);
		assertEquals("Serveis a vigilar", text(items, R.id.textViewItems));
		ListView l = items.findViewById(R.id.listView2);
		// The watched-services list is expected to hold 17 entries, each marked actiu or inactiu.
		assertEquals(17, l.getCount());
		row(l, "mysql => inactiu");
		row(l, "apache2 => actiu"); // httpd counts as apache2
		int cron_row = row(l, "cron => actiu");
		// Clicking a row toggles it: the first click stores "cron => actiu" for server 1 and the
		// second removes it.
		l.performItemClick(null, cron_row, 0);
		assertEquals("cron => actiu;", query("select nom_servei from serveis where codigo_servidor=1"));
		l.performItemClick(null, cron_row, 0);
		assertEquals("", query("select nom_servei from serveis"));
		l.performItemClick(null, row(l, "mysql => inactiu"), 0);
		assertEquals("mysql => inactiu;", query("select nom_servei from serveis")); // the unchecked one stays out
		ssh.findViewById(R.id.LinearLayout10).performClick();
		ListView again = next(ssh, Items.class).findViewById(R.id.listView2);
		// Reopening the list must check the stored service and no other.
		assertTrue(again.isItemChecked(row(again, "mysql => inactiu")));
		assertEquals(1, again.getCheckedItemCount());
	}
}
