package net.pelrolix.activity;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;
import android.view.Window;

import net.pelrolix.R;
import net.pelrolix.fragment.AdminEduListFragment;

/**
 * 기초 테마 목록 (선생님): AdminEduListFragment 를 띄운다 (request 1400). The fragment closes this
 * screen when a theme has been registered as a course (result 1301).
 */
public class AdminBasicEduListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_admin_basic_edu_list);

		// On recreation the fragment manager restores the fragment itself; adding it again would
		// stack a second list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.ll_fragment, new AdminEduListFragment()).commit();
		}
	}
}
