/*
 * Renders portfolio entries as PortFrag_Item_View rows. Each row loads the image through MkCache
 * at 170×170 and prefixes the title with "▶ ". It also localizes the team label and sets the user
 * name. The user type and device type fields are read from PelrolixConfig global state when the
 * adapter is created.
 */
package net.pelrolix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import soldelix.apiclass.PelrolixConfig;
import soldelix.apiclass.MkCache;

import java.util.ArrayList;
import java.util.List;

import net.pelrolix.R;
import net.pelrolix.item.PortFrag_Item;
import net.pelrolix.item.PortFrag_Item_View;

public class PortFrag_Adapter extends BaseAdapter {

	LayoutInflater mInflater;
	Context mContext;
	
	public ArrayList<PortFrag_Item> mPortItem;
	private String mSessionCode;
	/**
	 * These initializers run before either constructor body. parseInt throws if the global user
	 * type is not numeric, which makes construction fail.
	 */
	public String mUsercode 	= PelrolixConfig.instance().getGlobalUC().g_user_type;
	public int mUsertype 		= Integer.parseInt(mUsercode);
	public int mDeviceType 		= PelrolixConfig.instance().getGlobalCP().g_DeviceType;
	
	
	/**
	 * This constructor leaves mPortItem null, so getCount reports 0 until the public field is
	 * assigned. It is also the only one that captures the session code.
	 */
	public PortFrag_Adapter(Context context) {
	    mContext 	= context;
	    mInflater 	= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mSessionCode	= PelrolixConfig.instance().getGlobalUC().g_session_code;
	}
	public PortFrag_Adapter(Context context,ArrayList<PortFrag_Item> litem) {
	    mContext 	= context;
	    mPortItem = litem;
	    mInflater 	= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	@Override
	public int getCount() {
		if(mPortItem == null)
			return 0;
		else
			return mPortItem.size();
	}

	@Override
	public Object getItem(int i) {
		// Has no null check, so it relies on being asked only for positions below getCount.
		return mPortItem.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		
		PortFrag_Item_View 	item_view;
        
		if(view == null) 
			item_view = new PortFrag_Item_View(mContext);
		else
			item_view = (PortFrag_Item_View)view;
		
		
		List<ImageView> iv_thumbnails = new ArrayList<ImageView>();
		iv_thumbnails.add(item_view.getPort_Img());
        
        List<String> iv_thumbnails_src = new ArrayList<String>();
        iv_thumbnails_src.add(mPortItem.get(i).getPort_m_img());
        
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
		opts.inSampleSize = 2;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inDither = true ;
        
        // The image is loaded by URL and resized to 170×170 by the cache loader; the local opts
        // object is not passed to it.
        MkCache.getMkCahceInstance(mContext).load(mPortItem.get(i).getPort_m_img()).resize(170, 170).into(item_view.getPort_Img());
		
		item_view.getPort_m_Title().setText("▶ "+mPortItem.get(i).getPort_m_title());
		
		String mTeam = mPortItem.get(i).getPort_m_team();
		// Every occurrence of the literal "팀" in the team string is replaced by the message_op2
		// resource.
		mTeam = mTeam.replace("팀", mContext.getString(R.string.message_op2));
		item_view.getPort_TeamName().setText(mTeam);
		item_view.getPort_UserName().setText(mPortItem.get(i).getPort_m_user());
		return item_view;
	}

}
