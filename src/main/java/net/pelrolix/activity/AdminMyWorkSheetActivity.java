/*
 * Builds one editing page per image path passed in the launching intent under "gallery_uri", and
 * shows the pages in a swipeable pager with left and right arrow buttons. A single switch button
 * moves between browsing mode (paging on, arrows shown, editor buttons and send hidden or
 * unclickable) and editing mode (paging off, arrows hidden, text, gallery, pen and eraser tools
 * and send enabled); sw_OnOff records which mode is active. Every tool click acts on the fragment
 * at the pager's current index, reaching directly into its DrawView and edit_Layout fields. The
 * flags p_clicks, del_clicks and TextOnOff make the pen, eraser and text buttons work as two-press
 * toggles, and choosing another tool resets them. Leaving through the back key or the cancel
 * button removes the entry at g_MyMissionListIndex from the global g_MyMissionList before
 * finishing.
 */
package net.pelrolix.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rcgrobal.editor.PhotoSortrView;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.GallerySubItem;
import soldelix.apiclass.MkCache;

import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.adapter.AdminMyThemeRegistrationAdapter;
import net.pelrolix.adapter.ViewPagerAdminMissionWork;
import net.pelrolix.fragment.AdminSnapShotWorkFragment;

/**
 * 미션 작품 등록하기
 */
public class AdminMyWorkSheetActivity extends FragmentActivity implements View.OnClickListener {

    // Definition variables in activity (Layout)
    public Button back_Btn, reg_Btn;

    /**
     * Arrow buttons for moving one page back or forward; vp_btn_set and the page listener decide
     * their visibility from the current position and the page count.
     */
    public Button left_Btn, right_Btn, switch_Btn;
    public Button text_Btn, gallery_Btn, pen_Btn, eraser_Btn, basic_Btn, brush_Btn;

    /**
     * Layout wrappers around the four tool buttons; they share click cases with the buttons, so
     * enabling or disabling a tool always sets both the button and its wrapper.
     */
    public RelativeLayout rl_text_Btn, rl_gallery_Btn, rl_pen_Btn, rl_eraser_Btn;

    // Definition variables in activity (Logic)
    public ArrayList<GallerySubItem> arrSnapshotList = null;
    public AdminMyThemeRegistrationAdapter mPageAdapter = null;
    /**
     * The same list object is handed to the pager adapter, so an index in it equals a pager
     * position; onClick and switch_onoff depend on this when they cast mFrgList.get(idx).
     */
    ArrayList<Fragment> mFrgList;
    public ViewPagerAdminMissionWork mViewPager = null;
    public Object parentObj = null;
    boolean isImagepopupShow;

    // Editor toggle states
    public boolean p_clicks = true;
    public boolean del_clicks = true;
    public boolean TextOnOff = true;
    /**
     * True while browsing; switch_onoff reads it to choose which mode to enter and then flips it.
     */
    protected boolean sw_OnOff = true;
    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Init must run before vp_btn_set, because vp_btn_set reads mViewPager and mPageAdapter,
        // which Init creates.
        super.onCreate(savedInstanceState);
        // Hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set layout
        setContentView(R.layout.activity_admin_my_work_sheet);

        // Initialize
        Init();

        // Set pager button state
        vp_btn_set();
    }

    /**
     * Set from the intent extra; getFragments calls size() on it directly, so the launching intent
     * has to carry a "gallery_uri" string list.
     */
    private ArrayList<String> mArrGalleryUriList;

    /**
     * Holder behind the tool buttons, shown only in editing mode; INVISIBLE keeps its space in the
     * layout, unlike GONE.
     */
    private LinearLayout edit_button_bg;
    /**
     * Initialize View
     */
    private void Init() {
        // Fetch uri of image
        mArrGalleryUriList=getIntent().getStringArrayListExtra("gallery_uri");

        // Bind ViewPager layout + Define Adapter + Set Adapter
        ArrayList<Fragment> fragments;
        // Fragments are built before the adapter because the adapter takes the finished list. For
        // three paths this gives three fragments at pager positions 0, 1 and 2.
        fragments = getFragments();
        mPageAdapter = new AdminMyThemeRegistrationAdapter(getSupportFragmentManager(), fragments);
        mViewPager = (ViewPagerAdminMissionWork) findViewById(R.id.mytheme_reg_mission_viewpager);
        mViewPager.setAdapter(mPageAdapter);
        // Setting the offscreen limit to the page count keeps every page's view alive while
        // paging, so a page's edits and the fragment fields that onClick reaches are not torn down
        // when another page is shown.
        mViewPager.setOffscreenPageLimit(fragments.size());

        back_Btn = (Button) findViewById(R.id.btn_cancel);
        back_Btn.setOnClickListener(this);

        switch_Btn=(Button)findViewById(R.id.btn_imagepopup);
        switch_Btn.setOnClickListener(this);

        edit_button_bg = (LinearLayout) findViewById(R.id.edit_button_bg);
        edit_button_bg.setVisibility(View.INVISIBLE);

        reg_Btn = (Button) findViewById(R.id.btn_send);
        reg_Btn.setOnClickListener(this);

        left_Btn = (Button) findViewById(R.id.vp_btn_left_w);
        left_Btn.setOnClickListener(this);
        left_Btn.setVisibility(View.GONE);

        right_Btn = (Button) findViewById(R.id.vp_btn_right_w);
        right_Btn.setOnClickListener(this);
        right_Btn.setVisibility(View.GONE);

        text_Btn = (Button) findViewById(R.id.btn_edit01);
        text_Btn.setOnClickListener(this);
        gallery_Btn = (Button) findViewById(R.id.btn_edit02);
        gallery_Btn.setOnClickListener(this);
        pen_Btn = (Button) findViewById(R.id.btn_edit03);
        pen_Btn.setOnClickListener(this);
        eraser_Btn = (Button) findViewById(R.id.btn_edit04);
        eraser_Btn.setOnClickListener(this);

        rl_text_Btn = (RelativeLayout) findViewById(R.id.rl_btn_edit01);
        rl_text_Btn.setOnClickListener(this);
        rl_gallery_Btn = (RelativeLayout) findViewById(R.id.rl_btn_edit02);
        rl_gallery_Btn.setOnClickListener(this);
        rl_pen_Btn = (RelativeLayout) findViewById(R.id.rl_btn_edit03);
        rl_pen_Btn.setOnClickListener(this);
        rl_eraser_Btn = (RelativeLayout) findViewById(R.id.rl_btn_edit04);
        rl_eraser_Btn.setOnClickListener(this);

        // Tool icons start with no background, which leaves them blank in browsing mode;
        // switch_onoff assigns their selector drawables when editing starts.
        text_Btn.setBackground(null);
        gallery_Btn.setBackground(null);
        pen_Btn.setBackground(null);
        eraser_Btn.setBackground(null);

        // 완료버튼 처음 비활성화
        reg_Btn.setVisibility(View.GONE);
        reg_Btn.setTextColor(Color.GRAY);

        // Send and all tools start unclickable, which matches sw_OnOff being true (browsing); only
        // switch_onoff makes them clickable.
        reg_Btn.setClickable(false);
        text_Btn.setClickable(false);
        gallery_Btn.setClickable(false);
        pen_Btn.setClickable(false);
        eraser_Btn.setClickable(false);

        rl_text_Btn.setClickable(false);
        rl_gallery_Btn.setClickable(false);
        rl_pen_Btn.setClickable(false);
        rl_eraser_Btn.setClickable(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does the same cleanup as the cancel button, dropping the entry at
        // g_MyMissionListIndex. Returning true consumes the event, so the default back handling
        // never runs after finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PelrolixConfig
                    .instance()
                    .getGlobalMTC()
                    .g_MyMissionList
                    .remove(PelrolixConfig.instance().getGlobalMTC().g_MyMissionListIndex);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Creates one fragment per path and gives each its path through setImageUri before the pager
     * attaches it. Each call replaces mFrgList with a new list.
     */
    public ArrayList<Fragment> getFragments() {
        mFrgList = new ArrayList<>();
        for (int i = 0; i < mArrGalleryUriList.size(); i++) {
            mFrgList.add(AdminSnapShotWorkFragment.newInstance());
            AdminSnapShotWorkFragment tmpFrg = (AdminSnapShotWorkFragment) mFrgList.get(i);
            tmpFrg.setImageUri(mArrGalleryUriList.get(i));
        }
        return mFrgList;
    }

    /**
     * Returns the list from getFragments; it is null before Init and after onDestroy.
     */
    public ArrayList<Fragment> getArrFragments() {
        return mFrgList;
    }

    /** Update pager access button state */
    public void vp_btn_set()
    {
        // Sets the arrows from the current position, e.g. with 3 pages: position 0 shows only
        // right, position 1 shows both, position 2 shows only left. With a single page at position
        // 0, neither branch matches, so the arrows keep the GONE set in Init.
        if(mViewPager.getCurrentItem()==0&&mPageAdapter.getCount()>=2)
        {
            left_Btn.setVisibility(View.GONE);
            right_Btn.setVisibility(View.VISIBLE);
        }
        else if(mViewPager.getCurrentItem()>0)
        {
            if((mViewPager.getCurrentItem()+1)==mPageAdapter.getCount())
            {
                right_Btn.setVisibility(View.GONE);
                left_Btn.setVisibility(View.VISIBLE);
            }
            else
            {
                right_Btn.setVisibility(View.VISIBLE);
                left_Btn.setVisibility(View.VISIBLE);
            }
        }

        // setOnPageChangeListener holds a single listener, so calling vp_btn_set again from
        // switch_onoff replaces the earlier one instead of adding to it.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state){}
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}
            @Override
            public void onPageSelected(int position)
            {
                // With two or more pages the first page hides left, the last hides right and any
                // middle page shows both; with fewer than two pages both arrows are hidden.
                if(mPageAdapter.getCount()>=2)
                {
                    if(position==0)
                    {
                        if(position==0)
                        {
                            left_Btn.setVisibility(View.GONE);
                            right_Btn.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        left_Btn.setVisibility(View.VISIBLE);
                        if((position+1)==mPageAdapter.getCount())
                        {
                            right_Btn.setVisibility(View.GONE);
                        }
                        else
                        {
                            right_Btn.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else
                {
                    left_Btn.setVisibility(View.GONE);
                    right_Btn.setVisibility(View.GONE);
                }
            }
        });
    }

    /** Clean up memories */
    @Override
    protected void onDestroy()
    {
        mViewPager=null;
        if(mViewPager!=null)
        {
            mViewPager.removeAllViews();
        }
        mViewPager=null;
        // Clears the fragment list so the activity no longer holds the fragments; getArrFragments
        // returns null after this.
        if(mFrgList!=null)
        {
            mFrgList.clear();
            mFrgList=null;
        }
        // System.gc only asks the runtime to collect; the runtime may not act on it right away.
        System.gc();
        super.onDestroy();
    }

    /**
     * Function to set draw mode Called by snapshot Fragment.
     */
    public void setPenMode(boolean isPen) {
        // Changes the pen flag only on the current page's DrawView. p_clicks is left as it is, so
        // the next pen button press still toggles according to p_clicks.
        int idx = mViewPager.getCurrentItem();
        AdminSnapShotWorkFragment tmpFrg = (AdminSnapShotWorkFragment) mFrgList.get(idx);
        tmpFrg.DrawView.mIsPenModeNow = isPen;
    }

    @Override
    public void onClick(View v) {
        // The current page is read once, and every case below works on the fragment at this index.
        int idx = mViewPager.getCurrentItem();
        switch (v.getId()) {
            //  뒤로가기 버튼
            case R.id.btn_cancel: {
                PelrolixConfig
                        .instance()
                        .getGlobalMTC()
                        .g_MyMissionList
                        .remove(PelrolixConfig.instance().getGlobalMTC().g_MyMissionListIndex);
                finish();
                break;
            }
            // 이미지 팝업
            case R.id.btn_imagepopup:{
                // Clears the drawing type, toggles the mode from the current sw_OnOff, then calls
                // the fragment's popup and text-removal routines. All three tool flags are then
                // reset, so the first press of any tool in the new mode starts from its "on" step.
                AdminSnapShotWorkFragment tmpFrg = (AdminSnapShotWorkFragment) mFrgList.get(idx);
                tmpFrg.DrawView.setType(null, false);
                switch_onoff(sw_OnOff,idx);
                tmpFrg.edit_popup();
                tmpFrg.removeEditorText();

                TextOnOff=true;
                p_clicks=true;
                tmpFrg.DrawView.mIsPenModeNow = false;
                del_clicks=true;
                break;
            }
            // 전송 버튼
            case R.id.btn_send:
            {
                // Only reachable in editing mode, since switch_onoff makes send visible and
                // clickable only there. The drawing type is cleared before edit_reg runs on the
                // current page.
                AdminSnapShotWorkFragment tmpFrg = (AdminSnapShotWorkFragment) mFrgList.get(idx);
                tmpFrg.DrawView.setType(null, false);
                tmpFrg.edit_reg();
                break;
            }
            case R.id.vp_btn_left_w: {
                // The arrow is only shown when a previous page exists, e.g. at position 0 left is
                // hidden, so idx - 1 is at least 0 whenever this runs.
                mViewPager.setCurrentItem(idx - 1, true);
                break;
            }
            case R.id.vp_btn_right_w: {
                mViewPager.setCurrentItem(idx + 1, true);
                break;
            }
            // Like every tool case, this first clears the DrawView type and resets the other
            // tools' flags, so switching tools never leaves pen mode or the eraser half-active.
            case R.id.btn_edit01:
            case R.id.rl_btn_edit01:
            {
                AdminSnapShotWorkFragment tmpFrg = (AdminSnapShotWorkFragment) mFrgList.get(idx);
                tmpFrg.DrawView.setType(null, false);
                p_clicks=true;
                tmpFrg.DrawView.mIsPenModeNow = false;
                del_clicks=true;

                // The first press sets UI type NULL, puts the fragment in "BTN" text mode and
                // shows the keyboard. The second press returns to MOVE and removes the editor
                // text.
                if(TextOnOff)
                {
                    tmpFrg.DrawView.mUIType = PhotoSortrView.NULL;
                    tmpFrg.setTEXT_MD("BTN");
                    tmpFrg.showKeyboardUI();
                    TextOnOff=false;
                }
                else
                {
                    tmpFrg.DrawView.mUIType = PhotoSortrView.MOVE;
                    tmpFrg.removeEditorText();
                    TextOnOff=true;
                }
                break;

            }
            // Gallery has no toggle; it resets all three flags and pen mode, then hands off to the
            // fragment's edit_gallery.
            case R.id.btn_edit02:
            case R.id.rl_btn_edit02:
            {
                AdminSnapShotWorkFragment tmpFrg = (AdminSnapShotWorkFragment) mFrgList.get(idx);
                tmpFrg.DrawView.setType(null, false);
                TextOnOff=true;
                p_clicks=true;
                tmpFrg.DrawView.mIsPenModeNow = false;
                del_clicks=true;
                tmpFrg.edit_gallery();
                break;
            }
            // The pen toggle. While it is on, the pen button itself stays clickable, so pressing
            // it again is the way out.
            case R.id.btn_edit03:
            case R.id.rl_btn_edit03:
            {
                AdminSnapShotWorkFragment tmpFrg = (AdminSnapShotWorkFragment) mFrgList.get(idx);
                tmpFrg.DrawView.setType(null, false);
                TextOnOff=true;
                del_clicks=true;

                // Turning on: show edit_Layout, lock the other three tools with their "_on"
                // drawables, remove editor text, call showEditUI(false) and set pen mode. Turning
                // off: switch to MOVE, hide and empty edit_Layout, unlock the tools, restore plain
                // drawables and clear pen mode.
                if(p_clicks)
                {
                    tmpFrg.edit_Layout.setVisibility(View.VISIBLE);

                    tmpFrg.DrawView.mUIType = PhotoSortrView.NULL;

                    text_Btn.setClickable(false);
                    gallery_Btn.setClickable(false);
                    eraser_Btn.setClickable(false);

                    rl_text_Btn.setClickable(false);
                    rl_gallery_Btn.setClickable(false);
                    rl_eraser_Btn.setClickable(false);

                    eraser_Btn.setBackgroundResource(R.drawable.btn_edit04_on);
                    gallery_Btn.setBackgroundResource(R.drawable.btn_edit02_on);
                    text_Btn.setBackgroundResource(R.drawable.btn_edit01_on);

                    tmpFrg.removeEditorText();
                    tmpFrg.showEditUI(false);
                    p_clicks=false;
                    tmpFrg.DrawView.mIsPenModeNow = true;
                }

                else
                {
                    tmpFrg.DrawView.mUIType = PhotoSortrView.MOVE;
                    tmpFrg.edit_Layout.setVisibility(View.GONE);
                    tmpFrg.edit_Layout.removeAllViews();

                    text_Btn.setClickable(true);
                    gallery_Btn.setClickable(true);
                    eraser_Btn.setClickable(true);

                    rl_text_Btn.setClickable(true);
                    rl_gallery_Btn.setClickable(true);
                    rl_eraser_Btn.setClickable(true);

                    eraser_Btn.setBackgroundResource(R.drawable.btn_edit04);
                    gallery_Btn.setBackgroundResource(R.drawable.btn_edit02);
                    text_Btn.setBackgroundResource(R.drawable.btn_edit01);

                    p_clicks=true;

                    tmpFrg.DrawView.mIsPenModeNow = false;
                }

                break;
            }
            // Works like the pen toggle, but edit_del fills edit_Layout and the pen is the tool
            // locked instead of the eraser. Pen mode was already cleared above, so neither branch
            // sets it.
            case R.id.btn_edit04:
            case R.id.rl_btn_edit04:
            {
                AdminSnapShotWorkFragment tmpFrg = (AdminSnapShotWorkFragment) mFrgList.get(idx);
                tmpFrg.DrawView.setType(null, false);
                TextOnOff=true;
                p_clicks=true;
                tmpFrg.DrawView.mIsPenModeNow = false;

                // First press: UI type NULL, show edit_Layout, call edit_del, lock text, gallery
                // and pen. Second press: MOVE, hide and empty edit_Layout, unlock them.
                if(del_clicks)
                {
                    tmpFrg.DrawView.mUIType = PhotoSortrView.NULL;
                    tmpFrg.edit_Layout.setVisibility(View.VISIBLE);
                    tmpFrg.edit_del();
                    text_Btn.setClickable(false);
                    gallery_Btn.setClickable(false);
                    pen_Btn.setClickable(false);

                    rl_text_Btn.setClickable(false);
                    rl_gallery_Btn.setClickable(false);
                    rl_pen_Btn.setClickable(false);

                    pen_Btn.setBackgroundResource(R.drawable.btn_edit03_on);
                    gallery_Btn.setBackgroundResource(R.drawable.btn_edit02_on);
                    text_Btn.setBackgroundResource(R.drawable.btn_edit01_on);

                    del_clicks=false;
                }

                else
                {
                    tmpFrg.DrawView.mUIType = PhotoSortrView.MOVE;
                    tmpFrg.edit_Layout.setVisibility(View.GONE);
                    tmpFrg.edit_Layout.removeAllViews();

                    text_Btn.setClickable(true);
                    gallery_Btn.setClickable(true);
                    pen_Btn.setClickable(true);

                    rl_text_Btn.setClickable(true);
                    rl_gallery_Btn.setClickable(true);
                    rl_pen_Btn.setClickable(true);

                    pen_Btn.setBackgroundResource(R.drawable.btn_edit03);
                    gallery_Btn.setBackgroundResource(R.drawable.btn_edit02);
                    text_Btn.setBackgroundResource(R.drawable.btn_edit01);

                    del_clicks=true;
                }

                break;
            }
        }
    }

    /**
     * onOff is the current sw_OnOff, so true means entering editing mode. Each branch flips
     * sw_OnOff and sets the page at position to a matching UI type: MOVE when entering, NULL when
     * leaving.
     */
    private void switch_onoff(boolean onOff,int position)
    {
        if(onOff)
        {
            // Paging is turned off and the arrows hidden, so the current index cannot change while
            // the page is being edited.
            mViewPager.setPagingEnabled(false);
            //좌우이동 버튼 비활성화
            left_Btn.setVisibility(View.GONE);
            right_Btn.setVisibility(View.GONE);

            text_Btn.setBackgroundResource(R.drawable.btn_edit01_selector);
            text_Btn.setClickable(true);
            rl_text_Btn.setClickable(true);

            gallery_Btn.setBackgroundResource(R.drawable.btn_edit02_selector);
            gallery_Btn.setClickable(true);
            rl_gallery_Btn.setClickable(true);

            pen_Btn.setBackgroundResource(R.drawable.btn_edit03_selector);
            pen_Btn.setClickable(true);
            rl_pen_Btn.setClickable(true);

            eraser_Btn.setBackgroundResource(R.drawable.btn_edit04_selector);
            eraser_Btn.setClickable(true);
            rl_eraser_Btn.setClickable(true);

            //완료버튼 활성화
            reg_Btn.setBackgroundResource(R.drawable.btn_login_selector);
            reg_Btn.setTextColor(Color.BLACK);
            reg_Btn.setVisibility(View.VISIBLE);
            reg_Btn.setClickable(true);

            //스위치 버튼 변경
            switch_Btn.setBackgroundResource(R.drawable.btn_imagepopup_stop_selector);

            edit_button_bg.setVisibility(View.VISIBLE);
            sw_OnOff = false;

            AdminSnapShotWorkFragment tmpFrg = (AdminSnapShotWorkFragment) mFrgList.get(position);
            tmpFrg.DrawView.mUIType = PhotoSortrView.MOVE;

        }
        else
        {
            //좌우버튼 활성화
            vp_btn_set();
            // edit_Layout is checked for null before use; it is then emptied and hidden so no tool
            // panel remains on the page.
            if(((AdminSnapShotWorkFragment) mFrgList.get(position)).edit_Layout!=null)
            {
                ((AdminSnapShotWorkFragment) mFrgList.get(position)).edit_Layout.removeAllViews();
                ((AdminSnapShotWorkFragment) mFrgList.get(position)).edit_Layout.setVisibility(View.GONE);
            }
            mViewPager.setPagingEnabled(true);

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

            //완료버튼 비활성화
            reg_Btn.setVisibility(View.GONE);
            reg_Btn.setTextColor(Color.GRAY);
            reg_Btn.setClickable(false);

            //이미지 팝업 스위치 버튼 활성화
            switch_Btn.setBackgroundResource(R.drawable.btn_imagepopup_selector);

            edit_button_bg.setVisibility(View.INVISIBLE);
            sw_OnOff = true;

            AdminSnapShotWorkFragment tmpFrg = (AdminSnapShotWorkFragment) mFrgList.get(position);
            tmpFrg.DrawView.mUIType = PhotoSortrView.NULL;
            // Resets the page's scale to 1 on both axes and the DrawView to its default scale, so
            // browsing shows the page unzoomed.
            tmpFrg.edit_lay.setScaleX(1);
            tmpFrg.edit_lay.setScaleY(1);
            tmpFrg.DrawView.setScaleAsDefaultValue();
        }
    }

    /**
     * List adapter over the same path list used for the pager pages; each row shows one thumbnail.
     */
    public class MissWorkThumbAdapter extends BaseAdapter {
        Context context_;
        int imageWidth_, imageHeight_;
        MissWorkThumbAdapter(Context context){
            context_ = context;
            // Reads the thumbnail size from dimension resources; getView itself resizes to a fixed
            // 140 by 176.
            imageWidth_ = context_.getResources().getDimensionPixelOffset(R.dimen.w_140px);
            imageHeight_ = context_.getResources().getDimensionPixelOffset(R.dimen.h_176px);
        }
        @Override
        public int getCount() {
            // A null or empty path list gives zero rows, so getView is never called without data.
            if(mArrGalleryUriList == null || mArrGalleryUriList.isEmpty()) return 0;
            else return mArrGalleryUriList.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the path string at position, or null when there is no list.
            if(mArrGalleryUriList == null || mArrGalleryUriList.isEmpty()) return null;
            else return mArrGalleryUriList.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Row ids are the positions, since the paths carry no id of their own.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(context_);
            // Inflates a fresh row view on every call instead of reusing convertView, and does not
            // attach it to parent.
            View view = inflater.inflate(R.layout.item_miss_work_thumb, parent, false);

            ImageView iv= (ImageView) view.findViewById(R.id.iv_misswork_thumb);
            iv.setAdjustViewBounds(true);
            // With FIT_XY the image is stretched to fill the view bounds, with no regard for
            // aspect ratio.
            iv.setScaleType(ImageView.ScaleType.FIT_XY);

            // Load image
            MkCache.getMkCahceInstance(getApplicationContext())
                    .load(mArrGalleryUriList.get(position))
                    .resize(140, 176)
                    .into(iv);

            // The image load goes through MkCache; the row is returned right away, and the load
            // fills iv afterward.
            return view;
        }

    }

}
