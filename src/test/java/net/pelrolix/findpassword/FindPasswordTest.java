/*
 * Drives the forgotten-password flow against a local AppServer. FindPasswordSendToken takes an
 * email and, on success, starts FindPasswordInputToken with it in the "emailID" extra; that screen
 * checks the mailed code and starts FindPasswordChangePassword. The tests read codes straight from
 * the server's store under "pwd_tokens" and age them by editing their "made" time. Each network
 * step is awaited on the UI with runUntil, bounded at 5000 ms.
 */
package net.pelrolix.findpassword;

import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.pelrolix.R;
import net.pelrolix.activity.CustomFragment;
import net.pelrolix.login.Login;
import server.AppServer;

import static net.pelrolix.login.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {

	/**
	 * Started once for the class, so its store is shared by every test and changes to tokens and
	 * passwords outlive the test that made them.
	 */
	static AppServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start();
	}

	@Before
	public void device() {
		// Runs before every test, so each screen starts with Wi-Fi on.
		wifiOn();
	}

	/** The code the server mailed (it keeps it in its store). */
	static String mailedCode(String email) throws Exception {
		// Throws a JSONException when the email has no entry, so call it only after sendToken for
		// that email.
		return server.store.getJSONObject("pwd_tokens").getJSONObject(email).getString("token");
	}

	static FindPasswordSendToken sendToken(String email) throws Exception {
		FindPasswordSendToken send = Robolectric.buildActivity(FindPasswordSendToken.class).setup().get();
		type(send, R.id.find_password_id, email);
		// Done before the click so that the wait below concerns only this click's outcome.
		forgetStarted(send);
		click(send, R.id.bt_select);
		TextView response = send.findViewById(R.id.find_password_response);
		// Stops at either outcome: a success starts the next screen, a refusal writes a message
		// into the response view.
		runUntil(() -> shadowOf(send).peekNextStartedActivity() != null || response.getText().length() > 0, 5000);
		return send;
	}

	@Test
	public void theMailedCodeLetsTheUserSetANewPasswordThatThenLogsIn() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.bt_find_pw);
		// The find-password button on Login must open the send screen.
		assertEquals(FindPasswordSendToken.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		FindPasswordSendToken send = sendToken("forgot@school.example");
		Intent toInput = shadowOf(send).getNextStartedActivity();
		assertEquals("forgot@school.example", toInput.getStringExtra("emailID"));

		FindPasswordInputToken input = Robolectric.buildActivity(FindPasswordInputToken.class, toInput).setup().get();
		// A user would read this code from the mail; here it comes from the server's store.
		type(input, R.id.find_password_id, mailedCode("forgot@school.example"));
		click(input, R.id.bt_select);
		runUntil(() -> shadowOf(input).peekNextStartedActivity() != null, 5000);
		Intent toChange = shadowOf(input).getNextStartedActivity();
		assertEquals(FindPasswordChangePassword.class.getName(), toChange.getComponent().getClassName());

		FindPasswordChangePassword change = Robolectric.buildActivity(FindPasswordChangePassword.class, toChange).setup().get();
		type(change, R.id.find_password_id, "newforgot77");
		type(change, R.id.find_password_id_2, "newforgot77");
		click(change, R.id.bt_select);
		runUntil(change::isFinishing, 5000);
		// A successful change finishes the screen, shows find_password_op23, and stores the new
		// password as typed.
		assertEquals(change.getString(R.string.find_password_op23), ShadowToast.getTextOfLatestToast());
		assertEquals("newforgot77", server.find("users", "user_email", "forgot@school.example").getString("password"));

		// Granted before logging in, so that the login can go on to CustomFragment.
		permissionsGranted();
		Login again = logIn("forgot@school.example", "newforgot77");
		assertEquals(CustomFragment.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyUnknownAndMalformedEmailsAreRefused() throws Exception {
		FindPasswordSendToken send = Robolectric.buildActivity(FindPasswordSendToken.class).setup().get();
		// With the email field empty, the click is refused with the find_password_op5 toast.
		click(send, R.id.bt_select);
		assertEquals(send.getString(R.string.find_password_op5), ShadowToast.getTextOfLatestToast());

		// An unknown address gets find_password_op17, and a malformed one with no "@" gets
		// find_password_op18.
		TextView response = sendToken("nobody@school.example").findViewById(R.id.find_password_response);
		assertEquals(send.getString(R.string.find_password_op17), response.getText().toString());
		response = sendToken("minsu.school.example").findViewById(R.id.find_password_response);
		assertEquals(send.getString(R.string.find_password_op18), response.getText().toString());
	}

	@Test
	public void wrongOldOrUnaskedCodesAreRefusedAndFiveWrongTriesUseTheCodeUp() throws Exception {
		String email = "jiyeon@school.example";
		forgetStarted(sendToken(email));
		String code = mailedCode(email);
		// The wrong code must differ from the real one: if the mailed code is 000000, 111111 is
		// used instead.
		String wrong = code.equals("000000") ? "111111" : "000000";
		FindPasswordInputToken input = Robolectric.buildActivity(FindPasswordInputToken.class,
				new Intent().putExtra("emailID", email)).setup().get();
		TextView response = input.findViewById(R.id.find_password_response);
		// The response is cleared before each try, so the wait sees this try's reply and not the
		// last one.
		for (int i = 0; i < 5; i++) {
			response.setText("");
			type(input, R.id.find_password_id, wrong);
			click(input, R.id.bt_select);
			runUntil(() -> response.getText().length() > 0, 5000);
			assertEquals(input.getString(R.string.find_password_op19), response.getText().toString());
		}
		// after five wrong tries even the right code is refused
		response.setText("");
		type(input, R.id.find_password_id, code);
		click(input, R.id.bt_select);
		runUntil(() -> response.getText().length() > 0, 5000);
		// Once five wrong tries are used up, find_password_op21 refuses even the right code.
		assertEquals(input.getString(R.string.find_password_op21), response.getText().toString());

		// a code older than ten minutes
		forgetStarted(sendToken(email));
		// A fresh token from the new send, aged by 11 * 60 * 1000 = 660000 ms, puts "made" eleven
		// minutes back, past the ten-minute limit.
		JSONObject token = server.store.getJSONObject("pwd_tokens").getJSONObject(email);
		token.put("made", token.getLong("made") - 11 * 60 * 1000);
		response.setText("");
		type(input, R.id.find_password_id, token.getString("token"));
		click(input, R.id.bt_select);
		runUntil(() -> response.getText().length() > 0, 5000);
		assertEquals(input.getString(R.string.find_password_op20), response.getText().toString());

		// an email that never asked for a code
		FindPasswordInputToken unasked = Robolectric.buildActivity(FindPasswordInputToken.class,
				new Intent().putExtra("emailID", "parent@school.example")).setup().get();
		TextView unaskedResponse = unasked.findViewById(R.id.find_password_response);
		type(unasked, R.id.find_password_id, "123456");
		click(unasked, R.id.bt_select);
		runUntil(() -> unaskedResponse.getText().length() > 0, 5000);
		// An email with no entry in "pwd_tokens" gets find_password_op22.
		assertEquals(input.getString(R.string.find_password_op22), unaskedResponse.getText().toString());
		// None of the refusals on the first input screen started another screen.
		assertNull(shadowOf(input).peekNextStartedActivity());
	}

	@Test
	public void aShortOrMismatchedNewPasswordIsNotSent() throws Exception {
		// The screen is built straight from extras, as if the input screen had accepted a code.
		FindPasswordChangePassword change = Robolectric.buildActivity(FindPasswordChangePassword.class,
				new Intent().putExtra("emailID", "teacher@school.example").putExtra("authNum", "123456")).setup().get();
		TextView response = change.findViewById(R.id.find_password_response);
		type(change, R.id.find_password_id, "short1");
		type(change, R.id.find_password_id_2, "short1");
		click(change, R.id.bt_select);
		// A six-character password is refused with join_op17 before any request; eleven characters
		// get past this check below.
		assertEquals(change.getString(R.string.join_op17), response.getText().toString());
		type(change, R.id.find_password_id, "longenough1");
		type(change, R.id.find_password_id_2, "longenough2");
		click(change, R.id.bt_select);
		// Passwords that don't match are refused with find_password_op9.
		assertEquals(change.getString(R.string.find_password_op9), response.getText().toString());
		// The stored password is unchanged, so neither attempt reached the server.
		assertEquals("teach1234", server.find("users", "user_email", "teacher@school.example").getString("password"));
	}
}
