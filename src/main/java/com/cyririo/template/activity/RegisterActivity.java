/*
 * Collects a username, email and password, checks them locally, and posts them to the registration
 * endpoint. The click handler stops at the first failing check and shows a toast; only when all
 * checks pass does it show a progress dialog and send the request. On a 200 reply the server's
 * message is always shown. The screen closes only when the returned code is "0"; otherwise the
 * form stays filled for another try. Resume and pause report page timing to the analytics agent.
 */
package com.cyririo.template.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.UProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class RegisterActivity extends BaseActivity {

    private TextView head_title;
    private FrameLayout head_back_btn;

    private Button action_doreg;
    private EditText username;
    private EditText email;
    private EditText password;

    /**
     * The client and params are rebuilt on every valid click; these fields hold only the latest
     * request's objects.
     */
    private AsyncHttpClient httpClient;
    private RequestParams params;

    /**
     * Parsed from the latest reply; an erron of "0" marks a completed registration.
     */
    private String response;
    private String msg;
    private String erron;

    /**
     * Created anew for each submission, so the callbacks dismiss the dialog that belongs to the
     * most recent click.
     */
    private UProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_layout);

        head_title=(TextView) findViewById(R.id.head_title);
        head_title.setTypeface(Typeface.MONOSPACE);
        head_title.setText("帐号注册");

        head_back_btn=(FrameLayout) findViewById(R.id.head_back_btn);
        head_back_btn.setOnClickListener(new FrameLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        action_doreg=(Button) findViewById(R.id.action_doreg);

        username=(EditText) findViewById(R.id.username);
        username.setTypeface(Typeface.MONOSPACE);

        email=(EditText) findViewById(R.id.email);
        email.setTypeface(Typeface.MONOSPACE);

        password=(EditText) findViewById(R.id.password);
        password.setTypeface(Typeface.MONOSPACE);

        action_doreg.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and only the first failure is reported. Emptiness is an
                // exact match against the empty string, and the length rule counts characters:
                // "abc12" (5) is rejected and "abc123" (6) passes.
                if(username.getText().toString().equals("")){
                    Toast.makeText(RegisterActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
                }else if(email.getText().toString().equals("")){
                    Toast.makeText(RegisterActivity.this,"请输入Email邮箱",Toast.LENGTH_SHORT).show();
                }else if(password.getText().toString().equals("")){
                    Toast.makeText(RegisterActivity.this,"请输入密码",Toast.LENGTH_SHORT).show();
                }else if(password.getText().toString().length()<6){
                    Toast.makeText(RegisterActivity.this,"密码长度不小于6位",Toast.LENGTH_SHORT).show();
                }else{
                    progressDialog=new UProgressDialog(RegisterActivity.this, "正在注册..");
                    progressDialog.show();
                    httpClient = new AsyncHttpClient();
                    String url = "https://api.bbs.portal.example/register.php";
                    Map<String, String> map = new HashMap<>();
                    map.put("email", email.getText().toString());
                    map.put("username", username.getText().toString());
                    map.put("password", password.getText().toString());
                    // The confirmation field is filled from the same input, so the two values the
                    // server receives always match.
                    map.put("password2", password.getText().toString());
                    params = new RequestParams(map);
                    httpClient.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            System.out.println("onSuccess-->"+statusCode);
                            if(statusCode==200){
                                try {
                                    // Decoded as UTF-8, with any leading byte-order mark removed,
                                    // before the code and message are read from it.
                                    response=new String(responseBody,"UTF-8");
                                    if (response.startsWith("\uFEFF")) {
                                        response = response.substring(1);
                                    }
                                    System.out.println("response-->"+response);

                                    erron=CommonJsonUtil.getErron(response);
                                    msg=CommonJsonUtil.getMsg(response);

                                    // The server message is shown before the code is checked, so
                                    // it appears on both success and refusal.
                                    Toast.makeText(RegisterActivity.this,""+msg,Toast.LENGTH_SHORT).show();

                                    if(erron.equals("0")){
                                        // Only a zero code closes the screen; the check below
                                        // dismisses the dialog whether or not the screen closes.
                                        RegisterActivity.this.finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A decoding or parsing exception falls back to a generic busy
                                    // message.
                                    Toast.makeText(RegisterActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
                                    if(progressDialog.isShowing()){
                                        progressDialog.dismiss();
                                    }
                                }
                            }else{
                                Toast.makeText(RegisterActivity.this, "网络繁忙，请稍后再试哟~", Toast.LENGTH_SHORT).show();
                            }
                            if(progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            System.out.println("onFailure-->"+statusCode);
                            Toast.makeText(RegisterActivity.this,"网络繁忙，请稍后再试哟~",Toast.LENGTH_SHORT).show();
                            if(progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here pairs with the page end in onPause under the same name, so the analytics
        // agent can time this screen.
        MobclickAgent.onPageStart("RegisterActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegisterActivity");
        MobclickAgent.onPause(this);
    }
}
