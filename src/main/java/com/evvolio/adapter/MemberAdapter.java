/*
 * Shows each member as a single text line combining the name, attend rate, not-attend rate and
 * user id, inflating row_member only when no recycled row is given. Tapping anywhere on a row
 * passes that member's id to the listener set through setOnMemberClickListener. The list is held
 * by reference, and positions map straight to list indexes and item ids.
 */
package com.evvolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvolio.R;
import com.evvolio.model.MemberItem;

import java.util.List;

public class MemberAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    List<MemberItem> memberItemList;

    public MemberAdapter(Context context, List<MemberItem> memberItemList) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberItem memberItem = memberItemList.get(position);
        View v = convertView;

        if (mInflater == null)
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (v == null) {
            v = mInflater.inflate(R.layout.row_member, parent, false);
        }

        TextView txvTitle = (TextView) v.findViewById(R.id.txv_title);
        String name = memberItem.getMemberName();
        String attend = memberItem.getAttendRate();
        String not_attend = memberItem.getNotAttendRate();
        // The user id is an int, so it is turned into text before joining; an id of 0 shows as
        // "0".
        String user_id = Integer.toString(memberItem.getUserId());
        // For name "A", rates "80" and "20" and user id 7 the row reads "A, 80 / 20 / 7".
        txvTitle.setText(name + ", " + attend + " / " + not_attend + " / " + user_id);

        // The id is copied into a final local so the click handler built below can capture it.
        final int member_id = memberItem.getMemberId();
        // The whole row is the click target, and each bind replaces the listener, so a recycled
        // row reports its current member.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(member_id);
            }
        });
        return v;
    }

    OnMemberClickListener listener;
    public interface OnMemberClickListener {
        public void onClick(int member_id);
    }
    public void setOnMemberClickListener(OnMemberClickListener l) {
        listener = l;
    }
}
