/*
 * Lets the user post a news item to a chosen column, with an optional picture for columns of type
 * 1. Columns come from the per-user DataManager cache, or from the "GetColumn" service when the
 * cache is empty or the refresh menu item is picked; buildData then wires them into the
 * auto-complete field. A picture comes from the camera or the gallery and passes through
 * SurfaceViewActivity, and minImgPath names the file that addNews uploads. Service callbacks post
 * codes 0, 2, 5 and 10 to splashHandler, which does the view updates.
 */
package com.pelrevio.ui.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrevio.R;
import com.pelrevio.data.DataManager;
import com.pelrevio.net.http.FileWSCaller;
import com.pelrevio.net.http.IWSCallBackJson;
import com.pelrevio.net.http.PoWSCaller;
import com.pelrevio.ui.chat.SurfaceViewActivity;
import com.pelrevio.ui.common.dialog.CustomAlertDialog;
import com.pelrevio.ui.common.dialog.CustomProgressDialog;
import com.pelrevio.util.CimUtils;
import com.pelrevio.vo.SystemParams;
import com.pelrevio.vo.json.CimColumn;
import com.pelrevio.vo.json.CimWSReturnJson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表新闻
 */
public class SendNewsActivity extends Activity implements View.OnClickListener {
	/**
	 * Id of the selected column; it starts as the first column's id and changes on each item pick.
	 */
	private String typeId;
	/**
	 * Text from the last service reply or network failure, shown by handler cases 2 and 5.
	 */
	private String errorMsg;
	private AutoCompleteTextView columnEditText;
	private EditText titleEditText;
	private EditText contentEditText;
	private Button photoButton;
	private Button send_butt;
	private Button host_photo_butt;
	private ImageView imageView;
	private AutoCompleteAdapter adapter;
	/**
	 * Kind of the selected column; 1 decides both whether the photo controls show and whether
	 * addNews sends a picture.
	 */
	private int type;
    /**
     * Request codes that tell onActivityResult which screen returned: 10 for the camera, 20 for
     * the gallery, 30 for SurfaceViewActivity.
     */
    private int CAMERA = 10;
    private int selectCode = 20;
    private int imgResultCode = 30;
    private String path_img = "";
    private String pathFileName = "";
    private String imgPath;
    private String minImgPath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_news);
		
		initUI();
		getColumnData();

	}
	
	public void getColumnData(){
		// Columns are cached per user id; a non-empty cache is used with no network call.
		ArrayList<CimColumn> cimColumns = DataManager.getInstance(this).queryEcColumn(SystemParams.getInstance().getUserId());
		if(cimColumns.size()>0){
			buildData(cimColumns);
		}else{
			getColumn();
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initUI() {
		TextView topTilTextView = (TextView) findViewById(R.id.topTile);
		columnEditText = (AutoCompleteTextView) findViewById(R.id.column);
		imageView = (ImageView) findViewById(R.id.photo);
		titleEditText = (EditText) findViewById(R.id.title);
		contentEditText = (EditText) findViewById(R.id.content);
		topTilTextView.setText(R.string.new_send);

		Button backButton = (Button) findViewById(R.id.back_button);
		Button menu_butt = (Button) findViewById(R.id.menu_butt);		
		photoButton = (Button) findViewById(R.id.photo_butt);
		host_photo_butt = (Button) findViewById(R.id.host_photo_butt);
		photoButton.setOnClickListener(this);
		host_photo_butt.setOnClickListener(this);
		columnEditText.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		menu_butt.setVisibility(View.VISIBLE);
		menu_butt.setOnClickListener(this);
		send_butt = (Button) findViewById(R.id.send_butt);
		send_butt.setOnClickListener(this);
	}
	
	
	public void startHome(){
		StringBuilder buffer = new StringBuilder();
        // The shop page host is built from the login id and opened in a browser.
        buffer.append("http://").append(SystemParams.getInstance().getLoginId()).append(".shop.example:81");
        CimUtils.startBrowser(this, buffer.toString());
	}
	
	
	/**
	 * Shown after a post succeeds; the first button opens the shop page, and both buttons close
	 * the dialog.
	 */
	public void showPreview(Context context){
        final CustomAlertDialog ad = new CustomAlertDialog (context);
        ad.setTitle("系统提示");
        ad.setMessage(context.getResources().getString(R.string.ec_preview));
        ad.setNegativeButton(R.id.submit_butt,"立即预览", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	startHome();
            	ad.dismiss();
            }
        });
        ad.setNegativeButton(R.id.cancel_butt, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	 ad.dismiss();
            }
        });
	}
	
	/**
	 * Created by startProgressDialog and getColumn; the null check lets the handler stop it even
	 * when none was ever started.
	 */
	private CustomProgressDialog progressDialog = null;
	private void startProgressDialog() {
        progressDialog = new CustomProgressDialog(this);
      }


	  private void stopProgressDialog() {
	        if (progressDialog != null) {
	          progressDialog.stopProgressDialog();
	        }
	  }
	
	private void buildData(final ArrayList<CimColumn> cimColumns) {
		// With a threshold of 20 typed characters, typing rarely opens the list; it is opened by
		// showDropDown from the field click or the arrow button.
		columnEditText.setThreshold(20);
		adapter = new AutoCompleteAdapter(
				this,cimColumns, 10);
		columnEditText.setAdapter(adapter);
		columnEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,
					int childPosition, long nid) {
				// The click position indexes cimColumns directly, so the adapter must list columns
				// in the same order.
				CimColumn cimColumn=cimColumns.get(childPosition);
				columnEditText.setText(cimColumn.getTypeName());
				typeId=cimColumn.getTypeId();
				type=cimColumn.getType();
				// Only type 1 columns take a picture, so the image view and both photo buttons
				// show only then.
				if(type==1){
					imageView.setVisibility(View.VISIBLE);
					photoButton.setVisibility(View.VISIBLE);
					host_photo_butt.setVisibility(View.VISIBLE);
				}else{
					imageView.setVisibility(View.GONE);
					photoButton.setVisibility(View.GONE);
					host_photo_butt.setVisibility(View.GONE);
				}
			}
		});

		// The first column is shown and posted to until another item is picked.
		if(cimColumns.size()!=0){
		    String name=cimColumns.get(0).getTypeName();
		    columnEditText.setText(name);
		    typeId=cimColumns.get(0).getTypeId();
		    type=cimColumns.get(0).getType();
		}
		
		ImageButton repeateModeBtn = (ImageButton)findViewById(R.id.repeateModeBtn);
		repeateModeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				columnEditText.showDropDown();
			}
		});
	}
	
	/**
	 * 取版块
	 */
	public void getColumn() {
		// The cache is cleared before the request, so after a failure it stays empty and the next
		// opening of the screen calls the service again.
		DataManager.getInstance(this).delEcColumn(SystemParams.getInstance().getUserId());
		progressDialog = new CustomProgressDialog(this);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sessionId", SystemParams.getInstance().getSessionId());
		PoWSCaller.call("GetColumn", map,
				new IWSCallBackJson() {
					@Override
					public void callback(CimWSReturnJson wsReturn) {
						if (wsReturn != null) {
							if (wsReturn.getCode() == 0) {
								JSONObject jsonObject = wsReturn.getJsonObject();
								try {
									if (jsonObject != null) {
										JSONArray array = jsonObject.getJSONArray("typeList");
										ArrayList<CimColumn> cimColumnList = new ArrayList<CimColumn>();
										// Each entry goes both into the list and into the cache; a
										// missing key throws JSONException, which stops parsing
										// and posts nothing to the handler.
										for(int i=0; i<array.length();i++){
										    JSONObject object=array.getJSONObject(i);
										    CimColumn cimColumn = new CimColumn();
										    cimColumn.setAllowsAdd(object.getInt("allowsAdd"));
										    cimColumn.setType(object.getInt("type"));
										    cimColumn.setTypeId(object.getString("typeId"));
										    cimColumn.setTypeName(object.getString("typeName"));
											cimColumnList.add(cimColumn);
											DataManager.getInstance(SendNewsActivity.this).addEcColumn(cimColumn, SystemParams.getInstance().getUserId());
										}
										// The list is kept in SystemParams because handler case 0
										// reads it from there.
										SystemParams.getInstance().setCimColumnList(cimColumnList);
										Message m = splashHandler.obtainMessage(0);
										splashHandler.sendMessage(m);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// The server error text is shown in the column field (case 2).
								errorMsg = wsReturn.getMsg();
								Message m = splashHandler.obtainMessage(2);
								splashHandler.sendMessage(m);
							}
						} else {
							// No reply counts as a network error and is shown in the column field
							// like a server error.
							errorMsg = getString(R.string.login_error_net);
							splashHandler.sendMessage(splashHandler.obtainMessage(2));
						}
					}
				});
	}
	
	
	public void addNews() {
		startProgressDialog();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sessionId", SystemParams.getInstance().getSessionId());
		map.put("typeId", typeId);
		map.put("title", titleEditText.getText().toString());
		map.put("content", contentEditText.getText().toString());
		// The picture goes under the key "file|picture" only for type 1 columns, with the small
		// image path from the last pick.
		if(type==1){
			map.put("file|picture", minImgPath);
		}
		FileWSCaller.call("AddNews", map,
				new IWSCallBackJson() {
					@Override
					public void callback(CimWSReturnJson wsReturn) {
						// A null reply posts no message.
						if (wsReturn != null) {
							if (wsReturn.getCode() == 0) {
								Message m = splashHandler.obtainMessage(10);
								splashHandler.sendMessage(m);
								errorMsg = wsReturn.getMsg();
								
							} else {
								Message m = splashHandler.obtainMessage(5);
								splashHandler.sendMessage(m);
								errorMsg = wsReturn.getMsg();
							}
						}
					}
				});
	}

	private Handler splashHandler = new Handler() {
		// Every message, whatever its code, ends with the progress dialog stopped.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				buildData(SystemParams.getInstance().getCimColumnList());
				stopProgressDialog();
				break;
			case 5:
				CimUtils.showToastView(SendNewsActivity.this, errorMsg);
				break;
			case 2:
				columnEditText.setText(errorMsg);
				break;
			// On success the title, content and picture are cleared, but the column choice is
			// kept, then the preview prompt opens.
			case 10:
				titleEditText.setText("");
				contentEditText.setText("");
				imageView.setVisibility(View.GONE);
				minImgPath="";
				showPreview(SendNewsActivity.this);
				break;
			}
			stopProgressDialog();
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.menu_butt:
			startHome();
			break;
		case R.id.column:
			columnEditText.showDropDown();
			break;
		case R.id.photo_butt:
			photos();
			break;
		case R.id.host_photo_butt:
			selectImg();
			break;
		case R.id.send_butt:
			// Both title and content must be non-empty; a field of only spaces passes this test.
			if(titleEditText.getText().toString().equals("")|| contentEditText.getText().toString().equals("")){
				CimUtils.showToastView(SendNewsActivity.this, "标题或类容不能为空");
			}else{
				addNews();
			}
			break;
		}
	}
	
	private void selectImg(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, selectCode);
	}
	
	private void photos(){
		// Example: a time of 12345 ms gives path_img "12345.jpg", imgPath ".../images/12345.jpg"
		// and minImgPath ".../images/small12345.jpg", all under a folder named by the login id.
		pathFileName = String.valueOf(System.currentTimeMillis());
		path_img = pathFileName + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File("/sdcard/gim/" + SystemParams.getInstance().getLoginId() + "/images/",path_img)));
		imgPath="/sdcard/gim/" + SystemParams.getInstance().getLoginId() + "/images/"+path_img;
		minImgPath="/sdcard/gim/" + SystemParams.getInstance().getLoginId() + "/images/"+"small"+path_img;
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, CAMERA);       
        startActivityForResult(intent, CAMERA);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera success passes the bare file name with type 0; a cancel does nothing.
        if (requestCode == CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
            	Intent intent = new Intent(); 
    			intent.putExtra("fileName",path_img);
    			intent.putExtra("type", 0);
    			intent.setClass(this,SurfaceViewActivity.class);
    			startActivityForResult(intent, imgResultCode);
            }
        }else if(requestCode == selectCode) {
            if (resultCode == Activity.RESULT_OK) {
                resultImg(data);
            }
        }else if(requestCode == imgResultCode) {
        	// Runs for any result code from SurfaceViewActivity; decodeFile returns null when no
        	// file is there, and the view is made visible either way.
        	Bitmap bitmap = BitmapFactory.decodeFile(minImgPath);
        	imageView.setImageBitmap(bitmap);
        	imageView.setVisibility(View.VISIBLE);
        }
	}
	
	private void resultImg(Intent data){
        Uri uri = data.getData();
        try{
	        // The gallery URI is turned into a file path through the MediaStore DATA column; a
	        // null cursor changes nothing, and any exception is only printed.
	        String[] projection = { MediaStore.Images.Media.DATA };
	        Cursor cursor = managedQuery(uri, projection, null, null, null);
	        if (cursor != null) {
	            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	            cursor.moveToFirst();
	            path_img = cursor.getString(columnIndex);
	            // Slashes are removed so the gallery path becomes one file name, e.g. "/a/b.jpg"
	            // gives "smallab.jpg" in the images folder. Unlike the camera case, the full path
	            // and type 10 are passed on.
	            minImgPath="/sdcard/gim/" + SystemParams.getInstance().getLoginId() + "/images/"+"small"+path_img.replaceAll("/", "");
	            Intent intent = new Intent(); 
				intent.putExtra("fileName",path_img);
				intent.putExtra("type", 10);
				intent.setClass(this,SurfaceViewActivity.class);
				startActivityForResult(intent, imgResultCode);
	        }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// One menu item, id 0, which reloads the columns from the service.
		menu.add(Menu.NONE, 0, Menu.NONE, "刷新栏目").setIcon(R.drawable.menulogout);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			getColumn();
			break;
		}
		return true;
	}

}
