/*
 * Shows one item at a time from the global list returned by getGlobalEC() as a large image with a
 * title and description. A thumbnail list, arrows and horizontal swipes move between items, and
 * panels for progress and portfolio rankings sit below. The numeric g_user_type chooses the
 * panels: types 0, 1 and 4 get the teacher box, and types 2 and 3 get the student box. Each panel
 * load starts a new thread that calls one HTTP endpoint, stores the parsed result in a field and
 * posts a message to a weakly bound Handler, whose handleMessage updates the views. Team
 * selection, page changes and the first-run push dialog go through the CustomFragment given to
 * setRefMain.
 */
package net.pelrolix.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.apiclass.MkCache;
import soldelix.apiclass.ScheduledMissionClass;
import soldelix.apiclass.ThemeClass;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import net.pelrolix.R;
import net.pelrolix.activity.AdminBasicEduListActivity;
import net.pelrolix.activity.AdminEduManageActivity;
import net.pelrolix.activity.AdminEduQuickModeActivity;
import net.pelrolix.activity.AdminMyEduListActivity;
import net.pelrolix.activity.CommunityActivity;
import net.pelrolix.activity.CustomFragment;
import net.pelrolix.activity.Loading;
import net.pelrolix.activity.ParentNameListActivity;
import net.pelrolix.activity.PortFolioActivity;
import net.pelrolix.activity.TeamSelectActivity;
import net.pelrolix.item.PfRanking;
import net.pelrolix.item.ProgressEduStudent;
import net.pelrolix.item.ProgressEduTeacher;
import net.pelrolix.item.ThemeInfo;
import net.pelrolix.message.act.MessageActivity;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

// 이곳에는 교과 챕터 리스트를 출력하는 액티비티를 구옆한다.
public class ThemeFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Message codes posted from the network threads to the handler. The numbers must differ from
	 * WHAT_THEME_INFO (2) and WHAT_ERROR (3), because handleMessage tells all five apart by value
	 * alone.
	 */
	private static final int WHAT_PORTFOLIO_RANKIING = 5;
	private static final int WHAT_PROGRESS_AVERAGE = 6;
	private static final int WHAT_TEACHER_PROGRESS_AVERAGE = 7;

	/**
	 * Read once when the fragment is constructed. When it is true, onActivityResult shows a toast
	 * with the chosen team code and team name after the team selection screen returns.
	 */
	private final boolean MOD_FLAG = PelrolixConfig.instance().getModeFrag();
	/**
	 * Request code for TeamSelectActivity. onActivityResult also treats a result code equal to
	 * this same value as a completed selection and opens the mission list.
	 */
	private final int REQ_TEAM_SELECT = 700;
	/**
	 * Result code that onActivityResult compares against after team selection. Any other result
	 * code, including a plain cancel, still sends request 107 through the main fragment.
	 */
	private final int RESULT_TEAM_CANCEL = 701;
	/**
	 * Used as the request code when AdminEduManageActivity is started. When that screen returns,
	 * request 104 is sent again whatever its result code.
	 */
	private final int RESULT_MANAGE = 703;
	/**
	 * Request code for the Loading screen started in onCreateView. Its return triggers the
	 * first-run push dialog and the routing of any push stored by setPushAction.
	 */
	private final int REQ_PUSH_SETTING = 704;

	public ArrayList<ThemeClass> arrTheme1 = new ArrayList<ThemeClass>();
	public ArrayList<ThemeClass> arrTheme2 = new ArrayList<ThemeClass>();
	public ArrayList<ThemeClass> arrTheme3 = new ArrayList<ThemeClass>();

	public int mDeviceType = PelrolixConfig.instance().getGlobalCP().g_DeviceType;
	public Context mContext;

	ArrayList<ThemeInfo> mThemeInfo;

	/**
	 * The CustomFragment set through setRefMain. Requests 104 to 108 and page changes go through
	 * it, and it also serves as the Context for dialogs, preferences and broadcasts. It is null
	 * until setRefMain runs.
	 */
	private CustomFragment mRefMain = null;

	// push
	private String push_type;
	/**
	 * room_code and room_title are passed to MessageActivity only for push types 6, 7, 9, 301 and
	 * 302. All three values stay as setPushAction left them until it is called again.
	 */
	private String room_code;
	private String room_title;

	// ui
	private ListView lv_theme_list;
	ImageView iv_bg;
	private ImageView iv_sch_mission;
	private ImageView iv_edu_ing_rotate;
	private ImageView iv_edu_ing;
	/**
	 * While the list is non-empty, either iv_touch_ani (a looping frame animation) or the
	 * iv_edu_ing pair is visible. checkCurrentEduAndShowIcon picks which one, and it hides all
	 * three when the list is empty.
	 */
	private ImageView iv_touch_ani;
	
	private Button left_Btn;
	private Button right_Btn;

	// Loading Progress Bar
	private ProgressBar mLoadingProgressBar;
	/**
	 * The student and teacher spinners are shown when a progress request starts. They are hidden
	 * at the top of handleMessage for every message, so whichever response is handled first hides
	 * both.
	 */
	private ProgressBar mLoadingProgressBar_student;
	private ProgressBar mLoadingProgressBar_teacher;

	TextView txt_themesize;
	private TextView sel_theme_title;
	private TextView sel_theme_desc;
	private Button btn_quick;
	private Button btn_edumanage;
	private Button btn_basic;
	private Button btn_myth;
	private Button btn_assessment;
	private RelativeLayout rl_assessment;
	private LinearLayout ll_progress_my_avg;

	private RelativeLayout rl_student_allprogress;
	private RelativeLayout rl_student_pf_rangking;
	private ListView lv_student_allprogress;
	private Button btn_student_allprog_academy;
	private ImageButton btn_student_allprog;
	private ImageButton btn_student_pfranking;
	private ImageButton btn_student_parent_community;
	private Button btn_student_pfranking_academy;

	private ImageView iv_student_pfranking_first;
	private ImageView iv_student_pfranking_second;
	private ImageView iv_student_pfranking_third;
	private TextView tv_student_pf_rangking_first_miss_name;
	private TextView tv_student_pf_rangking_first_party_name;
	private TextView tv_student_pf_rangking_first_user_name;
	private TextView tv_student_pf_rangking_second_miss_name;
	private TextView tv_student_pf_rangking_second_party_name;
	private TextView tv_student_pf_rangking_second_user_name;
	private TextView tv_student_pf_rangking_third_miss_name;
	private TextView tv_student_pf_rangking_third_party_name;
	private TextView tv_student_pf_rangking_third_user_name;
	private TextView tv_student_pf_rangking_first_good;
	private TextView tv_student_pf_rangking_second_good;
	private TextView tv_student_pf_rangking_third_good;

	/**
	 * Shows the carousel position through R.string.academy_1 with educationIndex + 1 and
	 * eduTotalCount, for example 2 and 5 for the second of five items.
	 */
	private TextView tv_theme_ongoing_lay_count;
	private Button btn_teacher_parent_community_for_academy;

	// teacher
	View header_student_progress;
	View view;
	ImageButton btn_teacher_allprog;
	ImageButton btn_teacher_pfranking;
	ImageButton btn_teacher_quickmenu;;

	Button btn_teacher_allprog_academy;
	Button btn_teacher_pfranking_academy;
	ImageView iv_teacher_pfranking_first;
	ImageView iv_teacher_pfranking_second;
	ImageView iv_teacher_pfranking_third;
	ImageView iv_teacher_pf_flatform;
	ImageView iv_pf_flatform;
	ListView lv_teacher_allprogress;
	RelativeLayout rl_teacher_allprogress;
	RelativeLayout rl_teacher_pf_rangking;
	RelativeLayout rl_teacher_quickmenu;
	Button btn_teacher_quickmenu_academy;
	private ImageButton btn_teacher_parent_community;

	TextView tv_teacher_pf_rangking_first_miss_name;
	TextView tv_teacher_pf_rangking_first_party_name;
	TextView tv_teacher_pf_rangking_first_user_name;
	TextView tv_teacher_pf_rangking_second_miss_name;
	TextView tv_teacher_pf_rangking_second_party_name;
	TextView tv_teacher_pf_rangking_second_user_name;
	TextView tv_teacher_pf_rangking_third_miss_name;
	TextView tv_teacher_pf_rangking_third_party_name;
	TextView tv_teacher_pf_rangking_third_user_name;
	TextView tv_teacher_pf_rangking_first_good;
	TextView tv_teacher_pf_rangking_second_good;
	TextView tv_teacher_pf_rangking_third_good;

	/**
	 * g_edu_code of the item last shown by itemClickAndChangeEducation. It is null until the first
	 * item is shown, and checkCurrentEdu compares the selected item's code against it.
	 */
	String mSeleduCode = null;

	/**
	 * Position of the shown item in the carousel. moveLeft and moveRight keep it between 0 and
	 * eduTotalCount - 1. refreshEduAdapter resets it to 0 and sets eduTotalCount to the list size.
	 */
	private int educationIndex = 0;
	private int eduTotalCount = 0;
	/**
	 * X coordinate of the last ACTION_DOWN on the main image. It is kept so the matching ACTION_UP
	 * can measure how far the finger travelled.
	 */
	private float xAtDown = 0;
	
	/**
	 * Built on the first personal-team prompt in mk_onReqTeamSelect and shown again on later
	 * prompts. The dialog therefore keeps the context and the button listener it was first built
	 * with.
	 */
	private AlertDialog showPopupPaticiation = null;
	/**
	 * Set before TeamSelectActivity is started and cleared when its result arrives. Repeated calls
	 * to mk_onDisplayTeamSelect therefore open at most one instance of the selection screen.
	 */
	private boolean isShowingPopupTeamPaticipation = false;

	public ArrayList<ScheduledMissionClass> mSchMissionInfos;

	// 포트폴리오 랭킹
	volatile HashMap<Integer, PfRanking> mPfRankingMap = new HashMap<Integer, PfRanking>();
	/**
	 * The response handlers replace these lists with new instances. handleMessage then hands each
	 * list to a new adapter.
	 */
	ArrayList<ProgressEduStudent> mProgressEduStudentList = new ArrayList<ProgressEduStudent>();
	ArrayList<ProgressEduTeacher> mProgressEduTeacherList = new ArrayList<ProgressEduTeacher>();

	/**
	 * Bound to the Looper of the thread that constructs the fragment. The worker threads post here
	 * instead of touching views themselves.
	 */
	final MyHandler handler = new MyHandler(this);
	/**
	 * Holds the fragment only through a WeakReference, so queued messages do not keep it
	 * reachable. A message that arrives after the fragment has been collected is dropped.
	 */
	static class MyHandler extends Handler {
		private final WeakReference<ThemeFragment> mFragment;
		MyHandler(ThemeFragment fragment) {
			mFragment = new WeakReference<ThemeFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ThemeFragment fragment = mFragment.get();
			if (fragment != null) {
				fragment.handleMessage(msg);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The application context is kept for toasts, intents and image loading. It is null until
		// this line runs, and getApplicationContext returns it.
		mContext = getActivity().getApplicationContext();
		// 우선 글로벌 설정으로부터 이전 리스트 크기를 설정한다.
		view = inflater.inflate(R.layout.theme_m_list, container, false);
		// Both message-size maps in the global config are replaced with empty ones on every view
		// creation, before the session check.
		PelrolixConfig.instance().getGlobalCP().g_OldMessageSize = new HashMap<String, Integer>();
		PelrolixConfig.instance().getGlobalCP().g_NewMessageSize = new HashMap<String, Integer>();
		// 세션 코드가 "0"이면 화면을 초기화하지 않는다.
		if ("0".equals(PelrolixConfig.instance().getGlobalUC().g_session_code)) {
			
		} else {
			// Reached only when the session code is not "0". Order matters here: initLayout binds
			// the views that refreshEduAdapter and every later method use.
			PelrolixConfig.instance().getGlobalRC().g_theme_whocallme = "0";

			// GUI 초기화
			initLayout();

			// Request 104 is skipped when setRefMain has not been called yet; the rest of the
			// setup still runs.
			if (mRefMain != null) {
				CLog.d("kcn", "ThemeFragment.onCreateView()");
				mRefMain.sndMainReqHTTP(104, this, 1);
			}
			// Starts the Loading screen for result with a "3000" time extra. Its return under
			// REQ_PUSH_SETTING runs the push dialog and the pending push routing.
			Intent intent = new Intent();
			intent.putExtra("title", this.getString(R.string.themef_op1));
			intent.putExtra("desc", this.getString(R.string.themef_op2));
			intent.putExtra("time", "3000");
			intent.setClass(mContext, Loading.class);
			startActivityForResult(intent, REQ_PUSH_SETTING);

			// Fills the thumbnail list and shows the first item. This also puts g_EduListIndex
			// back to 0.
			refreshEduAdapter();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// g_isThemeEduListRefesh is a one-shot global flag. When it is true, request 105 is sent
		// and the flag is cleared, so the next resume does not send it again.
		if (true == PelrolixConfig.instance().getGlobalCP().g_isThemeEduListRefesh){
			mk_refreshMainEduList();
			
			PelrolixConfig.instance().getGlobalCP().g_isThemeEduListRefesh = false;
		}
		// initLayout is skipped when the session code is "0", and then there are no icons to update.
		if (iv_touch_ani != null) {
			checkCurrentEduAndShowIcon();
		}
	}

	public void mk_refreshMainEduList() {
		// Needs mRefMain, because getRefMain() is used here without a null check.
		getRefMain().sndMainReqHTTP(105, this, 1);
	}

	public void refreshEduAdapter() {
		// A new adapter makes the list read getGlobalEC() again, since ThemeAdapter keeps no copy
		// of the data.
		ThemeAdapter themeAdapter = new ThemeAdapter(getActivity());
		lv_theme_list.setAdapter(themeAdapter);

		// Resets the global selection to the first item. The same list size then feeds both the
		// title text and eduTotalCount.
		PelrolixConfig.instance().getGlobalCP().g_EduListIndex = 0;
		CharSequence originalTitle = getString(R.string.themef_op6);
		StringBuilder builder = new StringBuilder();
		builder.append(originalTitle);
		builder.append(" (");
		builder.append(Integer.toString(PelrolixConfig.instance().getGlobalEC().size()));
		builder.append(")");
		String finalDescTitle = builder.toString();
		// start is the index of the first '(' and len is one past the first ')', so the size span
		// covers the bracketed count. A four-character title with three items gives "abcd (3)",
		// start 5 and end 8. The title resource must contain no brackets of its own.
		int start = finalDescTitle.indexOf("(");
		int len = finalDescTitle.indexOf(")") + 1;

		educationIndex = 0;
		eduTotalCount = PelrolixConfig.instance().getGlobalEC().size();
		// The counter always restarts here at position 1 of eduTotalCount, for example 1 and 3.
		// With an empty list it shows 1 and 0.
		tv_theme_ongoing_lay_count.setText(getString(R.string.academy_1, educationIndex + 1, eduTotalCount));
		showArrowOrNot();

		SpannableStringBuilder ssbuilder = new SpannableStringBuilder(finalDescTitle);
		int fontTextSize = getResources().getDimensionPixelSize(R.dimen.h_25px);
		ssbuilder.setSpan(new AbsoluteSizeSpan(fontTextSize), start, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_themesize.setText(ssbuilder);
		
		if (PelrolixConfig.instance().getGlobalEC().size() > 0) {
			// performItemClick goes through onItemClick, so showing item 0 reuses
			// itemClickAndChangeEducation. With CHOICE_MODE_SINGLE it also marks row 0 as checked.
			// The row view is built only for this call.
			lv_theme_list.performItemClick(lv_theme_list.getAdapter().getView(0, null, null), 0, 
					lv_theme_list.getAdapter().getItemId(0));
			
			checkCurrentEduAndShowIcon();
		} else if (0 == PelrolixConfig.instance().getGlobalEC().size()){
			// With no items, the main image falls back to a bundled drawable and the title shows a
			// fixed string. The description is cleared.
			iv_sch_mission.setImageResource(R.drawable.main_image);
			sel_theme_title.setText(getString(R.string.csf_op5));
			sel_theme_desc.setText("");
		}
	}
	
	/**
	 * Shows only the arrows that lead somewhere. With eduTotalCount 3, index 0 shows the right
	 * arrow only, index 1 shows both, and index 2 shows the left arrow only. With 0 or 1 items
	 * both arrows stay hidden.
	 */
	private void showArrowOrNot() {
		if (eduTotalCount > 1) {
			if (educationIndex == 0) {
				left_Btn.setVisibility(View.INVISIBLE);
				right_Btn.setVisibility(View.VISIBLE);
			} else {
				if (educationIndex + 1 == eduTotalCount) {
					left_Btn.setVisibility(View.VISIBLE);
					right_Btn.setVisibility(View.INVISIBLE);
				} else {
					left_Btn.setVisibility(View.VISIBLE);
					right_Btn.setVisibility(View.VISIBLE);
				}
			}
			
		} else {
			left_Btn.setVisibility(View.INVISIBLE);
			right_Btn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A current item gets the static iv_edu_ing image plus a spinning overlay; any other item gets
	 * the touch hint animation. The views must already be bound by initLayout, since all three are
	 * used directly.
	 */
	private void checkCurrentEduAndShowIcon() {
		if (PelrolixConfig.instance().getGlobalEC().size() > 0){
			if (checkCurrentEdu()){
				iv_touch_ani.setVisibility(View.GONE);
				iv_edu_ing.setVisibility(View.VISIBLE);
				iv_edu_ing_rotate.setVisibility(View.VISIBLE);
				// Spins the overlay one full turn around its own centre every 800 ms and repeats
				// without end. Each call starts a new animation on the view.
				Animation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(800);						// 애니메이션에 걸리는 시간 설정 : 0.8초
				anim.setRepeatCount(Animation.INFINITE);					// 애니메이션의 반복 횟수 설정 : -1=무한
				iv_edu_ing_rotate.startAnimation(anim);		// animation 동작 시작
			} else {
				iv_touch_ani.setVisibility(View.VISIBLE);
				iv_edu_ing.setVisibility(View.GONE);
				iv_edu_ing_rotate.setVisibility(View.GONE);
				// setAnimation(null) detaches the rotation from the now hidden overlay.
				iv_edu_ing_rotate.setAnimation(null);
			}	
		} else if (0 == PelrolixConfig.instance().getGlobalEC().size()){
			iv_touch_ani.setVisibility(View.GONE);
			iv_touch_ani.setAnimation(null);
			iv_edu_ing.setVisibility(View.GONE);
			iv_edu_ing_rotate.setVisibility(View.GONE);
		}
	}
	
	/**
	 * True only when a selected index exists, its g_edu_code equals mSeleduCode, and g_IsTeam
	 * parses to 1. itemClickAndChangeEducation passes the same position to setSelectedEduIndex
	 * just before calling this. If getSelectedEduIndex returns that value, the result right after
	 * a click depends on g_IsTeam alone. g_IsTeam must be a numeric string, or parseInt throws.
	 */
	private boolean checkCurrentEdu() {
		int selectedEduIndex = PelrolixConfig.instance().getSelectedEduIndex();
		boolean isChecked = false;
		
		// A negative selected index means nothing is selected, and the result stays false.
		if (selectedEduIndex >= 0){
			String selectedEduCode = PelrolixConfig.instance().getGlobalEC().get(selectedEduIndex).g_edu_code;
			int IsTeam = Integer.parseInt(PelrolixConfig.instance().getGlobalTC().g_IsTeam);
			
			if (mSeleduCode.equals(selectedEduCode) && 1 == IsTeam) isChecked = true;
		}
		
		return isChecked;
	}

	public void initLayout() {
		CLog.d("kcn", "ThemeFragment.initLayout()");
		// Binds every view of the inflated layout and wires the listeners, so view must already be
		// inflated. The user-type block at the end sets role visibility and also starts the first
		// panel load.
		iv_bg = (ImageView) view.findViewById(R.id.iv_bg);

		iv_edu_ing_rotate = (ImageView) view.findViewById(R.id.iv_edu_ing_rotate);
		iv_edu_ing = (ImageView) view.findViewById(R.id.iv_edu_ing);
		iv_edu_ing.setVisibility(View.GONE);
		iv_touch_ani = (ImageView) view.findViewById(R.id.iv_touch_ani);
		// The layout must give iv_touch_ani an AnimationDrawable background, or this cast throws.
		// The animation is started once here and keeps running.
		AnimationDrawable anim = (AnimationDrawable) iv_touch_ani.getBackground();
		anim.start();
		
		lv_theme_list = (ListView) view.findViewById(R.id.lv_theme_list);

		lv_theme_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv_theme_list.setOnItemClickListener(this);
		ThemeAdapter themeAdapter = new ThemeAdapter(getActivity());
		lv_theme_list.setAdapter(themeAdapter);

		iv_sch_mission = (ImageView) view.findViewById(R.id.iv_sch_mission);
		iv_sch_mission.setAdjustViewBounds(true);
		iv_sch_mission.setScaleType(ImageView.ScaleType.FIT_XY);
		// 메인 이미지를 클릭할 경우 무조건 교과에 대한 액티비티 동작을 호출해야 한다.
		iv_sch_mission.setOnClickListener(this);

		txt_themesize = (TextView) view.findViewById(R.id.tv_theme_list_title_lay);

		// Academy Home
		btn_quick = (Button) view.findViewById(R.id.btn_quick);
		btn_quick.setOnClickListener(this);
		btn_edumanage = (Button) view.findViewById(R.id.btn_edumanage);
		btn_edumanage.setOnClickListener(this);
		btn_basic = (Button) view.findViewById(R.id.btn_basic);
		btn_basic.setOnClickListener(this);
		btn_myth = (Button) view.findViewById(R.id.btn_myth);
		btn_myth.setOnClickListener(this);
		btn_assessment = (Button) view.findViewById(R.id.btn_assessment);
		btn_assessment.setOnClickListener(this);
		rl_assessment = (RelativeLayout) view.findViewById(R.id.rl_assessment);
		sel_theme_title = (TextView) view.findViewById(R.id.sel_theme_title);
		sel_theme_desc = (TextView) view.findViewById(R.id.sel_theme_desc);

		// student
		rl_student_pf_rangking = (RelativeLayout) view.findViewById(R.id.rl_student_pf_rangking);
		rl_student_allprogress = (RelativeLayout) view.findViewById(R.id.rl_student_allprogress);
		btn_student_allprog = (ImageButton) view.findViewById(R.id.btn_student_allprog);
		btn_student_allprog.setOnClickListener(this);
		btn_student_pfranking = (ImageButton) view.findViewById(R.id.btn_student_pfranking);
		btn_student_pfranking.setOnClickListener(this);
		btn_student_allprog_academy = (Button) view.findViewById(R.id.btn_student_allprog_academy);
		btn_student_allprog_academy.setOnClickListener(this);
		btn_student_pfranking_academy = (Button) view.findViewById(R.id.btn_student_pfranking_academy);
		btn_student_pfranking_academy.setOnClickListener(this);

		// 로딩 progress bar 설정
		mLoadingProgressBar_student = (ProgressBar) view.findViewById(R.id.LoadingProgressBar_student);
		mLoadingProgressBar_student.setVisibility(View.GONE);

		mLoadingProgressBar_teacher = (ProgressBar) view.findViewById(R.id.LoadingProgressBar_teacher);
		mLoadingProgressBar_teacher.setVisibility(View.GONE);

		// g_user_type must be a numeric string. The parsed type decides, at the end of this
		// method, which button box and panel are shown.
		final int type = Integer.parseInt(PelrolixConfig.instance().getGlobalUC().g_user_type);
		btn_student_parent_community = (ImageButton) view.findViewById(R.id.btn_student_parent_community);
		btn_student_parent_community.setOnClickListener(this);
			

		// 하단부의 등록하신 교과목에 대한 나의 성취량과 전체 학생들의 성취량을 비교한 UI
		ll_progress_my_avg = (LinearLayout) view.findViewById(R.id.ll_progress_my_avg);

		// 교과 이미지 로딩 progress bar
		mLoadingProgressBar = (ProgressBar) view.findViewById(R.id.LoadingProgressBar);
		mLoadingProgressBar.setVisibility(View.GONE);

		// Tells a tap from a horizontal swipe on the main image. ACTION_DOWN returns false so the
		// view still tracks the press, and a release less than 50 pixels away also returns false,
		// so the normal click reaches onClick. A longer release is consumed and no click fires.
		// Pressing at x 300 and releasing at 200 gives a delta of 100; the finger moved left, so
		// moveRight shows the next item.
		iv_sch_mission.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					xAtDown = event.getX();
					CLog.d("ijk", "iv_sch_mission onTouch ACTION_DOWN x is " + xAtDown);
					
					return false;
				} else if (action == MotionEvent.ACTION_UP) {
					float xDelta = 0;
					float x = event.getX();
					xDelta = Math.abs(xAtDown - x);
					CLog.d("ijk", "iv_sch_mission onTouch ACTION_UP x is " + x);
					CLog.d("ijk", "iv_sch_mission onTouch ACTION_UP xDelta is " + xDelta);
					
					if (50 > xDelta) {
						CLog.d("ijk", "iv_sch_mission onTouch touch");
						
						return false;
					} else {
						if (x < xAtDown) {
							CLog.d("ijk", "iv_sch_mission onTouch move right");
							
							moveRight();
						} else {
							CLog.d("ijk", "iv_sch_mission onTouch move left");
							
							moveLeft();
						}
					}
				}
				
				// A handled swipe and every other action, such as ACTION_MOVE, are consumed here.
				return true;
			}
		});

		// Top Title, ex) 진행중인 수업 (1/3)
		tv_theme_ongoing_lay_count = (TextView) view.findViewById(R.id.tv_theme_ongoing_lay_count);

		btn_teacher_parent_community_for_academy = (Button) view.findViewById(R.id.btn_teacher_parent_community_for_academy);
		// This button opens CommunityActivity through its own listener rather than through
		// onClick.
		btn_teacher_parent_community_for_academy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), CommunityActivity.class);
				startActivity(intent);				
			}
		});

		// For. Click left
		left_Btn = (Button) view.findViewById(R.id.vp_btn_left);
		// Both arrows start hidden. showArrowOrNot, called from refreshEduAdapter and after every
		// move, decides which arrows appear.
		left_Btn.setVisibility(View.INVISIBLE);
		left_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveLeft();
			}
		});

		// For. Click right
		right_Btn = (Button) view.findViewById(R.id.vp_btn_right);
		right_Btn.setVisibility(View.INVISIBLE);
		right_Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveRight();
			}
		});


		// teacher 
		btn_teacher_allprog = (ImageButton) view.findViewById(R.id.btn_teacher_allprog);
		btn_teacher_allprog.setOnClickListener(this);
		btn_teacher_pfranking = (ImageButton) view.findViewById(R.id.btn_teacher_pfranking);
		btn_teacher_pfranking.setOnClickListener(this);
		btn_teacher_quickmenu = (ImageButton) view.findViewById(R.id.btn_teacher_quickmenu);
		btn_teacher_quickmenu.setOnClickListener(this);

		btn_teacher_allprog_academy = (Button) view.findViewById(R.id.btn_teacher_allprog_academy);
		btn_teacher_allprog_academy.setOnClickListener(this);
		btn_teacher_pfranking_academy = (Button) view.findViewById(R.id.btn_teacher_pfranking_academy);
		btn_teacher_pfranking_academy.setOnClickListener(this);
		btn_teacher_quickmenu_academy = (Button) view.findViewById(R.id.btn_teacher_quickmenu_academy);
		btn_teacher_quickmenu_academy.setOnClickListener(this);

		btn_teacher_parent_community = (ImageButton) view.findViewById(R.id.btn_teacher_parent_community);
		btn_teacher_parent_community .setOnClickListener(this);
		rl_teacher_allprogress = (RelativeLayout) view.findViewById(R.id.rl_teacher_allprogress);
		rl_teacher_pf_rangking = (RelativeLayout) view.findViewById(R.id.rl_teacher_pf_rangking);
		rl_teacher_quickmenu = (RelativeLayout) view.findViewById(R.id.rl_teacher_quickmenu);
		lv_student_allprogress = (ListView) view.findViewById(R.id.lv_student_allprogress);
		iv_student_pfranking_first = (ImageView) view.findViewById(R.id.iv_student_pfranking_first);
		iv_student_pfranking_second = (ImageView) view.findViewById(R.id.iv_student_pfranking_second);
		iv_student_pfranking_third = (ImageView) view.findViewById(R.id.iv_student_pfranking_third);

		iv_teacher_pf_flatform = (ImageView) view.findViewById(R.id.iv_teacher_pf_flatform);
		iv_pf_flatform = (ImageView) view.findViewById(R.id.iv_pf_flatform);

		// 랭킹 리스너
		iv_teacher_pfranking_second = (ImageView) view.findViewById(R.id.iv_teacher_pfranking_second);
		iv_teacher_pfranking_first = (ImageView) view.findViewById(R.id.iv_teacher_pfranking_first);
		iv_teacher_pfranking_third = (ImageView) view.findViewById(R.id.iv_teacher_pfranking_third);
		// Tapping any podium image opens PortFolioActivity for that rank in onClick. The teacher
		// image and the student image of the same rank share one case there.
		iv_teacher_pfranking_first.setOnClickListener(this);
		iv_teacher_pfranking_second.setOnClickListener(this);
		iv_teacher_pfranking_third.setOnClickListener(this);
		iv_student_pfranking_first.setOnClickListener(this);
		iv_student_pfranking_second.setOnClickListener(this);
		iv_student_pfranking_third.setOnClickListener(this);

		tv_teacher_pf_rangking_second_miss_name = (TextView) view.findViewById(R.id.tv_teacher_pf_rangking_second_miss_name);
		tv_teacher_pf_rangking_second_party_name = (TextView) view.findViewById(R.id.tv_teacher_pf_rangking_second_party_name);
		tv_teacher_pf_rangking_second_user_name = (TextView) view.findViewById(R.id.tv_teacher_pf_rangking_second_user_name);
		tv_teacher_pf_rangking_first_miss_name = (TextView) view.findViewById(R.id.tv_teacher_pf_rangking_first_miss_name);
		tv_teacher_pf_rangking_first_party_name = (TextView) view.findViewById(R.id.tv_teacher_pf_rangking_first_party_name);
		tv_teacher_pf_rangking_first_user_name = (TextView) view.findViewById(R.id.tv_teacher_pf_rangking_first_user_name);
		tv_teacher_pf_rangking_third_miss_name = (TextView) view.findViewById(R.id.tv_teacher_pf_rangking_third_miss_name);
		tv_teacher_pf_rangking_third_party_name = (TextView) view.findViewById(R.id.tv_teacher_pf_rangking_third_party_name);
		tv_teacher_pf_rangking_third_user_name = (TextView) view.findViewById(R.id.tv_teacher_pf_rangking_third_user_name);
		tv_teacher_pf_rangking_second_good = (TextView) view.findViewById(R.id.tv_teacher_pf_rangking_second_good);
		tv_teacher_pf_rangking_third_good = (TextView) view.findViewById(R.id.tv_teacher_pf_rangking_third_good);
		tv_teacher_pf_rangking_first_good = (TextView) view.findViewById(R.id.tv_teacher_pf_rangking_first_good);
		lv_teacher_allprogress = (ListView) view.findViewById(R.id.lv_teacher_allprogress);

		tv_student_pf_rangking_second_miss_name = (TextView) view.findViewById(R.id.tv_student_pf_rangking_second_miss_name);
		tv_student_pf_rangking_second_party_name = (TextView) view.findViewById(R.id.tv_student_pf_rangking_second_party_name);
		tv_student_pf_rangking_second_user_name = (TextView) view.findViewById(R.id.tv_student_pf_rangking_second_user_name);
		tv_student_pf_rangking_first_miss_name = (TextView) view.findViewById(R.id.tv_student_pf_rangking_first_miss_name);
		tv_student_pf_rangking_first_party_name = (TextView) view.findViewById(R.id.tv_student_pf_rangking_first_party_name);
		tv_student_pf_rangking_first_user_name = (TextView) view.findViewById(R.id.tv_student_pf_rangking_first_user_name);
		tv_student_pf_rangking_third_miss_name = (TextView) view.findViewById(R.id.tv_student_pf_rangking_third_miss_name);
		tv_student_pf_rangking_third_party_name = (TextView) view.findViewById(R.id.tv_student_pf_rangking_third_party_name);
		tv_student_pf_rangking_third_user_name = (TextView) view.findViewById(R.id.tv_student_pf_rangking_third_user_name);

		tv_student_pf_rangking_first_good = (TextView) view.findViewById(R.id.tv_student_pf_rangking_first_good);
		tv_student_pf_rangking_second_good = (TextView) view.findViewById(R.id.tv_student_pf_rangking_second_good);
		tv_student_pf_rangking_third_good = (TextView) view.findViewById(R.id.tv_student_pf_rangking_third_good);
		
		TextView tv_usermode = (TextView) view.findViewById(R.id.txt_usermode);

		// Types 0, 1 and 4 show the teacher button box and the assessment area, then open the
		// quick-menu tab, which sends no request. Types 2 and 3 show the student box and open the
		// ranking tab, which fetches rankings for g_EduListIndex as it stands before
		// refreshEduAdapter resets it. Any other type leaves both boxes as the layout declares
		// them.
		if (type == 1 || type == 0 || type == 4) {
			tv_usermode.setText(getString(R.string.themef_op8));
			view.findViewById(R.id.rl_btn_box_teacher).setVisibility(View.VISIBLE);
			view.findViewById(R.id.rl_btn_box_student).setVisibility(View.GONE);
			btn_assessment.setVisibility(View.VISIBLE);
			rl_assessment.setVisibility(View.VISIBLE);
			ll_progress_my_avg.setVisibility(View.INVISIBLE);

			toggleTeacherUI(2);
		} else if (type == 2 || type == 3) {
			// Types 2 and 3 differ only in the label shown.
			if(type == 2){
				tv_usermode.setText(getString(R.string.themef_op9));
			}else if(type == 3){
				tv_usermode.setText(getString(R.string.themef_op25));
			}
			view.findViewById(R.id.rl_btn_box_teacher).setVisibility(View.GONE);
			view.findViewById(R.id.rl_btn_box_student).setVisibility(View.VISIBLE);
			btn_assessment.setVisibility(View.GONE);
			rl_assessment.setVisibility(View.GONE);
			ll_progress_my_avg.setVisibility(View.VISIBLE);

			toggleStudentUI(1);
		}
	}
	
	/**
	 * Steps back one item when not already at the first. The spinner shown here is hidden by the
	 * image fetch callback in itemClickAndChangeEducation. At index 0 nothing changes apart from
	 * the log line.
	 */
	private void moveLeft() {
		if (educationIndex > 0) {
			educationIndex--;
			
			mLoadingProgressBar.setVisibility(View.VISIBLE);
			itemClickAndChangeEducation(educationIndex);
			tv_theme_ongoing_lay_count.setText(getString(R.string.academy_1, educationIndex + 1, eduTotalCount));
			showArrowOrNot();
		}

		CLog.d("ijk", "left button educationIndex is " + educationIndex);
	}
	
	/**
	 * Advances only while a next item exists. With eduTotalCount 4, index 3 stays where it is,
	 * because 3 + 1 is not below 4. Like moveLeft, it also updates the counter text and the
	 * arrows.
	 */
	private void moveRight() {
		if ((educationIndex + 1) < eduTotalCount) {
			educationIndex++;
			
			mLoadingProgressBar.setVisibility(View.VISIBLE);
			itemClickAndChangeEducation(educationIndex);
			tv_theme_ongoing_lay_count.setText(getString(R.string.academy_1, educationIndex + 1, eduTotalCount));
			showArrowOrNot();
		}

		CLog.d("ijk", "right button educationIndex is " + educationIndex + "/eduTotalCount is " + eduTotalCount);
	}

	private void setBackground() {

		Target target = new Target() {
			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				CLog.d("kcn", "ThemeFragment.target.onBitmapFailed()");
			}

			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				CLog.d("kcn", "ThemeFragment.target.onBitmapLoaded()");
				iv_bg.setImageBitmap(bitmap);
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				CLog.d("kcn", "ThemeFragment.target.onPrepareLoad()");
			}
		};

		iv_bg.setTag(target);

		MkCache.getMkCahceInstance(getApplicationContext()).load(R.drawable.bg_main).into(iv_bg);
	}

	/**
	 * Drops the background image so the bitmap is not held while the fragment is stopped. onStop
	 * calls this.
	 */
	private void clearBackground() {
		iv_bg.setImageDrawable(null);
	}

	@Override
	public void onStart() {
		super.onStart();

		CLog.d("kcn", "ThemeFragment.onStart()");
	}

	@Override
	public void onStop() {
		super.onStop();
		CLog.d("kcn", "ThemeFragment.onStop()");
		clearBackground();
	}

	/**
	 * pos 0 highlights the progress tab, shows its panel and requests progress data (API 146). pos
	 * 1 highlights the ranking tab and requests rankings for the item at g_EduListIndex, but only
	 * when that index lies between 0 and size - 1. Any other value changes nothing.
	 */
	private void toggleStudentUI(final int pos) {
		if (pos == 0) {
			btn_student_allprog_academy.setBackgroundColor(getResources().getColor(R.color.academy_main_tab_color_on));
			btn_student_pfranking_academy.setBackgroundResource(R.drawable.academy_main_student_bar_right);
			rl_student_allprogress.setVisibility(View.VISIBLE);
			rl_student_pf_rangking.setVisibility(View.GONE);

			getProgressThemeAvgWhenStudent();

		} else if (pos == 1) {
			btn_student_allprog_academy.setBackgroundResource(R.drawable.academy_main_student_bar_left);
			btn_student_pfranking_academy.setBackgroundColor(getResources().getColor(R.color.academy_main_tab_color_on));
			rl_student_allprogress.setVisibility(View.GONE);
			rl_student_pf_rangking.setVisibility(View.VISIBLE);

			if (PelrolixConfig.instance().getGlobalCP().g_EduListIndex >= 0 && 
			    PelrolixConfig.instance().getGlobalCP().g_EduListIndex < PelrolixConfig.instance().getGlobalEC().size() ) {
				getPortfolioRanking(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_edu_code);				
			}
		}
	}

	/**
	 * Switches among three tabs. Tab 0 shows progress and sends API 148. Tab 1 shows rankings,
	 * with the same index range check as the student side. Tab 2 shows the quick menu and sends no
	 * request. Each branch sets all three tab backgrounds and all three panel visibilities, so
	 * exactly one panel shows.
	 */
	private void toggleTeacherUI(final int pos) {
		if (pos == 0) {
			btn_teacher_allprog_academy.setBackgroundColor(getResources().getColor(R.color.academy_main_tab_color_on));
			btn_teacher_pfranking_academy.setBackgroundResource(R.drawable.academy_main_teacher_bar_right);
			btn_teacher_quickmenu_academy.setBackgroundResource(R.drawable.academy_main_teacher_bar_right_line);
			rl_teacher_allprogress.setVisibility(View.VISIBLE);
			rl_teacher_pf_rangking.setVisibility(View.GONE);
			rl_teacher_quickmenu.setVisibility(View.GONE);
			getProgressThemeAvgWhenTeacher();

		} else if (pos == 1) {
			btn_teacher_allprog_academy.setBackgroundResource(R.drawable.academy_main_teacher_bar_left);
			btn_teacher_pfranking_academy.setBackgroundColor(getResources().getColor(R.color.academy_main_tab_color_on));
			btn_teacher_quickmenu_academy.setBackgroundResource(R.drawable.academy_main_teacher_bar_right);

			rl_teacher_allprogress.setVisibility(View.GONE);
			rl_teacher_pf_rangking.setVisibility(View.VISIBLE);
			rl_teacher_quickmenu.setVisibility(View.GONE);
			if (PelrolixConfig.instance().getGlobalCP().g_EduListIndex >= 0 && 
			    PelrolixConfig.instance().getGlobalCP().g_EduListIndex < PelrolixConfig.instance().getGlobalEC().size() ) {
				getPortfolioRanking(PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getGlobalCP().g_EduListIndex).g_edu_code);				
			}
		} else if (pos == 2) {

			btn_teacher_allprog_academy.setBackgroundResource(R.drawable.academy_main_teacher_bar_left_line);
			btn_teacher_pfranking_academy.setBackgroundResource(R.drawable.academy_main_teacher_bar_left);
			btn_teacher_quickmenu_academy.setBackgroundColor(getResources().getColor(R.color.academy_main_tab_color_on));

			rl_teacher_allprogress.setVisibility(View.GONE);
			rl_teacher_pf_rangking.setVisibility(View.GONE);
			rl_teacher_quickmenu.setVisibility(View.VISIBLE);
		}
	}

	private static final int WHAT_THEME_INFO = 2;
	private static final int WHAT_ERROR = 3;
	/**
	 * Handles every message posted by the response handlers, on the handler's thread. Both
	 * spinners are hidden first, whatever the message. The ranking message reads the user type
	 * again: 0, 1 and 4 update the teacher podium, and every other type updates the student
	 * podium.
	 */
	public void handleMessage(Message msg) {
		mLoadingProgressBar_student.setVisibility(View.GONE);
		mLoadingProgressBar_teacher.setVisibility(View.GONE);

		if (msg.what == WHAT_THEME_INFO) {
			sel_theme_title.setText(mThemeInfo.get(0).getUsel_theme_title());
			sel_theme_desc.setText(mThemeInfo.get(0).getUsel_theme_desc());
		} else if (msg.what == WHAT_ERROR) {
			Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show();
		} else if (msg.what == WHAT_PORTFOLIO_RANKIING) {

			final int type = Integer.parseInt(PelrolixConfig.instance().getGlobalUC().g_user_type); 
			if (type == 1 || type == 0 || type == 4) {
				updateTeacherPfRankingUI();
			} else {
				updateStudentPfRankingUI();
			}
		} else if (msg.what == WHAT_PROGRESS_AVERAGE) {
			updateStudentProgessUI();
		} else if (msg.what == WHAT_TEACHER_PROGRESS_AVERAGE) {
			updateTeacherProgessUI();
		}
	}

	/**
	 * Clears all three podium slots first, then fills only the slots whose key exists. A response
	 * with fewer than three entries therefore leaves the later slots empty instead of showing old
	 * ones. Images load at 298 by 380 with getActivity() as the context.
	 */
	private void updateStudentPfRankingUI() {
		iv_student_pfranking_first.setImageDrawable(null);
		iv_student_pfranking_second.setImageDrawable(null);
		iv_student_pfranking_third.setImageDrawable(null);

		tv_student_pf_rangking_first_miss_name.setText("");
		tv_student_pf_rangking_first_party_name.setText("");
		tv_student_pf_rangking_first_user_name.setText("");
		tv_student_pf_rangking_second_miss_name.setText("");
		tv_student_pf_rangking_second_party_name.setText("");
		tv_student_pf_rangking_second_user_name.setText("");
		tv_student_pf_rangking_third_miss_name.setText("");
		tv_student_pf_rangking_third_party_name.setText("");
		tv_student_pf_rangking_third_user_name.setText("");

		tv_student_pf_rangking_first_good.setText("");
		tv_student_pf_rangking_second_good.setText("");
		tv_student_pf_rangking_third_good.setText("");

		iv_student_pfranking_first.setBackground(null);
		iv_student_pfranking_second.setBackground(null);
		iv_student_pfranking_third.setBackground(null);
		if (mPfRankingMap.get(0) != null) {
			MkCache.getMkCahceInstance(getActivity()).load(mPfRankingMap.get(0).getPf_img()).resize(298, 380).into(iv_student_pfranking_first);
			tv_student_pf_rangking_first_miss_name.setText(mPfRankingMap.get(0).getMiss_name());
			tv_student_pf_rangking_first_party_name.setText(mPfRankingMap.get(0).getParty_name());
			tv_student_pf_rangking_first_user_name.setText(mPfRankingMap.get(0).getUser_name());
			tv_student_pf_rangking_first_good.setText(mPfRankingMap.get(0).getEdu_miss_good());
		}

		if (mPfRankingMap.get(1) != null) {
			MkCache.getMkCahceInstance(getActivity()).load(mPfRankingMap.get(1).getPf_img()).resize(298, 380).into(iv_student_pfranking_second);
			tv_student_pf_rangking_second_miss_name.setText(mPfRankingMap.get(1).getMiss_name());
			tv_student_pf_rangking_second_party_name.setText(mPfRankingMap.get(1).getParty_name());
			tv_student_pf_rangking_second_user_name.setText(mPfRankingMap.get(1).getUser_name());
			tv_student_pf_rangking_second_good.setText(mPfRankingMap.get(1).getEdu_miss_good());
		}
		if (mPfRankingMap.get(2) != null) {
			MkCache.getMkCahceInstance(getActivity()).load(mPfRankingMap.get(2).getPf_img()).resize(298, 380).into(iv_student_pfranking_third);
			tv_student_pf_rangking_third_miss_name.setText(mPfRankingMap.get(2).getMiss_name());
			tv_student_pf_rangking_third_party_name.setText(mPfRankingMap.get(2).getParty_name());
			tv_student_pf_rangking_third_user_name.setText(mPfRankingMap.get(2).getUser_name());
			tv_student_pf_rangking_third_good.setText(mPfRankingMap.get(2).getEdu_miss_good());
		}

	}

	/**
	 * Uses the same clear-then-fill steps as the student podium, applied to the teacher views.
	 */
	private void updateTeacherPfRankingUI() {
		iv_teacher_pfranking_first.setImageDrawable(null);
		iv_teacher_pfranking_second.setImageDrawable(null);
		iv_teacher_pfranking_third.setImageDrawable(null);

		tv_teacher_pf_rangking_first_miss_name.setText("");
		tv_teacher_pf_rangking_first_party_name.setText("");
		tv_teacher_pf_rangking_first_user_name.setText("");
		tv_teacher_pf_rangking_second_miss_name.setText("");
		tv_teacher_pf_rangking_second_party_name.setText("");
		tv_teacher_pf_rangking_second_user_name.setText("");
		tv_teacher_pf_rangking_third_miss_name.setText("");
		tv_teacher_pf_rangking_third_party_name.setText("");
		tv_teacher_pf_rangking_third_user_name.setText("");

		tv_teacher_pf_rangking_first_good.setText("");
		tv_teacher_pf_rangking_second_good.setText("");
		tv_teacher_pf_rangking_third_good.setText("");
		// recycle
		iv_teacher_pfranking_first.setBackground(null);
		iv_teacher_pfranking_second.setBackground(null);
		iv_teacher_pfranking_third.setBackground(null);
		if (mPfRankingMap.get(0) != null) {
			MkCache.getMkCahceInstance(getActivity()).load(mPfRankingMap.get(0).getPf_img()).resize(298, 380).into(iv_teacher_pfranking_first);
			tv_teacher_pf_rangking_first_miss_name.setText(mPfRankingMap.get(0).getMiss_name());
			tv_teacher_pf_rangking_first_party_name.setText(mPfRankingMap.get(0).getParty_name());
			tv_teacher_pf_rangking_first_user_name.setText(mPfRankingMap.get(0).getUser_name());
			tv_teacher_pf_rangking_first_good.setText(mPfRankingMap.get(0).getEdu_miss_good());
		}

		if (mPfRankingMap.get(1) != null) {
			MkCache.getMkCahceInstance(getActivity()).load(mPfRankingMap.get(1).getPf_img()).resize(298, 380).into(iv_teacher_pfranking_second);
			tv_teacher_pf_rangking_second_miss_name.setText(mPfRankingMap.get(1).getMiss_name());
			tv_teacher_pf_rangking_second_party_name.setText(mPfRankingMap.get(1).getParty_name());
			tv_teacher_pf_rangking_second_user_name.setText(mPfRankingMap.get(1).getUser_name());
			tv_teacher_pf_rangking_second_good.setText(mPfRankingMap.get(1).getEdu_miss_good());
		}

		if (mPfRankingMap.get(2) != null) {
			MkCache.getMkCahceInstance(getActivity()).load(mPfRankingMap.get(2).getPf_img()).resize(298, 380).into(iv_teacher_pfranking_third);
			tv_teacher_pf_rangking_third_miss_name.setText(mPfRankingMap.get(2).getMiss_name());
			tv_teacher_pf_rangking_third_party_name.setText(mPfRankingMap.get(2).getParty_name());
			tv_teacher_pf_rangking_third_user_name.setText(mPfRankingMap.get(2).getUser_name());
			tv_teacher_pf_rangking_third_good.setText(mPfRankingMap.get(2).getEdu_miss_good());
		}
	}

	/**
	 * Builds a new adapter over the list the last API 146 response stored. It is skipped when
	 * getActivity() returns null, because the adapter needs an Activity context.
	 */
	private void updateStudentProgessUI() {
		if (getActivity() != null) {
			StudentProgressEduAdapter studentProgressEduAdapter = new StudentProgressEduAdapter(getActivity(), mProgressEduStudentList);
			lv_student_allprogress.setAdapter(studentProgressEduAdapter);
		}
	}

	/**
	 * Does the same for the teacher list from the last API 148 response.
	 */
	private void updateTeacherProgessUI() {
		if (getActivity() != null) {
			TeacherProgressEduAdapter teacherProgressEduAdapter = new TeacherProgressEduAdapter(getActivity(), mProgressEduTeacherList);
			lv_teacher_allprogress.setAdapter(teacherProgressEduAdapter);
		}
	}

	/**
	 * Parses API 147 into a map keyed 0, 1, 2 and so on in server order. Only a 200 response with
	 * a body publishes a map and posts WHAT_PORTFOLIO_RANKIING. A non-zero result code publishes
	 * an empty map, which clears the podium. A JSON error publishes the entries parsed before it.
	 * Returns "result:result_desc", or an empty string when parsing never got that far.
	 */
	ResponseHandler<String> api147response = new ResponseHandler<String>() {
		@Override
		public String handleResponse(final HttpResponse response) throws IOException {
			int status = response.getStatusLine().getStatusCode();
			CLog.d("kcn", "ThemeFragment api 147 status : " + status);

			String StatusMessage = "";
			if (status == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String body = EntityUtils.toString(entity);
					CLog.v("kcn", "reqParsing.. api: 147 (getPortfolioRanking), response : " + body);

					// The new map is filled on this worker thread and replaces mPfRankingMap only when
					// complete, so the UI never reads a map that is still being filled.
					HashMap<Integer, PfRanking> pfRankingMap = new HashMap<Integer, PfRanking>();
					try {
						JSONObject json = new JSONObject(body); // String -> JSON
						int resultCode = json.getInt("result");
						StatusMessage = json.getString("result") + ":" + json.getString("result_desc");
						if (resultCode == 0) {
							CLog.v("kcn", "reqParsing.. api: 147 (getPortfolioRanking), response resut : 0");

							JSONArray rankingList = json.getJSONArray("data");
							// Every entry must carry all seven keys. getString throws on a missing
							// one, which ends the loop at that entry.
							for (int i = 0; i < rankingList.length(); ++i) {
								JSONObject entry = rankingList.getJSONObject(i);
								PfRanking pfRanking = new PfRanking();
								pfRanking.setPf_img(entry.getString("pf_img"));
								pfRanking.setParty_name(entry.getString("party_name"));
								pfRanking.setUser_name(entry.getString("user_name"));
								pfRanking.setEdu_miss_good(entry.getString("edu_miss_good"));
								pfRanking.setMiss_name(entry.getString("miss_name"));
								pfRanking.setOrg_name(entry.getString("org_name"));
								pfRanking.setPf_code(entry.getString("pf_code"));
								pfRankingMap.put(i, pfRanking);
							}
						} else {
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mPfRankingMap = pfRankingMap;
					handler.sendEmptyMessage(WHAT_PORTFOLIO_RANKIING);
				} else {
				}
			} else {
			}
			return StatusMessage;
		}
	};

	/**
	 * Parses API 146 without checking the result code; whatever the data array holds becomes the
	 * new student list. The list is replaced before parsing, so a JSON error leaves only the
	 * entries read so far. Only a 200 response with a body posts WHAT_PROGRESS_AVERAGE. A posted
	 * message is what hides the spinners.
	 */
	ResponseHandler<String> api146response = new ResponseHandler<String>() {
		@Override
		public String handleResponse(final HttpResponse response) throws IOException {
			int status = response.getStatusLine().getStatusCode();

			String StatusMessage = "";
			if (status == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String body = EntityUtils.toString(entity);
					CLog.v("kcn", "ThemeFragment reqParsing.. api: 146, response : " + body);

					mProgressEduStudentList = new ArrayList<ProgressEduStudent>();
					try {
						JSONObject json = new JSONObject(body); // String -> JSON
						StatusMessage = json.getString("result") + ":" + json.getString("result_desc");
						JSONArray jsonList = json.getJSONArray("data");

						for (int i = 0; i < jsonList.length(); ++i) {
							JSONObject entry = jsonList.getJSONObject(i);
							ProgressEduStudent studentInfo = new ProgressEduStudent();

							studentInfo.setAll_score(entry.getString("all_score"));
							studentInfo.setMy_score(entry.getString("my_score"));
							studentInfo.setTh_name(entry.getString("th_name"));
							studentInfo.setTh_thum_img(entry.getString("th_thum_img"));
							// add(i, ...) is the same as appending here, because i counts up from
							// 0.
							mProgressEduStudentList.add(i, studentInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(WHAT_PROGRESS_AVERAGE);
				} else {
				}
			} else {
			}
			return StatusMessage;
		}
	};

	/**
	 * Follows the same flow as API 146, for the teacher list. Each entry must carry all ten keys
	 * under the server's names, including tatal_team_count for the total count and attend_count
	 * for setAttend_Count.
	 */
	ResponseHandler<String> api148response = new ResponseHandler<String>() {
		@Override
		public String handleResponse(final HttpResponse response) throws IOException {
			int status = response.getStatusLine().getStatusCode();

			String StatusMessage = "";
			if (status == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String body = EntityUtils.toString(entity);
					CLog.v("kcn", "ThemeFragment api 148 response : " + body);

					mProgressEduTeacherList = new ArrayList<ProgressEduTeacher>();
					try {
						JSONObject json = new JSONObject(body); // String -> JSON

						StatusMessage = json.getString("result") + ":" + json.getString("result_desc");

						JSONArray jsonList = json.getJSONArray("data");
						for (int i = 0; i < jsonList.length(); ++i) {
							JSONObject entry = jsonList.getJSONObject(i);
							ProgressEduTeacher progressEduTeacher = new ProgressEduTeacher();
							progressEduTeacher.setTh_thum_img(entry.getString("th_thum_img"));
							progressEduTeacher.setTeam_count(entry.getString("team_count"));
							progressEduTeacher.setMiss_name(entry.getString("miss_name"));
							progressEduTeacher.setAvg_High_Count(entry.getString("avg_High_Count"));
							progressEduTeacher.setTh_name(entry.getString("th_name"));
							progressEduTeacher.setAvg_Low_Count(entry.getString("avg_Low_Count"));
							progressEduTeacher.setAttend_Count(entry.getString("attend_count"));
							progressEduTeacher.setTotal_Count(entry.getString("tatal_team_count"));
							progressEduTeacher.setAll_Score(entry.getString("all_score"));
							progressEduTeacher.setTeam_Type(entry.getString("team_type"));
							mProgressEduTeacherList.add(i, progressEduTeacher);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(WHAT_TEACHER_PROGRESS_AVERAGE);
				} else {
				}
			} else {
			}
			return StatusMessage;
		}
	};

	/**
	 * Starts a new thread on every call, and earlier requests are not cancelled. After two quick
	 * calls, whichever response finishes last sets mPfRankingMap. This is the only request whose
	 * URL passes through PelrolixUtil.jspConvertToDo.
	 */
	private void getPortfolioRanking(final String edu_code) {
		Thread thread = new Thread() {
			public void run() {
				HTTP_Network netTask = new HTTP_Network(); // 네트워크 객체 생성
				netTask.nAPI = 147;
				netTask.responseHandler = api147response;
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("type", "getPortfolioRanking"));
				nameValuePairs.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
				nameValuePairs.add(new BasicNameValuePair("edu_code", edu_code));

				String url = PelrolixConfig.instance().getPrefixURL() + "Education/getPortfolioRanking.jsp";
				netTask.request(PelrolixUtil.jspConvertToDo(url), nameValuePairs);
			}
		};
		thread.start();
	}

	/**
	 * Shows the teacher spinner, then sends only the session code to getProgressMissionAvg.jsp on
	 * a new thread. api148response handles the reply.
	 */
	private void getProgressThemeAvgWhenTeacher() {
		mLoadingProgressBar_teacher.setVisibility(View.VISIBLE);

		CLog.d("kcn", "ThemeFragment.getProgressThemeAvgWhenTeacher()");
		Thread thread = new Thread() {
			public void run() {
				HTTP_Network netTask = new HTTP_Network();
				netTask.nAPI = 148;
				netTask.responseHandler = api148response;
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("type", "getProgressThemeAvg"));
				nameValuePairs.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));

				String url = PelrolixConfig.instance().getPrefixURL() + "Education/getProgressMissionAvg.jsp";
				netTask.request(url, nameValuePairs);
			}
		};
		thread.start();
	}

	/**
	 * Public way to request student progress again. It shows the student spinner even when the
	 * progress panel is hidden.
	 */
	public void refreshStudentProgress() {
		getProgressThemeAvgWhenStudent();
	}

	/**
	 * Sends the session, org and party codes, read from the global user config when the thread
	 * runs. api146response handles the reply.
	 */
	public void getProgressThemeAvgWhenStudent() {
		mLoadingProgressBar_student.setVisibility(View.VISIBLE);
		Thread thread = new Thread() {
			public void run() {
				HTTP_Network netTask = new HTTP_Network();
				netTask.nAPI = 146;
				netTask.responseHandler = api146response;
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("type", "getProgressThemeAvgWhenStudent"));
				nameValuePairs.add(new BasicNameValuePair("session", PelrolixConfig.instance().getGlobalUC().g_session_code));
				nameValuePairs.add(new BasicNameValuePair("org", PelrolixConfig.instance().getGlobalUC().g_org_code));
				nameValuePairs.add(new BasicNameValuePair("party", PelrolixConfig.instance().getGlobalUC().g_party_code));
				CLog.d("Jh", "OrgCode " + PelrolixConfig.instance().getGlobalUC().g_org_code);
				CLog.d("JH", "PartyCode " + PelrolixConfig.instance().getGlobalUC().g_party_code);

				String url = PelrolixConfig.instance().getPrefixURL() + "Education/getProgressThemeAvg.jsp";
				netTask.request(url, nameValuePairs);
			}
		};
		thread.start();
	}

	// 팀 및 미션 선택 요청에 대한 로직
	public void mk_onDisplayTeamSelect() {
		// Acts only when g_IsTeamSel parses to 0. User type "3" gets a toast instead of the
		// selection screen. Other types open TeamSelectActivity, guarded by
		// isShowingPopupTeamPaticipation.
		if (Integer.parseInt(PelrolixConfig.instance().getGlobalTC().g_IsTeamSel) == 0) {
			if(PelrolixConfig.instance().getGlobalUC().g_user_type.equals("3")){
				Toast.makeText(mContext, R.string.themef_op26, Toast.LENGTH_SHORT).show();
			} else {
				if (isShowingPopupTeamPaticipation == false) {
					isShowingPopupTeamPaticipation = true;
					Intent intent = new Intent(); // 인텐트 생성.
					intent.setClass(mContext, TeamSelectActivity.class); // 인텐트 설정.
					startActivityForResult(intent, REQ_TEAM_SELECT); // 화면이동
				}
			}
		}
	}

	/**
	 * Routes clicks from every button and image that registered this fragment as its listener. Tab
	 * buttons only switch panels, admin buttons open their screens, and the main image starts the
	 * team check with sendingid 1.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_basic:
			intent = new Intent();
			intent.setClass(mContext, AdminBasicEduListActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_assessment:
			getRefMain().goAssessment();
			break;
		case R.id.btn_edumanage:
			intent = new Intent();
			intent.setClass(mContext, AdminEduManageActivity.class);
			// Started for result so that onActivityResult can send request 104 again when the
			// management screen closes.
			startActivityForResult(intent, RESULT_MANAGE);
			break;
		case R.id.btn_myth:
			intent = new Intent();
			intent.setClass(mContext, AdminMyEduListActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_quick:
			intent = new Intent();
			intent.setClass(mContext, AdminEduQuickModeActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_teacher_allprog:
		case R.id.btn_teacher_allprog_academy:
			toggleTeacherUI(0);
			break;
		case R.id.btn_teacher_pfranking:
		case R.id.btn_teacher_pfranking_academy:
			toggleTeacherUI(1);
			break;
		case R.id.btn_student_allprog:
		case R.id.btn_student_allprog_academy:
			toggleStudentUI(0);
			break;
		case R.id.btn_student_pfranking:
		case R.id.btn_student_pfranking_academy:
			toggleStudentUI(1);
			break;

		case R.id.btn_student_parent_community:
		case R.id.btn_teacher_parent_community:
			Intent intentCommunity = new Intent(getActivity(), CommunityActivity.class);
			startActivity(intentCommunity);
			break;
		case R.id.btn_teacher_quickmenu:
		case R.id.btn_teacher_quickmenu_academy:
			toggleTeacherUI(2);
			break;
		case R.id.iv_teacher_pfranking_first:
		case R.id.iv_student_pfranking_first:
			// Each podium tap passes that entry's pf_code and miss_name to PortFolioActivity. An
			// empty slot does nothing.
			if (mPfRankingMap.get(0) != null) {
				Intent intentPortfolio = new Intent(getActivity(), PortFolioActivity.class);
				intentPortfolio.putExtra("pfcode", mPfRankingMap.get(0).getPf_code());
				intentPortfolio.putExtra("title", mPfRankingMap.get(0).getMiss_name());
				startActivity(intentPortfolio);
			}
			break;

		case R.id.iv_teacher_pfranking_second:
		case R.id.iv_student_pfranking_second:
			if (mPfRankingMap.get(1) != null) {
				Intent intentPortfolio = new Intent(getActivity(), PortFolioActivity.class);
				intentPortfolio.putExtra("pfcode", mPfRankingMap.get(1).getPf_code());
				intentPortfolio.putExtra("title", mPfRankingMap.get(1).getMiss_name());
				startActivity(intentPortfolio);
			}
			break;
		case R.id.iv_teacher_pfranking_third:
		case R.id.iv_student_pfranking_third:
			if (mPfRankingMap.get(2) != null) {
				Intent intentPortfolio = new Intent(getActivity(), PortFolioActivity.class);
				intentPortfolio.putExtra("pfcode", mPfRankingMap.get(2).getPf_code());
				intentPortfolio.putExtra("title", mPfRankingMap.get(2).getMiss_name());
				startActivity(intentPortfolio);
			}
			break;

		case R.id.iv_sch_mission:
			// 선택된 교과의 미션 목록으로 들어간다.
			call_reqTeamSelect(1);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 팀선택 액티비티 결과
		if (requestCode == REQ_TEAM_SELECT) {
			// A result code of 700 from TeamSelectActivity means a team was chosen. The mission
			// list opens before request 107 is sent below.
			if (resultCode == REQ_TEAM_SELECT) {
				mk_onSetEduMissionList();
			}

			if (MOD_FLAG == true)
				Toast.makeText(mContext, "TeamSelectActivty 결과" + PelrolixConfig.instance().getGlobalTC().g_team_code + ":" + PelrolixConfig.instance().getGlobalTC().g_team_name, Toast.LENGTH_SHORT).show();

			// Every result except 701 sends request 107, including a plain back press, which
			// returns a code that is neither 700 nor 701.
			if (resultCode != RESULT_TEAM_CANCEL) {
				getRefMain().sndMainReqHTTP(107, this, 1);
			}
			// Cleared in every case, so mk_onDisplayTeamSelect can open the selection screen
			// again.
			isShowingPopupTeamPaticipation = false;
		} else if (requestCode == RESULT_MANAGE) {
			CLog.d("kcn", "ThemeFragment.onActivityResult() requestCode == RESULT_MANAGE");
			getRefMain().sndMainReqHTTP(104, this, 1);
		} else if (requestCode == REQ_PUSH_SETTING) {
			
			// The flag defaults to false. The dialog therefore appears on each return from Loading
			// until one of its buttons stores true; dismissing it another way stores nothing.
			Boolean bIsPushSettingInitialized = PreferenceManager.getDefaultSharedPreferences(getRefMain()).getBoolean("is_push_setting_initialized", false);
			
			CLog.d("ijk", "ThemeFragment.onActivityResult() requestCode == REQ_PUSH_SETTING / bIsPushSettingInitialized is " + bIsPushSettingInitialized);
			
			if (!bIsPushSettingInitialized) {
				new AlertDialog.Builder(getRefMain())
		        .setIcon(R.drawable.inslogo100)
		        .setTitle(getString(R.string.themef_op23))
		        .setMessage(getString(R.string.themef_op24))
		        .setPositiveButton(getString(R.string.csf_op3), new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	// Both buttons write the user's choice and the initialized flag together
		            	// with commit. They then broadcast the same choice on the push initialize
		            	// action.
		            	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getRefMain()).edit();
		        		editor.putBoolean("push_setting_value", true);
		        		editor.putBoolean("is_push_setting_initialized", true);
		        		editor.commit();
		        		
		        		Intent intent = new Intent("net.pelrolix.activity.push.initialize");
		        		intent.putExtra("push_setting_value", true);
		        		getRefMain().sendBroadcast(intent);
		            	
		                dialog.dismiss();
		            }
		        })
		        .setNegativeButton(getString(R.string.csf_op4), new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getRefMain()).edit();
		        		editor.putBoolean("push_setting_value", false);
		        		editor.putBoolean("is_push_setting_initialized", true);
		        		editor.commit();
		        		
		        		Intent intent = new Intent("net.pelrolix.activity.push.initialize");
		        		intent.putExtra("push_setting_value", false);
		        		getRefMain().sendBroadcast(intent);
		        		
		                dialog.dismiss();
		            }
		        })
		        .show();
			}
			
			// A push stored by setPushAction is acted on once Loading returns. Types 6, 7 and 9
			// open MessageActivity with fromCommunity false, and 301 and 302 open it with
			// fromCommunity true. Type 11 opens ParentNameListActivity, and other values do
			// nothing. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance forward instead
			// of stacking a new one.
			if (push_type != null) {
				if (push_type.equals("6") || push_type.equals("7") || push_type.equals("9")) {
					Intent intent = new Intent(getRefMain(), MessageActivity.class);
					intent.putExtra("room_code", room_code);
					intent.putExtra("room_title", room_title);
					intent.putExtra("type", "true");
					intent.putExtra("fromCommunity", false);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (push_type.equals("11")) {
					Intent intent = new Intent(getRefMain(), ParentNameListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else if (push_type.equals("301") || push_type.equals("302")) {
					Intent intent = new Intent(getRefMain(), MessageActivity.class);
					intent.putExtra("room_code", room_code);
					intent.putExtra("room_title", room_title);
					intent.putExtra("type", "true");
					intent.putExtra("fromCommunity", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		itemClickAndChangeEducation(position);
	}

	/**
	 * Shows the item at position in getGlobalEC(). It loads the image, sets the title and
	 * description, and stores position as both g_EduListIndex and the selected index. It then
	 * updates the status icon and reloads rankings if the ranking panel for the user's role is
	 * visible. position must be a valid index, because get is called without a check.
	 */
	private void itemClickAndChangeEducation(int position) {
		CLog.d("kcn", "ThemeFragment.onClick()  mission imag url : " + PelrolixConfig.instance().getGlobalEC().get(position).g_edu_img);
		
		RequestCreator requestIMG = MkCache.getMkCahceInstance(getApplicationContext()).load(PelrolixConfig.instance().getGlobalEC().get(position).g_edu_img);
		// 폭과 너비에 대한 로딩 타입을 지정할 수 있다.
		requestIMG.resize(811, 576).into(iv_sch_mission);
		
		// fetch runs the same image request with a callback that hides mLoadingProgressBar on both
		// success and failure. That spinner is the one moveLeft and moveRight show, while into
		// above displays the image at 811 by 576.
		requestIMG.fetch(new com.squareup.picasso.Callback() {
			@Override
			public void onSuccess() {
				CLog.d("ijk", "iv_sch_mission loading is success");
				
				mLoadingProgressBar.setVisibility(View.GONE);
			}
			
			@Override
			public void onError() {
				CLog.d("ijk", "iv_sch_mission loading is fail");
				
				mLoadingProgressBar.setVisibility(View.GONE);
			}
		});

		mSeleduCode = PelrolixConfig.instance().getGlobalEC().get(position).g_edu_code;
		String seleduThcode = PelrolixConfig.instance().getGlobalEC().get(position).g_edu_th_code;
		String seleduThtype = PelrolixConfig.instance().getGlobalEC().get(position).g_edu_th_type;

		sel_theme_title.setText(PelrolixConfig.instance().getGlobalEC().get(position).g_edu_name);
		sel_theme_desc.setText(PelrolixConfig.instance().getGlobalEC().get(position).g_edu_exp);

		PelrolixConfig.instance().getGlobalCP().g_EduListIndex = position;
		PelrolixConfig.instance().setSelectedEduIndex(position);
		checkCurrentEduAndShowIcon();

		// User types other than "2" and "3" use the teacher ranking panel. The fetch runs only
		// while that panel is visible; opening the tab later fetches through the toggle methods
		// instead.
		if (!PelrolixConfig.instance().getGlobalUC().g_user_type.equals("2")
				&& !PelrolixConfig.instance().getGlobalUC().g_user_type.equals("3")) {
			if (rl_teacher_pf_rangking.getVisibility() == View.VISIBLE) {
				getPortfolioRanking(PelrolixConfig.instance().getGlobalEC().get(position).g_edu_code);				
			}
		} else {
			if (rl_student_pf_rangking.getVisibility() == View.VISIBLE) {
				getPortfolioRanking(PelrolixConfig.instance().getGlobalEC().get(position).g_edu_code);				
			}
		}
	}

	/**
	 * Reads the item at g_EduListIndex, so the list must be non-empty; call_reqTeamSelect checks
	 * this. A code of "0" gets a toast. Any other code sends request 106 with sendingid and calls
	 * mk_et_search_set_text on getFragmentMessageBase().
	 */
	public void reqTeamSelect(int sendingid) {
		int EduIndex = PelrolixConfig.instance().getGlobalCP().g_EduListIndex;
		String code = PelrolixConfig.instance().getGlobalEC().get(EduIndex).g_edu_code;
		if (!"0".equals(code)) {
			CustomFragment customFragment = getRefMain();
			customFragment.sndMainReqHTTP(106, this, sendingid);
			customFragment.getFragmentMessageBase().mk_et_search_set_text();
		} else {
			Toast.makeText(mContext, R.string.themef_op3, Toast.LENGTH_LONG).show();
		}
	}

	// 팀선택 액티비티나 미션선택 액티비티를 조건에 따라 출력합니다.
	public void mk_onReqTeamSelect(int sendingid) {
		// With g_IsTeamSel at 0, team type "team" sends request 108. Team type "personal" asks for
		// confirmation, or shows a toast to user type "3". The positive button then sends request
		// 107 with sendingid 2, whatever sendingid came in. Any other team type does nothing. A
		// non-zero g_IsTeamSel goes straight to the requested page.
		if (Integer.parseInt(PelrolixConfig.instance().getGlobalTC().g_IsTeamSel) == 0) {
			
			if(PelrolixConfig.instance().getGlobalTC().g_team_type.equals("team")){
				getRefMain().sndMainReqHTTP(108, this, 1);
			} else if(PelrolixConfig.instance().getGlobalTC().g_team_type.equals("personal")){
				if(PelrolixConfig.instance().getGlobalUC().g_user_type.equals("3")){
					Toast.makeText(getRefMain(), R.string.themef_op26, Toast.LENGTH_SHORT).show();
				} else {
					// setCancelable(false) stops back-press dismissal. The negative button has no
					// listener and only closes the dialog.
					if (showPopupPaticiation == null) {
						showPopupPaticiation = new AlertDialog.Builder(getRefMain())
						.setIcon(R.drawable.inslogo100)
						.setTitle(getString(R.string.themef_op21))
						.setMessage(getString(R.string.themef_op22))
						.setPositiveButton(getString(R.string.com_02), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getRefMain().sndMainReqHTTP(107, ThemeFragment.this, 2);
								dialog.dismiss();
							}
						})
						.setCancelable(false)
						.setNegativeButton(getString(R.string.com_01), null).show();
					} else {
						showPopupPaticiation.show();
					}
				}
			}
		} else {
			// 팀선택은 이미 처리됐으므로 요청된 화면으로 넘어간다.
			if (sendingid == 1) {
				// sendingid 1 opens the mission list on page 0 through mk_onSetEduMissionList.
				mk_onSetEduMissionList();
			} else if (sendingid == 2 || sendingid == 3 || 
					   sendingid == 4 || sendingid == 5) {
				// sendingid 2 to 5 map to page sendingid - 1, so sendingid 3 selects page 2.
				// callOnPageSelected is called directly only when vp's current item already equals
				// that page. Other sendingid values do nothing.
				getRefMain().setGoEduFromMain();
				int current = getRefMain().vp.getCurrentItem();
				getRefMain().setCurrentInflateItem(sendingid - 1);
				
				if (current == sendingid - 1) {
					getRefMain().callOnPageSelected(sendingid - 1);
				}
			}
		}
	}

	// 기간만료 팝업
	public void showExpiration() {
		// The dialog cannot be dismissed with back. Its only button ends the whole process with
		// System.exit(0).
		AlertDialog.Builder builder = new AlertDialog.Builder(getRefMain());
		builder.setMessage(R.string.billing_7).setCancelable(false).setPositiveButton(R.string.log_op3, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				System.exit(0);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// 선택된 교과의 미션 목록 화면으로 이동한다.
	public void mk_onSetEduMissionList() {
		// Marks the item at g_EduListIndex as selected, sets g_IsTeam to "1" and
		// g_beaconMissionIndex to -1, then moves to page 0. Because g_IsTeam is now "1", the next
		// checkCurrentEdu for the same item returns true and shows the spinning icon.
		PelrolixConfig.instance().getGlobalCP().g_Message_refresh = true;
		PelrolixConfig.instance().setSelectedEduIndex(PelrolixConfig.instance().getGlobalCP().g_EduListIndex);
		PelrolixConfig.instance().getGlobalTC().g_IsTeam = "1";
		PelrolixConfig.instance().getGlobalCP().g_beaconMissionIndex = -1;
		getRefMain().setGoEduFromMain();
		int current = getRefMain().vp.getCurrentItem();
		getRefMain().setCurrentInflateItem(0);
		
		// As in mk_onReqTeamSelect, callOnPageSelected is called directly only when page 0 is
		// already the current item.
		if (current == 0) {
			getRefMain().callOnPageSelected(0);
		}
		
		getRefMain().clearAlaramUpedBeacon();
	}

	public void enterCheckedEdu() {
		// performClick skips the touch listener and goes straight to onClick, which calls
		// call_reqTeamSelect(1) for the current item.
		iv_sch_mission.performClick();
	}

	/**
	 * Must be called before onCreateView for request 104 to be sent. It must also be called before
	 * any path that uses getRefMain(), since those paths do not check for null.
	 */
	public void setRefMain(CustomFragment _refMain) {
		mRefMain = _refMain;
	}

	/**
	 * Stores a push to act on when the Loading screen returns. Call it before that return, or the
	 * push is not routed.
	 */
	public void setPushAction(String _type, String _room_code, String _room_title) {
		push_type = _type;
		room_code = _room_code;
		room_title = _room_title;
	}

	public CustomFragment getRefMain() {
		return mRefMain;
	}

	/**
	 * Lists API 148 entries with a thumbnail, team counts, a seek bar from 0 to 100 and a clip
	 * bar. Rows are recycled through a ViewHolder kept in the view tag.
	 */
	public class TeacherProgressEduAdapter extends BaseAdapter {
		Context context;
		ArrayList<ProgressEduTeacher> progressList;
		LayoutInflater inflater;

		TeacherProgressEduAdapter(Context c, ArrayList<ProgressEduTeacher> progressList) {
			context = c;
			this.progressList = progressList;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// A null list counts as empty.
			if(progressList == null){
				return 0;
			} else 
				return progressList.size();
		}

		public Object getItem(int position) {
			return progressList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView iv_thumb;
			TextView tv_title;
			TextView team_count;

			TextView tv_title_team_count;
			TextView tv_title_team_text; 
			TextView avg_low_count;
			TextView avg_high_count;

			ImageView iv_icon_up;
			ImageView iv_icon_down;

			ImageView iv_prgress_back;
			ImageView iv_prgress_progress;

			SeekBar sb_avg_progress;
			TextView academy_main_progress_score_text_team;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// findViewById runs only when a row is first inflated; recycled rows reuse the holder.
			// Any field not set on every call keeps the value from the row that used the view
			// before.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_teacher_allprogress, parent, false);
				holder = new ViewHolder();
				holder.iv_thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.avg_low_count = (TextView) convertView.findViewById(R.id.avg_low_count);
				holder.avg_high_count = (TextView) convertView.findViewById(R.id.avg_high_count);
				holder.team_count = (TextView) convertView.findViewById(R.id.team_count);

				holder.iv_icon_up = (ImageView) convertView.findViewById(R.id.iv_icon_up);
				holder.iv_icon_down = (ImageView) convertView.findViewById(R.id.iv_icon_down);

				holder.iv_prgress_back = (ImageView) convertView.findViewById(R.id.iv_prgress_back);
				holder.iv_prgress_progress = (ImageView) convertView.findViewById(R.id.iv_prgress_progress);

				holder.tv_title_team_count = (TextView) convertView.findViewById(R.id.tv_title_team_count);
				holder.sb_avg_progress = (SeekBar) convertView.findViewById(R.id.sb_avg_progress);
				holder.academy_main_progress_score_text_team = (TextView) convertView.findViewById(R.id.academy_main_progress_score_text_team);
				holder.tv_title_team_text = (TextView)convertView.findViewById(R.id.tv_title_team_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MkCache.getMkCahceInstance(getActivity()).load(progressList.get(position).getTh_thum_img()).resize(230, 140).into(holder.iv_thumb);
			String progressLow = context.getString(R.string.themef_op16);
			String progressHigh = context.getString(R.string.themef_op17);

			holder.tv_title.setText(progressList.get(position).getTh_name());
			holder.avg_low_count.setText(String.format(progressLow, progressList.get(position).getAvg_Low_Count()));
			holder.avg_high_count.setText(String.format(progressLow, progressList.get(position).getAvg_High_Count()));
			holder.team_count.setText(String.format(progressHigh, progressList.get(position).getTeam_count()));

			// Team type "1" shows only the attend count, with the academy_85 label. Any other type
			// formats the total and attend counts into academy_26, which is parsed as HTML.
			if(progressList.get(position).getTeam_Type().equals("1")){
				holder.tv_title_team_count.setText(progressList.get(position).getAttend_Count());
				holder.tv_title_team_text.setText(ThemeFragment.this.getString(R.string.academy_85));
			}else{
				String progressTeam = context.getString(R.string.academy_26);
				holder.tv_title_team_count.setText(Html.fromHtml(
						String.format(progressTeam, progressList.get(position).getTotal_Count(), progressList.get(position).getAttend_Count())));
				holder.tv_title_team_text.setText(ThemeFragment.this.getString(R.string.academy_27));
			}

			// all_score is shown as a percentage on a seek bar fixed at max 100, so it must parse
			// as an integer.
			holder.sb_avg_progress.setMax(100);
			String allScore = progressList.get(position).getAll_Score();
			allScore = allScore	+ ThemeFragment.this.getString(R.string.academy_25);
			holder.academy_main_progress_score_text_team.setText(allScore);

			holder.sb_avg_progress.setProgress(Integer.valueOf(progressList.get(position).getAll_Score()));

			// The clip bar level is the share of low-average teams scaled to ClipDrawable's range
			// of 0 to 10000: 3 of 12 teams gives 0.25 × 10000 = 2500. When both averages are 0,
			// the grey icons and bar are used with level 0. A count that fails to parse skips the
			// icon and bar update for this row.
			try {
				int team_count = Integer.valueOf(progressList.get(position).getTeam_count());
				int avg_Low_Count = Integer.valueOf(progressList.get(position).getAvg_Low_Count());
				int avg_High_Count = Integer.valueOf(progressList.get(position).getAvg_High_Count());

				if (avg_Low_Count == 0 && avg_High_Count == 0) {
					holder.iv_icon_up.setBackgroundResource(R.drawable.main_icon_nothing);
					holder.iv_icon_down.setBackgroundResource(R.drawable.main_icon_nothing);

					holder.iv_prgress_back.setImageResource(R.drawable.main_bar_nothing);

					((ClipDrawable) holder.iv_prgress_progress.getDrawable()).setLevel(0);
				} else {
					holder.iv_icon_up.setBackgroundResource(R.drawable.main_icon_up);
					holder.iv_icon_down.setBackgroundResource(R.drawable.main_icon_down);

					holder.iv_prgress_back.setImageResource(R.drawable.main_bar_red);
					((ClipDrawable) holder.iv_prgress_progress.getDrawable()).setLevel((int) ((avg_Low_Count / (float) team_count) * 10000));
				}

			} catch (Exception e) {

			}
			return convertView;
		}
	}

	/**
	 * Lists API 146 entries with the student's own score and the overall score side by side. Each
	 * score sits on a seek bar with max 100, and both must parse as integers.
	 */
	public class StudentProgressEduAdapter extends BaseAdapter {
		Context context;
		ArrayList<ProgressEduStudent> progressList;
		LayoutInflater inflater;

		StudentProgressEduAdapter(Context c, ArrayList<ProgressEduStudent> progressList) {
			context = c;
			this.progressList = progressList;
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			if(progressList == null){
				return 0;
			}else{
				return progressList.size();
			}
		}

		public Object getItem(int position) {
			return progressList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView iv_thumb;
			TextView tv_title;
			SeekBar sb_my_progress;
			SeekBar sb_avg_progress;
			TextView academy_main_progress_score_text_individual;
			TextView academy_main_progress_score_text_team;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_student_allprogress, parent, false);
				holder.iv_thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.sb_my_progress = (SeekBar) convertView.findViewById(R.id.sb_my_progress);
				holder.sb_avg_progress = (SeekBar) convertView.findViewById(R.id.sb_avg_progress);
				holder.academy_main_progress_score_text_individual = (TextView) convertView.findViewById(R.id.academy_main_progress_score_text_individual);
				holder.academy_main_progress_score_text_team = (TextView) convertView.findViewById(R.id.academy_main_progress_score_text_team);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MkCache.getMkCahceInstance(getActivity()).load(progressList.get(position).getTh_thum_img()).resize(230, 140).into(holder.iv_thumb);
			holder.tv_title.setText(progressList.get(position).getTh_name());

			String my_progress = progressList.get(position).getMy_score();
			String avg_progress = progressList.get(position).getAll_score();

			holder.sb_my_progress.setMax(100);
			// The same academy_25 suffix follows both numbers. A my_score of 40 is shown as 40
			// followed by that suffix and sets the first bar to 40 of 100.
			my_progress = my_progress	+ ThemeFragment.this.getString(R.string.academy_25);
			holder.academy_main_progress_score_text_individual.setText(my_progress);
			holder.sb_my_progress.setProgress(Integer.valueOf(progressList.get(position).getMy_score()));

			holder.sb_avg_progress.setMax(100);
			avg_progress = avg_progress	+ ThemeFragment.this.getString(R.string.academy_25);
			holder.academy_main_progress_score_text_team.setText(avg_progress);
			holder.sb_avg_progress.setProgress(Integer.valueOf(progressList.get(position).getAll_score()));

			return convertView;
		}

		private Drawable createThumb(String elapsedTime) {
			/** thumb bg drawable */
			Drawable thumb = context.getResources().getDrawable(R.drawable.main_box_allprogressnum_02);
			int arrowSize = context.getResources().getDimensionPixelSize(R.dimen.h_50px);
			int numSize = context.getResources().getDimensionPixelSize(R.dimen.h_50px);
			int marginTop = context.getResources().getDimensionPixelSize(R.dimen.h_5px);

			float fontSize = context.getResources().getDimension(R.dimen.h_15px);

			Bitmap bitmap = Bitmap.createBitmap(numSize, arrowSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			Paint p = new Paint();
			p.setTextAlign(Paint.Align.CENTER);
			p.setTextSize(fontSize);
			p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

			thumb.draw(canvas); // thumbnail bg
			canvas.drawText(elapsedTime, numSize / 2, arrowSize / 2 + marginTop, p);

			BitmapDrawable d = new BitmapDrawable(bitmap);

			Drawable[] drawArr = new Drawable[] { thumb, d };
			return new LayerDrawable(drawArr);
		}
	}

	/**
	 * Reads getGlobalEC() on every call instead of holding a copy, so rows follow the global list.
	 * refreshEduAdapter sets a new instance after that list changes.
	 */
	private class ThemeAdapter extends BaseAdapter {
		Context context_;
		LayoutInflater inflater_;

		public ThemeAdapter(Context c) {
			context_ = c;
			inflater_ = LayoutInflater.from(context_);
		}

		@Override
		public int getCount() {
			return PelrolixConfig.instance().getGlobalEC().size();
		}

		@Override
		public Object getItem(int position) {
			return PelrolixConfig.instance().getGlobalEC().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class viewHolder {
			ImageView iv_edu_thum;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			
			CLog.d("ijk", "ThemeAdapter getView!! position " + position);
			
			if (convertView == null) {
				holder = new viewHolder();
				convertView = inflater_.inflate(R.layout.item_theme_thumb, parent, false);
				holder.iv_edu_thum = (ImageView) convertView.findViewById(R.id.iv_edu_thum);
				holder.iv_edu_thum.setAdjustViewBounds(true);
				holder.iv_edu_thum.setScaleType(ImageView.ScaleType.FIT_XY);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}

			// Uses the thumbnail URL, and falls back to the full image when the thumbnail field is
			// empty. Both load at 232 by 160 with the application context.
			if(!("").equals(PelrolixConfig.instance().getGlobalEC().get(position).g_edu_thum_img)){
				MkCache.getMkCahceInstance(mContext).load(PelrolixConfig.instance().getGlobalEC().get(position).g_edu_thum_img).resize(232, 160).into(holder.iv_edu_thum);
			}else{
				MkCache.getMkCahceInstance(mContext).load(PelrolixConfig.instance().getGlobalEC().get(position).g_edu_img).resize(232, 160).into(holder.iv_edu_thum);
			}
			return convertView;
		}
	}

	protected void finish() {
	}

	/**
	 * Returns the application context captured in onCreateView; it is null before that runs.
	 */
	public Context getApplicationContext() {
		return mContext;
	}

	/**
	 * Guards reqTeamSelect, which reads from the list by index, against an empty list. With an
	 * empty list, a tap on the main image does nothing.
	 */
	public void call_reqTeamSelect(int sendingid) {
		if(!PelrolixConfig.instance().getGlobalEC().isEmpty()) {
			reqTeamSelect(sendingid);
		}
	}
}
