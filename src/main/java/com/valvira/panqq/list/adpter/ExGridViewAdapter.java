/*
 * Shows one page of a member list in a grid, so several instances with different page indexes can
 * split the same list between them. Each adapter position is shifted by pageIndex * pageSize into
 * the shared list. getView fills an avatar and a name per cell, drawing avatars from a built-in
 * image table by index rather than loading them.
 */
package com.valvira.panqq.list.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.list.bean.Member;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

import java.util.List;

public class ExGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<Member> members;
    private int pageIndex;
    private int pageSize;
    public ExGridViewAdapter(Context context, List<Member> members, int pageIndex, int pageSize) {
        this.context = context;
        this.members =members;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount() {
        // Full pages report pageSize and the last page reports the remainder: with 23 members and
        // pageSize 8, page 0 gives 8 and page 2 gives 23 - 16 = 7.
        return members.size()>(pageIndex+1)*pageSize?pageSize:members.size()-pageIndex*pageSize;
    }

    @Override
    public Member getItem(int position) {
        // Maps a page-relative position into the shared list; for example, position 3 on page 2
        // with pageSize 8 reads index 19.
        return members.get(position+pageIndex*pageSize);
    }

    @Override
    public long getItemId(int position) {
        // Uses the absolute list index as the id, so ids stay unique across pages.
        return position+pageIndex*pageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_groupaudio_gridview, null);
        }
        ImageView avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
        TextView userNameView = (TextView) convertView.findViewById(R.id.tv_username);


        Member member = getItem(position);

        String name = member.getName();
        int userId = member.getUserId();
        int imageId = member.getHeadImg();

        // Ids of 1000 or below are drawn as an empty slot with a placeholder photo and no name.
        if (userId <= 1000) {
            avatarView.setImageResource(R.drawable.empty_photo);
            userNameView.setText("");
        } else {
            // Negative or over-80 indexes are folded by absolute value modulo 80; for example, -5
            // and 85 both become 5.
            if (imageId < 0 || imageId > 80) {
                imageId = Math.abs(imageId) % 80;
            }

            member.getHeadUrl();
            userNameView.setText(name);
            avatarView.setImageResource(ImagesUtils.images[imageId]);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        return convertView;
    }

    static class ViewHolder {
    }
}
