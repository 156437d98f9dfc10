/*
 * Dialog with a grid of twelve pictures. Tapping a cell reports its position to an
 * OnImageSetListener and cancels the dialog. It has no buttons and does not call show() in its
 * constructor, so the caller must show it.
 */
package com.valvira.panqq.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valvira.panqq.PictureAdapter;
import com.valvira.panqq.utils.ImagesUtils;
import com.valvira.pubqq.R;

public class ImagePickerDialog extends AlertDialog {


    public interface OnImageSetListener {
        void onImageSelect(int position);
    }

    PictureAdapter adapter;
    private OnImageSetListener listener;
    private GridView gridView;

    /**
     * Twelve labels, handed to PictureAdapter together with ImagesUtils.images.
     */
    private static String[] imageNames = new String[]
            {"pic1","pic2","pic3","pic4","pic5","pic6","pic7","pic8","pic9","pic10","pic11","pic12"};

    private int[] imageResources =ImagesUtils.images;

    public ImagePickerDialog(Context context, int theme) {
        super(context, theme);
        LayoutInflater inflater;
        context = getContext();
        setIcon(0);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.picker_img_dialog, null);
        setView(layout);
        listener = null;
        gridView = (GridView) layout.findViewById(R.id.gridview);
        adapter = new PictureAdapter(imageNames,imageResources,layout.getContext());
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reports the grid index of the tapped cell, then cancels, so the dialog closes
                // after a single pick.
                listener.onImageSelect(i);
                cancel();
            }
        });
    }

    public ImagePickerDialog(Context context, int theme,OnImageSetListener listener) {
        this(context, theme);
        // The click handler reads this field at tap time, so it sees a listener assigned after the
        // grid was wired.
        this.listener = listener;
    }

}
