/*
 * Lets a user post a comment on a handbook entry: the entry's game id and name come from static
 * fields on HandbookInfoActivity, and the nickname box is prefilled from the "username" stored in
 * shared preferences. The send button posts the message and refuses a blank one with a toast, and
 * a blank nickname is sent as the anonymous name. A response whose erron is "0" sets RESULT_OK and
 * finishes the screen; any other outcome shows a failure toast and keeps it open. onResume and
 * onPause report the page start and end to the analytics agent.
 */
package com.cyririo.template.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.UProgressDialog;

import org.apache.http.Header;

/**
 * 手册评论
 */
public class CommentHandbookActivity extends BaseActivity {
	private SharedPreferences sp;
	private EditText nickname;
	private EditText message;
	private Button action_dosend;
	private UProgressDialog progressDialog;
	private FrameLayout head_back_btn;
	private TextView head_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commenthand_layout);
		head_title = (TextView)findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		// Uses the static pets_name, so HandbookInfoActivity must have set it before this screen
		// opens.
		head_title.setText(HandbookInfoActivity.pets_name);
		head_back_btn = (FrameLayout)findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		nickname = (EditText)findViewById(R.id.nickname);
		nickname.setTypeface(Typeface.MONOSPACE);
		message = (EditText)findViewById(R.id.message);
		message.setTypeface(Typeface.MONOSPACE);
		sp = getSharedPreferences("APP_CYRIRIO",MODE_PRIVATE);
		String username = sp.getString("username","");
		// The nickname is prefilled only when a non-empty username is stored.
		if(!username.equals("")){
			nickname.setText(username);
		}
		action_dosend = (Button)findViewById(R.id.action_dosend);
		action_dosend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The message is trimmed only for this emptiness check, so input made only of
				// whitespace is refused, but the untrimmed text is what gets sent.
				if(!message.getText().toString().trim().equals("")){
					// A new dialog is created for each send and replaces the field, and both
					// callbacks close that latest instance.
					progressDialog = new UProgressDialog(CommentHandbookActivity.this,"评论提交中,请稍候..");
					progressDialog.show();
					AsyncHttpClient httpClient = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					params.put("gameid", HandbookInfoActivity.comment_game);
					params.put("name", HandbookInfoActivity.pets_name);
					params.put("content", message.getText().toString());
					// The nickname is trimmed only for this check; a non-blank nickname is sent
					// exactly as typed.
					if(nickname.getText().toString().trim().equals("")){
						params.put("username","匿名");
					}else{
						params.put("username", nickname.getText().toString());
					}
					System.out.println(HandbookInfoActivity.comment_game + HandbookInfoActivity.pets_name+nickname.getText().toString() + message.getText().toString());
					httpClient.post("http://api.sample-host.example/index.php?c=api_memo&a=comment", params, new AsyncHttpResponseHandler() {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							if(statusCode==200){
								try {
									String response = new String(responseBody, "UTF-8");
                                    // Strip a leading byte order mark
                                    if (response.startsWith("\uFEFF")) {
                                        response = response.substring(1);
                                    }

                                    // This parse is used only for logging, and the erron check
                                    // reparses the raw text; a parse failure jumps to the catch
                                    // and shows the failure toast.
                                    JSONObject jb = JSONObject.parseObject(response);
									System.out.println(jb.toString());
                                    if(CommonJsonUtil.getErron(response).equals("0")){
										Toast.makeText(CommentHandbookActivity.this, "评论成功..", Toast.LENGTH_SHORT).show();
										// RESULT_OK tells the calling screen that a comment was
										// added.
										setResult(Activity.RESULT_OK);
										finish();
									}else{
										Toast.makeText(CommentHandbookActivity.this, "评论失败,请重试..", Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(CommentHandbookActivity.this, "评论失败,请重试..", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(CommentHandbookActivity.this, "评论失败,请重试..", Toast.LENGTH_SHORT).show();
							}
							// The dialog is closed after every outcome of the success callback.
							if(progressDialog.isShowing()){
								progressDialog.dismiss();
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {
							Toast.makeText(CommentHandbookActivity.this, "评论失败,请重试..", Toast.LENGTH_SHORT).show();
							if(progressDialog.isShowing()){
								progressDialog.dismiss();
							}
						}
					});
				}else{
					Toast.makeText(CommentHandbookActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page start and session resume are paired with the matching end and pause calls in
		// onPause.
		MobclickAgent.onPageStart("CommentHandbookActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CommentHandbookActivity");
		MobclickAgent.onPause(this);
	}
}
