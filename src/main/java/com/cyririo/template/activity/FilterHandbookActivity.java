/*
 * A filter picker for one filter group of the handbook list. The group index arrives as the string
 * extra "selec". The group's categories come from HandbookInfoActivity.mList and its current
 * selections from HandbookInfoActivity.saveList. Each selection is a "position;value" string. They
 * are grouped per category position into comma-joined strings, and FilterListAdapter receives the
 * categories, the raw selections and these grouped strings. Confirming returns the adapter's
 * choice list under "list" with RESULT_OK. An empty choice keeps the screen open with a toast.
 */
package com.cyririo.template.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.moegr.escn.R;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.adapter.FilterListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FilterHandbookActivity extends BaseActivity {
	
	private FrameLayout head_back_btn,head_action_btn;
	private TextView head_text_action,head_title;// 标题头
	
	private ListView filter_list;
	private FilterListAdapter mAdapter;
	
	private int selected;
	
	private ArrayList<String> saveList;
	
	private List<HashMap<String, Object>> mList;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be a numeric String; a missing or non-numeric value makes parseInt throw
		// before the layout is set.
		selected = Integer.parseInt(getIntent().getStringExtra("selec"));
		//当前已选中的筛选条件(即以;分局的数字)
		ArrayList<String> tempList = HandbookInfoActivity.saveList.get(selected);
		
		mList = HandbookInfoActivity.mList;
		
		ArrayList<HashMap<String, Object>>  cateList = (ArrayList<HashMap<String, Object>>)mList.get(selected).get("cate");
		// After splitting, index 0 is the category position and index 1 the value; an entry with
		// no ";" has one element and makes the [1] access below throw.
		String[][] spliStr = new String[tempList.size()][];
		for (int j = 0; j < tempList.size(); j++) {
			spliStr[j] = tempList.get(j).split(";");
		}
		// Bubble sort on the position text as strings, so "10" orders before "2"; equal positions
		// are never swapped, so entries for one position keep their original order.
		for (int j = 0; j < spliStr.length; j++) {
			for (int i = 0; i < spliStr.length - 1; i++) {
				if (spliStr[i][0].compareTo(spliStr[i + 1][0]) > 0) {
					String[] ss = spliStr[i];
					spliStr[i] = spliStr[i + 1];
					spliStr[i + 1] = ss;
				}
			}
		}
		// Example with three categories and selections "0;a", "2;b", "0;c": value becomes ["a,c,",
		// "", "b,"]. Non-empty strings end with a comma, and positions at or beyond
		// cateList.size() are dropped.
		String[] value = new String[cateList.size()];
		for (int j = 0; j < cateList.size(); j++) {
			value[j] = "";
			for(int i=0;i<spliStr.length;i++){
				int position = Integer.parseInt(spliStr[i][0]);
				if(position==j){
					value[j] = value[j] + spliStr[i][1] + ",";
				}
			}
		}
		saveList = new ArrayList<String>();
		for(int i=0;i<value.length;i++){
			saveList.add(value[i]);
		}
		
		System.out.println("filterList-->" + saveList);
		System.out.println("mList-->" + mList);
		
		setContentView(R.layout.activity_filterhandbook_layout);
		
		filter_list		=	(ListView)findViewById(R.id.filter_list);
		
		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FilterHandbookActivity.this.finish();
			}
		});
		head_title	=	(TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("筛选");
		head_action_btn	=	(FrameLayout) findViewById(R.id.head_action_btn);
		head_text_action	=	(TextView) findViewById(R.id.head_text_action);
		head_text_action.setTypeface(Typeface.MONOSPACE);
		
		
		head_action_btn.setVisibility(View.VISIBLE);
		head_text_action.setText("确定");
		head_action_btn.setOnClickListener(new	View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mAdapter is assigned later in onCreate, before any click can be delivered, so it
				// is set when this runs.
				ArrayList<String> choicelist	=	mAdapter.getChoiceList();
				if(choicelist.size()<=0){
					Toast.makeText(FilterHandbookActivity.this, "请选择筛选条件", Toast.LENGTH_SHORT).show();
				}else{
					System.out.println(choicelist);
					Intent intent	=	new Intent();
					intent.putStringArrayListExtra("list", choicelist);
					FilterHandbookActivity.this.setResult(RESULT_OK, intent);
					FilterHandbookActivity.this.finish();
				}
			}
		});
		
		
		mAdapter	=	new FilterListAdapter(FilterHandbookActivity.this, cateList, tempList,saveList);
		filter_list.setAdapter(mAdapter);
		
		
		
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("FilterHandbookActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FilterHandbookActivity");
		MobclickAgent.onPause(this);
	}
}
