/*
 * Sends the trimmed account and untrimmed password as a TaskOrMethod_Login task through
 * DataLoader; a JSONObject result is kept as the session, broadcast locally and closes the screen,
 * and an Error's message goes to the text line and a toast.
 */
package com.stubs.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.http.DataLoader;
import com.common.http.TaskListener;
import com.common.http.TaskType;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Stand-in for the campus app's sign-in service: account and password, checked by the school's server;
 * on success the session is kept and "LoginStateChange" goes out.
 */
public class SignInActivity extends Activity implements TaskListener {

    EditText mAccount;
    EditText mPassword;
    TextView mMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("登录");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        mAccount = new EditText(this);
        mAccount.setHint("账号");
        mPassword = new EditText(this);
        mPassword.setHint("密码");
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button button = new Button(this);
        button.setText("登录");
        mMessage = new TextView(this);
        layout.addView(mAccount);
        layout.addView(mPassword);
        layout.addView(button);
        layout.addView(mMessage);
        setContentView(layout);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("account", mAccount.getText().toString().trim());
                params.put("password", mPassword.getText().toString());
                DataLoader.getInstance().startTaskForResult(TaskType.TaskOrMethod_Login, params, SignInActivity.this);
            }
        });
    }

    @Override
    public void taskStarted(TaskType type) {
        mMessage.setText("正在登录…");
    }

    @Override
    public void taskFinished(TaskType type, Object result, boolean isSuccess) {
        if (result instanceof JSONObject) {
            DataLoader.getInstance().keepSession(this, (JSONObject) result);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("LoginStateChange"));
            finish();
        } else if (result instanceof Error) {
            mMessage.setText(((Error) result).getMessage());
            Toast.makeText(this, ((Error) result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
