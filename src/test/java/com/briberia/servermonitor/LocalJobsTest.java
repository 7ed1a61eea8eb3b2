package com.briberia.servermonitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest
{
	/** Taps the field, which takes the focus, and types into it. */
	static void type(android.app.Activity a, int id, String text)
	{
		EditText e = a.findViewById(id);
		e.requestFocus();
		shadowOf(a).setCurrentFocus(e); // Robolectric's window does not report the focus itself
		e.setText(text);
	}

	@Test
	public void addServerShowsInList()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnAfegServ).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		FrmParametres frm = Robolectric.buildActivity(FrmParametres.class, next).setup().get();
		assertEquals("22", ((EditText) frm.findViewById(R.id.editParametres5)).getText().toString());
		type(frm, R.id.editParametres1, "web1");
		type(frm, R.id.editParametres2, "root");
		type(frm, R.id.editParametres3, "10.1.1.1");
		type(frm, R.id.editParametres4, "pw");
		frm.findViewById(R.id.btnEnviaServ).performClick();
		assertEquals("Servidor desat", ShadowToast.getTextOfLatestToast());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView l = main.findViewById(R.id.listView1);
		assertEquals(1, l.getCount());
		assertEquals("\nNom: web1\nIP: 10.1.1.1\n", l.getItemAtPosition(0));
	}
}
