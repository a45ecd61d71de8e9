/*
 * Adapts a list of members to rows showing back number, name and position. getView reuses a
 * recycled row when one is given and otherwise inflates row_choice_me, then fills every field and
 * the choice button from the item at that position. Rows whose user id is 0 show the choice button
 * and the fontBA name color, while all others hide the button and use fontBC. A tap on the button
 * passes that row's MemberItem to the listener set through setOnChoiceMeListener.
 */
package com.evvolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evvolio.R;
import com.evvolio.model.MemberItem;

import java.util.List;

public class ChoiceMeAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    /**
     * The list is held by reference and read by getCount, getItem and getView, so each position
     * passed in must be in range.
     */
    List<MemberItem> memberItemList;

    public ChoiceMeAdapter(Context context, List<MemberItem> memberItemList) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.memberItemList = memberItemList;
    }

    @Override
    public int getCount() {
        return memberItemList.size();
    }

    @Override
    public MemberItem getItem(int position) {
        return memberItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it follows the item only while the list order stays
        // the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MemberItem memberItem = memberItemList.get(position);
        View v = convertView;

        if (mInflater == null)
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a null convertView gets a newly inflated row; attachToRoot is false because the
        // list adds the row to the parent itself.
        if (v == null) {
            v = mInflater.inflate(R.layout.row_choice_me, parent, false);
        }

        TextView txvBackNo = (TextView) v.findViewById(R.id.txv_back_no);
        TextView txvName = (TextView) v.findViewById(R.id.txv_name);
        TextView txvPosition = (TextView) v.findViewById(R.id.txv_position);
        Button btnChoice = (Button) v.findViewById(R.id.btn_choice);

        txvBackNo.setText(memberItem.getBackNo());
        txvName.setText(memberItem.getMemberName());
        txvPosition.setText(memberItem.getPositionName());

        // Both branches set the color and the visibility, because a recycled row keeps the state
        // left by the item it showed last.
        if (memberItem.getUserId() == 0) {
            txvName.setTextColor(mContext.getResources().getColor(R.color.fontBA));
            btnChoice.setVisibility(View.VISIBLE);
        } else {
            txvName.setTextColor(mContext.getResources().getColor(R.color.fontBC));
            btnChoice.setVisibility(View.GONE);
        }

        // A new listener replaces the old one on each bind, so a recycled button reports the item
        // it shows now, captured through the final memberItem.
        btnChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the rows are drawn still
                // gets clicks; with none set, clicks do nothing.
                if (listener != null) listener.onClick(memberItem);
            }
        });
        return v;
    }

    OnChoiceMeListener listener;
    public interface OnChoiceMeListener {
        public void onClick(MemberItem item);
    }
    public void setOnChoiceMeListener(OnChoiceMeListener l) {
        listener = l;
    }
}
