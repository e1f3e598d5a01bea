/*
 * Signs a user in by posting the typed phone number and code, plus the device's machine code, as a
 * form to the login address. The answer decides what follows. The request runs on OkHttp's
 * background thread, so every screen change goes back through runOnUiThread. On success the
 * answer's JSON becomes the app-wide MyApplication.users, the number is saved for the next launch,
 * and the main screen replaces this one. PreferencesUtil has to be initialised in onCreate before
 * the saved number can be read back into the field.
 */
package com.mitaro.aidoor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mitaro.aidoor.service.MyApplication;
import com.mitaro.aidoor.utils.PreferencesUtil;
import com.mitaro.aidoor.utils.UtilConstants;
import com.mitaro.aidoor.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 登录: 手机号码和验证码交给服务器核对, 答复"0"为拒绝, 否则答复就是用户信息
 */
public class LoginActivity extends AppCompatActivity {
    private EditText telEt, codeEt;
    private OkHttpClient client = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        PreferencesUtil.initPrefs(this);
        telEt = (EditText) findViewById(R.id.tel);
        codeEt = (EditText) findViewById(R.id.code);
        telEt.setText(PreferencesUtil.getString("tel"));
        Button loginbtn = (Button) findViewById(R.id.btn_ok);
        loginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    public void login() {
        final String tel = telEt.getText().toString().trim();
        String code = codeEt.getText().toString().trim();
        // Only an empty number is refused here; an empty code is still sent and left to the server
        // to judge.
        if ("".equals(tel)) {
            Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestBody body = new FormBody.Builder()
                .add("tel", tel).add("code", code).add("mcode", Utils.getMachineCode(getContentResolver()))
                .build();
        Request request = new Request.Builder().post(body).url(UtilConstants.LOUYU_LOGIN_URL).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showToast("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once and trimmed, so an answer of "0" with surrounding
                // whitespace or a trailing newline still counts as a refusal.
                String result = response.body().string().trim();
                if ("0".equals(result)) {
                    showToast("手机号码或验证码错误");
                    return;
                }
                try {
                    // Any answer other than "0" that does not parse as a JSON object throws here
                    // and ends in the 登录失败 toast.
                    final JSONObject user = new JSONObject(result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The user and number are stored only after the answer has parsed, and
                            // before NewMainActivity is started; finish then takes the login
                            // screen off the back stack.
                            MyApplication.users = user;
                            PreferencesUtil.putString("tel", tel);
                            startActivity(new Intent(getBaseContext(), NewMainActivity.class));
                            finish();
                        }
                    });
                } catch (Exception e) {
                    showToast("登录失败");
                }
            }
        });
    }

    /**
     * OkHttp calls back on a worker thread and a toast must be shown on the UI thread, so each
     * message is posted there.
     */
    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
