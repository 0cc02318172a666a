/*
 * Shows a list of missions and loads their status through the CustomFragment set by setmRefMain as
 * call 109, mode 1, with the loading bar shown until stopProgressDialogShowing hides it. The
 * public adapter field is not assigned here, so mk_onRefreshList and getObjAdapter depend on it
 * being set from outside. Tapping a row only records its position in the global PelrolixConfig,
 * and any result under REQ_MISSION_WORK reloads the status.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import soldelix.apiclass.PelrolixConfig;

import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.activity.CustomFragment;
import net.pelrolix.adapter.ViewPagerMissionlListAdapter;
import net.pelrolix.item.MissionListItem;

public class MissionListFragment extends Fragment{

    View view;
    String TAG = "MissionList";
    private Context mContext;

    private CustomFragment mRefMain;
    private ArrayList<MissionListItem> mArr_MissionItems;
    public ListView mlv_MissionList;
    public ViewPagerMissionlListAdapter adapter;
    public ProgressBar mLoadingProgressBar;

    /**
     * 1500 is the only request code onActivityResult reacts to.
     */
    private final int REQ_MISSION_WORK   = 1500;
    private final int REP_MISSION_WORK   = 1501;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.schmission_m_list, container, false);

        // Inflation happens first; with no container Init is skipped and every view field stays
        // null.
        if( container == null ){
            return null;
        }

        Init();

        return view;
    }



    public void Init(){

        setContext(getActivity().getApplicationContext());


        mArr_MissionItems = new ArrayList<MissionListItem>();

        mlv_MissionList = (ListView) view.findViewById(R.id.SchMissionList);

        mlv_MissionList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,	int position, long id) {

                // Stores the tapped row's index globally and nothing more. No screen is opened and
                // no request is sent from here.
                PelrolixConfig.instance().setSelectedMissionIndex(position);

            }

        });


        mLoadingProgressBar = (ProgressBar) view.findViewById(R.id.LoadingProgressBar);
        // Hidden until mk_onDisplayMissionStatus shows it; stopProgressDialogShowing hides it
        // again.
        mLoadingProgressBar.setVisibility(View.GONE);

    }

    /**
     * Notifies the adapter of the global mission list, full or empty. adapter is not assigned in
     * this class; before Datahandling sets it there is no list to refresh.
     */
    public void mk_onRefreshList(){
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * setmRefMain must have been called, or getRefMain() returns null and this call throws
     * NullPointerException.
     */
    public void mk_onDisplayMissionStatus(){
        mLoadingProgressBar.setVisibility(View.VISIBLE);
        getRefMain().sndMainReqHTTP(109, this, 1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){
            // Reloads on any result with this code, whatever resultCode or data hold, a cancel
            // included.
            case REQ_MISSION_WORK :
                mk_onDisplayMissionStatus();
                break;
        }
    }



    public ArrayList<MissionListItem> getMissionListItems(){
        return this.mArr_MissionItems;
    }

    /**
     * Appends with no duplicate check; the list exists only after Init.
     */
    public void setMissionListItem(MissionListItem item){
        mArr_MissionItems.add(item);
    }

    public ListView getSchMissionList(){
        return this.mlv_MissionList;
    }



    public CustomFragment getRefMain(){
        return this.mRefMain;
    }

    public void setmRefMain( CustomFragment refMain ){
        this.mRefMain = refMain;
    }

    public Context getContext(){
        return this.mContext;
    }

    public void setContext( Context c ){
        this.mContext = c;
    }


    public ViewPagerMissionlListAdapter getObjAdapter(){
        return adapter;
    }

    /**
     * Returns null for every name.
     */
    public LayoutInflater getSystemService(String name) {
        return null;
    }

    public void stopProgressDialogShowing(){
        mLoadingProgressBar.setVisibility(View.GONE);
    }


    public void showExpiration(){
        // Unlike the other two fragments, which use getActivity(), this one uses getRefMain() as
        // the dialog's context, so that reference must be set. The button ends the process with
        // System.exit(0).
        AlertDialog.Builder expidlg = new AlertDialog.Builder(getRefMain());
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
