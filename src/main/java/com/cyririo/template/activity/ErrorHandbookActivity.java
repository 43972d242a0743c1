/*
 * A correction form that posts a user's report about the current handbook page to a feedback
 * endpoint. The page URL it shows and sends comes from HandbookInfoActivity.pets_url. The game id
 * comes from HandbookInfoActivity.comment_game and the user id from HomeFragmentActivity.uid.
 * Those static fields must be set before this screen opens. A progress dialog covers the
 * asynchronous POST and is dismissed in both callbacks. The screen closes only when the server's
 * erron field is "0".
 */
package com.cyririo.template.activity;

import android.content.SharedPreferences;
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
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.views.UProgressDialog;

import org.apache.http.Header;

public class ErrorHandbookActivity extends BaseActivity{
	
	private FrameLayout head_back_btn ;
	private TextView head_title,urlname;
	private EditText nickname,message;
	private Button action_dosend;
	
	private UProgressDialog progressDialog ;
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_errorhand_layout);
		
		nickname	=	(EditText) findViewById(R.id.nickname);
		nickname.setTypeface(Typeface.MONOSPACE);
		
		urlname				=	(TextView) findViewById(R.id.urlname);
		urlname.setTypeface(Typeface.MONOSPACE);
		// The displayed URL is read back from this view at send time, so whatever is shown here is
		// exactly what gets posted as "url".
		urlname.setText(HandbookInfoActivity.pets_url);
		
		message		=	(EditText) findViewById(R.id.message);
		message.setTypeface(Typeface.MONOSPACE);
		
		head_title	=	(TextView)findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("纠错");
		//返回
		head_back_btn		=	(FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new	View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ErrorHandbookActivity.this.finish();
			}
		});
		
		
		sp					=	getSharedPreferences("APP_CYRIRIO", MODE_PRIVATE);
		// An empty default means no stored username, and the nickname field is then left for
		// manual entry.
		String username		=	sp.getString("username", "");
		if(!username.equals("")){
			nickname.setText(username);
		}
		
		//提示
		progressDialog	=	new UProgressDialog(this, "纠错提交中,请稍候..");

		action_dosend			=	(Button) findViewById(R.id.action_dosend);
		action_dosend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty here, but the trim is only for the check:
				// the untrimmed text is what gets posted.
				if(message.getText().toString().trim().equals("")){
					Toast.makeText(ErrorHandbookActivity.this, "请输入纠错信息", Toast.LENGTH_SHORT).show();
				}else{
					// The dialog is shown before the request starts; onSuccess and onFailure below
					// both dismiss it, so every outcome clears it.
					progressDialog.show();
					AsyncHttpClient httpClient	=	new AsyncHttpClient();
					RequestParams params		=	new RequestParams();
					// Game id and uid are read from static fields at click time, not when the
					// screen was created.
					params.put("gameid", HandbookInfoActivity.comment_game);
					params.put("url", urlname.getText().toString());
					params.put("username", nickname.getText().toString());
					params.put("uid", HomeFragmentActivity.uid);
					params.put("message", message.getText().toString());
					httpClient.post("http://api.sample-portal.example/index.php?c=api_feedback&a=post"
							, params, new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										byte[] responseBody) {
									System.out.println(statusCode);
									// Only exactly 200 is parsed; any other status delivered to
									// onSuccess shows the generic failure toast.
									if(statusCode==200){
										try {
											String response	=	new String(responseBody,"UTF-8");
											// Drop a leading byte-order mark so the JSON helpers
											// see the opening brace as the first character.
											if (response.startsWith("\ufeff")) {
											    response = response.substring(1);
											}
											String erron	=	CommonJsonUtil.getErron(response);
											String msg		=	CommonJsonUtil.getMsg(response);
											// The server's msg is shown whatever erron is, but
											// only "0" finishes the screen, so the user keeps
											// their text to retry.
											Toast.makeText(ErrorHandbookActivity.this, msg, Toast.LENGTH_SHORT).show();
											if(erron.equals("0")){
												ErrorHandbookActivity.this.finish();
											}
										} catch (Exception e) {
											// Any exception from decoding the body or from the
											// JSON helpers lands here.
											Toast.makeText(ErrorHandbookActivity.this, "提交失败，请重试..", Toast.LENGTH_SHORT).show();
										}
									}else{
										Toast.makeText(ErrorHandbookActivity.this, "提交失败，请重试..", Toast.LENGTH_SHORT).show();
									}
									if(progressDialog.isShowing()){
										progressDialog.dismiss();
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									Toast.makeText(ErrorHandbookActivity.this, "提交失败，请重试..", Toast.LENGTH_SHORT).show();
									if(progressDialog.isShowing()){
										progressDialog.dismiss();
									}
								}
							});
				}
			}
		});
	}

	

}
