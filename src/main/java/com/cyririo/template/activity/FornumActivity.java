/*
 * loadThread fetches a thread, showThread turns its posts into row maps, and FornumAdapter gets
 * those rows together with the reply field. The public statics are shared with the adapter and the
 * header. showThread resets the reply target to the thread, and reply sends whatever target the
 * statics hold when the button is pressed. A successful reply sets replied and reloads, and the
 * reloaded list is scrolled to its end. finish compares the like counts as loaded with the statics
 * to decide the result.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.adapter.FornumAdapter;
import com.cyririo.template.utils.CommonJsonUtil;
import com.cyririo.template.utils.CommonUtils;
import com.cyririo.template.views.UProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * A thread (extras title and tid): its first post and floors from viewThread, listed by FornumAdapter
 * (row 0 the first post, through FornumHeaderView). The reply field sends a reply to the thread, or
 * to the floor whose reply button was tapped, as the reply statics say; logged out, it leads to the
 * log-in. Closing it returns RESULT_OK when a reply, a like or a dislike changed the thread.
 */
public class FornumActivity extends BaseActivity {

	/** 0: the reply is to the thread; 1: to a floor, quoting its author, date and text. */
	public static int replytype = 0;
	/**
	 * The quoted floor's author, text and date, sent with a reply. showThread sets all three to
	 * empty strings.
	 */
	public static String replyauthor = "";
	public static String replymessage = "";
	public static String replydate = "";
	/** The user the reply is to: the thread's or the floor's author. */
	public static String noticetoUid = "";
	/** The thread's like and dislike counts, shown and counted up by FornumHeaderView. */
	public static String recommend_add = "0";
	public static String recommend_sub = "0";

	private String tid;
	private ListView listview;
	private EditText postmessage;
	/**
	 * The counts as last loaded. finish compares them with recommend_add and recommend_sub, so a
	 * count changed through the header shows up as a difference.
	 */
	private String loadedAdd;
	private String loadedSub;
	/**
	 * Set after a successful reply and never cleared. It makes later reloads scroll to the end and
	 * makes finish return RESULT_OK.
	 */
	private boolean replied;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fornum_layout);
		tid = getIntent().getStringExtra("tid");
		// The baseline starts as a copy of the statics. If loading fails, finish then sees a
		// change only when the counts are altered on this screen.
		loadedAdd = recommend_add;
		loadedSub = recommend_sub;

		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText(getIntent().getStringExtra("title"));
		FrameLayout head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listview = (ListView) findViewById(R.id.listview);
		postmessage = (EditText) findViewById(R.id.postmessage);
		postmessage.setTypeface(Typeface.MONOSPACE);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When logged out, the tap only opens the log-in screen and the typed text stays.
				// After a successful log-in, hasLogin is true and the next tap sends it.
				if (!HomeFragmentActivity.hasLogin) {
					startActivity(new Intent(FornumActivity.this, LoginActivity.class));
				} else if (postmessage.getText().toString().trim().equals("")) {
					Toast.makeText(FornumActivity.this, "回复内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					reply(postmessage.getText().toString());
				}
			}
		});
		loadThread();
	}

	private void loadThread() {
		final UProgressDialog progressDialog = new UProgressDialog(this, "正在加载..");
		progressDialog.show();
		RequestParams params = new RequestParams();
		// viewThread is sent only the tid, with no token.
		params.put("tid", tid);
		new AsyncHttpClient().post("http://api.board.example/index.php?m=forum&c=forumThread&a=viewThread", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						progressDialog.dismiss();
						try {
							String response = CommonUtils.getResponse(responseBody);
							// Any erron other than "0" shows the server's msg and leaves the list
							// as it was.
							if (!CommonJsonUtil.getErron(response).equals("0")) {
								Toast.makeText(FornumActivity.this, CommonJsonUtil.getMsg(response), Toast.LENGTH_SHORT).show();
								return;
							}
							// Exceptions thrown in showThread also reach the catch below, with its
							// load-failure toast. This covers a missing data or postlist, and an
							// empty postlist, where rows.get(0) throws.
							showThread(JSONObject.parseObject(response).getJSONObject("data"));
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(FornumActivity.this, "加载失败，请稍候重试..", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						progressDialog.dismiss();
						Toast.makeText(FornumActivity.this, "网络异常，请稍候重试..", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/** Lists the thread's posts as the rows FornumAdapter reads; the reply goes to the thread until a reply button is tapped. */
	private void showThread(JSONObject thread) {
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		JSONArray posts = thread.getJSONArray("postlist");
		for (int i = 0; i < posts.size(); i++) {
			JSONObject post = posts.getJSONObject(i);
			HashMap<String, Object> row = new HashMap<String, Object>();
			// These fields are copied as strings. A field the post lacks becomes null in the row.
			for (String field : new String[] { "author", "authorid", "avatarUrl", "level", "floor", "dateline" }) {
				row.put(field, post.getString(field));
			}
			// pieces reads each list's size, so all three arrays must be present in every post.
			row.put("message", pieces(post.getJSONArray("message")));
			row.put("attachments", pieces(post.getJSONArray("attachments")));
			row.put("block", pieces(post.getJSONArray("block")));
			rows.add(row);
		}
		// Only row 0 carries the thread's title and tid, for the header view that draws the first
		// post.
		rows.get(0).put("title", thread.getString("subject"));
		rows.get(0).put("tid", tid);
		// The fresh counts become both the shown values and the new baseline. A reload after a
		// reply therefore does not count as a like change by itself.
		recommend_add = loadedAdd = thread.getString("recommend_add");
		recommend_sub = loadedSub = thread.getString("recommend_sub");
		replytype = 0;
		replyauthor = "";
		replymessage = "";
		replydate = "";
		// The default reply target is the author of row 0, the first post.
		noticetoUid = rows.get(0).get("authorid").toString();
		postmessage.setHint(R.string.fornum_reply_hint);
		listview.setAdapter(new FornumAdapter(this, rows, postmessage));
		if (replied) {
			// Only after a reply is the reloaded list scrolled to its last row. The first load
			// stays at the top.
			listview.setSelection(rows.size() - 1);
		}
	}

	/**
	 * Copies each object in the array into a map of string values, field by field. Nested values
	 * become their JSON text through getString. An empty array gives an empty list.
	 */
	private static ArrayList<Map<String, String>> pieces(JSONArray array) {
		ArrayList<Map<String, String>> pieces = new ArrayList<Map<String, String>>();
		for (int i = 0; i < array.size(); i++) {
			Map<String, String> piece = new HashMap<String, String>();
			for (String key : array.getJSONObject(i).keySet()) {
				piece.put(key, array.getJSONObject(i).getString(key));
			}
			pieces.add(piece);
		}
		return pieces;
	}

	private void reply(String message) {
		final UProgressDialog progressDialog = new UProgressDialog(this, "正在回复..");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("token", HomeFragmentActivity.token);
		params.put("tid", tid);
		params.put("message", message);
		// Every reply static is sent as it stands. A floor reply carries the quote the adapter
		// set; a thread reply sends replytype 0 and empty quote fields.
		params.put("replytype", String.valueOf(replytype));
		params.put("replyauthor", replyauthor);
		params.put("replymessage", replymessage);
		params.put("replydate", replydate);
		params.put("noticetouid", noticetoUid);
		new AsyncHttpClient().post("https://api.board.example/index.php?m=forum&c=forumThread&a=reply", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						progressDialog.dismiss();
						try {
							String response = CommonUtils.getResponse(responseBody);
							Toast.makeText(FornumActivity.this, CommonJsonUtil.getMsg(response), Toast.LENGTH_SHORT).show();
							if (CommonJsonUtil.getErron(response).equals("0")) {
								// Only an accepted reply clears the field and reloads. On an error
								// code the text stays, ready to be sent again.
								replied = true;
								postmessage.setText("");
								loadThread();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(FornumActivity.this, "回复失败，请稍候重试..", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						progressDialog.dismiss();
						Toast.makeText(FornumActivity.this, "网络异常，请稍候重试..", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void finish() {
		// the forum section reloads its lists on RESULT_OK (CommunityInfoFragment, request code 7)
		if (replied || !recommend_add.equals(loadedAdd) || !recommend_sub.equals(loadedSub)) {
			// With no change no result is set, so the caller gets RESULT_CANCELED and keeps its
			// lists.
			setResult(RESULT_OK);
		}
		super.finish();
	}
}
