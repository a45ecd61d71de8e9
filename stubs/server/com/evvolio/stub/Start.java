package com.evvolio.stub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvolio.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host (see README): starts the API stand-in, launches the app from its
 * launcher activity, logs in when -Dstart.login=id:password is given, then saves the screen that
 * shows as target/screen.png and prints its visible text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host.boot();
		Host.launch();
		Host.waitUntil("a screen", () -> Host.top() != null && Host.top().findViewById(android.R.id.content) != null);
		String login = System.getProperty("start.login", "");
		if (login.contains(":")) {
			Host.waitUntil("the login screen", () -> Host.top().findViewById(R.id.btn_login) != null);
			Activity a = Host.top();
			((EditText) a.findViewById(R.id.edt_id)).setText(login.substring(0, login.indexOf(':')));
			((EditText) a.findViewById(R.id.edt_pw)).setText(login.substring(login.indexOf(':') + 1));
			a.findViewById(R.id.btn_login).performClick();
		}
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			Host.step();
			Thread.sleep(20);
		}
		Activity shown = Host.top();
		View root = shown.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Showing " + shown.getClass().getSimpleName() + " (target/screen.png):");
		print(root);
	}

	private static void print(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (text != null && text.length() > 0) {
				System.out.println("  " + text);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
