/*
 * Creates an organisation from the entered name and address and returns its code and name to the
 * caller. sendData needs a name that is not blank, then posts user/createOrg. On result 0 it
 * finishes with 3201 and the org_code and org_name from the response. Result 3302 shows join_op36,
 * any other result shows join_op37, and in both cases the screen stays open for another try.
 */
package net.pelrolix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import soldelix.apiclass.PelrolixConfig;

import net.pelrolix.R;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 기관 생성 화면 (OrgNameListActivity 에서 연다). 기관 이름과 주소로 기관을 만들고,
 * 성공 시 setResult(3201) 와 extra create_org_code, create_org_name 을 돌려준다.
 */
public class OrgCreateActivity extends Activity implements View.OnClickListener {

	/**
	 * Result code sent back only on a successful creation. Cancel finishes with the default
	 * result.
	 */
	private final int RESP_CREATE_ORG_OK = 3201;

	EditText et_org_name;
	EditText et_org_address;
	Button bt_org_create;
	Button btn_cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.org_create);

		et_org_name = (EditText) findViewById(R.id.et_org_name);
		et_org_address = (EditText) findViewById(R.id.et_org_address);
		bt_org_create = (Button) findViewById(R.id.bt_org_create);
		bt_org_create.setOnClickListener(this);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Compares the clicked view with the stored button references, not by id.
		if (v == bt_org_create) {
			sendData();
		} else if (v == btn_cancel) {
			finish();
		}
	}

	void sendData() {
		// Trimmed, so a name of only spaces counts as empty: the join_op35 toast is shown and no
		// request is sent.
		String orgName = et_org_name.getText().toString().trim();
		if ("".equals(orgName)) {
			Toast.makeText(getApplicationContext(), R.string.join_op35, Toast.LENGTH_SHORT).show();
			return;
		}

		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		params.put("type", "createOrg");
		params.put("org_name", orgName);
		// The address is optional and is sent trimmed, even when empty.
		params.put("org_address", et_org_address.getText().toString().trim());
		client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "user/createOrg.jsp"), params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(getApplicationContext(), R.string.join_op37, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject response = new JSONObject(responseString);
					// A response without a result field throws. It is only logged, so the user
					// sees no toast.
					int result = response.getInt("result");
					if (result == 0) {
						Intent data = new Intent();
						// The returned code and name come from the server's response, not from the
						// typed text.
						data.putExtra("create_org_code", response.getString("org_code"));
						data.putExtra("create_org_name", response.getString("org_name"));
						setResult(RESP_CREATE_ORG_OK, data);
						finish();
					} else if (result == 3302) {	// 같은 이름의 기관이 있음
						Toast.makeText(getApplicationContext(), R.string.join_op36, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), R.string.join_op37, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A response that is not JSON is only logged. The screen stays open and the
					// user can tap create again.
					CLog.e("ijk", "createOrg " + e.toString());
				}
			}
		});
	}
}
