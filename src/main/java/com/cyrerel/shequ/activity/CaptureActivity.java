/*
 * Opens the back camera once the preview surface exists and passes one preview frame at a time to
 * a worker thread. The worker turns the frame's luminance bytes upright and decodes them with a
 * ZXing MultiFormatReader. It reports through handler: a read code ends the screen with that code
 * as the result, and a miss arms the one-shot callback for one more frame. Destroying the surface
 * releases the camera, which stops any further requests.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫一扫：decodes the camera's preview frames and returns the first code read as extra "code".
 * Without a camera the screen stays empty.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private LinearLayout iv_backs;
	private TextView tv_xiaoqu, tv_jiaofei;
	private ImageView iv_jiaofei;
	private SurfaceView preview_view;
	private Camera camera;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxingscan);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		tv_xiaoqu.setText("扫一扫");
		tv_jiaofei.setVisibility(View.GONE);
		iv_jiaofei.setVisibility(View.GONE);
		iv_backs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		preview_view.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() returns null on a device without a back-facing camera; the call on the
			// next line then throws and lands in the same catch.
			camera = Camera.open();
			// This turns only what is shown on screen; the frame bytes stay landscape, so
			// onPreviewFrame has to rotate them itself.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// No camera, or it is busy: nothing to scan
			releaseCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * One frame at a time is decoded off the main thread; a frame without a code asks for the
	 * next one.
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		final Camera.Size size = camera.getParameters().getPreviewSize();
		new Thread(new Runnable() {
			public void run() {
				int width = size.width, height = size.height;
				// The sensor is landscape and the screen portrait: turn the luminance plane a
				// quarter so codes held across the screen lie across the frame.
				byte[] rotated = new byte[width * height];
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						// Source pixel (x, y) of a width-by-height plane goes to row x, column
						// height-1-y of a height-wide image, which is a clockwise quarter turn.
						// With width 4 and height 2, (0,0) lands at index 1 and (3,1) at index 6.
						// Only the first width*height bytes, the luminance plane, are read.
						rotated[x * height + height - y - 1] = data[x + y * width];
					}
				}
				// Data width and height are swapped to match the rotated buffer, and the crop
				// covers the whole image.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated,
						height, width, 0, 0, height, width, false);
				Message msg = handler.obtainMessage();
				try {
					msg.obj = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
					msg.what = 0;
				} catch (ReaderException e) {
					msg.what = 1;
				} finally {
					reader.reset();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent intent = new Intent();
				intent.putExtra("code", msg.obj.toString());
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 1:
				// After surfaceDestroyed the camera is null, so a miss that arrives late asks for
				// no frame.
				if (camera != null) {
					camera.setOneShotPreviewCallback(CaptureActivity.this);
				}
				break;
			}
		};
	};
}
