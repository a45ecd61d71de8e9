package com.evvolio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvolio.application.AppController;
import com.evvolio.application.DatabaseHandler;
import com.evvolio.model.AuthItem;
import com.evvolio.request.LoginRequest;

/**
 * The launcher. A stored login is renewed by its session key and leads to the main screen, or to
 * the team screen while the account has no member; without one, or when the server refuses the
 * key, the login screen follows.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final DatabaseHandler db = AppController.getDatabase();
		AuthItem authItem = db.isLogin();

		if (authItem.getIsLogin() == 1) {
			LoginRequest req = new LoginRequest(this);
			req.setSessionLoginListener(new LoginRequest.OnSessionLoginListener() {
				@Override
				public void onSessionLogin(boolean is_login) {
					if (!is_login) {
						next(LoginActivity.class);
					} else if (db.isLogin().getMemberId() != 0) {
						next(MainActivity.class);
					} else {
						next(TeamActivity.class);
					}
				}
			});
			req.loginBySessionKey(authItem.getSessionKey());
		} else {
			next(LoginActivity.class);
		}
	}

	private void next(Class<?> screen) {
		startActivity(new Intent(this, screen));
		finish();
	}
}
