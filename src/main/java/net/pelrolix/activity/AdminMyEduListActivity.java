/*
 * Hosts AdminMyEduListFragment in ll_fragment and routes the add button to it. The fragment is
 * added only on first creation. After the activity is recreated, the fragment manager restores it,
 * so it is looked up by container id to avoid adding a second copy.
 */
package net.pelrolix.activity;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import net.pelrolix.R;
import net.pelrolix.fragment.AdminMyEduListFragment;

/**
 * 나의 테마 목록 (선생님): AdminMyEduListFragment 를 띄운다 (request 1400). btn_add 는 새 테마를
 * 만드는 AdminMyThemeRegActivity 를 연다; 돌아오면 목록을 다시 읽는다.
 */
public class AdminMyEduListActivity extends FragmentActivity implements View.OnClickListener {

	AdminMyEduListFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_admin_my_edu_list);

		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);

		if (savedInstanceState == null) {
			mFragment = new AdminMyEduListFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.ll_fragment, mFragment).commit();
		} else {
			mFragment = (AdminMyEduListFragment) getSupportFragmentManager().findFragmentById(R.id.ll_fragment);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_add:
				// Started through the fragment so that the result reaches the fragment's
				// onActivityResult under REQ_MY_THEME_REG.
				mFragment.startActivityForResult(new Intent(this, AdminMyThemeRegActivity.class), AdminMyEduListFragment.REQ_MY_THEME_REG);
				break;
			default:
				break;
		}
	}
}
