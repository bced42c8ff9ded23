/*
 * Plays one video full screen on a SurfaceView and ends with a result that reaches the caller's
 * onActivityResult under REQUEST_CODE. startActivityMediaPlayerForResult packs the choice of
 * source into the intent. onCreate wires the MediaPlayer and prepares it asynchronously; the
 * prepared, completion and error callbacks then drive start and finish. The player is released
 * only in onDestroy.
 */
package org.egret.hdw.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The video player screen, started for a result: RESULT_OK when the video has played to its end,
 * RESULT_CANCELED when it cannot be played.
 */
public class HdwMediaPlayerActivity extends Activity {
	public static final int REQUEST_CODE = 100;
	private static final String TYPE = "type";
	private static final String FILE_PATH = "filePath";
	// type 0: the video bundled in the app's assets; type 1: the file at filePath
	private static final String ASSETS_VIDEO = "guide_tw.mp4";
	private MediaPlayer mediaPlayer;

	public static void startActivityMediaPlayerForResult(Activity activity, int type, String filePath) {
		Intent intent = new Intent(activity, HdwMediaPlayerActivity.class);
		intent.putExtra(TYPE, type);
		intent.putExtra(FILE_PATH, filePath);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView surfaceView = new SurfaceView(this);
		setContentView(surfaceView);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(MediaPlayer::start);
		mediaPlayer.setOnCompletionListener(player -> finishWithResult(RESULT_OK));
		// finishWithResult returns true, which tells MediaPlayer the error is handled. The
		// completion callback then does not also run and replace RESULT_CANCELED with RESULT_OK.
		mediaPlayer.setOnErrorListener((player, what, extra) -> finishWithResult(RESULT_CANCELED));
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// The surface may be created before or after preparation ends; attaching it
				// whenever it is created gives the player somewhere to draw.
				mediaPlayer.setDisplay(holder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
		try {
			// A missing type extra reads as 0, so the bundled asset plays.
			if (getIntent().getIntExtra(TYPE, 0) == 0) {
				AssetFileDescriptor video = getAssets().openFd(ASSETS_VIDEO);
				mediaPlayer.setDataSource(video.getFileDescriptor(), video.getStartOffset(), video.getLength());
				// MediaPlayer keeps its own hold on the descriptor, so closing it right after
				// setDataSource is allowed.
				video.close();
			} else {
				mediaPlayer.setDataSource(getIntent().getStringExtra(FILE_PATH));
			}
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			finishWithResult(RESULT_CANCELED);
		}
	}

	private boolean finishWithResult(int resultCode) {
		setResult(resultCode);
		finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.release();
	}
}
