package net.pelrolix.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 기관 생성 화면. 성공 시 setResult(3201) 와 extra create_org_code, create_org_name. 아직 뼈대만 있다.
 */
public class OrgCreateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
