/*
 * Shows a percentage list for one chosen education item, under a title button that opens
 * PercentEduActivity to pick another. Both the first display and every reload send call 34, mode
 * 1, through the CustomFragment set by setmRefMain, and show the loading bar until
 * stopProgressDialogShowing hides it. The chosen item's name passes through the global PC state:
 * mk_onDisplayPercentForSelectedEdu may write it there, and recreate reads it back into the title.
 * init must have run from onCreateView before either method is called.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import soldelix.apiclass.PelrolixConfig;

import java.util.ArrayList;

import net.pelrolix.R;
import net.pelrolix.activity.CustomFragment;
import net.pelrolix.activity.PercentEduActivity;
import net.pelrolix.adapter.ViewPagerPercentListAdapter;
import net.pelrolix.item.PercentListItem;

public class PercentFragment extends Fragment implements View.OnClickListener{

    View view;
    String TAG = "PercentList";
    private Context mContext;


    private CustomFragment mRefMain;
    private ArrayList<PercentListItem> mArr_PercentItems;
    public ListView mlv_PercentList;
    public ViewPagerPercentListAdapter adapter;
    public ProgressBar mLoadingProgressBar;

    private Button area_percent_arr;

    /**
     * Request code handed to the picker; onActivityResult never compares against it.
     */
    public final int PERCENT_EDE_RESULT  = 5656;
    private TextView txt_edu_title = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.percent_p_list, container, false);

        // The layout is inflated first; with no container init is skipped and the view fields stay
        // null.
        if( container == null ){
            return null;
        }

        init();

        return view;
    }


    public void init(){

        setContext(getActivity().getApplicationContext());

        mArr_PercentItems = new ArrayList<PercentListItem>();

        mlv_PercentList = (ListView) view.findViewById(R.id.PercentList);

        area_percent_arr = (Button) view.findViewById(R.id.area_percent_arr);
        area_percent_arr.setOnClickListener(this);

        txt_edu_title = (TextView) view.findViewById(R.id.txt_edu_title);

        mLoadingProgressBar = (ProgressBar) view.findViewById(R.id.LoadingProgressBar);
        mLoadingProgressBar.setVisibility(View.GONE);
    }

    public void mk_onDisplayPercentForSelectedEdu(){

        // txt_edu_title is set only by init, so a call before the view exists returns without
        // sending a request.
        if(txt_edu_title == null){
            return;
        }
        int iDisplayMode = PelrolixConfig.instance().getGlobalPC().g_callflow_index;

        // Only in call-flow mode 1 is the title taken from the global education list at the
        // selected index, which must lie within that list or get throws. In other modes the title
        // keeps its current text and no name is written back.
        if( iDisplayMode == 1 ){
            String sEduName = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_name;
            PelrolixConfig.instance().getGlobalPC().g_selected_eduname = PelrolixConfig.instance().getGlobalEC().get(PelrolixConfig.instance().getSelectedEduIndex()).g_edu_name;

            txt_edu_title.setText(sEduName);
        }

        mLoadingProgressBar.setVisibility(View.VISIBLE);

        getRefMain().sndMainReqHTTP(34, this, 1);

    }



    @Override
    public void onClick(View view) {

        switch(view.getId()){
            case R.id.area_percent_arr :
                startActivityForResult(new Intent(getActivity(), PercentEduActivity.class), PERCENT_EDE_RESULT);

                break;
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result reloads, whatever the request code, result code or data, so closing the
        // picker without a choice still sends call 34 again.
        recreate();

    }


    /**
     * Takes the title from the stored selected name, not from the education list. txt_edu_title is
     * used here with no null check, so init must have run.
     */
    public void recreate(){

        String sEdu = PelrolixConfig.instance().getGlobalPC().g_selected_eduname;
        txt_edu_title.setText(sEdu);

        mLoadingProgressBar.setVisibility(View.VISIBLE);
        getRefMain().sndMainReqHTTP(34, this, 1);
    }







    public ArrayList<PercentListItem> getPercentListItems(){
        return this.mArr_PercentItems;
    }

    /**
     * Appends with no duplicate check; the list exists only after init.
     */
    public void setPercentListItem(PercentListItem item){
        mArr_PercentItems.add(item);
    }

    public ListView getPercentList(){
        return this.mlv_PercentList;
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



    /**
     * Returns null for every name.
     */
    public LayoutInflater getSystemService(String name) {
        return null;
    }

    public void stopProgressDialogShowing(){
        mLoadingProgressBar.setVisibility(View.GONE);
    }


    /**
     * A dialog that cannot be cancelled; its only button ends the process with System.exit(0).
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
