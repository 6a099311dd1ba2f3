/*
 * Shows the shared Constants.imagePintus list as a grid where at most one image can be selected,
 * and returns an image id to GameWebActivity. The id is either the selected grid image's, or the
 * one the server assigns after a new photo from the camera or gallery has gone through
 * UploadImgTask and been registered with a POST. The id does not go back in the result Intent:
 * sendImgUrlToGamePage writes it to static fields that GameWebActivity.onResume reads.
 */
package com.ralrovio.gamecenter.activity.room;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovio.gamecenter.BaseActivity;
import com.ralrovio.gamecenter.R;
import com.ralrovio.gamecenter.async.UploadImgTask;
import com.ralrovio.gamecenter.bean.UploadImgBean;
import com.ralrovio.gamecenter.bean.VersionBean;
import com.ralrovio.gamecenter.imageloader.ImageDownLoader;
import com.ralrovio.gamecenter.util.Constants;
import com.ralrovio.gamecenter.util.ImageUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;

public class PintuSelectActivity extends BaseActivity implements View.OnClickListener{
	private ImageDownLoader mImageDownLoader;
	private ImageAdapter mAdapter;
	private TextView selectText;
	private boolean selectType = false;
	/**
	 * Index of the selected grid item, or -1 when none is selected.
	 */
	private int position = -1;
	
 	private Gson gson;
	private AsyncHttpClient client;
	/**
	 * Set in onPause so that a request failing after the activity has left the screen shows no
	 * toast.
	 */
	private boolean isRunningTaskCanceled = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_grid_fragment);
		initView();
	}

	private void initView() {
		findViewById(R.id.game_select_carmera).setOnClickListener(this);
		findViewById(R.id.game_select_local).setOnClickListener(this);
		findViewById(R.id.game_select_commit).setOnClickListener(this);
		selectText = (TextView) findViewById(R.id.game_pic_select_type);
		selectText.setOnClickListener(this);
				
		mImageDownLoader = ImageDownLoader.getInstance(this);
		
		mAdapter = new ImageAdapter(this);
		GridView mGridView = (GridView) findViewById(R.id.gridView);
		mGridView.setAdapter(mAdapter);
	}
	
	/**
	 * A gallery result is turned into a file path before upload; both branches pass mHandler to
	 * UploadImgTask, which reports back to it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_CANCELED) {
			return ;
		}
		switch (requestCode) {
			case ImageUtils.REQUEST_CAMERA:
				if (Constants.cameraPic != null) {
					uploadSelectedImage(Constants.cameraPic);
				}
			break;
			case ImageUtils.REQUEST_LOCAL:
				uploadSelectedImage(ImageUtils.getLocalImagePath(this, data.getData()));
			break;
		default:
			break;
		}
	}
	
	private void uploadSelectedImage(String filePath){
    	new UploadImgTask(mHandler,this).execute(filePath);
    }
	
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 21){
				UploadImgBean imageBean = (UploadImgBean) msg.obj;
				setImgRequest(imageBean);
			}else if (msg.what == 22){
				Toast.makeText(PintuSelectActivity.this, getApplicationContext().getString(R.string.errcode_pic_error), Toast.LENGTH_SHORT).show();   							 
			}else if (msg.what == 48){
				String ImageId = msg.obj.toString();
				sendImgUrlToGamePage(ImageId);
			}else if(msg.what == 49){
				Toast.makeText(PintuSelectActivity.this, getApplicationContext().getString(R.string.errcode_pic_error), Toast.LENGTH_SHORT).show();   							 
			}
		}
	};
	
	private GsonBuilder builder = new GsonBuilder();
	private void setImgRequest(UploadImgBean imageBean){
    	// The "{id}" placeholder is replaced with the user id, so the upload is registered under
    	// that user's path.
    	String baseurl = Constants.getConfig(this).getProperty("SERVER_URL")+
    		"/wydlz_game/user/{id}/images_data.json".replace("{id}", ""+Constants.getUidData(this));			
    	
		builder.excludeFieldsWithoutExposeAnnotation();
		gson = builder.create(); 
		isRunningTaskCanceled = false;
        client = Constants.getHttpClient(this);
		RequestParams paramsMap = new RequestParams();
		paramsMap.put("upload_url", imageBean.getUrl());
		paramsMap.put("image-width", imageBean.getImageWidth());
		paramsMap.put("image-height", imageBean.getImageHeight());
		client.post(baseurl, paramsMap, new AsyncHttpResponseHandler() {
    		@Override
			public void onStart() {
				
			}    
    		
    		@Override
    		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
    			try {
    				String result = new String(response);
    				Type type = new TypeToken<VersionBean>(){}.getType();	  
    				VersionBean responseBean =  gson.fromJson(result, type);
    				// Only status 200 counts as success; any other status or a parse exception
    				// gives message 49.
    				if (responseBean.status == 200) {
    		            String img_id = responseBean.result.img_id;
    		            mHandler.sendMessage(mHandler.obtainMessage(48,img_id));
    				} else {
    					mHandler.sendMessage(mHandler.obtainMessage(49));
    				}
		        } catch (Exception e){ 
		        	mHandler.sendMessage(mHandler.obtainMessage(49));
		        }
			}
    		
    		@Override
    		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,Throwable e) {
    			// Failures that arrive after onPause are dropped, so no toast appears over another
    			// screen.
    			if(!isRunningTaskCanceled){
    				mHandler.sendMessage(mHandler.obtainMessage(49));
    			}
    		}

    		@Override
			public void onRetry(int retryNo) {
			}
    	});        
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.game_pic_select_type) {
			finish();
		} else if (v.getId() == R.id.game_select_carmera) {
			ImageUtils.openCameraImage(this);
		} else if (v.getId() == R.id.game_select_commit) {
			// Commit needs a selection; position indexes Constants.imagePintus directly.
			if(position!=-1){
				sendImgUrlToGamePage(Constants.imagePintus.get(position).getImg_id());
			}else{
				Toast.makeText(this, "请选择！", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.game_select_local) {
			ImageUtils.openLocalImage(this);
		}
	}
	
	/**
	 * Stores the id in ImageUtils.uploadImageId and sets ActivityMode to 21 before finishing,
	 * because GameWebActivity.onResume reads those fields instead of the result Intent.
	 */
	private void sendImgUrlToGamePage(String picId){
		Intent intent = new Intent(this, GameWebActivity.class);
		Constants.ActivityMode = 21;
		ImageUtils.uploadImageId = picId;
		setResult(RESULT_OK,intent);
		finish();
	}

	private class ImageAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ImageAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The adapter holds no copy of the data; it reads the shared static list on every
			// call.
			return Constants.imagePintus.size();
		}

		@Override
		public Object getItem(int index) {
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView( final int index, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view without a ViewHolder tag is inflated again rather than cast.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.pintu_grid_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.render(index);
			return convertView;
		}

		class ViewHolder {
			private ImageView icon;
			private ImageView select;

			public ViewHolder(View itemView) {
				icon = (ImageView) itemView.findViewById(R.id.pic_image_item);
				select = (ImageView) itemView.findViewById(R.id.pic_image_select);
			}

			public void render(final int index) {
				renderImage(index);
				icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if(selectType){
					select.setVisibility(View.VISIBLE);
				}else{
					select.setVisibility(View.GONE);
				}
				
				// This check sets the final visibility, so after rendering, only the cell whose
				// index equals position shows the selection mark.
				if(position == index){
					select.setVisibility(View.VISIBLE);
				}else{
					select.setVisibility(View.GONE);
				}
				
				icon.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View clickedView) {
						// With nothing selected, the tapped cell is marked in place. Tapping a
						// different cell moves the selection and redraws the grid to clear the old
						// mark. Tapping the selected cell clears it, and position goes back to -1.
						if(position==-1){
							select.setVisibility(View.VISIBLE);
							selectType = true;
							position = index;
						}else{
							if(position!=index){
								position = index;
								selectType = true;
								mAdapter.notifyDataSetChanged();
							}else{
								select.setVisibility(View.GONE);
								selectType = false;
								position = -1;
							}
						}
					}
				});
			}
			
			private void renderImage( final int index){
				// The tag records which URL this recycled ImageView is currently showing, for the
				// check in the async callback.
				icon.setTag(Constants.imagePintus.get(index).getImg_thumb());
				Bitmap bitmap = mImageDownLoader.downloadImage(Constants.imagePintus.get(index).getImg_thumb(),
				new ImageDownLoader.onImageLoaderListener() {
					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						// A bitmap that arrives late is applied only if the view still shows the
						// same URL, because the view may have been reused for another cell in the
						// meantime.
						if (icon != null&& bitmap != null && url.equals(icon.getTag())) {
							icon.setImageBitmap(bitmap);
						}
					}
				});
				if (bitmap != null) {
					icon.setImageBitmap(bitmap);
				} else {
					// A placeholder is shown until the async download calls back.
					icon.setImageDrawable(getResources().getDrawable(R.drawable.empty_photo));
				}
			}
		}
	}	
	
    @Override
    protected void onPause() {
    	// Requests started later by setImgRequest clear this flag again.
    	isRunningTaskCanceled = true;
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
}
