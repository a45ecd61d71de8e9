package com.evvolio;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvolio.fragment.RecordFragment;
import com.evvolio.fragment.ScheduleFragment;
import com.evvolio.stub.ApiServer;
import com.evvolio.stub.Host;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Starts each test with the API stand-in freshly seeded and the device ready. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void boot() throws Exception {
		Host.boot();
	}

	static void type(View screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Launches the app and logs in as the seeded user; returns the main screen once its header is filled. */
	static MainActivity startLoggedIn() {
		Host.launch();
		return logIn(ApiServer.LOGIN_ID, ApiServer.PASSWORD);
	}

	static MainActivity logIn(String id, String pw) {
		LoginActivity login = Host.waitFor(LoginActivity.class);
		type(login.getWindow().getDecorView(), R.id.edt_id, id);
		type(login.getWindow().getDecorView(), R.id.edt_pw, pw);
		login.findViewById(R.id.btn_login).performClick();
		MainActivity main = Host.waitFor(MainActivity.class);
		Host.waitUntil("the header", () -> text(main.findViewById(R.id.header), R.id.txv_rate).length() > 0);
		return main;
	}

	static ListView scheduleList(MainActivity main, int rows) {
		ListView list = (ListView) fragment(main, ScheduleFragment.class).getView().findViewById(R.id.listView);
		Host.waitUntil(rows + " schedule rows", () -> list.getAdapter() != null && list.getAdapter().getCount() - 1 >= rows);
		return list;
	}

	static View recordRow(MainActivity main) {
		ListView list = (ListView) fragment(main, RecordFragment.class).getView().findViewById(R.id.listView);
		Host.waitUntil("the record", () -> list.getChildCount() > 1 && ((android.view.ViewGroup) list.getChildAt(1)
				.findViewById(R.id.lin_year)).getChildCount() > 0);
		return list.getChildAt(1);
	}

	static <T> T fragment(MainActivity main, Class<T> cls) {
		for (Object f : main.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) return cls.cast(f);
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** The row view of the schedule for the given match, scrolled into view. */
	static View scheduleRow(ListView list, int matchId) {
		for (int i = 1; i < list.getCount(); i++) {
			if (((com.evvolio.model.ScheduleItem) list.getItemAtPosition(i)).getMatchId() == matchId) {
				list.setSelection(i);
				final int pos = i;
				Host.waitUntil("row " + i, () -> list.getChildAt(pos - list.getFirstVisiblePosition()) != null);
				return list.getChildAt(pos - list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no row for match " + matchId);
	}

	static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static Intent intent(Class<?> screen) {
		return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
	}

	/** Asks the API stand-in directly, without a session, for what the app should show. */
	static JSONObject api(String url) throws Exception {
		return api(url, "my_member_id=1");
	}

	static JSONObject api(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
