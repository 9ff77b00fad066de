/*
 * Parses the group from the Gson JSON extra and fills the group name plus a plain list with one
 * entry per member.
 */
package com.cysanix.pai.saitu.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.data.MemberData;

import java.util.ArrayList;

/**
 * 群聊详情：群名和成员昵称列表（群组信息来自 "INTENT_GROUP"，Gson JSON）。
 */
public class GroupDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail);
		MemberData group = new Gson().fromJson(getIntent().getStringExtra("INTENT_GROUP"), MemberData.class);
		((TextView) findViewById(R.id.group_name)).setText(group.getCountry());
		ArrayList<String> names = new ArrayList<String>();
		// Each member's phone field holds the nickname shown in the list, in the same order as the
		// group's users list.
		for (int i = 0; i < group.users.size(); i++) {
			names.add(group.users.get(i).phone);
		}
		((ListView) findViewById(R.id.group_members)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
