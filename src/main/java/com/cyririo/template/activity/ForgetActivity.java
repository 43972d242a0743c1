/*
 * A password recovery screen that posts the entered email to the forget endpoint and reports the
 * result in a toast. An erron of "0" shows a fixed success message. Any other erron shows the
 * server's msg. The screen stays open in every case, so the user leaves with the back button.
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
import com.cyririo.template.BaseActivity;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.UProgressDialog;

import org.apache.http.Header;

public class ForgetActivity extends BaseActivity{
	private FrameLayout head_back_btn ;
	
	private TextView head_title;
	
	Button			action_dologin;
	EditText email ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_layout);
		head_title	=	(TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("找回密码");
		
		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ForgetActivity.this.finish();
			}
		});
		
		email	=	(EditText) findViewById(R.id.email);
		email.setTypeface(Typeface.MONOSPACE);
		
		action_dologin					=	(Button) findViewById(R.id.action_dologin);
		action_dologin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a completely empty field is rejected; spaces or malformed addresses are
				// sent as typed.
				if(email.getText().toString().equals("")){
					Toast.makeText(ForgetActivity.this, "请输入 Email", Toast.LENGTH_SHORT).show();
				}else{
					forget(email.getText().toString());
				}
			}
		});
	}

	private void forget(String email){
		// Each call creates its own dialog, held final so the callbacks dismiss the exact one this
		// request opened.
		final UProgressDialog dialog	=	new UProgressDialog(this, "正在发送邮件..");
		dialog.show();
		AsyncHttpClient httpClient	=	new AsyncHttpClient();
		RequestParams params		=	new RequestParams();
		params.put("email", email);
		httpClient.post("http://api.sample-portal.example/user/forget/escn", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only exactly 200 is parsed; other statuses reaching onSuccess get the busy
				// message.
				if(statusCode==200){
					try {
						String response	=	CommonUtils.getResponse(responseBody);
						System.out.println("forget-->"+response);
						String erron	=	CommonJsonUtil.getErron(response);
						String msg	=	CommonJsonUtil.getMsg(response);
						if(erron.equals("0")){
							Toast.makeText(ForgetActivity.this, "修改密码邮件发送成功。", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(ForgetActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// Exceptions from reading the body or from the JSON helpers end here with
						// a network error toast.
						e.printStackTrace();
						Toast.makeText(ForgetActivity.this, "网络异常，请稍候重试..", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(ForgetActivity.this, "服务器繁忙，请稍候重试..", Toast.LENGTH_SHORT).show();
				}
				// Guarded dismissal runs after every branch above, so the dialog clears whether
				// parsing succeeded or not.
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				Toast.makeText(ForgetActivity.this, "网络繁忙，请稍候重试..", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
