package com.cyririo.template.receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.cyririo.template.utils.NetUtils;

public class NetState extends BroadcastReceiver {
    private AlertDialog.Builder ab;
    private AlertDialog dialog;
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("NetState Start");
        if(ab==null){
            ab=new AlertDialog.Builder(context);
            ab.setMessage("网络连接断开，请检查网络");
            ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            if(dialog==null){
                dialog = ab.create();
            }
        }

        boolean isCon = NetUtils.isNetworkConnected(context);

        if (!isCon) {
            if(!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

}
