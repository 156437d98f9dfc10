/*
 * Lays out the app's storage folders and maps downloaded URLs onto them. createFilePath() picks a
 * root (the SD path, or the internal files dir, plus "panqq") and creates image, voice, video,
 * file and head folders under it once, keeping them in static fields. The overload taking a server
 * address builds the same tree under a folder named after it and seeds it with Option.ini and an
 * asset message store. The getters return the per-server folder when curPlayId is at least 10000
 * and that folder exists, else the global one. The singleton's constructor runs createFilePath(),
 * so the first getInstance() call fills in the static paths.
 */
package com.valvira.panqq.main;

import android.content.Context;
import android.text.TextUtils;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.utils.FileUtils;
import com.valvira.pubqq.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PathUtil {

	private static PathUtil instance = null;

	public static String SAVE_PATH;// 所有文件的保存目录

	public static String FILE_PATH; // 文件保存路径

	public static String VOICE_PATH; // 音频保存路径

	public static String VIDEO_PATH; // 视频保存路径

	public static String IMAG_PATH; // 图片保存路径

	public static String HEAD_PATH; // 头像保存路径

	public static String startPath;// 文件管理器路径

	public static String chooseFile;// 文件管理器选择文件

	/**
	 * Compared against 10000 by every media getter; at the default of 1000 they all return the
	 * global folders.
	 */
	public static int curPlayId = 1000;
	
	/**
	 * Copies an asset file, or an asset folder recursively, to newPath, leaving any file already
	 * at the target as it is.
	 */
	public static void copyFilesFassets(Context context,String oldPath,String newPath)
	{
		try {  
			String fileNames[] = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名  
			// A plain asset file lists no children, so it falls to the copy branch; asset "a"
			// holding "x" becomes newPath/x, copied from a/x.
			if(fileNames.length > 0){//如果是目录  
				File file = new File(newPath);  
				if(!FileUtils.isFileExists(newPath))
					file.mkdirs();//如果文件夹不存在，则创建  
				for(String fileName : fileNames){  

					copyFilesFassets(context,oldPath+"/"+fileName,newPath+"/"+fileName);  
				}  
			}else{//如果是文件  
				if(FileUtils.isFileExists(newPath))
					return;
				InputStream is = context.getAssets().open(oldPath);  
				FileOutputStream fos = new FileOutputStream(new File(newPath));  
				byte[] buffer = new byte[1024];  
				int byteCount=0;  
				while((byteCount=is.read(buffer))!=-1){//循环从输入流读取 buffer字节  
					fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流  
				}  
				fos.flush();//刷新缓冲区  
				is.close();  
				fos.close();  
			}  
		} catch (Exception e) {  
			// Any read or write error is only printed, so callers cannot tell that a copy failed.
			e.printStackTrace();  

		}  
	}

	public static void createFilePath(){
		// IMAG_PATH stays null until this block has run, so the paths are set and the folders
		// created only on the first call.
		if(IMAG_PATH== null)
		{
			SAVE_PATH = FileUtils.getSDPath();
			// getSDPath returning null falls back to the app's internal files folder.
			if(SAVE_PATH == null) {
				SAVE_PATH = BaseApplication.getInstance().getFilesDir().toString();
			}
			String strAppName = BaseApplication.getInstance().getString(R.string.app_name);
			SAVE_PATH += File.separator+"panqq";
			// With SAVE_PATH "/sdcard/panqq" this gives "/sdcard/panqq/image"; the other four
			// follow the same pattern.
			IMAG_PATH = SAVE_PATH + File.separator + "image";
			VOICE_PATH = SAVE_PATH + File.separator + "voice";
			VIDEO_PATH = SAVE_PATH + File.separator + "video";
			FILE_PATH= SAVE_PATH + File.separator + "file";
			HEAD_PATH= SAVE_PATH + File.separator + "head";

			if(!FileUtils.isFileExists(IMAG_PATH))
				FileUtils.createDirFile(IMAG_PATH);
			if(!FileUtils.isFileExists(VOICE_PATH))
				FileUtils.createDirFile(VOICE_PATH);
			if(!FileUtils.isFileExists(VIDEO_PATH))
				FileUtils.createDirFile(VIDEO_PATH);
			if(!FileUtils.isFileExists(FILE_PATH))
				FileUtils.createDirFile(FILE_PATH);
			if(!FileUtils.isFileExists(HEAD_PATH))
				FileUtils.createDirFile(HEAD_PATH);
		}

		// Only filled in when unset, so a start folder set elsewhere is kept.
		if(startPath == null) {
			startPath = SAVE_PATH;
		}
	}

	/**
	 * Builds the per-server copy of the folder tree that the getters look for.
	 */
	public static void createFilePath(String szServerIp)
	{
		// Nothing is created unless the root from createFilePath() already exists on disk.
		if(!FileUtils.isFileExists(SAVE_PATH))
			return;

		String szPath = SAVE_PATH + File.separator + szServerIp;
		if(!FileUtils.isFileExists(szPath))
			FileUtils.createDirFile(szPath);

		String strPath = SAVE_PATH + File.separator + szServerIp +File.separator+"image";
		String szVoicePath = SAVE_PATH + File.separator + szServerIp +File.separator+"voice";
		String szVideoPath = SAVE_PATH + File.separator + szServerIp +File.separator+"video";
		String szFilePath= SAVE_PATH + File.separator + szServerIp +File.separator+"file";
		String szHeadPath= SAVE_PATH + File.separator + szServerIp +File.separator+"head";

		if(!FileUtils.isFileExists(strPath))
			FileUtils.createDirFile(strPath);
		if(!FileUtils.isFileExists(szVoicePath))
			FileUtils.createDirFile(szVoicePath);
		if(!FileUtils.isFileExists(szVideoPath))
			FileUtils.createDirFile(szVideoPath);
		if(!FileUtils.isFileExists(szFilePath))
			FileUtils.createDirFile(szFilePath);
		if(!FileUtils.isFileExists(szHeadPath))
			FileUtils.createDirFile(szHeadPath);

		String szOptionPath = SAVE_PATH + File.separator + szServerIp +File.separator+"Option.ini";
		// A server folder without its own Option.ini takes a copy of the root's, if the root has
		// one.
		if(!FileUtils.isFileExists(szOptionPath))
		{
			strPath = SAVE_PATH + File.separator+"Option.ini";
			if(FileUtils.isFileExists(strPath))
				FileUtils.copyFile(strPath,szOptionPath);
		}
		// the server's message store starts as the empty store of the assets
		if(!FileUtils.isFileExists(szPath + File.separator + "msg.dat"))
			copyFilesFassets(BaseApplication.getInstance(), "msg.dat", szPath + File.separator + "msg.dat");
	}

	public static String getFilePathUrlFromRemoteUrl(String szUrl) {
		String lastStr = szUrl.substring(szUrl.lastIndexOf("/") + 1, szUrl.length());

		return PathUtil.getInstance().getFilePath() + "/" + lastStr;
	}

	public static String getImagePathUrlFromRemoteUrl(String szUrl) {
		String lastStr = szUrl.substring(szUrl.lastIndexOf("/") + 1, szUrl.length());

		return PathUtil.getInstance().getImagePath() + "/" + lastStr;
	}

	/**
	 * Created lazily; creating it runs createFilePath() through the constructor.
	 */
	public static PathUtil getInstance() {
		if (instance == null) {
			instance = new PathUtil();
		}

		return instance;
	}

	public static String getVideoPathUrlFromRemoteUrl(String szUrl) {
		String lastStr = szUrl.substring(szUrl.lastIndexOf("/") + 1, szUrl.length());

		return PathUtil.getInstance().getVideoPath() + "/" + lastStr;
	}

	public static String getVoicePathUrlFromRemoteUrl(String szUrl) {
		String lastStr = szUrl.substring(szUrl.lastIndexOf("/") + 1, szUrl.length());

		return PathUtil.getInstance().getVoicePath() + "/" + lastStr;
	}

	private PathUtil() {
		createFilePath();
	}

	public String getAppPath() {
		return SAVE_PATH;
	}

	public String getFilePath() {
		// Server-specific folders apply only from 10000 upward, and only once
		// createFilePath(String) has made them; otherwise FILE_PATH is returned.
		if(curPlayId >= 10000)
		{
			String szServerIp = GloableParams.m_szServerIp;
			if(szServerIp != "")
			{
				String szPath = SAVE_PATH +File.separator+szServerIp+File.separator+"file";
				if(FileUtils.isFileExists(szPath))
					return szPath;
			}
		}
		return FILE_PATH;
	}

	public String getHeadPath() {
		if(curPlayId >= 10000)
		{
			String szServerIp = GloableParams.m_szServerIp;
			if(szServerIp != "")
			{
				String szPath = SAVE_PATH +File.separator+szServerIp+File.separator+"head";
				if(FileUtils.isFileExists(szPath))
					return szPath;
			}
		}
		return HEAD_PATH;
	}

	public String getImagePath() {
		if(curPlayId >= 10000)
		{
			String szServerIp = GloableParams.m_szServerIp;
			if(szServerIp != "")
			{
				String szPath = SAVE_PATH +File.separator+szServerIp+File.separator+"image";
				if(FileUtils.isFileExists(szPath))
					return szPath;
			}
		}
		return IMAG_PATH;
	}

	public String getUserPath() {
		// TextUtils.isEmpty is true for both null and "", so either yields the root itself.
		if (TextUtils.isEmpty(GloableParams.m_szServerIp))
			return SAVE_PATH;
		return SAVE_PATH+File.separator+GloableParams.m_szServerIp;
	}

	public String getVideoPath() {
		if(curPlayId >= 10000)
		{
			String szServerIp = GloableParams.m_szServerIp;
			if(szServerIp != "")
			{
				String szPath = SAVE_PATH +File.separator+szServerIp+File.separator+"video";
				if(FileUtils.isFileExists(szPath))
					return szPath;
			}
		}
		return VIDEO_PATH;
	}

	public String getVoicePath() {
		if(curPlayId >= 10000)
		{
			String szServerIp = GloableParams.m_szServerIp;
			if(szServerIp != "")
			{
				String szPath = SAVE_PATH +File.separator+szServerIp+File.separator+"voice";
				if(FileUtils.isFileExists(szPath))
					return szPath;
			}
		}
		return VOICE_PATH;
	}
}
