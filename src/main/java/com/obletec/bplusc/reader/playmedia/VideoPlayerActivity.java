/*
 * Shows one video full screen: a VideoView fills the window, gets playback controls, and plays the
 * address passed under URL_TAG as soon as the activity is created.
 */
package com.obletec.bplusc.reader.playmedia;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obletec.bplusc.app.CMActivity;

/**
 * 应用内的视频播放器：全屏播放 URL_TAG 给出的地址
 */
public class VideoPlayerActivity extends CMActivity {

	/**
	 * Extra key that PlayVideo writes the address under and onCreate reads it back from.
	 */
	static final String URL_TAG = "URL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView video = new VideoView(this);
		setContentView(video);
		video.setMediaController(new MediaController(this));
		video.setVideoURI(Uri.parse(getIntent().getStringExtra(URL_TAG)));
		video.start();
	}
}
