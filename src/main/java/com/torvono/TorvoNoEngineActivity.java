/*
 * Hosts a native game engine loaded from the "torvono" library. It creates the GL view the first
 * time the window gains focus, runs audio on its own thread, and feeds orientation angles from the
 * accelerometer and magnetometer to native code. It also drives Google Play in-app billing through
 * IabHelper. Native code calls the static methods, which reach the live instance through
 * static_activity_ref; that reference is set in onCreate and cleared in onDestroy. Billing results
 * go back to native code as ndkOnBillingFinished calls queued onto the GL view's event queue.
 * Window focus and the license-check flag together decide whether audio and rendering are paused.
 */
package com.torvono;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torvono.billing.util.IabHelper;
import com.torvono.billing.util.IabResult;
import com.torvono.billing.util.Inventory;
import com.torvono.billing.util.Purchase;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class TorvoNoEngineActivity extends Activity implements SensorEventListener
{
	/**
	 * Last focus state from onWindowFocusChanged; UpdateFocusOnChanged combines it with
	 * m_bPauseGameWhileCheckingLicense to decide whether audio and rendering run.
	 */
	public boolean mHasFocus;
	/**
	 * Stays null until the first focus gain; onPause, onResume and UpdateFocusOnChanged check for
	 * null before using it.
	 */
	public EngineGLSurfaceView	mGLView;
	public AudioTrackThread		mAudioRunnable;
	/**
	 * Started in onCreate; this class never stops it, and onDestroy ends the whole process
	 * instead.
	 */
	private Thread				mAudioThread;
	/**
	 * Obtained only in InitAccelerometer when m_bNeedAccelerometer is true; while it is null,
	 * onPause and onResume skip sensor registration entirely.
	 */
	public SensorManager		m_SensorManager;
	/**
	 * These three are reset to zero in onCreate and are not written anywhere else in this class.
	 */
	public float				m_LastAccelerometerX;
	public float				m_LastAccelerometerY;
	public float				m_LastAccelerometerZ;
	/**
	 * Tracks whether this activity is registered as a sensor listener, so registration and
	 * unregistration happen once per resume/pause cycle.
	 */
	boolean						m_bSensorReg;
	
	/**
	 * While true, UpdateFocusOnChanged keeps audio and GL paused even with focus, and
	 * onBackPressed ignores the back key; onCreate resets it to false.
	 */
	public boolean					m_bPauseGameWhileCheckingLicense;
	/**
	 * The instance that the static, native-called methods act on; null before onCreate and after
	 * onDestroy, and most of those methods check for that.
	 */
	public static TorvoNoEngineActivity static_activity_ref = null;
	
	static
	{
		// Runs when the class is first initialized, so the library is loaded before any native
		// method below can be called.
		System.loadLibrary("torvono");
	}
	
//****************************************************************************************************************************	
//****************************************************************************************************************************	
	public native static void ndkGameSetActivityName( String object);
	public native static void ndkGameSetFreeRAMInMb( int value);
	public native static int  ndkGameGetRAMInMb();
	public native static void ndkGameSetAppClassLoader( Object appClassLoader );
	public native static void ndkGameInit( int width, int height );
	public native static void ndkGameRender();
	public native static void ndkGameDestroy();
	public native static int  ndkGameFillAudioBuffer( byte[] buffer );
	
	public native static void ndkSetNumTapjoyCoins( int value);
	
	public native static void ndkOnAdRecieved( int value);
//****************************************************************************************************************************	
//****************************************************************************************************************************	
	
//****************************************************************************************************************************	
// KEYBOARD HANDLING	
//****************************************************************************************************************************	

	private native static boolean ndkGameOnBackPressed();
	
	
	
//****************************************************************************************************************************	
// ACCELEROMETER MGMT	
//****************************************************************************************************************************		
	public native static void ndkOnAccelerometerChanged( float x, float y, float z );
	/**
	 * Latest accelerometer and magnetometer readings; getRotationMatrix needs both, so until each
	 * sensor has reported once, the other array is still all zeros.
	 */
	private float[] mGravs = new float[3];
    private float[] mGeoMags = new float[3];
    private float[] mOrientation = new float[3];
    /**
     * 3x3 rotation matrix stored as 9 floats, as getRotationMatrix accepts; mRemapedRotationM
     * receives the same matrix after remapCoordinateSystem.
     */
    private float[] mRotationM = new float[9];
    private float[] mRemapedRotationM = new float[9];
	private float mAzimuth;
	private boolean m_bGetOrientationFailed;
	
//****************************************************************************************************************************
	
	
	static final int PURCHASE_SUCCESS = 0;
	/**
	 * Result codes passed as the first argument of ndkOnBillingFinished; these values are what
	 * native code receives.
	 */
	static final int PURCHASE_CANCELLED = 1;
	static final int PURCHASE_ERROR = 2;
	static final int RESTORE_PURCHASES_ERROR = 3;
	static final int RESTORE_NOTHING_TO_RESTORE = 4;
	static final int RESTORE_UP_TO_DATE = 5;
	static final int RESTORE_SUCCESS = 6;
	static final int PURCHASE_USER_HITS_BACK =10;

	/**
	 * Error results from this class always pass a null SKU; success results pass the purchased
	 * SKU.
	 */
	public native static void ndkOnBillingFinished( int what, String sku );
	/**
	 * The billing listeners treat a return of 1 as consumable (consume first), 0 as unlock now,
	 * and any other value as an unknown SKU that is only logged.
	 */
	public native static int ndkIsProductSKUConsumable( String sku );
	
	// Request code used for the purchase flow
	static final int RC_REQUEST = 20002;
	
	/**
	 * Created only in onCreate when billing is enabled; the static purchase and restore methods
	 * return before touching it when billing is off.
	 */
	IabHelper mBillingHelper;
	/**
	 * At most one dialog is kept: ShowRestoreDialog dismisses any existing one before showing a
	 * new one.
	 */
	ProgressDialog mRestoreDlg;
	
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mBillingRestorePurchasesListener = new IabHelper.QueryInventoryFinishedListener() {
        // For each owned purchase, asks native code whether it is consumable; consumables are
        // consumed and reported by mBillingConsumeFinishedListener, while unlock items are
        // reported here as PURCHASE_SUCCESS.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        	
			if (m_bBillingDebug) Log.d(TAG, "Query inventory finished." );
			
            // A failed query is only logged; no ndkOnBillingFinished call is made for it.
            if (result.isFailure()) {
                if (m_bBillingDebug) Log.d(TAG, "Failed to query inventory: " + result);
            }
            else {
            	if (m_bBillingDebug) Log.d(TAG, "Query inventory was successful.");
            	// With an empty list the loop does nothing, so native code receives no result for
            	// the restore.
            	final List<Purchase> purchases = inventory.getAllPurchases();
            	
            	for(int i=0; i < purchases.size(); i++){
            		
            		final Purchase purchase = purchases.get(i);

            		// Ask game's script for a current product
            		// whether its consumable or not
            		int result_consumable = ndkIsProductSKUConsumable(purchase.getSku());
            		if (m_bBillingDebug) Log.d(TAG, "+++ndkIsProductSKUConsumable ( " + purchase.getSku() + ");  result: " + result_consumable );
            		
    				if ( result_consumable == 1 )
    				{
						// The helper runs one async operation at a time (TryToPurchase checks
						// IsAsyncInProgress for the same reason), so the loop below polls every 1
						// ms until this consume ends before the next purchase is handled.
						mBillingHelper.consumeAsync(purchase, mBillingConsumeFinishedListener);
						// Wait until the consumption has finished
	            		while ( mBillingHelper.IsAsyncInProgress() )	  
	            			try { 
	            			  // An interrupt is ignored and polling simply continues.
	            			  Thread.sleep(1);
	            			}catch (InterruptedException e) 
	            			{}
    				}
    				
    				// If Result is 0, then item should be unlocked
    				if ( result_consumable == 0 )
    				{
        				// Pass SKU into the runnable
    					final String thread_SKU= purchase.getSku();
        				// Queued onto the GL view's event queue so the native callback runs on
        				// that view's thread, not the billing callback's thread.
        				queueEventRender(new Runnable() {
							@Override
							public void run() 
							{ 
								ndkOnBillingFinished(PURCHASE_SUCCESS, thread_SKU );
							}
    					});

        				setWaitScreen(false);
    				}
    				else
    					if (m_bBillingDebug) Log.d(TAG, "+++Unkown SKU detected ( " + purchase.getSku() + "); " );
            	}
            	
            }
        }
    };
    
    
	/**
	 * Log tag; every log call in this class is gated by m_bBillingDebug.
	 */
	static final String TAG = "TorvoNo Engine";
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mBillingPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // A failed result or a failed payload check reports PURCHASE_ERROR; otherwise the SKU is
        // consumed (result reported by the consume listener) or unlocked directly, depending on
        // ndkIsProductSKUConsumable.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
        	
			if ( m_bBillingDebug ) Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			
        	
            if ( result.isFailure()) 
            {
        		final String thread_SKU= null;
				queueEventRender(new Runnable() 
				{
					@Override
					public void run() 
					{ 
						ndkOnBillingFinished(PURCHASE_ERROR, thread_SKU );
					}
				});
        		setWaitScreen(false);
            }
            else 
            {
    			// verifyDeveloperPayload returns true in this class, so any non-failed result goes
    			// on to the consumable check.
    			if ( !verifyDeveloperPayload(purchase) ) 
    			{
            		final String thread_SKU= null;
    				queueEventRender(new Runnable() {
						@Override
						public void run() 
						{ 
				    		ndkOnBillingFinished(PURCHASE_ERROR, thread_SKU );
						}

    					});
            		setWaitScreen(false);
    			}
    			else
    			{
    				if ( m_bBillingDebug ) Log.d(TAG, "Purchase successful.");
    				
            		// Ask game's script for a current product
            		// whether its consumable or not
            		int result_consumable = ndkIsProductSKUConsumable(purchase.getSku());
            		if (m_bBillingDebug) Log.d(TAG, "+++ndkIsProductSKUConsumable ( " + purchase.getSku() + ");  result: " + result_consumable );
            		
    				if ( result_consumable == 1 )
    				{
						mBillingHelper.consumeAsync(purchase, mBillingConsumeFinishedListener);
						// Returns without clearing the wait screen or reporting;
						// mBillingConsumeFinishedListener does both once consumption ends.
						return;
    				}
    				
    				// If Result is 0, then item should be unlocked
    				if ( result_consumable == 0 )
    				{
        				// Pass SKU into the runnable
    					final String thread_SKU= purchase.getSku();
        				queueEventRender(new Runnable() {
							@Override
							public void run() 
							{ 
								ndkOnBillingFinished(PURCHASE_SUCCESS, thread_SKU );
							}
    					});

        				setWaitScreen(false);
    				}
    				else
    					if (m_bBillingDebug) Log.d(TAG, "+++Unkown SKU detected ( " + purchase.getSku() + "); " );
    			}
            }
            
            
        }
    };    
           
    
// ***********    
// Callback handling consumable purchases
// ***********
    IabHelper.OnConsumeFinishedListener mBillingConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Shared by the purchase and restore flows: success reports PURCHASE_SUCCESS with the SKU,
        // failure reports PURCHASE_ERROR with null, and the wait screen is cleared in both cases.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (m_bBillingDebug) Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result) ;

			if (result.isSuccess()) 
            {
				final String thread_SKU= purchase.getSku();
				queueEventRender(new Runnable() {
					@Override
					public void run()  
					{
						ndkOnBillingFinished(PURCHASE_SUCCESS, thread_SKU);
					}
						
					});
            }
			else
			{
				final String thread_SKU= null;
				queueEventRender(new Runnable() {
					@Override
					public void run() 
					{ 
						ndkOnBillingFinished(PURCHASE_ERROR, thread_SKU );
					}
				});
			}
			setWaitScreen(false);
            if ( m_bBillingDebug ) Log.d(TAG, "End consumption flow.");
        }
    };    
    
	/**
	 * Set when the key is still "override" or when setup reports failure; TryToPurchase and
	 * TryToRestorePurchases report an error immediately while it is true. It stays false while
	 * setup is still pending.
	 */
	boolean m_bBillingSetupFailed = false;
	protected boolean m_bBillingDebug = false;
	public boolean m_bWantGLES_2_0 = false;
	public boolean m_bWantZBuffer = false;
	/**
	 * Read by InitAccelerometer at the first focus gain, so it only takes effect if set before
	 * then.
	 */
	public boolean m_bNeedAccelerometer = false;
	/**
	 * Caption and message shown by ShowRestoreDialog.
	 */
	public String mRestoreDlgCaption = "Restoring Game";
	public String mRestoreDlgText = "Reloading Assets";
	/**
	 * Read once in onCreate; if it is false at that point, no billing helper is created and the
	 * static billing methods return without doing anything.
	 */
	public boolean m_bUsingGooglePlayBilling = false;
	/**
	 * Compared with "override" in onCreate; leaving it at that value marks billing setup as
	 * failed, so every purchase and restore reports an error.
	 */
	protected String m_sBillingBase64EncodedPublicKey = "override";
    
    public TorvoNoEngineActivity()
    {
    	m_bBillingDebug = false;
    }
    
//****************************************************************************************************************************	    
// LIFECYCLE
//****************************************************************************************************************************
    	
    @Override 
	protected void onCreate(Bundle savedInstanceState) 
    {
    	
		// Focus is assumed until onWindowFocusChanged reports otherwise.
		mHasFocus=true;
		
   		m_bPauseGameWhileCheckingLicense = false;
    	super.onCreate(savedInstanceState);
    	
    	// Published before the audio thread and billing helper exist, so static calls arriving
    	// during onCreate can see a partly set-up instance.
    	static_activity_ref = this;
    	
    	// Pass class loader to native code
    	ClassLoader cl = TorvoNoEngineActivity.class.getClassLoader();
    	ndkGameSetAppClassLoader(cl);
    	
    	// The audio thread starts before any window or GL view exists; UpdateFocusOnChanged later
    	// pauses or resumes it.
    	mAudioRunnable = new AudioTrackThread();
    	mAudioThread = new Thread(mAudioRunnable);
        mAudioThread.start();
    	
        // Window features must be requested before setContentView, which happens later in
        // onWindowFocusChanged.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes; dividing by 1048576 gives whole megabytes, rounded down, e.g.
        // 805306368 bytes gives 768.
        int nFreeRAM =(int) ( memoryInfo.availMem / 1048576L );
        ndkGameSetFreeRAMInMb(nFreeRAM);

        m_LastAccelerometerX = 0;
        m_LastAccelerometerY = 0;
        m_LastAccelerometerZ = 0;
        m_bSensorReg = false;
        m_bGetOrientationFailed = false;
        
        if ( m_bUsingGooglePlayBilling ) {
	        // Billing: Create the helper, passing it our context and the public key to verify signatures with
	        String base64EncodedPublicKey = m_sBillingBase64EncodedPublicKey;
	        mBillingHelper = new IabHelper(this, base64EncodedPublicKey);
	        
		    // Billing: Enable debug mode;
		    mBillingHelper.enableDebugLogging(m_bBillingDebug);
	
				   
		    if (m_bBillingDebug) Log.d(TAG, "Starting setup.");
		    m_bBillingSetupFailed = false;
		    
		    // Checked before startSetup, so a default key never starts the helper's setup.
		    if ( base64EncodedPublicKey.equals("override") )
		    {
		    	if (m_bBillingDebug) Log.d(TAG, "Billing Setup failed. Override Key");
		    	m_bBillingSetupFailed = true;
		    }
		    
		    if ( m_bBillingSetupFailed == false )
				mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
				{
				    public void onIabSetupFinished(IabResult result) {
				    	// The flag is reset on every callback and set again only on failure.
				    	m_bBillingSetupFailed = false;
				        if (m_bBillingDebug) Log.d(TAG, "Setup finished.");
	
				        if (!result.isSuccess()) {
				        	if (m_bBillingDebug) Log.d(TAG, "Problem setting up in-app billing: " + result);
				        	m_bBillingSetupFailed = true;
				            return;
				        }
			        	// On success the flag stays false and purchases may proceed; inventory is
			        	// only queried later through TryToRestorePurchases.
			        	if (m_bBillingDebug) Log.d(TAG, "Setup successful. Querying inventory.");
				    }
			    });
		    
		}
    }

    @Override
	protected void onStart()
    {
    	super.onStart();
    }
    
    @Override
	protected void onStop()
    {
    	super.onStop();
    }    
    
    public View GetOpenGLView() 
    {
    	return mGLView;
    }

    @Override protected void onPause() 
    {
        //Pause GL Surface
        if( mGLView != null)
        {
        	// Audio is not paused here; that happens through the focus change and
        	// UpdateFocusOnChanged.
        	mGLView.onPause();
        }
        
        if( m_SensorManager != null)
        {
        	if( m_bSensorReg == true)
        	{
        		// A single unregisterListener(this) removes both the accelerometer and
        		// magnetometer registrations.
        		m_SensorManager.unregisterListener( this);
        		m_bSensorReg = false;
        	}
        }
        

        super.onPause();
    }
    
    @Override protected void onResume() 
    {
    	super.onResume();
    
        //Resume GL Surface
        if( mGLView != null)
        {
        	mGLView.onResume();
        }
        
        // The manager exists only if InitAccelerometer ran with m_bNeedAccelerometer set, so
        // sensors are re-registered only for games that asked for them.
        if( m_SensorManager != null)
        {
        	if( m_bSensorReg == false)
	        {
	            m_SensorManager.registerListener( this, m_SensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ), SensorManager.SENSOR_DELAY_GAME );
	            m_SensorManager.registerListener(this, m_SensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
	            m_bSensorReg = true;
	        }
        }
    }
    
    
    @Override 
	public void onWindowFocusChanged(boolean hasFocus) 
    {
    	mHasFocus = hasFocus;
        if( hasFocus == true)
        {
        	// The view is built once, on the first focus gain, and the sensors are set up right
        	// after it.
        	if( mGLView == null)
        	{
				mGLView = new EngineGLSurfaceView(this);
	        	setContentView(mGLView);
	        	InitAccelerometer();
        	}
        }
        
        // Runs after any view creation so that a newly created view also gets the current pause
        // state.
        UpdateFocusOnChanged();
        super.onWindowFocusChanged(hasFocus);
	}
    
    
    // Callback of GooglePlayBilling
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
       if (m_bBillingDebug) Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

       // Pass onActivityResult to billing Helper for analysis. If the billing Helper handles it, we're done.
       if (!mBillingHelper.handleActivityResult(requestCode, resultCode, data)) {
          super.onActivityResult(requestCode, resultCode, data);
       }
       else {
          if (m_bBillingDebug) Log.d(TAG, "onActivityResult handled by IABUtil.");
       }
    }
//****************************************************************************************************************************	
// ACCELEROMETER MGMT	
//****************************************************************************************************************************		
	
	public void InitAccelerometer()
	{
        // All three conditions together make this run at most once; after that, m_SensorManager is
        // non-null and onResume handles re-registration.
        if( m_SensorManager == null && m_bNeedAccelerometer && m_bSensorReg == false)
        {
	        m_SensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	        m_SensorManager.registerListener( this, m_SensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ), SensorManager.SENSOR_DELAY_GAME );
	        m_SensorManager.registerListener(this, m_SensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
	        m_bSensorReg = true;
        }
	}
    
    @Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
    {
    }    
    
    public int getRotationFromDefault()
    {
    	// Returns one of the Surface.ROTATION_ constants for the default display.
    	return getWindowManager().getDefaultDisplay().getRotation();
    }
    
    @Override
	public void onSensorChanged(SensorEvent event)
    {
        boolean bRotMatrixRes;
        switch (event.sensor.getType()) 
        {
            case Sensor.TYPE_ACCELEROMETER:
                for (int i = 0; i < 3; i++) {
                    mGravs[i] = event.values[i];
                }
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                for (int i = 0; i < 3; i++) {
                    mGeoMags[i] = event.values[i];
                }
                break;
            default:
                // Other sensor types return here without recomputing orientation.
                return;
        }
 
        // getRotationMatrix returns false when the readings give no usable matrix, for example
        // while the gravity array is still all zeros; the inclination matrix is not requested.
        bRotMatrixRes = SensorManager.getRotationMatrix(mRotationM, null, mGravs, mGeoMags);
        if( bRotMatrixRes)
        {
            int nCurRotation = getRotationFromDefault();
            int x_axis = SensorManager.AXIS_X;
            int y_axis = SensorManager.AXIS_Y;
            // Fixed at 1, so the remapping switch below always runs.
            int bReportAccelerometerDataAsIfItsPortrait = 1;
            
            if( bReportAccelerometerDataAsIfItsPortrait == 1)
            {
                // Maps screen rotation to axis choices: ROTATION_90 keeps X and Y, ROTATION_0 uses
                // minus Y and minus X, and any other value keeps the AXIS_X/AXIS_Y defaults.
                switch(nCurRotation){
                case Surface.ROTATION_0:
                	x_axis = SensorManager.AXIS_MINUS_Y;
                	y_axis = SensorManager.AXIS_MINUS_X;
                    break;

                case Surface.ROTATION_90:
                    x_axis = SensorManager.AXIS_X;
                    y_axis = SensorManager.AXIS_Y;
                    break;
                    
                case Surface.ROTATION_180:
                    x_axis = SensorManager.AXIS_Y;
                    y_axis = SensorManager.AXIS_X;
                    break;
                    
                case Surface.ROTATION_270:
                	x_axis = SensorManager.AXIS_MINUS_X;
                	y_axis = SensorManager.AXIS_MINUS_Y;
                    break;
                    
                }
            }
            
            // orientation contains azimut, pitch and roll
            SensorManager.remapCoordinateSystem(mRotationM, x_axis, y_axis, mRemapedRotationM);
            // Fills mOrientation with azimuth, pitch and roll, in radians.
            SensorManager.getOrientation(mRemapedRotationM, mOrientation);
            this.onOrientationSuccess();	
        }
        else
        {
	    	this.onOrientationFailure();	
        }
    }
 
	void onOrientationSuccess()
	{
		if( m_bGetOrientationFailed == true)
		{
			m_bGetOrientationFailed = false;
		}
		// Sends the three orientation angles, not raw accelerometer values, as the x, y and z
		// arguments.
		this.ndkOnAccelerometerChanged(mOrientation[0], mOrientation[1], mOrientation[2]);
	}
	
	void onOrientationFailure()
	{
	}
	
	
//****************************************************************************************************************************
	
	
    public void UpdateFocusOnChanged()
    {
		// Running needs both focus and no license-check pause; in every other case audio and GL
		// are both paused. mAudioRunnable is assumed set, as onCreate creates it.
		if ( mHasFocus && m_bPauseGameWhileCheckingLicense == false )
		{
			//Resume SoundRunnable
	    	this.mAudioRunnable.SetPaused(false);
	    	//Resume GL surface
	    	if( mGLView != null)
	    	{
	    		this.mGLView.SetPaused(false);
	    	}
		}
    
		else {
			//Pause SoundRunnable
	    	this.mAudioRunnable.SetPaused(true);
	    	//Pause GL surface
	    	if( mGLView != null)
	    	{
	    		this.mGLView.SetPaused(true);
	    	}

		}
    }

//****************************************************************************************************************************
// IN APP BILLING
//****************************************************************************************************************************    
    
    
    void setWaitScreen(boolean set) {
    }    
    

    
    ///
    /// Do any custom verification here.
    ///
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        
        // Put any security purchase verification here 
        return true;
    }    
//****************************************************************************************************************************	    
// LIFECYCLE
//****************************************************************************************************************************	
	@Override protected void onDestroy()
	{
		// The helper is disposed before the static reference is cleared.
		if ( m_bUsingGooglePlayBilling ) {
            if (m_bBillingDebug) Log.d(TAG, "Destroying Billing helper.");
            if (mBillingHelper != null) mBillingHelper.dispose();
            mBillingHelper = null;

		}
		// After this, the static billing and dialog methods find no activity and do nothing.
		static_activity_ref = null;
    	if( mGLView != null)
    	{
    		mGLView.DestroyGame();
    	}
        
 		
		super.onDestroy();
		
	    // Ends the process after normal teardown, which also stops the audio thread and discards
	    // native state, so a later launch starts with a fresh process.
	    android.os.Process.killProcess(android.os.Process.myPid());	
	}
	
	@Override
	public void onBackPressed()
	{

    	// While the license check pauses the game, the back key does nothing; otherwise native
    	// code decides, and false falls back to the default back behaviour.
    	if( m_bPauseGameWhileCheckingLicense == false)
    	{
    		boolean bRes = this.ndkGameOnBackPressed();
    		if( bRes == false)
    			super.onBackPressed();
    	}
	}
	
	public static void android_open_url( String url ) {
		// ACTION_VIEW with the parsed URI lets the system choose which app opens it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		static_activity_ref.startActivity(intent);
	}
	
	public static void ShowRestoreDialog() {
		if ( static_activity_ref != null ) {
			// The work is posted to the UI thread, and the reference is checked again inside
			// because the activity may be destroyed before the runnable runs.
			static_activity_ref.runOnUiThread(new Runnable() {
				public void run() {
					if ( TorvoNoEngineActivity.static_activity_ref == null ) return;
					
			        if ( TorvoNoEngineActivity.static_activity_ref.mRestoreDlg != null ) {
			        	TorvoNoEngineActivity.static_activity_ref.mRestoreDlg.dismiss();
			        	TorvoNoEngineActivity.static_activity_ref.mRestoreDlg = null;
			        } 

		            // The final true makes the dialog an indeterminate spinner.
		            TorvoNoEngineActivity.static_activity_ref.mRestoreDlg = ProgressDialog.show( TorvoNoEngineActivity.static_activity_ref, 
		            	TorvoNoEngineActivity.static_activity_ref.mRestoreDlgCaption, 
		            	TorvoNoEngineActivity.static_activity_ref.mRestoreDlgText, 
		            	true);
				}
			});
		}
	}
	
	public static void HideRestoreDialog() {
		if ( static_activity_ref != null ) {
			// As in ShowRestoreDialog, the reference is checked again on the UI thread before the
			// dialog is dismissed.
			static_activity_ref.runOnUiThread(new Runnable() {
				public void run() {
					if ( TorvoNoEngineActivity.static_activity_ref == null ) return;
					
			        if ( TorvoNoEngineActivity.static_activity_ref.mRestoreDlg != null ) {
			        	TorvoNoEngineActivity.static_activity_ref.mRestoreDlg.dismiss();
			        	TorvoNoEngineActivity.static_activity_ref.mRestoreDlg = null;
			        } 
				}
			});
		}
	}	

	public static int android_get_data_from_url( String url, byte [] data, int max_size ) 
	{
		// Returns the number of bytes copied into data. It returns 0 on any exception, on an empty
		// body, or when the body is longer than min(max_size, data.length). The read blocks the
		// calling thread.
		int index = 0;

		try 
		{
			URL updateURL = new URL( url );
			URLConnection conn = updateURL.openConnection();
			InputStream is = conn.getInputStream();
			
			BufferedInputStream bis = new BufferedInputStream( is );
			int limit = Math.min( max_size, data.length );
			index = 0;
			try
			{
				while( true )
				{
					int current = bis.read();
					if ( current == -1 )
						break;
					// This check comes after a byte has been read. With limit 4, a 4-byte body
					// returns 4 because EOF comes first, while a 5-byte body returns 0 when the
					// fifth byte arrives.
					if ( index >= limit )
					{
						index = 0;
						break;
					}
					data[ index++ ] = (byte)current;
				}
			}
			finally
			{
				bis.close();
			}
		} 
		catch ( Exception e) 
		{
			index = 0;
		}
		return index;
	}
	
	public static void TryToPurchase( String Android_SKU ) 
	{
		// Returns silently when there is no activity or billing is off. It reports PURCHASE_ERROR
		// at once if setup failed or another async billing call is running. Otherwise it starts
		// the purchase flow on the UI thread.
		if ( ( static_activity_ref != null ) && ( static_activity_ref.m_bBillingDebug ) )
			Log.d( TAG, "Android_SKU = " + Android_SKU );
		
		String SKU = Android_SKU;
		if ( static_activity_ref != null ) 
		{
			if ( static_activity_ref.m_bUsingGooglePlayBilling == false )
				return;
			
			if ( static_activity_ref.m_bBillingSetupFailed == true )
			{		
				// Reported directly on the caller's thread, not through queueEventRender like the
				// listener results.
				ndkOnBillingFinished( PURCHASE_ERROR, null );
				return;
			}
	
			
			// An empty developer payload is sent with every purchase.
			String payload = "";
			final String thread_payload = payload;
			final String thread_SKU= SKU;

			// Checked on the calling thread before posting, so a purchase started between this
			// check and the UI runnable is not detected here.
			if ( static_activity_ref.mBillingHelper.IsAsyncInProgress() )
			{
				ndkOnBillingFinished(PURCHASE_ERROR, null );
				return;
			}

			static_activity_ref.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					static_activity_ref.setWaitScreen(true);
					// RC_REQUEST identifies this flow when onActivityResult hands the result to
					// the helper.
					static_activity_ref.mBillingHelper.launchPurchaseFlow(static_activity_ref, thread_SKU, RC_REQUEST, 
							static_activity_ref.mBillingPurchaseFinishedListener, thread_payload);
				}
			});
		}
	}	

	public static void TryToRestorePurchases() 
	{
		// Mirrors TryToPurchase, but reports RESTORE_PURCHASES_ERROR; the actual results arrive
		// through mBillingRestorePurchasesListener.
		if ( static_activity_ref == null ) return;
		if ( static_activity_ref.m_bUsingGooglePlayBilling == false )
			return;
		
		if ( static_activity_ref.m_bBillingSetupFailed == true )
		{			
			ndkOnBillingFinished( RESTORE_PURCHASES_ERROR, null );
			return;
		}
		
		if ( static_activity_ref.mBillingHelper.IsAsyncInProgress() )
		{		
			ndkOnBillingFinished( RESTORE_PURCHASES_ERROR, null );
			return;
		}		
		
		static_activity_ref.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				static_activity_ref.setWaitScreen(true);
				static_activity_ref.mBillingHelper.queryInventoryAsync(static_activity_ref.mBillingRestorePurchasesListener);
			}
		});
	}
	
	
	public void queueEventRender(Runnable runnable) {
		// Relies on mGLView being non-null, which holds only after the first focus gain.
		this.mGLView.queueEvent(runnable);		
	}	    
    
//****************************************************************************************************************************	
//****************************************************************************************************************************	
//****************************************************************************************************************************	    
}
