/*
 * Asks the user to tick two check boxes, chkTerms and chkMail, and reports the choice to the
 * calling activity as result code 3 with a RESULT extra of "T" or "F". SetEvent finds the views
 * and wires the terms link and the label toggles. SetContent then sets the title from the member
 * id and attaches the OK and Cancel handlers, which use the buttons that SetEvent found.
 */
package com.norvilor.gaws.member;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.norvilor.gaws.R;
import com.norvilor.gaws.app.DataBeanClass;

public class PopupAssentSingUp
	extends Activity
{
	private Button btnOk;
	private Button btnCancel;
	private CheckBox chkMail;
	private CheckBox chkTerms;
	private TextView txtViewLink;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// Must come before setContentView, because Android needs window features requested
			// before the content is set.
			requestWindowFeature( Window.FEATURE_NO_TITLE ) ;

			setContentView(R.layout.member_popup_assent_singup);

			// Order matters here: btnOk and btnCancel stay null until SetEvent assigns them. If
			// the calls were reversed, SetContent would throw inside its catch, and neither button
			// would do anything.
			SetEvent();
			SetContent();
			
		}
		catch(Exception e) { }
	}

	private void SetEvent()
	{
		try
		{
			
			txtViewLink = (TextView)findViewById(R.id.txtViewLink);
			SpannableString content = new SpannableString(getResources().getString(R.string.ViewTermsLink));
			// Underlines the full length of the link text.
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			txtViewLink.setText(content);
			txtViewLink.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0)
				{
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.service.example/Front/CustomerCenter/TermsOfService.aspx"));
					startActivity(browserIntent);
				}
			});
			
			chkTerms = (CheckBox)findViewById(R.id.chkTerms);
			chkMail = (CheckBox)findViewById(R.id.chkMail);

			((TextView)findViewById(R.id.txtTerms)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					chkTerms.setChecked(!chkTerms.isChecked());
				}
			});

			((TextView)findViewById(R.id.txtMail)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					chkMail.setChecked(!chkMail.isChecked());
				}
			});

			this.btnOk = (Button)findViewById(R.id.btnOk);
			this.btnCancel = (Button)findViewById(R.id.btnCancel);

		}
		catch(Exception e) { }
	}

	private void SetContent()
	{
		try
		{
			Intent oIntent = getIntent();
			if (oIntent != null)
			{
				String strMemberId = oIntent.getStringExtra(DataBeanClass.MEMBER_ID);

				// The member id fills the placeholder in the title string; a missing extra is
				// printed as "null" by String.format.
				String strSetMemberId = String.format(getResources().getString(R.string.FacebookRegisterToBecom), strMemberId);
				((TextView)findViewById(R.id.txtTitle)).setText(strSetMemberId);
			}

			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Both boxes are required; if either is unchecked, the popup stays open and
					// shows a toast.
					if(chkMail.isChecked() && chkTerms.isChecked()) {
						Intent oIntent = new Intent();
						oIntent.putExtra("RESULT", "T");
						setResult(3, oIntent);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.PleaseCheckIt), Toast.LENGTH_LONG).show();
					}
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent oIntent = new Intent();
					// Cancel returns the same result code as OK, so callers tell the outcomes
					// apart only by the RESULT extra.
					oIntent.putExtra("RESULT", "F");
					setResult(3, oIntent);
					finish();
				}
			});
			
		}
		catch(Exception e) { }
	}
}
