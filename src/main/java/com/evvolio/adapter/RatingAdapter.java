/*
 * Builds rating rows that show a member's name, position and profile picture and let the user pick
 * a score with a SeekBar. Seek progress starts at 0 while the score starts at 1, so each change
 * stores progress + 1, draws it on the thumb and mirrors it on the RatingBar. The new score is
 * written back into the item in the shared list, which getMemberItemList hands back so the caller
 * can read what the user entered. Tapping a row passes the member id to the listener set through
 * setOnMemberClickListener.
 */
package com.evvolio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.evvolio.R;
import com.evvolio.application.AppController;
import com.evvolio.constants.Constants;
import com.evvolio.library.ui.RoundImageView;
import com.evvolio.model.MemberItem;

import java.util.List;

public class RatingAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    List<MemberItem> memberItemList;
    /**
     * This loader comes from the AppController singleton and is handed to RoundImageView for every
     * URL load.
     */
    ImageLoader imageLoader;

    public RatingAdapter(Context context, List<MemberItem> memberItemList) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.memberItemList = memberItemList;
        imageLoader = AppController.getInstance().getImageLoader();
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
            v = mInflater.inflate(R.layout.row_baserate, parent, false);
        }

        TextView txvName = (TextView) v.findViewById(R.id.txv_name);
        TextView txvPosition = (TextView) v.findViewById(R.id.txv_position);
        RoundImageView imvProfile = (RoundImageView) v.findViewById(R.id.imv_profile);
        final RatingBar rb = (RatingBar) v.findViewById(R.id.rb);
        final SeekBar sb = (SeekBar) v.findViewById(R.id.sb);

        txvName.setText(memberItem.getMemberName());
        txvPosition.setText(memberItem.getPositionName());

        // The CDN URL is used only when the picture path is non-null, non-empty and not the text
        // "null"; otherwise the default drawable is set, which also replaces a picture left on a
        // recycled row.
        if (memberItem.getProfilePic() != null && memberItem.getProfilePic().length() > 0 && !memberItem.getProfilePic().equals("null")) {
            // load image
            imvProfile.setImageUrl(Constants.API.EVVOLIO_CDN + memberItem.getProfilePic(), imageLoader);
        } else {
            imvProfile.setImageResource(R.drawable.setting_profile_photo_default);
        }

        // The tag is reset to the current position on each bind, so the listener writes to the
        // item this row shows now, not the one it was built for.
        sb.setTag(position);
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The thumb is rebuilt on every change from rate_dot_f, copied to a mutable
                // ARGB_8888 bitmap because a Canvas can only draw on a mutable one.
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.rate_dot_f);

                Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                Canvas c = new Canvas(bmp);

                // The number drawn is one more than the progress, so progress 4 shows "5".
                String text = Integer.toString(seekBar.getProgress() + 1);

                Paint p = new Paint();

                p.setTypeface(Typeface.DEFAULT_BOLD);
                p.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.rating_text_size));
                p.setColor(mContext.getResources().getColor(R.color.fontWA));

                // Centering: x is half of the bitmap width minus the text width; the baseline is
                // half the height minus half of (descent + ascent), so for height 40, ascent -12
                // and descent 4 it is 20 - (-4) = 24.
                int width = (int) p.measureText(text);
                int yPos = (int) ((c.getHeight() / 2) - ((p.descent() + p.ascent()) / 2));

                c.drawText(text, (bmp.getWidth() - width) / 2, yPos, p);

                seekBar.setThumb(new BitmapDrawable(mContext.getResources(), bmp));

                // The RatingBar is set to the same value as the seek bar so the two always match.
                rb.setProgress(seekBar.getProgress() + 1);

                int pos = (int) sb.getTag();
                // The score goes into the list item itself, not a copy, so getMemberItemList sees
                // it.
                memberItemList.get(pos).setRating(seekBar.getProgress() + 1);
            }

            // The touch callbacks are empty; all updates happen in onProgressChanged, which also
            // runs when setProgress is called from code.
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        };
        sb.setOnSeekBarChangeListener(seekListener);
        // The listener is attached first, so this call draws the thumb and writes back through it.
        // A rating of 3.7 becomes progress 2, shown as 3. setProgress calls the listener only on a
        // change, so a bar already at that progress, such as a new row for a rating of 1, is drawn
        // by calling the listener here.
        int progress = Math.max((int) memberItem.getRating() - 1, 0);
        if (sb.getProgress() == progress) {
            seekListener.onProgressChanged(sb, progress, false);
        } else {
            sb.setProgress(progress);
        }

        // Copied into a final local so the click handler can capture it.
        final int member_id = memberItem.getMemberId();
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(member_id);
            }
        });
        return v;
    }

    /**
     * Returns the same list the adapter edits, holding the ratings set through the seek bars.
     */
    public List<MemberItem> getMemberItemList() {
        return memberItemList;
    }

    public interface OnMemberClickListener {
        public void onClick(int member_id);
    }
    OnMemberClickListener listener;
    public void setOnMemberClickListener(OnMemberClickListener l) {
        listener = l;
    }
}
