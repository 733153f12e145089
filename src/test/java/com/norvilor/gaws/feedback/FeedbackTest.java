/*
 * Drives the feedback screen along the member's own path, from the public screen list's menu
 * through the customer center, and checks each submission against the feedback records held in
 * TestSupport.web.state. Feedback() builds that path, Sent counts matching records, and the second
 * test compares record counts taken before and after each OK click to show what was and was not
 * sent.
 */
package com.norvilor.gaws.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.norvilor.gaws.R;
import com.norvilor.gaws.TestSupport;
import com.norvilor.gaws.customercenter.CustomerCenterMain;
import com.norvilor.gaws.publicscreen.PublicScreenList_new;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A member sends feedback to the development team. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest
{

	/** Feedback as the app reaches it: slide menu → customer center → feedback (logged in). */
	private static FeedbackMain Feedback()
	{
		// An empty Intent opens the list; clicking llyMenu5 makes it start the customer center,
		// and Next(list) hands that started intent to Open.
		PublicScreenList_new list = TestSupport.Open(PublicScreenList_new.class, new Intent());
		list.findViewById(R.id.llyMenu5).performClick();
		CustomerCenterMain center = TestSupport.Open(CustomerCenterMain.class, TestSupport.Next(list));
		center.findViewById(R.id.llyFeedback).performClick();
		return TestSupport.Open(FeedbackMain.class, TestSupport.Next(center));
	}

	/**
	 * Counts only records whose member and text both match, so a result of exactly 1 shows a
	 * single submission of this text.
	 */
	private static int Sent(String memberId, String text)
	{
		int n = 0;
		for(Map<String, String> f : TestSupport.web.state.feedback)
			if(f.get("MemberId").equals(memberId) && f.get("Contents").equals(text))
				n++;
		return n;
	}

	@Test
	public void FeedbackIsSentThenTheScreenCloses()
	{
		TestSupport.LogIn("alice@example.com", "alice1234");
		FeedbackMain feedback = Feedback();
		// The nanoTime suffix keeps the text unique, so records left in the shared state by other
		// tests never match in Sent.
		String text = "The camera view of my shop works well " + System.nanoTime();
		((EditText) feedback.findViewById(R.id.etxtContent)).setText(text);
		assertEquals(String.valueOf(text.length()), ((TextView) feedback.findViewById(R.id.txtTextLength)).getText().toString());

		feedback.findViewById(R.id.btnOk).performClick();
		assertEquals(1, Sent("alice@example.com", text));
		assertEquals(feedback.getString(R.string.Hasbeensenttothedevelopmentteam), ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void EmptyOrOverlongFeedbackIsRefused()
	{
		TestSupport.LogIn("alice@example.com", "alice1234");
		FeedbackMain feedback = Feedback();
		// The record list is shared, so sizes are compared with this snapshot instead of calling
		// Sent, which needs a known text.
		int before = TestSupport.web.state.feedback.size();
		feedback.findViewById(R.id.btnOk).performClick();
		assertEquals(before, TestSupport.web.state.feedback.size());
		assertFalse(feedback.isFinishing());

		// 201 characters: the counter turns red and the text is not sent.
		EditText edit = (EditText) feedback.findViewById(R.id.etxtContent);
		TextView counter = (TextView) feedback.findViewById(R.id.txtTextLength);
		// new char[201] holds 201 '\0' characters; the replace turns them into 201 'a's.
		edit.setText(new String(new char[201]).replace('\0', 'a'));
		assertEquals("201", counter.getText().toString());
		assertEquals(Color.parseColor("#f53333"), counter.getCurrentTextColor());
		feedback.findViewById(R.id.btnOk).performClick();
		assertEquals(before, TestSupport.web.state.feedback.size());
		assertFalse(feedback.isFinishing());

		// Back to 200: the counter is grey again and the text goes.
		edit.getText().delete(0, 1);
		assertEquals("200", counter.getText().toString());
		assertEquals(Color.parseColor("#cecbc6"), counter.getCurrentTextColor());
		feedback.findViewById(R.id.btnOk).performClick();
		assertEquals(before + 1, TestSupport.web.state.feedback.size());
		assertTrue(feedback.isFinishing());
	}
}
