/*
 * Renders chat-room rows from a list of PersonDto into PsItemView rows. Each row gets a title, a
 * last-message bubble whose background depends on the sender type, and a time label that shows
 * time of day for today's items and the date otherwise. It also gets an unread count and a marker
 * for room type "1". The adapter keeps two lists: ParsData is the caller's own list and is what
 * the rows show, while arraylist is a copy taken once in the constructor. filter() rebuilds
 * ParsData from that copy, so the caller's list is changed in place.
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
import java.util.Random;

import net.pelrolix.R;
import net.pelrolix.item.PsItemView;
import net.pelrolix.message.dto.PersonDto;
import net.pelrolix.message.util.Const;

public class PersonAdapter extends BaseAdapter{

    LayoutInflater mInflater;
    Context mContext;
    List<PersonDto> ParsData;
    PersonDto mPsDto;
    ArrayList<PersonDto> arraylist;

    public PersonAdapter(Context context, List<PersonDto> datas) {
        mContext = context;
        ParsData = datas;
        arraylist = new ArrayList<>();
        arraylist.addAll(datas);
    }

    @Override
    public int getCount() {
        // Counts the shown list, which shrinks after filter, not the constructor snapshot.
        return ParsData.size();
    }

    @Override
    public Object getItem(int i) {
        return ParsData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids shift when filter changes the list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // The row's item is kept in the shared field mPsDto, which each getView call overwrites.
        mPsDto = ParsData.get(i);

        PsItemView item_view;
        // Recycled views are cast back to PsItemView, so every row view must come from this
        // adapter.
        if(view ==null) {
            item_view = new PsItemView(mContext);
        } else {
            item_view = (PsItemView)view;
        }

        List<ImageView> iv_thumbnails = new ArrayList<ImageView>();

        iv_thumbnails.add(item_view.getthumb());

        List<String> iv_thumbnails_src = new ArrayList<String>();
        iv_thumbnails_src.add(mPsDto.getThumb());

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inDither = true ;
        int iconIndex = new Random().nextInt(4);
        String CO = "message_icon_170men0"+iconIndex;
        int resid = R.drawable.message_icon_170men04;

        // every row shows the same fixed icon instead of the thumbnail
        for (int j = 0; j < iv_thumbnails_src.size(); j++) {

            // Only inPreferredConfig from opts is passed to the loader; the other option fields
            // are not read here.
            MkCache.getMkCahceInstance(mContext).load(resid).config(opts.inPreferredConfig).into(iv_thumbnails.get(j));

        }

        item_view.getTitle().setText(mPsDto.getRoom_title());
        // An empty last text gets the "off" bubble and the ms_op1 placeholder. Otherwise sender
        // type "2" picks box_talk_on and any other value picks the teacher bubble.
        if(!mPsDto.getLast_text().equals("")) {
            item_view.getContents().setText(mPsDto.getLast_text());
            if(mPsDto.getLast_user_type().equals("2")) {
                item_view.getContents().setBackgroundResource(R.drawable.box_talk_on);
            } else {
                item_view.getContents().setBackgroundResource(R.drawable.box_talk_on_teacher);
            }
        } else {
            item_view.getContents().setBackgroundResource(R.drawable.box_talk_off);
            item_view.getContents().setText(mContext.getString(R.string.ms_op1));

        }

        // A datetime of "0" means no time, so the label is blanked. Otherwise both dates are
        // reduced to yyyy-MM-dd strings and compared, so a message from earlier today shows its
        // clock time. Long.valueOf throws NumberFormatException on a non-numeric value.
        if(!mPsDto.getDatetime().equals("0")) {

            long curTime = System.currentTimeMillis();
            String TODAY = Const.getDateWithoutRatio(mContext, curTime,"yyyy-MM-dd");
            String ITEMDAY = Const.getDate(mContext, Long.valueOf(mPsDto.getDatetime()), "yyyy-MM-dd");
            if(TODAY.equals(ITEMDAY)) {
                item_view.getTime().setText(Const.getDate(mContext, Long.valueOf(mPsDto.getDatetime()), "a KK:mm"));
            } else {
                item_view.getTime().setText(Const.getDate(mContext, Long.valueOf(mPsDto.getDatetime()), "yyyy-MM-dd"));
            }
        } else {
            item_view.getTime().setText("");
        }

        if(PelrolixConfig.instance().getGlobalCP().g_POldMessageSize.get(mPsDto.getRoom_code()) != null) {
            if(PelrolixConfig.instance().getGlobalCP().g_POldMessageSize.get(mPsDto.getRoom_code()).equals(PelrolixConfig.instance().getGlobalCP().g_PNewMessageSize.get(mPsDto.getRoom_code()))) {
                item_view.getmNew().setVisibility(View.GONE);
            } else {
                item_view.getmNew().setVisibility(View.GONE);
            }
        } else {
            item_view.getmNew().setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the count's space in the layout when the count is "0".
        if("0".equals(mPsDto.getRemain_count())) {
            item_view.getCount().setVisibility(View.INVISIBLE);
        } else {
            item_view.getCount().setVisibility(View.VISIBLE);
            item_view.getCount().setText(""+mPsDto.getRemain_count());
        }

        if("1".equals(mPsDto.getRoom_type_index())) {
            item_view.getDolbal().setVisibility(View.VISIBLE);
        } else {
            item_view.getDolbal().setVisibility(View.GONE);
        }

        return item_view;
    }

    /**
     * An empty query restores the full snapshot. Any other query keeps rooms whose title contains
     * it as a case-sensitive substring, so "Ma" matches "Math room" but not "math room". Because
     * arraylist is filled only in the constructor, items the caller adds to the list later are
     * dropped by the next filter call.
     */
    public void filter(String charText) {
        ParsData.clear();

        if (charText.length() == 0) {
            ParsData.addAll(arraylist);
        }
        else
        {
            for (PersonDto rm : arraylist)
            {
                if (rm.getRoom_title().contains(charText))
                {
                    ParsData.add(rm);
                }
            }
        }
        // Makes the ListView call getCount and getView again for the new contents.
        notifyDataSetChanged();
    }




}
