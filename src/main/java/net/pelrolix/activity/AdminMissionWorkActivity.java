/*
 * Shows a portfolio's pages in a ViewPager with a per-page drawing editor, a list of the
 * portfolio's attached links and files, and a small draggable audio player. onCreate reads the
 * pf_code extra, sends API 92 through HCli and starts a background POST for the attachments;
 * mResponseHandler parses the reply into missionLinkArr and posts a message to handler, which
 * builds the link list on the UI thread. The editor paths in onClick and switch_onoff share the
 * flags sw_OnOff, TextOnOff, p_clicks and del_clicks with the current page fragment's DrawView,
 * and they index mArrPortfolioFrgments by the pager's current item, so the fragment list must line
 * up with the pager's pages. Tapping a file row downloads it through DownloadFiles when no local
 * copy exists, and showDownloadFile then plays audio in-app or hands other types to an external
 * viewer.
 */
package net.pelrolix.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rcgrobal.editor.PhotoSortrView;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.HTTP_Network;
import soldelix.apiclass.MissionLink;
import soldelix.apiclass.PortfolioClass;
import soldelix.http.Apibox;
import soldelix.http.HCli;
import soldelix.parserjson.ParserJson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.adapter.AdminMissionWorkAdapter;
import net.pelrolix.adapter.ViewPagerAdminMissionWork;
import net.pelrolix.fragment.AdminMissionWorkFragment;
import net.pelrolix.util.CLog;
import net.pelrolix.util.PelrolixUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * A single onClick serves every button and layout that registers this activity as its listener,
 * and it tells them apart by view id.
 */
public class AdminMissionWorkActivity extends FragmentActivity implements View.OnClickListener {
    public static final int RESP_ADMIN_MISSION_WORK = 1701;

    private TextView textView1;
    /**
     * Created for each audio file in startMusic; stopMusic, and showDownloadFile before it creates
     * a new one, release it, while SeekBarThread reads its position under the activity lock.
     */
    private MediaPlayer mp;

    private SeekBar sb;
    private Button bStart, bStop;

    private TextView tv_music_seekbar_left;

    private TextView tv_music_seekbar_right;
    /**
     * Read from the player just before resuming in the play button handler, then used as the seek
     * target for the restart.
     */
    private int pos;
    /**
     * Written on the UI thread and read by the SeekBarThread loop; volatile so a pause, stop or
     * end-of-track reset is seen by that loop, and clearing it ends the loop.
     */
    private volatile boolean isPlaying = false;
    private ListView lv_link;
    private RelativeLayout rl_link_list_area;
    /**
     * True while the link list area is hidden. The link button, a tap on the area itself and
     * opening an audio file all flip it, so those three paths must keep it in step with the area's
     * visibility.
     */
    private boolean LinkClick = true;

    public String mpUserType;

    /**
     * Replaced by setUpLinkLv each time a link list arrives, and set on lv_link.
     */
    public LinkInputAdapter adapter;

    // 사용자 타입
    int mUserType = Integer.parseInt(PelrolixConfig.instance().getGlobalUC().g_user_type);

    // 다운로드 파일 경로, 파일명, 제목
    private String Save_Path;
    /**
     * File_Name and Title_Name are set by the preview click from the tapped row and read later by
     * showDownloadFile, together with Save_Path, so all three must be set before that method runs.
     */
    private String File_Name;
    private String Title_Name;

    public void setUserType(String userType)
    {
        mpUserType = userType;
    }

    public String getMpUserType()
    {
        return mpUserType;
    }

    /**
     * Each entry is cast to AdminMissionWorkFragment in onClick and switch_onoff, using the
     * pager's current item as the index, so entry N must be the fragment shown on page N.
     */
    private ArrayList<Fragment> mArrPortfolioFrgments; // 포트폴리오 Fragment 저장하는 ArrayList


    /**
     * Editor toolbar background; switch_onoff makes it VISIBLE while the editor is on and
     * INVISIBLE while it is off.
     */
    private LinearLayout edit_button_bg;

    public ViewPagerAdminMissionWork mAdminMWVpager;

    public AdminMissionWorkAdapter mMWAdapter;

    public Button switch_Btn; // 에디터 온오프 버튼
    public Button back_Btn; // 뒤로가기 버튼
    public Button assess_Btn; // 미션제출 버튼

    public RelativeLayout rl_gallery_Btn;
    public RelativeLayout rl_text_Btn;
    public RelativeLayout rl_pen_Btn;
    public RelativeLayout rl_eraser_Btn;


    public Button text_Btn; // 텍스트 추가 버튼
    public Button gallery_Btn; // 갤러리 이미지 선택 버튼
    public Button pen_Btn; // 펜 사용하기 위한 버튼
    public Button eraser_Btn; // 지우개 버튼
    public Button left_Btn; // ViewPager 왼쪽 이동 버튼
    public Button right_Btn; // ViewPager 오른쪽 이동 버튼
    public Button link_Btn; // 링크 목록 버튼

    /**
     * p_clicks, TextOnOff and del_clicks are true while the pen, text and eraser tools are off;
     * the next click on that tool turns it on and sets its flag to false. Starting any other tool,
     * or toggling the editor, resets the other flags to true.
     */
    public boolean p_clicks = true;
    public boolean TextOnOff = true;
    public boolean del_clicks = true;



    private ArrayList<PortfolioClass> mPFList;
    private ArrayList<MissionLink> missionLinkArr;

    private String mPfCode;
    private String mPfConfirm;
    private String mEduMissState;

    public TextView tv_title; // 타이틀

    /**
     * The editor is off while this is true; switch_onoff turns the editor on when it receives true
     * and sets the flag to false, and the reverse when it receives false.
     */
    protected boolean sw_OnOff = true; // 에디터 온오프 버튼 flag  온오프는 이 값으로 판별함

    public ArrayList<Fragment> getArrPortfoioFragments() {
        return mArrPortfolioFrgments;
    }

    public void setArrPortfolioFrgments(ArrayList<Fragment> mFrg) {
        mArrPortfolioFrgments = mFrg;
    }

    /**
     * Besides storing the state, locks switch_Btn, showing the on image and made unclickable, for
     * user types 2 and 3, and for types 0, 1 and 4 when the state is "4". switch_Btn must already
     * be found by Init, and for types 0, 1 and 4 the state must be non-null because equals is
     * called on it.
     */
    public void setEduMissState(String mEduMissState) {
        this.mEduMissState = mEduMissState;


        // Example: user type 3 with any state locks the switch; user type 1 with state "2" leaves
        // it clickable; any user type other than 0 to 4 leaves it unchanged.
        if(mUserType == 2 || mUserType == 3 )
        {
            switch_Btn.setBackgroundResource(R.drawable.btn_imagepopup_on);
            switch_Btn.setClickable(false);
        }
        else if (mUserType == 1 || mUserType == 0 || mUserType == 4)
        {
            if(getEduMissState().equals("4"))
            {
                switch_Btn.setBackgroundResource(R.drawable.btn_imagepopup_on);
                switch_Btn.setClickable(false);
            }
        }

    }

    public String getEduMissState ()
    {
        return mEduMissState;
    }


    public void setPfConfirm(String mPfCon) {
        mPfConfirm = mPfCon;
    }

    public String getPfConfirm() {
        return mPfConfirm;
    }

    public void setPFList(ArrayList<PortfolioClass> mPF) {
        mPFList = mPF;
    }

    public ArrayList<PortfolioClass> getPFList() {
        return mPFList;
    }

    public void setPfCode(String PfCode) {
        mPfCode = PfCode;
    }

    public String getPfCode() {
        return mPfCode;
    }


    /**
     * Wires the screen in this order: layout and display metrics, the pf_code extra, the API 92
     * request, the background link load, and then Init.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView installs the content, which
        // is why this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_admin_mission_work);
        // Fills the metrics field once; showDownloadFile measures the display again into a local
        // of its own.
        metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // The launching intent must carry a pf_code extra; getExtras() returns null when the
        // intent has no extras, and this line then throws. The code must be stored before the next
        // two calls, because both read it through getPfCode.
        setPfCode(extras.getString("pfcode"));

        sndReqHTTP(92, this, 1);

        // Starts a background thread; its result reaches handler as a message on the main thread,
        // which can only run after onCreate returns, so Init below has already found link_Btn and
        // lv_link by then.
        loadMissionLink();




        Init();
    }

    /**
     * Finds the views, registers this activity as click listener, and leaves the screen in its
     * starting state: editor tools present but inert, send button hidden, pager arrows, link list
     * and audio player hidden.
     */
    public void Init() {
// 버튼 Btn init
        tv_title = (TextView)findViewById(R.id.tv_title);

        back_Btn = (Button) findViewById(R.id.btn_cancel);
        back_Btn.setOnClickListener(this);

        link_Btn = (Button)findViewById(R.id.btn_edit_link);
        // Shown only by setUpLinkLv once a link list has been parsed, which is also where it gets
        // its click listener.
        link_Btn.setVisibility(View.GONE); // 처음엔 링크가 존재하지 않기 때문에
        // 로드된 후 보이게 할 것.
        lv_link = (ListView)findViewById(R.id.lv_link);

        rl_link_list_area = (RelativeLayout)findViewById(R.id.rl_link_list_area);
        rl_link_list_area.setVisibility(View.GONE);
        // The area is itself clickable, so a tap on it hides the list the same way the link button
        // does.
        rl_link_list_area.setOnClickListener(this);


        switch_Btn = (Button) findViewById(R.id.btn_imagepopup);
        switch_Btn.setOnClickListener(this);

        // 에디터 배경
        edit_button_bg = (LinearLayout)findViewById(R.id.edit_button_bg);
        // INVISIBLE rather than GONE keeps the toolbar's space in the layout, so showing it later
        // does not shift the other views.
        edit_button_bg.setVisibility(View.INVISIBLE);

        // 에디터 함수 호출 버튼들
        assess_Btn = (Button) findViewById(R.id.btn_send); // 미션제출
        assess_Btn.setOnClickListener(this);
        text_Btn = (Button) findViewById(R.id.btn_edit01); // 텍스트 추가 버튼
        text_Btn.setOnClickListener(this);
        gallery_Btn = (Button) findViewById(R.id.btn_edit02); // 라이브러리 이미지 선택 버튼
        gallery_Btn.setOnClickListener(this);
        pen_Btn = (Button) findViewById(R.id.btn_edit03); // 펜 선택 버튼
        pen_Btn.setOnClickListener(this);
        eraser_Btn = (Button) findViewById(R.id.btn_edit04); // 펜 지우개
        eraser_Btn.setOnClickListener(this);

        rl_text_Btn = (RelativeLayout)findViewById(R.id.rl_btn_edit01);
        rl_text_Btn.setOnClickListener(this);
        rl_gallery_Btn = (RelativeLayout)findViewById(R.id.rl_btn_edit02);
        rl_gallery_Btn.setOnClickListener(this);
        rl_pen_Btn = (RelativeLayout)findViewById(R.id.rl_btn_edit03);
        rl_pen_Btn.setOnClickListener(this);
        rl_eraser_Btn = (RelativeLayout)findViewById(R.id.rl_btn_edit04);
        rl_eraser_Btn.setOnClickListener(this);

        // 교사, 관리자인 경우
        if(mUserType == 2 || mUserType == 3)
        {
            // User types 2 and 3 never get the send button; other types get the login selector
            // background with grey text.
            assess_Btn.setVisibility(View.GONE);
        }
        else { // 학생인 경우
            assess_Btn.setBackgroundResource(R.drawable.btn_login_selector);
            assess_Btn.setTextColor(Color.GRAY);

        }

        // The send button starts unclickable; switch_onoff makes it clickable when the editor
        // turns on.
        assess_Btn.setClickable(false); // 디폴트 비활성상태






        // 기능버튼들 투명배경 제거
        text_Btn.setBackground(null);
        gallery_Btn.setBackground(null);
        pen_Btn.setBackground(null);
        eraser_Btn.setBackground(null);
        // Hidden for every user type at this point; switch_onoff shows it again only for types 0,
        // 1 and 4 whose mission state is not "4".
        assess_Btn.setVisibility(View.GONE);

        // 편집기능들은 모두 사용금지
        text_Btn.setClickable(false);
        gallery_Btn.setClickable(false);
        pen_Btn.setClickable(false);
        eraser_Btn.setClickable(false);
        // Every tool stays inert until switch_onoff turns the editor on, which gives both each
        // button and its surrounding layout clickability and a selector background.
        assess_Btn.setClickable(false);

        rl_text_Btn.setClickable(false);
        rl_gallery_Btn.setClickable(false);
        rl_pen_Btn.setClickable(false);
        rl_eraser_Btn.setClickable(false);




        // 좌우 이동 제어 버튼init
        left_Btn = (Button) findViewById(R.id.vp_btn_left_m);
        left_Btn.setOnClickListener(this);
        // Both arrows stay hidden until set_vp_Btn computes them from the pager's page count.
        left_Btn.setVisibility(View.GONE);
        right_Btn = (Button) findViewById(R.id.vp_btn_right_m);
        right_Btn.setOnClickListener(this);
        right_Btn.setVisibility(View.GONE);




        //music_seekbar
        rl_media_player = (RelativeLayout)findViewById(R.id.rl_media_player);
        // The player appears only when showDownloadFile opens an audio file.
        rl_media_player.setVisibility(View.GONE);
        rl_media_player.setOnClickListener(this);

        textView1 = (TextView) findViewById(R.id.textView1);
        tv_music_seekbar_left = (TextView)findViewById(R.id.tv_music_seekbar_left);
        tv_music_seekbar_right = (TextView)findViewById(R.id.tv_music_seekbar_right);
        sb = (SeekBar) findViewById(R.id.seekBar1);
        // Progress is in milliseconds, the same unit as the player's duration set as the bar's
        // maximum in startMusic and as seekTo.
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                String songTime = "";
                // Converts milliseconds to mm:ss; for progress 125000, dur is 125, mns is 125 %
                // 3600 / 60 = 2 and scs is 5, giving "02:05". Minutes wrap past one hour because
                // of the % 3600.
                int dur = progress / 1000;
                int mns = dur % 3600 / 60;
                int scs = dur % 60;

                songTime = String.format("%02d:%02d", mns, scs);
                tv_music_seekbar_left.setText(songTime);
                // Only seeks on user drags; progress set by SeekBarThread would otherwise seek the
                // player to where it already is.
                if (fromUser)
                    mp.seekTo(progress);

                // 끝에 도달하면 처음으로 되돌리고 일시정지
                if (progress + 300 >= seekBar.getMax()) {
                    // Within 300 ms of the maximum counts as the end: with a maximum of 180000,
                    // progress 179750 triggers the reset. Clearing isPlaying stops SeekBarThread,
                    // and setProgress(0) calls this listener again with fromUser false, which
                    // rewrites the left label as 00:00.
                    isPlaying = false;
                    bStart.setBackgroundResource(R.drawable.media_player_play);
                    seekBar.setProgress(0);
                    mp.seekTo(0);
                    mp.pause();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });
        // bStart toggles play and pause; bStop releases the player and hides the player panel.
        bStart = (Button) findViewById(R.id.button1);
        bStop = (Button) findViewById(R.id.button4);

        bStart.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Resume path: the current position is read and sought to, playback starts, and a
                // new SeekBarThread is started, because the earlier one left its loop when
                // isPlaying was cleared.
                if (isPlaying == false) {

                    pos = mp.getCurrentPosition();

                    mp.seekTo(pos);
                    mp.start();
                    isPlaying = true;
                    bStart.setBackgroundResource(R.drawable.media_player_pause);

                    new SeekBarThread().start();
                } else {

                    // Pause clears isPlaying, which ends the running SeekBarThread; the position
                    // stays where it is for the next resume.
                    mp.pause();
                    isPlaying = false;
                    bStart.setBackgroundResource(R.drawable.media_player_play);
                }
            }
        });
        bStop.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                stopMusic();
            }
        });



    }


    /**
     * Builds the request URL through Apibox.getAPI_URL from the API number, an optional parameter
     * array and sw, then gives it to a new HCli, which receives refobj both as its reference
     * object and as an argument to reqHTTP. Only API 92 gets parameters: for pf code P1 the array
     * is the session pair and "pf_code=P1"; every other API number passes null.
     */
    public void sndReqHTTP(int apinum, Object refobj, int sw) { // 해당 API를 구성하여
        // HTTP를 통해 요청을 하도록
        // 하는 메소드
        CLog.d("kcn", "AdminMissionWorkActivity.sndReqHTTP(apinum?" + apinum + ", sw?" + sw + ")");
        HCli reqHttpClient = new HCli(); // HTTP로 요청할 객체
        Apibox t_apibox = new Apibox(); // 최종적으로 요청URL을 받아올 객체
        // The session code comes from the global config, so a session must be set up before this
        // activity sends requests.
        String tSession = "session="
                + PelrolixConfig.instance().getGlobalUC().g_session_code;
        String tPfCode = getPfCode();

        // 92번 API만 파라미터(session, pf_code)를 붙임
        String reqURL = t_apibox.getAPI_URL(apinum,
                apinum != 92 ? null : new String[]{tSession, "pf_code=" + tPfCode}, sw);
        CLog.d("kcn", "tURL:" + reqURL);


        reqHttpClient.setRefObject(refobj);
        reqHttpClient.setURL(reqURL);
        reqHttpClient.reqHTTP(apinum, refobj, sw);
    }



    /**
     * Sets the arrows from the current page and page count, then installs a page listener that
     * keeps them updated. With three pages: page 0 shows right only, page 1 both, and page 2 left
     * only. On page 0 with fewer than two pages this first block leaves both arrows as they were.
     */
    public void set_vp_Btn() {
        // ViewPager 좌우이동 버튼
        if (mAdminMWVpager.getCurrentItem() == 0 && mMWAdapter.getCount() >= 2)
        {
            left_Btn.setVisibility(View.GONE);
            right_Btn.setVisibility(View.VISIBLE);
        }
        else if (mAdminMWVpager.getCurrentItem() > 0) {
            if (mAdminMWVpager.getCurrentItem() + 1 == mMWAdapter.getCount())
            {
                right_Btn.setVisibility(View.GONE);
                left_Btn.setVisibility(View.VISIBLE);
            }
            else {
                right_Btn.setVisibility(View.VISIBLE);
                left_Btn.setVisibility(View.VISIBLE);
            }
        }

        // setOnPageChangeListener holds a single listener, so calling set_vp_Btn again replaces
        // this one instead of adding another.
        mAdminMWVpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // With two or more pages, left is hidden only on page 0 and right only on the last
            // page; with fewer pages both arrows are hidden.
            public void onPageSelected(int position) {
                if (mMWAdapter.getCount() >= 2) {
                    if (position != 0) {
                        left_Btn.setVisibility(View.VISIBLE);
                        if (position + 1 == mMWAdapter.getCount())
                            right_Btn.setVisibility(View.GONE);
                        else
                            right_Btn.setVisibility(View.VISIBLE);
                    } else if (position == 0) {
                        left_Btn.setVisibility(View.GONE);
                        right_Btn.setVisibility(View.VISIBLE);
                    }
                } else {
                    left_Btn.setVisibility(View.GONE);
                    right_Btn.setVisibility(View.GONE);
                }
            }
        });
    }
    // 현재 페이지의 PenMode 변경 함수
    public void setPenMode(boolean state)
    {
        // Applies only to the fragment of the current page; the other pages' DrawViews keep their
        // own pen mode.
        int currentIndex = mAdminMWVpager.getCurrentItem();
        ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.mIsPenModeNow = state;

    }

    /**
     * Every branch after the null check reads the current page index first, so each tool acts on
     * the fragment of the page being shown.
     */
    public void onClick(View v)
    {
        // No tool can act while the pager is null, so clicks, including the back button, are
        // ignored until it is set.
        if(mAdminMWVpager == null) {
            // 클릭할 버튼이 없기 때문에 실행 할 이유 없음.
            return;
        }


        int currentIndex = mAdminMWVpager.getCurrentItem();
        switch(v.getId())
        {
            case R.id.btn_cancel:
                finish();
                break;
            // Editor toggle: clears the DrawView's type, lets switch_onoff turn the editor on or
            // off from sw_OnOff, runs the fragment's popup and text cleanup, then resets all three
            // tool flags and pen mode so the next tool click starts from off.
            case R.id.btn_imagepopup:
                // 에디터 온오프 버튼 이벤트
                ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.setType(null, false);
                switch_onoff(sw_OnOff, currentIndex);

                ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).edit_popup();
                ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).removeEditorText();
                TextOnOff = true;
                p_clicks = true;
                ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.mIsPenModeNow = false;
                del_clicks = true;
                break;
            case R.id.btn_edit01: // text_btn edit_text
            // The button and its surrounding layout share one case, so a tap on either toggles the
            // same tool.
            case R.id.rl_btn_edit01:
                //TEXT 기능 온오프 버튼 이벤트
                // 다른 상태였을시 상태 변경
                ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.setType(null, false);
                p_clicks = true;
                ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.mIsPenModeNow = false;
                del_clicks = true;
                // First click: DrawView type NULL, text mode "BTN" and the keyboard shown, and the
                // flag set to false; the second click restores MOVE, removes the editor text and
                // sets the flag back to true. Pen and eraser are reset to off first so only one
                // tool is active.
                if(TextOnOff) {
                    ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.mUIType = PhotoSortrView.NULL;
                    ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).setTEXT_MD("BTN");
                    ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).showKeyboardUI();
                    TextOnOff = false;
                }
                else {
                    ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.mUIType = PhotoSortrView.MOVE;
                    ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).removeEditorText();
                    TextOnOff = true;

                }

                break;
            case R.id.btn_edit02: // gallery_btn edit_img
            // Gallery is not a toggle: it resets all three tool flags and pen mode, then hands the
            // image choice to the fragment's edit_gallery.
            case R.id.rl_btn_edit02:
                // 이미지 선택 버튼 이벤트
                ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.setType(null, false);
                TextOnOff = true;
                p_clicks = true;
                ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.mIsPenModeNow = false;
                del_clicks = true;
                ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).edit_gallery();
                break;
            case R.id.btn_edit03: // pensel_btn edit_pencil
            case R.id.rl_btn_edit03:
                // 펜 모드 온오프 버튼 이벤트
                ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.setType(null, false);
                TextOnOff = true;
                del_clicks = true;
                // Turning pen on shows edit_Layout, sets type NULL, makes text, gallery and eraser
                // unclickable with their _on images, removes editor text, hides the edit UI and
                // sets pen mode. Turning it off restores MOVE, empties and hides edit_Layout and
                // re-enables those three buttons with their normal images.
                if(p_clicks) {
                    ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).edit_Layout.setVisibility(View.VISIBLE);
                    ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.mUIType = PhotoSortrView.NULL;
                    text_Btn.setClickable(false);
                    gallery_Btn.setClickable(false);
                    eraser_Btn.setClickable(false);

                    rl_text_Btn.setClickable(false);
                    rl_gallery_Btn.setClickable(false);
                    rl_eraser_Btn.setClickable(false);

                    text_Btn.setBackgroundResource(R.drawable.btn_edit01_on);
                    gallery_Btn.setBackgroundResource(R.drawable.btn_edit02_on);
                    eraser_Btn.setBackgroundResource(R.drawable.btn_edit04_on);

                    ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).removeEditorText();
                    ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).showEditUI(false);

                    p_clicks = false;
                    ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.mIsPenModeNow = true;
                }
                else{
                    ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.mUIType = PhotoSortrView.MOVE;
                    ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).edit_Layout.setVisibility(View.GONE);
                    ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).edit_Layout.removeAllViews();
                    text_Btn.setClickable(true);
                    gallery_Btn.setClickable(true);
                    eraser_Btn.setClickable(true);

                    rl_text_Btn.setClickable(true);
                    rl_gallery_Btn.setClickable(true);
                    rl_eraser_Btn.setClickable(true);

                    text_Btn.setBackgroundResource(R.drawable.btn_edit01);
                    gallery_Btn.setBackgroundResource(R.drawable.btn_edit02);
                    eraser_Btn.setBackgroundResource(R.drawable.btn_edit04);

                    p_clicks = true;
                    ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.mIsPenModeNow = false;
                }
                break;
            case R.id.btn_edit04: // eraser_btn edit_eraser
            case R.id.rl_btn_edit04:
                // 지우개 모드 온오프 버튼 이벤트
                ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.setType(null, false);
                TextOnOff = true;
                p_clicks = true;
                ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.mIsPenModeNow = false;
                // Mirrors the pen toggle: eraser on makes edit_Layout visible, runs edit_del and
                // locks pen, gallery and text; eraser off empties and hides edit_Layout and
                // unlocks them. Text and pen flags are reset first so only the eraser is active.
                if(del_clicks) {
                    ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.mUIType = PhotoSortrView.NULL;
                    ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).edit_Layout.setVisibility(View.VISIBLE);
                    ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).edit_del();
                    pen_Btn.setClickable(false);
                    gallery_Btn.setClickable(false);
                    text_Btn.setClickable(false);

                    rl_pen_Btn.setClickable(false);
                    rl_gallery_Btn.setClickable(false);
                    rl_text_Btn.setClickable(false);

                    pen_Btn.setBackgroundResource(R.drawable.btn_edit03_on);
                    gallery_Btn.setBackgroundResource(R.drawable.btn_edit02_on);
                    text_Btn.setBackgroundResource(R.drawable.btn_edit01_on);

                    del_clicks = false;
                }
                else{
                    ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.mUIType = PhotoSortrView.MOVE;
                    ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).edit_Layout.setVisibility(View.GONE);
                    ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).edit_Layout.removeAllViews();
                    pen_Btn.setClickable(true);
                    gallery_Btn.setClickable(true);
                    text_Btn.setClickable(true);

                    rl_pen_Btn.setClickable(true);
                    rl_gallery_Btn.setClickable(true);
                    rl_text_Btn.setClickable(true);

                    pen_Btn.setBackgroundResource(R.drawable.btn_edit03);
                    gallery_Btn.setBackgroundResource(R.drawable.btn_edit02);
                    text_Btn.setBackgroundResource(R.drawable.btn_edit01);
                    del_clicks = true;
                }
                break;
            case R.id.vp_btn_left_m:
                // ViewPager clamps the requested item to its page range, and the arrow is hidden
                // on the first page in any case, so index 0 never reaches a negative page.
                mAdminMWVpager.setCurrentItem(currentIndex - 1, true);
                break;

            case R.id.vp_btn_right_m:
                mAdminMWVpager.setCurrentItem(currentIndex + 1, true);
                break;
            // Submission: clears the DrawView's type and lets the current fragment's edit_reg do
            // the registering.
            case R.id.btn_send: // 미션제출 버튼
                ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.setType(null, false);
                ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).edit_reg(); // 이미지 등록 프래그먼트 내 함수 실행
                break;

            case R.id.rl_link_list_area:
                // Same toggle as the link button below: shows or hides the list area, swaps the
                // button image and flips LinkClick.
                if(LinkClick)
                {
                    rl_link_list_area.setVisibility(View.VISIBLE);
                    link_Btn.setBackgroundResource(R.drawable.edit_btn_link_on);
                    LinkClick = false;
                }
                else
                {
                    rl_link_list_area.setVisibility(View.GONE);
                    link_Btn.setBackgroundResource(R.drawable.edit_btn_link);
                    LinkClick = true;
                }
                break;

            case R.id.btn_edit_link:
                if(LinkClick)
                {
                    rl_link_list_area.setVisibility(View.VISIBLE);
                    link_Btn.setBackgroundResource(R.drawable.edit_btn_link_on);
                    LinkClick = false;
                }
                else
                {
                    rl_link_list_area.setVisibility(View.GONE);

                    link_Btn.setBackgroundResource(R.drawable.edit_btn_link);
                    LinkClick = true;

                }

                break;


            default:
                break;
        }

    }

    // 에디터 온오프 버튼 함수
    private void switch_onoff(boolean onOff, int currentIndex) {
        // onOff is the current sw_OnOff. When it is true the editor turns on: the arrows are
        // hidden and paging disabled, all four tools get selectors and clickability, the send
        // button is prepared, and the page's DrawView switches to MOVE. When it is false, the
        // reverse runs.
        if (onOff == true) {
            mAdminMWVpager.setPagingEnabled(false);
            left_Btn.setVisibility(View.GONE);
            right_Btn.setVisibility(View.GONE);
            text_Btn.setBackgroundResource(R.drawable.btn_edit01_selector); // 텍스트 추가 버튼
            text_Btn.setClickable(true);
            rl_text_Btn.setClickable(true);
            gallery_Btn.setBackgroundResource(R.drawable.btn_edit02_selector); // 라이브러리 이미지 선택 버튼
            gallery_Btn.setClickable(true);
            rl_gallery_Btn.setClickable(true);
            pen_Btn.setBackgroundResource(R.drawable.btn_edit03_selector); // 펜 선택 버튼
            pen_Btn.setClickable(true);
            rl_pen_Btn.setClickable(true);
            eraser_Btn.setBackgroundResource(R.drawable.btn_edit04_selector); // 지우개 설정
            eraser_Btn.setClickable(true);
            rl_eraser_Btn.setClickable(true);

            // Only user types 0, 1 and 4 with a mission state other than "4" see the send button;
            // getEduMissState must be non-null for those types, because equals is called on it.
            if (mUserType == 1 || mUserType == 0 || mUserType == 4)  // 전송버튼 설정부분
            {
                if(!getEduMissState().equals("4"))
                {
                    assess_Btn.setBackgroundResource(R.drawable.btn_login_selector);
                    assess_Btn.setTextColor(Color.BLACK);
                    assess_Btn.setVisibility(View.VISIBLE);
                }

            }
            // Set clickable for every user type, although user types 2 and 3 keep it hidden.
            assess_Btn.setClickable(true);


            switch_Btn.setBackgroundResource(R.drawable.btn_imagepopup_stop_selector);
            edit_button_bg.setVisibility(View.VISIBLE);

            this.sw_OnOff = false;

            // 현재 영역 에디터 모드 활성화
            ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.mUIType = PhotoSortrView.MOVE;



        }
        else {

            // Restores the arrows for the current page and installs the page listener again before
            // paging is re-enabled.
            set_vp_Btn();
            // edit_Layout may be null on a fragment whose views are not built; the null check
            // skips the cleanup there.
            if(((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).edit_Layout != null)
            {
                ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).edit_Layout.removeAllViews();
                ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).edit_Layout.setVisibility(View.GONE);
            }




            mAdminMWVpager.setPagingEnabled(true);
            // 기본 배경으로 변경하면서  버튼 활성화 해제할 것.
            text_Btn.setBackground(null);
            text_Btn.setClickable(false);
            rl_text_Btn.setClickable(false);
            gallery_Btn.setBackground(null);
            gallery_Btn.setClickable(false);
            rl_gallery_Btn.setClickable(false);
            pen_Btn.setBackground(null);
            pen_Btn.setClickable(false);
            rl_pen_Btn.setClickable(false);
            eraser_Btn.setBackground(null);
            eraser_Btn.setClickable(false);
            rl_eraser_Btn.setClickable(false);


            // Hides and greys the send button only for the user types that could have shown it;
            // for the others the visibility stays as it was and only clickability is removed.
            if ((mUserType == 1|| mUserType == 0 || mUserType == 4) && !getEduMissState().equals("4")) {
                assess_Btn.setVisibility(View.GONE);
                assess_Btn.setTextColor(Color.GRAY);
            }
            assess_Btn.setClickable(false);

            switch_Btn.setBackgroundResource(R.drawable.btn_imagepopup_selector);
            edit_button_bg.setVisibility(View.INVISIBLE);

             // After the flag flips, the page returns to DrawView type NULL and edit_lay's scale
             // is reset to 1 on both axes, so the next editing session starts at scale 1.
             this.sw_OnOff = true;


            ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.mUIType = PhotoSortrView.NULL;




            ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).edit_lay.setScaleX(1f);
            ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).edit_lay.setScaleY(1f);
            ((AdminMissionWorkFragment)mArrPortfolioFrgments.get(currentIndex)).DrawView.setScaleAsDefaultValue();



        }

    }


    /**
     * Drops the pager, adapter and fragment references and stops the audio before super.onDestroy;
     * stopMusic uses rl_media_player, so it relies on Init having run.
     */
    @Override
    protected void onDestroy() {
        mMWAdapter = null;

        if (mAdminMWVpager != null) {
            mAdminMWVpager.removeAllViews();
        }
        mAdminMWVpager = null;

        if (mArrPortfolioFrgments != null) {
            mArrPortfolioFrgments.clear();
            mArrPortfolioFrgments = null;
        }
        stopMusic();
        // System.gc is only a request; the runtime may ignore it.
        System.gc(); // 메모리 정리

        super.onDestroy();
    }



    /**
     * Posts type=getPortfolioAttachment, the session code and pf_code to the attachment page under
     * the configured prefix, with the URL first rewritten by jspConvertToDo. The request runs on
     * its own thread so the network call stays off the UI thread; the reply is handled by
     * mResponseHandler.
     */
    public void loadMissionLink()
    {
        // Start a lengthy oper-ation in a background thread
        new Thread(new Runnable() {
            public void run() {
                // 비동기 처리가 필요한 데이터와 관련된 API를 호출한다.
                HTTP_Network net = new HTTP_Network();
                // HTTP_Network hands the response to this handler, which parses it and reports
                // back through handler messages.
                net.responseHandler = mResponseHandler; // 응답 처리를 위한 핸들러객체 설정
                net.nAPI = 139; // 호출할 API번호 설정
                String t_prefix = PelrolixConfig.instance()
                        .getPrefixURL();

                ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

                String tSession = PelrolixConfig.instance().getGlobalUC().g_session_code;
                String pfCode = getPfCode();

                nameValuePairs.add(new BasicNameValuePair("type", "getPortfolioAttachment"));
                nameValuePairs.add(new BasicNameValuePair("session", tSession));
                nameValuePairs.add(new BasicNameValuePair("pf_code", pfCode));

                String url = t_prefix + "Education/getPortfolioAttachment.jsp";

                url = PelrolixUtil.jspConvertToDo(url);

                net.requestPost(url, nameValuePairs); // 해당 함수를 통해 서버측에 함수를
                // 호출
                // 응답은 mResponseHandler에서 비동기로 처리됨.

            }
        }).start();

    }

    /**
     * Built during activity construction on the main thread, so it uses the main looper: message 1
     * builds the link list and shows the link button, message 2 keeps the button hidden.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 표현층 업데이트가 필요하다면 그 작업은 UI쓰레드 핸들러에서 수행되어야 함은 변함이 없다.
            // 정의된 msg.what값을 불러와서
            if (msg.what == 1) {
                setUpLinkLv();
            } else if (msg.what == 2) {
               link_Btn.setVisibility(View.GONE);
            }
        }

    };

    /**
     * Any status other than 200 throws ClientProtocolException before parsing. The body is
     * trimmed, encoded to UTF-8 bytes and given to ParserJson; each element of the "data" array
     * becomes a MissionLink built from title, link, group, attach code and type, in that order. It
     * always returns null.
     */
    ResponseHandler<String> mResponseHandler = new ResponseHandler<String>() {
        @Override
        public String handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException {
            // Check for success
            int rc = response.getStatusLine().getStatusCode();
            if (rc != HttpStatus.SC_OK)
                throw new ClientProtocolException(
                        "Unexpected response status: " + rc);

            HttpEntity resEntity = response.getEntity();
            // A fresh list is created before parsing, so an empty entity or a reply that fails
            // JSON conversion leaves an empty list and sends no message; the link button then
            // stays hidden.
            missionLinkArr = new ArrayList<>();
            if (resEntity != null) {


                // The body text is trimmed so leading or trailing whitespace in the reply does not
                // reach convJson.
                byte[] byteResponse = EntityUtils.toString(resEntity).trim().getBytes(Charset.forName("UTF-8"));

                ParserJson mJson = new ParserJson();

                boolean isJsonResult = mJson.convJson(byteResponse);
                if (isJsonResult) {
                    String jsonArrayStr = mJson.parsingObject("data");
                    ArrayList<String> jsonArray = mJson.parsingArray(jsonArrayStr);

                    // Only a null array sends message 2; a non-null array, even an empty one,
                    // sends message 1, which shows the link button over an empty list.
                    if(jsonArray != null) { // 데이터 있음
                        for (int i = 0; i < jsonArray.size(); i++) {
                            // chgJson points the same parser at each array element in turn, so the
                            // fields read below come from that element.
                            mJson.chgJson(jsonArray.get(i));
                            String attachCode = mJson.parsingObject("attach_code");
                            String url = mJson.parsingObject("pf_link");
                            String title = mJson.parsingObject("pf_link_title");
                            String group = mJson.parsingObject("pf_group");
                            String type = mJson.parsingObject("pf_link_type");

                            MissionLink mWLink = new MissionLink(title, url, group, attachCode, type);
                            missionLinkArr.add(mWLink);
                        }

                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                    else // 데이터 없음
                    {
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                }
            }
            return null;
        }

    };

    /**
     * The audio player panel; showDownloadFile sizes and places it, and mViewTouchListener drags
     * it.
     */
    private RelativeLayout rl_media_player;



    // 링크저장한 리스트 뿌려주기 setUp
    private class LinkInputAdapter extends BaseAdapter
    {
        /**
         * The adapter works on the list passed to its constructor, whose field shadows the
         * activity's missionLinkArr; getCount treats a null list as empty.
         */
        Context context_;
        LayoutInflater inflater_;
        ArrayList<MissionLink> missionLinkArr;
        public LinkInputAdapter(Context context, ArrayList<MissionLink> mLinkArr)
        {
            this.context_ = context;
            inflater_ = LayoutInflater.from(context_);
            missionLinkArr = mLinkArr;
        }

        @Override
        public int getCount() {
            if(missionLinkArr == null ||missionLinkArr.isEmpty()) return 0;
            return missionLinkArr.size();
        }

        @Override
        public Object getItem(int position) {
            return missionLinkArr.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Inflates a new row for every call without reusing convertView; each row shows the title
         * and the URL, an icon chosen by type, a hidden delete button and a preview action.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CLog.d("ijk", "MissionWorkActivity getView!! position " + position);


            View view = inflater_.inflate(R.layout.item_mission_link_list_for_link,parent,false);



            ImageButton btn_delete = (ImageButton)view.findViewById(R.id.btn_delete);

            RelativeLayout btn_preview  = (RelativeLayout)view.findViewById(R.id.btn_preview);
            TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
            TextView tvURL = (TextView)view.findViewById(R.id.tv_url);

            // 데이터 넣기
            MissionLink tData = missionLinkArr.get(position);

            tvTitle.setText(tData.getTitle());
            tvURL.setText(tData.getUrl());

            ImageView iv_link_icon = (ImageView)view.findViewById(R.id.iv_link_icon);

            // 링크, 파일들에 대한 타입 파악
            // 2번이면 파일: 확장자 파악해서 어떤 아이콘 설정할지 결정
            if(missionLinkArr.get(position).getType().equals("2")) // 파일이면
            {


                // Type "2" rows hide the URL text and take their icon from the file extension
                // found below.
                tvURL.setVisibility(View.GONE); // 파일일땐 보여질 필요 x


                String fileUrl = missionLinkArr.get(position).getUrl(); // 여기서 파일 이름 뽑아낼것임
                File tmp = new File(fileUrl);
                String fileName = tmp.getName();

                int dotIndex = fileName.lastIndexOf(".");
                // Takes the text after the last dot: for files/Report.Final.PDF, getName gives
                // Report.Final.PDF and the extension is PDF, matched case-insensitively to the pdf
                // icon. A name without a dot gives lastIndexOf -1, so the whole name is compared
                // and, matching no branch, leaves the icon unchanged.
                String extension = fileName.substring(dotIndex+1);

                if(extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("ac3") || extension.equalsIgnoreCase("wav")) {
                    iv_link_icon.setBackgroundResource(R.drawable.file_icon_snd);
                } else if(extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("mov") ||
                        extension.equalsIgnoreCase("mpeg")) {
                    iv_link_icon.setBackgroundResource(R.drawable.file_icon_video);
                } else if(extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("gif") ||
                        extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("bmp")) {
                    iv_link_icon.setBackgroundResource(R.drawable.file_icon_img);
                } else if(extension.equalsIgnoreCase("txt") || extension.equalsIgnoreCase("text") || extension.equalsIgnoreCase("rtf")) {
                    iv_link_icon.setBackgroundResource(R.drawable.file_icon_txt);
                } else if(extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
                    iv_link_icon.setBackgroundResource(R.drawable.file_icon_doc);
                } else if(extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx") || extension.equalsIgnoreCase("csv")) {
                    iv_link_icon.setBackgroundResource(R.drawable.file_icon_xls);
                } else if(extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) {
                    iv_link_icon.setBackgroundResource(R.drawable.file_icon_ppt);
                } else if(extension.equalsIgnoreCase("pdf"))  {
                    iv_link_icon.setBackgroundResource(R.drawable.file_icon_pdf);
                } else if(extension.equalsIgnoreCase("hwp")) {
                    iv_link_icon.setBackgroundResource(R.drawable.file_icon_hwp);
                }

                // The icon is sized to the h_50px dimension on both axes and centred in its
                // parent.
                RelativeLayout.LayoutParams iv_link_icon_layoutParams = new RelativeLayout.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.h_50px),getResources().getDimensionPixelSize(R.dimen.h_50px));
                iv_link_icon_layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                iv_link_icon_layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                iv_link_icon.setLayoutParams(iv_link_icon_layoutParams);
            }
            else
            {
                // Every type other than "2" shows its URL with the link icon.
                tvURL.setVisibility(View.VISIBLE);
                iv_link_icon.setBackgroundResource(R.drawable.file_link_icon); // 링크면
                RelativeLayout.LayoutParams iv_link_icon_layoutParams = new RelativeLayout.LayoutParams(
                        getResources().getDimensionPixelSize(R.dimen.h_50px),getResources().getDimensionPixelSize(R.dimen.h_50px));
                iv_link_icon_layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                iv_link_icon_layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                iv_link_icon.setLayoutParams(iv_link_icon_layoutParams);
            }


            btn_delete.setVisibility(View.GONE);


            // Only type "0" is opened directly as a web URI; every other type, including rows
            // shown with the link icon, goes through the download path.
            btn_preview.setOnClickListener(new View.OnClickListener()
            {


                public void onClick(View v) {

                    if(missionLinkArr.get(position).getType().equals("0")) // 링크면 바로 href 로 엶
                    {
                        String startUrl = missionLinkArr.get(position).getUrl();
                        Uri u = PelrolixUtil.webUri(startUrl);
                        Intent i = new Intent(Intent.ACTION_VIEW, u);
                        startActivity(i);
                    }
                    else // 기타 파일이면
                    {
                        // Local copies live in the public Downloads directory under the file's
                        // name only, so two attachments with the same file name share one local
                        // copy.
                        Save_Path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+Environment.DIRECTORY_DOWNLOADS;
                        String fileUrl = missionLinkArr.get(position).getUrl(); // 여기서 파일 이름 뽑아낼것임
                        File tmp = new File(fileUrl);
                        File_Name = tmp.getName();
                        Title_Name = missionLinkArr.get(position).getTitle();
                        String downloadedFilePath = Save_Path + "/" + File_Name;
                        File file = new File(downloadedFilePath);

                        // An existing copy opens at once; otherwise DownloadFiles fetches it, and
                        // onActivityResult opens it on success using the path fields set just
                        // above.
                        if (!file.exists()) // 파일유무 판단해서 없으면 다운로드시키고 있으면 바로 Open
                        {
                            Intent intent = new Intent(getApplicationContext(), DownloadFiles.class);
                            intent.putExtra("download_files_url", fileUrl);
                            startActivityForResult(intent, REQ_DOWNLOAD_FILE);
                        }
                        else
                        {
                            showDownloadFile(); // 기존 파일이 있으니 바로 오픈
                        }
                    }
                }
            });


            return view;
        }
    }



    /**
     * Replaces the adapter with one over the freshly parsed list; the link button becomes visible
     * and gets its click listener only here.
     */
    private void setUpLinkLv() // Link 데이터 세팅
    {
        adapter = new LinkInputAdapter(
                getApplicationContext(), missionLinkArr);
        lv_link.setAdapter(adapter);
        link_Btn.setVisibility(View.VISIBLE);
        link_Btn.setOnClickListener(this);





    }


    ProgressDialog mDownloddProgressDialog;

    /**
     * Message codes for mProgressDialogHandler: 400 shows the download progress dialog and 500
     * dismisses it.
     */
    private static final int DOWNLOAD_PROGRESS_DIALOG_SHOW = 400;
    private static final int DOWNLOAD_PROGRESS_DIALOG_HIDE = 500;
    /**
     * Request code for the DownloadFiles activity; 801 is the result code that activity must
     * return for the file to be opened, and any other result, including a cancel, leaves it
     * unopened.
     */
    private static final int REQ_DOWNLOAD_FILE = 800;
    private static final int REQ_DOWNLOAD_FILE_SUCCESS = 801;

    /**
     * Shows a ProgressDialog with the regact_op29 text on message 400 and dismisses the current
     * dialog, if any, on message 500.
     */
    Handler mProgressDialogHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(msg.what == DOWNLOAD_PROGRESS_DIALOG_SHOW) {
                mDownloddProgressDialog = ProgressDialog.show(AdminMissionWorkActivity.this, null, getString(R.string.regact_op29));
            }
            else if(msg.what == DOWNLOAD_PROGRESS_DIALOG_HIDE) {
                if(mDownloddProgressDialog != null) {
                    mDownloddProgressDialog.dismiss();
                }
            }
        }
    };

    // 화면이 멈출 때 다운로드 Dialog Close
    @Override
    protected void onStop() {
        // Dismisses a dialog still showing when the screen stops, so it does not outlive the
        // visible activity.
        super.onStop();
        if(mDownloddProgressDialog != null)
        {
            mDownloddProgressDialog.dismiss();
        }
    }


    /**
     * Requires Save_Path and File_Name from the preview click. Audio extensions play in the in-app
     * player; other known extensions are opened through a FileProvider content URI with read
     * permission granted to the viewer, and a missing viewer shows regact_op32. Unknown extensions
     * show regact_op30. This list also covers zip, gzip and html, which get no special icon in the
     * link list.
     */
    private void showDownloadFile() // 다운로드된 파일을 확장자에 맞게 열기
    {
        File saveFile = new File(Save_Path+"/"+File_Name);
        String extension;
        int dotIndex = File_Name.lastIndexOf(".");

        extension = File_Name.substring(dotIndex+1);


        if(extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("ac3") || extension.equalsIgnoreCase("wav")) {  //음악 파일은 앱 내 플레이어로 재생
            // Clearing isPlaying before the release makes a running SeekBarThread leave its loop
            // at its next check instead of reading the released player.
            isPlaying = false;

            synchronized (this) {
                if (mp != null) {
                    // Releases any earlier player before create() replaces mp, so only one player
                    // holds audio resources at a time; the lock waits out a SeekBarThread read.
                    mp.release();
                }
            }

            // Opening audio toggles the link list, so the list that was open for the tap is hidden
            // while the player shows.
            if (LinkClick) {
                rl_link_list_area.setVisibility(View.VISIBLE);
                link_Btn.setBackgroundResource(R.drawable.edit_btn_link_on);
                LinkClick = false;

            } else {
                rl_link_list_area.setVisibility(View.GONE);

                link_Btn.setBackgroundResource(R.drawable.edit_btn_link);
                LinkClick = true;

            }

            // A local measurement that shadows the metrics field; its width and height feed the
            // player placement and the drag limits.
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            deviceWidth = metrics.widthPixels;
            deviceHeight = metrics.heightPixels;

            rl_media_player.setVisibility(View.VISIBLE);
            mMusicLayoutWidth = getResources().getDimensionPixelSize(R.dimen.w_1100px);
            mMusicLayoutHeight = getResources().getDimensionPixelSize(R.dimen.h_340px);
            RelativeLayout.LayoutParams MusicLayoutParams = new RelativeLayout.LayoutParams(
                    mMusicLayoutWidth, mMusicLayoutHeight);
            rl_media_player.setLayoutParams(MusicLayoutParams);


            // Centres the player horizontally and places it above the bottom by the h_200px
            // dimension. If the dimensions resolve to 1100, 340 and 200 pixels on a 1920 by 1200
            // screen, x is (1920 - 1100) / 2 = 410 and y is 1200 - 340 - 200 = 660.
            mParamsx = (deviceWidth - mMusicLayoutWidth) / 2;

            mParamsy = deviceHeight - mMusicLayoutHeight -  getResources().getDimensionPixelSize(R.dimen.h_200px);

            rl_media_player.setX(mParamsx);
            rl_media_player.setY(mParamsy);
            rl_media_player.setAlpha(1);

            // A touch listener that returns true takes every touch, so the panel's click listener
            // from Init never fires while dragging is active.
            rl_media_player.setOnTouchListener(mViewTouchListener);

            textView1.setText(Title_Name);
            // The player is laid out and titled before playback starts; startMusic hides the panel
            // again if the file cannot be played.
            startMusic(Uri.fromFile(saveFile));


        }
        else if(extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("mov") ||
                extension.equalsIgnoreCase("mpeg")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The authority comes from the global config and must match a FileProvider that covers
            // the Downloads path, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), saveFile);
            intent.setDataAndType(uri, "video/*");
            // The read grant lets the chosen viewer open the content URI without storage
            // permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivity(intent);
            } catch(ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), R.string.regact_op32,
                        Toast.LENGTH_SHORT).show();
            }
        }
        else if(extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("gif") ||
                extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("bmp")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), saveFile);
            intent.setDataAndType(uri, "image/*");

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try {
                startActivity(intent);
            } catch(ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), R.string.regact_op32,
                        Toast.LENGTH_SHORT).show();
            }
        } else if(extension.equalsIgnoreCase("txt") || extension.equalsIgnoreCase("text") || extension.equalsIgnoreCase("rtf")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), saveFile);
            intent.setDataAndType(uri, "text/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try{
                startActivity(intent);
            }catch(ActivityNotFoundException e){
                Toast.makeText(getApplicationContext(), R.string.regact_op32,
                        Toast.LENGTH_SHORT).show();
            }
        } else if(extension.equalsIgnoreCase("pdf")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), saveFile);
            intent.setDataAndType(uri, "application/pdf");

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try{
                startActivity(intent);
            }catch(ActivityNotFoundException e){
                Toast.makeText(getApplicationContext(), R.string.regact_op32,
                        Toast.LENGTH_SHORT).show();
            }
        } else if(extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            Uri uri = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), saveFile);
            intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


            try{
                startActivity(intent);
            }catch(ActivityNotFoundException e){
                Toast.makeText(getApplicationContext(), R.string.regact_op32,
                        Toast.LENGTH_SHORT).show();
            }
        } else if(extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx") || extension.equalsIgnoreCase("csv")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), saveFile);
            intent.setDataAndType(uri, "application/vnd.ms-excel");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try{
                startActivity(intent);

            }catch(ActivityNotFoundException e){
                Toast.makeText(getApplicationContext(), R.string.regact_op32,
                        Toast.LENGTH_SHORT).show();
            }
        } else if(extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), saveFile);
            intent.setDataAndType(uri, "application/msword");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try{
                startActivity(intent);
            }catch(ActivityNotFoundException e){
                Toast.makeText(getApplicationContext(), R.string.regact_op32,
                        Toast.LENGTH_SHORT).show();
            }
        } else if(extension.equalsIgnoreCase("hwp")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), saveFile);
            intent.setDataAndType(uri, "application/haansofthwp");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try{
                startActivity(intent);
            }catch(ActivityNotFoundException e){
                Toast.makeText(getApplicationContext(), R.string.regact_op32,
                        Toast.LENGTH_SHORT).show();
            }
        } else if(extension.equalsIgnoreCase("zip") || extension.equalsIgnoreCase("gzip")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), saveFile);
            intent.setDataAndType(uri, "application/zip");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try{
                startActivity(intent);
            }catch(ActivityNotFoundException e){
                Toast.makeText(getApplicationContext(), R.string.regact_op32,
                        Toast.LENGTH_SHORT).show();
            }
        } else if(extension.equalsIgnoreCase("html")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), PelrolixConfig.instance().getFileUriProvider(), saveFile);
            intent.setDataAndType(uri, "text/html");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            try{
                startActivity(intent);
            }catch(ActivityNotFoundException e){
                Toast.makeText(getApplicationContext(), R.string.regact_op32,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // 알 수 없는 확장자
            Toast.makeText(getApplicationContext(), R.string.regact_op30,
                    Toast.LENGTH_SHORT).show();
        }


    }


    ///////////////////////////////////////////여기서부터 뮤직 연결 부분 //////////////////////////////

    private void startMusic(Uri uri) {
        // MediaPlayer.create returns null when the file cannot be opened or prepared; that case
        // hides the panel and shows regact_op30 instead of playing.
        mp = MediaPlayer.create(getApplicationContext(), uri);

        if (mp == null) {
            rl_media_player.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), R.string.regact_op30,
                    Toast.LENGTH_SHORT).show();
        } else {
            mp.setLooping(false);
            mp.start();
            int dur = mp.getDuration();
            // The bar's maximum is the duration in milliseconds, so progress values can be passed
            // straight to seekTo.
            sb.setMax(dur);

            isPlaying = true;
            new SeekBarThread().start();
            bStart.setBackgroundResource(R.drawable.media_player_pause);

            // Shown until the first progress update, which rewrites the left label as mm:ss.
            String songTime = "00:00:00";
            tv_music_seekbar_left.setText(songTime);

            // Same mm:ss conversion as the bar listener: a duration of 245000 ms gives 245
            // seconds, 4 minutes and 5 seconds, and the label "04:05".
            int tDurTime = dur /1000;
            int tMns= tDurTime % 3600 / 60;
            int tScs= tDurTime % 60;

            String tSongDurTime = String.format("%02d:%02d", tMns, tScs);
            tv_music_seekbar_right.setText(tSongDurTime);
        }
    }
    /**
     * Synchronized on the activity, the same lock SeekBarThread takes, so a release cannot happen
     * between that thread's isPlaying check and its position read. The reference in mp is kept
     * after release.
     */
    private synchronized void stopMusic() {
        isPlaying = false;
        rl_media_player.setVisibility(View.GONE);
        if (mp != null)
            mp.release();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stops the audio before the default back handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopMusic();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Pausing clears isPlaying, which also ends the SeekBarThread loop; resuming needs the play
        // button.
        if (isPlaying) {
            // mp must already hold a player whenever isPlaying is true; startMusic and the play
            // button set the flag only after a player exists.
            mp.pause();
            isPlaying = false;
            bStart.setBackgroundResource(R.drawable.media_player_play);
        }

        super.onPause();
    }
    // 재생 중 SeekBar 진행 위치 갱신
    class SeekBarThread extends Thread {
        /**
         * Loops while isPlaying is set, reading the player position under the activity lock and
         * then moving the bar outside the lock.
         */
        public void run() {
            while (isPlaying) {

                int current;
                // The check and the read hold the lock that release takes, so a stop between
                // them cannot leave this reading a released player.
                synchronized (AdminMissionWorkActivity.this) {
                    if (!isPlaying)
                        break;
                    current = mp.getCurrentPosition();
                }
                // Setting the progress from this thread calls the bar listener with fromUser
                // false, so no seek is made, but the end-of-track check still runs.
                sb.setProgress(current);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    private int PREV_X; // 이미지의 초기 x좌표
    /**
     * PREV_X and PREV_Y hold the panel position when a drag starts; START_X and START_Y hold the
     * raw touch position at that moment.
     */
    private int PREV_Y; // 이미지의 초기 y좌표
    private float START_X, START_Y; // 터치가 시작될 때의 x좌표, y좌표

    /**
     * The panel's current top-left position, set in showDownloadFile and updated by each drag
     * move.
     */
    private int mParamsx = 0;
    private int mParamsy = 0;

    private int deviceWidth = 0;
    private int deviceHeight = 0;
    private int mMusicLayoutWidth = 0;
    private int mMusicLayoutHeight = 0;

    DisplayMetrics metrics;

    /**
     * -1 marks the limits as not yet computed; they are computed on the first touch and then kept,
     * so a later showDownloadFile that measures the display again does not change them. Example:
     * 1920 - 1100 gives MAX_X 820.
     */
    private int MAX_X = -1, MAX_Y = -1;
    private void setMaxPosition()
    {
        this.MAX_X = deviceWidth -  mMusicLayoutWidth;
        this.MAX_Y = deviceHeight - mMusicLayoutHeight;
    }

    /**
     * Clamps the position into [0, MAX]: with MAX_X 820, x 900 becomes 820 and x -30 becomes 0.
     * The zero checks run last, so a panel larger than the screen ends up at 0.
     */
    private void optimizePosition()
    {
        if(mParamsx > MAX_X)
            mParamsx = MAX_X;
        if(mParamsy > MAX_Y)
            mParamsy = MAX_Y;

        if(mParamsx < 0)
            mParamsx = 0;
        if(mParamsy < 0)
            mParamsy = 0;
    }



    /**
     * DOWN records the starting positions and MOVE applies the offset: with START_X 500 and PREV_X
     * 410, a move to raw x 560 gives 410 + 60 = 470, clamped before being set. Returning true also
     * on DOWN is what makes the MOVE events arrive.
     */
    private View.OnTouchListener mViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if(MAX_X == -1)  {
                        setMaxPosition();
                    }
                    // 사용자 터치 좌표
                    START_X = event.getRawX();
                    START_Y = event.getRawY();

                    // 움직이기 이전의 뷰 좌표
                    PREV_X = mParamsx;
                    PREV_Y = mParamsy;
                    break;

                case MotionEvent.ACTION_MOVE:
                    int x = (int) (event.getRawX() - START_X);
                    int y = (int) (event.getRawY() - START_Y);

                    // 현재 좌표 업데이트 (이전 좌표 + 변위값)
                    mParamsx = PREV_X + x;
                    mParamsy = PREV_Y + y;

                    optimizePosition();

                    v.setX(mParamsx);
                    v.setY(mParamsy);
                    break;
            }

            return true;
        }
    };

    /**
     * Opens the downloaded file only when the download request returns the success result code;
     * File_Name and Save_Path still hold the values set before the download was started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQ_DOWNLOAD_FILE && resultCode == REQ_DOWNLOAD_FILE_SUCCESS)
        {
            showDownloadFile();
        }

    }
}
