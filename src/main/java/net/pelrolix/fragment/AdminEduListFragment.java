/*
 * Shows an admin screen with three category tabs, each backed by its own GridView, inside a
 * support-library Fragment. onCreateView inflates the layout, sets a global theme flag, binds the
 * views in initLayout, sends the theme-list request (API 17, reply code 2) with this fragment as
 * the reference object, and then selects the SMART_ADVENTURE tab. Tab taps go through onClick to
 * setCategoryButtonSet, which restyles the three tab images, rewrites the labels based on the
 * organisation code, and leaves exactly one grid visible. onStart loads the background image and
 * onStop clears it, so the image is held only while the fragment is visible.
 */
package net.pelrolix.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.MkCache;
import soldelix.apiclass.ThemeClass;
import soldelix.http.Apibox;
import soldelix.http.HCli;

import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.activity.CustomFragment;
import net.pelrolix.adapter.BasicEduAdapter;
import net.pelrolix.item.Category;
import net.pelrolix.util.CLog;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class AdminEduListFragment extends Fragment implements View.OnClickListener {
    /**
     * Read once, when the fragment is constructed. When it is true, sndEduReqHTTP sends fixed
     * literal parameters instead of the session and organisation values from the global config.
     */
    private final boolean MOD_FLAG = PelrolixConfig.instance().getModeFrag();
    /**
     * onActivityResult finishes the host activity only when the request code equals this value and
     * the result code equals REP_BASIC_REG.
     */
    private final int REQ_BASIC_REG = 1300;
    private final int REP_BASIC_REG = 1301;
    private final String DEBUG_TAG = getClass().getSimpleName();
    private CustomFragment mMainFragment = null;
    public ArrayList<ThemeClass> arrTheme = new ArrayList<ThemeClass>();
    public ArrayList<ThemeClass> arrMyTheme = new ArrayList<ThemeClass>();

    public ArrayList<ThemeClass> arrTheme1 = new ArrayList<ThemeClass>();
    public ArrayList<ThemeClass> arrTheme2 = new ArrayList<ThemeClass>();
    public ArrayList<ThemeClass> arrTheme3 = new ArrayList<ThemeClass>();
    public ArrayList<ThemeClass> arrTheme4 = new ArrayList<ThemeClass>();
    private String TAG = "REGEDU";
    private final String NEW_LINE = "\n";

    public Context mContext;

    public BasicEduAdapter adapter_smart_adventure = null;
    public BasicEduAdapter adapter_school = null;
    public BasicEduAdapter adapter_creation = null;

    public GridView gv_smart_adventure;
    public GridView gv_school;
    public GridView gv_creation;

    ImageButton btn_back;
    LinearLayout ll_category_btn;
    RelativeLayout rl_gridview_set;
    ImageView iv_smart_adventure;
    ImageView iv_school;
    ImageView iv_creation;

    TextView tv_smart_adventure;
    TextView tv_school;
    TextView tv_creation;
    public TextView tv_smart_adventure_count;
    public TextView tv_school_count;
    public TextView tv_creation_count;

    ImageView iv_bg;
    /**
     * Captured at construction, not at view creation, so a later change to the global org code is
     * not seen here. It must be non-null, because every label branch calls equals on it.
     */
    String mOrgCode = PelrolixConfig.instance().getGlobalUC().g_org_code;

    View view;

    public AdminEduListFragment() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stores the application context rather than the activity, so this field does not keep the
        // activity alive after it is destroyed.
        mContext = getActivity().getApplicationContext();
        view = inflater.inflate(R.layout.fragment_admin_edulist, container, false);

        // Runs on every view creation, before the theme-list request is sent.
        PelrolixConfig.instance().getGlobalRC().g_theme_whocallme = "1";

        // Must run before setCategoryButtonSet, which dereferences the tab images, labels and
        // grids that initLayout assigns; otherwise those fields are still null.
        initLayout();

        // 기초교과서 목록을 가져오기
        sndEduReqHTTP(17, this, 2);
        // SMART_ADVENTURE is the tab shown first, whatever tab was selected before the view was
        // recreated.
        setCategoryButtonSet(Category.SMART_ADVENTURE);
        return view;
    }


    /**
     * Loads the common_box_contents02 drawable into iv_bg through the loader returned by MkCache.
     * It is called from onStart, so the image comes back after onStop has cleared it.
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
        MkCache.getMkCahceInstance(getActivity().getApplicationContext()).load(R.drawable.common_box_contents02).into(iv_bg);
    }

    /**
     * Removes the drawable so the view holds no bitmap while the fragment is stopped.
     */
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

        clearBackground();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().finish();
                break;
            case R.id.iv_creation:
                setCategoryButtonSet(Category.CREATION);
                break;
            case R.id.iv_school:
                setCategoryButtonSet(Category.SCHOOL);
                break;
            case R.id.iv_smart_adventure:
                setCategoryButtonSet(Category.SMART_ADVENTURE);
                break;
            default:
                break;
        }

    }

    /**
     * Each case gives the chosen tab the "on" colour and resets the other two to bar drawables
     * that depend on the selection. For example, SCHOOL gives smart adventure bar_right and
     * creation bar_left, and only gv_school stays visible. Each case also rewrites all three
     * labels, using the same org-code test as initLayout.
     */
    private void setCategoryButtonSet(Category category) {
        switch (category) {
            case SMART_ADVENTURE:
                iv_smart_adventure.setBackgroundColor(getResources().getColor(R.color.academy_main_tab_color_on));
                iv_school.setBackgroundResource(R.drawable.academy_main_teacher_bar_left);
                iv_creation.setBackgroundResource(R.drawable.academy_main_teacher_bar_left_line);
                // Org code "286" selects strings academy_32 to academy_34. Any other code selects
                // academy_82 to academy_84, here and in the two cases below.
                if (mOrgCode.equals("286")) {
                    tv_smart_adventure.setText(getString(R.string.academy_32));
                    tv_school.setText(getString(R.string.academy_33));
                    tv_creation.setText(getString(R.string.academy_34));

                } else {

                    tv_smart_adventure.setText(getString(R.string.academy_82));
                    tv_school.setText(getString(R.string.academy_83));
                    tv_creation.setText(getString(R.string.academy_84));

                }

                gv_smart_adventure.setVisibility(View.VISIBLE);
                gv_school.setVisibility(View.GONE);
                gv_creation.setVisibility(View.GONE);
                break;
            case SCHOOL:
                iv_smart_adventure.setBackgroundResource(R.drawable.academy_main_teacher_bar_right);
                iv_school.setBackgroundColor(getResources().getColor(R.color.academy_main_tab_color_on));
                iv_creation.setBackgroundResource(R.drawable.academy_main_teacher_bar_left);

                if (mOrgCode.equals("286")) {
                    tv_smart_adventure.setText(getString(R.string.academy_32));
                    tv_school.setText(getString(R.string.academy_33));
                    tv_creation.setText(getString(R.string.academy_34));

                } else {

                    tv_smart_adventure.setText(getString(R.string.academy_82));
                    tv_school.setText(getString(R.string.academy_83));
                    tv_creation.setText(getString(R.string.academy_84));

                }

                gv_smart_adventure.setVisibility(View.GONE);
                gv_school.setVisibility(View.VISIBLE);
                gv_creation.setVisibility(View.GONE);
                break;
            case CREATION:
                iv_smart_adventure.setBackgroundResource(R.drawable.academy_main_teacher_bar_right_line);
                iv_school.setBackgroundResource(R.drawable.academy_main_teacher_bar_right);
                iv_creation.setBackgroundColor(getResources().getColor(R.color.academy_main_tab_color_on));
                if (mOrgCode.equals("286")) {
                    tv_smart_adventure.setText(getString(R.string.academy_32));
                    tv_school.setText(getString(R.string.academy_33));
                    tv_creation.setText(getString(R.string.academy_34));

                } else {

                    tv_smart_adventure.setText(getString(R.string.academy_82));
                    tv_school.setText(getString(R.string.academy_83));
                    tv_creation.setText(getString(R.string.academy_84));

                }
                gv_smart_adventure.setVisibility(View.GONE);
                gv_school.setVisibility(View.GONE);
                gv_creation.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    /**
     * Uses view.findViewById, so view must already be inflated. This fragment becomes the click
     * listener of the three tab images and the back button. The labels are set here once and are
     * set again on every tab switch.
     */
    public void initLayout() {

        iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
        ll_category_btn = (LinearLayout) view.findViewById(R.id.ll_category_btn);
        rl_gridview_set = (RelativeLayout) view.findViewById(R.id.rl_gridview_set);
        iv_smart_adventure = (ImageView) view.findViewById(R.id.iv_smart_adventure);
        iv_smart_adventure.setOnClickListener(this);
        iv_school = (ImageView) view.findViewById(R.id.iv_school);
        iv_school.setOnClickListener(this);
        iv_creation = (ImageView) view.findViewById(R.id.iv_creation);
        iv_creation.setOnClickListener(this);
        tv_smart_adventure = (TextView) view.findViewById(R.id.tv_smart_adventure);
        tv_school = (TextView) view.findViewById(R.id.tv_school);
        tv_creation = (TextView) view.findViewById(R.id.tv_creation);
        tv_smart_adventure_count = (TextView) view.findViewById(R.id.tv_smart_adventure_count);
        tv_school_count = (TextView) view.findViewById(R.id.tv_school_count);
        tv_creation_count = (TextView) view.findViewById(R.id.tv_creation_count);

        if (mOrgCode.equals("286")) {
            tv_smart_adventure.setText(getString(R.string.academy_32));
            tv_school.setText(getString(R.string.academy_33));
            tv_creation.setText(getString(R.string.academy_34));

        } else {

            tv_smart_adventure.setText(getString(R.string.academy_82));
            tv_school.setText(getString(R.string.academy_83));
            tv_creation.setText(getString(R.string.academy_84));

        }

        /* Back button set */
        btn_back = (ImageButton) view.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);

        gv_smart_adventure = (GridView) view.findViewById(R.id.gv_smart_adventure);
        gv_school = (GridView) view.findViewById(R.id.gv_school);
        gv_creation = (GridView) view.findViewById(R.id.gv_creation);

    }

    /**
     * Builds "key=value" parameter strings, turns them into a URL with Apibox.getAPI_URL, and
     * sends the request through a new HCli. For example, with session "abc", org code "286" and
     * MOD_FLAG false, API 17 yields
     * {"type=themeList","session=abc","org_code=286","last_index=0"}. A reqAPI other than 17 or 97
     * leaves apiParam null, and that null is what is passed to getAPI_URL.
     */
    public void sndEduReqHTTP(int reqAPI, Object refObj, int repAPI) {
        HCli reqHttpClient = new HCli();
        Apibox apibox = new Apibox();
        String session = String.format("session=%s", PelrolixConfig.instance().getGlobalUC().g_session_code);
        String orgCode = String.format("org_code=%s", PelrolixConfig.instance().getGlobalUC().g_org_code);
        String[] apiParam = null;
        String strURL = null;

        switch (reqAPI) {
            case 17:
                if (MOD_FLAG) {
                    // Literal values: session=1 and no org_code parameter, unlike the branch
                    // below.
                    apiParam = new String[]{"type=themeList", "session=1", "last_index=0"};
                } else {
                    String type = String.format("type=themeList");
                    String index = String.format("last_index=0");

                    CLog.d("JH", "API 17 Used ?");
                    // Order sent: type, session, org_code, last_index. last_index is always 0, so
                    // the request asks for the list from its start.
                    apiParam = new String[]{type, session, orgCode, index};
                }
                break;
            case 97:
                if (MOD_FLAG) {
                    // Placeholder literals in the same key order as the real values below:
                    // session, org_code, party_code.
                    apiParam = new String[]{"session=1", "org_code=1", "party_code=1"};
                } else {
                    // Reads the org code again from the global config rather than using the
                    // orgCode string built above. The result is the same unless the value changes
                    // in between.
                    apiParam = new String[]{session, String.format("org_code=%s", PelrolixConfig.instance().getGlobalUC().g_org_code), String.format("party_code=%s",
                            PelrolixConfig.instance().getGlobalUC().g_party_code)};
                }
                break;
        }

        // pass it to API.
        // input need request API, parameters
        // output get String URL Address
        strURL = apibox.getAPI_URL(reqAPI, apiParam, repAPI);

        // The same refObj goes to setRefObject and to reqHTTP, and repAPI is passed through
        // unchanged with the API number.
        reqHttpClient.setRefObject(refObj);
        reqHttpClient.setURL(strURL);
        reqHttpClient.reqHTTP(reqAPI, refObj, repAPI);

    }

    /**
     * Finishes the host activity only when the request code, the result code and an attached
     * activity all match. getActivity() is null once the fragment is detached, which is why it is
     * checked first. Every other result falls through with no effect.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_BASIC_REG) {
            if (resultCode == REP_BASIC_REG) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Builds a dialog with the billing_7 message that cannot be cancelled, so Back or an outside
     * tap will not close it. Its only button dismisses it and ends the whole process with
     * System.exit(0). It needs an attached activity, because the builder is given getActivity().
     */
    public void showExpiration() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(R.string.billing_7).setCancelable(false).setPositiveButton(R.string.log_op3, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Terminates the process rather than just finishing the activity, so no activity
                // stack remains after the dialog.
                System.exit(0);
            }
        });

        alertDialogBuilder.create().show();
    }

}
