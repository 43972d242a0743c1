package com.cyririo.template.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyririo.template.modules.MusicBean;
import com.cyririo.template.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NewMusicService extends Service {

    public static final String TOTALTIME = "totaltime";
    public static final String CURTIME = "curtime";
    public static final String ISPLAYING = "isplay";
    public static final String NAME = "name";
    public static final String POSITION = "position";
    public static final String MFILTER = "broadcast.intent.action.text";

    private MediaPlayer player;
    private int curPage;
    private List<MusicBean.Musiclist> submusicList;
    private List<MusicBean> musicList;
    private int playPosition;
    private String localFile;
    private boolean isfirst = true;
    private Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        return new MBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localFile = getExternalCacheDir().getAbsolutePath() + "/";
        getMusicList();
        Log.d("musiclist", String.valueOf(submusicList.size()));
        player = new MediaPlayer();
        if (submusicList.size() != 0 && !isfirst) {
            startPlay(curPage);
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(!isfirst) {
                    player.reset();
                    curPage = curPage == submusicList.size() - 1 ? (curPage + 1) % (submusicList.size()) : curPage + 1;
                    startPlay(curPage);
                }
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player.start();
                mSendBroadCast(TOTALTIME, player.getDuration());
                mSendBroadCast(ISPLAYING, player.isPlaying());
            }
        });
        // a track that fails to prepare stays stopped, and is not taken for a finished one
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;
            }
        });
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mSendBroadCast(CURTIME, player.getCurrentPosition());
            }
        }, 100, 1000);
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        player.release();
        super.onDestroy();
    }

    private void getMusicList() {
        submusicList = new ArrayList<MusicBean.Musiclist>();
        String fileStr = CommonUtils.readFile(localFile, "music_list_escn");
        musicList = JSONArray.parseArray(JSONObject.parseObject(fileStr).getString("data"), MusicBean.class);
        for (int i = 0; i < musicList.size(); i++) {
            List<MusicBean.Musiclist> tracks = musicList.get(i).getMusiclist();
            for (int j = 0; j < tracks.size(); j++) {
                tracks.get(j).setParentindex(i);
            }
            submusicList.addAll(tracks);
        }
    }

    public void startPlay(int curPage) {
        playPosition = curPage;
        mSendBroadCast(NAME, submusicList.get(curPage).getName());
        try {
            player.reset();
            player.setDataSource(submusicList.get(curPage).getUrl());
            player.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void playNext() {
        curPage = curPage == submusicList.size() - 1 ? (curPage + 1) % (submusicList.size()) : curPage + 1;
        Log.d("curpage", String.valueOf(curPage));
        player.reset();
        startPlay(curPage);
    }

    public void playPrevious() {
        curPage = curPage == 0 ? submusicList.size() - 1 : curPage - 1;
        Log.d("curpage", String.valueOf(curPage));
        player.reset();
        startPlay(curPage);
    }

    public void pause() {
        player.pause();
        mSendBroadCast(ISPLAYING, player.isPlaying());
    }

    public void restart() {
        player.start();
        mSendBroadCast(ISPLAYING, player.isPlaying());
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }


    private void mSendBroadCast(String key, String value) {
        Intent intent = new Intent(MFILTER);
        intent.putExtra(key, value);
        sendBroadcast(intent);
    }

    private void mSendBroadCast(String key, int value) {
        Intent intent = new Intent(MFILTER);
        intent.putExtra(key, value);
        sendBroadcast(intent);
    }

    private void mSendBroadCast(String key, boolean value) {
        Intent intent = new Intent(MFILTER);
        intent.putExtra(key, value);
        sendBroadcast(intent);
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public int getPlayPosition() {
        return isfirst() ? -1 : playPosition;
    }


    public void setIsfirst(boolean isfirst) {
        this.isfirst = isfirst;
    }

    public boolean isfirst() {
        return isfirst;
    }

    public class MBinder extends Binder {

        public NewMusicService getService() {
            return NewMusicService.this;
        }

        public MediaPlayer getPlayer() {
            return player;
        }
    }
}
