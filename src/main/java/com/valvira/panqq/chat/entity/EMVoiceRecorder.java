/*
 * Records microphone audio to an AMR file and reports progress to a handler. setVoiceFileName must
 * run first, since startRecording builds its output file from voiceFilePath. startRecording then
 * prepares and starts a MediaRecorder, plus a timer that posts to the handler every 200 ms.
 * stopRecoding or discardRecording stops both, either keeping the file or deleting it.
 */
package com.valvira.panqq.chat.entity;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.valvira.panqq.main.PathUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class EMVoiceRecorder {
	MediaRecorder recorder;
	private Handler handler;
	private boolean recording = false;
	private String voiceFilePath = null;
	private String voiceFileName = null;
	private File voiceFile;
	private long startTime;
	private Timer timer;
	private int counter=0;

	public EMVoiceRecorder(Handler handler) {
		super();
		this.handler = handler;
	}

    public void discardRecording() {
        if (recorder != null) {
            try {
                try {
                    // A RuntimeException from stop is ignored, so the recorder is still released
                    // and the timer still cancelled.
                    recorder.stop();
                } catch (RuntimeException e) {
                }
                recorder.release();
                recorder = null;
                timer.cancel();
                if (voiceFile != null && voiceFile.exists() && !voiceFile.isDirectory()) {
                    voiceFile.delete();
                }
            } catch (RuntimeException e) {
            }
            recording = false;
        }
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Releases the native recorder if this object is collected while still holding one.
        if (recorder != null) {
            recorder.release();
        }
    }

    public String getVoiceFileName() {
        return voiceFileName;
    }

    public String getVoiceFilePath() {
        return voiceFilePath;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setVoiceFileName(int nTalkId, String strSendId) {
		this.voiceFileName = "voice" + strSendId + ".amr";		
		// The stored name is strSendId plus .amr, placed in the voice directory. nTalkId also goes
		// to the shared PathUtil.curPlayId.
		voiceFileName = strSendId + ".amr";	
		
		PathUtil.curPlayId = nTalkId;
		voiceFilePath = PathUtil.getInstance().getVoicePath() + "/"+ this.voiceFileName;
	}
	
	public String startRecording(Context appContext) {
		voiceFile = null;
		try {
			// Releases a recorder left over from an earlier start before making a new one.
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setAudioChannels(1);
			recorder.setAudioSamplingRate(8000);
			recorder.setAudioEncodingBitRate(64);
			voiceFile = new File(voiceFilePath);
			
			recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recording = true;
            recorder.start();

		} catch (IOException e1) {
			// Only IOException is caught here; the recorder is released and null returned, with no
			// timer started.
			recorder.release();
			recorder = null;
			recording = false;
			return null;
		}
		
		startTime = new Date().getTime();
		timer = new Timer();
		// periodically post a cycling level counter (0..13) to the handler
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// counter is incremented before sending and is not reset between recordings, so
				// the first recording posts 1 first and then wraps from 13 to 0.
				counter++;
				if (counter > 13){
					counter = 0;
				}
				
				android.os.Message msg = new android.os.Message();
				msg.what = counter;
				handler.sendMessage(msg);
			}
		}, 0, 200);
		return voiceFile != null ? voiceFile.getAbsolutePath() : null;
	}

	public int stopRecoding() {
		// Returns the length in whole seconds. It returns -1 when no file exists, -2 when the file
		// is empty (the file is then deleted), and 0 when no recorder was active. Example:
		// stopping 3500 ms after start returns 3.
		int nRetCode = -2;
        if (recorder != null) {
        	recording = false;
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured.
                // The partial file is then deleted, so the check below returns -1.
                recorder.stop();
            } catch (RuntimeException e) {
                if (voiceFile != null) {
                    voiceFile.delete();
                }
            }
            recorder.release();
            recorder = null;
            timer.cancel();
            
		    if (voiceFile == null || !voiceFile.exists() || !voiceFile.isFile()) {
		    	nRetCode = -1;
		    }
		    else
		    {
			    if (voiceFile.length() == 0) { 
			    	voiceFile.delete();
			    	nRetCode = -2;
			    }
			    else
			    {
			    	nRetCode = (int) (new Date().getTime() - startTime)/1000;
			    }
		    }
		    return nRetCode; 
        }
        return 0;
	}
}
