package com.evvolio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evvolio.request.LoginRequest;

/**
 * Logs in by id and password, or starts the sign-up. A member goes on to the main screen, an
 * account without one to the team screen.
 */
public class LoginActivity extends Activity {
	public static final int REQUEST_JOIN = 1;

	EditText edtId;
	EditText edtPw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		edtId = (EditText) findViewById(R.id.edt_id);
		edtPw = (EditText) findViewById(R.id.edt_pw);

		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginRequest req = new LoginRequest(LoginActivity.this);
				req.setLoginListener(new LoginRequest.OnLoginListener() {
					@Override
					public void onLogin(boolean is_login, boolean continue_process) {
						if (!is_login) {
							Toast.makeText(LoginActivity.this, R.string.failed_login, Toast.LENGTH_SHORT).show();
						} else {
							next(continue_process ? MainActivity.class : TeamActivity.class);
						}
					}
				});
				req.loginById(edtId.getText().toString(), JoinActivity.encryptPassword(edtPw.getText().toString()));
			}
		});

		findViewById(R.id.btn_join).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(LoginActivity.this, JoinActivity.class), REQUEST_JOIN);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_JOIN && resultCode == RESULT_OK) {
			next(TeamActivity.class);
		}
	}

	private void next(Class<?> screen) {
		startActivity(new Intent(this, screen));
		finish();
	}
}
