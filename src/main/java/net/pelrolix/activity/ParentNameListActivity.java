package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 학부모 이름 목록 화면. 아직 뼈대만 있다.
 */
public class ParentNameListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
