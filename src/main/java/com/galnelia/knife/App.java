/*
 * Application subclass that prepares the app before any screen runs. onCreate stores itself in a
 * static field, creates the storage directories and copies the bundled database files out of the
 * assets when they are absent. It then initialises settings and the crash handler, and configures
 * the shared image loader. The static accessors getInstance, getAppContext and getVersion all read
 * the stored instance, so they work only after onCreate. Storage paths are fixed when the class
 * loads, built from the external storage path, the app name and subfolders.
 */
package com.galnelia.knife;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galnelia.knife.exception.CrashHandler;
import com.galnelia.knife.settings.Settings;
import com.galnelia.knife.util.DBHelper;
import com.galnelia.utils.MyDevice;
import com.galnelia.utils.MyFile;
import com.galnelia.utils.MyResources;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class App extends Application {
	
	public static final String VERSION_GENERAL = "General";
	public static final String VERSION_XAM = "XAM";
	
	/**
	 * Set in onCreate; until then getInstance returns null, and getAppContext and getVersion throw
	 * NullPointerException.
	 */
	private static App myApp = null;
	
	public static final boolean IS_TEST = false;
	
	public static int LIST_DIALOG_MIN_VERSION = 23;

	public static final String APP_NAME = "Knife";
	public static String VERSION_NAME = VERSION_GENERAL;
	
	public static final int PHOTO_QUALITY = 75;
	
	/**
	 * Evaluated once at class load, and joined by plain concatenation, so the storage path must
	 * end in a separator for the folders to nest.
	 */
	public static final String PATH_ROOT = MyDevice.getExStoragePath() + "GalneLia/" + APP_NAME + "/";
	public static final String PATH_PHOTO = PATH_ROOT + "photo/";										//照片路径
	public static final String PATH_TEMP = PATH_ROOT + "temp/";											//临时图片存入路径
	public static final String PHOTO_TEMP = PATH_TEMP + "temp.jpg";										//临时图片存储地址
	
	public static final String PHOTO_ZJ = PATH_TEMP + "photo_1.jpg";
	public static final String PHOTO_XC = PATH_TEMP + "photo_2.jpg";
	public static final String PHOTO_WP = PATH_TEMP + "photo_3.jpg";
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before initDatabase, which calls getAppContext and so dereferences myApp.
		myApp = this;
		// Directories are created before the database copy and before the image loader uses
		// PATH_TEMP for its disk cache.
		initAppDir();
		initDatabase();
		
		// Runs after the database files are in place.
		Settings.initSettings();

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
	
		this.initLoaderImage();
	}
	
	/**
	 * Sets the loader's defaults: the card drawable while loading and no_photo for an empty URI or
	 * a failure, with EXIF orientation applied.
	 */
	private void initLoaderImage() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.card)
				.showImageForEmptyUri(R.drawable.no_photo)
				.showImageOnFail(R.drawable.no_photo)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.build();
		
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
				App.PATH_TEMP);
		
		// Three loader threads run at priority 3 (NORM_PRIORITY - 2) and take tasks first in,
		// first out; cached files are named by an MD5 of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(960, 800)
				.threadPoolSize(3)//线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) //缓存大小 
				.memoryCacheSize(2 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.memoryCacheSizePercentage(13) 
				.diskCache(new UnlimitedDiskCache(cacheDir))//缓存路径 
				.diskCacheSize(100 * 1024 * 1024)
				.diskCacheFileCount(100)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())//缓存文件命名 
				.imageDownloader(new BaseImageDownloader(getApplicationContext(), 10 * 1000, 30 * 1000)) //连接超时，读取超时
				.defaultDisplayImageOptions(options)
				.writeDebugLogs()
				.build();//开始构建 
		// Must run before any image is displayed through ImageLoader; it is done once, here.
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * 获取App实例
	 * 
	 * @return App实例
	 */
	public static App getInstance() {
		return myApp;
	}
	
	/**
	 * 获取上下文
	 * 
	 * @return App上下文
	 */
	public static Context getAppContext() {
		return myApp.getApplicationContext();
	}
	
	/**
	 * 获取App的版本名称
	 * 
	 * @return App版本名称
	 */
	public static String getVersion() {
		// Stays empty if the package lookup fails, so callers get "" rather than null in that
		// case.
		String version = "";
		try {
			PackageManager packageManager = myApp.getApplicationContext().getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(myApp.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * 初始化App相关目录
	 */
	private void initAppDir() {
		// Each directory is created only when missing, parent first, so this is cheap on later
		// launches.
		if (!MyFile.isExistPath(PATH_ROOT)) {
			MyFile.createDirectory(PATH_ROOT);
		}
		
		if (!MyFile.isExistPath(PATH_PHOTO)) {
			MyFile.createDirectory(PATH_PHOTO);
		}
		
		if (!MyFile.isExistPath(PATH_TEMP)) {
			MyFile.createDirectory(PATH_TEMP);
		}
	}
	
	/**
	 * 初始化数据库
	 */
	private void initDatabase() {
		// The database folder must exist before any file is copied into it.
		if (!MyFile.isExistPath(DBHelper.DB_DIR)) {
			MyFile.createDirectory(DBHelper.DB_DIR);
		}
		
		// Each of the four database files is copied only when absent, so data already on the
		// device is kept. All copies share one try, so an IOException on knife.db3 skips log.db3,
		// dic.db3 and area_v1.db3 for this launch.
		try {
			if (!MyFile.isExistFile(DBHelper.DB_DIR + "knife.db3")) {
				MyResources.copyAssets(getAppContext(), "knife.db3", DBHelper.DB_DIR);
			}
			
			if (!MyFile.isExistFile(DBHelper.DB_DIR + "log.db3")) {
				MyResources.copyAssets(getAppContext(), "log.db3", DBHelper.DB_DIR);
			}
			
			if (!MyFile.isExistFile(DBHelper.DB_DIR + "dic.db3")) {
				MyResources.copyAssets(getAppContext(), "dic.db3", DBHelper.DB_DIR);
			}
			
			if (!MyFile.isExistFile(DBHelper.DB_DIR + "area_v1.db3")) {
				MyResources.copyAssets(getAppContext(), "area_v1.db3", DBHelper.DB_DIR);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
