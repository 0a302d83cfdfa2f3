/*
 * Activity that shows a live camera preview, takes one JPEG, scales it to a requested size and
 * writes it at a requested quality to a given path. It then shows the result and hands the path
 * back to the caller. Intent extras src, width, height and quality override the defaults. The
 * camera is opened 200 ms after onCreate or onResume and released in onPause. mIsPreview records
 * whether a preview is running and gates initCamera, takePicture and resetCamera. The buttons form
 * a cycle: shoot hides itself, a good shot shows save and delete, delete returns to the preview,
 * save returns RESULT_OK and cancel returns RESULT_CANCELED.
 */
package com.galnelia.knife;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnelia.utils.MyToast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CameraActivity extends Activity implements SurfaceHolder.Callback {
	private static String TAG = "MyCamera";

	private ImageView mImageView;
	
	private LinearLayout mSurLayout;
	private LinearLayout mImgLayout;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	/**
	 * True only between a successful startPreview and the next resetCamera.
	 */
	private boolean mIsPreview = false;
	
	// camera control
	private TextView mShootPic;
	private TextView mCancel;
	private TextView mSavePic;
	private TextView mDeletePic;
	
	/**
	 * Output path for the scaled JPEG; also returned to the caller under the extra "src".
	 */
	private String mTempPicSrc = null;
	
	/**
	 * Defaults of 320x240 pixels at JPEG quality 65, each replaced only when its extra is present.
	 */
	private int mPicWidth = 320;
	private int mPicHeight = 240;
	private int mPicQuality = 65;
	
	/**
	 * Static, so the double-click window is shared by every instance of this activity.
	 */
	private static long lastClickTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		
		// Only warns; the activity still opens and the shoot button checks storage again.
		if (!this.checkSDCard()) {
			this.showMsg("存储卡不存在");
		}
	
		Intent intent = this.getIntent();
		if (null != intent) {
			if (intent.hasExtra("src")) {
				this.mTempPicSrc = intent.getStringExtra("src");
			}
			
			// A missing or empty src falls back to the storage root plus camera_temp.jpg. With
			// storage unmounted getSDPath returns "", so the path becomes the bare name
			// camera_temp.jpg.
			if (this.mTempPicSrc == null || this.mTempPicSrc.length() <= 0) {
				this.mTempPicSrc = this.getSDPath() + "camera_temp.jpg";
			}
			
			if (intent.hasExtra("width")) {
				this.mPicWidth = intent.getIntExtra("width", this.mPicWidth);
			}
			
			if (intent.hasExtra("height")) {
				this.mPicHeight = intent.getIntExtra("height", this.mPicHeight);
			}
			
			if (intent.hasExtra("quality")) {
				this.mPicQuality = intent.getIntExtra("quality", this.mPicQuality);
			}
		}
		
		// Views and listeners must be bound before the delayed initCamera, which uses
		// mSurfaceHolder and mShootPic.
		this.setCameraPriview();
		this.setCamareControl();
		
		// Runs on the main thread 200 ms after onCreate returns, and enables shooting after the
		// first attempt to open the camera, whether or not it succeeded.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				initCamera();
				mShootPic.setEnabled(true);
			}
		}, 200);
	}
	
	@Override
	protected void onPause() {

		// Stops the preview, then frees the camera for other apps. If the camera never opened,
		// release throws on null, and the exception is caught and logged.
		try {
			this.resetCamera();
			this.mCamera.release();
			this.mCamera = null;
		} catch (Exception e) {
			Log.e(TAG, "onPause->" + e.getMessage());
		}
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The camera released in onPause is opened again, 200 ms later as in onCreate.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				initCamera();
			}
		}, 200);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	       super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * 数据暂存
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 设置相机预览布局
	 */
	private void setCameraPriview() {
		this.mImageView = (ImageView) findViewById(R.id.imgPriveiw);
		this.mSurLayout = (LinearLayout)findViewById(R.id.llSurfaceView);
		this.mImgLayout = (LinearLayout) findViewById(R.id.llImageView);
		this.mSurfaceView = (SurfaceView) this.findViewById(R.id.mSurfaceView);
		this.mSurfaceHolder = this.mSurfaceView.getHolder();
		
		this.mSurfaceHolder.addCallback(this);
        // Older Android versions require this surface type for a camera preview; newer ones set it
        // automatically.
        this.mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	/**
	 * 设置相机控制
	 */
	private void setCamareControl() {
		this.mShootPic = (TextView) findViewById(R.id.tvShoot);
		this.mSavePic= (TextView) findViewById(R.id.tvSave);
		this.mDeletePic = (TextView)findViewById(R.id.tvDelete);
		this.mCancel = (TextView) findViewById(R.id.tvCancel);
		
		// All four buttons share one listener, which picks the action by view id.
		this.mShootPic.setOnClickListener(mControlCameraClickListener);
		this.mSavePic.setOnClickListener(mControlCameraClickListener);
		this.mDeletePic.setOnClickListener(mControlCameraClickListener);
		this.mCancel.setOnClickListener(mControlCameraClickListener);
	}
	
	/**
	 * 初始化相机(打开并开启预览)
	 */
	private void initCamera() {
		// Opens the camera only when no preview runs and none is held; on an open failure mCamera
		// stays null and the next block is skipped.
		if (!this.mIsPreview) {
			try {
				if (null == this.mCamera) {
					this.mCamera = Camera.open();
				}
			} catch (Exception e) {
				Log.e(TAG, "initCamera->open->" + e.getMessage());
			}
		}
		
		if (this.mCamera != null && !this.mIsPreview) {
			try {
				Log.i(TAG, "initCamera->inside the camera");
				
				this.mCamera.setPreviewDisplay(this.mSurfaceHolder);
				
				Camera.Parameters parameters = this.mCamera.getParameters();
				// Pictures are delivered as JPEG bytes to jpegCallback.
				parameters.setPictureFormat(PixelFormat.JPEG);
				
				this.mCamera.setParameters(parameters);
				this.mCamera.setPreviewDisplay(this.mSurfaceHolder);
				this.mCamera.startPreview();
				
				this.mIsPreview = true;
				Log.i(TAG, "initCamera->startPreview");	
			} catch (Exception e) {
				// Releasing and nulling here lets the next initCamera call open the camera afresh.
				this.mCamera.release();
				this.mCamera = null;
				Log.e(TAG, "initCamera->startPreview->" + e.getMessage());
			}
		}
	}
	
	private void takePicture() {
		if (this.mCamera != null && this.mIsPreview) {
			// Only jpegCallback does work; the shutter and raw callbacks are empty. With no
			// running preview the call does nothing.
			this.mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	}
	
	private void resetCamera() {
		if (this.mCamera != null && this.mIsPreview) {
			this.mCamera.stopPreview();
			Log.i(TAG, "resetCamera->stopPreview");		
			this.mIsPreview = false;
		}
	}
	
    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
        }
    };
 
    private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] _data, Camera _camera) {
        }
    };
 
    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
			try {				
				// With null or empty data nothing on screen changes.
				if (data != null && data.length > 0) {
					Log.i(TAG, "准备获取照片");
					Bitmap bm = null;
					try {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						// RGB_565 uses 2 bytes per pixel instead of 4, which halves the decoded
						// bitmap's memory.
						opt.inPreferredConfig = Bitmap.Config.RGB_565; //以RGB_565解码
						opt.inPurgeable = true;
						opt.inInputShareable = true;
						
						bm = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
						// Scales to exactly mPicWidth by mPicHeight regardless of aspect ratio: a
						// 2592x1944 capture becomes 320x240 by default, and any other ratio is
						// stretched.
						bm = Bitmap.createScaledBitmap(bm, mPicWidth, mPicHeight, true);
						Log.i(TAG, "Bitmap对象创建完成");
						
						File myCaptureFile = new File(mTempPicSrc);
						Log.i(TAG, "File对象创建完成");
						
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
						try {
							bm.compress(Bitmap.CompressFormat.JPEG, mPicQuality, bos);
							bos.flush();
						} finally {
							// Closing in finally frees the file even if compress throws.
							bos.close();
						}
						Log.i(TAG, "BufferedOutputStream对象创建完成");
						mImageView.setImageBitmap(bm);
						Log.i(TAG, "ImageView预览完成");
						
						// The camera stops its preview after takePicture, so resetCamera clears
						// mIsPreview and initCamera restarts the preview behind the image view,
						// ready for the next shot.
						resetCamera();
						initCamera();

						// Swaps the live preview for the captured image and offers save and
						// delete.
						mSurLayout.setVisibility(View.INVISIBLE);
						mImgLayout.setVisibility(View.VISIBLE);
						
						mSavePic.setVisibility(View.VISIBLE);
						mDeletePic.setVisibility(View.VISIBLE);
					} catch (Exception ex) {
						Log.e(TAG, "onPictureTaken->" + ex.getMessage());
						// The shot is lost: the preview is started again for another one.
						resetCamera();
						initCamera();
						// The shoot button was hidden at click time, so it is shown again here.
						mShootPic.setVisibility(View.VISIBLE);
						showMsg("拍照失败");
					}
				}
			} finally {
				Log.i(TAG, "完成获取照片");
			}
        }
    };
    
	private final View.OnClickListener mControlCameraClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A click within 800 ms of the last accepted click is ignored.
			if (!isFastDoubleClick()) {
				int clickID = v.getId();
				if (mShootPic.getId() == clickID) {
					try {
						if (checkSDCard()) {
							// Stays hidden after the shot; the delete button or a failed shot shows it again.
							mShootPic.setVisibility(View.INVISIBLE);
							takePicture();
						} else {
							showMsg("存储卡不存在");
						}
					} catch (Exception e) {
						Log.e(TAG, "mControlCameraClickListener->mShootPic->" + e.getMessage());
					}				
				} else if (mSavePic.getId() == clickID) {
					Intent it = new Intent();
					// The path goes back under the same "src" key a caller can pass in.
					it.putExtra("src", mTempPicSrc);
					
					setResult(RESULT_OK, it);
					
					finish();
				} else if (mDeletePic.getId() == clickID) {
					// Only the views change back; the file stays on disk until the next shot
					// overwrites it.
					mSurLayout.setVisibility(View.VISIBLE);
					mImgLayout.setVisibility(View.INVISIBLE);
					
					mShootPic.setVisibility(View.VISIBLE);
					mSavePic.setVisibility(View.INVISIBLE);
					mDeletePic.setVisibility(View.INVISIBLE);
				} else if (mCancel.getId() == clickID) {
					setResult(RESULT_CANCELED);
					
					finish();
				}
			}
		}
	};
	
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Stops the preview but keeps the camera; it is released in onPause.
		this.resetCamera();
	}
	
	private void showMsg(String msg) {
		MyToast.cs(this, msg);
	}
	
    private boolean checkSDCard() {
        // Only a mounted, writable card counts; read-only media returns false.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        } else {
            return true;
        }
    }
 
	/**
	 * Returns the storage root with a trailing slash, or "" when no card is mounted.
	 */
	private String getSDPath(){ 
	    File sdDir = null; 
	    boolean sdCardExist = checkSDCard();
	    if(sdCardExist) { 
	        sdDir = Environment.getExternalStorageDirectory();//获取根目录 
	        return sdDir.getPath() + "/";
	    }
	    
	    return "";
	}
	
	// 800毫秒内的重复点击视为快速双击
	private static boolean isFastDoubleClick() {
	    long time = System.currentTimeMillis();
	    long timeD = time - lastClickTime;
	    // Last accepted click at 1000 ms and a new one at 1500 ms gives 500, which is fast, and
	    // lastClickTime stays 1000. A difference of 0 or less, such as after a clock change,
	    // counts as a normal click.
	    if ( 0 < timeD && timeD < 800) {
	        return true;
	    }     
	    lastClickTime = time;
	    return false;
	}
}
