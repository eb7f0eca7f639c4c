/*
 * Shows a confirmation dialog. OK calls the listener's clearResult and then closes the dialog,
 * while Cancel only closes it.
 */
package com.velmevel.rocketfree;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ClearResultDlg extends Dialog implements View.OnClickListener{

	private Context mContext = null;

	/**
	 * The button is looked up on every call, so it resolves only after setContentView has run in
	 * onCreate.
	 */
	private Button OKBtn()
	{
		return findViewById(R.id.okBtn);
	}

	private Button CancelBtn()
	{
		return findViewById(R.id.cancelBtn);
	}

	public ClearResultDlg(Context context, ClearResultListener listener)
	{
		super(context, R.style.FullHeightDialog);
		mContext = context;
		_listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try
		{
			setContentView(R.layout.cleardlg);
			OKBtn().setOnClickListener(this);
			CancelBtn().setOnClickListener(this);
			mContext = null;
		}
		catch(Throwable ex)
		{
		}
	}

	@Override
	public void onClick(View btn) {
		if(btn != null)
		{
			try
			{
				// The clicked view is compared by identity with the view found by id. If
				// clearResult throws, the exception is swallowed and the dialog stays open.
				if(btn == OKBtn())
				{
					if(_listener != null)
					{
						_listener.clearResult();
					}
					dismiss();
				}
				else if(btn == CancelBtn())
				{
					dismiss();
				}
			}
			catch(Throwable ex)
			{
			}
		}
	}

	public interface ClearResultListener {
		public void clearResult();
	}	
	
	private ClearResultListener _listener = null;

	
}
