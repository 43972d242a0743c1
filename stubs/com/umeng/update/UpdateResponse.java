package com.umeng.update;

/** Stand-in for Umeng's update answer (see UmengUpdateAgent); the app only passes it on. */
public class UpdateResponse {
}
