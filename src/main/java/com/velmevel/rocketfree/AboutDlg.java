/*
 * Shows a dialog whose two text views are filled from raw resources, each read into one string,
 * parsed as HTML and linkified. The context is kept only until onCreate has read both resources.
 */
package com.velmevel.rocketfree;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutDlg extends Dialog {

	private Context mContext = null;

	public AboutDlg(Context context)
	{
		super(context, R.style.FullHeightDialog);
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try
		{
			setContentView(R.layout.about);
		
			TextView info1 = findViewById(R.id.info_text1);
			// Any exception while building the views is swallowed by the empty catch, so the
			// dialog still shows whatever was set before it.
			info1.setText(Html.fromHtml(readRawTextFile(R.raw.about1)));
			info1.setLinkTextColor(0xFFF5B23D);
			Linkify.addLinks(info1, Linkify.ALL);
	
			TextView info2 = findViewById(R.id.info_text2);
			info2.setText(Html.fromHtml(readRawTextFile(R.raw.about2)));
			info2.setLinkTextColor(0xFFF5B23D);
			Linkify.addLinks(info2, Linkify.ALL);

			// Once the context is cleared, any later readRawTextFile call fails inside its catch
			// and returns null.
			mContext = null;
		}
		catch(Throwable ex)
		{
		}
	}

	public String readRawTextFile(int resId)
	{
		String res = null;
		try
		{
			InputStream inputStream = mContext.getResources().openRawResource(resId);
	
			InputStreamReader in = new InputStreamReader(inputStream);
			BufferedReader buf = new BufferedReader(in);
			String line;
			// Lines are joined without their line breaks, so layout comes only from the HTML
			// markup. Any failure returns null.
			StringBuilder text = new StringBuilder();
			while (( line = buf.readLine()) != null) text.append(line);
			buf.close();
			res = text.toString();
		}
		catch(Throwable ex)
		{
		}
		return res;
	}
}
