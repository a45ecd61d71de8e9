package com.evvolio;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.evvolio.stub.ApiServer;
import com.evvolio.stub.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void setUp() throws Exception {
		Host.boot();
	}

	static MainActivity logIn(String id, String pw) {
		LoginActivity login = Host.waitFor(LoginActivity.class);
		((EditText) login.findViewById(R.id.edt_id)).setText(id);
		((EditText) login.findViewById(R.id.edt_pw)).setText(pw);
		login.findViewById(R.id.btn_login).performClick();
		return Host.waitFor(MainActivity.class);
	}

	@Test
	public void freshStartLogsInToMainScreen() {
		Host.launch();
		MainActivity main = logIn(ApiServer.LOGIN_ID, ApiServer.PASSWORD);
		TextView name = (TextView) main.findViewById(R.id.txv_name);
		Host.waitUntil("name", () -> name.getText().length() > 0);
		assertEquals("Alex Park", name.getText().toString());
	}
}
