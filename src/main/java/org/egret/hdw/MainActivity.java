/*
 * Hosts an Egret native game runtime in a portrait, full-screen activity and bridges it to GDSDK
 * (start, login, payment, events), the IronSourceUtil rewarded-video helper and Android system
 * features. Once GDSDK has started, the init API is requested. Its JSON supplies the game url and
 * an optional zip pack. The pack is tried from each CDN in turn, checked against an MD5 response
 * header, unzipped, and set as the engine's preload path before initialize() starts the engine.
 * The game then talks back through the J2N interface: each event is handled, often passed to the
 * SDK, and answered on N2J with the same JSON object plus a status. Fields such as url, the role
 * and server values, the download streams, downloadRunnable and handler are shared between the UI
 * thread, OkHttp callbacks and worker threads.
 */
package org.egret.hdw;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.gd.sdk.GDSDK;
import com.gd.sdk.dto.Server;
import com.gd.sdk.dto.User;
import com.gd.sdk.listener.GamedreamerCheckServerListener;
import com.gd.sdk.listener.GamedreamerCommentListener;
import com.gd.sdk.listener.GamedreamerInvitationRewardsListener;
import com.gd.sdk.listener.GamedreamerInviteLinkListener;
import com.gd.sdk.listener.GamedreamerLoginListener;
import com.gd.sdk.listener.GamedreamerMemberListener;
import com.gd.sdk.listener.GamedreamerPayListener;
import com.gd.sdk.listener.GamedreamerStartListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.hdw.activity.HdwMediaPlayerActivity;
import org.egret.hdw.activity.HdwWebViewActivity;
import org.egret.hdw.dto.HdwEquipmentInfo;
import org.egret.hdw.view.HdwFileDialogView;
import org.egret.hdw.view.HdwLoadingDialogView;
import org.egret.hdw.view.HdwPermissionDialogView;
import org.egret.hdw.view.HdwRepairDialogView;
import org.egret.hdw.view.HdwSettingPermissionDialogView;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the engine instance, the loading views and every bridge handler. Background work (OkHttp
 * callbacks, download threads) reaches the views through runOnUiThread, View.post or a main-looper
 * Handler.
 */
public class MainActivity extends Activity {
    private final String TAG = "MainActivity";
	private final static String ZIPURL = "zipurl";
	/**
	 * Chooser title used by shareText; it is stored as Unicode escapes.
	 */
	private  final String  SHARE_TITLE = "\u54bb\u54bb\u6d77\u5cf6\u738b\uff0c\u7121\u9650\u62bd\u5361\uff01";

	public static final String appState = "state";
	public static final String appError = "error";
	public static final String stateEngineStarted = "starting";
	public static final String stateEngineRunning = "running";
	public static final String errorJSLoadFailed = "start";
	public static final String errorIndexLoadFailed = "load";
	public static final String errorJSCorrupted = "stopRunning";

	/**
	 * Game entry url taken from the init response. Null means there is no usable url, which makes
	 * the reload dialog repeat the init request instead of restarting the engine. initialize()
	 * also sets it back to null when the engine refuses to start.
	 */
	private String url;
	/**
	 * Status string from the init response; it is echoed back to the game in the reply to the J2N
	 * init event.
	 */
	private String status;
	/**
	 * Session, token, server and role values captured from login, server check and role events.
	 * showWebView concatenates them into the web page payload, where an unset field appears as the
	 * text null.
	 */
	private String roleId;
	private String roleName;
	private String serverCode;
	private String serverName;
	private String sessionid;
	private String token;

	private RelativeLayout rl_content;
	private ImageView id_loading_image;
	private TextView id_loading_text;
	private ProgressBar id_loading_progress;
	private LinearLayout id_loading_lin;
	private EgretNativeAndroid nativeAndroid;
	/**
	 * cdnList holds the CDN base addresses from the init response. newCdnList holds each base with
	 * packZipUrl appended and is the list startDownload tries in order.
	 */
	private List<String> cdnList;
	private List<String> newCdnList;
	/**
	 * Hidden until the first CDN attempt fails. It opens showRepairDialog and is hidden again when
	 * the game sends its login event.
	 */
	private Button id_repair;
	/**
	 * Starts false and is set true by every initialize() run, then cleared once the loading_begin
	 * event is sent. That event therefore fires at most once per engine initialization and not on
	 * the very first init request. isOverHalfTime gates the loading_overhalf event in the same
	 * way.
	 */
	private boolean isBeginOneTime;
	private boolean isOverHalfTime;
	/**
	 * Relative path of the zip pack from zipConfig. After a full unzip it is stored in the ZIPURL
	 * preferences, and an equal value on a later init response skips the download.
	 */
	private String packZipUrl;
	/**
	 * Sent as the version query parameter of the init request and as appVersionNum in the
	 * doJsReady reply.
	 */
	private static final String petitionVersion = "1000000";
	private static final String formalVersion = "1001007";
	/**
	 * Base address of the init request; requestFormalUrlApi adds all of its query parameters to
	 * it.
	 */
	private String initApiUrl = "https://api.example/pack/init/";
	private String backupInitApiUrl = "https://api-backup.example/pack/init/";
	/**
	 * Prefix joined directly with the game's video path in jqLoadGameVideo to form mp4DownloadUrl.
	 */
	private String  downloadUrl = "https://cdn.example";
	private FrameLayout rootLayout = null;
	private String mp4DownloadUrl ="";
	/**
	 * App files directory with a trailing slash. It is the root of both the unzipped pack and the
	 * mp4/ folder, and it is the engine's preloadPath once a pack is in place.
	 */
	private String zipPath = "";
	/**
	 * zipPath plus the directory derived from url by getFileDirByUrl. startDownload sets it;
	 * repair and cache clearing delete it before downloading again.
	 */
	private String repairZipPath = "";
	/**
	 * Mirror of the current CDN download's stream and connection. Keeping them here lets the
	 * repair dialog close them from the UI thread, which makes the worker's blocking read fail and
	 * lets it stop.
	 */
	InputStream inputStream = null;
	FileOutputStream outputStream = null;
	HttpURLConnection connection = null;
	/**
	 * Identity of the download that is currently wanted. A worker that finds this no longer equal
	 * to itself abandons its work. It is volatile so the worker sees the repair dialog's change
	 * without extra locking.
	 */
	private volatile Runnable downloadRunnable;
	/**
	 * Path of the mp4 handed to HdwMediaPlayerActivity; downloadMp4Url sets it to mp4/guide_tw.mp4
	 * under zipPath.
	 */
	private String filePath = "";
	/**
	 * Replaced by each jqPlayGameVideo and jqLoadGameVideo event. Message codes: 10 and 11 mean
	 * download success and failure, 1000 and 1001 mean playback success and failure, 1 and 0 mean
	 * image save success and failure.
	 */
	private  Handler handler;
	/**
	 * 0 after a successful or already present download and 1 after a failed one. playMp4 reads it
	 * only when videoSource is 1.
	 */
	private int videoWriteState;
	/**
	 * 0 when the game asked for the bundled video path and 1 when the video is downloaded; playMp4
	 * branches on it.
	 */
	private int videoSource;
	private Bitmap base64Bitmap;

	/**
	 * Builds the loading views and the engine, then configures it. The init request and bridge
	 * registration wait for GDSDK's start success callback, so nothing is requested before the SDK
	 * reports ready.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		rl_content = findViewById(R.id.content);

		id_loading_image = findViewById(R.id.id_loading_image);
		id_loading_text = findViewById(R.id.id_loading_text);
		id_loading_progress = findViewById(R.id.id_loading_progress);
		id_loading_lin = findViewById(R.id.id_loading_lin);
		id_repair = findViewById(R.id.id_repair);
		nativeAndroid = new EgretNativeAndroid(this);

		cdnList = new ArrayList<String>();
		newCdnList = new ArrayList<String>();
		// The trailing slash matters because later paths are built by plain concatenation, for
		// example zipPath + "mp4/".
		zipPath = getFilesDir().getAbsolutePath() + "/";


		// From API 28 the window may draw into short-edge display cutouts. The LAYOUT_STABLE and
		// LAYOUT_FULLSCREEN flags extend content behind the status bar, matching the engine's
		// useCutout and immersiveMode settings set below.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		getWindow().setAttributes(lp);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		// Returning here leaves only the static layout. The SDK start, the repair button listener
		// and the rewarded-video init below are all skipped.
		if (!nativeAndroid.checkGlEsVersion()) {
			Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
			return;
		}

		// check config
		nativeAndroid.config.useCutout = true;
		// Every engine config value must be set before nativeAndroid.initialize runs inside
		// initialize(); preloadPath is the one value added later, and only when a pack is ready.
		nativeAndroid.config.immersiveMode = true;
		nativeAndroid.config.showFPS = false;
		nativeAndroid.config.fpsLogTime = 30;
		nativeAndroid.config.disableNativeRender = true;
		nativeAndroid.config.clearCache = false;
		nativeAndroid.config.loadingTimeout = 0;
        // On success the loading image is shown, the init request is queued and the bridge
        // interfaces are registered, in that order. onExit ends the whole process.
        GDSDK.gamedreamerStart(MainActivity.this, new GamedreamerStartListener() {
			@Override
			public void onSuccess() {
				Log.i(TAG, "onSuccess: ");
				showView();
				requestFormalUrlApi();
				setExternalInterfaces();
			}

			@Override
			public void onExit() {
				System.exit(0);
			}
		});

        id_repair.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the repair dialog, which pauses the engine until the player answers.
				showRepairDialog();
			}
		});
		/*
		start iron source SDK for rewarded video.
		 */
		IronSourceUtil.initIronSourceSDK(this);
	}

	/**
	 * Builds a GET to initApiUrl carrying device details and a fresh session id; OkHttp handles
	 * the reply on its own thread. Network failure, a non-success code or unparsable JSON shows
	 * the reload dialog. A response without zipConfig starts the engine straight from url. A
	 * zipPackUrl equal to the cached one reuses the unzipped files. Any other pack fills the CDN
	 * lists and starts the download.
	 */
	private void requestFormalUrlApi() {
		OkHttpClient client = new OkHttpClient();
		// The network type is sent as the fixed value none here, and fastjson serialises the whole
		// object into a single equipmentInfo query parameter.
		HdwEquipmentInfo equipmentInfo = new HdwEquipmentInfo();

		String release = Build.VERSION.RELEASE;
		String model = Build.MODEL;
		String brand = Build.BRAND;
		String os = "android";
		String hardware = Build.HARDWARE;
		String ram = getRam();
		int heightPixels = getHeightPixels();
		int widthPixels = getWidthPixels();

		equipmentInfo.setOs(os);
		equipmentInfo.setOsVersion(release);
		equipmentInfo.setEquipmentModel(model);
		equipmentInfo.setEquipmentBrand(brand);
		equipmentInfo.setCpuType(hardware);
		equipmentInfo.setRam(ram);
		equipmentInfo.setNetWorkType("none");
		equipmentInfo.setScreenWidth(widthPixels);
		equipmentInfo.setScreenHeight(heightPixels);

		String equipmentInfoJson = JSON.toJSONString(equipmentInfo);
		// ANDROID_ID is read through Settings.System.getString using the Secure key name.
		String deviceId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		Request.Builder builder = new Request.Builder();
		HttpUrl.Builder httpBuilder = HttpUrl.parse(initApiUrl).newBuilder();
		// Random UUID in upper case with its dashes removed, giving 32 hex characters; for example
		// 123e4567-e89b-... becomes 123E4567E89B....
		String session = UUID.randomUUID().toString().toUpperCase().replace("-", "");

		httpBuilder.addQueryParameter("packageName", "com.Islandking.jingqi");
		httpBuilder.addQueryParameter("session0", session);
		httpBuilder.addQueryParameter("version", petitionVersion);
		httpBuilder.addQueryParameter("mode", "");
		httpBuilder.addQueryParameter("language", "");
		httpBuilder.addQueryParameter("platform", "android");
		// Language and country joined with an underscore, for example zh_TW; the doJsReady reply
		// joins the same values with a hyphen.
		httpBuilder.addQueryParameter("sysLanguage", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
		httpBuilder.addQueryParameter("userLanguage", "");
		httpBuilder.addQueryParameter("deviceId", deviceId);
		httpBuilder.addQueryParameter("equipmentInfo", equipmentInfoJson);
		httpBuilder.addQueryParameter("egretNativeSupportVersion", nativeAndroid.getRuntimeVersion());
		httpBuilder.addQueryParameter("timeZone", "+8");

		builder.url(httpBuilder.build());
		Call call = client.newCall(builder.build());

		// True only after some initialize() has run and no begin event has been sent since; see
		// the field's comment.
		if(isBeginOneTime){
			Map<String, Object> value = new HashMap<>();
			value.put("af_key", "加載開始");
			GDSDK.gamedreamerEvent(MainActivity.this, "loading_begin_加載開始", value);
			isBeginOneTime = false;
		}

		call.enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Failure reasons are reported through eventPush before the reload dialog appears,
				// so each dialog has a matching analytics event.
				eventPush("彈出重載窗口原因：原廠init接口網絡請求失敗！");
				Log.d(TAG, "彈出重載窗口原因：原廠init接口網絡請求失敗！");
				showDialog();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d(TAG, "onResponse() called with: call = [" + call + "], response = [" + response + "]");
				if (response.isSuccessful()) {
					// string() reads the whole body. getString throws JSONException when url or
					// status is missing, and that case ends in the reload dialog below.
					String result = response.body().string();
					try {
						JSONObject object = new JSONObject(result);
						url = object.getString("url");
						status = object.getString("status");
						JSONObject data = object.getJSONObject("data");
						// Without zipConfig no preloadPath is set here, so the engine loads its
						// content from url.
						if (!data.has("zipConfig")) {
							initialize();
							return;
						}
						JSONObject zipConfig = data.getJSONObject("zipConfig");
						JSONArray cdnList = zipConfig.getJSONArray("cdnList");
						packZipUrl = zipConfig.getString("zipPackUrl");

						SharedPreferences preferences = getSharedPreferences(ZIPURL, Context.MODE_PRIVATE);
						// The value saved by the last complete unzip; the empty default means no
						// pack has been extracted yet.
						String zipurl = preferences.getString(ZIPURL, "");

						// Same pack as last time: the download is skipped, progress grows by 10
						// and the engine is pointed at the files already under zipPath.
						if (!zipurl.equals("") && packZipUrl.equals(zipurl)) {
							updateProgress(10);
							nativeAndroid.config.preloadPath = zipPath;
							initialize();
						} else {
							for (int i = 0; i < cdnList.length(); i++) {
								MainActivity.this.cdnList.add(cdnList.getString(i));
							}

							for (int i = 0; i < MainActivity.this.cdnList.size(); i++) {
								newCdnList.add(MainActivity.this.cdnList.get(i) + packZipUrl);
							}

							Log.d(TAG, "onResponse() returned: " + url + "  " + status + "  " + newCdnList);
							updateProgress(10);
							startDownload();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showDialog();
					}
				} else {
					// The body is never read on this path, so the response is closed here before
					// the reload dialog is shown.
					response.close();
					showDialog();
				}
			}
		});
	}

	/**
	 * SimpleDateFormat without a zone of its own formats in the device's default zone, so the GMT
	 * calendar only supplies the instant. The result is the device offset, such as +0800.
	 */
	private String getTimeZone() {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
		Date currentLocalTime = calendar.getTime();
		SimpleDateFormat date = new SimpleDateFormat("Z");
		return date.format(currentLocalTime);
	}

	/**
	 * Plain-text ACTION_SEND wrapped in a chooser, so the player picks the target app.
	 */
	private void shareText(String outText) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, outText);
		startActivity(Intent.createChooser(shareIntent, SHARE_TITLE));
	}

	/**
	 * Sends the reason text as the af_key value of a fixed SDKShowError event; it is called before
	 * every reload dialog.
	 */
	private void eventPush(String  eventKey ) {
		Map<String, Object> value = new HashMap<>();
		value.put("af_key", eventKey);
		GDSDK.gamedreamerEvent(MainActivity.this, "SDKShowError", value);
	}

	/**
	 * BitmapFactory returns null when the decoded bytes are not an image, and Base64.decode throws
	 * on malformed input.
	 */
	private Bitmap base64ToBitmap(String base64) {
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Below API 23 the write permission is granted at install, so the bitmap is saved at once.
	 * Otherwise an explanatory dialog comes first. Its OK button makes the runtime request with
	 * code 101, answered in onRequestPermissionsResult. Its cancel button reports failure (what 0)
	 * through handler.
	 */
	private void showRequestPermissionDialog(Bitmap bitmap) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 申请写存储的权限
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				HdwPermissionDialogView view = new HdwPermissionDialogView(this);
				view.setDialogListener(new HdwPermissionDialogView.DialogListener() {
					@Override
					public void onOk() {
						//点击确定申请写入权限;第二个参数为请求码
						ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
					}

					@Override
					public void onCancel() {
						Message msg = Message.obtain();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				});
				view.show();
				view.setCanceledOnTouchOutside(false);
			} else {
				downLoadReceipt(bitmap);
			}
		} else {
			downLoadReceipt(bitmap);
		}
	}

	//下载图片到本地相册
	private void downLoadReceipt(Bitmap bitmap) {
		// The name is the current time in milliseconds followed by code.png, so repeated saves do
		// not overwrite each other.
		String fileName = System.currentTimeMillis() + "code.png";
		//定义文件路径
		File file = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// The app-specific Pictures directory on external storage, which the app may write without
		// a storage permission from API 19.
		File f = new File(file.getPath() + "/" + fileName);
		try {
			//将bitmap写入文件
			FileOutputStream fout = new FileOutputStream(f);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
			fout.flush();
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		}
		// This second block runs even when the write above failed, because that IOException is
		// only logged. insertImage adds the file to MediaStore and the broadcast asks the media
		// scanner to index it. Success sends what 1 and FileNotFoundException sends what 0.
		try {
			//保存到本地相册
			MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), fileName, null);
			//更新相册
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f));
			this.sendBroadcast(intent);
			//图片保存到本地相册成功
			Message msg = Message.obtain();
			msg.what = 1;
			handler.sendMessage(msg);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			//图片保存到本地相册失败
			Message msg = Message.obtain();
			msg.what = 0;
			handler.sendMessage(msg);

		}
	}

	/**
	 * Adds a delta instead of setting a value; for example 15 plus 10 shows 25%. It runs on the UI
	 * thread, so OkHttp and download threads may call it, and ProgressBar clamps the total at its
	 * maximum.
	 */
	private void updateProgress(int progress) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				id_loading_progress.setProgress(id_loading_progress.getProgress() + progress);
				id_loading_text.setText(id_loading_progress.getProgress() + "%");
			}
		});
	}

	//计算文件的md5
	public static String md5(File file) {
		// Returns an empty string for a null, missing or non-regular file, and also when reading
		// fails, because the hex text is built only after the whole digest succeeds.
		if (file == null || !file.isFile() || !file.exists()) {
			return "";
		}
		MessageDigest digest;
		FileInputStream in = null;
		byte[] buffer = new byte[1024];
		int len;
		String md5 = "";
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			byte[] r = digest.digest();
			// Each byte is masked to 0..255 and padded to two lowercase hex digits; byte 5 gives
			// 05 and byte -16 gives f0. The result is always 32 lowercase characters, and
			// startDownload compares it case-sensitively with the header value.
			for (byte b : r) {
				String value = Integer.toHexString(b & 0xFF);
				if (value.length() == 1) {
					md5 += "0" + value;
				} else {
					md5 += value;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return md5;
	}

	/**
	 * Runs on a new thread. The outcome is reported only through handler, with what 10 for success
	 * and 11 for failure, to the handler jqLoadGameVideo installed just before calling this.
	 */
	private void downloadMp4Url() {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				boolean isSuccessful = false;
				HttpURLConnection connection = null;
				InputStream inputStream = null;
				FileOutputStream outputStream = null;
				try {
					URL url = new URL(mp4DownloadUrl);
					connection = (HttpURLConnection) url.openConnection();
					//获取文件大小
					long mp4contentLength = connection.getContentLength();
					// getContentLength opens the connection and returns -1 when the server gives
					// no length, in which case the free-space check below always passes.
					Log.d(TAG, "mp4contentLength==================" + mp4contentLength);
					//磁盘剩余空间
					long availableInternalMemorySize = getAvailableInternalMemorySize();
					//磁盘剩余空间不足无法下载
					if (availableInternalMemorySize < mp4contentLength) {
						sendWriteFailed();
						return;
					}
					// A stored length equal to this response's length is taken to mean the same
					// video is already complete at mp4/guide_tw.mp4, so it is reused without
					// downloading; the default 0 means nothing was stored yet.
					SharedPreferences sharedPreferences = getSharedPreferences("file_content_length", Context.MODE_PRIVATE);
					long file_content_length = sharedPreferences.getLong("file_content_length", 0);
					//下载过一次同样的视频
					if (file_content_length == mp4contentLength) {
						filePath = zipPath + "mp4/guide_tw.mp4";
						sendWriteSucceeded();
						return;
					}
					//文件夹路径
					String zipPathMp4 = zipPath + "mp4/";
					// Any existing mp4 folder is deleted recursively and recreated, so the
					// append-mode stream below always starts on a new, empty file.
					Log.d(TAG, "startDownloadMp4() called========" + zipPathMp4);
					File f = new File(zipPathMp4);
					//存在则删除后重新创建文件夹
					if (f.exists()) {
						deleteFiles(f);
					}
					f.mkdirs();
					String fileMpName = zipPathMp4 + "guide_tw.mp4";
					File file = new File(fileMpName);
					filePath = file.getAbsolutePath();
					// Only status 200 writes the file; any other code leaves isSuccessful false
					// and ends in the failure message.
					int responseCode = connection.getResponseCode();
					if (responseCode == 200) {
						inputStream = connection.getInputStream();
						outputStream = new FileOutputStream(file, true);
						byte[] bytes = new byte[1024];
						int len = 0;
						while ((len = inputStream.read(bytes)) != -1) {
							outputStream.write(bytes, 0, len);
						}
						isSuccessful = true;
						// The length is stored only after the full copy, so a download that broke
						// off midway is never mistaken for a cached video.
						SharedPreferences.Editor edit = sharedPreferences.edit();
						edit.putLong("file_content_length", mp4contentLength);
						edit.apply();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, e.toString());
					sendWriteFailed();
					// This return still runs the finally block, which closes the streams and the
					// connection.
					return;
				} finally {
					try {
						if (outputStream != null) {
							outputStream.close();
						}
						if (inputStream != null) {
							inputStream.close();
						}
						if (connection != null) {
							connection.disconnect();
						}
					} catch (Exception e) {
						e.printStackTrace();
						sendWriteFailed();
					}
				}
				if (isSuccessful) {
					sendWriteSucceeded();
				} else {
					sendWriteFailed();
				}
			}

			// videoWriteState is set before the message is posted, so playMp4 sees the new state
			// once the game reacts to the reply.
			private void sendWriteFailed() {
				videoWriteState = 1;
				Message msg = Message.obtain();
				msg.what = 11;
				handler.sendMessage(msg);
			}

			private void sendWriteSucceeded() {
				videoWriteState = 0;
				Message msg = Message.obtain();
				msg.what = 10;
				handler.sendMessage(msg);
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Mode 0 tells the player to use the bundled video and mode 1 the downloaded file at filePath.
	 * A failed download (state 1) falls back to mode 0. The result comes back through
	 * onActivityResult as 1000 or 1001.
	 */
	private void playMp4() {
		if (videoSource == 0) {//视频来自assets
			HdwMediaPlayerActivity.startActivityMediaPlayerForResult(this, 0, filePath);//assets方式播放,videoWriteState 没有意义
		} else if (videoSource == 1) {//表明视频是下载模式,videoWriteState才有意义
			if (videoWriteState == 0) {//本地有视频播放本地视频
				HdwMediaPlayerActivity.startActivityMediaPlayerForResult(this, 1, filePath);
			} else if (videoWriteState == 1) {//本地没有视频播放默认视频
				HdwMediaPlayerActivity.startActivityMediaPlayerForResult(this, 0, filePath);
			}
		}
	}

	/**
	 * Downloads the pack as game.zip into the folder derived from url, trying newCdnList in order
	 * on a worker thread. The first copy whose MD5 matches the header adds 25 to progress and is
	 * unzipped. If every CDN fails, the engine starts from url without a preload path. Repair can
	 * cancel a running worker through downloadRunnable.
	 */
	private void startDownload() {
		repairZipPath = zipPath + getFileDirByUrl(url);
		Log.d(TAG, "startDownload() called========" + repairZipPath);
		File f = new File(repairZipPath);
		//下载的文件夹不存在则创建
		if (!f.exists()) {
			f.mkdirs();
		}
		String fileName = repairZipPath + "game.zip";

		File file = new File(fileName);

		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// 下载成功了，需要跳出外层循环
				boolean isSuccessful = false;

				// Each pass is one CDN attempt. continue and break both run the finally block
				// first, so the streams are always closed before the next attempt or the unzip.
				for (int i = 0; i < newCdnList.size(); i++) {

					// From the second attempt on, the player can trigger a repair. post moves the
					// view change to the UI thread.
					if (i > 0) {
						// 首个CDN失败后展示修复按钮，这里使用post方法，切换到主线程中执行操作
						id_repair.post(new Runnable() {
							@Override
							public void run() {
								id_repair.setVisibility(View.VISIBLE);
							}
						});
					}

					String cdnUrl = newCdnList.get(i);
					// 本次下载自己的连接和流；字段只用于修复时关闭它们
					HttpURLConnection connection = null;
					// Each attempt owns these locals and closes them in finally; the fields only
					// mirror them for the repair dialog.
					InputStream inputStream = null;
					FileOutputStream outputStream = null;
					try {
						URL url = new URL(cdnUrl);
						MainActivity.this.connection = connection = (HttpURLConnection) url.openConnection();
						long contentLength = connection.getContentLength();
						Log.d(TAG, "contentLength==================" + contentLength);
						long availableInternalMemorySize = getAvailableInternalMemorySize();
						// With too little free space the whole thread ends here. The dialog's
						// button only disconnects, and neither initialize() nor the next CDN runs.
						if (availableInternalMemorySize < contentLength) {
							showFileDialog(connection);
							return;
						}
						int responseCode = connection.getResponseCode();
						if (responseCode == 200) {
							MainActivity.this.inputStream = inputStream = connection.getInputStream();
							MainActivity.this.outputStream = outputStream = new FileOutputStream(file);
							// 响应头中没有MD5就无法校验，直接换下一个CDN
							if (getResponseHeader(connection) == null || getResponseHeader(connection).equals("")) {
								// Without the MD5 header the copy cannot be verified, so the next
								// CDN is tried. The output stream opened just above has already
								// emptied game.zip.
								continue;
							}

							byte[] bytes = new byte[4096];
							int len = 0;
							while ((len = inputStream.read(bytes)) != -1) {
								outputStream.write(bytes, 0, len);
							}
							// 修复已重新开始下载时，不再校验或删除新下载的文件
							if (downloadRunnable != this) {
								// A repair that started a new download means this thread's copy is
								// not wanted; it stops without checking or deleting the file the
								// new download owns.
								return;
							}

							String responseHeaderMd5 = getResponseHeader(connection);
							String curFileMd5 = md5(file);
							// A mismatch deletes the partial pack and tries the next CDN. An empty
							// md5() result never matches, because empty headers were rejected
							// above.
							if (!curFileMd5.equals(responseHeaderMd5)) {
								file.delete();
								continue;
							}

							// break still runs finally, which can end the thread before unzip if a
							// repair replaced downloadRunnable meanwhile.
							isSuccessful = true;
							updateProgress(25);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.d(TAG, e.toString());
					} finally {
						try {
							if (outputStream != null) {
								outputStream.close();
							}
							if (inputStream != null) {
								inputStream.close();
							}
							if (connection != null) {
								connection.disconnect();
							}
						} catch (Exception e) {
							// A failed close ends the thread with no unzip and no initialize().
							e.printStackTrace();
							// 关闭失败时放弃本次下载
							return;
						}
						// 修复已关闭并重新开始下载时放弃本次下载
						if (downloadRunnable != this) {
							// The repair dialog sets downloadRunnable to null and then starts a
							// new download, so an old worker stops after the attempt during which
							// that happened. Closing the shared stream is what broke its blocking
							// read.
							return;
						}
					}
				}

				// After a success, unzip() extracts the pack and then starts the engine; after
				// every CDN failed, the engine starts directly from url.
				if (isSuccessful) {
					unzip(file);
				} else {
					initialize();
				}
			}
		};
		// Set before the thread starts, so the worker's identity checks match itself from the
		// first attempt.
		downloadRunnable = runnable;
		new Thread(runnable).start();
	}

	/**
	 * Extracts every entry into the zip's own folder. On any failure the engine starts without a
	 * preloadPath and packZipUrl is not cached, so the next launch downloads again. On success the
	 * zip is deleted, 10 is added to progress, the cache key is written and the engine is pointed
	 * at zipPath.
	 */
	private void unzip(File file) {
		String fileParent = file.getParent() + "/";
		ZipInputStream inZip = null;
		try {
			inZip = new ZipInputStream(new BufferedInputStream(new FileInputStream(file.getAbsolutePath())));
			while (true) {
				ZipEntry zipEntry = inZip.getNextEntry();
				if (zipEntry == null) {
					break;
				}
				try {
					File tempFile = null;
					int k = 0;

					// zip压缩文件的目录
					String strEntry = zipEntry.getName();
					Log.d(TAG, "unzip() called with: strEntry = [" + strEntry + "]");

					// 校验压缩文件路径的安全性
					if (strEntry.contains("../")) {
						throw new Exception("unsecurity zipfile!");
					}

					tempFile = new File(fileParent + strEntry);
					// Names ending in a slash are directory entries and only create folders.
					if (strEntry.endsWith("/")) {
						tempFile.mkdirs();
					} else {
						File dirFile = new File(tempFile.getParent());
						// 创建父文件到文件目录
						if (!dirFile.exists()) {
							dirFile.mkdirs();
						}

						FileOutputStream fos = new FileOutputStream(tempFile);
						BufferedOutputStream bos = new BufferedOutputStream(fos, 4096);
						byte tempByte[] = new byte[4096];

						// 循环读取并写入文件
						while ((k = inZip.read(tempByte, 0, 4096)) != -1) {
							bos.write(tempByte, 0, k);
						}
						bos.flush();
						bos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					initialize();
					return;
				}
			}
			if (inZip != null) {
				inZip.close();
			}

			// The archive is removed and the cache key written only after every entry was
			// extracted, so a stored key always means a complete extraction.
			file.delete();
			updateProgress(10);
			Log.d(TAG, "解压完成");
			SharedPreferences zip = getSharedPreferences(ZIPURL, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = zip.edit();
			edit.putString(ZIPURL, packZipUrl);
			edit.apply();

			// The preload path is zipPath itself, while the files sit below it in the folder
			// getFileDirByUrl(url) produced.
			nativeAndroid.config.preloadPath = zipPath;
			Log.d(TAG, "nativeAndroid.config.preloadPath = [" + nativeAndroid.config.preloadPath + "]");

			initialize();
		} catch (Exception e) {
			e.printStackTrace();
			initialize();
		}
	}

	/**
	 * 获取响应头中自定义的MD5摘要
	 */
	private String getResponseHeader(HttpURLConnection urlConnection) {
		// Scans header lines by index and returns the value of x-cos-meta-md5 in either of two
		// spellings; the last match wins and null means the header is absent. It also logs all
		// headers. Calling it connects the request, and startDownload calls it up to three times
		// per attempt.
		int count = urlConnection.getHeaderFields().size();
		String responseHeaderMD5 = null;
		StringBuilder sbResponseHeader = new StringBuilder();
		for (int i = 0; i < count; i++) {
			String headerKey = urlConnection.getHeaderFieldKey(i);
			String headerValue = urlConnection.getHeaderField(i);

			if (headerKey != null && headerValue != null) {
				if (headerKey.equals("x-cos-meta-md5") || headerKey.equals("X-Cos-Meta-Md5")) {
					responseHeaderMD5 = headerValue;
				}
			}

			sbResponseHeader.append(headerKey);
			sbResponseHeader.append(":");
			sbResponseHeader.append(headerValue);
			sbResponseHeader.append("\n");
		}

		Log.d(TAG, "getResponseHeader() called with: sbResponseHeader = [" + sbResponseHeader.toString() + "]");
		return responseHeaderMD5;
	}

	//获取手机磁盘剩余空间
	public static long getAvailableInternalMemorySize() {
		// Free bytes on the data partition are blocks times block size; for example 1,000,000
		// blocks of 4096 bytes give 4,096,000,000.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * Called from the download thread, so the dialog is built on the UI thread. Its button only
	 * disconnects the connection it captured.
	 */
	private void showFileDialog(HttpURLConnection connection) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HdwFileDialogView dialog = new HdwFileDialogView(MainActivity.this);
				dialog.setDialogListener(new HdwFileDialogView.DialogListener() {
					@Override
					public void onSure() {
						connection.disconnect();//断开http链接
					}
				});
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
			}
		});
	}

	/**
	 * Reload dialog. With a url known, OK stops the running engine, resets progress to 5 and
	 * restarts the engine and the bridge interfaces. With url null (init failed, or the engine
	 * refused the url) OK repeats the whole init request.
	 */
	private void showDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HdwLoadingDialogView dialog = new HdwLoadingDialogView(MainActivity.this);
				dialog.setDialogListener(new HdwLoadingDialogView.DialogListener() {
					@Override
					public void onOk() {
						//点击重载中有URL直接调用initialize否则调用requestFormalUrlApi
						if (url != null) {
							nativeAndroid.exitGame();
							id_loading_progress.setProgress(5);
							id_loading_text.setText("5%");
							initialize();
							setExternalInterfaces();
						} else {
							requestFormalUrlApi();
						}
					}
				});
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
			}
		});
	}

	private void showRepairDialog() {
		// The engine is paused while the dialog is open and resumed by either button. OK first
		// clears downloadRunnable so a running worker abandons its work. It then closes the shared
		// stream and connection, deletes the pack folder, stops the engine, sets progress to 15
		// and starts a fresh download.
		if (nativeAndroid != null){
			//pause GPU
			nativeAndroid.pause();
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HdwRepairDialogView dialog = new HdwRepairDialogView(MainActivity.this);
				dialog.setDialogListener(new HdwRepairDialogView.DialogListener() {
					@Override
					public void onOk() {
						//resume GPU
						if (nativeAndroid != null){
							nativeAndroid.resume();
						}
						downloadRunnable = null;
						try {
							if (outputStream != null) {
								outputStream.close();
							}
							if (inputStream != null) {
								inputStream.close();
							}
							if (connection != null) {
								connection.disconnect();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						File f = new File(repairZipPath);
						if (f.exists()) {
							deleteFiles(f);
						}
						if (nativeAndroid != null) {
							nativeAndroid.exitGame();
						}
						id_loading_progress.setProgress(15);
						id_loading_text.setText("15%");
						startDownload();
						setExternalInterfaces();
					}

					@Override
					public void onCancel() {
						//resume GPU
						if (nativeAndroid != null){
							nativeAndroid.resume();

						}
					}
				});
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
			}
		});

	}

	private void showWebView(String url) {
		String dataStr = "sessionid=" + sessionid
				+ "&token=" + token
				+ "&servercode=" + serverCode
				+ "&servername=" + serverName
				+ "&rolename=" + roleName
				+ "&roleid=" + roleId;
		String dataBase64 = Base64.encodeToString(dataStr.getBytes(), Base64.NO_WRAP);
		if (url.contains("?")) {
			url += "pData=" + dataBase64;
		}
		HdwWebViewActivity.startActivityWebView(this, url);
	}

	/**
	 * Hands the address to whatever app handles ACTION_VIEW. When no app handles it, startActivity
	 * throws, and the J2N handler's outer catch absorbs that.
	 */
	private void showUrl(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * True when the user allows notifications for this app.
	 */
	private boolean isOpenPermission(){
		NotificationManagerCompat notification = NotificationManagerCompat.from(getApplicationContext());
		return notification.areNotificationsEnabled();
	}


	/**
	 * Opens this app's system details screen. true only means the screen was launched, not that
	 * any permission changed.
	 */
	private boolean openPermission(){
		try {
			Intent mIntent = new Intent();
			mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			mIntent.setData(Uri.fromParts("package", getApplication().getPackageName(), null));
			startActivity(mIntent);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "openPermission: e",e );
			return false;
		}
	}

	private void showView() {
		id_loading_image.setImageResource(R.drawable.hdw_loading);
		id_loading_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	/**
	 * 获取当前app versionCode
	 */
	public int getVersionCode(Context ctx) {
		// Falls back to 0 when the package lookup fails; getVersionName falls back to an empty
		// string in the same case.
		int versionCode = 0;
		PackageManager pm = ctx.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取当前app versionName
	 */

	public String getVersionName(Context ctx) {
		String versionName = "";
		PackageManager pm = ctx.getPackageManager();
		try {

			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * get device area
	 */
	public String getEquipmentArea() {
		// Country of the first configured locale on API 24 and later, of the single legacy locale
		// below that; an empty string when the locale has no country.
		Resources resources = getResources();//获得app资源对象
		Configuration config = resources.getConfiguration();//获得设置对象
		String country;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Locale locale = config.getLocales().get(0);
			country = locale.getCountry();
		} else {
			Locale locale = config.locale;//获得当前的语言环境
			country = locale.getCountry();//获得国家代码
		}
		return country;
	}

	/**
	 * 运行内存
	 */
	public String getRam() {
		// Total RAM in decimal megabytes with integer division; 3,900,000,000 bytes gives 3900.
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		return memoryInfo.totalMem / (1000 * 1000) + "";
	}

	//获取当前网络类型
	public String getNetworkState(Context context) {
		// none without an active, available network. A connected or connecting Wi-Fi link gives
		// wifi. Otherwise the mobile radio type maps to 2g, 3g or 4g (LTE), and any other type
		// gives mobile.
		String netType = "none";
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr == null) {
			return netType;
		}
		NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			// 判断WiFi
			NetworkInfo wifiInfo = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (null != wifiInfo) {
				NetworkInfo.State state = wifiInfo.getState();
				if (null != state)
					if (state == NetworkInfo.State.CONNECTED
							|| state == NetworkInfo.State.CONNECTING) {
						return "wifi";
					}
			}
			// 若不是wifi则判断2G、3G、4G网络
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int networkType = telephonyManager.getNetworkType();
			switch (networkType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return "2g";
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					return "3g";
				case TelephonyManager.NETWORK_TYPE_LTE: // LTE是4g
					return "4g";
				default:
					return "mobile";
			}
		} else {
			netType = "none";
		}
		return netType;
	}

	/**
	 * get device width
	 */
	public int getWidthPixels() {
		// Pixel size of the current display configuration; with the activity locked to portrait,
		// width is the shorter side.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		return displayMetrics.widthPixels;
	}

	/**
	 * get device height
	 */
	public int getHeightPixels() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		return displayMetrics.heightPixels;
	}

	/**
	 * Runs on the UI thread. If the engine refuses the url, url becomes null so the next reload
	 * goes back to the init request. Either way the engine's root layout is added hidden under the
	 * visible loading views and both one-shot event flags are re-armed. The game later reveals the
	 * engine with its closeLoading event.
	 */
	private void initialize() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!nativeAndroid.initialize(url)) {
					url = null;
					eventPush("彈出重載窗口原因：從原廠init接口拿到的url去調用引擎初始化方法時失敗！");
					Log.d(TAG, "彈出重載窗口原因：從原廠init接口拿到的url去調用引擎初始化方法時失敗！");
					showDialog();
				}
				isBeginOneTime = true;
				isOverHalfTime = true;
				rootLayout = nativeAndroid.getRootFrameLayout();
				rootLayout.setVisibility(View.INVISIBLE);
				id_loading_lin.setVisibility(View.VISIBLE);
				rl_content.addView(rootLayout);
			}
		});
	}

	/**
	 * Only the engine layout is made visible; the loading views are left as they are.
	 */
	private void hideLoadingView() {
		rootLayout.setVisibility(View.VISIBLE);
	}


	@Override
	protected void onPause() {
		// The engine is paused with the activity, and the rewarded-video helper is told as well.
		super.onPause();

		nativeAndroid.pause();
		// hide soft input view
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		IronSourceUtil.onPause(this);
	}

	@Override
	protected void onResume() {
		// Resumes the engine and the rewarded-video helper.
		super.onResume();

		//resume GPU , Music, Audio
		nativeAndroid.resume();
		IronSourceUtil.onResume(this);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back never closes the activity here. Instead the game receives
		// {"event":"onEvent","data":{"event":"btnBack"},"err":""} on N2J and decides what to do.
		try {
			JSONObject dataObject = new JSONObject();
			dataObject.put("event", "btnBack");

			JSONObject messageObject = new JSONObject();
			messageObject.put("event", "onEvent");
			messageObject.put("data", dataObject);
			messageObject.put("err", "");
			String message = messageObject.toString();
			if (nativeAndroid != null) {
				//Send message to engine backpressed
				nativeAndroid.callExternalInterface("N2J", message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Registers the engine's named callbacks. Every restart path (reload dialog, logout,
	 * reloadGame, repair, cache clearing) calls this again after restarting the engine. Game
	 * messages are JSON with event and data, and replies go out on N2J, usually as the same object
	 * with added fields.
	 */
	private void setExternalInterfaces() {
		nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				// The error text is read from the error key; a parse failure returns before the
				// message is logged.
				try {
					JSONObject object = new JSONObject(message);
					String errorstring = object.getString(appError);
					handleErrorEvent(errorstring);
				} catch (JSONException e) {
					Log.e(TAG, "onError message failed to analyze");
					return;
				}
				Log.e(TAG, "Native get onError message: " + message);
			}
		});
		// States are only logged; parsing failures are logged as well.
		nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String message) {
				try {
					JSONObject object = new JSONObject(message);
					String state = object.getString(appState);
					handleStateEvent(state);
				} catch (JSONException e) {
					Log.e(TAG, " onState message failed to analyze");
				}
				Log.e(TAG, "Native get onState message: " + message);
			}
		});

		//eg: This is an example for set LOG interface listening.
		nativeAndroid.setExternalInterface("LOG", new INativePlayer.INativeInterface() {
			@Override
			public void callback(String s) {
				Log.d(TAG, "callback() called with: s = [" + s + "]");
			}
		});

		//eg: This is an example for set J2N interface listening.
		nativeAndroid.setExternalInterface("J2N", new INativePlayer.INativeInterface() {
			// Any exception inside this dispatch, including a message without data or a bad
			// number, is caught at the end and the game gets no reply. SDK and dialog listeners
			// capture object and dataObject and change them later, when their results arrive.
			@Override
			public void callback(String s) {
				try {
					JSONObject object = new JSONObject(s);
					String event = object.getString("event");
					JSONObject dataObject = object.getJSONObject("data");
					switch (event) {
						// Adds the init response's url and status to the request's data and echoes
						// the request back.
						case "init": {//初始化
						String initAckMsg;
						dataObject.put("url", url);
						dataObject.put("status", status);
						object.put("data", dataObject);
						object.put("event", "init");
						initAckMsg = object.toString();

						//callback
						if (nativeAndroid != null) {
							nativeAndroid.callExternalInterface("N2J", initAckMsg);
						}
						break;
					}
					case "login": {//登陸
						// Reaching the login event ends loading: the repair button is hidden and
						// the loading_finish event is sent. The reply waits for onLogin and
						// carries the session id, the token and status 1.
						id_repair.setVisibility(View.GONE);


						Map<String, Object> value = new HashMap<>();
						value.put("af_key", "加載完成");
						GDSDK.gamedreamerEvent(MainActivity.this, "loading_finish_加載完成", value);


						GDSDK.gamedreamerLogin(MainActivity.this, new GamedreamerLoginListener() {
							@Override
							public void onLogin(User user, Server server) {
								Log.d(TAG, "onLogin() called with: user = [" + user + "], server = [" + server + "]");
								sessionid = user.getSessionId();
								token = user.getToken();
								//LoginAck data
								String loginAckMsg = null;
								try {
									dataObject.put("sessionid", sessionid);
									dataObject.put("token", token);
									dataObject.put("status", 1);
									object.put("data", dataObject);
									object.put("event", "login");
									loginAckMsg = object.toString();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								//callback
								if (nativeAndroid != null) {
									nativeAndroid.callExternalInterface("N2J", loginAckMsg);
								}

							}
						});


						break;
					}
					case "score": {//打開評分
						// The reply is the unchanged request, sent only after the review flow
						// reports onFinish.
						String callScoreMessage = object.toString();
						GDSDK.gamedreamerAppReview(MainActivity.this, new GamedreamerCommentListener() {
							@Override
							public void onFinish() {
								Log.d(TAG, "jqScore onFinish() called");
								//callback
								if (nativeAndroid != null) {
									nativeAndroid.callExternalInterface("N2J", callScoreMessage);
								}
							}
						});

						break;
					}
					case "closeLoading": {//關閉loading页
						// Shows the engine layout and echoes the request.
						hideLoadingView();
						String closeLoadingMsg = object.toString();

						//callback
						if (nativeAndroid != null) {
							nativeAndroid.callExternalInterface("N2J", closeLoadingMsg);
						}
						break;

					}
					case "checkServer": {//選擇服務器
						// The codes stored are the ones the SDK's Server reports, not the one the
						// game requested. Event recording starts and the reply carries status 1.
						String serverCode = dataObject.getString("serverCode");
						HashMap<String, String> hashMap = new HashMap<>();
						hashMap.put("serverCode", serverCode);
						GDSDK.gamedreamerCheckServer(MainActivity.this, hashMap, new GamedreamerCheckServerListener() {
							@Override
							public void onCheckServer(Server server) {
								MainActivity.this.serverCode = server.getServercode();
								MainActivity.this.serverName = server.getServername();
								//開始紀錄行為
								GDSDK.gamedreamerStartGameForEventRecorded(MainActivity.this);
								String checkServerMsg = null;
								try {
									dataObject.put("status", 1);
									object.put("data", dataObject);
									object.put("event", "checkServer");
									checkServerMsg = object.toString();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								//callback
								if (nativeAndroid != null) {
									nativeAndroid.callExternalInterface("N2J", checkServerMsg);
								}
							}
						});
						break;
					}
					case "roleCreate": {//創建角色
						// Reports the new role to the SDK, keeps its id and name for the web view
						// payload, and echoes the request.
						String roleIdCreate = dataObject.getString("roleId");
						String roleNameCreate = dataObject.getString("roleName");
						GDSDK.gamedreamerNewRoleName(MainActivity.this, roleIdCreate, roleNameCreate);

						roleId = dataObject.getString("roleId");
						roleName = dataObject.getString("roleName");

						String roleCreateMsg;
						object.put("data", dataObject);
						object.put("event", "roleCreate");
						roleCreateMsg = object.toString();

						//callback
						if (nativeAndroid != null) {
							nativeAndroid.callExternalInterface("N2J", roleCreateMsg);
						}
						break;
					}
					case "roleSelection": {//選角
						// This local roleId shadows the field, which is why the field is written
						// through MainActivity.this.
						String roleId = dataObject.getString("roleId");
						String roleNameSelection = dataObject.getString("roleName");
						String roleLevel = dataObject.getString("roleLevel");
						GDSDK.gamedreamerSaveRoleName(MainActivity.this, roleId, roleNameSelection, roleLevel);

						MainActivity.this.roleId = dataObject.getString("roleId");
						roleName = dataObject.getString("roleName");

						String roleSelectMsg;
						object.put("data", dataObject);
						object.put("event", "roleSelection");
						roleSelectMsg = object.toString();

						//callback
						if (nativeAndroid != null) {
							nativeAndroid.callExternalInterface("N2J", roleSelectMsg);
						}
						break;
					}
					case "runProgress": {//顯示加載進度
						String progressTotal = dataObject.getString("total");
						String progressCur = dataObject.getString("cur");
						// Adds both total and cur to the current value; 40 plus total 5 and cur 8
						// shows 53%. The first value strictly between 50 and 100 while
						// isOverHalfTime is set sends the loading_overhalf event once per
						// initialization.
						id_loading_progress.setProgress(id_loading_progress.getProgress() + Integer.parseInt(progressTotal) + Integer.parseInt(progressCur));
						id_loading_text.setText(id_loading_progress.getProgress() + "%");
						if (id_loading_progress.getProgress() > 50 && id_loading_progress.getProgress() < 100&&isOverHalfTime) {
							Map<String, Object> value = new HashMap<>();
							value.put("af_key", "加載過半");
							GDSDK.gamedreamerEvent(MainActivity.this, "loading_overhalf_加載過半", value);
							isOverHalfTime = false;
						}
						break;
					}
					case "pay": {//點擊支付按鈕
						// The SDK map keys differ from the game's: proItemId is sent as proItemid
						// and ext as extend_data. The reply carries status 1 with a toast of the
						// paid points, or status 0 with a failure toast.
						HashMap<String, String> hashMap = new HashMap<>();
						String proItemId = dataObject.getString("proItemId");
						String ext = dataObject.getString("ext");
						hashMap.put("proItemid", proItemId);
						hashMap.put("extend_data", ext);
						Log.i(TAG, "callback: proItemId: " + proItemId + "extend_data: " + ext);

						GDSDK.gamedreamerSinglePay(MainActivity.this, hashMap, new GamedreamerPayListener() {
							@Override
							public void onPayResult(boolean paid, int points) {
								if (paid) {//支付成功
									if (nativeAndroid != null) {
										try {
											dataObject.put("status", 1);
											object.put("data", dataObject);
											object.put("event", "pay");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										String callPayMessage = object.toString();
										nativeAndroid.callExternalInterface("N2J", callPayMessage);
										Toast.makeText(MainActivity.this, "支付點數：" + points, Toast.LENGTH_LONG).show();
										Log.d(TAG, "onPayResult() called with: callPayMessage = [" + callPayMessage + "]");
									}
								} else {
									//支付失敗
									if (nativeAndroid != null) {
										try {
											dataObject.put("status", 0);
											object.put("data", dataObject);
											object.put("event", "pay");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										String callPayMessage = object.toString();
										//callback
										nativeAndroid.callExternalInterface("N2J", callPayMessage);
										Toast.makeText(MainActivity.this, "支付失敗", Toast.LENGTH_LONG).show();
										Log.d(TAG, "onPayResult() called with: callPayMessage = [" + callPayMessage + "]");
									}
								}
							}
						});
						break;
					}
					case "enterUserCenter": {//點擊切換帳號按鈕
					GDSDK.gamedreamerMemberCenter(MainActivity.this, new GamedreamerMemberListener() {
						@Override
						public void onLogout() {
							//切換帳號
							if (nativeAndroid != null) {
								// Switching accounts in the member centre restarts the game: the
								// engine is stopped, progress goes to 5, and the engine and
								// interfaces start again before the request is echoed.
								nativeAndroid.exitGame();
								//注意：-- 需要調用exitGame方法來執行重載，重載需要釋放之前占用的資源
								id_loading_progress.setProgress(5);
								id_loading_text.setText("5%");
							}
							initialize();
							setExternalInterfaces();

							String messageStr = object.toString();
							//callback
							if (nativeAndroid != null) {
								nativeAndroid.callExternalInterface("N2J", messageStr);
							}
						}
					});
					break;
				}
				case "loadVideo": {//預加載視頻
						//callback
						if (!IronSourceUtil.isRewardedVideoAvailable()) {
							// status 0 with errCode and originCode 1001 when no rewarded video is
							// ready, status 1 otherwise; the reply is sent at once.
							dataObject.put("status", 0);
							dataObject.put("errCode", 1001);
							dataObject.put("originCode", 1001);
						} else {
							dataObject.put("status", 1);
						}
						object.put("data", dataObject);
						String msg = object.toString();
						if (nativeAndroid != null) {
							nativeAndroid.callExternalInterface("N2J", msg);
						}
						break;
					}
					case "playVideo": {//點播放視頻
						// A reply is sent only when the ad opens (status 1) or fails (status 0
						// with the 1001 codes); reward, cap and close events send nothing.
						String videoPlayTag = dataObject.getString("tag");
						IronSourceUtil.showAVideoAd(MainActivity.this, videoPlayTag, new IronSourceShowAVideoAdListener() {
							@Override
							public void onFail(String message) {
								String messageStr = null;
								try {
									dataObject.put("originCode", 1001);
									dataObject.put("status", 0);
									dataObject.put("errCode", 1001);
									object.put("data", dataObject);
									messageStr = object.toString();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (nativeAndroid != null) {
									nativeAndroid.callExternalInterface("N2J", messageStr);
								}
							}

							@Override
							public void onReward() {

							}

							@Override
							public void onCapped(String message) {

							}

							@Override
							public void onVideoClosed() {

							}

							@Override
							public void onVideoOpened() {
								String messageStr = null;
								try {
									dataObject.put("status", 1);
									object.put("data", dataObject);
									messageStr = object.toString();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (nativeAndroid != null) {
									nativeAndroid.callExternalInterface("N2J", messageStr);
								}
							}

							@Override
							public Activity getActivity() {
								return MainActivity.this;
							}
						});
						break;
					}
					case "jqPlayGameVideo": {//点击播放游戏视频
						// Installed before playMp4 so the 1000 or 1001 from onActivityResult
						// reaches this request. The reply puts the data under the key dataObject,
						// not data, with status 1 or 0.
						handler = new Handler(getMainLooper()) {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								try {
									if (msg.what == 1001) {
										dataObject.put("status", 0);
									} else if (msg.what == 1000) {
										dataObject.put("status", 1);
									}
									object.put("dataObject", dataObject);
									object.put("event", "jqPlayGameVideo");
									String callPlayGameVideoMessage = object.toString();
									//callback
									if (nativeAndroid != null) {
										nativeAndroid.callExternalInterface("N2J", callPlayGameVideoMessage);
										Log.d(TAG, "callPlayGameVideoMessage==================== = [" + callPlayGameVideoMessage + "]");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						};
						playMp4();
						break;
					}
					case "jqLoadGameVideo": {//点击下载游戏视频
						String path = dataObject.getString("path");
						// A path containing /resource/dy/video is served from the bundled video:
						// videoSource becomes 0 and status 1 is sent at once. This return leaves
						// the whole callback.
						if (path.contains("/resource/dy/video")) {//跟assets下的路径相同就直接播放返回成功
							videoSource = 0;//来自assets路径
							notifyLocalVideo(object, dataObject);
							return;
						}
						// Replies to the download thread's result: what 11 gives status 0 and what
						// 10 gives status 1, again under the key dataObject.
						handler = new Handler(getMainLooper()) {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								try {
									if (msg.what == 11) {
										dataObject.put("status", 0);
									} else if (msg.what == 10) {
										dataObject.put("status", 1);
									}
									object.put("dataObject", dataObject);
									object.put("event", "jqLoadGameVideo");
									String callLoadGameVideoMessage = object.toString();
									//callback
									if (nativeAndroid != null) {
										nativeAndroid.callExternalInterface("N2J", callLoadGameVideoMessage);
										Log.d(TAG, "callLoadGameVideoMessage==================== = [" + callLoadGameVideoMessage + "]");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						};
						videoSource = 1;//来自下载路径
						mp4DownloadUrl = downloadUrl + path;
						downloadMp4Url();
						break;
					}
					case "jqClearResCache": {//清理网络缓存
						// OK first replies with status 1, then deletes the pack folder, stops the
						// engine, sets progress to 5 and downloads the pack again; cancel replies
						// with status 0.
						HdwRepairDialogView repairDialogView = new HdwRepairDialogView(MainActivity.this);
						repairDialogView.setDialogListener(new HdwRepairDialogView.DialogListener() {
							@Override
							public void onOk() {
								try {
									dataObject.put("status", 1);
									object.put("data", dataObject);
									object.put("event", "jqClearResCache");//提交修复
									String clearResCacheMessage = object.toString();

									if (nativeAndroid != null) {
										nativeAndroid.callExternalInterface("N2J", clearResCacheMessage);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								File f = new File(repairZipPath);
								if (f.exists()) {
									deleteFiles(f);
								}
								if (nativeAndroid != null) {
									nativeAndroid.exitGame();
								}
								id_loading_progress.setProgress(5);
								id_loading_text.setText("5%");
								startDownload();
								setExternalInterfaces();
							}

							@Override
							public void onCancel() {
								try {
									dataObject.put("status", 0);
									object.put("data", dataObject);
									object.put("event", "jqClearResCache");//取消修复
									String clearResCacheMessage = object.toString();
									if (nativeAndroid != null) {
										nativeAndroid.callExternalInterface("N2J", clearResCacheMessage);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						repairDialogView.show();
						repairDialogView.setCanceledOnTouchOutside(false);
						break;
					}
					case "doJsReady": {// 進入遊戲初始化完成
						// Collects the same device details as the init request and replies with
						// app, language, runtime and feature information the game needs after its
						// JS is ready.
						HdwEquipmentInfo equipmentInfo = new HdwEquipmentInfo();

						String osStr = Build.VERSION.RELEASE;
						String model = Build.MODEL;
						String brand = Build.BRAND;
						String os = "android";
						String area = getEquipmentArea();
						String deviceId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
						String hardware = Build.HARDWARE;
						String ram = getRam();

						int heightPixels = getHeightPixels();
						int widthPixels = getWidthPixels();

						equipmentInfo.setOs(os);
						equipmentInfo.setOsVersion(osStr);
						equipmentInfo.setEquipmentModel(model);
						equipmentInfo.setEquipmentBrand(brand);
						equipmentInfo.setCpuType(hardware);
						equipmentInfo.setRam(ram);
						equipmentInfo.setNetWorkType("none");
						equipmentInfo.setScreenWidth(widthPixels);
						equipmentInfo.setScreenHeight(heightPixels);

						// Formatted from the current clock with pattern yyyyMMdd.HH, so the value
						// changes every hour.
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd.HH");
						String releaseDate = dateFormat.format(new Date());

						// Fixed list of feature names sent to the game as functionParameters.
						JSONArray jsonArray = new JSONArray();
						jsonArray.put("share");
						jsonArray.put("invite");
						jsonArray.put("evaluate");
						jsonArray.put("custService");
						jsonArray.put("playVideo");
						jsonArray.put("loadVideo");
						jsonArray.put("bindPhone");
						jsonArray.put("androidBtnBack");
						jsonArray.put("disposeAccount");

						Object jsEquipmentInfo = JSON.toJSON(equipmentInfo);

						// Language and country joined with a hyphen, unlike the underscore in the
						// init request.
						String localeLanguage = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
						String runtimeVersion = nativeAndroid.getRuntimeVersion();
						String versionName = getVersionName(MainActivity.this);
						int versionCode = getVersionCode(MainActivity.this);

						String packageName = "com.Islandking.jingqi";
						dataObject.put("packageName", packageName);
						dataObject.put("appVersion", versionName);
						dataObject.put("appVersionCode", versionCode);
						dataObject.put("appVersionNum", petitionVersion);
						dataObject.put("sysLanguage", localeLanguage);
						dataObject.put("userLanguage", "zh-CN");
						dataObject.put("channelLanguage", "zh-CN");
						dataObject.put("egretNTVersion", runtimeVersion);
						dataObject.put("functionParameters", jsonArray);
						dataObject.put("equipmentInfo", jsEquipmentInfo);
						dataObject.put("releaseDate", releaseDate);

						object.put("data", dataObject);
						object.put("event", "doJsReady");
						String callJsReadyMessage = object.toString();
						//callback
						if (nativeAndroid != null) {
							nativeAndroid.callExternalInterface("N2J", callJsReadyMessage);
							Log.d(TAG, "callJsReadyMessage==================== = [" + callJsReadyMessage + "]");
						}
						break;
					}
					case "openUrl": {//打開鏈接
						// external true opens the system browser; otherwise the in-app web view
						// opens with the session payload. Either way the unchanged request is
						// echoed at once.
						String url = dataObject.getString("url");
						boolean external = false;
						if (dataObject.has("external")) {
							external = dataObject.getBoolean("external");
						}
						if (external) {
							showUrl(url);
						} else {
							showWebView(url);
						}
						String message = object.toString();
						//callback
						if (nativeAndroid != null) {
							nativeAndroid.callExternalInterface("N2J", message);
						}
						break;
					}
					case "queryAuthStatus": {//查询推送授权状态
						// status 1 when notifications are enabled for the app, 0 otherwise.
						if (isOpenPermission()){
							dataObject.put("status",1);
						}
						else{
							dataObject.put("status",0);
						}
						object.put("data",dataObject);
						object.put("event", "queryAuthStatus");
						String callQueryAuthMessage = object.toString();
						//callback
						if (nativeAndroid != null) {
							nativeAndroid.callExternalInterface("N2J", callQueryAuthMessage);
							Log.d(TAG, "callQueryAuthMessage==================== = [" + callQueryAuthMessage + "]");
						}
						break;
					}
					case "showNotifyAuth": {//打开授权态
						// OK replies status 1 when the settings screen was opened, 0 when it was
						// not; the cancel button always replies status 0.
						new AlertDialog.Builder(MainActivity.this)
								.setTitle("是否打開授權頁")
								.setMessage("點擊確定跳轉到授權頁")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										try {
											if (openPermission()) {
												dataObject.put("status", 1);
											} else {
												dataObject.put("status", 0);
											}
											object.put("data", dataObject);
											object.put("event", "showNotifyAuth");
											String callShowNotifyMessage = object.toString();
											//callback
											if (nativeAndroid != null) {
												nativeAndroid.callExternalInterface("N2J", callShowNotifyMessage);
												Log.d(TAG, "callShowNotifyMessage==================== = [" + callShowNotifyMessage + "]");
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								try {
									dataObject.put("status", 0);
									object.put("data", dataObject);
									object.put("event", "showNotifyAuth");
									String callShowNotifyMessage = object.toString();
									//callback
									if (nativeAndroid != null) {
										nativeAndroid.callExternalInterface("N2J", callShowNotifyMessage);
										Log.d(TAG, "callShowNotifyMessage==================== = [" + callShowNotifyMessage + "]");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).show();
						break;
					}
					case "exitApp": {//关闭游戏
						// Both exit events end the process at once, so the game gets no reply.
						System.exit(0);
						break;
					}
					case "exitGame": {//退出游戏
						System.exit(0);
						break;
					}
					case "showConversation": {//聊天室接口
						// Opens the SDK's support chat and echoes the request right away.
						GDSDK.gamedreamerCs(MainActivity.this).show();
						String messageCon = object.toString();
						//callback
						if (nativeAndroid != null) {
							nativeAndroid.callExternalInterface("N2J", messageCon);
						}
						break;
					}
					case "invite": {//邀请接口
						// The inviteEventData object is passed to the SDK as JSON text. On success
						// the returned link also opens the share chooser, and the reply carries
						// status 1 or 0.
						JSONObject inviteEventData = dataObject.getJSONObject("inviteEventData");
						String eventData = inviteEventData.toString();
						String inviteEventKey = dataObject.getString("inviteEventKey");
						String channel_normal = "channel_normal";
						GDSDK.gamedreamerInviteLink(MainActivity.this, inviteEventKey, eventData, channel_normal, new GamedreamerInviteLinkListener() {
							@Override
							public void onResult(boolean success, String shareUrl, String message) {
								try {
									if (success) {
										dataObject.put("status", 1);
										shareText(shareUrl);
									} else {
										dataObject.put("status", 0);
									}
									object.put("data", dataObject);
									object.put("event", "invite");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								String messageInvite = object.toString();
								//callback
								if (nativeAndroid != null) {
									nativeAndroid.callExternalInterface("N2J", messageInvite);
								}
							}
						});
						break;
					}
					case "reportActivities": {//领取活动奖励
						// Replies status 1 or 0 after the SDK reports whether the reward was
						// granted.
						GDSDK.gamedreamerInvitationRewards(MainActivity.this, new GamedreamerInvitationRewardsListener() {
							@Override
							public void onRewardResult(boolean success) {
								try {
									if (success) {
										dataObject.put("status", 1);
									} else {
										dataObject.put("status", 0);
									}
									object.put("data", dataObject);
									object.put("event", "reportActivities");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								String messageReportActivities = object.toString();
								//callback
								if (nativeAndroid != null) {
									nativeAndroid.callExternalInterface("N2J", messageReportActivities);
								}
							}
						});
						break;
					}
					case "share": {//招待好友的分享鏈接
						// Opens the share chooser with the given link and replies status 1 without
						// waiting for the user's choice.
						String link = dataObject.getString("link");
						shareText(link);
						dataObject.put("status", 1);
						object.put("data", dataObject);
						object.put("event", "share");
						String messageShare = object.toString();
						//callback
						if (nativeAndroid != null) {
							nativeAndroid.callExternalInterface("N2J", messageShare);
						}
						break;
					}
					case "showLoadingMsg":
					case "loginFail":{
						// Both events report a reason and show the reload dialog; no N2J reply is
						// sent.
						eventPush("彈出重載窗口原因：showLoadingMsg和loginFail事件觸發！");
						Log.d(TAG, "彈出重載窗口原因：showLoadingMsg和loginFail事件觸發！");
						showDialog();
						break;
					}
					case "logout":{
						// Logs the SDK out and stops the engine. It is started again only when a
						// url is known, but the interfaces are always registered again.
						GDSDK.gamedreamerLogout(MainActivity.this);
						if (nativeAndroid != null) {
							//注意：-- 需要調用exitGame方法來執行重載，重載需要釋放之前占用的資源
							nativeAndroid.exitGame();
							id_loading_progress.setProgress(5);
							id_loading_text.setText("5%");
						}
						if (url != null) {
							initialize();
						}
						setExternalInterfaces();
						break;
					}
					case "reloadGame":{
						// Same restart as logout, without the SDK logout.
						if (nativeAndroid != null) {
							//注意：-- 需要調用exitGame方法來執行重載，重載需要釋放之前占用的資源
							nativeAndroid.exitGame();
							id_loading_progress.setProgress(5);
							id_loading_text.setText("5%");
						}
						if (url != null) {
							initialize();
						}
						setExternalInterfaces();
						break;
					}
					case "setClipboardData":{
						// Copies the content text to the clipboard and replies status 1.
						ClipboardManager cm = (ClipboardManager) MainActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);

						ClipData mClipData = ClipData.newPlainText("Label", dataObject.getString("content"));
						cm.setPrimaryClip(mClipData);
						dataObject.put("status",1);
						object.put("data", dataObject);
						object.put("event", "setClipboardData");
						String messageClipboard = object.toString();
						//callback
						if (nativeAndroid != null) {
							nativeAndroid.callExternalInterface("N2J", messageClipboard);
						}
						break;
					}
					case "pointReport":{
						// Sends a custom analytics event: the name comes from data.event and the
						// eventData object becomes the af_key value; no reply is sent.
						Map<String, Object> value = new HashMap<>();
						value.put("af_key", dataObject.getJSONObject("eventData"));
						GDSDK.gamedreamerEvent(MainActivity.this,dataObject.getString("event"), value);
						break;}
					default:
						break;
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Same reply shape as the download handler's success: status 1 under the key
			// dataObject, with event jqLoadGameVideo.
			private void notifyLocalVideo(JSONObject object, JSONObject dataObject) throws JSONException {
				dataObject.put("status", 1);
				object.put("dataObject", dataObject);
				object.put("event", "jqLoadGameVideo");
				String callLoadGameVideoMessage = object.toString();
				if (nativeAndroid != null) {
					nativeAndroid.callExternalInterface("N2J", callLoadGameVideoMessage);
					Log.d(TAG, "callLoadGameVideoMessage========== [" + callLoadGameVideoMessage + "]");
				}
			}
		});

	}

	/**
	 * Each of the three engine error values reports its reason and shows the reload dialog; any
	 * other value is ignored.
	 */
	private void handleErrorEvent(String event) {
		switch (event) {
			case errorJSLoadFailed: {//引擎啟動失敗
				eventPush("彈出重載窗口原因：引擎狀態返回errorJSLoadFailed(start)，启动引擎失败！");
				showDialog();
				Log.e(TAG, "errorJSLoadFailed");
				break;
			}
			case errorIndexLoadFailed: {//啟動引擎首页加载失败
				eventPush("彈出重載窗口原因：引擎狀態返回errorIndexLoadFailed(load)，加载首页失败！");
				showDialog();
				Log.e(TAG, "errorIndexLoadFailed");
				break;
			}
			case errorJSCorrupted: {//引擎意外停止
				eventPush("彈出重載窗口原因：引擎狀態返回errorJSCorrupted(stopRunning)，引擎停止运行！");
				showDialog();

				Log.e(TAG, "errorJSCorrupted");
				break;
			}
			default:
				break;
		}

	}

	/**
	 * Engine states are only logged.
	 */
	private void handleStateEvent(String event) {
		switch (event) {
			case stateEngineStarted:
				Log.e(TAG, "stateEngineStarted");
				break;
			case stateEngineRunning:
				Log.e(TAG, "stateEngineRunning");
				break;
			default:
				break;
		}

	}

	@Override
	protected void onDestroy() {
		// Stops the engine when the activity is destroyed; any exception is only printed.
		super.onDestroy();
		try {
			if (nativeAndroid != null) {
				nativeAndroid.exitGame();
				id_loading_progress.setProgress(5);
				id_loading_text.setText("5%");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * Depth-first: children are removed before their folder. listFiles returns null for plain
	 * files, which ends the recursion; the results of delete are not checked.
	 */
	private static void deleteFiles(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFiles(child);
			}
		}
		file.delete();
	}

	private static String getFileDirByUrl(String url) {
		String dir = url.substring(0, url.lastIndexOf('/') + 1);
		dir = dir.replaceFirst("://", "/");
		dir = dir.replace(":", "#0A");
		return dir;
	}

	/**
	 * 申請權限的回調
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 101 is handled. Granted: base64Bitmap is saved. Denied with no
		// rationale to show: a dialog offers the app's settings screen, and cancelling it reports
		// failure. Otherwise failure (what 0) is reported at once with a toast.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 101) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				downLoadReceipt(base64Bitmap);
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
						!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

					HdwSettingPermissionDialogView settingDialog = new HdwSettingPermissionDialogView(MainActivity.this);
					settingDialog.setDialogListener(new HdwSettingPermissionDialogView.DialogListener() {
						@Override
						public void onConfirm() {
							Uri uri = Uri.parse("package:" + MainActivity.this.getPackageName());
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
							startActivity(intent);
						}

						@Override
						public void onCancel() {
							Message msg = Message.obtain();
							msg.what = 0;
							handler.sendMessage(msg);
						}
					});
					settingDialog.show();
					settingDialog.setCanceledOnTouchOutside(false);
				} else {
					Message msg = Message.obtain();
					msg.what = 0;
					handler.sendMessage(msg);
					Toast.makeText(this, R.string.hdw_request_permission_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Turns the player's result into what 1000 (RESULT_OK) or 1001 (RESULT_CANCELED) for the
		// handler installed by jqPlayGameVideo; other result codes send nothing.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == HdwMediaPlayerActivity.REQUEST_CODE) {
			if (resultCode == RESULT_OK) {//播放成功
				Message msg = Message.obtain();
				msg.what = 1000;
				handler.sendMessage(msg);
			} else if (resultCode == RESULT_CANCELED) {//播放失败
				Message msg = Message.obtain();
				msg.what = 1001;
				handler.sendMessage(msg);
			}
		}
	}
}
