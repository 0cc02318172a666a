package net.pelrolix.intro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;

import com.google.android.gcm.GCMRegistrar;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.parserjson.ParserJson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.fragment.MyDialogFragment;
import net.pelrolix.login.Login;
import net.pelrolix.util.CLog;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Splash screen that checks the app version with the server, then either opens Login after a short
 * delay or shows an update dialog. Push extras received here are passed on to Login unchanged.
 */
public class Intro extends Activity {


	private final static int WHAT_GO_LOGIN = 1;
	private final static int WHAT_SHOW_DIALOG = 2;
	//변수 선언부
	String push_type; //푸시 타입(메세지/팀/패밀리)
	String room_code; //방코드(팀/패밀리코드)
	String room_title; //방이름(팀/패밀리이름)

	Handler mHandler; //메인쓰레드 핸들러
	private Context mContext; //앱 내부정보를 읽기위해 사용

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//전달한 Extra 데이터를 받는다
		Intent launchIntent = getIntent();
		// Any of these extras may be null when the activity is launched normally rather than from
		// a push. They are forwarded as is.
		push_type = launchIntent.getStringExtra("push_type");
		room_code = launchIntent.getStringExtra("room_code");
		room_title = launchIntent.getStringExtra("room_title");

		//타이틀바 없앰
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.intro_activity);

		//버전 8인 오레오에서는 세로화면 설정을 하지 않는다
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		CLog.d("JH", "현재 접속한 서버 ? " + PelrolixConfig.mServerType);
		// Created on the main thread, so messages posted by the version-check thread run on the UI
		// thread and can start activities and show the dialog.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == WHAT_GO_LOGIN) { // 로그인창으로
					Intent intent = new Intent(Intro.this, Login.class);
					intent.putExtra("push_type", push_type);
					intent.putExtra("room_code", room_code);
					intent.putExtra("room_title", room_title);
					startActivity(intent);
					finish();
				} else if (msg.what == WHAT_SHOW_DIALOG) { // 다이얼로그 출력
					MyDialogFragment dialog = MyDialogFragment.newInstance(R.string.com_03, R.string.com_04);
					dialog.setMyDialogListener(new MyDialogFragment.MyDialogListener() {
						@Override
						public void onOkClicked(MyDialogFragment dialog) {
							// 마켓 이동.
							Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
							// This goes to the store page for this app's own package. The dialog
							// stays non-cancelable, so this button or cancel is the only way out.
							marketLaunch.setData(Uri.parse("market://details?id="+getPackageName()));
							startActivity(marketLaunch);

							dialog.dismiss();
						}

						@Override
						public void onCancelClicked(MyDialogFragment dialog) {
							// Cancel skips the update and goes on to Login with the same extras as
							// WHAT_GO_LOGIN.
							Intent intent = new Intent(Intro.this, Login.class);
							intent.putExtra("push_type", push_type);
							intent.putExtra("room_code", room_code);
							intent.putExtra("room_title", room_title);
							startActivity(intent);
							finish();
						}
					});
					// Back cannot dismiss the dialog, so the user must choose update or continue.
					dialog.setCancelable(false);
					// The reply can arrive after the activity saved its state (home pressed during
					// the check), so the dialog is added allowing state loss rather than by show().
					getFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
				}
			}
		};

		/* 디바이스의 해상도를 구한다 */
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		CLog.d("kcn", "dm:" + dm);
		CLog.d("kcn", " Build.VERSION.SDK_INT:" + android.os.Build.VERSION.SDK_INT);

		/* 디바이스의 폭과 높이를 저장해둔다 */
		PelrolixConfig.mDeviceWidth = dm.widthPixels;
		PelrolixConfig.mDeviceHeight = dm.heightPixels;


		CLog.d("ijk", "config.smallestScreenWidthDp is " + this.getResources().getConfiguration().smallestScreenWidthDp);
	}



	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only on the first launch. Coming back from the store page
		// repeats the check, so another dialog or another Login start can be queued.
		sendData();
	}

	// 앱버젼 체크
	private void sendData() {
		new Thread() {
			@Override
			public void run() {
				HTTP_Network mHttpClient = new HTTP_Network();
				mHttpClient.nAPI = 140;
				mHttpClient.responseHandler = new ResponseHandler<String>() {

					@Override
					public String handleResponse(HttpResponse response)
							throws IOException {

						int status = response.getStatusLine().getStatusCode();
						CLog.d("JH", "Intro 140" + " status : " + status);

						if (status == 200) {
							// The body is trimmed and encoded as UTF-8 before parsing. A non-200
							// status or unparsable JSON returns null, and Login then opens as it
							// does for a current version.
							byte[] rbyte = EntityUtils.toString(
									response.getEntity()).trim()
									.getBytes(Charset.forName("UTF-8")); // 응답 전용 byte[] 생성 후 처리
							// This decodes with the platform default charset, so the logged text
							// can differ from the bytes that are parsed.
							String strRcv = new String(rbyte);

							CLog.d("JH", "Intro 140" + " response : " + strRcv);




							ParserJson pjson = new ParserJson();

							if (pjson.convJson(rbyte)) {
								// 파싱
								pjson.chgJson(pjson.parsingObject("data"));
								// The version string is read from the "app_version" field inside
								// the "data" object.
								return pjson.parsingObject("app_version");
							}

						}

						return null;
					}
				};

				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("type", "nowAppVersion"));

				nameValuePairs.add(new BasicNameValuePair("device_type", "0"));
				nameValuePairs.add(new BasicNameValuePair("app_type", "3"));

				// Blocking network call. It must stay off the main thread, which is why it runs in
				// the Thread started here.
				String strCurrServerVer = mHttpClient.request(PelrolixConfig.instance().getPrefixURL()+ "Manage/NowAppVersion.jsp", nameValuePairs);
				CLog.d("JH", "Curr Server Ver:" + strCurrServerVer);
				if (strCurrServerVer != null) {
					// 현재 설치된 버전과 서버버전 비교


					PackageInfo pi;
					try {
						pi = getPackageManager().getPackageInfo(getPackageName(), 0);
						// The parts are compared as numbers, so "1.10" is newer than "1.9".
						if (compareVersion(strCurrServerVer, pi.versionName) > 0) {

							// 서버버전이 더 높다. 마켓 업데이트 필요.

							mHandler.sendEmptyMessage(WHAT_SHOW_DIALOG);

						} else { // match
							// A one-second delay keeps the intro screen visible before Login
							// opens.
							mHandler.sendEmptyMessageDelayed(WHAT_GO_LOGIN, 1000);
						}
						CLog.d("JH", "Server Ver" + pi.versionName);

					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}



				} else {
					// No version from the server (network error, non-200 or bad JSON): go on to Login.
					mHandler.sendEmptyMessageDelayed(WHAT_GO_LOGIN, 1000);
				}
			}
		}.start();
	}

	/** Compares dotted versions part by part, numerically where both parts are numbers; a missing part counts as "0". */
	private static int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\."), pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0", y = i < pb.length ? pb[i] : "0";
			int c = x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
			if (c != 0) return c;
		}
		return 0;
	}

	/**
	 * @param reg
	 *            - 등록이면 true
	 */
	public void InitPushSetting(boolean reg) {

		// The application context is used so the background thread does not hold on to the
		// activity.
		mContext = this.getApplicationContext();
		if (reg) {
			// void function. if device can '''not''' use GCM service.(able or not)
			GCMRegistrar.checkDevice(mContext);

			// void function. validate check
			GCMRegistrar.checkManifest(mContext);

			new Thread(new Runnable() {
				@Override
				public void run() {

					CLog.d("ijk", "GCMIntentService InitPushSetting Intro " + GCMRegistrar.getRegistrationId(mContext));
					String ret = GCMRegistrar.getRegistrationId(mContext);
					// An empty ID means this device has no registration yet, so it starts a new
					// GCM registration. Otherwise the existing ID is cached globally.
					if (ret.equals("")) {
						// register to google GCM server
						// app's sender_id, mContext

						GCMRegistrar.register(mContext, PelrolixConfig.instance().getPushProjectID());
					} else {
						// save push token key

						PelrolixConfig.instance().getGlobalCP().g_GcmRegitID = ret;
					}
				}
			}).start();

		} else {
			// google server unregister
			GCMRegistrar.unregister(mContext);
		}
	}

}
