/*
 * Covers the ways into the app: password login, a stored session at launch, sign-up with an id
 * check and team joining, and a Facebook token linked at sign-up. It also covers the sign-up
 * form's validation rules. Tests drive real activities through Host, read toasts through lastToast
 * and the local login record through AppController.getDatabase(). They make chosen API paths fail
 * by adding them to ApiServer.failing. fillJoinForm, shared by the sign-up tests, fills a valid
 * form and waits for the server's id check before done is pressed.
 */
package com.evvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvolio.application.AppController;
import com.evvolio.model.AuthItem;
import com.evvolio.request.LoginRequest;
import com.evvolio.stub.ApiServer;
import com.evvolio.stub.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

	@Test
	public void freshStartLogsInToMainScreen() {
		// With no stored login, a fresh launch opens the login screen.
		assertTrue(Host.launch() instanceof LoginActivity);
		MainActivity main = logIn(ApiServer.LOGIN_ID, ApiServer.PASSWORD);
		assertEquals("Alex Park", text(main.getWindow().getDecorView(), R.id.txv_name));
	}

	@Test
	public void wrongPasswordKeepsLoginScreen() {
		LoginActivity login = (LoginActivity) Host.launch();
		type(login.getWindow().getDecorView(), R.id.edt_id, ApiServer.LOGIN_ID);
		type(login.getWindow().getDecorView(), R.id.edt_pw, "wrong999");
		login.findViewById(R.id.btn_login).performClick();
		Host.waitUntil("the message", () -> login.getString(R.string.failed_login).equals(lastToast()));
		assertEquals(login, Host.top());
		// A refused password leaves the stored login flag at 0 as well as keeping the screen.
		assertEquals(0, AppController.getDatabase().isLogin().getIsLogin());

		// the member fetch that follows a good password fails
		ApiServer.failing.add("member/detail");
		// Clearing toasts matters because the same failed_login text is expected again. Without
		// the reset, the wait below would pass on the first attempt's toast.
		ShadowToast.reset();
		type(login.getWindow().getDecorView(), R.id.edt_pw, ApiServer.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		Host.waitUntil("the message", () -> login.getString(R.string.failed_login).equals(lastToast()));
		// A correct password still counts as a failed login when the member fetch after it fails.
		assertEquals(login, Host.top());
	}

	@Test
	public void storedSessionStartsIntoMainScreenAndRefusedOneIntoLogin() {
		MainActivity first = startLoggedIn();
		first.finish();
		// This gives the finish a step to take effect before the app is launched again with the
		// session still stored.
		Host.step();
		Host.launch();
		Host.waitFor(MainActivity.class);

		AuthItem stale = new AuthItem();
		stale.setAuthItem(0, 0, 42, "ghost", "ghost@example.com", "no-such-key", 1);
		// Stores a login whose key the server does not know. At launch it is refused, the app
		// lands on the login screen and the flag is cleared.
		AppController.getDatabase().login(stale);
		Host.launch();
		Host.waitFor(LoginActivity.class);
		assertEquals(0, AppController.getDatabase().isLogin().getIsLogin());
	}

	@Test
	public void signUpChecksIdThenJoinsTeamAndReachesMainScreen() {
		Host.launch().findViewById(R.id.btn_join).performClick();
		JoinActivity join = Host.waitFor(JoinActivity.class);
		View form = join.getWindow().getDecorView();
		type(form, R.id.edt_id, ApiServer.LOGIN_ID);
		// Typing an id that is already taken triggers the server's id check, which shows the
		// id_exist message.
		Host.waitUntil("the id check", () -> form.findViewById(R.id.txv_id).getVisibility() == View.VISIBLE);
		assertEquals(join.getString(R.string.id_exist), text(form, R.id.txv_id));

		fillJoinForm(join, "rookie7", "rookie@example.com");
		shadowOf(join).clickMenuItem(R.id.actionbar_done);
		TeamActivity team = Host.waitFor(TeamActivity.class);
		type(team.getWindow().getDecorView(), R.id.edt_code, ApiServer.TEAM_CODE);
		team.findViewById(R.id.btn_code).performClick();
		ListView members = (ListView) team.findViewById(R.id.listView);
		// Waiting for at least three drawn rows matters because getChildAt(2) is read below. The
		// adapter's count of 8 confirms the whole team loaded.
		Host.waitUntil("the members", () -> members.getAdapter().getCount() == 8 && members.getChildCount() > 2);
		// the seeded user holds member 1, so only the others can be chosen
		assertEquals(View.GONE, members.getChildAt(0).findViewById(R.id.btn_choice).getVisibility());
		Button choice = (Button) members.getChildAt(2).findViewById(R.id.btn_choice);
		choice.performClick();
		// Choosing that row links the new account to its member. The main screen then shows that
		// member's name and the stored team id.
		MainActivity main = Host.waitFor(MainActivity.class);
		Host.waitUntil("the name", () -> "Chris Cho".equals(text(main.getWindow().getDecorView(), R.id.txv_name)));
		assertEquals(1, AppController.getDatabase().getLoginAuthItem().getTeamId());
	}

	/**
	 * "kick4fun" mixes letters and digits, so it passes the password rule that plain "letters"
	 * fails in signUpFormRulesAndTakenEmail.
	 */
	static void fillJoinForm(JoinActivity join, String id, String email) {
		View form = join.getWindow().getDecorView();
		type(form, R.id.edt_id, id);
		type(form, R.id.edt_email, email);
		type(form, R.id.edt_pw, "kick4fun");
		type(form, R.id.edt_pw_confirm, "kick4fun");
		// the id is marked once the server's id check answers
		Host.waitUntil("the id check", () -> ((ImageView) form.findViewById(R.id.imv_id)).getColorFilter() != null
				&& form.findViewById(R.id.txv_id).getVisibility() == View.GONE);
	}

	@Test
	public void facebookTokenLinkedAtSignUpLogsIn() {
		JoinActivity join = (JoinActivity) Host.open(intent(JoinActivity.class)
				.putExtra("access_token", "fb-token-1").putExtra("fb_email", "fan@example.com"));
		fillJoinForm(join, "fan1", "fan@example.com");
		shadowOf(join).clickMenuItem(R.id.actionbar_done);
		Host.waitUntil("the join", () -> join.isDestroyed());
		// Logging out removes the local login, so the login below can succeed only through the
		// token linked at sign-up.
		AppController.getDatabase().logout();

		// result[0] marks success and result[1] failure. The wait ends on either, then the assert
		// requires success.
		boolean[] result = new boolean[2];
		LoginRequest req = new LoginRequest(join.getApplicationContext());
		req.setLoginListener((is_login, continue_process) -> result[is_login ? 0 : 1] = true);
		req.loginByFacebook("fb-token-1");
		Host.waitUntil("the login", () -> result[0] || result[1]);
		assertTrue(result[0]);
		// The stored login id is the one chosen at sign-up, which shows the token reached that
		// account.
		assertEquals("fan1", AppController.getDatabase().isLogin().getLoginId());
	}

	@Test
	public void signUpFormRulesAndTakenEmail() {
		JoinActivity join = (JoinActivity) Host.open(intent(JoinActivity.class));
		View form = join.getWindow().getDecorView();
		type(form, R.id.edt_email, "not-an-email");
		// Each field shows its error as soon as it is typed, before any submit.
		assertEquals(join.getString(R.string.email_form), text(form, R.id.txv_email));
		type(form, R.id.edt_pw, "letters");
		assertEquals(join.getString(R.string.password_form), text(form, R.id.txv_pw));
		type(form, R.id.edt_pw_confirm, "other1");
		assertEquals(join.getString(R.string.password_difference), text(form, R.id.txv_pw_confirm));
		shadowOf(join).clickMenuItem(R.id.actionbar_done);
		Host.step();
		// Pressing done with invalid fields keeps the form on top, with no request made.
		assertEquals(join, Host.top());

		fillJoinForm(join, "newcomer", "ALEX@example.com");
		shadowOf(join).clickMenuItem(R.id.actionbar_done);
		// An email that differs from a taken one only in letter case is still reported as taken.
		Host.waitUntil("the message", () -> join.getString(R.string.exist_email).equals(lastToast()));
		assertEquals(join, Host.top());

		// a password edited after the confirmation matched needs confirming again
		type(form, R.id.edt_pw, "kick4fun2");
		assertEquals(View.VISIBLE, form.findViewById(R.id.txv_pw_confirm).getVisibility());
		type(form, R.id.edt_pw_confirm, "kick4fun2");
		type(form, R.id.edt_email, "newcomer@example.com");
		// The join call itself fails here, so the app shows failed_signup and keeps the form.
		ApiServer.failing.add("auth/join");
		shadowOf(join).clickMenuItem(R.id.actionbar_done);
		Host.waitUntil("the message", () -> join.getString(R.string.failed_signup).equals(lastToast()));
		assertEquals(join, Host.top());
	}
}
