/*
 * Shows a list of live persons from GloableParams.LivePersons, with header buttons that open the
 * live watch, publish and list screens. onCreateView builds the view once, and initData fills
 * livelist before initViews binds it to the adapter. Tapping a row opens the watch screen for that
 * person, and refresh sorts the list newest online time first before redrawing.
 */
package com.valvira.pubqq.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvira.panqq.chat.EMLiveManager;
import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.common.utils.CaptionUtils;
import com.valvira.panqq.main.bean.ListUtil;
import com.valvira.panqq.main.bean.LivePerson;
import com.valvira.panqq.main.widght.MyListView;
import com.valvira.pubqq.R;
import com.valvira.pubqq.ulive.LearnWatchActivity;
import com.valvira.pubqq.ulive.LivePublishActivity;
import com.valvira.pubqq.ulive.LiveWatchActivity;
import com.valvira.pubqq.ulive.LivesListActivity;
import com.valvira.pubqq.ulive.adpter.LiveLocalAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Fragment_Live extends Fragment implements View.OnClickListener{

	private View layout 			= null;
	private Activity ctx 			= null;
	private ScrollView qqScroll 	= null;
	private MyListView listView 	= null;
	private LiveLocalAdapter adpter = null;
	private List<LivePerson> livelist = null;
	private String strCaption = "直播,搜索直播,观看直播,直播设置,我要直播,直播列表,附近的直播,刷新附近的直播";
	private String[] arrCaption = null;
	private String strTip = "刷新附近的直播";
	private float curTouchPosx = 0;
	private float curTouchPosy = 0;
	
	public Fragment_Live() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is built only once; on later calls the cached view is detached from its old
		// parent so that it can be attached again.
		if (layout == null) {
			ctx = getActivity();
			layout = ctx.getLayoutInflater().inflate(R.layout.fragment_live,null);
			
			initData();
			initViews();
			initCaption();
			setOnListener();
		}else {
		    ViewGroup parent = (ViewGroup) layout.getParent();  
	        if (parent != null) {  
	            parent.removeView(layout); 
	        }
		}
		
		return layout;
	}
	
	private void initData(){
		// Keeps an already loaded list; otherwise the global list is used, and when that is empty
		// a single placeholder entry with sendid 1000 is added so the list has a row.
		if(livelist != null&&livelist.size() > 0)
			return;
		
		livelist = GloableParams.LivePersons;
		if(livelist != null&&livelist.size() > 0)
			return;

		// Placeholder entry when no live person is known yet
		LivePerson person = new LivePerson();
		person.sendid = 1000;
		person.setNickName("strName");
		person.setRoomName("strName");
		person.setImagePos(24);
		person.setIp("strIp");
		GloableParams.LivePersons.add(person);
		// livelist and GloableParams.LivePersons are now the same list object, so later changes to
		// one show in the other.
		livelist = GloableParams.LivePersons;
	}

	private void initViews() {
		listView = (MyListView) layout.findViewById(R.id.lvLiveList);

		adpter = new LiveLocalAdapter(getActivity(), livelist);
		listView.setAdapter(adpter);
		adpter.setListView(listView);

		ListUtil.setListViewHeightBasedOnChildren(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes livelist directly, so the adapter must show livelist in the
				// same order.
				LivePerson person = livelist.get(position);
				
				Intent intent = new Intent(getActivity(), LiveWatchActivity.class);
				intent.putExtra("Publishid",  person.getSendId());
				intent.putExtra("Watchid",  person.getRecvId());
				intent.putExtra("RoomName",  person.getRoomName());
				
				Utils.start_Activity(getActivity(), intent);
			}
		});
		
		// Sets a static flag in EMLiveManager once the list is ready.
		EMLiveManager.isLocalBroadListen = true;
		
		qqScroll = (ScrollView) layout.findViewById(R.id.qq_scroll);
		qqScroll.smoothScrollTo(0, 0);
	}
	
	private void setOnListener(){
		layout.findViewById(R.id.layout_addfriend).setOnClickListener(this);
		layout.findViewById(R.id.layout_search).setOnClickListener(this);
		layout.findViewById(R.id.layout_group).setOnClickListener(this);
		layout.findViewById(R.id.layout_public).setOnClickListener(this);
	}
	
	protected void initCaption() {
		String tmpCaption = CaptionUtils.LoadCaption("IDS_LIVE_WELCOME");
		if(!TextUtils.isEmpty(tmpCaption)&&(tmpCaption.length() > 20))
			arrCaption = CaptionUtils.SplitCaption(tmpCaption);
		else if(!TextUtils.isEmpty(strCaption)&&(strCaption.length() > 20))
			arrCaption = CaptionUtils.SplitCaption(strCaption);
		
		if (arrCaption != null&&arrCaption.length > 7){
			((TextView) layout.findViewById(R.id.txt_search)).setText(arrCaption[1]);
			((TextView) layout.findViewById(R.id.cap_addfriend)).setText(arrCaption[2]);
			((TextView) layout.findViewById(R.id.cap_group)).setText(arrCaption[3]);
			((TextView) layout.findViewById(R.id.cap_public)).setText(arrCaption[4]);
			strTip = arrCaption[7];
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.layout_addfriend:
			intent.setClass(getActivity(), LearnWatchActivity.class);
			break;
		case R.id.layout_group:
			intent.setClass(getActivity(), LiveWatchActivity.class);
			break;
		case R.id.layout_public:
			intent.setClass(getActivity(), LivePublishActivity.class);
			break;
		case R.id.layout_search:
			intent.setClass(getActivity(), LivesListActivity.class);
			// Search is started for a result with request code 20 and returns, so only the other
			// buttons reach the start_Activity call below.
			startActivityForResult(intent, 20);
			return;

		default:
			return;
		}
		
		Utils.start_Activity(getActivity(), intent);
	}	
	
	public void updateItemData(int SendUserId) {
		// Delegates to the adapter's method of the same name.
		adpter.updateItemThumb(SendUserId);
	}
	
	public void refresh(){
		// Sorts in place, which also reorders the global list when both are the same object.
		sortLivePersonByLastTime(livelist);
		adpter.notifyDataSetChanged();
	}
	
	public void refreshNewuser(){
		// Empties the list in place, so the global list is emptied too whenever it is the same
		// object.
		livelist.clear();
		GloableParams.LivePersons = livelist;
		livelist = GloableParams.LivePersons;
		sortLivePersonByLastTime(livelist);
		adpter.notifyDataSetChanged();
	}
	
	private void updateItemThumb(int SendUserId) {
		int idx = 0;
		
		// Linear search for the entry whose sendid matches; idx becomes -1 when there is none.
		for(idx=0;idx<livelist.size();idx++){
			if(livelist.get(idx).sendid == SendUserId)
				break;
		}
		
		if(!(idx < livelist.size()))
			idx = -1;

		int visiblePos = listView.getFirstVisiblePosition();
		int offset = listView.getLastVisiblePosition();
		// Only visible rows are redrawn; -1 is always below the first visible position, so a
		// missing id returns here.
		if ((idx < listView.getFirstVisiblePosition())
				|| (idx > listView.getLastVisiblePosition()))
			return;

		// Child views are indexed from the first visible row: with the first visible row at 3 and
		// idx 5, child 2 is rebound.
		View view = listView.getChildAt(idx - visiblePos);
		adpter.getView(idx, view, listView);
	}
	

	private void sortLivePersonByLastTime(List<LivePerson> peoples){
		Collections.sort(peoples, new Comparator<LivePerson>(){
			@Override
			public int compare(LivePerson p1, LivePerson p2) {
				// Equal online times fall back to sendId, with the smaller id first; otherwise the
				// later time comes first, so times 9 and 5 sort as 9, 5.
				if(p2.getOnlineTime() == p1.getOnlineTime()){
					if(p2.getSendId() > p1.getSendId())
						return -1;
					else
						return 1;
				}
				
				return p2.getOnlineTime() > p1.getOnlineTime() ? 1 : -1;
		    }
		});
	}
	
	private void initHeartThread(){
	}
	
}
