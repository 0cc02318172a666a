/*
 * Runs the sign-in screen. It restores saved credentials and sends them, with a device id and a
 * push token, to the login endpoint. When payment is enabled, it also reconciles in-app purchases
 * before deciding whether the user may continue. Billing runs through a bound billing service:
 * once connected, a worker thread queries SKU details into the shared skuInfo table and reports
 * back through the message handler. The login response then leads to profile pickers, purchase
 * prompts, free-period notices or the runtime-permission check, and finally to the main screen.
 * The doingLoginNow flag is shared state that blocks repeat taps; the paths that end an attempt
 * clear it.
 */
package net.pelrolix.login;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.MkCache;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.pelrolix.R;
import net.pelrolix.activity.CustomFragment;
import net.pelrolix.activity.ProfileOrgListDialogActivity;
import net.pelrolix.activity.ProfileStudentListDialogActivity;
import net.pelrolix.findpassword.FindPasswordSendToken;
import net.pelrolix.message.util.Const;
import net.pelrolix.policy.Policy;
import net.pelrolix.policy.PolicyInfo;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Acts as its own click listener for the buttons and the clear icons, and as the token listener
 * registered with Const in onCreate. The doingLoginNow field is set when the login button starts
 * an attempt. It is reset by cancel, back-key, failure and permission paths, so a stuck true value
 * would silently ignore every later login tap.
 */
public class Login extends Activity implements View.OnClickListener, Const.TokenListener {
    /**
     * Threshold for showing a dialog instead of a toast about remaining days. A value of 5 takes
     * the dialog path (day <= 5), while 6 goes on to the toast or straight into the app.
     */
    private static final int MINIMUM_DAYS_FOR_NOTICE = 5;
    /**
     * Request code for the student-list dialog started from the login response. Result code 301
     * makes onActivityResult call sendData again.
     */
    private static final int PARENT_RQUEST = 300;
    private static final int PARENT_RQUEST_SUCCESS = 301;

    // 프로파일 엑티비티에서 액티비티 콜한다.
    private static final int PROFILE_ACCEPT_ORG_LIST_RQUEST = 100;
    /**
     * Result code the org-list dialog returns on acceptance. onActivityResult repeats the network
     * check and the login only for this value.
     */
    private static final int PROFILE_ACCEPT_ORG_LIST_RQUEST_SUCCESS = 101;

    TextView bt_log_join;
    TextView bt_find_pw;
    TextView bt_log_info;
    Button bt_log_login;
    EditText et_log_id;
    EditText et_log_pw;
    CheckBox cb_auto_login;
    TextView tv_auto_login;
    ImageButton et_login_id_del;
    ImageButton et_login_pw_del;
    ImageView iv_bg;
    /**
     * Push extras copied from the launching intent in onCreate. They are forwarded unchanged to
     * CustomFragment by startRunningReal and may be null.
     */
    String push_type;
    String room_code;
    String room_title;

    /**
     * Trimmed id and password captured by sendData. They are static so LoginResponseHandler can
     * read the exact values that were sent when it saves them after a successful login.
     */
    static String emailData = null;
    static String passData = null;

    /**
     * Request codes for the purchase flow. purchaseItem picks 9001 to 9003 for skuInfo rows 0 to
     * 2. onActivityResult maps them to 90, 180 and 365 days, and 9004 to 0 days.
     */
    private static final int PURCHASE_ITEM_1 = 9001;
    private static final int PURCHASE_ITEM_2 = 9002;
    private static final int PURCHASE_ITEM_3 = 9003;
    private static final int PURCHASE_ITEM_4 = 9004;

    // Inapp setting
    IInAppBillingService mService;
    /**
     * One row per product. Column 0 is the product id, 1 the price, 2 the description, 3 the
     * purchaseState and 4 the purchaseToken. The "No..." placeholders stay until getSkuDetail or
     * getPurchasedItem overwrite them. A placeholder state matches none of "0", "1" or "2", so
     * purchaseItem lets that row be bought.
     */
    private String[][] skuInfo = {{"payment_90_days", "NoPrice", "NoDescription", "NoPurchaseState", "NoPurchaseToken"},
            {"payment_180_days", "NoPrice", "NoDescription", "NoPurchaseState", "NoPurchaseToken"},
            {"payment_365_days", "NoPrice", "NoDescription", "NoPurchaseState", "NoPurchaseToken"},
    };
    /**
     * Dialog labels rebuilt by showChoiceListForPaying, one slot per skuInfo row. Its length has
     * to keep up with skuInfo, because the loop writes skuString[skuIndex] for every row.
     */
    private String[] skuString = {"", "", ""};
    /**
     * Bundle holding ITEM_ID_LIST, built once in onServiceConnected and read by the worker thread
     * in getSkuDetail.
     */
    private Bundle querySkus;
    /**
     * Developer payload passed to getBuyIntent with every purchase request.
     */
    private String payloadString = "pelrolix_purchase_1234";
    /**
     * Spinner shown while the purchased term is being reported. It is null whenever no spinner is
     * up, which lets progressDismiss be called from any path.
     */
    private ProgressDialog HProgressDialog;

    //payment
    private boolean doingLoginNow = false;
    /**
     * Purchased term in days, set from the request code in onActivityResult (90, 180, 365 or 0).
     * sendpaymentDays sends it, and handler message 3 persists it when the server update fails.
     */
    private int paymentDays = 0;
    /**
     * Last RESPONSE_CODE from getSkuDetails, written on the worker thread. Handler message 1 opens
     * the product list only when it is 0; otherwise the code is shown in the billing_13 toast.
     */
    private int mServiceConnResponse = 0;

    /**
     * Callbacks for the billing-service binding made in onCreate. mService is usable only between
     * onServiceConnected and onServiceDisconnected.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            CLog.d("ijk_billing_test", "onServiceDisconnected!!!");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the AIDL proxy so the billing calls below can be made on it.
            mService = IInAppBillingService.Stub.asInterface(service);
            CLog.d("ijk_billing_test", "onServiceConnected!!!");
            // Builds the id list from column 0 of skuInfo, in table order. For the three rows the
            // query asks for payment_90_days, payment_180_days and payment_365_days.
            ArrayList<String> skuList = new ArrayList<String>();
            int skuCount = skuInfo.length;
            for (int i = 0; i < skuCount; i++) {
                skuList.add(skuInfo[i][0]);
            }
            querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            // Called only after querySkus is assigned, because the worker thread reads that field
            // straight away.
            getSkuDetail();
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so worker threads and HTTP
     * callbacks post UI work here by code. 1 offers a purchase, 2 refreshes purchases, 3 records a
     * server update still owed, 4 and 5 show toasts (5 then enters the app), and 6 and 7 only log
     * the refund result.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 에러 메세지를 처리 할 핸들러
            if (msg.what == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
                builder.setMessage(R.string.billing_1)
                        .setCancelable(false)
                        .setPositiveButton(R.string.manage_op4, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Zero means the SKU details loaded, so the labels built from
                                // prices and descriptions are meaningful.
                                if (mServiceConnResponse == 0) {
                                    showChoiceListForPaying();
                                } else {
                                    // Inserts the failing billing response code into the
                                    // billing_13 message, and the attempt ends.
                                    String formattedString = String.format(getString(R.string.billing_13), mServiceConnResponse);
                                    Toast.makeText(getApplicationContext(), formattedString, Toast.LENGTH_SHORT).show();
                                    doingLoginNow = false;
                                }
                            }
                        })
                        .setNegativeButton(R.string.manage_op5, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                doingLoginNow = false;
                            }
                        });

                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back closes the dialog and frees the login button. Returning false
                        // leaves further key handling to the dialog.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            doingLoginNow = false;
                        }
                        return false;
                    }
                });

                builder.create().show();

            } else if (msg.what == 2) {
                // Runs on the main thread once the SKU details arrive, so purchase states and
                // tokens are filled in next to the prices.
                getPurchasedItem();
            } else if (msg.what == 3) {
                // Message 3 persists that the purchase went through but the server was not
                // updated, with the day count. A later successful login reads these keys and
                // resends the term.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("billing_is_success_but_server_is_not", true);
                editor.putInt("paymentDays", paymentDays);
                editor.commit();
                Toast.makeText(getApplicationContext(), R.string.billing_8, Toast.LENGTH_SHORT).show();
                progressDismiss();
            } else if (msg.what == 4) {
                Toast.makeText(getApplicationContext(), R.string.billing_9, Toast.LENGTH_SHORT).show();
            } else if (msg.what == 5) {
                // msg.obj holds an autoboxed Integer from the free-period branch of the login
                // response, unboxed here for the billing_11 text.
                int freeDays = (int) msg.obj;
                String formattedString = String.format(getString(R.string.billing_11), freeDays);
                Toast.makeText(getApplicationContext(), formattedString, Toast.LENGTH_SHORT).show();
                startRunning();
            } else if (msg.what == 6) {
                CLog.d("ijk_billing_test", "Cancel or Refund is fail");
            } else if (msg.what == 7) {
                CLog.d("ijk_billing_test", "Cancel or Refund is ok");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before any UI setup. Missing extras leave the fields null and are
        // forwarded as null.
        Intent intent = getIntent();
        push_type = intent.getStringExtra("push_type");
        room_code = intent.getStringExtra("room_code");
        room_title = intent.getStringExtra("room_title");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);
        // Locks the screen to portrait on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Registers this activity so that a token callback reruns sendData through onToken.
        Const.setTokenListener(this);
        // Runs before the billing bind below, so an auto-login started inside initButton may reach
        // sendData before onServiceConnected has set mService.
        initButton();

        DisplayMetrics dm2 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm2);
        CLog.d("ijk", "dm:" + dm2);
        CLog.d("ijk", " Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
        // Publishes the display size in pixels to static config fields for the rest of the app.
        PelrolixConfig.mDeviceWidth = dm2.widthPixels;
        PelrolixConfig.mDeviceHeight = dm2.heightPixels;
        CLog.d("ijk", "config.smallestScreenWidthDp is " + getResources().getConfiguration().smallestScreenWidthDp);

        // 인앱 결제 서비스 바인딩
        if (PelrolixConfig.instance().getPaymentEnable() == true) {
            // The intent is made explicit with setPackage because bindService rejects implicit
            // service intents on newer Android releases.
            Intent serviceIntent =
                    new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            // The result only says whether binding was started. mService stays null until
            // onServiceConnected fires asynchronously.
            boolean isSuccessBind = bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
            CLog.d("ijk_billing_test", "isSuccessBind is " + isSuccessBind);
        }
    }

    /**
     * Fetches prices and descriptions on a background thread, because the AIDL call blocks.
     * Matching results are written into skuInfo columns 1 and 2, and message 2 is posted so
     * purchases are refreshed on the main thread. Remote or JSON errors are only printed, and then
     * no message is posted.
     */
    private void getSkuDetail() {
        Thread checkThread = new Thread() {
            public void run() {
                Bundle skuDetails;
                try {
                    // API version 3 and item type "inapp" must match those used by getPurchases,
                    // getBuyIntent and consumePurchase.
                    skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);
                    int responseInt = skuDetails.getInt("RESPONSE_CODE");
                    CLog.d("ijk_billing_test", "getInt & response is " + responseInt);

                    // Stored before the check so that handler message 1 can report a non-zero code
                    // to the user.
                    mServiceConnResponse = responseInt;

                    if (responseInt == 0) {
                        ArrayList<String> response = skuDetails.getStringArrayList("DETAILS_LIST");
                        // DETAILS_LIST holds one JSON string per product the store knows about. It
                        // can hold fewer entries than were requested.
                        int responseSize = response.size();

                        for (int i = 0; i < responseSize; i++) {
                            String responseString = response.get(i);
                            JSONObject object = new JSONObject(responseString);
                            String sku = object.getString("productId");
                            String price = object.getString("price");
                            String description = object.getString("description");

                            int skuCount = skuInfo.length;
                            for (int skuIndex = 0; skuIndex < skuCount; skuIndex++) {
                                // Matches by product id and stops at the first hit. Products
                                // absent from skuInfo are logged but not stored.
                                if (skuInfo[skuIndex][0].equals(sku)) {
                                    skuInfo[skuIndex][1] = price;
                                    skuInfo[skuIndex][2] = description;
                                    break;
                                }
                            }
                            CLog.d("ijk_billing_test", "sku is " + sku + "/price is " + price);
                        }

                        // Message 2 is sent only when the response code was 0.
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        checkThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CLog.d("kcn", "Login.onResume()");
        // Logs the intrinsic width and height of the background drawable.
        CLog.d("kcn", "Login.onResume()  w:" + getResources().getDrawable(R.drawable.bg_background).getIntrinsicWidth() + ", " + "h:" + getResources().getDrawable(R.drawable.bg_background).getIntrinsicHeight());
    }

    /**
     * Loads the background drawable into iv_bg through the MkCache loader when the screen becomes
     * visible. It pairs with clearBackground in onStop, so the image is held only while the screen
     * is shown.
     */
    private void setBackground() {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                CLog.d("kcn", "Login.target.onBitmapLoaded()");
                iv_bg.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                CLog.d("kcn", "Login.target.onBitmapFailed()");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                CLog.d("kcn", "Login.target.onPrepareLoad()");
            }
        };
        // The Target is kept as the view tag.
        iv_bg.setTag(target);
        MkCache.getMkCahceInstance(getApplicationContext()).load(R.drawable.bg_background).into(iv_bg);
    }

    private void clearBackground() {
        // Dropping the drawable releases the view's reference to the background bitmap while the
        // activity is stopped.
        iv_bg.setImageDrawable(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        CLog.d("kcn", "Login.onStart()");
        setBackground();
    }

    @Override
    public void onStop() {
        super.onStop();
        CLog.d("kcn", "Login.onStop()");
        clearBackground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CLog.d("kcn", "Login.onPause()");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        CLog.d("kcn", "Login.onDestroy()");
        // Unbinds only when a service proxy is held. mService is null if the bind never connected
        // or the service disconnected.
        if (mService != null) {
            unbindService(mServiceConn);
        }
        // Closes any spinner still showing, so the window does not outlive the activity.
        progressDismiss();
    }

    /**
     * Finds and wires every view, restores the saved id, password and auto-login flag, and calls
     * sendData at once when auto-login was saved. That call skips the network check and the
     * doingLoginNow guard used by the login button.
     */
    void initButton() {
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        cb_auto_login = (CheckBox) findViewById(R.id.cb_auto_login);
        tv_auto_login = (TextView) findViewById(R.id.tv_auto_login);
        // Tapping the label flips the checkbox, giving it a larger touch target.
        tv_auto_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_auto_login.isChecked()) {
                    cb_auto_login.setChecked(false);
                } else {
                    cb_auto_login.setChecked(true);
                }
            }
        });
        et_login_id_del = (ImageButton) findViewById(R.id.et_login_id_del);
        et_login_pw_del = (ImageButton) findViewById(R.id.et_login_pw_del);
        // Both clear icons route through onClick, where they empty their field.
        et_login_id_del.setOnClickListener(this);
        et_login_pw_del.setOnClickListener(this);
        bt_log_login = (Button) findViewById(R.id.bt_log_login);
        bt_log_login.setOnClickListener(this);
        bt_log_join = (TextView) findViewById(R.id.bt_log_join);
        bt_log_join.setOnClickListener(this);
        bt_find_pw = (TextView) findViewById(R.id.bt_find_pw);
        bt_find_pw.setOnClickListener(this);
        bt_log_info = (TextView) findViewById(R.id.bt_log_info);
        bt_log_info.setOnClickListener(this);
        et_log_id = (EditText) findViewById(R.id.et_log_id);
        et_log_id.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while the field has text. For example, typing "a"
                // shows it and deleting that last character hides it again.
                if (s.toString().length() == 0) {
                    et_login_id_del.setVisibility(View.GONE);
                } else {
                    et_login_id_del.setVisibility(View.VISIBLE);
                }
            }
        });
        et_log_pw = (EditText) findViewById(R.id.et_log_pw);
        et_log_pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    et_login_pw_del.setVisibility(View.GONE);
                } else {
                    et_login_pw_del.setVisibility(View.VISIBLE);
                }
            }
        });
        // isEmpty() is called on loginId below, so PreferenceUtil is expected to return a non-null
        // string here.
        String loginId = PelrolixUtil.PreferenceUtil.getLoginId(this);
        String loginPw = PelrolixUtil.PreferenceUtil.getLoginPw(this);
        et_log_id.setText(loginId);
        et_log_pw.setText(loginPw);
        // With an id already filled in, focus goes to the password field.
        if (!loginId.isEmpty()) {
            et_log_pw.requestFocus();
        }
        boolean isLoginAuto = PelrolixUtil.PreferenceUtil.getLoginAuto(this);
        cb_auto_login.setChecked(isLoginAuto);
        if (isLoginAuto == true) {
            sendData();
        }
    }

    /**
     * Validates the input, encrypts the password, works out a device id and a push token, and
     * posts the login request. Every early return clears doingLoginNow so the button works again.
     * With payment enabled it first syncs purchase states, reports refunds and consumes owned
     * items.
     */
    void sendData() {
        // billing check state
        if (PelrolixConfig.instance().getPaymentEnable() == true) {
            // getPurchasedItem runs synchronously, so skuInfo column 3 is current before
            // handleCancelOrRefund reads it. consumePurchaseAll then starts its own thread.
            getPurchasedItem();
            handleCancelOrRefund();
            showDebugSkuInfo();
            consumePurchaseAll();
        }

        emailData = et_log_id.getText().toString().trim();
        passData = et_log_pw.getText().toString().trim();
        // The id is checked before the password, so with both empty only the log_op8 message
        // appears.
        if ("".equals(emailData)) {
            Toast.makeText(getApplicationContext(), R.string.log_op8, Toast.LENGTH_SHORT).show();
            doingLoginNow = false;
            return;
        } else if ("".equals(passData)) {
            Toast.makeText(getApplicationContext(), R.string.log_op9, Toast.LENGTH_SHORT).show();
            doingLoginNow = false;
            return;
        }

        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        params.put("type", "login");

        // Fixed request fields: login_type "0", and later device_type "1" and version "1".
        params.put("login_type", "0");

        params.put("user_id", emailData);
        CLog.d("ijk_ct_encAES", "before encAES userPassword");
        // encAES reports failure with the "encAES_Error" sentinel string instead of throwing. The
        // request is then abandoned so the password is never sent unencrypted.
        String userPasswordEncAES = PelrolixUtil.encAES(getApplicationContext(), passData);
        if (userPasswordEncAES.equals("encAES_Error")) {
            doingLoginNow = false;
            Toast.makeText(getApplicationContext(),
                    "encAES_Error!!", Toast.LENGTH_SHORT).show();
            return;
        } else {
            CLog.d("ijk_ct_encAES", "after encAES userPasswordEncAES");
            params.put("user_pass", userPasswordEncAES);
        }

        params.put("device_type", "1");
        params.put("version", "1");
        // Device id fallback chain. The Bluetooth adapter address comes first, or a fixed literal
        // when there is no adapter. A null address or "02:00:00:00:00:00" moves on to the secure
        // "bluetooth_address" setting, then the wlan0 MAC, then ANDROID_ID.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String bt_mac = null;
        if (mBluetoothAdapter == null) {	// Emulator
            bt_mac = "soldelixEmulator6164!";
        } else {
            bt_mac = mBluetoothAdapter.getAddress();
        }

        // MAC address is being returned as 02:00:00:00:00:00 for security issues since Marshmallow
        if (bt_mac == null || bt_mac.equals("02:00:00:00:00:00")) {
            // Settings.Secure.getString returns null when the key is absent, which lets the next
            // fallback run.
            bt_mac = Settings.Secure.getString(getContentResolver(), "bluetooth_address");
            if (bt_mac == null) {
                bt_mac = getMacAddr();
            }
            if (bt_mac == null) {
                bt_mac = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        CLog.d("ijk", "GCMIntentService bt mac is " + bt_mac);
        params.put("device_id", bt_mac);

        String userPhoneRegId = null;
        // A LOCAL server type uses the device id as the push token. Other server types use the
        // Firebase token, which is null until one has been issued.
        if (PelrolixConfig.mServerType == PelrolixConfig.ServerType.LOCAL) {
            userPhoneRegId = bt_mac;
        } else {
            userPhoneRegId = (FirebaseInstanceId.getInstance().getToken() == null) ? null : FirebaseInstanceId.getInstance().getToken();
        }

        CLog.d("ijk", "GCMIntentService g_PushRegID is " + userPhoneRegId);
        // The token is added even when null. The check below stops the request in that case.
        params.put("device_token", userPhoneRegId);

        // A missing device id or token aborts with log_op18 followed by "!" or "!!", which tells
        // the two cases apart. onToken reruns sendData when it is invoked.
        if (bt_mac == null) {
            String err_msg = getString(R.string.log_op18) + "!";
            Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_SHORT).show();
            doingLoginNow = false;
        } else if (userPhoneRegId == null) {
            String err_msg = getString(R.string.log_op18) + "!!";
            Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_SHORT).show();
            doingLoginNow = false;
        } else {
            CLog.d("kcn", "Login.sendData()  emailData:" + emailData);
            // The login URL is passed through jspConvertToDo before posting. LoginResponseHandler
            // was created on the main thread, and its callbacks run on that thread's looper.
            client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "login/login.jsp"), params, new LoginResponseHandler());
        }
    }

    /**
     * Returns the wlan0 hardware address as uppercase hex pairs joined by colons. For example,
     * bytes 0x0A 0x1B become "0A:1B:" and then "0A:1B" once the trailing colon is removed. It
     * returns null when there is no wlan0, when wlan0 has no address, or on any exception.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // The interface name is compared case-insensitively, and every other interface is
                // skipped.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    // Returns null as soon as wlan0 has no hardware address, without looking at
                    // later interfaces.
                    return null;
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    mac.append(String.format("%02X:",b));
                }

                // Guards the trailing-colon removal: an empty byte array leaves the builder empty,
                // and "" is returned.
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception ex) {
        }
        return null;
    }

    void SendDataGuest() {
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
    }

    /**
     * Returns 1 for Wi-Fi (or VPN when no mobile network info exists), 2 for mobile data, and 0
     * when nothing is available on a device without mobile info. When mobile info exists but
     * neither Wi-Fi nor mobile is connected, it shows a no-network dialog and returns -1. For
     * example, mobile info present with only VPN connected reaches the dialog and returns -1.
     */
    public static int isNetworkStat(Context m_Context) {
        ConnectivityManager cManager = (ConnectivityManager) m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo vpn = cManager.getNetworkInfo(ConnectivityManager.TYPE_VPN);
        boolean isVpnConnect = false;
        if (vpn != null) {
            isVpnConnect = vpn.isConnected();
        }

        if (mobile != null) {
            if (mobile.isConnected() == true || wifi.isConnected() == true || isVpnConnect == true) {
                if (wifi.isConnected()) {
                    return 1;
                } else if (mobile.isConnected()) {
                    return 2;
                }
            }
            // Building the dialog needs an activity context, so callers must pass an Activity, as
            // onClick and onActivityResult do.
            AlertDialog.Builder m_alBuilder = new AlertDialog.Builder(m_Context);
            m_alBuilder.setTitle(R.string.log_op1);
            m_alBuilder.setMessage(R.string.log_op2);
            m_alBuilder.setIcon(R.drawable.inslogo100);
            m_alBuilder.setNegativeButton(R.string.log_op3, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            m_alBuilder.show();
            return -1;
        } else {
            if (wifi.isConnected() == true || isVpnConnect == true) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * True only while the Wi-Fi network info reports connected.
     */
    Boolean checkWiFi() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi.isConnected())
            return true;
        else
            return false;
    }

    @Override
    public void onClick(View v) {
        Intent m_Intent;
        switch (v.getId()) {
            case R.id.bt_log_join:
                m_Intent = new Intent(this, Policy.class);
                startActivity(m_Intent);
                break;
            case R.id.bt_log_login:
                // Ignores taps while an attempt is running. Each branch below that does not reach
                // the login request clears the flag itself.
                if (doingLoginNow == true)
                    return;
                else
                    doingLoginNow = true;
                switch (this.isNetworkStat(this)) {
                    // -1 has already shown the no-network dialog and 0 shows nothing; both just
                    // free the button.
                    case -1:
                    case 0:
                        doingLoginNow = false;
                        break;
                    case 1:	// maybe WiFi

                        sendData();
                        break;
                    // On mobile data the user confirms first. Continue runs sendData, while the
                    // negative button or Back only clears the guard.
                    case 2:	// Cellular
                        AlertDialog.Builder m_alBuilder = new AlertDialog.Builder(this);
                        m_alBuilder.setMessage(R.string.log_op4)
                                .setCancelable(false)
                                .setPositiveButton(R.string.log_op3, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        sendData();
                                    }
                                })
                                .setNegativeButton(R.string.log_op5, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        doingLoginNow = false;
                                    }
                                });

                        m_alBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.dismiss();
                                    doingLoginNow = false;
                                }
                                return false;
                            }
                        });

                        m_alBuilder.create().show();
                        break;
                }
                break;
            case R.id.bt_find_pw:
                m_Intent = new Intent(this, FindPasswordSendToken.class);
                startActivity(m_Intent);
                break;
            case R.id.bt_log_info:
                m_Intent = new Intent(this, PolicyInfo.class);
                startActivity(m_Intent);
                break;
            // Emptying a field fires its TextWatcher, which hides this clear icon again.
            case R.id.et_login_id_del:
                et_log_id.setText("");
                break;
            case R.id.et_login_pw_del:
                et_log_pw.setText("");
                break;
        }

    }

    @Override
    public void onToken() {
        sendData();
    }

    /**
     * Application context set by InitPushSetting before its worker thread reads it.
     */
    private Context mContext;

    /**
     * Registers or unregisters GCM push for this device. When activating, a worker thread reads
     * the current registration id. An empty id starts registration with the configured project id,
     * and the new id arrives outside this method. A non-empty id is stored in the global
     * g_GcmRegitID field.
     */
    public void InitPushSetting(boolean isActive) {
        mContext = getApplicationContext();
        if (isActive == true) {
            GCMRegistrar.checkDevice(mContext);
            GCMRegistrar.checkManifest(mContext);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CLog.d("ijk", "GCMIntentService InitPushSetting Login " + GCMRegistrar.getRegistrationId(mContext));
                    String deviceRegistrationID = GCMRegistrar.getRegistrationId(mContext);
                    if (deviceRegistrationID.equals("")) {
                        GCMRegistrar.register(mContext, PelrolixConfig.instance().getPushProjectID());
                        return;
                    } else {
                        PelrolixConfig.instance().getGlobalCP().g_GcmRegitID = deviceRegistrationID;
                    }
                }
            }).start();
        } else {
            GCMRegistrar.unregister(mContext);
        }
    }

    /**
     * Handles three kinds of result: acceptance from the org-list dialog, success from the
     * student-list dialog, and purchase results. A purchase result is turned into a day count and
     * reported to the server.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (requestCode == PROFILE_ACCEPT_ORG_LIST_RQUEST) {
            if (resultCode == PROFILE_ACCEPT_ORG_LIST_RQUEST_SUCCESS) {
                // Repeats the network check before logging in again. A result of 0 falls through
                // without action, and the guard was already cleared when this dialog was opened.
                switch (this.isNetworkStat(this)) {
                    case -1:
                        break;
                    case 1:	// maybe WiFi
                        sendData();
                        break;
                    case 2:	// Cellular
                        AlertDialog.Builder m_alBuilder = new AlertDialog.Builder(this);
                        m_alBuilder.setMessage(R.string.log_op4)
                                .setCancelable(false)
                                .setPositiveButton(R.string.log_op3, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        sendData();
                                    }
                                })
                                .setNegativeButton(R.string.log_op5, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                        m_alBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.dismiss();
                                    doingLoginNow = false;
                                }
                                return false;
                            }
                        });

                        m_alBuilder.create().show();
                        break;
                }

            }
        } else if (requestCode == PARENT_RQUEST) {
            // Any other result from the student-list dialog does nothing, so the user stays on the
            // login screen.
            if (resultCode == PARENT_RQUEST_SUCCESS)
                sendData();
        }
        // Inapp setting
        else if (requestCode == PURCHASE_ITEM_1 || requestCode == PURCHASE_ITEM_2 || requestCode == PURCHASE_ITEM_3 || requestCode == PURCHASE_ITEM_4) {
            // Reads RESPONSE_CODE, INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE from the billing
            // result intent.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            // The day count comes from the request code, not from the product id, which is only
            // logged. For example, a result for 9002 sets 180 days. A JSON parse error logs and
            // stops without clearing the guard.
            if (resultCode == RESULT_OK) {
                String purchasedSku = null;
                try {
                    JSONObject purchaseDataObject = new JSONObject(purchaseData);
                    purchasedSku = purchaseDataObject.getString("productId");

                    CLog.d("ijk_billing_test", "purchase success!!! You have bought the " + purchasedSku + "/requestCode is " + requestCode);
                    if (requestCode == PURCHASE_ITEM_1) {
                        paymentDays = 90;
                    } else if (requestCode == PURCHASE_ITEM_2) {
                        paymentDays = 180;
                    } else if (requestCode == PURCHASE_ITEM_3) {
                        paymentDays = 365;
                    } else if (requestCode == PURCHASE_ITEM_4) {
                        paymentDays = 0;
                    }
                    // Reports the new term to the server, which in turn reruns the login on
                    // success.
                    sendpaymentDays();
                } catch (JSONException e) {
                    CLog.d("ijk_billing_test", "purchase fail!!! ");
                    e.printStackTrace();
                }
            } else {
                // A cancelled or failed purchase frees the login button, and no term is sent.
                doingLoginNow = false;
                CLog.d("ijk_billing_test", "purchase response is not ok!!! resultCode is " + resultCode);
            }
        }
    }

    /**
     * Builds labels as "description - price" from skuInfo, for example "NoDescription - NoPrice"
     * when the details never loaded. The tapped index goes to purchaseItem, so list order must
     * match skuInfo row order.
     */
    private void showChoiceListForPaying() {
        for (int skuIndex = 0; skuIndex < skuInfo.length; skuIndex++) {
            skuString[skuIndex] = skuInfo[skuIndex][2] + " - " + skuInfo[skuIndex][1];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.billing_2);
        builder.setCancelable(false);
        builder.setIcon(R.drawable.inslogo100);

        builder.setItems(skuString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                purchaseItem(which);
            }
        });

        // Cancelling the product list frees the button, and the user stays signed out.
        builder.setNegativeButton(R.string.profile_op8, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                doingLoginNow = false;
                dialog.dismiss();
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    doingLoginNow = false;
                }
                return false;
            }
        });

        builder.show();
    }

    /**
     * Maps the tapped index to a request code and refuses rows whose stored purchaseState is "0",
     * "1" or "2", each with its own message. Otherwise it asks the billing service for a buy
     * intent and launches it. The outcome arrives in onActivityResult under the same request code.
     */
    private void purchaseItem(int which) {
        try {
            String payloadString = this.payloadString;
            String skuString = skuInfo[which][0];
            int requestCode;

            if (which == 0) {
                requestCode = PURCHASE_ITEM_1;
            } else if (which == 1) {
                requestCode = PURCHASE_ITEM_2;
            } else if (which == 2) {
                requestCode = PURCHASE_ITEM_3;
            } else if (which == 3) {
                requestCode = PURCHASE_ITEM_4;
            } else {
                Toast.makeText(getApplicationContext(), "purchase error!!", Toast.LENGTH_SHORT).show();
                doingLoginNow = false;
                return;
            }

            // purchaseState: 0, 1, 2 는 구매할 수 없는 상태
            if (skuInfo[which][3].equals("0")) {
                Toast.makeText(getApplicationContext(), R.string.billing_3, Toast.LENGTH_SHORT).show();
                doingLoginNow = false;
            } else if (skuInfo[which][3].equals("1")) {
                Toast.makeText(getApplicationContext(), R.string.billing_4, Toast.LENGTH_SHORT).show();
                doingLoginNow = false;
            } else if (skuInfo[which][3].equals("2")) {
                Toast.makeText(getApplicationContext(), R.string.billing_5, Toast.LENGTH_SHORT).show();
                doingLoginNow = false;
            } else {
                // Any state other than "0", "1" or "2", including the "NoPurchaseState"
                // placeholder, reaches this call. The returned bundle carries the PendingIntent
                // under BUY_INTENT.
                Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), skuString, "inapp", payloadString);
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                try {
                    // Launches the store purchase screen with an empty fill-in intent and no flag
                    // changes. requestCode ties the result back to the chosen term.
                    startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronously asks the billing service for owned in-app items and copies each one's
     * purchaseState and purchaseToken into the skuInfo row with the same product id. It does
     * nothing while mService is null. It runs on the caller's thread, which is the main thread in
     * both shown callers.
     */
    private void getPurchasedItem() {
        try {
            if (mService != null) {
                Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                CLog.d("ijk_billing_test", "ownedItems.getInt response is " + response);

                if (response == 0) {
                    ArrayList<String> purchaseItemList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                    CLog.d("ijk_billing_test", "ownedSkus is " + purchaseItemList);
                    CLog.d("ijk_billing_test", "purchaseDataList is " + purchaseDataList);
                    CLog.d("ijk_billing_test", "signatureList is " + signatureList);
                    CLog.d("ijk_billing_test", "continuationToken is " + continuationToken);

                    // The three lists are parallel by index. Only the purchase data is parsed; the
                    // item and signature lists are just logged.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        CLog.d("ijk_billing_test", "purchased item! sku(" + i + ") is " + purchaseItemList.get(i));

                        JSONObject dataObject = new JSONObject(purchaseData);
                        String sku = dataObject.getString("productId");
                        String purchaseToken = dataObject.getString("purchaseToken");
                        String purchaseState = dataObject.getString("purchaseState");

                        CLog.d("ijk_billing_test", "productId is " + sku + "/purchaseState is " + purchaseState);

                        int skuCount = skuInfo.length;
                        for (int skuIndex = 0; skuIndex < skuCount; skuIndex++) {
                            // There is no break, so every row with a matching product id is
                            // updated.
                            if (skuInfo[skuIndex][0].equals(sku)) {
                                skuInfo[skuIndex][3] = purchaseState;
                                skuInfo[skuIndex][4] = purchaseToken;
                            }
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * From API 23 up, the permission check must succeed before the main screen opens. The guard is
     * cleared because the check may leave a dialog waiting, and the user may need to tap login
     * again. Below API 23 the app proceeds directly.
     */
    private void startRunning() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkVerifyPermission();
            doingLoginNow = false;	// 권한 다이얼로그 실행 중...
        } else {
            startRunningReal();
        }
    }
    /**
     * Dismisses any spinner, shows the success toast, and opens CustomFragment with the saved push
     * extras. finish() removes the login screen, so Back does not return to it.
     */
    private void startRunningReal() {
        progressDismiss();
        Toast.makeText(getApplicationContext(), R.string.log_op7, Toast.LENGTH_SHORT).show();
        Intent m_Intent = new Intent(this, CustomFragment.class);
        m_Intent.putExtra("push_type", push_type);
        m_Intent.putExtra("room_code", room_code);
        m_Intent.putExtra("room_title", room_title);
        startActivity(m_Intent);
        finish();
    }

    /**
     * Proceeds only when camera, coarse location and external-storage write are all granted. If
     * the system advises a rationale for any of them, the explanation dialog is shown first;
     * otherwise all three are requested under request code 1.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void checkVerifyPermission() {
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startRunningReal();
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) ||
                shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            CLog.d("ijk_war", "deny was true");
            showPermissionRequestDialog();
        } else {
            CLog.d("ijk_war", "deny was false");
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * The dialog cannot be cancelled, and its only button requests the same three permissions with
     * request code 1.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void showPermissionRequestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.inslogo100);
        builder.setTitle(R.string.com_03);
        builder.setMessage(R.string.academy_90)
                .setCancelable(false)
                .setPositiveButton(R.string.log_op3, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                });
        builder.create().show();
    }

    /**
     * Proceeds only for request code 1 when every result is granted. For example, results
     * {GRANTED, DENIED} stop at index 1 with the flag false, and nothing happens. An empty result
     * array, from an interrupted request, is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0) {
            boolean isAllGranted = false;
            for (int i = 0; i < grantResults.length; i++) {
                CLog.d("ijk_war", "grantResults[" + i + "] is " + grantResults[i]);
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = true;
                } else {
                    isAllGranted = false;
                    break;
                }
            }

            if (isAllGranted) {
                startRunningReal();
            }
        }
    }

    /**
     * Logs every cell of skuInfo for inspection.
     */
    private void showDebugSkuInfo() {
        for (int skuIndex = 0; skuIndex < skuInfo.length; skuIndex++) {
            for (int level2Index = 0; level2Index < skuInfo[skuIndex].length; level2Index++) {
                CLog.d("ijk_billing_test", "skuInfo[" + skuIndex + "][" + level2Index + "] is " + skuInfo[skuIndex][level2Index]);
            }
        }
    }

    /**
     * For each row whose purchaseState is "1" or "2", posts one cancel-or-refund notice. The break
     * leaves only the inner loop, so two such rows produce two posts.
     */
    private void handleCancelOrRefund() {
        CLog.d("ijk_billing_test", "handleCancelOrRefund");
        for (int skuIndex = 0; skuIndex < skuInfo.length; skuIndex++) {
            for (int level2Index = 0; level2Index < skuInfo[skuIndex].length; level2Index++) {
                if (skuInfo[skuIndex][3].equals("1") || skuInfo[skuIndex][3].equals("2")) {
                    sendCancelOrRefund();
                    break;
                }
            }
        }
    }

    /**
     * On a background thread, consumes every row whose state is "0" and which holds a real token,
     * so the item can be bought again. The skuInfo row itself is left unchanged, and the response
     * codes are only logged.
     */
    private void consumePurchaseAll() {
        Thread checkThread = new Thread() {
            public void run() {
                int response = 0;
                try {
                    for (int skuIndex = 0; skuIndex < skuInfo.length; skuIndex++) {
                        if (skuInfo[skuIndex][3].equals("0") && !skuInfo[skuIndex][4].equals("NoPurchaseToken")) {
                            response = mService.consumePurchase(3, getPackageName(), skuInfo[skuIndex][4]);
                            CLog.d("ijk_billing_test", "consumePurchaseAll index is " + skuIndex + "/response is " + response);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
        checkThread.start();
    }

    /**
     * Consumes a single purchase token on a background thread and logs the response code.
     */
    private void consumePurchase(final String token) {
        Thread checkThread = new Thread() {
            public void run() {
                int response = 0;
                try {
                    response = mService.consumePurchase(3, getPackageName(), token);
                    CLog.d("ijk_billing_test", "consumePurchase  response is " + response);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
        checkThread.start();
    }

    /**
     * Shows a remaining-days notice using the given string resource. Buy opens the product list,
     * while the negative button frees the guard and enters the app anyway. Back only dismisses the
     * dialog and frees the guard.
     */
    private void showFreeDays(final int freeDays, int errMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String formattedString = String.format(getString(errMsg), freeDays);
        builder.setMessage(formattedString).setCancelable(false)
                .setPositiveButton(R.string.manage_op4, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        showChoiceListForPaying();
                    }
                })
                .setNegativeButton(R.string.manage_op5, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        doingLoginNow = false;
                        startRunning();
                    }
                });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    doingLoginNow = false;
                }
                return false;
            }
        });
        builder.create().show();
    }

    /**
     * Shows the spinner, encrypts the day count, and posts it with the current session code to
     * setUserTerm. It depends on g_session_code, so it is only meaningful after a successful
     * login. Encryption failure ends the attempt and closes the spinner.
     */
    void sendpaymentDays() {
        //프로그래스바 생성
        progressCreate();

        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();

        params.put("session", PelrolixConfig.instance().getGlobalUC().g_session_code);
        CLog.d("ijk_ct_encAES", "before encAES paymentDays is " + paymentDays);
        // The count is encrypted as a decimal string; for example, 180 becomes "180" before
        // encAES.
        String paymentDays_encAES = PelrolixUtil.encAES(getApplicationContext(), "" + paymentDays);
        if (paymentDays_encAES.equals("encAES_Error")) {
            doingLoginNow = false;
            progressDismiss();
            Toast.makeText(getApplicationContext(),
                    "encAES_Error!!", Toast.LENGTH_SHORT).show();
            return;
        } else {
            CLog.d("ijk_ct_encAES", "after encAES userPasswordEncAES is " + paymentDays_encAES);
            params.put("user_term", paymentDays_encAES);    // string type
        }

        client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "user/setUserTerm.jsp"), params, new responseForSetUserTerm());
    }

    /**
     * A network failure or a non-zero result posts message 3, which saves the term so it can be
     * resent on the next login. On success the pending flag is cleared, the stored days reset to
     * -1, and sendData reruns so the server's updated pay status is read.
     */
    public class responseForSetUserTerm extends TextHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            Message msg = handler.obtainMessage();
            msg.what = 3;
            handler.sendMessage(msg);
            doingLoginNow = false;
        }

        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                JSONObject response = new JSONObject(responseString);
                int result = response.getInt("result");
                if (result != 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    handler.sendMessage(msg);
                    doingLoginNow = false;
                } else {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("billing_is_success_but_server_is_not", false);
                    editor.putInt("paymentDays", -1);
                    editor.commit();
                    progressDismiss();
                    sendData();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows a non-cancellable-style spinner with the manage_op13 text and keeps it in
     * HProgressDialog for progressDismiss.
     */
    public void progressCreate() {
        HProgressDialog = new ProgressDialog(this);
        HProgressDialog.setIcon(R.drawable.inslogo100);
        HProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//원형 스타일
        HProgressDialog.setMessage(getString(R.string.manage_op13));
        HProgressDialog.show();
    }

    /**
     * Does nothing when no spinner is held. Nulling the field lets repeated calls from onDestroy
     * and the handler stay harmless.
     */
    public void progressDismiss() {
        if (HProgressDialog != null) {
            HProgressDialog.dismiss();
            HProgressDialog = null;
        }
    }

    // 무료 서비스 안내 후 실행
    private void showFreeDaysAndRun(final int freeDays) {
        // Announces the free period with the billing_10 text. Its single button goes on to
        // startRunning, with no option to buy.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String formattedString = String.format(getString(R.string.billing_10), freeDays);
        builder.setMessage(formattedString)
                .setCancelable(false)
                .setPositiveButton(R.string.profile_op7, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        startRunning();
                    }
                });
        builder.create().show();
    }

    /**
     * Posts the session code to setRefund. The reply only produces handler message 6 or 7, which
     * are logged, and skuInfo is not changed here.
     */
    void sendCancelOrRefund() {
        CLog.d("ijk_billing_test", "sendCancelOrRefund");

        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        params.put("session", PelrolixConfig.instance().getGlobalUC().g_session_code);
        client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "user/setRefund.jsp"), params, new responseForCancelOrRefund());
        return;
    }

    /**
     * Maps a transport failure or a non-zero result to message 6 and result 0 to message 7.
     */
    public class responseForCancelOrRefund extends TextHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            Message msg = handler.obtainMessage();
            msg.what = 6;
            handler.sendMessage(msg);
        }

        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            try {
                JSONObject response = new JSONObject(responseString);
                int result = response.getInt("result");
                Message msg = handler.obtainMessage();
                if (result != 0) {
                    msg.what = 6;
                    handler.sendMessage(msg);
                } else {
                    msg.what = 7;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Interprets the login reply. Result 0 stores the session and credentials and then decides on
     * billing. 100 and 1103 to 1105 open a profile picker. 1101 and 1102 show specific errors, and
     * any other code just frees the button.
     */
    public class LoginResponseHandler extends TextHttpResponseHandler {
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            Toast.makeText(getApplicationContext(), R.string.log_op18, Toast.LENGTH_SHORT).show();
            doingLoginNow = false;
        }

        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            try {
                CLog.d("kcn", "Login@JsonHttpResponseHandler.onSuccess() res:" + responseString);
                CLog.d("JH", "API 11 Login Success");
                JSONObject response = new JSONObject(responseString);
                int result = response.getInt("result");
                if (result != 0) {
                    switch (result) {
                        // Result 100 with user_type "3" opens the student list with the parent
                        // session. Any other type stores user_type (4 mapped to 1) and opens the
                        // org list, and acceptance there brings the login back through
                        // onActivityResult.
                        case 100:
                            String user_type = response.getString("user_type");

                            if (user_type.equals("3")) {
                                Intent intent = new Intent();
                                intent.setClass(Login.this, ProfileStudentListDialogActivity.class);
                                intent.putExtra("fromWhere", "Login");
                                intent.putExtra("session_parent_code", response.getString("session"));
                                startActivityForResult(intent, PARENT_RQUEST);
                            }
                            else {
                                try {
                                    String session = response.getString("session");
                                    user_type = response.getString("user_type");

                                    if (Integer.parseInt(user_type) == 4) {
                                        user_type = "1";
                                    }
                                    PelrolixConfig.instance().getGlobalUC().g_user_type = user_type;

                                    Intent intent = new Intent(Login.this, ProfileOrgListDialogActivity.class);
                                    intent.putExtra("parentClass", "Login");
                                    intent.putExtra("session", session);
                                    startActivityForResult(intent, PROFILE_ACCEPT_ORG_LIST_RQUEST);
                                } catch (Exception e) {
                                    String err_msg = getString(R.string.log_op18) + "!!!";
                                    Toast.makeText(getApplicationContext(), err_msg, Toast.LENGTH_SHORT).show();
                                }
                            }

                            doingLoginNow = false;
                            break;
                        // Known failure codes show their own messages; the other login-button
                        // resets follow the same pattern.
                        case 1101:
                            Toast.makeText(getApplicationContext(), getString(R.string.log_op10), Toast.LENGTH_SHORT).show();
                            doingLoginNow = false;
                            break;
                        case 1102:
                            Toast.makeText(getApplicationContext(), getString(R.string.log_op11), Toast.LENGTH_SHORT).show();
                            doingLoginNow = false;
                            break;
                        // These three codes take the same student-list route as user_type "3".
                        case 1103:
                        case 1104:
                        case 1105:
                            Intent intent = new Intent();
                            intent.setClass(Login.this, ProfileStudentListDialogActivity.class);
                            intent.putExtra("fromWhere", "Login");
                            intent.putExtra("session_parent_code", response.getString("session"));
                            startActivityForResult(intent, PARENT_RQUEST);
                            doingLoginNow = false;
                            break;
                        default:
                            doingLoginNow = false;
                            break;
                    }
                } else {
                    //성공시 Local 저장
                    String session = response.getString("session");
                    // Success path. A user_type of 4 is mapped to "1" before it is stored; for
                    // example, "4" becomes "1" and "2" stays "2".
                    String user_type = response.getString("user_type");

                    // user_type 4는 1로 바꾼다
                    if (Integer.parseInt(user_type) == 4) {
                        user_type = "1";
                    }

                    // Session code and type go into global config, and later term and refund posts
                    // read g_session_code from there.
                    PelrolixConfig.instance().getGlobalUC().g_session_code = session;
                    PelrolixConfig.instance().getGlobalUC().g_user_type = user_type;

                    // user id, password 로컬에 저장
                    PelrolixUtil.PreferenceUtil.setLoginId(Login.this, emailData);
                    // Saves the id, password and checkbox state, so initButton can refill the
                    // fields and auto-login next time.
                    PelrolixUtil.PreferenceUtil.setLoginPw(Login.this, passData);
                    PelrolixUtil.PreferenceUtil.setLoginAuto(Login.this, cb_auto_login.isChecked());


                    PelrolixConfig.instance().setEmailId(emailData);

                    //billing
                    if (PelrolixConfig.instance().getPaymentEnable() == true) {
                        // Reads the flag and days that handler message 3 saved after a failed term
                        // update. Defaults are false and -1.
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        boolean billing_is_success_but_server_is_not = pref.getBoolean("billing_is_success_but_server_is_not", false);
                        int paymentDays = pref.getInt("paymentDays", -1);

                        // While an update is pending, the stored days are copied into the field
                        // and resent through sendpaymentDays. If the paymentDays field is -1,
                        // message 4 shows a toast instead and the attempt ends.
                        if (billing_is_success_but_server_is_not == true) {
                            if (Login.this.paymentDays == -1) {
                                Message msg = handler.obtainMessage();
                                msg.what = 4;
                                handler.sendMessage(msg);
                                doingLoginNow = false;
                            } else {
                                Login.this.paymentDays = paymentDays;
                                sendpaymentDays();
                            }
                        } else {
                            // getString throws when a key is missing. The outer catch then shows
                            // log_op18 and frees the button.
                            String pay_status = response.getString("c_pay_status");
                            String pay_free_days = response.getString("c_pay_free_days");
                            String pay_expire_day = response.getString("c_pay_expire_day");
                            String pay_expire_remain_days = response.getString("c_pay_expire_remain_days");
                            String pay_free_is_enable = response.getString("c_pay_free_is_enable");

                            PelrolixConfig.instance().getGlobalUC().g_pay_status = pay_status;
                            PelrolixConfig.instance().getGlobalUC().g_pay_free_days = pay_free_days;
                            PelrolixConfig.instance().getGlobalUC().g_pay_expire_day = pay_expire_day;
                            PelrolixConfig.instance().getGlobalUC().g_pay_expire_remain_days = pay_expire_remain_days;

                            CLog.d("ijk_billing_test", "Api Login c_pay_status is " + pay_status + "/c_pay_free_days is " + pay_free_days);
                            CLog.d("ijk_billing_test", "Api Login c_pay_expire_day is " + pay_expire_day + "/c_pay_expire_remain_days is " + pay_expire_remain_days);
                            CLog.d("ijk_billing_test", "Api Login c_pay_free_is_enable is " + pay_free_is_enable);

                            // The literal "null" becomes -1; other values are parsed, so "3" gives
                            // 3. A non-numeric value throws and lands in the outer catch.
                            int day = (pay_free_days.equals("null")) ? -1 : Integer.parseInt(pay_free_days);
                            int day2 = (pay_free_days.equals("null")) ? -1 : Integer.parseInt(pay_expire_remain_days);

                            PelrolixConfig.instance().getGlobalUC().g_billing_free_days = pay_free_days;

                            // billing start
                            if (pay_status.equals("1") || pay_status.equals("2")) {
                                // Status 1 or 2 means payment is required. Message 1 shows the
                                // purchase prompt, which requires a zero SKU response before
                                // listing products.
                                Message msg = handler.obtainMessage();
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                            // 무료 사용 가능
                            else if (pay_status.equals("3")) {
                                // Status 3 is a free period. With free use enabled the period is
                                // announced and the app opens. Otherwise 3 remaining days shows
                                // the billing_6 dialog with a buy option, and 12 days posts
                                // message 5, which toasts and opens the app.
                                if (pay_free_is_enable.equals("Y")) {
                                    showFreeDaysAndRun(day);
                                } else {
                                    if (day <= MINIMUM_DAYS_FOR_NOTICE) {
                                        showFreeDays(day, R.string.billing_6);
                                    } else {
                                        Message msg = handler.obtainMessage();
                                        msg.what = 5;
                                        msg.obj = day;
                                        handler.sendMessage(msg);
                                    }
                                }
                            }
                            else if (pay_status.equals("0")) {
                                // Status 0 checks the remaining term. For example, day2 of 2, or
                                // -1 when pay_free_days is "null", is at most 5 and shows the
                                // billing_14 dialog; 30 opens the app directly.
                                if (day2 <= MINIMUM_DAYS_FOR_NOTICE) {
                                    showFreeDays(day2, R.string.billing_14);
                                } else {
                                    startRunning();
                                }
                            }
                            else {
                                // Any other status opens the app without a notice.
                                startRunning();
                            }
                        }
                    } else {
                        // With payment disabled, a successful login goes straight to the
                        // permission check and the main screen.
                        startRunning();
                    }
                }

            } catch (Exception e) {
                // Any parse or lookup error in the reply gets the generic login error and frees
                // the button.
                Toast.makeText(getApplicationContext(), R.string.log_op18, Toast.LENGTH_SHORT).show();
                doingLoginNow = false;
            }
        }
    }
}
