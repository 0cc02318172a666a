/*
 * Shows a paged list of goods for one organisation, which can be narrowed to the user's own
 * entries or widened to everyone's, and lets the user pick another organisation. Every request
 * goes through the CustomFragment set by setmRefMain as call 100, with the mode chosen by mIsMy.
 * The loading bar works as the in-flight flag: each request shows it, only
 * stopProgressDialogShowing hides it, and the scroll listener asks for no page while it is
 * visible. mCountforPageNumber is set to 0 before each fresh list and raised by the scroll
 * listener for the next page. setmRefMain must be called, and Init must have run from
 * onCreateView, before any request or view access.
 */
package net.pelrolix.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import soldelix.apiclass.PelrolixConfig;

import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.activity.CustomFragment;
import net.pelrolix.activity.GoodOrgActivity;
import net.pelrolix.adapter.ViewPagerGoodlListAdapter;
import net.pelrolix.item.GoodListItem;
import net.pelrolix.util.CLog;

public class GoodListFragment extends Fragment implements View.OnClickListener{

    View view;
    String TAG = "GoodList";
    private Context mContext;

    private CustomFragment mRefMain;
    private ArrayList<GoodListItem> mArr_GoodItems;
    public ListView mlv_GoodList;
    public ViewPagerGoodlListAdapter adapter;
    public ProgressBar mLoadingProgressBar;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the organisation picker's
     * answer (78) from the REQ_REF answer (79) by these values.
     */
    private final int REQ_ORG        = 78;
    private final int REQ_REF        = 79;

    private Button area_good_arr;
    public TextView txt_good_title = null;

    /**
     * True when the list is narrowed to the user's own entries; it picks mode 3 or 4 over 1 or 2
     * in every call 100 request.
     */
    boolean mIsMy;

    Button btn_good_my;
    Button btn_good_all;

    /**
     * The current organisation and party selection, filled either from the user's own profile by
     * mk_onDisplayGoodListForOrg or from the picker's result extras, and read back through
     * getOrgCode and getPartyCode.
     */
    public String mSelOrgName = null;
    public String mSelOrgCode;

    public String mSelPartyName = null;
    public String mSelPartyCode ;

    String userOrgCode;
    String selectedOrgCode;
    String userOrgName;
    String selectedOrgName;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated before the null check, so with no container Init is skipped, no
        // view is returned and every field Init would fill stays null.
        view = inflater.inflate(R.layout.good_m_list, container, false);

        if( container == null ){
            return null;
        }

        mIsMy = false;

        Init();

        return view;
    }



    public void Init(){

        // Stores the application context, not the activity; the getContext() below returns this
        // value.
        setContext(getActivity().getApplicationContext());


        mArr_GoodItems = new ArrayList<GoodListItem>();

        mlv_GoodList = (ListView) view.findViewById(R.id.good_m_list);

        area_good_arr = (Button) view.findViewById(R.id.area_good_arr);
        area_good_arr.setOnClickListener(this);

        txt_good_title = (TextView) view.findViewById(R.id.txt_good_title);

        btn_good_my = (Button) view.findViewById(R.id.btn_good_my);
        btn_good_my.setOnClickListener(this);

        btn_good_all = (Button) view.findViewById(R.id.btn_good_all);
        btn_good_all.setOnClickListener(this);

        // 엠솝일 때는 나와, 전체 버튼 감추기
        int iUserType = Integer.parseInt(PelrolixConfig.instance().getGlobalUC().g_user_type);


        // g_user_type is parsed as an integer, so a non-numeric value throws
        // NumberFormatException. User types 0, 1 and 4 lose both filter buttons, so for them mIsMy
        // stays at the false set just below and the list is never narrowed from the screen.
        if(iUserType == 0 || iUserType == 1 || iUserType == 4){
            btn_good_my.setVisibility(View.GONE);
            btn_good_all.setVisibility(View.GONE);
        }



        // Sets mIsMy to false and paints both buttons for that state before any list is requested.
        setFilteringByMe(false);


        userOrgCode = PelrolixConfig.instance().getGlobalUC().g_org_code;
        selectedOrgCode = PelrolixConfig.instance().getGlobalPC().g_selected_orgcode;
        userOrgName = PelrolixConfig.instance().getGlobalUC().g_org_name;
        selectedOrgName = PelrolixConfig.instance().getGlobalPC().g_selected_orgname;


        mLoadingProgressBar = (ProgressBar) view.findViewById(R.id.LoadingProgressBar);
        // Hidden at start. Each request shows it again and only stopProgressDialogShowing hides
        // it.
        mLoadingProgressBar.setVisibility(View.GONE);


        // 무한 스크롤 처리
        mlv_GoodList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only when scrolling stops with the last row in view,
                // not on every onScroll, so one fling asks for one page, and none while a request
                // still shows the loading bar.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    if(lastItemVisibleFlag && mLoadingProgressBar.getVisibility() != View.VISIBLE){

                        // Cleared before the request; onScroll may set it again before the new
                        // rows land, which the loading bar check above then holds back.
                        lastItemVisibleFlag = false; //초기값은 false;
                        // Raised before recreate(), which leaves it alone, so after a fresh list
                        // at 0 the first scroll to the bottom moves it to 1 and the next to 2.
                        mCountforPageNumber ++; // 페이지 번호 upadte

                        recreate();
                    }

                }
            }

            // Recomputed on every scroll callback: true when the last row is on screen, e.g. first
            // 10 + visible 5 >= total 15. An empty list (total 0) never counts as reaching the
            // end, so no page is asked for before the first rows arrive.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 스크롤이 계속될때
                lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);

            }
        });




    }



    /**
     * Records the filter and swaps the two button backgrounds without sending anything, so callers
     * reset the page and call recreate() themselves when the filter really changes.
     */
    private void setFilteringByMe(boolean isMy){
        mIsMy = isMy;

        if(mIsMy){
            btn_good_my.setBackgroundResource(R.drawable.good_btn_my);
            btn_good_all.setBackgroundResource(R.drawable.good_btn_all_on);
        }else{
            btn_good_my.setBackgroundResource(R.drawable.good_btn_my_on);
            btn_good_all.setBackgroundResource(R.drawable.good_btn_all);
        }
    }


    /**
     * Resets the selection to the signed-in user's own organisation and party, in both the global
     * PC state and this fragment's fields, then starts a fresh list from page 0 with mode 3 (own)
     * or 1 (all). An organisation picked earlier through the picker is dropped.
     */
    public void mk_onDisplayGoodListForOrg() {

        CLog.d("kcn", "GoodListFragment.mk_onDisplayGoodListForOrg() : API 100번을 호출."+"   mIsMy:"+mIsMy);

        PelrolixConfig.instance().getGlobalPC().g_selected_orgname = PelrolixConfig.instance().getGlobalUC().g_org_name;
        mSelOrgName = PelrolixConfig.instance().getGlobalPC().g_selected_orgname;
        PelrolixConfig.instance().getGlobalPC().g_selected_orgcode = PelrolixConfig.instance().getGlobalUC().g_org_code;


        PelrolixConfig.instance().getGlobalPC().g_selected_partyname = PelrolixConfig.instance().getGlobalUC().g_party_name;
        mSelPartyName = PelrolixConfig.instance().getGlobalPC().g_selected_partyname;
        mSelOrgCode = PelrolixConfig.instance().getGlobalUC().g_org_code;
        mSelPartyCode = PelrolixConfig.instance().getGlobalUC().g_party_code;

        mLoadingProgressBar.setVisibility(View.VISIBLE);
        mCountforPageNumber = 0;

        if(mIsMy){
            getRefMain().sndMainReqHTTP(100, this, 3);
        }else{
            getRefMain().sndMainReqHTTP(100, this, 1);
        }

    }


    ////////////////////////// 무한 스크롤
    private boolean lastItemVisibleFlag = false;
    public int mCountforPageNumber = 0;

    /**
     * Re-sends call 100 with mode 4 (own) or 2 (all) for the current selection. It leaves
     * mCountforPageNumber as it is, so callers set it to 0 for a new list or raise it for the next
     * page.
     */
    public void recreate(){
        CLog.d("kcn", "GoodListFragment.recreate()    mIsMy:"+mIsMy);
        mLoadingProgressBar.setVisibility(View.VISIBLE);
        if(mIsMy){
            getRefMain().sndMainReqHTTP(100, this, 4);//100번 호출
        }else{
            getRefMain().sndMainReqHTTP(100, this, 2);//100번 호출
        }
    }


    @Override
    public void onClick(View view) {
        switch(view.getId()){

            case R.id.area_good_arr :
                // The picker's answer comes back in onActivityResult under REQ_ORG.
                startActivityForResult(new Intent(getActivity(), GoodOrgActivity.class), REQ_ORG);
                break;
            case R.id.btn_good_my :
                // mIsMy is read before setFilteringByMe overwrites it, so the list reloads from
                // page 0 only when the filter actually changes; tapping the active button again
                // only repaints it.
                boolean are_not_by_me = !mIsMy;

                setFilteringByMe(true);

                if(are_not_by_me){
                    mCountforPageNumber = 0;
                    recreate();
                }
                break;


            case R.id.btn_good_all :
                // Same as the case above, for switching back to all entries.
                boolean are_by_me = mIsMy;

                setFilteringByMe(false);


                if(are_by_me){
                    mCountforPageNumber = 0;
                    recreate();
                }
                break;


        }
    }





    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

	    /*
	     * 응답 받은 requestCode로 어느 activity의 응답인지 구분하여 처리.
	     */
        switch(requestCode){
            case REQ_ORG :
                // resultCode is not checked. A null intent, as on a plain back press, keeps the
                // old selection and sends nothing, while missing extras are stored as null.
                if(data != null){

                    mSelOrgName = data.getStringExtra("sel_Orgname");
                    mSelOrgCode = data.getStringExtra("sel_Orgcode");
                    mSelPartyName = data.getStringExtra("sel_Partyname");
                    mSelPartyCode = data.getStringExtra("sel_Partycode");
                    CLog.d("kcn", "GoodListFragment.onActivityResult()   data != null,   mSelOrgName:"+mSelOrgName+", mSelOrgCode:"+mSelOrgCode);


                    // A new organisation always starts again from page 0.
                    mCountforPageNumber = 0;
                    recreate();
                }

                break;

            case REQ_REF :
                if(data != null){

                    Boolean isGoodCompleted = data.getBooleanExtra("isGoodCompleted", false);
                    // A missing position falls back to row 0, so that row's count is the one
                    // raised.
                    int num = data.getIntExtra("GoodListPosition", 0);

                    if(isGoodCompleted == true){

                        // The row's count is held as a string and parsed here, so a non-numeric
                        // value throws NumberFormatException, and num must lie inside the
                        // adapter's list.
                        int BeforeGoodCount = Integer.parseInt(((ViewPagerGoodlListAdapter)mlv_GoodList.getAdapter()).mArrGood.get(num).getmGoodCount());

                        int rGoodCount = BeforeGoodCount+1;

                        int groupGoodCount = PelrolixConfig.instance().getmGoodRefCount();

                        // A limit of -1 turns the check off. Otherwise, once the raised count
                        // passes the limit, the whole list is reloaded through
                        // mk_onDisplayGoodListForOrg, which also resets the selection to the
                        // user's own organisation. For example, with a limit of 4, a row at 4
                        // becomes 5 > 4 and triggers a reload, while a row at 3 becomes 4 in
                        // place.
                        if(PelrolixConfig.instance().getmGoodRefCount() != -1 && rGoodCount > groupGoodCount){
                            mk_onDisplayGoodListForOrg();
                        }else{

                            // Below the limit only this row's count changes and the adapter
                            // redraws; no request is sent.
                            String str_Count = String.valueOf(rGoodCount);
                            ((ViewPagerGoodlListAdapter)mlv_GoodList.getAdapter()).mArrGood.get(num).setmGoodCount(str_Count);
                            ((ViewPagerGoodlListAdapter)mlv_GoodList.getAdapter()).notifyDataSetChanged();
                        }



                    }
                }


        }
    }







    public ArrayList<GoodListItem> getGoodListItems(){
        return this.mArr_GoodItems;
    }

    /**
     * Appends with no duplicate check. The list is created in Init, so a call before Init throws
     * NullPointerException.
     */
    public void setGoodListItem(GoodListItem item){
        mArr_GoodItems.add(item);
    }

    public ListView getGoodList(){
        return this.mlv_GoodList;
    }



    public CustomFragment getRefMain(){
        return this.mRefMain;
    }

    public void setmRefMain( CustomFragment refMain ){
        this.mRefMain = refMain;
    }

    /**
     * Overrides Fragment.getContext() to return the application context stored by Init; it is null
     * before Init runs.
     */
    public Context getContext(){
        return this.mContext;
    }

    public void setContext( Context c ){
        this.mContext = c;
    }


    public ViewPagerGoodlListAdapter getObjAdapter(){
        return adapter;
    }

    /**
     * Returns null for every name.
     */
    public LayoutInflater getSystemService(String name) {
        return null;
    }

    /**
     * This is the only place the loading bar is hidden after a request, so until it is called the
     * scroll listener asks for no further page.
     */
    public void stopProgressDialogShowing(){
        mLoadingProgressBar.setVisibility(View.GONE);
    }

    public int getCountforPageNumber(){
        return mCountforPageNumber;
    }

    public void setCountforPageNumber(int m){
        mCountforPageNumber = m;
    }


    public String getOrgCode(){
        return mSelOrgCode;
    }

    public String getPartyCode(){
        return mSelPartyCode;
    }


    /**
     * A dialog that cannot be cancelled. Its only button ends the whole process with
     * System.exit(0), so there is no way back into the app from it.
     */
    public void showExpiration(){
        AlertDialog.Builder expidlg = new AlertDialog.Builder(getActivity());
        expidlg.setMessage(R.string.billing_7)
                .setCancelable(false)
                .setPositiveButton(R.string.log_op3, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        System.exit(0);
                    }
                });
        AlertDialog alert = expidlg.create();
        alert.show();
    }


}
