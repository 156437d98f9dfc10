package com.valvira.pubqq.chat;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvira.panqq.chat.utils.DateUtils;
import com.valvira.panqq.chat.utils.ImageCache;
import com.valvira.pubqq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择要发送的视频：手机里的视频排成缩略图网格，点击后把路径(path)和时长(dur, 毫秒)返回给聊天页面
 */
public class ImageGridFragment extends Fragment implements AdapterView.OnItemClickListener {

	private List<VideoEntity> videos = new ArrayList<VideoEntity>();
	private ImageAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.em_image_grid_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadVideos();
		GridView gridView = (GridView) getView().findViewById(R.id.gridView);
		adapter = new ImageAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * 从媒体库读出所有视频
	 */
	private void loadVideos() {
		ContentResolver resolver = getActivity().getContentResolver();
		Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Video.Media.DEFAULT_SORT_ORDER);
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			VideoEntity entity = new VideoEntity();
			entity.id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
			entity.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
			entity.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
			videos.add(entity);
		}
		cursor.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VideoEntity entity = videos.get(position);
		Intent intent = getActivity().getIntent().putExtra("path", entity.path).putExtra("dur", entity.duration);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.em_choose_griditem, parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
			TextView durationView = (TextView) convertView.findViewById(R.id.chatting_length_iv);
			VideoEntity entity = videos.get(position);
			durationView.setText(DateUtils.toTime(entity.duration));
			loadThumbnail(entity, imageView);
			return convertView;
		}
	}

	/**
	 * 缩略图先查缓存，没有时后台从媒体库取；取完时 ImageView 已换给别的视频就不设
	 */
	private void loadThumbnail(final VideoEntity entity, final ImageView imageView) {
		imageView.setTag(entity.path);
		Bitmap bitmap = ImageCache.getInstance().get(entity.path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.default_image);
		final ContentResolver resolver = getActivity().getContentResolver();
		new AsyncTask<Object, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Object... args) {
				return MediaStore.Video.Thumbnails.getThumbnail(resolver, entity.id,
						MediaStore.Video.Thumbnails.MINI_KIND, null);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result == null) {
					return;
				}
				ImageCache.getInstance().put(entity.path, result);
				if (entity.path.equals(imageView.getTag())) {
					imageView.setImageBitmap(result);
				}
			}
		}.execute();
	}

	private static class VideoEntity {
		long id;
		String path;
		int duration;
	}
}
