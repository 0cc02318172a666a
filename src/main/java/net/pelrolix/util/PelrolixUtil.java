package net.pelrolix.util;

/*
 * encAES 암호화 규약 (서버는 같은 규약으로 복호화한다):
 *   알고리즘  AES/CBC/PKCS5Padding (AES-128)
 *   키        AES_KEY 의 UTF-8 바이트 16개 ("PelrolixAesKey16")
 *   IV        AES_IV 의 UTF-8 바이트 16개  ("PelrolixAesIv016")
 *   입력      평문의 UTF-8 바이트
 *   출력      암호문을 표준 Base64(줄바꿈 없음, '=' 패딩 있음)로 인코딩한 문자열
 *   실패 시   "encAES_Error" 를 돌려준다.
 * 예) 서버(Java): Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
 *     c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
 *     new String(c.doFinal(Base64.getDecoder().decode(s)), "UTF-8");
 */

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import net.pelrolix.R;

public class PelrolixUtil {

	public static final String AES_KEY = "PelrolixAesKey16";
	public static final String AES_IV = "PelrolixAesIv016";

	// 서버로 보내는 값(비밀번호 등)을 AES 로 암호화하여 Base64 로 돌려준다.
	public static String encAES(Context context, String plain) {
		try {
			// A null plain text throws here and is caught below, so it also yields "encAES_Error".
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes("UTF-8"), "AES"),
					new IvParameterSpec(AES_IV.getBytes("UTF-8")));
			byte[] enc = cipher.doFinal(plain.getBytes("UTF-8"));
			return Base64.encodeToString(enc, Base64.NO_WRAP);
		} catch (Exception e) {
			CLog.e("PelrolixUtil", "encAES " + e.toString());
			// Callers must compare against this sentinel before sending the result anywhere.
			return "encAES_Error";
		}
	}

	// URL 의 ".jsp" 를 ".do" 로 바꾼다. (쿼리 문자열이 붙어 있어도 된다)
	public static String jspConvertToDo(String url) {
		// Every occurrence is replaced, not only the extension, e.g. "a.jspx/b.jsp" becomes
		// "a.dox/b.do".
		return url.replace(".jsp", ".do");
	}

	// 웹 링크의 Uri. "http://" 나 "https://" 로 시작하지 않는 링크에는 "http://" 를 붙인다.
	public static Uri webUri(String url) {
		return Uri.parse(url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url);
	}

	/**
	 * 출결 시간(commuteTime, "yyyy_MM_dd_HH_mm_ss")으로 문구를 만든다.
	 * mode 1: format 인자 (년, 월, 일, 오전/오후, 시, 분)  - themef_op28/29 가 들어간 문구
	 * mode 2: format 인자 (오전/오후, 시, 분)             - themef_op30/31
	 * 시간을 읽을 수 없으면 commuteTime 을 그대로 돌려준다.
	 */
	public static String getAttendanceMessage(Context context, String commuteTime, String format, int mode) {
		Calendar cal = Calendar.getInstance();
		try {
			// Only ParseException is caught; a null commuteTime throws out of this method. Parsing
			// is lenient, so out-of-range fields roll over, e.g. month 13 becomes January of the
			// next year.
			cal.setTime(new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").parse(commuteTime));
		} catch (ParseException e) {
			return commuteTime;
		}
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		// The label is chosen before the hour is reduced. Hour 12 and later use csf_op24, earlier
		// hours use csf_op23.
		String ampm = context.getString(hour >= 12 ? R.string.csf_op24 : R.string.csf_op23);
		// 13 to 23 become 1 to 11. Hour 12 stays 12, and hour 0 stays 0 with the csf_op23 label.
		if (hour >= 13) {
			hour -= 12;
		}
		// Not zero-padded, so 9:05 gives minute "5".
		String minute = Integer.toString(cal.get(Calendar.MINUTE));
		if (mode == 1) {
			// Calendar months start at 0, hence the +1.
			return String.format(format, Integer.toString(cal.get(Calendar.YEAR)),
					Integer.toString(cal.get(Calendar.MONTH) + 1), Integer.toString(cal.get(Calendar.DAY_OF_MONTH)),
					ampm, Integer.toString(hour), minute);
		}
		// Any mode other than 1 takes this three-argument form.
		return String.format(format, ampm, Integer.toString(hour), minute);
	}

	// 로그인 정보 저장 (기본 SharedPreferences)
	public static class PreferenceUtil {
		private static final String KEY_LOGIN_ID = "login_id";
		private static final String KEY_LOGIN_PW = "login_pw";
		private static final String KEY_LOGIN_AUTO = "login_auto";

		private static SharedPreferences pref(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context);
		}

		public static String getLoginId(Context context) {
			return pref(context).getString(KEY_LOGIN_ID, "");
		}

		public static String getLoginPw(Context context) {
			return pref(context).getString(KEY_LOGIN_PW, "");
		}

		public static boolean getLoginAuto(Context context) {
			return pref(context).getBoolean(KEY_LOGIN_AUTO, false);
		}

		public static void setLoginId(Context context, String id) {
			pref(context).edit().putString(KEY_LOGIN_ID, id).commit();
		}

		public static void setLoginPw(Context context, String pw) {
			pref(context).edit().putString(KEY_LOGIN_PW, pw).commit();
		}

		public static void setLoginAuto(Context context, boolean auto) {
			pref(context).edit().putBoolean(KEY_LOGIN_AUTO, auto).commit();
		}
	}

	// S3 업로드용 TransferManager. 주소는 시스템 속성 "soldelix.server" (대체 서버) 로 바꿀 수 있다.
	public static class AWSUtil {
		public static TransferManager getAWSTransferManager(Context context) {
			AmazonS3Client client = new AmazonS3Client(new BasicAWSCredentials("local", "local"));
			client.setEndpoint(System.getProperty("soldelix.server", "https://s3-ap-northeast-1.amazonaws.com"));
			// Path-style access puts the bucket name in the URL path instead of the host name.
			client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
			return new TransferManager(client);
		}
	}
}
