/*
 * Decodes QR codes from the live camera preview. The first frame that decodes is returned as the
 * "result" extra with RESULT_OK, and the activity finishes. The camera is opened in onResume and
 * released in onPause, while the surface holder arrives through SurfaceHolder.Callback. Whichever
 * of the two becomes ready second starts the preview.
 */
package com.tellevel.iframily.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.tellevel.iframily.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.AppManager;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;

/**
 * 扫描二维码，结果以"result"返回
 *
 */
@ContentView(R.layout.scan_capture)
public class ScanCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	@ViewInject(R.id.preview_view)
	SurfaceView preview;

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * One reader for every frame; the finally block resets it between attempts.
	 */
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopened on every resume, because onPause always releases it.
		camera = Camera.open();
		camera.setPreviewCallback(this);
		// Holder is non-null when the surface outlived the pause; otherwise surfaceCreated starts
		// the preview.
		if (holder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// The callback is cleared before stop and release so no frame reaches a released camera.
		// Nulling the field keeps surfaceCreated from starting a preview on it.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
		super.onPause();
	}

	/**
	 * If setPreviewDisplay throws, only the trace is printed and no preview starts.
	 */
	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Cleared so a later onResume waits for surfaceCreated instead of using a dead surface.
		holder = null;
	}

	/**解码每一帧预览(NV21)*/
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// NV21 frames start with a full width×height luminance plane, so the whole frame is read
		// uncropped and unmirrored.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		Result result;
		try {
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// A frame with no readable code is skipped, and the next frame tries again.
			return;
		} finally {
			reader.reset();
		}
		Intent intent = new Intent();
		intent.putExtra("result", result.getText());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**返回*/
	@OnClick(R.id.button_back)
	public void scanBack(View v) {
		finish();
	}
}
