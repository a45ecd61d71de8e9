package com.evvolio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.evvolio.application.AppController;

/**
 * Settings: change the password, or sign out, which ends with the "is_signout" result extra.
 */
public class SettingActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		findViewById(R.id.txv_change_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, ChangePasswordActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.zoom_out_exit);
			}
		});

		findViewById(R.id.txv_sign_out).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppController.getDatabase().logout();
				Intent intent = new Intent();
				intent.putExtra("is_signout", true);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
