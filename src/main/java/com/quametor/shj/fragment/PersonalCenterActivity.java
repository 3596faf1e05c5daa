/*
 * Fragment for the personal center screen. It inflates one layout once and reuses it when the view
 * is recreated, shows the signed-in user's name, avatar and favourite count, and sends taps from
 * that layout through things() to other screens, dialogs, sharing and the dialer. Login state is
 * the user id kept by PerfHelper, where an empty value means no user, and isLogin sends such users
 * to the login screen. Each resume redraws the avatar, and once per instance LoadFav fetches
 * favourites into the local "listitemfa" table and shows its row count. Camera and gallery picks
 * come back through onActivityResult, which passes the chosen file path to PhotoActivity.
 */
package com.quametor.shj.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quametor.app.ShareApplication;
import com.quametor.entity.Data;
import com.quametor.entity.Listitem;
import com.quametor.loadimage.Utils;
import com.quametor.shj.ui.FrameActivity;
import com.quametor.shj.ui.LoginActivity;
import com.quametor.shj.ui.OrdersActivity;
import com.quametor.shj.ui.PhotoActivity;
import com.quametor.shj.ui.RePwdActivity;
import com.quametor.shj.ui.ShowNewsWebInfo;
import com.quametor.shj.ui.WeibofenxiangActivity;
import com.quametor.shj.view.RoundImageView;
import com.obrera.xianshi.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.utils.DBHelper;
import com.utils.FileUtils;
import com.utils.MySSLSocketFactory;
import com.utils.PerfHelper;
import com.weibo.sdk.android.util.WeiXinShareUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心Activity
 *
 */
public class PersonalCenterActivity extends Fragment{

	/**
	 * Kept in a field so the share dialog's item listener can dismiss it after acting on the
	 * choice.
	 */
	AlertDialog ad;
	private LinearLayout containers;
	/**
	 * Share thumbnail, decoded from the launcher icon on the first share and reused after that.
	 */
	Bitmap bitmap;
	RoundImageView roundView;
	/**
	 * Avatar background bitmap; only its width and height are used, to size every avatar 13dp
	 * smaller in each dimension.
	 */
	Bitmap src;
	TextView user_name;
	WeiXinShareUtil wx ;
    public static final int  WEIXIN_ONE =0 ;
    public static final int WEIXIN_QUAN=1 ;
    /**
     * Chooses the share target used by shareToWeixin; WEIXIN_QUAN passes true to share2Article,
     * WEIXIN_ONE passes false.
     */
    public int weixin_type = WEIXIN_ONE;
    View flag_new_msg;
	private LinearLayout home_main_content;

	/**
	 * The first call inflates the layout and binds views through initFragment. Later calls reuse
	 * main_view so its state survives, but first detach it from the old wrapper with
	 * removeAllViews: a view can have only one parent, and adding it to the new LinearLayout while
	 * it is still attached would throw IllegalStateException.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			savedInstanceState.containsKey("mCurrentSelect_key");
		}
		if(main_view == null){
			containers = new LinearLayout(getActivity());
			main_view = inflater.inflate(R.layout.activity_main_navigation_setting, null);
			mContext = getActivity();
			containers.addView(main_view);
			initFragment();
		}else{
			containers.removeAllViews();
			containers = new LinearLayout(getActivity());
			mContext = getActivity();
			containers.addView(main_view);
		}

		return containers;
	}

	/**
	 * Host Activity, refreshed on each onCreateView; the code casts it to Activity to set
	 * transition animations.
	 */
	private Context mContext;
	private View main_view;

	/**
	 * Must run after main_view is inflated, because initPhoto draws into roundView and the
	 * user_name text bound here.
	 */
	public void initFragment() {
        user_name = (TextView)main_view.findViewById(R.id.user_name);
		wx= new WeiXinShareUtil(mContext);
        flag_new_msg = main_view.findViewById(R.id.flag_new_msg);
        roundView = (RoundImageView)this.main_view.findViewById(R.id.user_photo);
        initPhoto();
    }
    /**
     * If the messaging app is missing, offers a dialog that opens its store page and returns
     * without sharing. Otherwise it shares a fixed article whose target is chosen by weixin_type.
     */
    public void shareToWeixin() throws Exception{
    	 // 微信分享
		if (!wx.api.isWXAppInstalled()) {
			 new AlertDialog.Builder(mContext)
	        .setTitle("提示")
	        .setMessage("尚未安装“微信”，无法使用此功能")
	        .setPositiveButton(
	                "现在安装",
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog,
	                                        int which) {
	                        try
	                        {

	                            Intent intent = new Intent();
	    						intent.setAction(Intent.ACTION_VIEW);
	    						intent.setData(Uri.parse("market://details?id=com.tencent.mm"));
	    						startActivity(intent);
	                        } catch (Exception e)
	                        {
	                            e.printStackTrace();
	                        }
	                        dialog.dismiss();
	                    }
	                }).setNegativeButton("取消", null).show();
			// Stops here so no share is attempted while the install dialog is showing.
			return;
		}
		//资源文件所在位置
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(),com.quametor.controll.R.drawable.ic_launcher);
		}
		try {
			wx.share2Article(bitmap, "我正在使用闲时App", "休闲时光的最佳选择，开启美好生活新篇章！", "http://www.leisure-app.example/share/",weixin_type == WEIXIN_QUAN ?true:false);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * Returns true when a user id is stored. Otherwise it opens LoginActivity with the slide
     * transition and returns false, so callers skip the protected action.
     */
    public boolean isLogin(){
    	boolean is_login_user = true;
		if("".equals(PerfHelper.getStringData("login_user_id_key"))){
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivity(intent);
			((Activity)mContext).overridePendingTransition(com.quametor.controll.R.anim.init_in, com.quametor.controll.R.anim.init_out);
			is_login_user = false;
		}
		return is_login_user;
    }
    /**
     * Same check, but the login screen is started for a result, so onActivityResult receives req
     * when it closes.
     */
    public boolean isLogin(int  req){
    	boolean is_login_user = true;
		if("".equals(PerfHelper.getStringData("login_user_id_key"))){
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			startActivityForResult(intent, req);
			((Activity)mContext).overridePendingTransition(com.quametor.controll.R.anim.init_in, com.quametor.controll.R.anim.init_out);
			is_login_user = false;
		}
		return is_login_user;
    }
    /**
     * Dispatches on the id of the tapped view. The password, avatar and orders entries require
     * login; favourites, help, share, phone and recommendations do not.
     */
    public void things(View view){
    	switch (view.getId()) {
    	case R.id.user_part_1:
    		if(isLogin()){
	    		Intent  intent = new Intent();
	    		intent.setClass(mContext, RePwdActivity.class);
	    		this.startActivity(intent);
	    		((Activity)mContext).overridePendingTransition(com.quametor.controll.R.anim.init_in, com.quametor.controll.R.anim.init_out);
    		}
    		 break;
    	case R.id.user_photo:
    		if(isLogin()){
	    		// Item indexes map to the array order: 0 is camera, 1 is gallery and 2 is cancel.
	    		AlertDialog.Builder alert = new AlertDialog.Builder(mContext).setTitle("图片选择");
				alert.setItems(new String[]{"相机","图库","取消"},
						new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int which) {
		                       if(which==0){
		                    	  //相机
		                    	   takePhotoFromCamera();
		                       }
		                       if(which==1){
		                    	   //图库
		                    	   takePhotoFromPicture();
		                       }
		                       if(which==2){
		                    	   dialog.dismiss();
		                       }
						 }});
				// Back and outside taps do not close the dialog, so it ends only through an item,
				// and index 2 dismisses it explicitly.
				alert.setCancelable(false);
				alert.show();
    		}
    		break;

    	// Both ids fall through to the same favourites screen, opened without a login check.
    	case R.id.user_fav_btn:
    	case R.id.user_part_8:
			Intent  intent = new Intent();
    		intent.setClass(mContext, OrdersActivity.class);
    		intent.putExtra("type", "fav");
    		startActivity(intent);
    		((Activity)mContext).overridePendingTransition(com.quametor.controll.R.anim.init_in, com.quametor.controll.R.anim.init_out);
    		MobclickAgent.onEvent(mContext, "event_click_fav");
    		break;
    	case R.id.user_part_2:
    		if(isLogin()){
	    		Intent intent_ = new Intent();
	    		intent_.setClass(mContext, OrdersActivity.class);
	    		intent_.putExtra("type", "order");
	    		startActivity(intent_);
	    		((Activity)mContext).overridePendingTransition(com.quametor.controll.R.anim.init_in, com.quametor.controll.R.anim.init_out);
    		}
    		break;
    	case R.id.user_part_4:
    		//帮助中心
    	   Intent intentWeb = new Intent();
    	   intentWeb.setClass(mContext, ShowNewsWebInfo.class);
    	   intentWeb.putExtra("url", "file:///android_asset/quest.html");
    	   intentWeb.putExtra("title", "帮助中心");
	       startActivity(intentWeb);
	       ((Activity)mContext).overridePendingTransition(com.quametor.controll.R.anim.init_in, com.quametor.controll.R.anim.init_out);
	       MobclickAgent.onEvent(mContext, "event_click_help");
    		break;
    	case R.id.user_part_5:
    		 ad = new AlertDialog.Builder(mContext)
    		.setTitle("分享")
    		.setItems(new String[]{"微信","朋友圈","新浪微博"},new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes the three items: 0 and 1 share to a single chat or to moments
					// by setting weixin_type first, and 2 opens WeibofenxiangActivity with an
					// empty picture and fixed text.
					switch (which) {
					case 0:
						   // weixin_type must be set before shareToWeixin, which reads it.
						   weixin_type = WEIXIN_ONE;
							  // 微信分享
							  try {
								  shareToWeixin();
							  } catch (Exception e) {
								e.printStackTrace();
							  }
						break;
					case 1:
						weixin_type = WEIXIN_QUAN;
						 // 微信分享
						  try {
							  shareToWeixin();
						  } catch (Exception e) {
							e.printStackTrace();
						  }
						break;
					case 2:
						   String info = "我正在使用闲时App。休闲时光的最佳选择，开启美好生活新篇章！ ";
						   Intent intentSina = new Intent();
						   intentSina.setClass(mContext, WeibofenxiangActivity.class);
						   intentSina.putExtra("pic", "");
						   intentSina.putExtra("info", info);
							startActivity(intentSina);
						break;

					default:
						break;
					}
					// Runs for every choice, including the default branch.
					ad.dismiss();
				}
			}).show();
    		break;
    	case R.id.user_part_6:
    		//电话
    		Intent intent_phone = new Intent("android.intent.action.DIAL",Uri.parse("tel:4001234567"));
    		startActivity(intent_phone);
    		// The analytics event carries the dialled number and the stored user name, id and
    		// phone; each value is empty when no user is stored.
    		HashMap<String, String> map = new HashMap<String, String>();
    		map.put("tel", "4001234567");
    		map.put("name", PerfHelper.getStringData("login_user_name_key"));
    		map.put("uid", PerfHelper.getStringData("login_user_id_key"));
    		map.put("phone", PerfHelper.getStringData("login_user_phone_key"));
    		MobclickAgent.onEvent(this.mContext, "event_click_phone",map );
    		break;
    	case R.id.user_part_7:
    		//应用推荐
    		 Intent intentWeb_ = new Intent(this.mContext, ShowNewsWebInfo.class);
    		 intentWeb_.putExtra("title", "应用推荐");
      		 intentWeb_.putExtra("url", "http://m.leisure-app.example/app/html/");
      		 startActivity(intentWeb_);
      		((Activity)mContext).overridePendingTransition(com.quametor.controll.R.anim.init_in, com.quametor.controll.R.anim.init_out);
    		break;
    		default:
    			break;
    	}
    }
	/**
	 * Ends the page timing; the matching onPageStart is called in initPhoto only when a user name
	 * is stored.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("personal_center");
	}

	/**
	 * Set to false before LoadFav starts, so later resumes of the same instance skip the fetch.
	 */
	boolean isload = true;
	@Override
	public void onResume() {
		initPhoto();
		if(!"".equals(PerfHelper.getStringData("login_user_id_key"))){
			 if(isload){
				 isload = false;
			     new LoadFav().execute();
			 }
		}
		super.onResume();
	}
	/**
	 * Reads "list" only when "code" is 1; for any other code the returned Data has its list left
	 * unset. Each JSON object is mapped onto Listitem fields whose names differ from the keys, for
	 * example "price" into author. getString throws if a key is missing, which aborts the whole
	 * parse, while rows inserted before the failure stay in the table.
	 */
	public static Data parseJson_fav(String json) throws Exception {
		Data list_ = new Data();
		JSONObject jsonobj = new JSONObject(json);
		if(jsonobj.has("code") && jsonobj.getInt("code") == 1){
		JSONArray jsonay = jsonobj.getJSONArray("list");
		int count = jsonay.length();
		ArrayList<Listitem> parts = new ArrayList<Listitem>();
		for (int i = 0; i < count; i++) {
			Listitem p = new Listitem();
			JSONObject obj = jsonay.getJSONObject(i);
			p.nid = obj.getString("id");
			p.title = obj.getString("title");
			p.ishead = obj.getString("des");
			p.share_image = obj.getString("apptitle");
			// des holds the full text of the JSON object, not only its "des" value.
			p.des = obj.toString();
			p.other= obj.getString("city");
			p.icon = obj.getString("img");
			p.other3 = obj.getString("shareURL");
			p.sa = "home";
			p.isad =obj.getString("cat");
			p.author= obj.getString("price");
			p.list_type= obj.getString("price_currency");
			p.u_date = obj.getString("startdate");
			p.other2= obj.getString("enddate");
			p.other1= obj.getString("phone");
			p.show_type = "0";
			p.getMark();
			// n_mark, read after getMark(), is the dedupe key: a row is inserted only if none has
			// the same n_mark. sqlEscapeString quotes the value, so 42 becomes '42'.
			if(DBHelper.getDBHelper().counts("listitemfa", "n_mark="+DatabaseUtils.sqlEscapeString(String.valueOf(p.n_mark))) == 0){
				DBHelper.getDBHelper().insertObject(p, "listitemfa");
			}
			parts.add(p);
		  }
			list_.list = parts;
		  }
		return list_;
    }
	/**
	 * doInBackground fetches on a worker thread and onPostExecute parses on the UI thread, where
	 * the views can be updated.
	 */
	public class LoadFav extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... arg0) {
			String info = null;
			try {

				String url = "http://api.leisure-app.example/user/usercollect/?userid="+PerfHelper.getStringData("login_user_id_key");

				info = MySSLSocketFactory.getinfo_Get(url);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}
		protected void onPostExecute(String result) {
		   try {
			   parseJson_fav(result);
			   // Shows the table's total row count rather than the fetched list size, so
			   // favourites stored by earlier loads are counted too. Any exception here is caught
			   // and printed, and the count shown before stays.
			   long count_fav = DBHelper.getDBHelper().counts("listitemfa",null);
			   TextView tv = (TextView)main_view.findViewById(R.id.user_fav_text);
			   tv.setText(String.valueOf(count_fav));
		   } catch (Exception e) {
				e.printStackTrace();
		   }
		   super.onPostExecute(result);
		}
	}
	/**
	 * Without a stored user name, it shows the default avatar scaled to the background size minus
	 * 13dp; for a 200×200 px background with dip2px(13) giving 26, that is 174×174. With a name,
	 * it shows the favourite count and the name, starts page timing, and loads the avatar from the
	 * value stored under "login_user_email_key". An http or https value is loaded through the
	 * image loader; any other non-empty value is decoded as a local file path.
	 */
	public void  initPhoto(){
		//user_name
		String name = PerfHelper.getStringData("login_user_name_key");
		if(src == null){
		   src = BitmapFactory.decodeResource(getResources(),R.drawable.avatarbackground);
		}
			if(name.equals("")){
				 Bitmap bit = BitmapFactory.decodeResource(getResources(),R.drawable.avatar);
				 bit = ThumbnailUtils.extractThumbnail(bit, src.getWidth()-ShareApplication.dip2px(13), src.getHeight()-ShareApplication.dip2px(13));
				 roundView.setImageBitmap(bit);
			}else{
				long count_fav = DBHelper.getDBHelper().counts("listitemfa",null);
				   TextView tv = (TextView)main_view.findViewById(R.id.user_fav_text);
				   tv.setText(String.valueOf(count_fav));
				user_name.setText(name);
				MobclickAgent.onPageStart("personal_center");
				String image = PerfHelper.getStringData("login_user_email_key");
				// Removes the cached copy from memory and disc so displayImage fetches again,
				// letting a new picture at the same URL show.
				FrameActivity.getImageLoader().getMemoryCache().remove(image);
				FrameActivity.getImageLoader().getDiscCache().remove(image);
				if(image.startsWith("http://") || image.startsWith("https://")){
					if(!"".equals(image)){
						  DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.avatar)
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.considerExifParams(true)
							.build();
							FrameActivity.getImageLoader().displayImage(image, roundView,options,new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}
								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {}
								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
									// Replaces the loaded image with a thumbnail of the same inset
									// size used for the other avatars.
									Bitmap bit_ = ThumbnailUtils.extractThumbnail(loadedImage, src.getWidth()-ShareApplication.dip2px(13), src.getHeight()-ShareApplication.dip2px(13));
									roundView.setImageBitmap(bit_);
								}
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
					}
				}else{
					if(!"".equals(image)){
						  Bitmap bit = BitmapFactory.decodeFile(image);
						  bit = ThumbnailUtils.extractThumbnail(bit, src.getWidth()-ShareApplication.dip2px(13), src.getHeight()-ShareApplication.dip2px(13));
						  roundView.setImageBitmap(bit);
					}
				}
			}
	}
	/**
	 * Request codes: 12000 comes back from login and does nothing here, 10002 from the camera and
	 * 10001 from the gallery.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(12000 == requestCode){
			if(!"".equals(PerfHelper.getStringData("login_user_id_key"))){
				//如果已登录
			}
		}else if(10002 == requestCode){
            //相机
				String tmpPath = PerfHelper.getStringData("tmpPath");
				File file = new File(tmpPath);
				// The camera returns no path, so the one saved by takePhotoFromCamera is checked;
				// the file exists only if the camera wrote to it. This early return skips the
				// super call.
				if (!file.exists()) {
					return;
				} else {
					Intent intent = new Intent();
					intent.setClass(mContext, PhotoActivity.class);
					intent.putExtra("imagePath", tmpPath);
					startActivity(intent);
				}
		}else if(10001 == requestCode){
			//图库
			getImagePath(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	//删除目录下的所有文件，递归删除
			public void deleteFilesInfo( String  str){
		    		File f= new File(str);
		    		 if(f.listFiles()!=null){
		    			for(File temp : f.listFiles()){
		    				if(temp.isDirectory()){
		    					//先删除文件夹里面的文件
		    					deleteFilesInfo(temp.getAbsolutePath());
		    				}else{
		    					temp.delete();
		    				}
		    			}
		    		 }
			}
	/**
	 * The constructor shows the progress dialog, so the task must be created on the UI thread, and
	 * onPostExecute dismisses it.
	 */
	public class DeleteFile extends AsyncTask<String, String, String> {
		 public DeleteFile(){
			 Utils.showProcessDialog(mContext, "正在删除缓存");
		 }
		  @Override
		protected String doInBackground(String... params) {
			    // FileUtils.sdPath is also where takePhotoFromCamera writes photos, so those files
			    // are removed along with the image caches.
			    deleteFilesInfo(FileUtils.sdPath);
			    FrameActivity.getImageLoader().clearMemoryCache();
				FrameActivity.getImageLoader().clearDiskCache();
			return null;
		}
		protected void onPostExecute(String result) {
			Utils.dismissProcessDialog();
			super.onPostExecute(result);
		}
	}
	/**
	 * Names the file with a 14-digit timestamp plus ".jpg", and saves the full path under
	 * "tmpPath" before launching, because the camera result does not carry EXTRA_OUTPUT back and
	 * onActivityResult needs it.
	 */
	public void takePhotoFromCamera(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra("orientation", 180);
        String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        fileName += ".jpg";
        File tmp = new File(FileUtils.sdPath);
        // Creates the directory first so the camera has a place to write the output file.
        if (!tmp.exists()) {
            tmp.mkdirs();
        }
        String tmpPath = tmp + File.separator + fileName;
        PerfHelper.setInfo("tmpPath", tmpPath);
        Uri uri = Uri.fromFile(new File(tmpPath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 10002);
	}
	/**
	 * Any image picker may answer; request code 10001 sends the result to getImagePath.
	 */
	public void takePhotoFromPicture(){
		Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 10001);
	}
	/**
     * 通过uri获取文件路径
     *
     * @param data
     */
    public  void getImagePath(Intent data) {
        if (null != data) {
            // 获得用户选择的图片的Uri
        	Uri selectedImageUri = data.getData();
            String path = "";
            if(selectedImageUri != null ){
            	
	            try {
	            	String wholeID = selectedImageUri.getPath();
	            	String id = null;
	                String[] ids = wholeID.split("/");
	                if(ids[ids.length-1].contains(":")){
	                	id = wholeID.substring(wholeID.lastIndexOf(":") + 1, wholeID.length());
	                }else{
	                	id = wholeID.substring(wholeID.lastIndexOf("/") + 1, wholeID.length());
	                }
					// 生成选择条件 
	                String[] projection = { MediaStore.Images.Media.DATA };
					String selectionId = MediaStore.Images.ImageColumns._ID + "=?";
					String[] selectionArgs = { id };
					 
					// 通过ContentProvider查询选择的图片
					Cursor cursor = mContext.getContentResolver().query(getUri(), projection, selectionId, selectionArgs, null);
					if (cursor != null) {
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
						if (cursor.moveToFirst()) {
							path = cursor.getString(column_index);
						}
						cursor.close();
					}else{
						path = selectedImageUri.getPath();
					}
					File file = new File(path);
					if(file.exists()){
						Intent intent = new Intent();
						intent.setClass(mContext, PhotoActivity.class);
						intent.putExtra("imagePath", path);
						startActivity(intent);
					}
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
            }
        }
    }
    /**
     * Uses the external images table when storage is mounted, otherwise the internal one, so the
     * id lookup in getImagePath searches only that table.
     */
    private Uri getUri() {  
	    String state = Environment.getExternalStorageState();  
	    if(state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {  
	      return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;  
	    }  
	    return MediaStore.Images.Media.INTERNAL_CONTENT_URI;  
	}
}
