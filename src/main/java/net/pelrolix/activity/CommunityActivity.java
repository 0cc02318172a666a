package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 커뮤니티 화면 (선생님/학부모 대화).
 */
public class CommunityActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
