package com.cyririo.template.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.moegr.escn.R;
import com.cyririo.template.HomeFragmentActivity;
import com.cyririo.template.activity.SystemMsgActivity;
import com.cyririo.template.activity.ThreadMsgActivity;
import com.cyririo.template.utils.CommonJsonUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class NotificationService extends Service {

    private String mypost;
    private String pm;
    private Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(task, 0, 180000);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    AsyncHttpClient httpClient = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.put("token", HomeFragmentActivity.token);
                    params.put("gameid", "escn");
                    String url = "https://api.bbs.forum.example/index.php?m=user&c=userMsg&a=msgNume";
                    httpClient.post(url, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            System.out.println(statusCode);
                            if (statusCode == 200) {
                                String response;
                                try {
                                    response = new String(responseBody, "UTF-8");
                                    if (response.startsWith("\ufeff")) {
                                        response = response.substring(1);
                                    }
                                    String erron = CommonJsonUtil.getErron(response);
                                    if (erron.equals("0")) {//有返回值
                                        JSONObject jb = JSONObject.parseObject(response);
                                        mypost = jb.getJSONObject("data").getString("mypost");
                                        pm = jb.getJSONObject("data").getString("pm");
                                        if (mypost != null && !mypost.equals("0")) {
                                            HomeFragmentActivity.mypostInt = Integer.parseInt(mypost);
                                            CreatNotification(0, "您收到了新消息");
                                        }
                                        if (pm != null && !pm.equals("0")) {
                                            HomeFragmentActivity.pmInt = Integer.parseInt(pm);
                                            CreatNotification(1, "您收到了新消息");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        }
                    });


                    break;
            }
        }
    };


    @SuppressLint("NewApi")
    private void CreatNotification(int type, String tickerText) {
        NotificationManager nmManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            Notification notification = new Notification();
            notification.icon = R.mipmap.ic_launcher;
            notification.tickerText = tickerText;
            notification.when = System.currentTimeMillis();
            notification.vibrate = new long[]{0, 300, 500, 700};
            notification.defaults = Notification.DEFAULT_SOUND; // 声音默认
            Intent intent;
            if (type == 0) {
                intent = new Intent(this, ThreadMsgActivity.class);
            } else {
                intent = new Intent(this, SystemMsgActivity.class);
            }
            notification.contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
            nmManager.notify(type, notification);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            Intent intent;
            if (type == 0) {
                intent = new Intent(this, ThreadMsgActivity.class);
            } else {
                intent = new Intent(this, SystemMsgActivity.class);
            }
            PendingIntent pi = PendingIntent.getActivity(this,
                    0, intent, 0);
            Notification.Builder builder = new Notification.Builder(this)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{0, 300, 500, 700})
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentTitle("萌游姬").setContentText(tickerText)
                    .setTicker(tickerText).setContentIntent(pi)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setWhen(System.currentTimeMillis()).setOngoing(true);
            Notification notification = builder.getNotification(); // 4.1版本
            // JELLY_BEAN
            // 以下版本
            nmManager.notify(type, notification);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 获取一个Notification构造器
            Intent intent;
            if (type == 0) {
                intent = new Intent(this, ThreadMsgActivity.class);
            } else {
                intent = new Intent(this, SystemMsgActivity.class);
            }
            PendingIntent pi = PendingIntent.getActivity(this,
                    0, intent, 0);
            Notification notification = new Notification.Builder(this)
                    .setAutoCancel(true)
                    .setVibrate(new long[]{0, 300, 500, 700})
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentTitle("萌游姬")
                    .setTicker(tickerText)
                    .setContentText(tickerText)
                    .setContentIntent(pi)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setWhen(System.currentTimeMillis()).build();
            nmManager.notify(type, notification);
        }
    }
}
