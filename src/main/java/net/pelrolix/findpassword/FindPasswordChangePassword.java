/*
 * Lets the user set a new password as the last step of the reset flow, using the email and token
 * that the token-check screen passed in as extras. onCreate reads those extras into static fields
 * and binds the views. The text link and the button both run sendData, which checks the two typed
 * passwords locally before posting them with the email and token. ChangePasswordResponseHandler
 * reads the numeric result from the JSON reply and either shows a message or, on 0, shows a toast
 * and closes the task's activities with finishAffinity.
 */
package net.pelrolix.findpassword;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.MkCache;

import net.pelrolix.R;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.Header;
import org.json.JSONObject;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class FindPasswordChangePassword extends Activity implements View.OnClickListener {
    Button bt_select;
    ImageView iv_bg;
    ImageButton find_password_back_button;
    EditText find_password_id;
    EditText find_password_id_2;
    TextView find_password_send_token_text_view;
    TextView find_password_response;
    TextView find_password_description_text_view;
    /**
     * These are static, so their values are shared by every instance of this screen and stay after
     * it closes. onCreate overwrites emailID and authNum each time, and sendData overwrites both
     * passwords on each tap.
     */
    static String emailID;
    static String authNum;
    static String password1;
    static String password2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This runs before the first frame, so this pair replaces the default enter animation.
        // finish applies the matching reverse pair.
        overridePendingTransition(R.anim.anim_in_find_password, R.anim.anim_out_find_password);
        setContentView(R.layout.find_password_change_password);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Null if the extra is missing. The null is then shown by initButton and sent as user_email.
        emailID = getIntent().getStringExtra("emailID");
        // This is the token accepted on the previous screen. It is sent unchanged as user_token.
        authNum = getIntent().getStringExtra("authNum");
        initButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * onStart calls this, so the image cleared on stop comes back. The Target is stored as the
     * view's tag only to hold a reference to it, and the load is made into iv_bg itself, not into
     * the Target.
     */
    private void setBackground() {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                iv_bg.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        iv_bg.setTag(target);
        MkCache.getMkCahceInstance(getApplicationContext()).load(R.drawable.bg_background).into(iv_bg);
    }

    private void clearBackground() {
        iv_bg.setImageDrawable(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        setBackground();
    }

    /**
     * Dropping the image on stop frees the bitmap. onStart puts it back when the screen is shown
     * again.
     */
    @Override
    public void onStop() {
        super.onStop();
        clearBackground();
    }

    @Override
    public void finish() {
        super.finish();
        // This must come right after super.finish() so that it applies to this activity's closing
        // transition.
        overridePendingTransition(R.anim.anim_in_find_password_reverse, R.anim.anim_out_find_password_reverse);

    }

    void initButton() {
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        find_password_send_token_text_view = (TextView) findViewById(R.id.find_password_send_token_text_view);
        find_password_send_token_text_view.setOnClickListener(this);

        bt_select = (Button) findViewById(R.id.bt_select);
        bt_select.setOnClickListener(this);

        find_password_id = (EditText) findViewById(R.id.find_password_id);
        find_password_id_2 = (EditText) findViewById(R.id.find_password_id_2);


        find_password_back_button = (ImageButton) findViewById(R.id.find_password_back_button);
        find_password_back_button.setOnClickListener(this);
        find_password_response = (TextView) findViewById(R.id.find_password_response);
        // A TextView has to be selected for a marquee to scroll, in case the layout sets one on
        // the response line.
        find_password_response.setSelected(true);
        find_password_description_text_view = (TextView) findViewById(R.id.find_password_description_text_view);

        // This works only because onCreate assigns emailID before it calls initButton.
        find_password_description_text_view.setText(emailID);
    }


    void sendData() {
        // Both entries are trimmed, so outer spaces never become part of the password. For
        // example, "  secret12 " is checked and sent as "secret12".
        password1 = find_password_id.getText().toString().trim();
        password2 = find_password_id_2.getText().toString().trim();
        // If either box is empty the tap is ignored without a message, and any earlier text in the
        // response line stays.
        if ("".equals(password1) || "".equals(password2)) {
            return;
        }
        // Only the first entry's trimmed length is checked. "abc1234" (7 chars) passes and
        // "abc123" (6) shows join_op17. The second entry needs no length check, because the
        // equality test below makes it match the first.
        if (password1.length() < 7) {

            find_password_response.setText(getString(R.string.join_op17));

            return;
        }

        // This is reached only when both entries are non-empty and the first has at least 7
        // characters.
        if (!password1.equals(password2)) {

            find_password_response.setText(getString(R.string.find_password_op9));

            return;
        }

        RequestParams params = new RequestParams();
        // A new client is made on each call, so two quick taps send two separate requests, each
        // with its own handler.
        AsyncHttpClient client = new AsyncHttpClient();
        // The type names this request, like the other two screens' types.
        params.put("type", "changePwdWithToken");
        params.put("user_email", emailID);
        params.put("user_token", authNum);
        params.put("new_password", password1);
        // The post is asynchronous and the reply goes to ChangePasswordResponseHandler. The URL is
        // the configured prefix plus the page path, passed through PelrolixUtil.jspConvertToDo.
        client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "user/changePwdWithToken.jsp"), params, new ChangePasswordResponseHandler());

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The text link and the button share one action, so either one submits the form.
            case R.id.find_password_send_token_text_view:
            case R.id.bt_select:
                sendData();
                break;
            case R.id.find_password_back_button:
                // This goes through the overridden finish, so the reverse animation plays.
                finish();
                break;
        }
    }


    /**
     * This handler takes text and parses the JSON itself. The result code
     * decides the message shown.
     */
    public class ChangePasswordResponseHandler extends TextHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Every failed request shows the same fixed text, whatever its status code. The
            // response body is not read.
            find_password_response.setText("Fail!!");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            try {
                JSONObject jObject = new JSONObject(responseString);

                int result = jObject.getInt("result");

                // A reply that is not JSON or has no numeric result shows "Fail!!" below.
                CLog.d("ijk", "result is " + result + " resultDescription is " + jObject.optString("result_desc") + " type is " + jObject.optString("type"));
                // Codes 1500, 2500, 3000 and 3500 all show find_password_op25, 1000 shows
                // find_password_op24, and 0 is success. Any other value, such as 42, is shown as
                // "Error code is 42".
                switch (result) {
                    case 1500:
                        find_password_response.setText(R.string.find_password_op25);
                        break;
                    case 2500:
                        find_password_response.setText(R.string.find_password_op25);
                        break;
                    case 3000:
                        find_password_response.setText(R.string.find_password_op25);
                        break;
                    case 3500:
                        find_password_response.setText(R.string.find_password_op25);
                        break;
                    case 0:
                        Toast.makeText(getApplicationContext(), R.string.find_password_op23, Toast.LENGTH_SHORT).show();

                        find_password_response.setText("");
                        // finishAffinity closes this activity and those below it in the task that
                        // share its affinity. The two earlier reset screens, which stay open
                        // beneath this one, close as well.
                        finishAffinity();
                        break;

                    case 1000:
                        find_password_response.setText(R.string.find_password_op24);

                        break;

                    default:
                        find_password_response.setText("Error code is " + result);
                        //에러임
                        break;
                }
            } catch (Exception e) {
                find_password_response.setText("Fail!!");
            }
        }
    }

}
