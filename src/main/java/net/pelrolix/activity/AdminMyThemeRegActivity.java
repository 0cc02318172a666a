package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;

import soldelix.apiclass.EduPerson;

import java.util.ArrayList;

import net.pelrolix.item.MissionListItem;

/**
 * My theme registration screen (API 101 sub-type 2, API 102 sub-type 3).
 * Skeleton: only the members Datahandling uses.
 */
public class AdminMyThemeRegActivity extends Activity {

	public ArrayList<MissionListItem> mMissionListItems;
	public ArrayList<EduPerson> mPersonInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void mk_onMyOrgPartyInfo() {
	}

	public void arrayMapping() {
	}

	public void refreshMissLinkAdapterForFileNLink() {
	}

	public void updateUI() {
	}

	public void mk_onSpinnerHolding() {
	}

	public void spinnerSetup() {
	}
}
