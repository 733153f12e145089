/*
 * Shows a password prompt. OK closes it only when the password field holds text, and Cancel closes
 * it at once. Clicks are handled only after SetEvent has bound both buttons to this dialog.
 */
package com.norvilor.gaws.screen;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.Common;

public class PasswordDialog extends Dialog implements View.OnClickListener {
	Context mContext;
	String strScreenPassword;

	TextView btnOk;
	TextView btnCancel;
	
	EditText etxtPwd1, etxtPwd2, etxtPwd3, etxtPwd4;
	
	public PasswordDialog(Context _Context) {
		super(_Context);
		mContext = _Context;
		setContentView(R.layout.menu_passworddialog);
	}

	/**
	 * Must run after the constructor has set the layout, because findViewById searches that
	 * layout. Any exception is swallowed, which leaves the buttons without listeners.
	 */
	public void SetEvent() {
		try {
			btnOk = (TextView) findViewById(R.id.btnOk);
			btnCancel = (TextView) findViewById(R.id.btnCancel);

			btnOk.setOnClickListener(this);
			btnCancel.setOnClickListener(this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnOk) {
			// Reads the password field of this layout.
			String strPassword = ((EditText) findViewById(R.id.etxtPwd)).getText().toString();
			// An empty password keeps the dialog open.
			if (Common.IsStringEmpty(strPassword)) {
				return;
			}
			this.dismiss();
		}
		// Cancel closes the dialog without reading the field.
		if (v == btnCancel) {
			this.dismiss();
		}
	}

}
