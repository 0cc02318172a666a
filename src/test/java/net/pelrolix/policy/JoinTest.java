/*
 * Drives sign-up through Robolectric activities against an AppServer started once for the class.
 * Login opens Policy, the terms are agreed, the form is filled in, a school is searched for and
 * picked in OrgNameListActivity (or created in OrgCreateActivity), and joining leads to a Login
 * that then logs in. The helpers are meant to run in that order on the Policy that joinForm
 * returns. Robolectric records started activities without running them, so the test builds each
 * next screen from the recorded Intent and hands results back with receiveResult. The checks then
 * read the users and parties the server stored.
 */
package net.pelrolix.policy;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import net.pelrolix.R;
import net.pelrolix.activity.CustomFragment;
import net.pelrolix.activity.OrgCreateActivity;
import net.pelrolix.activity.OrgNameListActivity;
import net.pelrolix.activity.ProfileOrgListDialogActivity;
import net.pelrolix.login.Login;
import server.AppServer;
import soldelix.apiclass.OrgClass;

import static net.pelrolix.login.LoginSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JoinTest {

	/**
	 * Shared by every test in the class; its store holds what earlier tests wrote.
	 */
	static AppServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start();
	}

	@Before
	public void device() {
		// Set before every test so each activity starts with the network on and permissions
		// granted.
		wifiOn();
		permissionsGranted();
	}

	/** Login's join button opens Policy; the terms are agreed to and the form is filled in. */
	static Policy joinForm(String email, String name, String password) throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.bt_log_join);
		// The started Intent is only recorded, so the test checks its target and then builds
		// Policy itself.
		assertEquals(Policy.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		Policy policy = Robolectric.buildActivity(Policy.class).setup().get();
		// The checkbox must be ticked before OK; the refusal test shows that OK alone gives the
		// join_op19 toast.
		click(policy, R.id.cb_policy_agree);
		click(policy, R.id.policy_ok);
		// The form appears only once OK accepts the agreement, so this fails if the terms step did
		// not pass.
		assertEquals(View.VISIBLE, policy.findViewById(R.id.ll_join_form).getVisibility());
		type(policy, R.id.et_join_email, email);
		type(policy, R.id.et_join_name, name);
		type(policy, R.id.et_join_pw, password);
		// Both password fields get the same value so the confirm check passes; the refusal test
		// changes only et_join_pw_2 to get a mismatch.
		type(policy, R.id.et_join_pw_2, password);
		return policy;
	}

	/** Searches the schools by keyword; OrgNameListActivity opens with what it found. */
	static OrgNameListActivity searchSchool(Policy policy, String keyword) throws Exception {
		type(policy, R.id.et_org_search, keyword);
		forgetStarted(policy);
		click(policy, R.id.btn_org_search);
		ShadowActivity.IntentForResult search = shadowOf(policy).getNextStartedActivityForResult();
		// Policy starts the search for a result with code 3100 and the extra caller "login". The
		// list is built from this same Intent so it sees that extra.
		assertEquals(3100, search.requestCode);
		assertEquals("login", search.intent.getStringExtra("caller"));
		OrgNameListActivity list = Robolectric.buildActivity(OrgNameListActivity.class, search.intent).setup().get();
		ListView lv = list.findViewById(R.id.lv_newuser_org_select);
		TextView noData = list.findViewById(R.id.tv_no_data);
		// Either outcome ends the wait: a set adapter means matches, and a visible tv_no_data
		// means none, so a search with no hits does not run the full 5000 ms.
		runUntil(() -> lv.getAdapter() != null || noData.getVisibility() == View.VISIBLE, 5000);
		return list;
	}

	/** Hands the list's result back to Policy, as the system does when the list closes. */
	static void returnTo(Policy policy, OrgNameListActivity list) {
		// The list must already be finishing with result 3101 after a row tap or a created school.
		assertTrue(list.isFinishing());
		assertEquals(3101, shadowOf(list).getResultCode());
		// The result carries null data, so Policy has to show the chosen school without a result
		// Intent; the first test confirms this through tv_join_org.
		shadowOf(policy).receiveResult(new Intent(policy, OrgNameListActivity.class), 3101, null);
	}

	static void pickFirstSchool(Policy policy, String keyword) throws Exception {
		OrgNameListActivity list = searchSchool(policy, keyword);
		ListView lv = list.findViewById(R.id.lv_newuser_org_select);
		// Taps row 0 with a freshly built view, passing 0 as both position and id.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		returnTo(policy, list);
	}

	/** Taps join and follows the Login that Policy opens with the new account filled in. */
	static Login joinAndLogIn(Policy policy, String email) throws Exception {
		forgetStarted(policy);
		click(policy, R.id.bt_join);
		// Joining talks to the server, so the test waits for Policy to start its next screen.
		runUntil(() -> shadowOf(policy).peekNextStartedActivity() != null, 5000);
		Intent toLogin = shadowOf(policy).getNextStartedActivity();
		assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());
		Login login = Robolectric.buildActivity(Login.class, toLogin).setup().get();
		// The Login opened after joining must come with the new account's email already filled in.
		assertEquals(email, ((EditText) login.findViewById(R.id.et_log_id)).getText().toString());
		click(login, R.id.bt_log_login);
		// The caller checks which screen the login leads to.
		runUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 5000);
		return login;
	}

	@Test
	public void aStudentJoinsTheSchoolChosenInTheListAndLogsInToChooseAClass() throws Exception {
		Policy policy = joinForm("haneul@school.example", "송하늘", "haneul1234");
		OrgNameListActivity list = searchSchool(policy, "예시");
		ListView lv = list.findViewById(R.id.lv_newuser_org_select);
		// The fixture holds exactly one school matching this keyword.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("예시초등학교", ((OrgClass) lv.getAdapter().getItem(0)).getOrgName());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		returnTo(policy, list);
		assertEquals("예시초등학교", ((TextView) policy.findViewById(R.id.tv_join_org)).getText().toString());

		Login login = joinAndLogIn(policy, "haneul@school.example");
		JSONObject user = server.find("users", "user_email", "haneul@school.example");
		// The stored type and org_code must match the fixture's values for this join, and the
		// password is stored exactly as typed.
		assertEquals("2", user.getString("user_type"));
		assertEquals("1", user.getString("org_code"));
		assertEquals("haneul1234", user.getString("password"));
		// This account's login leads to ProfileOrgListDialogActivity, while the teacher test's
		// login leads to CustomFragment.
		assertEquals(ProfileOrgListDialogActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTeacherCreatesASchoolNamesAClassAndLogsInStraightAway() throws Exception {
		Policy policy = joinForm("dasom@saebit.example", "윤다솜", "dasom1234");
		click(policy, R.id.rb_teacher);
		type(policy, R.id.et_party, "1학년 1반");
		OrgNameListActivity list = searchSchool(policy, "새빛");
		// No school matches this keyword, so the list shows the no-data text instead of rows.
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_data).getVisibility());
		// the create box shows only with payment on (getPaymentEnable() is false here); its button's own click starts OrgCreateActivity
		assertEquals(View.GONE, list.findViewById(R.id.lv_btn_box).getVisibility());
		click(list, R.id.btn_create_org);
		ShadowActivity.IntentForResult toCreate = shadowOf(list).getNextStartedActivityForResult();
		// The create screen uses request code 3200 and must answer with 3201, with the new
		// school's name and code as extras.
		assertEquals(3200, toCreate.requestCode);
		OrgCreateActivity create = Robolectric.buildActivity(OrgCreateActivity.class, toCreate.intent).setup().get();
		type(create, R.id.et_org_name, "새빛중학교");
		type(create, R.id.et_org_address, "대전시 새빛로 3");
		click(create, R.id.bt_org_create);
		runUntil(create::isFinishing, 5000);
		assertEquals(3201, shadowOf(create).getResultCode());
		Intent created = shadowOf(create).getResultIntent();
		assertEquals("새빛중학교", created.getStringExtra("create_org_name"));
		// Handing the create result to the list makes the list finish with 3101, which returnTo
		// then checks.
		shadowOf(list).receiveResult(toCreate.intent, 3201, created);
		returnTo(policy, list);

		Login login = joinAndLogIn(policy, "dasom@saebit.example");
		JSONObject user = server.find("users", "user_email", "dasom@saebit.example");
		// The account joins the school just created, and a party is stored under the class name
		// typed on the form.
		assertEquals(created.getStringExtra("create_org_code"), user.getString("org_code"));
		assertEquals("1학년 1반", server.find("parties", "party_code", user.getString("party_code")).getString("party_name"));
		assertEquals(CustomFragment.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unagreedTermsMissingSchoolMismatchedPasswordAndATakenEmailAreRefused() throws Exception {
		Policy policy = Robolectric.buildActivity(Policy.class).setup().get();
		click(policy, R.id.policy_ok);
		// OK without the ticked checkbox is refused with join_op19.
		assertEquals(policy.getString(R.string.join_op19), ShadowToast.getTextOfLatestToast());

		policy = joinForm("minsu@school.example", "이민수", "minsu1234");
		click(policy, R.id.bt_join);
		// Joining before any school is picked gives join_op23.
		assertEquals(policy.getString(R.string.join_op23), ShadowToast.getTextOfLatestToast());
		pickFirstSchool(policy, "예시");
		type(policy, R.id.et_join_pw_2, "minsu12345");
		click(policy, R.id.bt_join);
		// A confirm password that differs from the first gives join_op22.
		assertEquals(policy.getString(R.string.join_op22), ShadowToast.getTextOfLatestToast());

		type(policy, R.id.et_join_pw_2, "minsu1234");
		click(policy, R.id.bt_join);
		// policy is reassigned above, so the lambda below needs this copy that does not change.
		Policy form = policy;
		runUntil(() -> form.getString(R.string.join_op25).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(policy.getString(R.string.join_op25), ShadowToast.getTextOfLatestToast());
		// After the join_op25 refusal, the account under this email is still in the store with its
		// password.
		assertEquals("minsu1234", server.find("users", "user_email", "minsu@school.example").getString("password"));
	}

	@Test
	public void theInfoLinkShowsTheTermsAlone() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.bt_log_info);
		Intent toInfo = shadowOf(login).getNextStartedActivity();
		// The info button opens PolicyInfo, which shows the terms text, and its back button
		// finishes it.
		assertEquals(PolicyInfo.class.getName(), toInfo.getComponent().getClassName());
		PolicyInfo info = Robolectric.buildActivity(PolicyInfo.class, toInfo).setup().get();
		assertTrue(shadowOf(info.getWindow().getDecorView()).innerText().contains("이용약관"));
		click(info, R.id.btn_back);
		assertTrue(info.isFinishing());
	}
}
