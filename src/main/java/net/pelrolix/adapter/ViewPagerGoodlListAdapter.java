/*
 * Shows "good" entries as GoodListItemView rows and also acts as the list's click listener. A row
 * shows the title after the misslistf_op2 label, plus the party and user names. It picks a gold,
 * silver, bronze or plain badge from the count, renders the count through an HTML format string,
 * and loads a 170×170 thumbnail. A click records the chosen portfolio code in PelrolixConfig and
 * starts GoodMissionActivity through the fragment in mFragGoodList, so the owner must set that
 * field before any click arrives.
 */
package net.pelrolix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.GoodMissionParam;
import soldelix.apiclass.MkCache;

import java.util.ArrayList;
import java.util.List;

import net.pelrolix.R;
import net.pelrolix.activity.GoodMissionActivity;
import net.pelrolix.fragment.GoodListFragment;
import net.pelrolix.item.GoodListItem;
import net.pelrolix.item.GoodListItemView;
import net.pelrolix.util.CLog;

public class ViewPagerGoodlListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Request code for startActivityForResult, which the owning fragment can match in its result
     * callback.
     */
    private final int REQ_REF = 79;
    String TAG = "GoodListAdapter";

    Context mContext;

    /**
     * Public and read directly by getView and getCount, so callers must call notifyDataSetChanged
     * after changing it.
     */
    public ArrayList<GoodListItem>  mArrGood;
    public int mDeviceType = PelrolixConfig.instance().getGlobalCP().g_DeviceType;
    private String mSessionCode;

    public GoodListFragment mFragGoodList;


    LayoutInflater mInflater;

    // constructor
    public ViewPagerGoodlListAdapter(Context context) {
        mContext = context;
    }

    public ViewPagerGoodlListAdapter(Context context, ArrayList<GoodListItem> arr, String SessionCode) {
        mContext 	= context;
        this.mArrGood = arr;
        mInflater 	= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setSessionCode(SessionCode);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        GoodListItemView mGoodll_item;
        if(view == null) {
            mGoodll_item = new GoodListItemView(mContext);
        } else {
            mGoodll_item = (GoodListItemView)view;
        }

        CLog.d("JH", "굿리스트 타이틀 : "+mArrGood.get(i).getmGoodTitle());
        mGoodll_item.getmTv_GoodTitle().setText(mContext.getString(R.string.misslistf_op2) + " " + mArrGood.get(i).getmGoodTitle());

        // 굿 획득 기관명
        mGoodll_item.getmTv_GoodPartyName().setText(mArrGood.get(i).getmGoodParty());

        // 굿 획득 사용자 이름
        mGoodll_item.getmTv_GoodUserName().setText(mArrGood.get(i).getmGoodUser());

        // The count string must be numeric or parseInt throws. Tiers are 10 and up for gold, 5 to
        // 9 for silver and 1 to 4 for bronze; 0 or less gets the plain badge, so "7" shows silver.
        int iCount = Integer.parseInt(mArrGood.get(i).getmGoodCount());

        // 굿이미지 표시
        if(iCount >= 10)
        {
            mGoodll_item.getIv_GoodCount_Img().setImageResource(R.drawable.academy_good_gold);
        }
        else if(iCount >= 5)
        {
            mGoodll_item.getIv_GoodCount_Img().setImageResource(R.drawable.academy_good_silver);
        }
        else if(iCount >= 1)
        {
            mGoodll_item.getIv_GoodCount_Img().setImageResource(R.drawable.academy_good_bronze);
        }
        else
        {
            mGoodll_item.getIv_GoodCount_Img().setImageResource(R.drawable.academy_good_good);
        }

        // 굿 획득 갯수
        String format = mContext.getString(R.string.academy_28);
        // The raw count string fills the academy_28 format, and Html.fromHtml renders any markup
        // the resource contains.
        mGoodll_item.getmTv_GoodCount().setText(Html.fromHtml(String.format(format, mArrGood.get(i).getmGoodCount())));

        // 굿 획득 이미지
        List<ImageView> iv_thumbnails = new ArrayList<ImageView>();
        iv_thumbnails.add(mGoodll_item.getmIv_GoodThumb());

        List<String> iv_thumbnails_src = new ArrayList<String>();
        iv_thumbnails_src.add(mArrGood.get(i).getmGoodThumb());

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 2;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inDither = true ;

        // The thumbnail is loaded by URL and resized to 170×170 by the cache loader, independent
        // of opts.
        MkCache.getMkCahceInstance(mContext).load(mArrGood.get(i).getmGoodThumb()).resize(170, 170).into(mGoodll_item.getmIv_GoodThumb());

        return mGoodll_item;
    }

    @Override
    public int getCount() {
        return mArrGood.size();
    }

    @Override
    public Object getItem(int i) {
        return mArrGood.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public String getSessionCode() {
        return mSessionCode;
    }

    /**
     * The stored session code is not used by onItemClick, which reads the global session code
     * instead.
     */
    public void setSessionCode(String mSessionCode) {
        this.mSessionCode = mSessionCode;
    }

    public class view {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        GoodMissionParam mParam = new GoodMissionParam();
        mParam.setSessionCode(PelrolixConfig.instance().getGlobalUC().g_session_code);
        mParam.setSelPfCode(mArrGood.get(position).getmGoodPFolio());

        // Stores the portfolio code as the globally selected index for the next screen to read. A
        // non-numeric code throws here, before any activity starts.
        PelrolixConfig.instance().setSelectedGoodMissionIndex(Integer.parseInt(mParam.getSelPfCode()));

        Intent i = new Intent();
        // getActivity returns null if the fragment is not attached, so clicks must arrive while it
        // is attached.
        i.setClass(mFragGoodList.getActivity(), GoodMissionActivity.class);
        i.putExtra("pfcode", mParam.getSelPfCode());
        i.putExtra("miss_name", mArrGood.get(position).getmGoodTitle());
        // The row position travels with the intent so the returned result can be tied back to this
        // row.
        i.putExtra("miss_position", position);

        mFragGoodList.startActivityForResult(i, REQ_REF);

    }
}
