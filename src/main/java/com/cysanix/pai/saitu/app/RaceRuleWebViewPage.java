/*
 * Shows a title and HTML content from the intent extras in a WebView. The back button closes the
 * page.
 */
package com.cysanix.pai.saitu.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cysanix.pai.saitu.R;

/**
 * Shows a titled text ("title", "content" extras, the content may hold HTML) in a WebView.
 */
public class RaceRuleWebViewPage extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.race_rule_web_page);
		((TextView) findViewById(R.id.rule_title)).setText(getIntent().getStringExtra("title"));
		String content = getIntent().getStringExtra("content");
		((WebView) findViewById(R.id.rule_web)).loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "utf-8", null);
		findViewById(R.id.rule_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
