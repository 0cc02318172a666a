/*
 * Handles the second step of the password reset: the user types the token sent for their email,
 * and the screen asks the server to check it. The email arrives as the emailID extra from the
 * send-token screen. sendData stores the typed token in authNum and posts it with the email. On a
 * result of 0, CheckTokenResponseHandler opens FindPasswordChangePassword with the same email and
 * token as extras; any other code only sets the message line.
 */
package net.pelrolix.findpassword;

import android.app.Activity;
import android.content.Intent;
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

public class FindPasswordInputToken extends Activity implements View.OnClickListener {
    Button bt_select;
    ImageView iv_bg;
    ImageButton find_password_back_button;
    EditText find_password_id;
    TextView find_password_send_token_text_view;
    TextView find_password_response;
    /**
     * These are static, so their values stay after the screen closes and are shared by all
     * instances. authNum is set only when sendData runs.
     */
    static String emailID;
    static String authNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This must come before the first frame to replace the default enter animation. finish
        // plays the reverse pair.
        overridePendingTransition(R.anim.anim_in_find_password, R.anim.anim_out_find_password);
        setContentView(R.layout.find_password_input_token);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // If the extra is missing this is null, and the null is then posted as user_email.
        emailID = getIntent().getStringExtra("emailID");
        initButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called on every start. The Target tag is there only to keep a reference while the load goes
     * into iv_bg.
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

    @Override
    public void onStop() {
        super.onStop();
        // This pairs with onStart: the image is dropped while the screen is hidden and loaded
        // again when it returns.
        clearBackground();
    }

    @Override
    public void finish() {
        super.finish();
        // This follows super.finish() so that it sets this activity's closing transition.
        overridePendingTransition(R.anim.anim_in_find_password_reverse, R.anim.anim_out_find_password_reverse);

    }

    void initButton() {
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        find_password_send_token_text_view = (TextView) findViewById(R.id.find_password_send_token_text_view);
        find_password_send_token_text_view.setOnClickListener(this);

        bt_select = (Button) findViewById(R.id.bt_select);
        bt_select.setOnClickListener(this);

        find_password_id = (EditText) findViewById(R.id.find_password_id);
        find_password_back_button = (ImageButton) findViewById(R.id.find_password_back_button);
        find_password_back_button.setOnClickListener(this);
        find_password_response = (TextView) findViewById(R.id.find_password_response);
        // Selecting the TextView lets a marquee scroll, in case the layout sets one.
        find_password_response.setSelected(true);

    }


    void sendData() {
        // The token is trimmed, so one pasted with spaces around it is sent without them. The next
        // screen receives this trimmed value.
        authNum = find_password_id.getText().toString().trim();
        // An empty field shows a toast and sends nothing. It uses the same find_password_op5
        // message that the email screen uses for an empty field.
        if ("".equals(authNum)) {
            Toast.makeText(getApplicationContext(), R.string.find_password_op5, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        params.put("type", "checkFindPwdToken");
        params.put("user_email", emailID);
        params.put("user_token", authNum);
        // The post is asynchronous, and CheckTokenResponseHandler gets the reply on success or
        // failure.
        client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "user/checkFindPwdToken.jsp"), params, new CheckTokenResponseHandler());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The text link and the button both submit the token.
            case R.id.find_password_send_token_text_view:
            case R.id.bt_select:
                sendData();
                break;
            case R.id.find_password_back_button:
                finish();
                break;
        }
    }


    public class CheckTokenResponseHandler extends TextHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Any failed request shows the same fixed text, and the body is ignored.
            find_password_response.setText("Fail!!");
        }

        /**
         * A reply that is not JSON or has no numeric result shows "Fail!!", as a failed request does.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            try {
                JSONObject jObject = new JSONObject(responseString);

                int result = jObject.getInt("result");

                CLog.d("ijk", "result is " + result + " resultDescription is " + jObject.optString("result_desc") + " type is " + jObject.optString("type"));
                // Codes 500, 1500, 2500 and 3500 each show their own message (find_password_op19
                // to op22), and 0 moves on to the next screen. Any other value, such as 7, is
                // shown as "Error code is 7".
                switch (result) {
                    case 500:
                        find_password_response.setText(R.string.find_password_op19);
                        break;
                    case 1500:
                        find_password_response.setText(R.string.find_password_op20);
                        break;
                    case 2500:
                        find_password_response.setText(R.string.find_password_op21);
                        break;
                    case 3500:
                        find_password_response.setText(R.string.find_password_op22);
                        break;
                    case 0:

                        // This screen is not finished, so it stays beneath the change-password
                        // screen. Back there returns here, and that screen's finishAffinity closes
                        // this one too.
                        Intent intent = new Intent(FindPasswordInputToken.this, FindPasswordChangePassword.class);
                        find_password_response.setText("");
                        // These are this class's static values. If a second tap changed authNum
                        // before this reply arrived, the later token is the one passed on.
                        intent.putExtra("emailID", emailID);
                        intent.putExtra("authNum", authNum);
                        startActivity(intent);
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
