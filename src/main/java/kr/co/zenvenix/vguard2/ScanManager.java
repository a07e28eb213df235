/*
 * Runs a process-wide singleton front end to a native scanning engine reached through EdexJNI,
 * with license, update, root-check, real-time service and logging helpers around it.
 * getInstance(Context) builds the single instance under a lock. Before it does, it checks the
 * network, the license key asset, the phone-state permission and the engine files, loads the
 * engine database once, waits for an AuthTask, and refuses to build when the stored license state
 * is bad. Scan, update and root-check calls each claim a busy flag in StatusStore through
 * tryStartModule, which refuses them while another is busy. setModuleState clears the flag
 * afterwards. An asynchronous scan needs getScanFileCount first, and getEngineStatus releases it
 * once the reported progress matches that count.
 */
package kr.co.zenvenix.vguard2;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class ScanManager
{
	public	static String secretKey  = StringDecryptor.decrypt("9e0f8a721001f65ae0b3661d0ca897b582bc4b1b19df4c5cc4645d54cf055e77");
	public	static int    httpPort = 8080;
	public	static int    httpsPort = 8443;

	/**
	 * Filled from the license asset by checkLicenseKey only while empty, so createInstance skips
	 * the asset read once it holds a value; updateEngine refuses to run while it is empty.
	 */
	public  static String licenseKey = "";
    public 	static String sdk_version  = "2.000.20211111.40473";
	public static byte status_flag = 0;
	public static String lastError = "";
	public static boolean realtimeEnabled  = false;
	public enum ResultCode {OK, OLD_VERSION, LAST_VERSION, ERROR_UNKNOWN, ERROR_SOCKET, ERROR_TIMEOUT, ERROR_LICENSE}

	public enum UpdateMode {VERSION_CHECK, UPDATE, AUTO, NONUI, BackgroundNonUI}

	private static Intent serviceIntent;
	private static Context appContext;
	private static ServiceConnection serviceConnection;
	private static boolean serviceBound;
	private static ScanManager instance;
	/**
	 * Set to 1 after the first successful database load, so later createInstance calls skip
	 * loadEngine and treat the load as done.
	 */
	private static int dbLoaded = 0;
	/**
	 * File count from the last getScanFileCount. startScanThread requires it to be nonzero, and
	 * getEngineStatus compares reported progress with it and resets it to 0 on completion.
	 */
	private static int total_files_ex = 0;
	public 	static boolean bInitialized  = false;
	public 	static String sdkType = "SDK";
	private static String mContentType = "invalid";
	/**
	 * Serializes getInstance(Context) so two threads cannot both run createInstance while instance
	 * is still null.
	 */
	private static Lock lock = new ReentrantLock();

	private ScanManager() {}

	/**
	 * Returns the instance built by getInstance(Context), or null if that has not succeeded yet.
	 */
	public static ScanManager getInstance()
	{
		return instance;
	}

	public static ScanManager getInstance(Context context) throws IOException, TimeoutException, ConnectivityException, PermissionException, IntegrityCheckException, LicenseExpireException, LicenseInvalidException, LicenseKeyNotFoundException, LicenseOverException {
		try {
			lock.lock();
			if (instance == null) {
				// Creation runs only while instance is null; a failed or null result leaves it
				// null, so the next call tries again.
				instance = createInstance(context);
			}
		} catch (TimeoutException e) {
			throw new TimeoutException();
		} catch (IOException e) {
			throw new IOException();
		} catch (NullPointerException e) {
			throw new NullPointerException();
		} finally {
			// Runs even when createInstance throws, so a failed attempt never leaves the lock
			// held.
			lock.unlock();
		}

		return instance;
	}

	/**
	 * Codes match tryStartModule: 4 synchronous scan, 2 asynchronous scan, 1 root check, 8 update;
	 * any other code changes nothing.
	 */
	private synchronized void setModuleState(int scanType, boolean state)
	{
		switch(scanType)
		{
			case 4:
				StatusStore.setSyncScanning(state);
				break;
			case 2:
				StatusStore.setAsyncScanning(state);
				break;
			case 1:
				StatusStore.setRootChecking(state);
				break;
			case 8:
				StatusStore.setUpdating(state);
				break;
		}
	}

	private static ScanManager createInstance(final Context appContext) throws IOException, TimeoutException, ConnectivityException, PermissionException, IntegrityCheckException, LicenseExpireException, LicenseInvalidException, LicenseKeyNotFoundException, LicenseOverException
	{
		if(appContext == null)
		{
			System.err.println("Context is null, returning NullpointerException");
			throw new NullPointerException("Context is null, returning NullpointerException");
		}

		final ConnectivityManager cm = (ConnectivityManager) appContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo ni = cm.getActiveNetworkInfo();
		// A connected network is required before any state is touched; without one the call ends
		// in ConnectivityException.
		if(ni == null || !ni.isConnected())
		{
			System.err.println("Network is net Connected, returning ConnectivityException");
			throw new ConnectivityException("Network is net Connected, returning ConnectivityException");
		}
		ScanManager.appContext = appContext;

		int nLicenseKeyFlag = -99999;

		// Busy flags are cleared after loading the persisted state, so stored values cannot make
		// tryStartModule refuse every module in this process.
		StatusStore.setInitialized(false);
		StatusStore.load(appContext);
		StatusStore.setSyncScanning(false);
		StatusStore.setUpdating(false);
		StatusStore.setRootChecking(false);

		total_files_ex = 0;

		// License Key Check
		if(licenseKey.equals(""))
		{
			// 1 continues; 0 means a null context; -1 means a wrong key length; both -2 (no key
			// asset) and -3 (asset read error) become LicenseKeyNotFoundException.
			nLicenseKeyFlag = checkLicenseKey(appContext);

			if(nLicenseKeyFlag == 0)
			{
				System.err.println("Context is checked to null, returning NullpointerException");
				throw new NullPointerException("Context is checked to null, returning NullpointerException");
			}
			else if(nLicenseKeyFlag == -1)
			{
				System.err.println("License key file's contents is Invalid condition 1, returning LicenseInvalidException");
				throw new LicenseInvalidException("License key file's contents is Invalid condition 1, returning LicenseInvalidException");
			}
			else if(nLicenseKeyFlag <= -2)
			{
				System.err.println("License key file is not found, returning LicenseKeyNotFoundException");
				throw new LicenseKeyNotFoundException("License key file is not found, returning LicenseKeyNotFoundException");
			}
		}

		if(!Helper.hasPhoneStatePermission(ScanManager.appContext))
		{
			throw new  PermissionException("Essential Permission 'READ_PHONE_STATE' is not granted !");
		}

		// 0 proceeds and 2 installs the engine; 1, 3, 4 and 5 each throw a different exception;
		// any other value falls through without a check.
		int checkFlag =  EngineLoader.checkEngine(ScanManager.appContext);

        if(checkFlag == 0) {
            System.err.println("CheckEngine OK");
        }
        else if(checkFlag == 1) {
            System.err.println("CheckEngine Failed, returning TimeoutException");
            throw new TimeoutException();
        }
        else if(checkFlag == 2) {
			Log.i("VGuard2","Add Engine");

            // The second addEngine runs only when the first returns 0, so the IOException is
            // thrown only when both attempts return 0.
            if(EngineLoader.addEngine(ScanManager.appContext, 1) == 0 && EngineLoader.addEngine(ScanManager.appContext, 1) == 0) {
                System.err.println("AddEngine Failed, returning IOException");
                throw new IOException("AddEngine Failed");
            }
        }
        else if(checkFlag == 3){
            System.err.println("CheckEngine Failed, returning IOException");
            throw new IOException("CheckEngine Failed");
        }
        else if(checkFlag == 4){
            System.err.println("CheckEngine Failed, returning IntegrityCheckException");
            throw new IntegrityCheckException("Can not checking V-Guard2.0 Files Integrity");
        }
        else if(checkFlag == 5){
            System.err.println("CheckEngine Failed, returning NullPointerException");
            throw new NullPointerException();
        }

		// Load the engine database once per process
		int loadFlag;
		if( dbLoaded == 0 )
		{
			// A result of 0 is retried once and a second 0 throws. Any nonzero result marks the
			// database as loaded, but only 1 later lets the instance be created.
			loadFlag = EngineLoader.loadEngine(ScanManager.appContext);
			if(loadFlag == 0) {
				loadFlag = EngineLoader.loadEngine(ScanManager.appContext);
				if (loadFlag == 0) {
					System.err.println("loading dba Failed, returning IOException");
					throw new IOException("LoadDBA Failed");
				}
			}

			dbLoaded = 1;
		}
		else
		{
			// Already loaded in this process, so it counts as success.
			loadFlag = 1;
		}

		AuthTask authTask = null;
		String strLastCheckAuthTime = StatusStore.getLastCheckAuthTime();

		System.out.println("getLastcheckauth = " + strLastCheckAuthTime);
		// Captured before any AuthTask starts, for the finally block below.
		SSLSocketFactory sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

		// AuthTask starts when the app was never authenticated, when no check time is stored, or
		// when a whole day has passed. Within the same day it also starts for an expired or
		// over-count license or a missing per-API-level auth flag. Several of these can each start
		// a task, and only the last one started is waited on.
		if( StatusStore.hasAuthenticated() == false )
		{
			Log.i("VGuard2","Auth Start");
			authTask = new AuthTask(appContext);
			authTask = (AuthTask)authTask.execute();
		}
		else if(strLastCheckAuthTime.equals(""))
		{
			Log.i("VGuard2","Retry Auth");

			authTask = new AuthTask(appContext);
			authTask = (AuthTask)authTask.execute();
		}
		else
		{
            Log.i("VGuard2","Normal Start, Engine OK");
			Date dt = new Date();
			long currentDate = dt.getTime();
			long lastCheckDate = Long.parseLong(strLastCheckAuthTime);
			// Whole days from milliseconds. For example, 30 hours gives 1 and starts a new auth,
			// while 23 hours gives 0.
			long diffDate = (currentDate - lastCheckDate)/(1000L*60*60*24);

			if(diffDate>0){
				authTask = new AuthTask(appContext);
				authTask = (AuthTask)authTask.execute();
			} else {
				// Re-authorize when the stored license state needs checking again
				if( StatusStore.isLicenseExpired() )
				{
					authTask = new AuthTask(appContext);
					authTask = (AuthTask)authTask.execute();
				}
				if(StatusStore.isLicenseOver())
				{
					authTask = new AuthTask(appContext);
					authTask = (AuthTask)authTask.execute();
				}
				if(!StatusStore.isAuthDoneForApi9()&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				{
					authTask = new AuthTask(appContext);
					authTask = (AuthTask)authTask.execute();
				}
				if(!StatusStore.isAuthDoneForApi26() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					authTask = new AuthTask(appContext);
					authTask = (AuthTask)authTask.execute();
				}
			}
		}

		try {
			if(authTask != null) {
				// Waits at most 4000 ms, or 2000 ms on API 23 and above. Interruption, failure and
				// timeout are only logged, so creation goes on with whatever license state
				// StatusStore then holds.
				int timeout=4000;
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
				{
					timeout=2000;
				}
				authTask.get(timeout, TimeUnit.MILLISECONDS);
			}
		} catch (InterruptedException e) {
			System.out.println("license authrizing interrupt Exception");
		} catch (ExecutionException e) {
			System.out.println("license authrizing Execution Exception");
		} catch (TimeoutException e) {
			System.out.println("license authrizing Timeout Exception");
		} finally {
			// Restore the default SSL socket factory after the auth request
			if (sslSocketFactory != null) {
				HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
			}
		}

		// Create the instance only when the engine database was loaded
		if(loadFlag == 1)
		{
			System.out.println("expire, " + StatusStore.isLicenseExpired());
			System.out.println("Over, " + StatusStore.isLicenseOver());
			System.out.println("Invalid, " + StatusStore.isLicenseInvalid());
			// Checked only after the auth wait, in the order expired, over, invalid; the first
			// true state throws.
			if(StatusStore.isLicenseExpired())
			{
				System.err.println("LicenseExpireException");
				throw new LicenseExpireException("License expire!!");
			}
			else if(StatusStore.isLicenseOver())
			{
				System.err.println("LicenseOverException");
				throw new LicenseOverException("License used count over!!");
			}
			else if(StatusStore.isLicenseInvalid())
			{
				System.err.println("License key file's contents is Invalid condition 2, returning LicenseInvalidException");
				throw new LicenseInvalidException("License key file's contents is Invalid condition 2, returning LicenseInvalidException!!");
			}

			try {
				// Passes the application context to the native library. A missing native library
				// is only logged, and the instance is still created.
				EdexJNI lib_arm = new EdexJNI();
				lib_arm.ContextCallHIGHT(ScanManager.appContext, mContentType);
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
			instance = new ScanManager();
			System.out.println("returning vg instance");
		}
		else
		{
			// Reached when loadEngine returned a nonzero value other than 1. instance is left as
			// it was, so the caller normally gets null.
			System.out.println("loadlibrary failed, returning Null instance");
		}
		return instance;
	}

	// Use that method check to License Key is Valid or Not exist
	// That Method determine that way can make ScanManager instance or not
	private static int checkLicenseKey(Context context){
		String strExceptionMsg = "";
		if(context == null){
			licenseKey = "";
			return 0;
		}
		AssetManager am = context.getResources().getAssets();
		// Starts at -1 and becomes -2 once the asset list is read. Each asset named vguard.key, in
		// any letter case, overwrites it with 1 or -1, so the last match decides.
		int bResultFlag = -1;
		String licensekey = "";

		try {
			String[] files = am.list("");
			if(files != null) {
				bResultFlag = -2;
				for (int i = 0; i < files.length; i++) {
					if(files[i].toLowerCase().equals("vguard.key")) {
						InputStream input = am.open(files[i], AssetManager.ACCESS_BUFFER);
						long size = input.available();
						byte[] buffer = new byte[(int) size];
						input.read(buffer);
						input.close();
						licensekey = new String(buffer, 0, buffer.length);
						// Line breaks are removed before the length check. A 36-character key
						// saved with a trailing CRLF reads as 38 bytes and is accepted after
						// stripping; 35 or 37 characters give -1.
						licensekey = licensekey.replace("\r", "").replace("\n", "");
						if(licensekey.equals("") == false && licensekey.length() == 36) {
							// Only a valid key is kept in the static licenseKey; every failing
							// path resets it to empty.
							licenseKey = licensekey;
							licensekey = "";
							bResultFlag = 1;
						} else {
							licenseKey = "";
							bResultFlag = -1; // License Key File Invalid condition.
						}
					}
				}
			} else {
				bResultFlag = -2;
			}
		} catch (IOException e) {
			strExceptionMsg = e.getMessage();
			licenseKey = "";
			bResultFlag = -3;
		}
		if(bResultFlag == -2){
			System.err.println("[VGuard-CheckKey] Cannot Found vguard license key file.");
		}else if(bResultFlag == -3){
			System.err.println("[VGuard-CheckKey] IOException Occured by " + strExceptionMsg);
		}
		return bResultFlag; // 1 : OK, -1 : Invalid this Key, -2 : Cannot Find vguard key, -3 : IO Error(Exception)
	}

	// Returns true when another module is busy; otherwise marks the module as busy and returns false
	private synchronized boolean tryStartModule(int nScanType)
	{
		// Being synchronized, the busy check and the flag set happen as one step for callers on
		// this instance. A code outside 1, 2, 4 and 8 is not marked busy but still gets false.
		boolean bScanning = StatusStore.isScanning();
		boolean bUpdating = StatusStore.isUpdating();
		boolean bLogging = StatusStore.isLogging();
		boolean bChecking = StatusStore.isChecking();;

		if( (bScanning || bUpdating || bLogging || bChecking) )
		{
			System.out.println("[VGSync] get : " + nScanType + "- already using");
			return true;
		}
		else
		{
			switch(nScanType)
			{
				case 4:
					StatusStore.setSyncScanning(true);
					break;
				case 2:
					StatusStore.setAsyncScanning(true);
					break;
				case 1:
					StatusStore.setRootChecking(true);
					break;
				case 8:
					StatusStore.setUpdating(true);
					break;
			}

			System.out.println("[VGSync] get " + nScanType + " - can using");
			return false;
		}
	}

	/*
	 *  Synchronous scan of the given target with the given engine option.
	 * */
	public String scanObjects(int nEngineCode, String strTarget)
	{
		// Any other engine code returns an empty string without touching the busy flags. An empty
		// string is also returned when another module is busy.
		if(nEngineCode != 1 && nEngineCode != 2
				&& nEngineCode != 4 && nEngineCode != 5
				&& nEngineCode != 64
				&& nEngineCode != 65
				&& nEngineCode != 66
				&& nEngineCode != 68
				&& nEngineCode != 69)
		{
			System.out.println("RealAsync_ScanThread - commanded option is not granted");
			return "";
		}

		String strResults = "";
		if(!tryStartModule(4))
		{
			try {
				EdexJNI kk_jni = new EdexJNI();
				strResults = kk_jni.ScanObjectsEx(nEngineCode, strTarget);
			}
			catch (UnsatisfiedLinkError error){
				// A missing native binding is handled by reloading the engine and retrying the
				// scan once.
				EngineLoader.loadEngine(appContext);
				EdexJNI kk_jni = new EdexJNI();
				strResults = kk_jni.ScanObjectsEx(nEngineCode, strTarget);
			}
			// Releases the synchronous-scan flag taken by tryStartModule(4).
			setModuleState(4, false);
		}

		return strResults;
	}

	/*
	 *  Interface for Load ScanResults about 'Result of Synchronous Scan and Asynchronous Scan Method()'
	 * */
    public ArrayList<ScanResult> loadScanResults(String strScanResultFilePath)
    {
        return Helper.loadScanResults(appContext, strScanResultFilePath);
    }

	/*
	 *  Runs the engine update when the license is valid.
	 * */
	public ResultCode updateEngine(Context context, boolean isSilent) {
		// Stays ERROR_UNKNOWN when another module is busy or when runUpdate returns a value other
		// than 0, 1 or 2.
		ResultCode code = ResultCode.ERROR_UNKNOWN;
		if(!tryStartModule(8))
		{
			try {
				StatusStore.setUpdateStarted(true);

				if(StatusStore.isLicenseExpired()  || StatusStore.isLicenseOver() || StatusStore.isLicenseInvalid() || licenseKey.equals("") == true){
					// Clearing the stored auth time makes the next createInstance take its
					// retry-auth branch, provided authentication had succeeded before.
					StatusStore.setLastCheckAuthTime("");
					code = ResultCode.ERROR_LICENSE;
				} else {
					UpdateTask update = new UpdateTask();
					int codeInt = update.runUpdate(context, licenseKey, isSilent);

					if (codeInt == 0) code = ResultCode.ERROR_SOCKET;
					else if (codeInt == 1) code = ResultCode.OK;
					else if (codeInt == 2) code = ResultCode.LAST_VERSION;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("EXCEPTION", "Update Exception");
				code = ResultCode.ERROR_UNKNOWN;
			} finally {
				// Runs on every path once the update flag was taken, so the state is saved and the
				// flag released even when the update throws.
				StatusStore.save(context);
				setModuleState(8, false);
			}
		}

		return code;
	}

	/*
	 * Interface that Start Real-time Scan Daemon
	 * */
	public void startRealtimeScan(Context context, Class<?> cls) {
	    try {
	        // One shared ServiceConnection is created lazily; stopRealtimeScan uses the same one
	        // to unbind.
	        if(serviceConnection == null) {
	            serviceConnection = new ServiceConnection() {
	                @Override
	                public void onServiceConnected(ComponentName name, IBinder service) {
	                    System.out.println("[VG StartRealtimeScan] Service Connected : "+ name.getClassName() );
	                    serviceBound = true;
	                }
                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        System.out.println("[VG StartRealtimeScan] Service DisConnected : "+ name.getClassName() );
                        serviceBound = false;
                    }
                };
            }

	        Intent  serviceIntent = new Intent(context.getApplicationContext(), cls);
	        serviceIntent.putExtra("VGuard", "START_VGUARD_SERVICE");
	        // serviceBound first holds the result of bindService and is later updated by the
	        // connection callbacks above.
	        serviceBound = context.getApplicationContext().bindService(serviceIntent, serviceConnection , Context.BIND_AUTO_CREATE);
	        System.out.println( serviceBound  == true ? "[VG StartRealtimeScan]  : Start to VGuard RealtimeScanningService!" : "[VG StartRealtimeScan]  : StartRealtimeScan Failed by Not Support Binding.");
        } catch (Exception e) {
	        System.out.println("[VG StartRealtimeScan] StartRealtimeScan Failed : " + e.getMessage());
        }
    }

    /*
     *	Sends a report of the given scan results.
     * */
	public void sendReport(String strSensitive, String strFilePath, ArrayList<ScanResult> results, String strTempData) {
		ReportSender report = new ReportSender(appContext);
		// Relies on the static licenseKey and appContext set by createInstance, so
		// getInstance(Context) must have succeeded first.
		report.send(licenseKey, getInstance().getDeviceInfo(), results, strTempData, true);
	}

	public void onStateChanged(java.lang.String packageName, boolean debuggable, int statusCode){
		// Intentionally empty
	}

    public boolean checkRooting(int nOption) throws Exception {
		if(appContext == null)
			return false;

        int nReallyResult = -1;
        String tags = android.os.Build.TAGS;
		// Only options 0 and 1 reach the native check.
		if(nOption != 0 && nOption != 1)
		{
			System.out.println("RootedCheck1 - commanded option is not granted");
			return false;
		}

        if(!tryStartModule(1))
		{
			String resString = "";
			try {
				// Root-check state goes to 1 before the native call, 2 when the check fails and 4
				// when a result came back; each change is saved.
				StatusStore.setRootCheckState(1);

				try {
					EdexJNI kk_jni = new EdexJNI();
					resString = kk_jni.SystemCheck(nOption, tags);
				}catch (UnsatisfiedLinkError error	){
					EngineLoader.loadEngine(appContext);
					EdexJNI kk_jni = new EdexJNI();
					resString = kk_jni.SystemCheck(nOption, tags);
				}

				// An empty reply, or one starting with '*', is a failure; for '*', the character
				// at index 4 picks the message. These exceptions are caught below and rethrown
				// with a "Cannot RootingCheck : " prefix.
				if(resString.length() == 0){
					StatusStore.setRootCheckState(2);
					StatusStore.save(appContext);
					setModuleState(1, false);

					if(nOption == 1)
					{
						throw(new Exception("Cannot RootingCheck by EngineLoading, dlsym fail"));
					}
					else
					{
						throw(new Exception("Cannot RootingCheck by EngineLoading fail"));
					}
				}
				else if(resString.charAt(0) ==  '*') {
					StatusStore.setRootCheckState(2);
					StatusStore.save(appContext);
					setModuleState(1, false);

					if(resString.charAt(4) == 's')
					{
						throw(new Exception("Cannot RootingCheck by dlsym fail"));
					}
					else if(resString.charAt(4) == 'o')
					{
						throw(new Exception("Cannot RootingCheck by dlopen fail"));
					}
					else
					{
						throw(new Exception("Cannot RootingCheck by Unknown"));
					}
				}

				StatusStore.setRootCheckState(4);
				StatusStore.save(appContext);

				// The second comma field is the count. A reply whose second field is 3 returns
				// true; one whose second field is 0 returns false.
				String[] ts = resString.split(",");
				nReallyResult = Integer.parseInt(ts[1]);
				if(nReallyResult > 0)
				{
					setModuleState(1, false);
					return true;
				}
				else
				{
					setModuleState(1, false);
					return false;
				}

			} catch (Exception e) {
				System.out.println("result rooting = exception");
				setModuleState(1, false);
				throw((new Exception("Cannot RootingCheck : "  + e.getMessage())));
			}
		}

		// Reached only when another module is busy, so this false does not mean the check ran.
		return false;
    }

    public boolean checkPackage(Context context, String packageName) {
	    return Helper.checkPackage(context, packageName);
    }

    public int getScanFileCount(int nOption) {
	    // Returns -1 without calling the engine while the update flag is set.
	    if(StatusStore.isUpdating())
		    return -1;

        int result = 0;

        try {
            EdexJNI kk_jni = new EdexJNI();
            result = kk_jni.GetScanFileCount(nOption);
        }catch (UnsatisfiedLinkError error	){
            EngineLoader.loadEngine(appContext);
            EdexJNI kk_jni = new EdexJNI();
            result = kk_jni.GetScanFileCount(nOption);
        }

        // Stored for startScanThread, which needs it nonzero, and for getEngineStatus, which uses
        // it to detect completion.
        total_files_ex = result;
        return result;
    }

    public ResultCode checkVersion(){
        ResultCode code = ResultCode.ERROR_UNKNOWN;
		// A network state of 0 gives ERROR_SOCKET without running the checker. Checker codes map 0
		// to socket error, 1 to old version, 2 to latest and -2 to timeout; anything else stays
		// unknown.
		if(Helper.getNetworkState(ScanManager.appContext) == 0){
			return ResultCode.ERROR_SOCKET;
		}
		VersionChecker vcTask = new VersionChecker(appContext);
		int codeInt = vcTask.check(true);

        if(codeInt == 0) code = ResultCode.ERROR_SOCKET;
        else if(codeInt == 1) code = ResultCode.OLD_VERSION;
        else if(codeInt == 2) code = ResultCode.LAST_VERSION;
        else if(codeInt == -2) code = ResultCode.ERROR_TIMEOUT;
	    return code;
    }

    /*
     * Interface that Stop Real-time Scan Daemon
     * */
    public void stopRealtimeScan(Context context) {
	    try {
	        // Unbinds only while bound and then clears the flag, so a second call does nothing.
	        if(serviceConnection != null && serviceBound == true)
            {
                context.getApplicationContext().unbindService(serviceConnection );
                System.out.println("[VG StopRealtimeScan]  : Stop to VGuard RealtimeScanningService!");
                serviceBound = false;
            }
        } catch (Exception e) {
	        System.out.println("[VG StopRealtimeScan] StopRealtimeScan Failed : " + e.getMessage());
        }
    }

	/*
	 *  Appends a line to VLog.txt (type 0) or ELog.txt (type 1) in the app data directory.
	 */
	public boolean writeLog(int logType, String logString){

		// Unknown log types, a missing context and empty text all return true without writing.
		// false is returned after a write attempt, whether or not the write succeeded.
		if(logType != 0 && logType != 1)
			return true;

		if(appContext == null)
		{
			return true;
		}

		String fileName= "";
		String pathName = appContext.getApplicationInfo().dataDir + "/";

		switch(logType){
			case 0:
				fileName = pathName+"VLog.txt";
				break;
			case 1:
				fileName = pathName+"ELog.txt";
				break;
		}

		if(logString == null || logString.length() == 0){
			return true;
		}

		String logInfo = Helper.getLogTime() + "," + logString + "\n" ;

		File logFile = new File(fileName);
		FileOutputStream fos = null;

		try{
			// Opened in append mode, so each call adds one timestamped line after the existing
			// ones.
			fos = new FileOutputStream(logFile, true);
			fos.write(logInfo.getBytes());
		}
		catch(Exception e){
			System.out.println("creating Logfile is failed");
		}
		finally {
			try{
				if(fos != null){
					fos.close();
				}
			}
			catch(Exception e){
				System.out.println("file output stream closing failed");
			}
		}

		return false;
	}

	/*
	 *	Returns the device information string.
	 * */
	public String getDeviceInfo() {
		return Helper.getDeviceInfo(appContext);
	}

	/*
	 * Asynchronous Scan
	 * */
	public void startScanThread(int nEngineCode) {
        // A count of 0, whether never fetched or actually zero, blocks the start.
        if(total_files_ex == 0) {
            throw(new NullPointerException("Checkup_TotalFiles() needs to call first before Checkup_ScanThread() call."));
        }
		// The asynchronous-scan flag set here is not cleared in this method; getEngineStatus
		// releases it.
		if(!tryStartModule(2))
		{
			try {
				EdexJNI kk_jni = new EdexJNI();
				kk_jni.ScanObjectsThreadEx(nEngineCode);
			}catch (UnsatisfiedLinkError error	){
				EngineLoader.loadEngine(appContext);
				EdexJNI kk_jni = new EdexJNI();
				kk_jni.ScanObjectsThreadEx(nEngineCode);
			}
        }
    }

    public boolean isRealtimeScanRunning(Context context) {
	    try {
	        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                // Compares the app's process name with each running service's package, and answers
                // true only when this class also holds a bound connection.
                if (context.getApplicationInfo().processName.equals(service.service.getPackageName())) {
                    if(serviceBound == true)
                        return true;
                }
            }
        } catch(NullPointerException e) {
	        System.out.println("[VG isRunningRealtimeScaningService] IsRealtimeScaning NullPointerException!");
        }
	    return false;
    }

	/*
	 * Returns the engine status of the asynchronous scan and releases the module when it is done.
	 * */
	public String getEngineStatus(int nOption) {
		// Options other than 0 and 1 return an empty string; "NULL" is returned while an update is
		// running.
		if(nOption != 0 && nOption != 1)
			return "";

		if(StatusStore.isUpdating())
			return "NULL";

		int nCount = total_files_ex;
		String strResults = "";
		String sep = ",";
		String strTemp[];

		try {
			EdexJNI kk_jni = new EdexJNI();
			strResults = kk_jni.GetEngineStatus(nOption);

		}catch (UnsatisfiedLinkError error	){
			EngineLoader.loadEngine(appContext);
			EdexJNI kk_jni = new EdexJNI();
			strResults = kk_jni.GetEngineStatus(nOption);

		}

		strTemp = strResults.split(sep);

		// getting status-completed
		if(nOption == 0 && (strTemp.length>2) && strTemp[strTemp.length-2].equals(Integer.toString(nCount))) {
			setModuleState(2, false);
			total_files_ex = 0;
		}
		if(nOption == 1) {
			setModuleState(2, false);
		}
		return strResults;
	}

	/*
	 * Added for Getting DB Information.
	 * */
	public String getDbInfo(int iDBType) {
		String strDBinfo = "";
		// versionBits keeps bits 0x01 and 0x10, expireBits keeps 0x01 and 0x08, and checkCase
		// combines both.
		int versionBits = iDBType & 0x11;
		int expireBits = iDBType & 0x09;
		int checkCase = versionBits | expireBits;

		// Branches are tried in order. 0x1D (29) has 0x01, 0x04, 0x08 and 0x10 and gives type 8.
		// 0x19 (25), or any value with 0x40, gives type 2. 0x11 gives type 0, 0x09 gives type 1
		// and 0x21 gives type 4.
		if(((iDBType & 0x04) | checkCase) == 29)
		{
			strDBinfo = Helper.getDbInfo(appContext, 8);
		}
		else if(checkCase == 25 || (iDBType & 0x40) == 64)
		{
			strDBinfo = Helper.getDbInfo(appContext, 2);
		}
		else if(versionBits == 17)
		{
			strDBinfo = Helper.getDbInfo(appContext, 0);
		}
		else if(expireBits == 9)
		{
			strDBinfo = Helper.getDbInfo(appContext, 1);
		}
		else if((iDBType & 0x21) == 33)
		{
			strDBinfo = Helper.getDbInfo(appContext, 4);
		}
		// Empty when no branch matches, for example any value without bit 0x01 and without 0x40.
		return strDBinfo;
	}
}
