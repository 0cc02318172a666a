/*
 * Robolectric tests for the Login screen against the in-process AppServer. They cover field
 * checks, server refusals, the permission request, auto-login and the follow-up dialogs for
 * invited users and parents, and they end with logout from CustomFragment's drawer. Each test gets
 * a device id and Wi-Fi before it starts. Results are read from the server's store, from the
 * global session in PelrolixConfig and from the app's preferences. Changes to the store are undone
 * in finally blocks, or they leave entries that later tests don't read.
 */
package net.pelrolix.login;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import net.pelrolix.R;
import net.pelrolix.activity.CustomFragment;
import net.pelrolix.activity.ProfileOrgListDialogActivity;
import net.pelrolix.activity.ProfileStudentListDialogActivity;
import net.pelrolix.intro.Intro;
import net.pelrolix.util.PelrolixUtil;
import server.AppServer;
import soldelix.apiclass.PelrolixConfig;

import static net.pelrolix.login.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	static AppServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start();
	}

	@Before
	public void device() {
		wifiOn();
	}

	@Test
	public void logsInAsksForPermissionsOpensCustomFragmentAndTheNextStartLogsInByItself() throws Exception {
		// Permissions are not granted in this test, so after the login answer Login asks for them
		// instead of starting a screen.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.et_log_id, "minsu@school.example");
		type(login, R.id.et_log_pw, "minsu1234");
		// Turns on auto-login before the login tap so the preference is saved with this login.
		click(login, R.id.tv_auto_login);
		click(login, R.id.bt_log_login);
		// The wait ends on the permission request, because no screen is started until it is
		// answered.
		runUntil(() -> shadowOf(login).getLastRequestedPermission() != null, 5000);

		ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
		assertEquals(1, asked.requestCode);
		assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
		String session = PelrolixConfig.instance().getGlobalUC().g_session_code;
		// The session Login stored maps, on the server, to user 201 with user type "2".
		assertEquals("201", server.user(Collections.singletonMap("session", session)).getString("user_code"));
		assertEquals("2", PelrolixConfig.instance().getGlobalUC().g_user_type);
		assertTrue(PelrolixUtil.PreferenceUtil.getLoginAuto(login));

		permissionsGranted();
		int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
		// The permission answer is delivered by hand with request code 1 and three grants, one for
		// each permission granted above.
		login.onRequestPermissionsResult(1, asked.requestedPermissions, granted);
		assertEquals(CustomFragment.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());

		// auto-login: the next start logs in with the kept id and password, with no tap
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		// A fresh Login, with the auto-login preference still set, logs in and starts
		// CustomFragment without a tap.
		runUntil(() -> shadowOf(again).peekNextStartedActivity() != null, 5000);
		assertEquals(CustomFragment.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyFieldsWrongPasswordAndUnknownIdAreRefused() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.bt_log_login);
		// The empty-field checks run without a server call, so their toasts are read at once.
		assertEquals(login.getString(R.string.log_op8), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_log_id, "minsu@school.example");
		click(login, R.id.bt_log_login);
		assertEquals(login.getString(R.string.log_op9), ShadowToast.getTextOfLatestToast());

		type(login, R.id.et_log_pw, "minsu9999");
		click(login, R.id.bt_log_login);
		// A wrong password and an unknown id need a server answer, so each waits for its own
		// toast, log_op11 and log_op10.
		runUntil(() -> login.getString(R.string.log_op11).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(login.getString(R.string.log_op11), ShadowToast.getTextOfLatestToast());

		type(login, R.id.et_log_id, "nobody@school.example");
		click(login, R.id.bt_log_login);
		runUntil(() -> login.getString(R.string.log_op10).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(login.getString(R.string.log_op10), ShadowToast.getTextOfLatestToast());
		// None of the four refusals started a screen.
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void aLoginAnswerThatCannotBeReadSaysTheLoginFailed() throws Exception {
		// the server answers this user with a user type that is not a number
		server.store.getJSONArray("users").put(new JSONObject().put("user_code", "990").put("user_email", "odd@school.example")
				.put("password", "odd12345").put("user_type", "교사"));
		try {
			Login login = Robolectric.buildActivity(Login.class).setup().get();
			type(login, R.id.et_log_id, "odd@school.example");
			type(login, R.id.et_log_pw, "odd12345");
			click(login, R.id.bt_log_login);
			runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
			// An answer with a non-numeric user type gives the generic failure toast log_op18 and
			// no screen.
			assertEquals(login.getString(R.string.log_op18), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(login).peekNextStartedActivity());
		} finally {
			JSONArray users = server.store.getJSONArray("users");
			// Removes the last user, which is the one this test appended.
			users.remove(users.length() - 1);
		}
	}

	@Test
	public void anInvitedUserAcceptsAClassAndIsLoggedInAgain() throws Exception {
		// Permissions are granted so that logIn ends at the dialog screen rather than at a
		// permission request.
		permissionsGranted();
		Login login = logIn("invited@school.example", "invited1234");
		ShadowActivity.IntentForResult dialog = shadowOf(login).getNextStartedActivityForResult();
		// Drains the next plain started entry so that the peek after the result sees only what the
		// result causes.
		shadowOf(login).getNextStartedActivity();
		assertEquals(ProfileOrgListDialogActivity.class.getName(), dialog.intent.getComponent().getClassName());
		// The org dialog is started with request code 100, and parentClass is "Login".
		assertEquals(100, dialog.requestCode);
		assertEquals("Login", dialog.intent.getStringExtra("parentClass"));

		ProfileOrgListDialogActivity orgs = Robolectric.buildActivity(ProfileOrgListDialogActivity.class, dialog.intent).setup().get();
		ListView list = orgs.findViewById(R.id.lv_profile_org);
		runUntil(() -> list.getAdapter() != null, 5000);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getItem(0).toString().contains("3학년 2반"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		runUntil(orgs::isFinishing, 5000);
		// Picking the organisation ends the dialog with 101 and sets the user's party_code to 12
		// on the server.
		assertEquals(101, shadowOf(orgs).getResultCode());
		assertEquals("12", server.find("users", "user_email", "invited@school.example").getString("party_code"));

		// Handing 101 back to Login makes it log in again and start CustomFragment.
		shadowOf(login).receiveResult(dialog.intent, 101, null);
		runUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 5000);
		assertEquals(CustomFragment.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aParentChoosesAChildAndIsLoggedInAgain() throws Exception {
		permissionsGranted();
		// a new parent (100, user type 3) is sent to the same screen as a parent whose child moved (1104)
		Login newParent = logIn("newparent@school.example", "newparent1234");
		assertEquals(ProfileStudentListDialogActivity.class.getName(), shadowOf(newParent).getNextStartedActivity().getComponent().getClassName());

		Login login = logIn("moved@school.example", "moved1234");
		ShadowActivity.IntentForResult dialog = shadowOf(login).getNextStartedActivityForResult();
		shadowOf(login).getNextStartedActivity();
		assertEquals(ProfileStudentListDialogActivity.class.getName(), dialog.intent.getComponent().getClassName());
		// The student dialog is started for a result with request code 300 and fromWhere "Login".
		assertEquals(300, dialog.requestCode);
		assertEquals("Login", dialog.intent.getStringExtra("fromWhere"));

		ProfileStudentListDialogActivity students = Robolectric.buildActivity(ProfileStudentListDialogActivity.class, dialog.intent).setup().get();
		ListView list = students.findViewById(R.id.lv_newuser_student_select);
		runUntil(() -> list.getAdapter() != null, 5000);
		type(students, R.id.et_student_search, "민수");
		click(students, R.id.btn_search);
		// The search narrows the list to the single matching student.
		runUntil(() -> list.getAdapter().getCount() == 1, 5000);
		assertTrue(list.getAdapter().getItem(0).toString().contains("이민수"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		runUntil(students::isFinishing, 5000);
		// Picking the child ends with 301 and replaces the parent's children with exactly user
		// 201.
		assertEquals(301, shadowOf(students).getResultCode());
		JSONObject parent = server.find("users", "user_email", "moved@school.example");
		assertEquals("[\"201\"]", parent.getJSONArray("children").toString());

		shadowOf(login).receiveResult(dialog.intent, 301, null);
		runUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 5000);
		assertEquals(CustomFragment.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theDrawersLogoutEndsTheLoginAndReturnsToIntroWithAutoLoginOff() throws Exception {
		// A Bluetooth address is set so that the login registers this device for user 202 and
		// logout unregisters it.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:AA:BB:CC");
		permissionsGranted();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.et_log_id, "jiyeon@school.example");
		type(login, R.id.et_log_pw, "jiyeon1234");
		click(login, R.id.tv_auto_login);
		click(login, R.id.bt_log_login);
		runUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 5000);
		Intent toHome = shadowOf(login).getNextStartedActivity();
		assertEquals("202", server.store.getJSONObject("devices").getString("00:11:22:AA:BB:CC"));

		CustomFragment home = Robolectric.buildActivity(CustomFragment.class, toHome).setup().get();
		// The drawer is opened before its logout item is tapped.
		click(home, R.id.drawer_menu);
		// Drops the started screens so that the peek after logout sees only Intro.
		forgetStarted(home);
		click(home, R.id.s_logout);
		runUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 5000);
		Intent toIntro = shadowOf(home).getNextStartedActivity();
		assertEquals(Intro.class.getName(), toIntro.getComponent().getClassName());
		// Exactly these two flags, which start Intro in a new task and clear the old one.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, toIntro.getFlags());
		// Logout turns auto-login off even though it was turned on at login.
		assertFalse(PelrolixUtil.PreferenceUtil.getLoginAuto(home));
		assertFalse(server.store.getJSONObject("devices").has("00:11:22:AA:BB:CC"));
	}
}
