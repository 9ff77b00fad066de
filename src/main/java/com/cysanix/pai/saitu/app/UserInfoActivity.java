/*
 * Shows and edits the signed-in user's profile, held in a BoardListData taken from
 * SaituApplication, in one of two modes chosen by intent extras. In the viewer mode, the edit
 * button launches a second copy of this activity in editor mode, and in the editor the rows open
 * input or select dialogs. Dialog results and most network callbacks become Messages whose arg1
 * code onMessage dispatches: 7 for a dialog edit, 2 for an uploaded avatar, 8 and 9 for save
 * outcomes, and 1 and 6 for toasts. The viewer copies the profile fields into backup fields,
 * restores them when the editor returns RESULT_EXIT, and takes a new copy after RESULT_SAVED. A
 * new avatar is written to a temporary JPEG, goes through ImageEditPage, is uploaded with
 * PictureUpload, and then triggers a full UserUpdate save.
 */
package com.cysanix.pai.saitu.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.PictureUpload;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.api.SmsVerificationCode;
import com.cysanix.pai.saitu.api.UserAgeField;
import com.cysanix.pai.saitu.api.UserCameraType;
import com.cysanix.pai.saitu.api.UserUpdate;
import com.cysanix.pai.saitu.data.AgeField;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.data.NameTagPair;
import com.cysanix.pai.saitu.database.BasePreferences;
import com.cysanix.pai.saitu.dialog.InputDialogHelper;
import com.cysanix.pai.saitu.dialog.LoadingHelper;
import com.cysanix.pai.saitu.dialog.SelectDialog;
import com.cysanix.pai.saitu.util.BitmapUtils;
import com.cysanix.pai.saitu.util.StorageUtils;
import com.cysanix.pai.saitu.util.TimeTextUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户设置
 */
public class UserInfoActivity extends BasePage implements View.OnClickListener {
	protected static final String TAG = UserInfoActivity.class.getSimpleName();
	 protected final String loginUserNameKey = "LoginUserName";
	 private Uri smsUri = Uri.parse("content://sms/");		//短信收件箱的URI
	    /**
	     * Seconds left before the send-code button is restored. Each countdown tick decrements it
	     * before testing, and cancelTimeTask puts it back to 60, so every countdown starts from
	     * 60.
	     */
	    private int countdownSeconds = 60;	//获取验证码倒计时计数器
	    /**
	     * Rebuilt by startTimeTask and cancelled and nulled by cancelTimeTask, together with the
	     * timer below. A cancelled java.util.Timer cannot schedule again, so each countdown needs
	     * a new one.
	     */
	    private TimerTask countdownTask = null ;
	    private Timer countdownTimer = null ;
	/**
	 * Static, so one flag is shared by every instance of this activity, including the editor copy
	 * started from the viewer. handleActivityResult sets it from the ImageEditPage result,
	 * refreshOnResume consumes it once, and a successful upload clears it again.
	 */
	public static boolean avatarPending = false;
	protected final String loginPasswordKey = "LoginPassword";
	/**
	 * Request code for starting the editor copy. handleActivityResult accepts it but takes no
	 * request-specific action for it; only the result code matters.
	 */
	private final int editRequestCode = 0x65;
	
	protected BasePreferences dbHelper = null;
	
	/**
	 * The one profile record that every view, dialog and request here reads and writes. It is
	 * loaded lazily from SaituApplication wherever it is still null.
	 */
	private BoardListData userInfo = null;
	private TextView phoneText;
	
	private ImageView nikeNameIcon;
	private ImageView sexIcon;
	private TextView nikeNameText = null;	// 昵称
	private TextView userNameText = null;	// 用户名
	private TextView addressText = null;	// 所在地
	private TextView signText = null;		// 签名
	private TextView genderNullText = null;		// 保密
	private TextView genderMenText = null;		// 男
	private TextView genderWomenText = null;	// 女
	private RatingBar ratingBar = null;		// 评分
	private TextView userEditText = null;	// 编辑
	private TextView interestsText = null;
	private TextView ageText = null;
	private TextView devicesText = null;
	private TextView hauntText = null;		// 常去地址
	protected ImageView userPicImage = null;	// 用户头像
	/**
	 * Temporary avatar JPEG under the app directory. initPage sets and clears it, saveBitmap fills
	 * it, refreshOnResume and upload read it, and releaseResources deletes it.
	 */
	protected String picPath = null;	
	/**
	 * True when opened straight after registration. Leaving by back is then refused, and a
	 * successful save opens SaituActivity instead of returning a result.
	 */
	private boolean fromRegister = false;
	
	/**
	 * Code returned by the last SMS request. The phone dialog's confirm button compares the typed
	 * code against it.
	 */
	protected String verificationCode = null;
	/**
	 * Number the current code was requested for. Confirming a different number fails even with the
	 * right code.
	 */
	private String codeMobile = null;	// 验证码所发往的手机号
	/**
	 * Device names ticked in the multi-select dialog. Its item listener toggles them, and the list
	 * is cleared each time the dialog opens.
	 */
	private ArrayList<String> selectedDevices = new ArrayList<String>();
	
	/**
	 * Set when the editor copy returns RESULT_EXIT. The next updateView then writes the backup
	 * values back into userInfo and the views, and clears the flag.
	 */
	private boolean needRefresh = false;
	/**
	 * While true, the next updateView copies the current fields into the backups and clears it. It
	 * starts true so the first draw takes a copy, and RESULT_SAVED sets it again so a saved edit
	 * becomes the new baseline.
	 */
	private boolean backupPending = true;
	private String backupNickName = null;
	private String backupUserName = null;
	private String backupSign = null;
	private String backupHobbies = null;
	private String backupHaunt = null;
	private String backupAge = null;
	private String backupDevices = null;
	private String backupPhone = null;
	private int backupGender = 0;
	
	/**
	 * Results the editor copy sends back to the viewer. RESULT_SAVED follows a successful save,
	 * and RESULT_EXIT follows leaving by back, by the title-bar back area or by the home key.
	 */
	private final int RESULT_SAVED = 10;
	private final int RESULT_EXIT = 11;
	
	private TextView vipText = null;
	private ImageView vipIcon = null;
	private RadioButton menRadio = null;
	private RadioButton womenRadio = null;

	/**
	 * Editor mode, from the userinfoeditting extra. In the viewer, row taps do nothing; only the
	 * avatar and the edit button react.
	 */
	private boolean editing = false;
	
	/**
	 * Avatar display options. The default avatar drawable shows while loading, for an empty URI
	 * and on failure. Images are cached in memory and on disk, follow EXIF orientation, are
	 * downsampled by a whole-number factor, and are decoded as RGB_565 at two bytes per pixel.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.userinfo_pic).showImageOnFail(R.drawable.userinfo_pic)
			.showImageOnLoading(R.drawable.userinfo_pic).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	
	/**
	 * Writes the bitmap to path as a JPEG at quality 100, creating the file if it is absent. An
	 * IOException is only printed, so the caller gets no sign of whether the file was written.
	 */
	private void saveBitmap(Bitmap bm, String path) {  
        try {  
            File f = new File(path);  
            f.createNewFile();  
            OutputStream os = new FileOutputStream(f);  
            bm.compress(Bitmap.CompressFormat.JPEG, 100, os);  
            os.flush();  
            os.close();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
	}  
	
	/**
	 * Removes the temporary avatar JPEG so the edited picture does not stay on storage after the
	 * page is released.
	 */
	@Override
	protected void releaseResources()
	{
		
		Log.d(TAG, "_finish() start.");
		File fileTmp = new File(picPath);
		if( fileTmp.exists() )
			fileTmp.delete();
		Log.d(TAG, "_finish() end.");
	}

	/**
	 * Result and request are handled separately. The result decides whether the viewer takes a new
	 * copy or restores the backups on its next updateView. The head-photo request records whether
	 * ImageEditPage finished with RESULT_OK.
	 */
	@Override
	protected void handleActivityResult(int request, int result, Intent data) {
		Log.d(TAG, "_onWindowResult() start. request:"+request+" result:"+result+" data:"+data);
		switch(result)
		{
		case RESULT_SAVED:
			backupPending = true;
			break;
		case RESULT_EXIT:
			needRefresh = true;
			break;
		}
		
		switch(request)
		{
			case editRequestCode:
				break;
			case RESULT_HEADPHOTO:
				// Only RESULT_OK marks the avatar for upload. Any other result, such as a cancel,
				// clears the flag so refreshOnResume does nothing with the file.
				avatarPending = result == RESULT_OK;
				break;
		}
		Log.d(TAG, "_onWindowResult() end.");
	}

	/**
	 * Reads the register and editing extras, prepares the temporary avatar path, and deletes any
	 * file left there earlier. It then takes the profile from SaituApplication and builds the
	 * views, which also starts the age-range and camera-type requests.
	 */
	@Override
	protected void initPage(Bundle savedInstanceState) {
		final Intent intent = getIntent();
		if(intent != null)
        {
			fromRegister = intent.getBooleanExtra("userinfofromregister", false);
			editing = intent.getBooleanExtra("userinfoeditting", false);
        }
		
		// The directory must exist first, because createNewFile in saveBitmap throws when the
		// parent directory is missing.
		StorageUtils.createDirIfAbsent(StorageUtils.getAppDirectory());
		picPath = StorageUtils.getAppDirectory()+"/_scaledtemp.jpg";
		
		File fileTmp = new File(picPath);
		if( fileTmp.exists() )
			fileTmp.delete();
		if(userInfo == null)
			userInfo = SaituApplication.getInstance().getUserInfo();
		
		initView();
	}
	/**
	 * Select dialog currently open. It is kept so the devices OK button and the age item listener
	 * can dismiss it.
	 */
	private SelectDialog dialog = null;
	
	/**
	 * Opens a text dialog filled with displayText. The current editType decides the dialog form
	 * here and, later in onMessage, which field receives the confirmed text. For the phone type,
	 * the dialog also gets a send-code button, and confirming needs a matching SMS code.
	 */
	private void startInputDialog(String displayText, String hint)
	{
		Log.d(TAG, "_startInputDialog() start");
		DialogInterface.OnClickListener btnSureClickListener=new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	Log.d(TAG, "btnSure::onClick() start");
            	String inputStr = InputDialogHelper.getInputText();
            	// Only the phone edit is checked here; other types pass any text, including empty
            	// text, straight on to code 7.
            	if( editType == EDIT_TEL_TYPE )
            	{
            		String codeStr = InputDialogHelper.getCodeText();
            		//如果电话号码为空,或者电话号码和所发送的验证码不匹配
            		if( ( inputStr == null || codeStr == null ) || !codeStr.equals(verificationCode) || !inputStr.equals(codeMobile))
            		{
            			// Both fields present means the code or the number did not match. If no
            			// code ever arrived, verificationCode is still null and equals returns
            			// false, so that case also lands here.
            			if ( inputStr != null && codeStr != null )
            			{
            				Message msg = new Message();
            				msg.arg1=1;
            				msg.obj ="验证码错误";
            				messageHandler.sendMessage(msg);
            				return;
            			}
            			// Reached when either field is null. The dialog stays open so the user can
            			// correct it.
            			Message msg = new Message();
            			msg.arg1=1;
            			msg.obj ="手机号或者验证码不能为空";
            			messageHandler.sendMessage(msg);
            			return;
            		}
            	}
            	// Code 7 carries the text to onMessage, which stores it by editType and redraws.
            	// Nothing is sent to the server until save.
            	Message msg = new Message();   
            	msg.arg1 = 7;
            	msg.obj = inputStr;
            	InputDialogHelper.close();
  	   			messageHandler.sendMessage(msg);
            	Log.d(TAG, "btnSure::onClick() end");
            }
        };
        DialogInterface.OnClickListener btnCancelClickListener=new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	Log.d(TAG, "btnCancel::onClick() start");
                InputDialogHelper.close();
               	Log.d(TAG, "btnCancel::onClick() end");
            }
        };
        
		if(editType == EDIT_TEL_TYPE )//修改手机号
		{
			//下面只是验证码对话框的获取验证码事件。
			View.OnClickListener btnSendCodeClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A number is required before any request. The countdown starts before the
					// request, so the button switches to its countdown label at once, whatever the
					// request's outcome.
					String inputStr=InputDialogHelper.getInputText();
					if( inputStr == null || inputStr.length() <= 0 )
					{
						Message msg = new Message();
            			msg.arg1=1;
            			msg.obj ="请输入手机号";
            			messageHandler.sendMessage(msg);
						return;
					}
				
					// Cleared so a code from an earlier request cannot pass the confirm check
					// while the new one is pending.
					verificationCode = null;
					startTimeTask();		//启动验证码侦听器，给UI触发
					getCode(inputStr);		//获取验证码
				}
			};
			InputDialogHelper.showTel(this, displayText, 512, hint, btnSureClickListener, btnCancelClickListener, btnSendCodeClickListener);
		}else
			InputDialogHelper.show(this, displayText, 512, hint, getString(R.string.ok), getString(R.string.cancel), btnSureClickListener, btnCancelClickListener);
		Log.d(TAG, "_startInputDialog() end");
	}
	
	/**
	 * Builds and shows a SelectDialog. Mode 2 is the devices multi-select and gets an OK button
	 * that joins the ticked names. Mode 1, used for age ranges, gets no button and relies on its
	 * item listener alone.
	 */
	private void showSelectDialog(String title, ArrayList<String> items, SelectDialog.OnItemSelectListener itemListener, int selectMode)
	{
		if( dialog != null )
			dialog = null;
		SelectDialog.SelectBuilder builder = new SelectDialog.SelectBuilder(this);
		builder.setTitle(title);
		builder.setItems(items);
		builder.setChoiceMode(selectMode);
		builder.setItemListener(itemListener);
		if( 2 == selectMode )
		{
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {         
		           
		            @Override
		            public void onClick(DialogInterface dialog, int which) { 
		            	// With nothing ticked, title is left as it was; otherwise it is rebuilt
		            	// from scratch. Example: ticking A and then B gives "A  B  ", each name
		            	// followed by two spaces.
		            	if( selectedDevices.size() > 0 )
		            	{
		            		userInfo.title = "";
		            	}
		            	for(int i = 0; i < selectedDevices.size(); i++ )
		            	{
		            		userInfo.title += selectedDevices.get(i) + "  ";
		            	}
		            	if( UserInfoActivity.this.dialog != null )
		            		UserInfoActivity.this.dialog.dismiss();
		            	
		            	// editType marks the code-7 message as a devices edit. onMessage has no
		            	// case for this type, so it only redraws; the title was already written
		            	// above.
		            	editType = EDIT_DEVICES_TYPE;
		            	Message msg = new Message();
		            	msg.arg1 = 7;
		            	msg.obj = userInfo.title;
		  	   			messageHandler.sendMessage(msg);
		            } 
		        };  
		   builder.setPositiveButton(getString(R.string.ok), okListener);  
		}
		
		dialog = builder.build();
		dialog.show();
	}
	
	//解析服务器返回的数据
	private void parseUpdateData(JSONObject data)
	{
		// Turns the UserUpdate response into profile fields when result is above zero, publishes
		// the record to SaituApplication and the RongIM cache, and posts code 8. A missing body,
		// or a result of zero or below, posts code 9; a missing result counts as -1 through
		// optInt.
		Log.e(TAG, "_parserUpdateData() start data ="+data);
		Message message = new Message();
		message.arg1 = 1;
		if( data != null )
		{
			int result = data.optInt("result", -1);
			
			String resultMsg = data.optString("message");
			if( result > 0 )
			{
				// Response keys land in fields whose names differ from them: nickname goes into
				// phone, username into avatarUrl, mobile into channel, and so on. The views and
				// dialogs in this class read the fields with the same mapping, so any new key must
				// follow it.
				userInfo.uid = TimeTextUtils.nullToEmpty(data.optString("id"));
				userInfo.avatarUrl = TimeTextUtils.nullToEmpty(data.optString("username"));		
				userInfo.phone = TimeTextUtils.nullToEmpty(data.optString("nickname"));
				userInfo.address = TimeTextUtils.nullToEmpty(data.optString("realname"));
				userInfo.channel = TimeTextUtils.nullToEmpty(data.optString("mobile"));
				userInfo.keyword = TimeTextUtils.nullToEmpty(data.optString("score_point"));
				userInfo.sortType = data.optInt("album_people_limit");
				userInfo.name =  TimeTextUtils.nullToEmpty(data.optString("description"));		//签名
				userInfo.region = TimeTextUtils.nullToEmpty(data.optString("agefield_id"));			//设置年龄字段ID，
				userInfo.status = data.optInt("userdevel_id"); 							
				userInfo.pinId = TimeTextUtils.nullToEmpty(data.optString("create_date"));
				userInfo.pageSize = data.optInt("album_limit");
				userInfo.sourceUrl = TimeTextUtils.nullToEmpty(data.optString("frequent_location"));		//常去位置
				userInfo.sourceName = TimeTextUtils.nullToEmpty(data.optString("class"));
				userInfo.totalCount = data.optInt("age");
				userInfo.title = TimeTextUtils.nullToEmpty(data.optString("frequent_camera"));			//主要工具（型号字符串）,用，分隔，
				userInfo.summary = TimeTextUtils.nullToEmpty(data.optString("title_rgb_value"));
				userInfo.createdAt = TimeTextUtils.nullToEmpty(data.optString("hometown"));
				userInfo.tagLine = TimeTextUtils.nullToEmpty(data.optString("agefield_string"));			//设置显示的年龄字段
				userInfo.extra = TimeTextUtils.nullToEmpty(data.optString("hobbies"));					//兴趣爱好
				userInfo.extra2 = TimeTextUtils.nullToEmpty(data.optString("stnum"));
				userInfo.timeout = data.optInt("album_photos_limit");
				userInfo.maxCount = data.optInt("report_limit");
				userInfo.flags = data.optInt("is_irregularity");
				userInfo.sortKey = TimeTextUtils.nullToEmpty(data.optString("price"));
				userInfo.sortOrder = TimeTextUtils.nullToEmpty(data.optString("platform_from"));
				userInfo.limitBytes = data.optInt("race_photos_limit");
				userInfo.cursor = TimeTextUtils.nullToEmpty(data.optString("update_date"));
				userInfo.boardId = data.optInt("avatarurl_id");								//用户头像ID
				userInfo.signature = TimeTextUtils.nullToEmpty(data.optString("avatarurl"));			//头像URL
				userInfo.secret = TimeTextUtils.nullToEmpty(data.optString("avatarurl_thumbnail"));	//头像thumbnail
				userInfo.isOwner = data.optInt("gender");
				SaituApplication.getInstance().setUserInfo(userInfo);
				// The chat library's cached entry for this uid receives the nickname (held in
				// phone) and the avatar thumbnail URL (held in secret).
				RongIM.getInstance().refreshUserInfoCache(new UserInfo(userInfo.uid, userInfo.phone, Uri.parse(userInfo.secret)));
				message.arg1 = 8;
				message.obj = resultMsg;
			}
			else
			{
				message.arg1 = 9;
				message.obj = resultMsg; 
			}
		}
		else
		{
			message.arg1 = 9;
			message.obj = ""; 
		}
		message.obj = "";
		messageHandler.sendMessage(message);
		Log.e(TAG, "_parserUpdateData() end.");
	}
	
	/**
	 * Inflates the layout, wires each row to onClick, and shows or hides rows for the two modes.
	 * It ends by starting the age-range and camera-type requests, whose lists the select dialogs
	 * need later.
	 */
	private void initView()
	{
		Log.d(TAG, "_initView() start.");
		setContentView(R.layout.activity_userinfo);
		
		nikeNameIcon = (ImageView)findViewById(R.id.iv_nikeName);
		sexIcon = (ImageView)findViewById(R.id.iv_sex);
		vipText = (TextView)findViewById(R.id.tv_vip);
		vipIcon = (ImageView)findViewById(R.id.iv_vip);
		
		LinearLayout leftLayout = (LinearLayout)findViewById(R.id.left_lay);
		// Follows the same rules as the back key in handleKeyDown. An empty nickname or the
		// post-registration flow keeps the page open with a toast; otherwise the page returns
		// RESULT_EXIT and closes.
		leftLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(TextUtils.isEmpty(nikeNameText.getText().toString().trim())){
					Message msg = new Message();
  	    			msg.arg1=1;
  	    			msg.obj ="请先填写昵称！";
  	    			messageHandler.sendMessage(msg);return;
				}
				if (fromRegister) {
					Message msg = new Message();
	    			msg.arg1=1;
	    			msg.obj ="请点击右侧保存个人信息！";
	    			messageHandler.sendMessage(msg);
	    			return;
				} else {
					setResult(RESULT_EXIT);
					closeWindow(true);
				}
	              
	            }
			});
		TextView titleTxt = (TextView)findViewById(R.id.middle_text);
		
		FrameLayout rightLayout = (FrameLayout)findViewById(R.id.bar_right);
		rightLayout.setVisibility(View.VISIBLE);
		TextView rightTxt = (TextView)findViewById(R.id.right_text);
		
		
		rightTxt.setVisibility(View.VISIBLE);
		// The editor shows a fixed title with a save label. The viewer shows the nickname, held in
		// phone, with a next-step label.
		if( editing )
		{
			titleTxt.setText(getString(R.string.user_info));
			rightTxt.setText(getString(R.string.save));
		}
		else
		{
			titleTxt.setText(userInfo.phone);
			rightTxt.setText(getString(R.string.next_step));
		}
		// The right button triggers the save, so it is shown only in the editor or after
		// registration.
		if( fromRegister || editing )
		{
			rightTxt.setVisibility(View.VISIBLE);
		}
		else
		{
			rightTxt.setVisibility(View.GONE);
			
		}
		rightTxt.setOnClickListener(this);
		
		//用户头像
		userPicImage=(ImageView) findViewById(R.id.userPicImage);
		userPicImage.setOnClickListener(this);
		
		LinearLayout signLayout = (LinearLayout)findViewById(R.id.signLayout);
		signLayout.setOnClickListener(this);
		signText = (TextView)findViewById(R.id.signText);
		
		LinearLayout interestsLayout = (LinearLayout)findViewById(R.id.interestsLayout);
		interestsLayout.setOnClickListener(this);
		interestsText = (TextView)findViewById(R.id.interestsText);
		
		LinearLayout devicesLayout = (LinearLayout)findViewById(R.id.devicesLayout);
		devicesLayout.setOnClickListener(this);
		devicesText = (TextView)findViewById(R.id.devicesText);
		
		LinearLayout ageLayout = (LinearLayout)findViewById(R.id.ageLayout);
		ageLayout.setOnClickListener(this);
		ageText = (TextView)findViewById(R.id.ageText);
		
		LinearLayout hauntLayout = (LinearLayout)findViewById(R.id.hauntLayout);
		hauntLayout.setOnClickListener(this);
		hauntText = (TextView)findViewById(R.id.hauntText);
		
		LinearLayout nikeNameLayout = (LinearLayout)findViewById(R.id.nikeNameLayout);
		nikeNameLayout.setOnClickListener(this);

		nikeNameText = (TextView)findViewById(R.id.nikeNameText);
		
		LinearLayout userNameLayout = (LinearLayout)findViewById(R.id.userNameLayout);
		userNameLayout.setOnClickListener(this);
		userNameText = (TextView)findViewById(R.id.userNameText);
		
		LinearLayout telLayout = (LinearLayout)findViewById(R.id.telLayout);
		telLayout.setOnClickListener(this);
		phoneText = (TextView)findViewById(R.id.phoneText);
		
		LinearLayout sexLayout = (LinearLayout)findViewById(R.id.sexLayout);
		sexLayout.setOnClickListener(this);
		
		menRadio = (RadioButton)findViewById(R.id.menRadio);
		womenRadio = (RadioButton)findViewById(R.id.womenRadio);
		
		RadioGroup sexGroup = (RadioGroup)findViewById(R.id.sexGroup);
		// Picking a radio writes the gender code to userInfo at once: 1 for male, 2 for female.
		// Code 0, shown as secrecy, cannot be chosen here.
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 获取用户选择的sexRadio选项
				TextView sexText = (TextView)findViewById(R.id.sexText);
	            switch(checkedId){
	                case R.id.menRadio:
	                	sexText.setText("男");
	                	userInfo.isOwner = 1;
	                    break;
	                case R.id.womenRadio:
	                	sexText.setText("女");
	                	userInfo.isOwner = 2;
	                    break;
	            }
			}
		});
		
		LinearLayout addressLayout = (LinearLayout)findViewById(R.id.addressLayout);
		addressLayout.setOnClickListener(this);
		addressText = (TextView)findViewById(R.id.addressText);
		
		genderNullText = (TextView)findViewById(R.id.userGenderNull);
		
		genderMenText = (TextView)findViewById(R.id.userGenderMen);
		
		genderWomenText = (TextView)findViewById(R.id.userGenderWomen);
		
		ratingBar = (RatingBar)findViewById(R.id.ratingBar);
		userEditText = (TextView)findViewById(R.id.userEdit);
		userEditText.setOnClickListener(this);
		// Only the editor has the nickname and gender rows. The viewer shows the edit button
		// instead, which opens the editor copy.
		if( editing )
		{
			sexLayout.setVisibility(View.VISIBLE);
			nikeNameLayout.setVisibility(View.VISIBLE);
			nikeNameIcon.setVisibility(View.VISIBLE);
			sexIcon.setVisibility(View.VISIBLE);
			ratingBar.setVisibility(View.VISIBLE);
			userEditText.setVisibility(View.GONE);
		}
		else
		{
			sexLayout.setVisibility(View.GONE);
			nikeNameLayout.setVisibility(View.GONE);
			ratingBar.setVisibility(View.VISIBLE);
			userEditText.setVisibility(View.VISIBLE);
		}
		// Both requests fill their lists later. A select dialog opened before its response arrives
		// has no items.
		getAgeField();
		getUserCameraType();
		Log.d(TAG, "_initView() end.");
	}
	
	//请求验证码
	private void getCode(String phoneNumber)
	{
		// Requests an SMS code for phoneNumber. On a positive result it records the returned code
		// and the number it belongs to, for the phone dialog's confirm check. Errors are only
		// printed, so the user sees the countdown but no failure message.
		Log.d(TAG, "_getCode() start.");
		SmsVerificationCode getCode = new SmsVerificationCode();
		getCode.start(new RequestCallback() {
		@Override
			public void onError(Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onSuccess(JSONObject data) {
				Log.e(TAG,"_getCode() onData");
				// The empty message has arg1 0, which onMessage does not handle, so sending it has
				// no visible effect.
				Message message = new Message();
				if( data != null && data.optInt("result") > 0 )
				{
					verificationCode = TimeTextUtils.nullToEmpty(data.optString("verificationcode",null));
					codeMobile = phoneNumber;
				}
				messageHandler.sendMessage(message);
			}
		}, phoneNumber);
		Log.d(TAG, "_getCode() end.");
	}
	
	/**
	 * Redraws every field from userInfo. When needRefresh is set, it first writes the backup
	 * values back into userInfo and draws them. Any pending copy is taken before the restore
	 * branch runs in the same call.
	 */
	private void updateView() {
		Log.d(TAG, "_updateView() start.");
		if(userInfo == null)
			userInfo =   SaituApplication.getInstance().getUserInfo();
		
		// The avatar is loaded only for a non-empty URL that is not the literal text null.
		// Otherwise the current image stays as it is.
		if(userInfo.signature != null && userInfo.signature.length()>0 && !userInfo.signature.equals("null"))
			ImageLoader.getInstance().displayImage(userInfo.signature, userPicImage,displayOptions);
		else {
			Log.e(TAG, "not load user avater");
		}
		//titlebar 字段
		TextView titleTxt = (TextView)findViewById(R.id.middle_text);
		TextView rightTxt = (TextView)findViewById(R.id.right_text);
		
		if( editing )
		{
			titleTxt.setText(getString(R.string.user_info));
			rightTxt.setText(getString(R.string.save));
		}
		else
		{
			if( needRefresh )
				titleTxt.setText(backupNickName);
			else
				titleTxt.setText(userInfo.phone);
			rightTxt.setText(getString(R.string.next_step));
		}

		TextView sexText = (TextView)findViewById(R.id.sexText);
		// Codes other than 1 or 2 leave both radios and the gender text as they were.
		if(userInfo.isOwner == 1)
		{
			menRadio.setChecked(true);
			sexText.setText("男");
			Drawable drawable= getResources().getDrawable(R.drawable.ic_user_male2);
		    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		}
		else if(userInfo.isOwner == 2)
		{
			womenRadio.setChecked(true);
			sexText.setText("女");
			Drawable drawable= getResources().getDrawable(R.drawable.ic_user_famale2);
		    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		}
		
		// The copy covers nickname, username, sign, hobbies, haunt, age text, phone, devices and
		// gender. Other fields, such as the age id in region, are neither copied nor restored.
		if(backupPending)
		{
			backupPending = false;
			backupNickName = userInfo.phone;
			backupUserName = userInfo.avatarUrl;
			backupSign = userInfo.name;
			backupHobbies = userInfo.extra;
			backupHaunt = userInfo.sourceUrl;
			backupAge = userInfo.tagLine;
			backupPhone = userInfo.channel;
			backupDevices = userInfo.title;
			backupGender = userInfo.isOwner;
		}
		
		// Writes the copy back, which undoes any change made to these fields since it was taken.
		// The flag is cleared, so the restore happens once per RESULT_EXIT.
		if( needRefresh )
		{
			userInfo.phone = backupNickName;
			userInfo.avatarUrl = backupUserName;
			userInfo.name = backupSign;
			userInfo.extra = backupHobbies;
			userInfo.sourceUrl = backupHaunt;
			userInfo.tagLine = backupAge;
			userInfo.channel = backupPhone;
			userInfo.title = backupDevices;
			userInfo.isOwner = backupGender;
			needRefresh = false;
			userNameText.setText(backupUserName);
			signText.setText(backupSign);
			interestsText.setText(backupHobbies);
			devicesText.setText(backupDevices);
			hauntText.setText(backupHaunt);
			ageText.setText(backupAge);
			phoneText.setText(backupPhone);
			
			// Code 0 shows the secrecy text, 1 the male label and 2 the female label. Any other
			// value leaves the labels unchanged.
			switch(backupGender)
			{
			case 0:
				genderNullText.setText(R.string.secrecy);
				genderMenText.setVisibility(View.GONE);
				genderWomenText.setVisibility(View.GONE);
				break;
			case 1:
				genderNullText.setVisibility(View.GONE);
				genderMenText.setVisibility(View.VISIBLE);
				genderWomenText.setVisibility(View.GONE);
				break;
			case 2:
				genderNullText.setVisibility(View.GONE);
				genderMenText.setVisibility(View.GONE);
				genderWomenText.setVisibility(View.VISIBLE);
				break;
			}
			
			// Passes the app-level record's pageNo and sourceName, together with the VIP views and
			// the rating bar, to UserClassRole.
			UserClassRole.doUserClass(SaituApplication.getInstance().getUserInfo().pageNo, SaituApplication.getInstance().getUserInfo().sourceName, vipText, vipIcon, ratingBar);
		}
		else
		{
			nikeNameText.setText(userInfo.phone.trim());
			userNameText.setText(userInfo.avatarUrl.trim());
			signText.setText(userInfo.name);
			interestsText.setText(userInfo.extra);
			devicesText.setText(userInfo.title);
			hauntText.setText(userInfo.sourceUrl);
			ageText.setText(userInfo.tagLine);
			phoneText.setText(userInfo.channel);
			
			
			switch(userInfo.isOwner)
			{
			case 0:
				genderNullText.setText(R.string.secrecy);
				genderMenText.setVisibility(View.GONE);
				genderWomenText.setVisibility(View.GONE);
				break;
			case 1:
				genderNullText.setVisibility(View.GONE);
				genderMenText.setVisibility(View.VISIBLE);
				genderWomenText.setVisibility(View.GONE);
				break;
			case 2:
				genderNullText.setVisibility(View.GONE);
				genderMenText.setVisibility(View.GONE);
				genderWomenText.setVisibility(View.VISIBLE);
				break;
			}
			
			// 最高评级是100
			ratingBar.setMax(100);
			// The class is read from the app-level record, not from userInfo.
			switch(SaituApplication.getInstance().getUserInfo().sourceName)
			{
				// 1个星，20分
				case "star1":
					vipIcon.setVisibility(View.GONE);
					vipText.setVisibility(View.GONE);
					ratingBar.setProgress(20);
					break;
				// 2个星，40分
				case "star2":
					vipIcon.setVisibility(View.GONE);
					vipText.setVisibility(View.GONE);
					ratingBar.setProgress(40);
					break;
				// 3个星，60分
				case "star3":
					vipIcon.setVisibility(View.GONE);
					vipText.setVisibility(View.GONE);
					ratingBar.setProgress(60);
					break;
				// 4个星，80分
				case "star4":
					vipIcon.setVisibility(View.GONE);
					vipText.setVisibility(View.GONE);
					ratingBar.setProgress(80);
					break;
				// 5个星，100分
				case "star5":
					vipIcon.setVisibility(View.GONE);
					vipText.setVisibility(View.GONE);
					ratingBar.setProgress(100);
					break;
				// Vip1
				case "vip1":
					ratingBar.setVisibility(View.GONE);
					vipIcon.setVisibility(View.VISIBLE); 
					vipText.setVisibility(View.VISIBLE);
					vipText.setText(R.string.user_class_vip1);
					break;
				// Vip2
				case "vip2":
					ratingBar.setVisibility(View.GONE);
					vipIcon.setVisibility(View.VISIBLE);
					vipText.setVisibility(View.VISIBLE);
					vipText.setText(R.string.user_class_vip2);
					break;
				// Vip3
				case "vip3":
					ratingBar.setVisibility(View.GONE);
					vipIcon.setVisibility(View.VISIBLE);
					vipText.setVisibility(View.VISIBLE);
					vipText.setText(R.string.user_class_vip3);
					break;
				// Vip4
				case "vip4":
					ratingBar.setVisibility(View.GONE);
					vipIcon.setVisibility(View.VISIBLE);
					vipText.setVisibility(View.VISIBLE);
					vipText.setText(R.string.user_class_vip4);
					break;
				// Vip5
				case "vip5":
					ratingBar.setVisibility(View.GONE);
					vipIcon.setVisibility(View.VISIBLE);
					vipText.setVisibility(View.VISIBLE);
					vipText.setText(R.string.user_class_vip5);
					break;
				case "expert":
					
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Copies the nickname and username texts and the checked radio into userInfo, then sends the
	 * whole record with UserUpdate. Success goes through parseUpdateData, and a network error
	 * posts code 9.
	 */
	private void saveUserInfo() {
		Log.d(TAG, "_saveUserInfo() start.");
		
		userInfo.phone = nikeNameText.getText().toString().trim();
		userInfo.avatarUrl = userNameText.getText().toString().trim();
		
		Log.i("UserInfoActivity()", userInfo.avatarUrl);
		// With neither radio checked, gender keeps its previous value, so 0 survives a save.
		if(menRadio.isChecked())
			userInfo.isOwner = 1;
		else if(womenRadio.isChecked())
			userInfo.isOwner = 2;
		
		UserUpdate updateRequest = new UserUpdate();
		updateRequest.start(new RequestCallback(){

			@Override
			public void onError(Exception e) {
				Message message1 = new Message();
				message1.arg1 = 9;
				// onMessage's code 9 ignores obj and always shows its own fixed failure text.
				message1.obj = ("网络异常，请重试！");
				messageHandler.sendMessage(message1);
			}

			@Override
			public void onSuccess(JSONObject data) {
				parseUpdateData(data);
			}
			
		}, userInfo);

		Log.d(TAG, "_saveUserInfo() end.");
	}
	
	/**
	 * Uploads the JPEG at picPath. On a positive result it stores the original URL in signature
	 * and the id in boardId, then posts code 2, which runs saveUserInfo with those fields. Any
	 * other outcome posts code 6 with the server's message, the generic failure text, or the
	 * network error text.
	 */
	private void upload() {
		Log.d(TAG, "_upload() start.");
		PictureUpload uploadRequest = new PictureUpload();
		uploadRequest.start(new RequestCallback(){

			@Override
			public void onError(Exception e) {
				Message message = new Message();
	    		message.arg1 = 6;
	    		message.obj = getString(R.string.network_error);
	    		messageHandler.sendMessage(message);
			}

			@Override
			public void onSuccess(JSONObject data) {
				Log.e(TAG, "data = "+data);
		    	String errorMsg = getString(R.string.get_data_failed);
		    	if(data != null) {
		    		int result = data.optInt("result", -1);
		    		if(result > 0) {
		    		// Cleared again here so a later resume does not upload the same file twice.
		    		avatarPending = false;
					String signature = TimeTextUtils.nullToEmpty(data.optString("original_url", null));
					userInfo.signature = signature;
					userInfo.boardId = data.optInt("id");
					Message message = new Message();
					message.arg1 = 2;
					messageHandler.sendMessage(message);
		    		return;
		    		} else {
		    			errorMsg = TimeTextUtils.nullToEmpty(data.optString("message"));
		    		}
		    	}

	    		Message message = new Message();
	    		message.arg1 = 6;
	    		message.obj = errorMsg;
	    		messageHandler.sendMessage(message);
			}
			
		}, picPath, 0, false);
		Log.d(TAG, "_upload() end.");
	}
	
	/**
	 *	启动倒计时 startTimeTask
	 */
	private void startTimeTask(){
		// Runs the first tick at once and then once a second. Each tick is posted to
		// messageHandler, so the counter and the dialog button change on that handler's thread.
		// Trace: the first tick moves 60 to 59, the label counts down to 1, and the tick at about
		// 59 seconds reaches 0, stops the timer and restores the send label.
		Log.d(TAG, "_startTimeTask() start.");

		// Cancelling first means a second send-code tap restarts the count from 60 instead of
		// running two timers against one counter.
		cancelTimeTask();			//先取消(又)开始函数

		countdownTask = new TimerTask(){

            @Override
            public void run() {
                //用户UI线程去启动UI操作
                messageHandler.post(new Runnable(){

                    @Override
                    public void run() {
                    	countdownSeconds--;
                        if(countdownSeconds > 0){
                        	InputDialogHelper.updateCodeButton("重新获取(" + countdownSeconds + ")", false);
                        }else{
                        	//首先取消UI事件侦听，再修改验证码按钮状态。
                        	cancelTimeTask();
                        	// cancelTimeTask runs before the label change and also resets the
                        	// counter to 60 for the next request.
                        	InputDialogHelper.updateCodeButton("获取验证码", true);
                        }
                    }
                });
            }
        };
        countdownTimer = new Timer();
        countdownTimer.schedule(countdownTask, 0, 1000);	//立刻执行，执行间隔1秒钟
        Log.d(TAG, "_startTimeTask() end.");
    }

	   
    /**
     * 暂停 cancelTimeTask
     */
    private void cancelTimeTask() {
    	// Can be called with nothing running: the null checks skip what is absent, while the
    	// counter is reset either way.
    	Log.d(TAG, "_cancleTimeTask() start.");
        countdownSeconds = 60;
        if( countdownTimer != null ) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if(countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    	Log.d(TAG, "_cancleTimeTask() end.");
    }
    
    //获取用户年龄段
    private void getAgeField()
	{
    	// Appends each entry of the agefield array to ageFields, keeping its id, age bounds,
    	// description and display string. The age dialog lists the display strings and maps a pick
    	// back to its id. The list is never cleared, so each call adds the whole set again.
    	Log.d(TAG, "_getAgeField() start.");
		UserAgeField ageFieldRequest=new UserAgeField();
		//传递事件
		ageFieldRequest.start(new RequestCallback() {
			@Override
			public void onError(Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onSuccess(JSONObject data) {
				Log.e(TAG,"_getAgeField() onData data="+ data);
				Message message = new Message();
				if( data != null && data.optInt("result") > 0 && data.has("agefield"))
				{
					JSONArray array=data.optJSONArray("agefield");
					for (int i=0;i<array.length();i++)
					{
						JSONObject obj=array.optJSONObject(i);
						AgeField ageField=new AgeField();
						ageField.id=TimeTextUtils.nullToEmpty(obj.optString("id"));
						ageField.minAge=obj.optInt("minage");
						ageField.maxAge=obj.optInt("maxage");
						ageField.description=TimeTextUtils.nullToEmpty(obj.optString("description"));
						ageField.fieldString=TimeTextUtils.nullToEmpty(obj.optString("fieldstring"));
						ageFields.add(ageField);
					}
				}
				messageHandler.sendMessage(message);
			}
		});
		Log.d(TAG, "_getAgeField() end.");
	}
    
    private ArrayList<AgeField> ageFields = new ArrayList<AgeField>();
    /**
     * Each pair keeps the camera type id in name and the device model text in tag. The devices
     * dialog lists only the tags.
     */
    private ArrayList<NameTagPair> cameraTypes = new ArrayList<NameTagPair>();
    
    //获取用户常用设备
    private void getUserCameraType()
	{
    	// Fills cameraTypes from the cameratype array when the result is positive. Errors are only
    	// printed, leaving the devices dialog empty.
    	Log.d(TAG, "_getUserCameraType() start.");
    	UserCameraType cameraTypeRequest=new UserCameraType();
		//传递事件
    	cameraTypeRequest.start(new RequestCallback() {
			
			@Override
			public void onError(Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onSuccess(JSONObject data) {
				Log.e(TAG,"_getAgeField() onData data="+ data);
				Message message = new Message();
				if( data != null && data.optInt("result") > 0 && data.has("cameratype"))
				{
					JSONArray array=data.optJSONArray("cameratype");
					for (int i=0;i<array.length();i++)
					{
						JSONObject obj=array.optJSONObject(i);
						NameTagPair ageFieldName=new NameTagPair();
						ageFieldName.name=TimeTextUtils.nullToEmpty(obj.optString("id"));
						// tag当做用户设备型号
						ageFieldName.tag=TimeTextUtils.nullToEmpty(obj.optString("devicetype"));
						cameraTypes.add(ageFieldName);
					}
				}
				messageHandler.sendMessage(message);
			}
		});
		Log.d(TAG, "_getUserCameraType() end.");
	}
	
	/**
	 * On a back press, an empty nickname or the post-registration flow keeps the page open with a
	 * toast and returns true to consume the key. Otherwise RESULT_EXIT is set, the page closes and
	 * false is returned, as for every other key. The home key only sets RESULT_EXIT.
	 */
	@Override
	protected boolean handleKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		Log.d(TAG, "_onKeyDown() start.");
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(TextUtils.isEmpty(nikeNameText.getText().toString().trim())){
				Message msg = new Message();
    			msg.arg1=1;
    			msg.obj ="请先填写昵称！";
    			messageHandler.sendMessage(msg);return result;
			}
			if (fromRegister) {
				Message msg = new Message();
    			msg.arg1=1;
    			msg.obj ="请点击右侧保存个人信息！";
    			messageHandler.sendMessage(msg);
    			return result;
			} else {
				setResult(RESULT_EXIT);
				closeWindow(true);
			}
		} else if(event.getKeyCode() == KeyEvent.KEYCODE_HOME)
				setResult(RESULT_EXIT);
		Log.d(TAG, "_onKeyDown() end");
		return false;
	}

	protected void hideLoading() {
		LoadingHelper.close();
	}

	/**
	 * Each edit type names the field that a code-7 message fills in onMessage. AGE and DEVICES
	 * have no case there, because their dialogs write userInfo themselves.
	 */
	protected static final int EDIT_NICKNAME_TYPE	= 0;
	protected static final int EDIT_SIGN_TYPE		= 1;
	protected static final int EDIT_TEL_TYPE		= 2;
	protected static final int EDIT_INTERESTS_TYPE	= 5;
	protected static final int EDIT_USER_NAME_TYPE	= 8;
	protected static final int EDIT_DEVICES_TYPE	= 9;
	protected static final int EDIT_HAUNT_TYPE		= 6;
	protected static final int EDIT_AGE_TYPE		= 7;
	/**
	 * Set by each row tap before its dialog opens and read when the result arrives. A later tap
	 * overwrites it, so only the latest dialog's type counts.
	 */
	protected  int editType = EDIT_NICKNAME_TYPE;
	
	/**
	 * 界面刷新通知
	 */
	@Override
	protected void onMessage(Message message) {
		// Dispatch by arg1: 1 closes the loading dialog and toasts non-empty text, 2 follows an
		// avatar upload, 6 toasts, 7 stores dialog text, 8 ends a successful save and 9 reports a
		// failed one. Other codes, including 0, do nothing, and every message is dropped once the
		// activity is finishing.
		Log.d(TAG, "_onMessage() start msg = "+message.arg1);
		if(message != null && !isFinishing())
		{
		switch(message.arg1) {
		case 1:
			hideLoading();
			// Every sender of code 1 in this class puts a String in obj, which the length check
			// needs.
			String errorMsg = (String)message.obj;
			if(errorMsg.length()>0)
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			break;
		case 2:
			// After an avatar upload, the whole profile is saved with the new signature and
			// boardId. A successful save then reaches code 8 and closes the page.
			saveUserInfo();
			ImageLoader.getInstance().displayImage(userInfo.signature, userPicImage,displayOptions);
			break;
		case 6:
			Toast.makeText(this, (String)message.obj, Toast.LENGTH_SHORT).show();
			break;
		case 7:
			String editInfo = (String)message.obj;
			// Null text is ignored. The redraw shows the new value at once, but it reaches the
			// server only with the next save.
			if( editInfo != null )
			{
				if(userInfo == null)
					userInfo = SaituApplication.getInstance().getUserInfo();
				switch(editType)
				{
					case EDIT_NICKNAME_TYPE:
						userInfo.phone = editInfo;
						break;
					case EDIT_SIGN_TYPE:
						userInfo.name = editInfo;
						break;
					case EDIT_TEL_TYPE:
						userInfo.channel = editInfo;
						break;
					case EDIT_INTERESTS_TYPE:
						userInfo.extra = editInfo;
						break;
					case EDIT_HAUNT_TYPE:
						userInfo.sourceUrl = editInfo;
						break;
					case EDIT_USER_NAME_TYPE:
						userInfo.avatarUrl = editInfo;
						break;
				}
				updateView();
			}
			break;
		case 8:
			// After registration, a save continues to SaituActivity, which is brought to front if
			// already running and carries the register flag. Otherwise the caller receives
			// RESULT_SAVED. Either way the loading dialog closes and this page finishes.
			if(fromRegister) {
				Intent intent = new Intent(SaituApplication.getInstance(), SaituActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("userinfofromregister", true);
				startWindow(intent, false);
			}
			else
				setResult(RESULT_SAVED);
			
			hideLoading();
			finish();
			break;
		case 9:
			hideLoading();
			Toast.makeText(this, "更新个人信息失败！", Toast.LENGTH_SHORT).show();
			break;
		}
		}
		Log.d(TAG, "_onMessage() end.");
	}
	
	/**
	 * 显示加载提示
	 */
	protected void showLoading(String message) {
		LoadingHelper.show(this, "", message);
	}

	/**
	 * A pending avatar is shown from the local JPEG and uploaded. The flag is cleared first, so
	 * the upload starts once. updateView then redraws the rest, applying any copy or restore the
	 * last result asked for.
	 */
	@Override
	protected void refreshOnResume() {
		Log.d(TAG, "_resume() start.");
		if( avatarPending )
		{
			avatarPending = false;
			Bitmap bitmap = BitmapUtils.decodeBitmapFromPath(picPath);
			userPicImage.setImageBitmap(bitmap);
			userPicImage.refreshDrawableState();
			upload();
		}
		updateView();
		Log.d(TAG, "_resume() end.");
	}

	/**
	 * Request code for ImageEditPage, compared in handleActivityResult.
	 */
	protected final int RESULT_HEADPHOTO=1;
	
	@Override
	public void onClick(View v) {
		// Lazily loaded here as well, because a tap may come before any other step has set
		// userInfo.
		if( userInfo == null )
			userInfo = SaituApplication.getInstance().getUserInfo();
		
		switch (v.getId()) {
		case R.id.right_text:	// 下一步下一步或者保存
			// Saving requires a nickname. The loading dialog opened here is closed by code 1, 8 or
			// 9.
			if(TextUtils.isEmpty(nikeNameText.getText().toString().trim())){
				Message msg = new Message();
    			msg.arg1=1;
    			msg.obj ="请先填写昵称！";
    			messageHandler.sendMessage(msg);
    			break;
			}
			showLoading("保存中，请稍候...");
	    	saveUserInfo();
	    	break;
		case R.id.userPicImage:
			if(editing)
			{
				// Copies the avatar as it is drawn into a bitmap and writes it to picPath.
				// ImageEditPage receives both a file URI and the raw path, and refreshOnResume
				// later decodes from that same path.
				userPicImage.setDrawingCacheEnabled(true);
				Bitmap myScreenshot=Bitmap.createBitmap(userPicImage.getDrawingCache());
				userPicImage.setDrawingCacheEnabled(false);
				saveBitmap(myScreenshot, picPath);
				Uri uri = Uri.parse("file://" + picPath);
				Intent intent = new Intent(UserInfoActivity.this,ImageEditPage.class);
    			intent.putExtra("IMAGE_URI", uri);
    			intent.putExtra("PicPath", picPath);
    			startActivityForResult(intent, RESULT_HEADPHOTO);
			}
			else
			{
				// The viewer opens a full avatar page with the original URL and the thumbnail URL.
				Intent intent=null;
				intent = new Intent(this, PersonHeadPortraitPage.class);
				intent.putExtra("personHeadPortraitmAvatarUrl", userInfo.signature);
				intent.putExtra("personHeadPortraitmAvatarUrlThumbnail", userInfo.secret);
				startActivity(intent);
			}
	    	break;
		case R.id.userEdit:	// 编辑
			// Starts a second copy in editor mode. Its RESULT_SAVED or RESULT_EXIT decides how
			// this viewer redraws next.
			if (!editing) {
				Intent intent = new Intent(this, UserInfoActivity.class);
				intent.putExtra("userinfoeditting", true);
				startWindowForResult(intent, editRequestCode, true);
			}
			break;
		case R.id.nikeNameLayout:		//昵称
			if( editing )
			{
	    		editType = EDIT_NICKNAME_TYPE;
				startInputDialog(userInfo.phone, getString(R.string.modify_nickname));
			}
	    	break;
		case R.id.signLayout:		//签名
			if( editing )
			{
	    		editType = EDIT_SIGN_TYPE;
				startInputDialog(userInfo.name, getString(R.string.modify_sign));
			}
	    	break;
		case R.id.interestsLayout:	//兴趣爱好
			if( editing )
			{
	    		editType = EDIT_INTERESTS_TYPE;
				startInputDialog(userInfo.extra, getString(R.string.modify_hobbies));
			}
	    	break;
		case R.id.devicesLayout:	//常用设备
			if( editing )
			{
				ArrayList<String> deviceNames = new ArrayList<String>();
				for(int i=0; i < cameraTypes.size(); i++ )
				{
					//tag当成用户名
					deviceNames.add(cameraTypes.get(i).tag);
				}
				SelectDialog.OnItemSelectListener itemListener = new SelectDialog.OnItemSelectListener() {	
					@Override
					public void onItemSelected(View view, int position, boolean selected) {
						Log.d(TAG, "View click, content:" + ((TextView)view).getText() + " position:" + position);
						if( selected )
						{
							// The label text is what gets stored, and unticking removes the first
							// equal name from the list.
							selectedDevices.add((String)((TextView)view).getText());
						}
						else
						{
							selectedDevices.remove((String)((TextView)view).getText());
						}
						Log.d(TAG, "View click, content:" + ((TextView)view).getText() + " position:" + position + " mFrequentDevicesList size:" + selectedDevices.size());
					}
				};
				// Cleared before showing, so OK joins only the names ticked in this session. The
				// dialog is not told which devices were chosen before.
				selectedDevices.clear();
				showSelectDialog(getString(R.string.select_devices), deviceNames, itemListener, 2);
			}
			
	    	break;
		case R.id.hauntLayout:		//常去位置
			if( editing )
			{
	    		editType = EDIT_HAUNT_TYPE;
				startInputDialog(userInfo.sourceUrl, getString(R.string.modify_fre_location));
			}
	    	break;
		case R.id.userNameLayout:	// 用户名
			if( editing )
			{	
				editType = EDIT_USER_NAME_TYPE;
				startInputDialog(userInfo.avatarUrl, getString(R.string.modify_userame));
			}
			break;
		case R.id.sexLayout:			// 性别
			if( editing )
			{
				
			}
			break;
		case R.id.telLayout:		// 手机
			if(editing)
			{
				editType = EDIT_TEL_TYPE;
				startInputDialog(userInfo.channel, getString(R.string.modify_tel));
			}
	    	break;
		case R.id.ageLayout: 	// 年龄段
			if( editing )
			{
				ArrayList<String> displayItems = new ArrayList<String>();
				for(int i=0; i < ageFields.size(); i++ )
				{
					displayItems.add(ageFields.get(i).fieldString);
				}
				Log.d(TAG, "ageFieldItems size:"+displayItems.size() );
				SelectDialog.OnItemSelectListener itemListener = new SelectDialog.OnItemSelectListener() {	
					@Override
					public void onItemSelected(View view, int position, boolean selected) {
						Log.d(TAG, "View click, content:" + ((TextView)view).getText() + " position:" + position);
			    		// The chosen text becomes the age label, and the first range with an equal
			    		// display string supplies the id stored in region. If none matches, region
			    		// keeps its old id.
			    		userInfo.tagLine = (String)((TextView)view).getText();
			    		for(int i = 0; i < ageFields.size(); i++) {
			    			if(ageFields.get(i).fieldString != null && ageFields.get(i).fieldString.equals(userInfo.tagLine)) {
			    				userInfo.region= ageFields.get(i).id;			//年龄段ID
			    				break;
			    			}
			    		}
			    		// The code-7 message only triggers a redraw, since onMessage has no case
			    		// for the age type; the fields were already set above.
			    		editType = EDIT_AGE_TYPE;
			    		 Message msg = new Message();   
			    		 msg.arg1 = 7;
			    		 msg.obj = userInfo.tagLine;
			 	   		 messageHandler.sendMessage(msg);
			    		 if( dialog != null )
			    			 dialog.dismiss();
					}
				};
				showSelectDialog(getString(R.string.select_agefeild), displayItems, itemListener, 1);
			}
			break;
		default:
			break;
		}
	}
}
