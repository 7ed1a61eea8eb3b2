package com.briberia.servermonitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Shows the change log once for each new app version. The last version shown is kept in
 * SharedPreferences.
 */
public class ChangeLog
{
	private static final String VERSIO_VISTA = "versio_changelog";

	private final Context context;

	public ChangeLog(Context context)
	{
		this.context = context;
	}

	/** True the first time it is called for the installed version; it then remembers that version. */
	public boolean firstRun()
	{
		SharedPreferences prefs = context.getSharedPreferences("changelog", Context.MODE_PRIVATE);
		String versio = versioActual();
		if (versio.equals(prefs.getString(VERSIO_VISTA, null)))
			return false;
		prefs.edit().putString(VERSIO_VISTA, versio).apply();
		return true;
	}

	public AlertDialog getLogDialog()
	{
		return new AlertDialog.Builder(context)
				.setTitle(R.string.changelog_title)
				.setMessage(R.string.changelog_text)
				.setPositiveButton(R.string.accept, null)
				.create();
	}

	private String versioActual()
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}
}
