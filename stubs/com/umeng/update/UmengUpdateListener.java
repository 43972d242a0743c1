package com.umeng.update;

/** Stand-in for Umeng's update listener (see UmengUpdateAgent): told the status of an update check. */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
