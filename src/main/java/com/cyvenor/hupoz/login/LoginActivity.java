/*
 * Signs in with email and password and stores the returned profile locally. The login label first
 * runs checkRegisterInfo, which copies both fields into emailString and passwordString, and only
 * then starts LoginTask, which reads those strings on a background thread. LoginTask posts them to
 * the server, turns the response into a status code and, on success, saves a UserInfo to SQLite;
 * onPostExecute maps the code to a toast, a log line or RESULT_OK. The register label instead ends
 * the screen with RESULT_CANCELED.
 */
package com.cyvenor.hupoz.login;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cyvenor.hupoz.HttpManagerClass;
import cyvenor.hupoz.R;
import cyvenor.hupoz.ResultFromServer;
import cyvenor.hupoz.SQLiteManager;
import cyvenor.hupoz.UserInfo;

public class LoginActivity extends Activity {
    private EditText emailEditText, passwordEditText;
    private TextView dengRuTextView, zhuCeTextView;
    private ProgressBar progressBar;
    private String emailString, passwordString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_page);
        resourseMap();
    }

    private final void resourseMap() {
        emailEditText = (EditText) findViewById(R.id.emailEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        dengRuTextView = (TextView) findViewById(R.id.dengRuTextView);
        zhuCeTextView = (TextView) findViewById(R.id.zhuCeTextView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        dengRuTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Validation must come first because it fills the strings the task sends; an empty
                // field shows a toast and no request starts.
                if (checkRegisterInfo()) {
                    new LoginTask().execute();
                }
            }
        });

        zhuCeTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ends with RESULT_CANCELED, which the caller can tell apart from the RESULT_OK
                // set after a successful login.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish plays the same exit transition.
        overridePendingTransition(R.anim.enter_fade_up,
                R.anim.exit_from_right_animation);
    }

    /**
     * 检查注册信息的合法性 true:信息合格 false：信息不合格
     */
    private final boolean checkRegisterInfo() {
        // Only empty text is rejected; whitespace or a malformed email passes through to the
        // server.
        emailString = emailEditText.getText().toString();
        passwordString = passwordEditText.getText().toString();
        if (TextUtils.isEmpty(emailString)) {
            Toast.makeText(this, "email不能为空！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(passwordString)) {
            Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    class LoginTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A hidden label can't be tapped, so no second LoginTask starts while the request
            // runs; onPostExecute shows it again.
            dengRuTextView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Map<String, Object> tempMap = new HashMap<String, Object>();
            tempMap.put("email", emailString);
            tempMap.put("password", passwordString);
            ResultFromServer resultFromServer = HttpManagerClass.postHttp(
                    tempMap, "login", "https://www.sample-server.example/mobile/login");
            // Status codes: 3 for a non-200 connection, 1 for success after the profile is stored,
            // 4 for a JSON read error, otherwise the server's dataStatus as is.
            if (resultFromServer.connectStatus != 200) {
                return new Integer(3);
            }
            if (resultFromServer.dataStatus == 1) {
                // 这里需要把userInfo数据存入SQLite
                JSONObject tempJsonObject = null;
                try {

                    // Every key read below must be present with the right type; one missing key
                    // throws JSONException and nothing is saved.
                    tempJsonObject = resultFromServer.resultJsonObject;
                    UserInfo userInfo = new UserInfo();
                    userInfo.idInServer = tempJsonObject
                            .getInt("id");
                    userInfo.campusId = tempJsonObject
                            .getInt("campus_id");
                    userInfo.sex = tempJsonObject.getInt("sex");
                    userInfo.registerDate = tempJsonObject
                            .getLong("register_date");
                    userInfo.email = tempJsonObject
                            .getString("email");
                    userInfo.userName = tempJsonObject
                            .getString("user_name");
                    userInfo.avatarUrl = tempJsonObject
                            .getString("avatar_url");
                    userInfo.interests = tempJsonObject
                            .getString("interests");
                    userInfo.collegeId = tempJsonObject
                            .getInt("college_id");
                    userInfo.campusName = tempJsonObject
                            .getString("campus_name");
                    userInfo.collegeName = tempJsonObject
                            .getString("college_name");
                    userInfo.album1 = tempJsonObject
                            .getString("avatar_1");
                    userInfo.album2 = tempJsonObject
                            .getString("avatar_2");
                    userInfo.album3 = tempJsonObject
                            .getString("avatar_3");
                    userInfo.statu = tempJsonObject
                            .getString("statu");
                    // The password comes from the typed field, not the response, and is stored
                    // with the profile.
                    userInfo.passWord = passwordString;
                    (new SQLiteManager(LoginActivity.this))
                            .insertUserInfoTable(userInfo);
                    return new Integer(1);
                } catch (JSONException e) {
                    return new Integer(4);
                }
            }
            // Reached only when dataStatus isn't 1; 0 shows the wrong-credentials toast, other
            // values fall to the default log.
            return new Integer(resultFromServer.dataStatus);
        }

        @Override
        protected void onPostExecute(Integer state) {
            super.onPostExecute(state);
            dengRuTextView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // Label and progress bar are restored before the code is handled; only code 1 closes
            // the screen.
            switch (state) {
            case 0:
                Toast.makeText(LoginActivity.this, "用户名或密码错误！",
                        Toast.LENGTH_SHORT).show();
                break;
            case 1:
                setResult(RESULT_OK);
                finish();
                break;
            case 3:
                Toast.makeText(LoginActivity.this, "服务器连接失败！",
                        Toast.LENGTH_SHORT).show();
                break;
            case 4:
                // A JSON read error is only logged; the user sees no toast.
                Log.v("登陆页面", "保存用户信息时，JSON字符窜读取错误！");
                break;
            default:
                Log.v("登陆页面", "服务器返回的state错误！");
                break;
            }
        }

    }

}
