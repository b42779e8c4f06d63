/*
 * Plays the local video file whose path arrives in the "path" intent extra, in a VideoView with
 * standard media controls. It binds the view and initializes the shared image loader before it
 * starts playback.
 */
package com.obvivio.cn.app;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvivio.cn.app.component.BaseAppCompatActivity;

public class VideoPlayerActivity extends BaseAppCompatActivity {
	// View
  @BindView(R.id.vv_video) public VideoView vv_video;

  // Temp
	public VideoPlayerActivity self;
	public ImageLoader imageloader;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    self = this;
    setControl();
  }

	private void setControl () {
    setContentView(R.layout.activity_video_player);
    ButterKnife.bind(this);

    imageloader = ImageLoader.getInstance();
    imageloader.init(ImageLoaderConfiguration.createDefault(this));

    String path = getIntent().getStringExtra("path");
    // MediaController adds the play, pause and seek controls. start marks the video to begin
    // playing as soon as VideoView has prepared the path.
    vv_video.setMediaController(new MediaController(this));
    vv_video.setVideoPath(path);
    vv_video.start();
	}

}
