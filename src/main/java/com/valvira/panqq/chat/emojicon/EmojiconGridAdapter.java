/*
 * Fills one grid cell for an emoticon, choosing the row layout from the adapter's single emoticon
 * type. System emoji are drawn as text in a TextView. Every other type shows an image: a drawable
 * id if there is one, else a file path loaded through Glide, with a fixed delete drawable for the
 * delete entry.
 */
package com.valvira.panqq.chat.emojicon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvira.pubqq.R;

import java.util.List;

/**
 * emoji grid
 * 
 */
public class EmojiconGridAdapter extends ArrayAdapter<EMEmojicon> {

    
    /**
     * Fixed at construction and used both to pick the layout and to bind, so all rows of one
     * adapter share a layout and recycled views always match it.
     */
    private EMEmojicon.Type emojiconType;

    public EmojiconGridAdapter(Context context, int textViewResourceId, List<EMEmojicon> objects, EMEmojicon.Type emojiconType) {
        super(context, textViewResourceId, objects);
        this.emojiconType = emojiconType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        if (convertView == null) {
            if (emojiconType == EMEmojicon.Type.BIG_EXPRESSION) {
                convertView = View.inflate(getContext(), R.layout.em_row_big_expression, null);
            } else if (emojiconType == EMEmojicon.Type.SYSEMOJI) {
                convertView = View.inflate(getContext(), R.layout.row_sysexpression,null);
                } else {
                convertView = View.inflate(getContext(), R.layout.row_expression, null);
            }
        }
        
        EMEmojicon emojicon = getItem(position);
        if (emojiconType == EMEmojicon.Type.SYSEMOJI) {
            ((TextView) convertView.findViewById(R.id.iv_expression)).setText(emojicon.getEmojiText());
            // The cell at position 27 keeps the emoji text set above and also gets the delete
            // drawable as its background.
            if (position == 27) {
                ((TextView) convertView.findViewById(R.id.iv_expression)).setBackgroundResource(R.drawable.ease_delete_expression);
            } else {
                ((TextView) convertView.findViewById(R.id.iv_expression)).setText(emojicon.getEmojiText());
            }
        } else {
            // This branch casts R.id.iv_expression to ImageView while the system branch casts it
            // to TextView, so each layout must declare that id with the matching widget.
            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
            if ("em_delete_delete_expression".equals(emojicon.getEmojiText())) {
                imageView.setImageResource(R.drawable.ease_delete_expression);
            } else {
            	// A drawable id of 0 means there is no bundled image, as for file-based emoticons
            	// built with id 0. If the path is also null, the cell keeps whatever image the
            	// recycled view already showed.
            	if(emojicon.getIcon() != 0){
            		imageView.setImageResource(emojicon.getIcon());
            	}else{
            		if(emojicon.getIconPath() != null){
            			Glide.with(getContext()).load(emojicon.getIconPath()).placeholder(R.drawable.ease_default_expression).into(imageView);
            		}
            	}
            }
        }
        
        return convertView;
    }

}
