/*
 * Exercises the settings screen: sign-out, password change and the team page. openSettings starts
 * logged in and taps the settings icon. changePassword fills the three password fields but does
 * not submit, so each test can alter the form or the server before pressing done. login calls the
 * auth API directly and returns its response code, which shows which password the server accepts
 * afterwards.
 */
package com.evvolio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.evvolio.application.AppController;
import com.evvolio.constants.Constants;
import com.evvolio.stub.ApiServer;
import com.evvolio.stub.Host;

import org.junit.Test;

public class SettingsTest extends AppTest {

	static SettingActivity openSettings() {
		MainActivity main = startLoggedIn();
		main.findViewById(R.id.imv_setting).performClick();
		return Host.waitFor(SettingActivity.class);
	}

	static ChangePasswordActivity changePassword(String current, String next) {
		openSettings().findViewById(R.id.txv_change_password).performClick();
		ChangePasswordActivity change = Host.waitFor(ChangePasswordActivity.class);
		View form = change.getWindow().getDecorView();
		type(form, R.id.edt_current_pw, current);
		type(form, R.id.edt_new_pw, next);
		type(form, R.id.edt_new_again_pw, next);
		return change;
	}

	static int login(String pw) throws Exception {
		// The password is hashed with ApiServer.sha1 before sending. The tests read code 0 as
		// accepted and 401 as refused.
		return api(Constants.API.AUTH_LOGIN, "id=" + ApiServer.LOGIN_ID + "&pw=" + ApiServer.sha1(pw)).getInt("code");
	}

	@Test
	public void signOutReachesLoginScreenAndClearsLogin() {
		openSettings().findViewById(R.id.txv_sign_out).performClick();
		Host.waitFor(LoginActivity.class);
		// Signing out clears the login flag in the local database, not just the screen.
		assertEquals(0, AppController.getDatabase().isLogin().getIsLogin());
	}

	@Test
	public void wrongCurrentPasswordShowsRetry() throws Exception {
		ChangePasswordActivity change = changePassword("nothing1", "newpass9");
		// a new password edited after the confirmation matched needs confirming again
		type(change.getWindow().getDecorView(), R.id.edt_new_pw, "newpass8");
		assertEquals(View.VISIBLE, change.findViewById(R.id.txv_new_again_pw).getVisibility());
		type(change.getWindow().getDecorView(), R.id.edt_new_again_pw, "newpass8");
		shadowOf(change).clickMenuItem(R.id.actionbar_done);
		// A wrong current password makes the app show the error_retry toast. The check after it
		// proves the old password still works, so nothing changed.
		Host.waitUntil("the message", () -> change.getString(R.string.error_retry).equals(lastToast()));
		assertEquals(0, login(ApiServer.PASSWORD));
	}

	@Test
	public void changeWithoutSessionLogsInAgainAndChanges() throws Exception {
		ChangePasswordActivity change = changePassword(ApiServer.PASSWORD, "newpass9");
		// The server forgets every session, so the change request must succeed by logging in again
		// first. The new password is then accepted and the old one refused with 401.
		ApiServer.dropSessions();
		shadowOf(change).clickMenuItem(R.id.actionbar_done);
		Host.waitUntil("the change", () -> change.isDestroyed());
		assertEquals(0, login("newpass9"));
		assertEquals(401, login(ApiServer.PASSWORD));
	}

	@Test
	public void teamButtonOpensTeamStatsPage() {
		MainActivity main = startLoggedIn();
		main.findViewById(R.id.imv_team).performClick();
		WebViewActivity web = Host.waitFor(WebViewActivity.class);
		assertEquals("http://sportsapp.example/team/stats/1?without_cover",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		// The web screen's title comes from the team_record string, not from the loaded page.
		assertEquals(main.getString(R.string.team_record), web.getSupportActionBar().getTitle());
	}
}
