package com.briberia.servermonitor;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.digest.BuiltinDigests;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;

/** An SSH server on 127.0.0.1 with an RSA host key and one password login, running each command with bash (or another shell). */
class TestSshServer implements AutoCloseable
{
	final SshServer sshd = SshServer.setUpDefaultServer();
	final PublicKey hostKey;
	String shell = "bash";

	TestSshServer(String user, String password) throws Exception
	{
		SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider();
		keys.setAlgorithm(KeyUtils.RSA_ALGORITHM);
		sshd.setKeyPairProvider(keys);
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
		sshd.setCommandFactory((channel, command) -> new BashCommand(shell, command));
		sshd.start();
		hostKey = keys.loadKeys(null).iterator().next().getPublic();
	}

	int port()
	{
		return sshd.getPort();
	}

	/** The MD5 fingerprint as JSch shows it, "xx:xx:...". */
	String fingerprint()
	{
		return KeyUtils.getFingerPrint(BuiltinDigests.md5, hostKey).substring("MD5:".length());
	}

	/** Writes this server's key into the app's known_hosts, in its private files folder. */
	void makeKnown() throws java.io.IOException
	{
		java.io.File known = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "known_hosts");
		java.nio.file.Files.writeString(known.toPath(), "[127.0.0.1]:" + port() + " " + PublicKeyEntry.toString(hostKey) + "\n");
	}

	@Override
	public void close() throws Exception
	{
		sshd.stop(true);
	}

	/** Runs the received command with the shell's -c, sending its standard output back and then its exit code. */
	static class BashCommand implements Command
	{
		final String shell, command;
		OutputStream out;
		ExitCallback exit;

		BashCommand(String shell, String command)
		{
			this.shell = shell;
			this.command = command;
		}

		@Override
		public void start(ChannelSession channel, Environment env)
		{
			new Thread(() -> {
				int code = 1;
				try
				{
					Process p = new ProcessBuilder(shell, "-c", command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
					p.getInputStream().transferTo(out);
					code = p.waitFor();
					out.flush();
				}
				catch (Exception e)
				{
				}
				exit.onExit(code);
			}).start();
		}

		@Override
		public void destroy(ChannelSession channel)
		{
		}

		@Override
		public void setInputStream(InputStream in)
		{
		}

		@Override
		public void setOutputStream(OutputStream out)
		{
			this.out = out;
		}

		@Override
		public void setErrorStream(OutputStream err)
		{
		}

		@Override
		public void setExitCallback(ExitCallback exit)
		{
			this.exit = exit;
		}
	}
}
