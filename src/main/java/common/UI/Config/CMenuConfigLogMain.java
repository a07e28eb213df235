/*
 * Builds the logging diagnostics screen. Two check boxes switch Android and file logging, one
 * button mails the log file, and another copies the app database to external storage. All four
 * controls share LogSettingListener and are told apart by string tags set in initView.
 * Logger.setLogFlags takes both flags together, so each check-box branch saves its own value and
 * reads the other from preferences. The view is built only on first attachment, and its Context
 * must be a CBaseActivity for the back button to work.
 */
package common.UI.Config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.PreferenceStore;
import common.UI.CBaseActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.util.DialogHelper;
import common.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CMenuConfigLogMain extends CBaseView {
	private Context mContext;
	
	public CMenuConfigLogMain(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * Dispatches on the tag rather than the view id, so a view without a tag is ignored.
	 */
	private View.OnClickListener LogSettingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() == null)
				return;

			SharedPreferences spref = PreferenceStore.getInstance(mContext).getPreferences();

			String strTag = v.getTag().toString();
			if (strTag.equals("android_log_chk")) {
				boolean useChecked = ((CheckBox)v).isChecked();

				SharedPreferences.Editor editor = spref.edit();
				editor.putBoolean("_config_log_android_use", useChecked);
				editor.commit();

				// The file-log flag defaults to true when it was never saved, matching its initial
				// check state in initView.
				boolean tStockUse = spref.getBoolean("_config_log_tstock_use", true);
				Logger.setLogFlags(useChecked, tStockUse);

			} else if (strTag.equals("tstock_log_chk")) {
				boolean useChecked = ((CheckBox)v).isChecked();

				SharedPreferences.Editor editor = spref.edit();
				editor.putBoolean("_config_log_tstock_use", useChecked);
				editor.commit();

				boolean andrUse = spref.getBoolean("_config_log_android_use", Logger.defaultAndroidLogUse);
				Logger.setLogFlags(andrUse, useChecked);

			} else if (strTag.equals("mail_send_btn")) {
				String logPath = Logger.getLogPath();
				// Mailing is replaced by an alert when Logger has no path or no file exists at
				// that path.
				if (logPath == null || !new File(logPath).exists()) {
					DialogHelper.showAlert(mContext, "로그파일이 존재하지 않습니다.", 0);
				} else {
					sendMail();
				}
			}else if (strTag.equals("db_copy_btn")) {
				// Copying happens only when external storage is mounted. Otherwise the click does
				// nothing and no toast appears.
				String state = Environment.getExternalStorageState();
				if(state.equals(Environment.MEDIA_MOUNTED)) {
					String strDir = Environment.getExternalStorageDirectory().toString();
					String[] strFiles = { "tstock3.db" };
					boolean nResult = copyFileToSDCard(strDir ,strFiles);
					String strMsg = (nResult) ? "DB파일 복사 성공" : "DB파일 복사 실패";
					Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	/**
	 * Copies each named file from the app's private databases directory to strDir under the same
	 * name. A failure on one file sets the result to false, but the loop goes on with the rest, so
	 * true means every file was copied and closed without an exception. If opening fails, a stream
	 * stays null and its close throws, which is caught and also counted as a failure.
	 */
	private boolean copyFileToSDCard(String strDir, String[] strFiles){
		FileInputStream  Reader;
		FileOutputStream Writer;
		String           strReadFile;
		
		boolean bReturn = true;
		for(String strFileName : strFiles){
			Reader = null;
			Writer = null;
			strReadFile = "";
			
			try{
				strReadFile = mContext.getApplicationInfo().dataDir + "/databases/" + strFileName;
				
				File f = new File(strReadFile);
				Reader = new FileInputStream(f);
				Writer = new FileOutputStream(strDir + "/" + strFileName);
				
				byte Buffer[] = new byte[Reader.available()];
				Reader.read(Buffer);
				Writer.write(Buffer);
			}
			catch(Exception e){
				bReturn = false;
			}
			finally{
				try{
					Reader.close();
					Writer.close();
				}
				catch(Exception e2){
					bReturn = false;
				}
			}
		}
		
		return bReturn;
	}
	
	private void initView() {
		View viewMain =
				LayoutInflater.from(mContext).inflate(R.layout.ui_menu_config_log_main, null, false);
		addView(viewMain, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		// The cast requires mContext to be a CBaseActivity, which CMenuConfigLogActivity supplies
		// by passing itself.
		findViewById(R.id.menu_config_log_main_back_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//종료
				((CBaseActivity)mContext).finish();
			}
		});
		
		SharedPreferences spref = PreferenceStore.getInstance(mContext).getPreferences();
		
		CheckBox androidLogCkBox = (CheckBox)findViewById(R.id.android_log_chk);
		androidLogCkBox.setTag("android_log_chk");
		androidLogCkBox.setOnClickListener(LogSettingListener);
		
		// An unset key shows as checked here, while the listener reads an unset android key as
		// Logger.defaultAndroidLogUse.
		androidLogCkBox.setChecked(spref.getBoolean("_config_log_android_use", true));
		
		//T-stock Log
		TextView tstocklogPathText = (TextView)findViewById(R.id.tstock_log_path);
		// A null log path is shown as empty text.
		String logPath = Logger.getLogPath();

		if (logPath == null) logPath = "";
		tstocklogPathText.setText(logPath);

		CheckBox tstockLogCkBox = (CheckBox)findViewById(R.id.tstock_log_chk);
		tstockLogCkBox.setTag("tstock_log_chk");
		tstockLogCkBox.setOnClickListener(LogSettingListener);
		
		tstockLogCkBox.setChecked(spref.getBoolean("_config_log_tstock_use", true));
		
		//Send Mail Log Button
		Button sendMailBtn = (Button)findViewById(R.id.mail_send_btn);
		sendMailBtn.setTag("mail_send_btn");
		sendMailBtn.setOnClickListener(LogSettingListener);
		
		//tstock DB Log
		TextView dbLogPathText = (TextView)findViewById(R.id.tstock_db_path);
		// Shows the same external-storage directory that the DB copy writes into.
		String dbLogPath = Environment.getExternalStorageDirectory().toString();

		if (dbLogPath == null) dbLogPath = "";
		dbLogPathText.setText(dbLogPath);
		
		//DB Copy Button
		Button dbCopyBtn = (Button)findViewById(R.id.db_copy_btn);
		dbCopyBtn.setTag("db_copy_btn");
		dbCopyBtn.setOnClickListener(LogSettingListener);
	}
	
	/**
	 * Sends the log through a chooser with ACTION_SEND_MULTIPLE. The recipient, CC, subject, body
	 * and chooser title all come from string resources. The CC extra is added only when it is not
	 * blank, and the attachment list only when a log path exists, so a mail can go out with no
	 * attachment.
	 */
	private void sendMail() {
		String recvAddr    = mContext.getResources().getString(R.string.mail_recv_addr);
		String recvCcAddr  = mContext.getResources().getString(R.string.mail_recv_cc);
		String recvTitle   = mContext.getResources().getString(R.string.mail_title);
		String recvContent = mContext.getResources().getString(R.string.mail_contents);
		String sendMsg    = mContext.getResources().getString(R.string.mail_send_info);
		
		ArrayList<Uri> attachFileList = new ArrayList<Uri>();

		String logPath = Logger.getLogPath();
		if (logPath != null) {
			attachFileList.add(Uri.fromFile(new File(logPath)));
		}

		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { recvAddr });
		if (recvCcAddr != null && recvCcAddr.trim().length() > 0)
			intent.putExtra(Intent.EXTRA_CC, new String[] { recvCcAddr });
		intent.putExtra(Intent.EXTRA_SUBJECT, recvTitle);
		intent.putExtra(Intent.EXTRA_TEXT, recvContent);

		if(!attachFileList.isEmpty()) {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachFileList);
		}

		mContext.startActivity(Intent.createChooser(intent, sendMsg)); // 이메일 전송창 띄우기. 이메일 선택창을 뛰우며
	}
	
	/**
	 * Results relayed by CMenuConfigLogActivity end here and pass straight to CBaseView.
	 */
	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
		return super.onLayoutActivityResult(requestCode, resultCode, data);		
	}

	@Override
	public boolean onLayoutBackPressed() {
		return super.onLayoutBackPressed();
	}

	@Override
	protected void onFirstAttachedToWindow() {
		// The view tree is built on first attachment, not in the constructor, so a new
		// CMenuConfigLogMain has no children until it joins a window.
		super.onFirstAttachedToWindow();
		
		initView();
	}
}
