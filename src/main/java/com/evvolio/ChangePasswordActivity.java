/*
 * Lets a signed-in user change their password by entering the current one plus a new one twice.
 * Text watchers on the two new-password fields keep the flags pw_correct and pw_confirm_correct
 * current and tint each field's icon and hint to match. The toolbar's done action sends a request
 * only while both flags are true. The request carries SHA-1 hex digests of the current and new
 * passwords. On a session error it logs in again with the stored session key and resends, and any
 * other failure restores the menu and shows a retry toast.
 */
package com.evvolio;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evvolio.application.AppController;
import com.evvolio.constants.Constants;
import com.evvolio.request.LoginRequest;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends ActionBarActivity{

    ImageView imvCurrentPw;
    ImageView imvNewPw;
    ImageView imvNewAgainPw;
    RelativeLayout relCurrentPw;
    RelativeLayout relNewPw;
    RelativeLayout relNewAgainPw;
    EditText edtCurrentPw;
    EditText edtNewPw;
    EditText edtNewAgainPw;

    TextView txvNewPw;
    TextView txvNewAgainPw;

    /**
     * Tags that tell formCheck, formCorrect and formWrong which field to act on; their values only
     * need to differ from each other.
     */
    private final int PW = 4;
    private final int PW_C = 5;

    /**
     * Both flags start false and change only through formCheck, formCorrect and formWrong, so the
     * done action stays inert until both fields are filled and valid.
     */
    private boolean pw_correct = false;
    private boolean pw_confirm_correct = false;

    /**
     * Matches 4 to 16 characters that include at least one letter and also at least one of the
     * listed symbols or a digit; for example "abc1" passes, while "abcd" and "1234" fail.
     */
    private static final String PASSWORD_PATTERN = "^(?=.*[a-zA-Z]+)(?=.*[!@#$%^*+=-]|.*[0-9]+).{4,16}$";

    private Pattern pattern;
    private Matcher matcher;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the cases handled here, which tells the framework the selection was
        // consumed.
        boolean result = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            case R.id.actionbar_done:
                if(pw_correct&&pw_confirm_correct){
                    // Replaces the done button with a progress view so it cannot be tapped again
                    // mid-request; failedChange rebuilds the menu to bring the button back, and on
                    // success the activity simply finishes.
                    item.setActionView(R.layout.view_actionbar_progress);
                    done();
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar nav = getSupportActionBar();
        nav.setDisplayHomeAsUpEnabled(true);

        imvCurrentPw = (ImageView)findViewById(R.id.imv_current_pw);
        imvNewPw = (ImageView)findViewById(R.id.imv_new_pw);
        imvNewAgainPw = (ImageView)findViewById(R.id.imv_new_again_pw);
        relCurrentPw = (RelativeLayout)findViewById(R.id.rel_current_pw);
        relNewPw = (RelativeLayout)findViewById(R.id.rel_new_pw);
        relNewAgainPw = (RelativeLayout)findViewById(R.id.rel_new_again_pw);
        edtCurrentPw = (EditText)findViewById(R.id.edt_current_pw);
        edtNewPw = (EditText)findViewById(R.id.edt_new_pw);
        edtNewAgainPw = (EditText)findViewById(R.id.edt_new_again_pw);
        txvNewPw = (TextView)findViewById(R.id.txv_new_pw);
        txvNewAgainPw = (TextView)findViewById(R.id.txv_new_again_pw);

        // Every password field gets the same filter, so pasted or typed text with any
        // non-alphanumeric character is dropped.
        edtCurrentPw.setFilters(new InputFilter[]{filterInputCheck});
        edtNewPw.setFilters(new InputFilter[]{filterInputCheck});
        edtNewAgainPw.setFilters(new InputFilter[]{filterInputCheck});

        // Listeners are attached after the filters and view lookups, because the watchers read the
        // other fields and icons.
        setFilter();
    }

    /**
     * Builds a form-encoded POST and hands it to the shared login request queue; the response is
     * JSON whose integer "code" picks the outcome.
     */
    public void done(){
        final String url = Constants.API.AUTH_MODIFY_PW;
        StringRequest req = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject o = new JSONObject(response);
                    // Pretty-prints the response with an indent of 4 spaces.
                    Log.d("change_pw", o.toString(4));
                    // check for success status

                    // code 0 is success
                    if (o.getInt("code") == 0) {


                        finish();

                        // session(cookie) is error
                    }else if ( o.getInt("code") == 500){

                        // Code 500 means the session cookie is no longer valid: log in again with
                        // the stored session key, then resend the whole request. Each further 500
                        // repeats this cycle, and a failed re-login ends in failedChange.
                        LoginRequest req = new LoginRequest(getApplicationContext());
                        req.setLoginListener(new LoginRequest.OnLoginListener() {
                            @Override
                            public void onLogin(boolean is_success, boolean is_team) {
                                if(is_success){
                                    done();
                                }else{
                                    failedChange();
                                }
                            }
                        });
                        req.loginBySessionKey(AppController.getDatabase().getLoginAuthItem().getSessionKey());
                        // other errors
                    }else {
                        failedChange();

                    }
                } catch (JSONException e) {
                    // A response that is not JSON or has no integer "code" is treated as an
                    // ordinary failure.
                    e.printStackTrace();
                    failedChange();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                failedChange();
            }

        }){
            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("org_pw", encryptPassword(edtCurrentPw.getText().toString()));
                params.put("new_pw", encryptPassword(edtNewPw.getText().toString()));

                return params;
            }
        };


        AppController.getInstance().addToRequestQueueLogin(req);
    }

    public void failedChange(){
        // Recreates the options menu, which swaps the progress view set on the done item back for
        // the normal button.
        invalidateOptionsMenu();
        Toast.makeText(this, getResources().getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
    }

    public void setFilter(){

        edtNewPw.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            public void onTextChanged(CharSequence s, int start, int before, int count){
            }

            public void afterTextChanged(Editable s){

                // A change to the new password can make an already typed confirmation match or
                // stop matching, so both fields are checked again. For example, with both fields
                // at "abc1", typing a "2" into the new field leaves the confirmation wrong.
                formCheck(PW,s.toString());
                formCheck(PW_C,edtNewAgainPw.getText().toString());

            }

        });

        edtNewAgainPw.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            public void onTextChanged(CharSequence s, int start, int before, int count){
            }

            public void afterTextChanged(Editable s){

                formCheck(PW_C,s.toString());

            }

        });


        edtCurrentPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    imvCurrentPw.setColorFilter(getResources().getColor(R.color.red));
                }else{
                    imvCurrentPw.setColorFilter(null);
                }
            }
        });

        edtNewPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    imvNewPw.setColorFilter(getResources().getColor(R.color.red));
                }else{
                    // When focus leaves, the yellow warning tint stays only if the text is
                    // non-empty and invalid; an empty or valid field goes back to no tint.
                    if(!pw_correct&&edtNewPw.getText().toString().length()!=0){
                        imvNewPw.setColorFilter(getResources().getColor(R.color.yellow));
                    }else{
                        imvNewPw.setColorFilter(null);
                    }
                }
            }
        });

        edtNewAgainPw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    imvNewAgainPw.setColorFilter(getResources().getColor(R.color.red));
                }else{
                    if(!pw_confirm_correct&&edtNewAgainPw.getText().toString().length()!=0){
                        imvNewAgainPw.setColorFilter(getResources().getColor(R.color.yellow));
                    }else{
                        imvNewAgainPw.setColorFilter(null);
                    }
                }
            }
        });
    }

    /**
     * An empty field clears its icon tint, hides its hint and resets its flag without showing an
     * error. Otherwise the new password is tested against PASSWORD_PATTERN, and the confirmation
     * must equal the current new-password text exactly.
     */
    public void formCheck(int type, String s){

        if(type==PW){
            if(s.length()==0){
                imvNewPw.setColorFilter(null);
                txvNewPw.setVisibility(View.GONE);
                pw_correct = false;
            }else {
                if (PasswordValidate(s)) {
                    formCorrect(type);
                } else {
                    formWrong(type);
                }
            }
        }else if(type==PW_C){
            if(s.length()==0){
                imvNewAgainPw.setColorFilter(null);
                txvNewAgainPw.setVisibility(View.GONE);
                pw_confirm_correct = false;
            }else {
                if (s.equals(edtNewPw.getText().toString())) {
                    formCorrect(type);
                } else {
                    formWrong(type);
                }
            }
        }
    }


    /**
     * Sets the field's flag and hides its hint; the icon gets the same red tint used for a focused
     * field.
     */
    public void formCorrect(int type){
        if(type==PW){
            pw_correct = true;
            imvNewPw.setColorFilter(getResources().getColor(R.color.red));
            txvNewPw.setVisibility(View.GONE);
        }else if(type==PW_C){
            pw_confirm_correct = true;
            imvNewAgainPw.setColorFilter(getResources().getColor(R.color.red));
            txvNewAgainPw.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the field's flag, tints the icon yellow and shows the matching error text: the format
     * rule for the new password, or the mismatch message for the confirmation.
     */
    public void formWrong(int type){
        if(type==PW){
            pw_correct = false;
            imvNewPw.setColorFilter(getResources().getColor(R.color.yellow));
            txvNewPw.setText(getResources().getText(R.string.password_form));
            txvNewPw.setVisibility(View.VISIBLE);
        }else if(type==PW_C){
            pw_confirm_correct = false;
            imvNewAgainPw.setColorFilter(getResources().getColor(R.color.yellow));
            txvNewAgainPw.setText(getResources().getText(R.string.password_difference));
            txvNewAgainPw.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sees only the inserted span. Returning "" discards the whole insertion if any character in
     * it is not an ASCII letter or digit, and null keeps it unchanged. On a deletion the source is
     * empty, which fails the pattern, but replacing it with "" has the same effect, so deleting
     * still works.
     */
    public InputFilter filterInputCheck = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
            if (!ps.matcher(source).matches()) {
                return "";
            }
            return null;
        }
    };

    /**
     * True only for a non-empty string made entirely of ASCII letters and digits, the same test
     * the input filter applies.
     */
    public boolean checkFilter(String s){
        Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
        if (ps.matcher(s).matches()) {
            return true;
        }else{
            return false;
        }

    }

    /**
     * 사용자가 입력한 비밀번호를 SHA-1방식을 이용하여 암호화함.
     *
     * @param password 사용자가 입력한 비밀번호 원문
     * @return SHA-1방식으로 암호화된 비밀번호를 반환함.
     */
    private static String encryptPassword(String password) {
        String sha1 = "";
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-1");
            crypt.reset();
            // Hashes the UTF-8 bytes of the text, so non-ASCII characters add more than one byte
            // each to the digest input.
            crypt.update(password.getBytes("UTF-8"));
            sha1 = byteToHex(crypt.digest());
        }
        catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sha1;
    }

    /**
     * Writes each byte as two lowercase hex digits, with negative bytes taken as unsigned; byte -1
     * becomes "ff" and byte 10 becomes "0a". A 20-byte SHA-1 digest therefore gives 40 characters.
     */
    private static String byteToHex(byte[] hash){
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }

    public boolean PasswordValidate(final String password) {

        // Compiles the pattern again on every call and keeps the result in the fields; matches()
        // requires the whole string to fit, not just a part of it.
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);

        return matcher.matches();
    }



}
