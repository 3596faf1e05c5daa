/*
 * The app's main screen keeps four tab fragments in one container and swaps between them by hiding
 * the current fragment and showing, or adding, the one tagged with the selected view's tag.
 * changeFragment sets the action bar title, and onCreateOptionsMenu, the menu click listener and
 * things all read that title to decide what to do. Static helpers build one shared image loader on
 * first use. The class also runs a shake listener that only has a callback while the shake tab is
 * current, and a location request that is ignored after ten seconds. It adds a press-back-twice
 * exit, cache size and deletion helpers, an app share and an update check.
 */
package com.quametor.shj.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.location.BDLocation;
import com.quametor.app.ShareApplication;
import com.quametor.loadimage.Utils;
import com.quametor.shake.ShakeFragment;
import com.quametor.shake.ShakeListener;
import com.quametor.shj.fragment.PartFragment;
import com.quametor.shj.fragment.PersonalCenterActivity;
import com.quametor.shj.fragment.SpecialOfferSinglerListFragment;
import com.obrera.xianshi.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utils.FileUtils;
import com.utils.GpsUtils;
import com.utils.MySSLSocketFactory;
import com.utils.PerfHelper;
import com.weibo.sdk.android.util.WeiXinShareUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FrameActivity extends BaseActivity implements GpsUtils.OnLocationListener {
	
	/**
	 * Preference key under which onLocation stores the address string of every fix it receives.
	 */
	public static final String POISTION_ADDRESS = "position_address_key";

	/**
	 * Values for weixin_type: with WEIXIN_QUAN, shareToWeixin passes true as the last
	 * share2Article argument, and with WEIXIN_ONE it passes false.
	 */
	public static final int WEIXIN_ONE = 0;
	public static final int WEIXIN_QUAN = 1;
	
    /**
     * Static listener list; this class never adds to it or calls it, and exitBy2Click clears it
     * and sets it to null just before ending the process.
     */
    public static ArrayList<OnChangeTypeListener> changeTypeListenter = new ArrayList<OnChangeTypeListener>();
    public interface OnChangeTypeListener {
        public void onchange(String itemtype);
    }
	
    /**
     * Shared by the first two imageLoader overloads and getImageLoader, and created by whichever
     * of them runs first; the overload taking a placeholder id uses locals instead and leaves
     * these alone.
     */
    static ImageLoader imageLoader;
    static DisplayImageOptions options;

	/**
	 * Fades an image in the first time its URI is shown in this process; used only by the
	 * two-argument imageLoader.
	 */
	private static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * Static, so the two-second back-press window belongs to the process rather than to one
	 * activity instance.
	 */
	private static Boolean isExit = false;

	ShakeListener mShakeListener = null;
	ActionBar ab;
	MenuItem mi;
	AlertDialog ad;
	View[] dy_content_views;
	TextView push_state;
	WeiXinShareUtil wx;
	
	/**
	 * On first use this initialises the loader with the default configuration and sets these
	 * options: default_icon shown while loading, memory and disk caching, and EXIF orientation
	 * applied. The URL is trimmed, so it must not be null.
	 */
	public static void imageLoader(ImageView image,String imageurl) {
		if(imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
    		imageLoader.init(ImageLoaderConfiguration.createDefault(ShareApplication.share));
    		options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_icon)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();
    		BitmapFactory.Options op = options.getDecodingOptions();
    		// RGB_565 decodes at 2 bytes per pixel instead of 4, halving bitmap memory at the cost
    		// of alpha; the purgeable flags let older platforms reclaim decoded pixels.
    		op.inPreferredConfig = Bitmap.Config.RGB_565;
			op.inPurgeable = true;
			op.inInputShareable = true;
		}
		
		imageLoader.displayImage(imageurl.trim(),image,options,animateFirstListener);
	}
	
	/**
	 * Same lazy setup as the two-argument overload, but the caller's listener replaces the fade-in
	 * listener.
	 */
	public static void imageLoader(ImageView image,String imageurl,ImageLoadingListener listener) {
		if(imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
    		imageLoader.init(ImageLoaderConfiguration.createDefault(ShareApplication.share));
    		options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_icon)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();
    		BitmapFactory.Options op = options.getDecodingOptions();
    		op.inPreferredConfig = Bitmap.Config.RGB_565;
			op.inPurgeable = true;
			op.inInputShareable = true;
		}		
		
		imageLoader.displayImage(imageurl.trim(),image,options,listener);
	}
	
	/**
	 * Each call fetches the loader singleton, calls init again and builds fresh options whose
	 * loading placeholder is the caller's drawable id; the static loader and options are not
	 * touched.
	 */
	public static void imageLoader(ImageView image, String imageurl,
			ImageLoadingListener listener, int id) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration
				.createDefault(ShareApplication.share));
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(id)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		BitmapFactory.Options op = options.getDecodingOptions();
		op.inPreferredConfig = Bitmap.Config.RGB_565;
		op.inPurgeable = true;
		op.inInputShareable = true;
		imageLoader.displayImage(imageurl.trim(), image, options, listener);
	}
	
	/**
	 * Returns the shared loader after the same lazy setup; DeleteFile uses it to clear the memory
	 * and disk caches.
	 */
	public static  ImageLoader getImageLoader() {
		if(imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
    		imageLoader.init(ImageLoaderConfiguration.createDefault(ShareApplication.share));
    		options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_icon)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();
    		BitmapFactory.Options op = options.getDecodingOptions();
    		op.inPreferredConfig = Bitmap.Config.RGB_565;
			op.inPurgeable = true;
			op.inInputShareable = true;
		}		
		return imageLoader;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_frame);
		
		if(getSupportActionBar()!=null) {
			getSupportActionBar().show();
		}

		// The flag is reset before the timer is armed; 10000 ms (ten seconds) later the task sets
		// it, cancels the timer and drops it, so onLocation then ignores city handling.
		isLocationOutTime = false;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				isLocationOutTime = true;
				timer.cancel();
				timer = null;
			}
		}, 10000);
		// The activity is both the context and the OnLocationListener that receives fixes.
		new GpsUtils(this, this).start();


		mShakeListener = new ShakeListener(this);
		wx = new WeiXinShareUtil(this);
		configActionBar();
		// Selecting the first part view builds the home fragment; configActionBar must run first
		// because changeFragment writes the title through ab.
		change(findViewById(R.id.m_part_1));
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
	
	/**
	 * Shows the inflated navigation layout as the bar's custom view and hides the home icon while
	 * keeping the up affordance.
	 */
	public void configActionBar () {
		ab = getSupportActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_action_bar_bg));   
        ab.setHomeButtonEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
		ab.setCustomView(R.layout.activity_frame_navigation);
	}
	

	Fragment findresult;
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The menu depends on the title set by changeFragment, whose invalidateOptionsMenu call
    	// rebuilds it. On the home tab the first item shows the stored city: "99" gives 上海, "101"
    	// gives 北京, "54" gives 成都, and any other value, including empty, gives 北京.
    	if("推荐".equals(ab.getTitle())) {
    		String city = PerfHelper.getStringData("param_city_id");
    		if("99".equals(city)) {
    			city = "上海";
    		} else if("101".equals(city)) {
    			city = "北京";
    		} else if("54".equals(city)) {
    			city = "成都";
    		} else {
    			city = "北京";
    		}
	        mi = menu.add(city);
	        mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        
	        MyActionProvider myActionProvider = new MyActionProvider(this,listener);
	        mi.setActionProvider(myActionProvider);
	        
	        menu.add("搜索").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	} else if("我".equals(ab.getTitle())) {
    		menu.add("设置").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	}
        return super.onCreateOptionsMenu(menu);
    }
	
	/**
	 * Copies the picked item's title onto the city item, and when the home tab is showing, reloads
	 * the PartFragment with that title. Returning false leaves further handling to the framework.
	 */
	public MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			mi.setTitle(item.getTitle());
			if("推荐".equals(ab.getTitle())) {
	    		PartFragment part = (PartFragment)frag;
				part.reLoad(item.getTitle().toString());
			}
			return false;
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Items added in onCreateOptionsMenu have no ids, so they are matched by their title text;
		// the home id opens AboutActivity. Every item reports itself handled by returning true.
		switch (item.getItemId()) {
			case android.R.id.home:
				intent = new Intent();
				intent.setClass(this, AboutActivity.class);
				startActivity(intent);
				overridePendingTransition(com.quametor.controll.R.anim.init_in,com.quametor.controll.R.anim.init_out);
				break;
			default:
				if("搜索".equals(item.getTitle())) {
					intent = new Intent();
					intent.setClass(this, SearchActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.init_down,R.anim.init_up);
				} else if("设置".equals(item.getTitle())) {
					intent = new Intent();
					intent.setClass(this, SettingActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.init_down,R.anim.init_up);
				}
				break;
		}
		return true;
	}
	
	/**
	 * currentid is the id of the selected part view, old_select_View is that view, and frag is the
	 * fragment now shown in the container.
	 */
	int currentid;
	View old_select_View;
	Fragment frag;
	
	public void changePart(View view) {
		change(view);
	}
	
	/**
	 * Ignores views without a tag and a view whose id matches the current one. The tag string is
	 * the item type; for example, tapping a view tagged "special" while home is selected calls
	 * changeFragment("special"), then moves the selected state from the old view to the new one
	 * and stores its id.
	 */
	public void change(View view) {
		if((old_select_View == null || old_select_View.getId() != view.getId()) && view.getTag()!=null) {
			changeFragment(view.getTag().toString());
			if(old_select_View != null) {
				old_select_View.setSelected(false);
			}
			old_select_View = view;
			old_select_View.setSelected(true);
			currentid = view.getId();
		}
	}
	
	boolean isChange = true;
	@Override
	protected void onResume() {
		super.onResume();
		
		if (isChange) {
			isChange = false;
		}
		
		
		// Restarts shake sensing after a pause no matter which tab is showing; when the shake tab
		// is not current, changeFragment has already set its callback to null.
		if (mShakeListener != null) {  
		     mShakeListener.start();  
		}
	}

	@Override
	protected void onPause() {
		// Sensing stops before super.onPause so no shake events arrive while the activity is in
		// the background.
		if (mShakeListener != null) {  
		     mShakeListener.stop();  
		}
		super.onPause();
	}
	
	@SuppressLint("NewApi")
	public void changeFragment(String itemtype) {
		if("home".equals(itemtype)) {
			ab.setTitle("推荐");
		} else if("special".equals(itemtype)) {
			ab.setTitle("折扣");
	    } else if("dj".equals(itemtype)) {
			ab.setTitle("摇一摇");
		} else if("setting".equals(itemtype)) {
			ab.setTitle("我");
		}
		
		invalidateOptionsMenu();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Fragments are added with their item type as tag, so this finds a tab that was built
		// before.
		Fragment findresult = getSupportFragmentManager().findFragmentByTag(itemtype);
		fragmentTransaction.setCustomAnimations(R.anim.fragmeng_init_in,R.anim.fragment_init_out);
		
		// Only the shake fragment receives shake callbacks; any other target clears the callback
		// and stops sensing.
		if (findresult instanceof ShakeFragment) {
			mShakeListener.setOnShakeListener((ShakeFragment)findresult);
			mShakeListener.start();
		} else {
			mShakeListener.setOnShakeListener(null);
			mShakeListener.stop();
		}
		
		// The old tab is hidden, not removed, so each tab keeps its state and views between
		// switches.
		if(frag != null) {
			fragmentTransaction.hide(frag);
		}
		if(findresult!=null) {
			frag = findresult;
			fragmentTransaction.show(findresult);
			// The special list reloads only when the stored city id differs from the city it last
			// loaded.
			if(frag instanceof SpecialOfferSinglerListFragment) {
				SpecialOfferSinglerListFragment f = (SpecialOfferSinglerListFragment)frag;
				String city_ = PerfHelper.getStringData("param_city_id");
				if(!city_.equals(f.city)) {
					f.initData();
				}
			} 
			
			// Allowing state loss lets a switch commit even after state was saved, where a plain
			// commit would throw; the change is then dropped on restore.
			fragmentTransaction.commitAllowingStateLoss();
		} else {
			if("home".equals(itemtype)) {
				Bundle bu = new Bundle();
				bu.putString("mPartType", "home");
				bu.putString("mOldType", "home");
				frag = new PartFragment();
				frag.setArguments(bu);
			} else if("special".equals(itemtype)) {
				frag = SpecialOfferSinglerListFragment.newInstance("special", "special", 0, null);
			} else if("dj".equals(itemtype)) {
				frag = new ShakeFragment();
			} else if("setting".equals(itemtype)) {
				frag = new PersonalCenterActivity();
			}
			
			if (frag instanceof ShakeFragment) {
				mShakeListener.setOnShakeListener((ShakeFragment)frag);
				mShakeListener.start();
			} else {
				mShakeListener.setOnShakeListener(null);
				mShakeListener.stop();
			}
			
			// Added into realtabcontent under the item type, so the lookup above finds it on later
			// switches.
			fragmentTransaction.add(R.id.realtabcontent, frag, itemtype);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void onLocation(BDLocation location) {
		// The address is stored for every fix, even after the ten-second cutoff.
		PerfHelper.setInfo(POISTION_ADDRESS, location.getAddrStr());
		if(isLocationOutTime) return ;
		if(location != null && location.getCity()!=null) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("uid", PerfHelper.getStringData("login_user_id_key"));
			map.put("name", PerfHelper.getStringData("login_user_name_key"));
			// City suffixes are stripped, so "上海市" becomes "上海".
			map.put("city", location.getCity().replace("市", "").replace("省", ""));
			
			
			if(location.getCity().replace("市","").replace("省","").equals(PerfHelper.getStringData("location")) ) {
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fades each loaded image from 0.2 to full opacity over 300 ms, only the first time its URI
	 * completes. The synchronized list is static, so it covers every loader callback for the life
	 * of the process and grows by one entry per distinct URI.
	 */
	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					if (imageView != null) {
						AlphaAnimation fadeImage = new AlphaAnimation(0.2f, 1);
						fadeImage.setDuration(300);
						fadeImage.setInterpolator(new AccelerateInterpolator());
						imageView.startAnimation(fadeImage);
					}
					
					displayedImages.add(imageUri);
				}

			}
		}
	}

	/**
	 * Recomputes size from zero on the calling thread, as the byte total of every file under
	 * FileUtils.sdPath.
	 */
	public void initSize() {
		size = 0;
		getFilesInfo(FileUtils.sdPath);
		Utils.mainHandler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * Total bytes counted by the last initSize call.
	 */
	long size = 0;

	/**
	 * Recurses into subdirectories and adds file lengths; listFiles returns null for a
	 * non-directory or unreadable path, which ends that branch. For example, files of 100 and 200
	 * bytes plus a subdirectory holding 50 bytes add 350.
	 */
	private void getFilesInfo(String path) {
		File f = new File(path);
		if (f.listFiles() != null) {
			for (File file : f.listFiles()) {
				if (file.isDirectory()) {
					getFilesInfo(file.getAbsolutePath());
				} else {
					size += file.length();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false, so back never finishes the activity by default; leaving only
		// goes through exitBy2Click.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * The first press sets isExit, shows a toast and starts a timer that clears the flag after
	 * 2000 ms. A second press inside that window broadcasts ACTIVITY_FINSH, finishes, clears and
	 * nulls the listener list, and ends the process.
	 */
	private void exitBy2Click() {
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "别按啦,再按一次就要退出去了！", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后重置退出标志
		} else {
			Intent intent = new Intent(ACTIVITY_FINSH);
			sendBroadcast(intent);
			finish();
			changeTypeListenter.clear();
			changeTypeListenter = null;
			System.exit(0);
		}
	}

	/**
	 * An empty stored user id counts as logged out; the login screen opens and false is returned
	 * so the caller can stop.
	 */
	public boolean isLogin() {
		if ("".equals(PerfHelper.getStringData("login_user_id_key"))) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(com.quametor.controll.R.anim.init_in,com.quametor.controll.R.anim.init_out);
			return false;
		} else
			return true;
	}
	
	@Override
	public void things(View currentview) {
		switch (currentview.getId()) {
		case R.id.custom_ljbh:
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:4000000000"));
			startActivity(intent);
			break;
		case R.id.custom_ljdz:
			intent = new Intent();
			intent.setClass(this, CustomActivity.class);
			startActivity(intent);
			overridePendingTransition(com.quametor.controll.R.anim.init_in,com.quametor.controll.R.anim.init_out);
			break;
		default:
			break;
		}
		
		// The click is also forwarded to the personal center fragment when that tab is showing.
		if("我".equals(ab.getTitle()) && frag instanceof PersonalCenterActivity) {
			PersonalCenterActivity pca = (PersonalCenterActivity)frag;
			pca.things(currentview);
		}
	}
	
	/**
	 * Decoded once from the avatar drawable, then reused as the thumbnail for later shares.
	 */
	Bitmap bitmap;
	public int weixin_type = WEIXIN_ONE;
	public void shareToWeixin() throws Exception {

		if (!wx.api.isWXAppInstalled()) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("尚未安装“微信”，无法使用此功能")
					.setPositiveButton("现在安装",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									try {
										Intent intent = new Intent();
										intent.setAction(android.content.Intent.ACTION_VIEW);
										Uri ul = Uri
												.parse("market://details?id=com.tencent.mm");
										intent.setData(ul);
										startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
									dialog.dismiss();
								}
							}).setNegativeButton("取消", null).show();
		} else {
			
			if(bitmap == null) {
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar);
			}

			try {
				wx.share2Article(bitmap,"我正在使用闲时App","随时随地预定会议、旅行和演出折扣票，简单快捷。",
						"http://www.vendor.example/share/",weixin_type == WEIXIN_QUAN);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Made on the thread that builds the activity, so messages run there. Each message dismisses
	 * the progress dialog; what 1 shows success and reselects the current part, what 2 shows
	 * failure, and other values only dismiss.
	 */
	public Handler h = new Handler() {
		public void handleMessage(Message msg) {
			Utils.dismissProcessDialog();
			switch (msg.what) {
			case 1:
				Utils.showToast("反馈成功");
				changePart(findViewById(currentid));
				break;
			case 2:
				Utils.showToast("发送失败");
				break;
			}
		};
	};

	/**
	 * The constructor shows the progress dialog, so it has to be built on the UI thread. The
	 * background step deletes files under sdPath and clears both image caches; onPostExecute
	 * dismisses the dialog.
	 */
	public class DeleteFile extends AsyncTask<String, String, String> {
		public DeleteFile() {
			Utils.showProcessDialog(FrameActivity.this, "正在删除缓存");
		}

		@Override
		protected String doInBackground(String... params) {
			deleteFilesInfo(FileUtils.sdPath);
			getImageLoader().clearMemoryCache();
			getImageLoader().clearDiskCache();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			Utils.dismissProcessDialog();
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends a GET with the installed version; a failed request leaves info null, and onPostExecute
	 * then returns without any dialog.
	 */
	public class CheckUpdate extends AsyncTask<String, String, String> {
		public CheckUpdate() {
			Utils.showProcessDialog(FrameActivity.this, "正在检查最新版本...");
		}

		@Override
		protected String doInBackground(String... params) {
			// 检测版本更新
			String info = null;
			try {
				info = MySSLSocketFactory
						.getinfo_Get("http://life.vendor.example/version/update/?platform=life_Android&version="
								+ ShareApplication.getVersion());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Utils.dismissProcessDialog();
			return info;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) return;
			try {
				JSONObject obj = new JSONObject(result);
				// Any code other than 1 is shown as already up to date; code 1 reads data for the
				// update text and its url.
				if (obj.getInt("code") != 1) {
					final JSONObject data = obj.getJSONObject("data");

					new AlertDialog.Builder(FrameActivity.this)
							.setTitle("版本更新")
							.setMessage("已经是最新版本")
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				} else {
					final JSONObject data = obj.getJSONObject("data");
					// When must is 1 the dialog offers only the upgrade button; otherwise cancel
					// is offered as well.
					if (data.getInt("must") == 1) {
						new AlertDialog.Builder(FrameActivity.this)
								.setTitle("版本更新")
								.setMessage(data.getString("update"))
								.setPositiveButton("升级",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												try {
													Intent intent = new Intent();
													intent.setAction(android.content.Intent.ACTION_VIEW);
													Uri content_url = Uri
															.parse(data.getString("url"));
													intent.setData(content_url);
													startActivity(intent);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}).show();
					} else {
						new AlertDialog.Builder(FrameActivity.this)
								.setTitle("版本更新")
								.setMessage(data.getString("update"))
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										})
								.setPositiveButton("升级",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												try {
													Intent intent = new Intent();
													intent.setAction(android.content.Intent.ACTION_VIEW);
													Uri content_url = Uri
															.parse(data.getString("url"));
													intent.setData(content_url);
													startActivity(intent);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Deletes every file under path recursively but keeps the directories, and ignores the result
	 * of each delete.
	 */
	public void deleteFilesInfo(String path) {
		File f = new File(path);
		if (f.listFiles() != null) {
			for (File file : f.listFiles()) {
				if (file.isDirectory()) {
					deleteFilesInfo(file.getAbsolutePath());
				} else {
					file.delete();
				}
			}
		}
	}
	
	/**
	 * 是否定位超时
	 */
	private boolean isLocationOutTime;

	/**
	 * Armed in onCreate for the location cutoff; the task cancels it and sets it to null after it
	 * fires.
	 */
	Timer timer = new Timer();
	Handler handler = new Handler();
}
