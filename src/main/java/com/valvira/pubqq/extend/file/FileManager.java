package com.valvira.pubqq.extend.file;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvira.panqq.common.BaseActivity;
import com.valvira.panqq.common.Utils;
import com.valvira.panqq.main.PathUtil;
import com.valvira.pubqq.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件管理器：从 PathUtil.startPath 开始浏览目录，选中的文件路径放进 PathUtil.chooseFile 后返回
 */
public class FileManager extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private static final String PARENT_DIR = "..";

	private TextView txt_title;
	private ListView list_files;
	private ArrayAdapter<String> adapter;
	private List<String> fileNames = new ArrayList<String>();
	private File currentDir;

	protected void initControl() 
	{
		txt_title = (TextView) findViewById(R.id.txt_title);
		findViewById(R.id.img_back).setVisibility(View.VISIBLE);
		list_files = (ListView) findViewById(R.id.list_files);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileNames);
		list_files.setAdapter(adapter);
	}

	protected void initData() 
	{
		showDir(new File(PathUtil.startPath));
	}

	/**
	 * 列出目录：上一级、子目录（以 / 结尾）、文件，各按名字排序
	 */
	private void showDir(File dir) 
	{
		currentDir = dir;
		txt_title.setText(dir.getAbsolutePath());
		fileNames.clear();
		if (dir.getParentFile() != null) fileNames.add(PARENT_DIR);
		File[] files = dir.listFiles();
		if (files != null) 
		{
			List<String> dirs = new ArrayList<String>();
			List<String> plainFiles = new ArrayList<String>();
			for (File f : files) 
			{
				if (f.isDirectory()) dirs.add(f.getName() + "/");
				else plainFiles.add(f.getName());
			}
			Collections.sort(dirs, String.CASE_INSENSITIVE_ORDER);
			Collections.sort(plainFiles, String.CASE_INSENSITIVE_ORDER);
			fileNames.addAll(dirs);
			fileNames.addAll(plainFiles);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		String name = fileNames.get(position);
		if (PARENT_DIR.equals(name)) 
		{
			showDir(currentDir.getParentFile());
			return;
		}
		File file = new File(currentDir, name);
		if (file.isDirectory()) 
		{
			showDir(file);
			return;
		}
		PathUtil.chooseFile = file.getAbsolutePath();
		setResult(RESULT_OK);
		Utils.finish(this);
	}

	@Override
	public void onClick(View v) 
	{
		if (v.getId() == R.id.img_back) Utils.finish(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		setContentView(R.layout.activity_filemanager);
		super.onCreate(savedInstanceState);

		initControl();
		initData();
		setListener();
	}

	protected void setListener() 
	{
		findViewById(R.id.img_back).setOnClickListener(this);
		list_files.setOnItemClickListener(this);
	}
}
