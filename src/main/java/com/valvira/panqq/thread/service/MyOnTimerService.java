/*
 * Runs a one-second tick on the main thread's Handler while the service is started, advancing
 * timing counters in NetConfig and GloableParams and sending two kinds of broadcasts based on
 * them. onCreate builds the Runnable once, onStartCommand records startTime and arms the tick, and
 * onDestroy removes the pending tick to end the loop. onBind returns null, so the service is used
 * only in started form.
 */
package com.valvira.panqq.thread.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.NetConfig;

import java.util.Date;

public class MyOnTimerService extends Service {

    Handler handler;
    Runnable tickTask;
    /**
     * Read by MyOnTimerCastReceiver to compute how many seconds have passed, and reset on every
     * start command.
     */
    public static int startTime = 0;// 记录服务启动时间戳（秒）

    public void sendTimerBroadcast(String msg) {
        Intent broadcastIntent = new Intent("com.panqq.MyOnTimerBroadcastAction");// /定义intent
        broadcastIntent.putExtra("msg", msg);// 放入消息内容
        sendBroadcast(broadcastIntent);// 发出Broadcast
    }

    /**
     *
     * 方法体：发送状态广播
     **/
    public void sendModeBroadcast(int mode) {
        Intent broadcastIntent = new Intent(BaseApplication.getInstance().getNewUserLoginBroadcastAction());// /定义intent
        broadcastIntent.putExtra("mode", mode);
        BaseApplication.getInstance().sendBroadcast(broadcastIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        intent.getExtras();
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        tickTask = new Runnable() {
            @Override
            public void run() {

                // 定时增加这些计时变量
                NetConfig.heartbeatInterval++;
                NetConfig.reconnectDelay++;
                NetConfig.pingCount++;
                NetConfig.receiveOffset++;
                NetConfig.lastRecvTime++;
                GloableParams.n_MyOnTimerCount++;
                NetConfig.packetCount++;

                // 超过阈值时发送状态广播
                if (NetConfig.pingCount > 30 && NetConfig.localUdpPort > 10000) {
                    if (NetConfig.heartbeatInterval > 70) {
                        sendModeBroadcast(0);
                    } else {
                        sendModeBroadcast(2 + NetConfig.heartbeatInterval % 2);
                    }
                }

                // Reposting itself is what keeps the loop alive, and the next run is timed from
                // this point, not from the end of the tick.
                handler.postDelayed(this, 1 * 1000);// //每秒执行一次

                // 每10次发送一次定时广播
                if (GloableParams.n_MyOnTimerCount % 10 == 0) {
                    sendTimerBroadcast("msg");
                }

            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startTime = (int) (new Date().getTime() / 1000);// 当前时间（秒）

        // Clearing any pending tick first means repeated start commands leave a single loop
        // running instead of several.
        handler.removeCallbacks(tickTask);
        handler.postDelayed(tickTask, 1 * 1000);// //每秒执行一次
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tickTask);
        super.onDestroy();
    }
}
