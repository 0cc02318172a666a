package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;

import soldelix.apiclass.EduPerson;

import java.util.ArrayList;

/**
 * Quick mode configuration screen (API 102 sub-type 2).
 * Skeleton: only the members Datahandling uses.
 */
public class QuickConfActivity extends Activity {

	public ArrayList<EduPerson> mPersonInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void SpinnerSetup() {
	}
}
