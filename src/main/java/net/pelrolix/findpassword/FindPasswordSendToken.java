/*
 * Handles the first step of the password reset: the user enters an email and the screen asks the
 * server to issue a reset token for it. Unlike the next two screens it reads no extras. sendData
 * takes the trimmed email from the input, stores it in the static emailID and posts it.
 * SendTokenResponseHandler maps the numeric result of the JSON reply to a message, and on 0 it
 * shows a toast and opens FindPasswordInputToken with the email as an extra.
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

public class FindPasswordSendToken extends Activity implements View.OnClickListener {
    Button bt_select;
    ImageView iv_bg;
    ImageButton find_password_back_button;
    EditText find_password_id;
    TextView find_password_send_token_text_view;
    TextView find_password_response;
    /**
     * This is static and written only by sendData. The success handler reads it back for the next
     * screen's extra, so it holds the email from the most recent tap, which may not be the one
     * this reply answers.
     */
    static String emailID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This replaces the default enter animation, and finish plays the reverse pair.
        overridePendingTransition(R.anim.anim_in_find_password, R.anim.anim_out_find_password);
        setContentView(R.layout.find_password_send_token);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        initButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called on every start. The Target is kept as the tag while the load goes into iv_bg.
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
        // The target stored above is not passed to this load, which goes straight into iv_bg.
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
     * The bitmap is freed on stop and put back by onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        clearBackground();
    }

    @Override
    public void finish() {
        super.finish();
        // This must follow super.finish() so that it applies to this activity's closing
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
        find_password_back_button = (ImageButton) findViewById(R.id.find_password_back_button);
        find_password_back_button.setOnClickListener(this);
        find_password_response = (TextView) findViewById(R.id.find_password_response);
        // Selecting the TextView lets a marquee scroll, in case the layout sets one.
        find_password_response.setSelected(true);

    }


    void sendData() {
        // The email is only trimmed. Its format is not checked here, so any non-empty text is sent
        // and the server's result code decides.
        emailID = find_password_id.getText().toString().trim();
        // An empty field shows a toast and sends nothing.
        if ("".equals(emailID)) {
            Toast.makeText(getApplicationContext(), R.string.find_password_op5, Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();
        params.put("type", "makeFindPwdToken");
        params.put("user_email", emailID);
        // The post is asynchronous, and SendTokenResponseHandler handles the reply.
        client.post(PelrolixUtil.jspConvertToDo(PelrolixConfig.instance().getPrefixURL() + "user/makeFindPwdToken.jsp"), params, new SendTokenResponseHandler());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The text link and the button both submit the email.
            case R.id.find_password_send_token_text_view:
            case R.id.bt_select:
                sendData();
                break;
            case R.id.find_password_back_button:
                finish();
                break;
        }
    }


    public class SendTokenResponseHandler extends TextHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Every failed request shows the same fixed text, whatever its status.
            find_password_response.setText("Fail!!");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {

            try {
                JSONObject jObject = new JSONObject(responseString);


                // getInt throws when result is missing or not a number, so the catch shows
                // "Fail!!".
                int result = jObject.getInt("result");

                CLog.d("ijk", "result is " + result + " resultDescription is " + jObject.optString("result_desc") + " type is " + jObject.optString("type"));
                // Codes 35 and 100 show find_password_op17 and op18, and 0 means a token was made.
                // Any other code, such as 200, is shown as "Error code is 200".
                switch (result) {
                    case 35:
                        find_password_response.setText(R.string.find_password_op17);
                        break;
                    case 100:
                        find_password_response.setText(R.string.find_password_op18);
                        break;
                    case 0:
                        Toast.makeText(getApplicationContext(), R.string.find_password_op16, Toast.LENGTH_SHORT).show();
                        find_password_response.setText("");
                        Intent intent = new Intent(FindPasswordSendToken.this, FindPasswordInputToken.class);
                        intent.putExtra("emailID", emailID);
                        // This screen is not finished, so it stays beneath the token screen and
                        // back returns here.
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
