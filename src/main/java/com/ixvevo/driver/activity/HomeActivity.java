/*
 * Runs the driver's main screen: a navigation drawer over one content frame whose fragment is
 * swapped in response to JSON messages from a socket service. onCreate starts and binds a sticky
 * socket service, and once bound passes this activity to it through callback and connect_to_port.
 * socketresponse, the SocketInterface method, handles each incoming message: it switches on its
 * "key" to change screens, show dialogs or update stored preferences, and passes most messages on
 * to dataParser, the fragment last given to replaceFragment or replaceFragmentWithStateLost. A
 * handler loop retries the socket connection every five seconds until a "socket_connected" message
 * stops it, and offDuty stops both the loop and the service. Screen changes that throw after state
 * is saved are parked in flags, carried through onSaveInstanceState and onRestoreInstanceState,
 * and replayed in onResume.
 */
package com.ixvevo.driver.activity;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvevo.driver.R;
import com.ixvevo.driver.custom.CustomTextView;
import com.ixvevo.driver.database.Crud;
import com.ixvevo.driver.database.LatLngTable;
import com.ixvevo.driver.dialogfragment.DriverSearchDialog;
import com.ixvevo.driver.dialogfragment.OutstationRideDetailsFragment;
import com.ixvevo.driver.dialogfragment.PassRequestDetailsDialogFragment;
import com.ixvevo.driver.fragments.AboutUsFragment;
import com.ixvevo.driver.fragments.ContactUsFragment;
import com.ixvevo.driver.fragments.CustomerDirection;
import com.ixvevo.driver.fragments.DashboardFragment;
import com.ixvevo.driver.fragments.EndRide;
import com.ixvevo.driver.fragments.FAQFragment;
import com.ixvevo.driver.fragments.HelpFragment;
import com.ixvevo.driver.fragments.MyRides;
import com.ixvevo.driver.fragments.NewRequest;
import com.ixvevo.driver.fragments.OutstationPoolingFragment;
import com.ixvevo.driver.fragments.ProfileFragment;
import com.ixvevo.driver.fragments.RideCompleted;
import com.ixvevo.driver.fragments.StartRide;
import com.ixvevo.driver.helper.CustomTypefaceSpan;
import com.ixvevo.driver.helper.LoadImage;
import com.ixvevo.driver.helper.SpInstance;
import com.ixvevo.driver.interfaces.LocationUpdateInterface;
import com.ixvevo.driver.interfaces.SocketDataParser;
import com.ixvevo.driver.interfaces.SocketInterface;
import com.ixvevo.driver.interfaces.SwitchInterface;
import com.ixvevo.driver.services.LocationService;
import com.ixvevo.driver.services.SocketBindedService;
import com.ixvevo.driver.services.SocketStickyService;
import com.ixvevo.driver.utils.CommonUtils;
import com.ixvevo.driver.utils.KeyBoardUtils;
import com.ixvevo.driver.utils.MyApplication;
import com.ixvevo.driver.utils.StoreData;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the SocketInterface that receives socket messages, the LocationUpdateInterface that
 * forwards location updates to the socket, and the drawer's item listener. The static
 * HOME_ACTIVITY field points at the live instance between onCreate and onDestroy.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, LocationUpdateInterface, SocketInterface {

    private static final String TAG = "HomeActivity";
    /**
     * Request code passed to requestPermissions by hasTaskReOrderPermission and matched in
     * onRequestPermissionsResult; results for any other code are ignored there.
     */
    private static final int PACE_APP_REORDER_TASK_PERMISSION = 1;
    /**
     * Time in milliseconds between runs of the reconnect loop in start_socket_connection_Service.
     * With 5000, a disconnected socket is retried at 0 s, 5 s, 10 s and so on until handlerFlag
     * turns true.
     */
    private static final int INTERVAL = 5000;
    /**
     * Stop signal for the reconnect loop. socketresponse sets it true on "socket_connected" and
     * false on each disconnect or timeout case. The loop checks it at the start of every run, so a
     * true value ends the loop at its next run, not at once.
     */
    public boolean handlerFlag = false;
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState. Each flag key is written
     * together with the payload key that holds the message, bundle or screen name to replay.
     */
    private static String SAVE_INSTANCE_STATE_KEY_ILLEGAL_EXP = "save_instance_state_key_illegal_exp";
    private static String SAVE_INSTANCE_STATE_KEY_ILLEGAL_EXP_FOR_DRIVER_ASSIGNED = "save_instance_state_key_illegal_exp_for_driver_assigned";
    private static String SAVE_INSTANCE_STATE_KEY_ILLEGAR_EXP_FOR_REQ_DETAILS = "save_instance_state_key_illegal_exp_for_req_details";
    private static String SAVE_INSTANCE_STATE_KEY_ASSIGNED_DRIVER_BUNDLE = "save_instance_state_key_assigned_driver_bundle";
    private static String SAVE_INSTANCE_KEY_REQ_DETAILS_BUNDLE = "save_instance_state_key_req_details_bundle";
    private static String SAVE_INSTANCE_KEY_REQ_DETAILS_FRAGMENT = "save_instance_state_key_req_details_fragment";
    private static String SAVE_INSTANCE_STATE_KEY_MSG = "save_instance_state_key_msg";
    /**
     * Set only by mConnection, the binding made in startBackgroundService. Sends and the reconnect
     * loop go through mSocketStickyService, not through this field.
     */
    SocketBindedService mService;
    boolean locBound = false;
    /**
     * Shared by both socket connections, mConnection and mSocketStickyServiceConnection, so either
     * binding sets it true. While it is false, the send methods drop their message and the
     * reconnect loop skips connectWebSocket. offDuty acts only when it is true.
     */
    boolean mBound = false;
    // Bound locService
    LocationService locService;
    //    Database Lite
    Crud crud = null;
    //    Fragment
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    //    Toolbar
    Toolbar toolbar;
    TextView tvTitle;
    // This variable is for making sure not for leaving from the app
    boolean doubleBackToExitPressedOnce = false;
    // FrameLayout
    FrameLayout contentFrame;
    //    ActionBar Drawer Toggle
    ActionBarDrawerToggle actionBarDrawerToggle;
    //    DrawerLayout
    DrawerLayout drawerLayout;
    //    NavigationView
    NavigationView navigationView;
    /**
     * Written by hasTaskReOrderPermission and onRequestPermissionsResult. It is true below Android
     * M, where runtime permissions do not exist.
     */
    boolean mIsTaskReorderPermission;
    //    Access static elements
    public static HomeActivity HOME_ACTIVITY;
    //    Navigation Header View
    // CustomTextView
    CustomTextView tvUserName;
    ImageView ivUserImage;
    //    Connection Flag is for stoping service twice
    private int conectionFlag = 0;


    //    Integers
    private int offline_online = 0;
    //    Objects
    // Sharedpreference Storer
    StoreData sp;
    // LatLng List
    LatLngTable tableinfo;
    //    Handler
    private Handler handler = null;
    //    SwitchInterface
    private SwitchInterface mSwitchInterface;
    //    SocketDataParser
    private SocketDataParser dataParser;

    private boolean isSwithc;
    /**
     * Set by the navigate_to_home family when its try block throws, with the message kept in the
     * next field. onResume then calls navigate_to_home again with that message under the title
     * "Info", whatever title the first call used.
     */
    private boolean mIllegalStateExpOccuredDueToOnSaveInstanceState;
    private String mMsgToShowAfterOnRestoreInstanceState;
    /**
     * Set when showDriverAssignedFragment throws inside socketresponse. onResume then shows the
     * bundle kept in mBundleShowAfterOnRestoreInstaceState.
     */
    private boolean mIllegalStateExpForDriverAssigned;
    private Bundle mBundleShowAfterOnRestoreInstaceState;
    /**
     * Set by replaceFragment whenever its try block throws, and cleared by callFragWithDelay
     * before each replace. If it is still set when the 500 ms delay ends, the request is parked in
     * the two static fields below instead of being parsed.
     */
    private boolean mIsllegalStateExpDueToOnSaveInstanceStateOnReqDetailsKey;
    /**
     * Static, so a parked request outlives this instance within the process as well as through the
     * saved bundle. onResume replays it only while the flag above is set.
     */
    private static String mResOfReqDetailsResAfterRestoreInstanceState;
    private static String mFragOfReqDetailsAfterRestoreInstanceState; // the screen the parked message was for
    /**
     * Starts as an instance built only so its class can name the service in mSocketStickyIntent.
     * mSocketStickyServiceConnection replaces it with the running service from the binder. Later
     * calls such as connectWebSocket, sendDataToServer and disconnectSocket use whichever instance
     * the field holds at that moment.
     */
    private SocketStickyService mSocketStickyService;
    private Intent mSocketStickyIntent;
    private Intent mServiceIntent;

    /**
     * Steps run in a fixed order. The sticky service is started before the views exist.
     * initNavDrawer must set the header views, and initialRequirement must set sp, before
     * updateProfileDetails reads both. fragmentManager must be set before the first
     * replaceFragment, which otherwise fails inside its own try block.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Log.e(TAG, "onCreate: Home Activity****************************");

        // Constructing the object does not start the service; only startService and bindService in
        // startStickyService do that.
        mSocketStickyService = new SocketStickyService(this);
        mSocketStickyIntent = new Intent(this, mSocketStickyService.getClass());
        //Start the sticky service
        startStickyService();
        // Cleared again in onDestroy, so code that reads HOME_ACTIVITY sees null once this
        // instance is destroyed.
        HOME_ACTIVITY = this;
        // Keeps the display on while this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initToolbar();
        initNavDrawer();
        initialRequirement();
        updateProfileDetails();
        fragmentManager = getSupportFragmentManager();
        // The dashboard is committed without a back stack entry. This also makes it the first
        // dataParser for socket messages.
        replaceFragment(new DashboardFragment(), "DashboardFragment", false);
    }

    /**
     * Starts the service only when the ActivityManager does not list it as running, then binds to
     * it; if it is already running, this only binds. Because the service is started as well as
     * bound, it stays alive after unbindService until offDuty calls stopService.
     */
    public void startStickyService() {
        //call only one instance of Service

        if (mSocketStickyService != null && !isMyServiceRunning(mSocketStickyService.getClass())) {
            Log.e(TAG, "onCreate: isServiceRunning*** ");
            this.startService(mSocketStickyIntent);
            bindService(mSocketStickyIntent, mSocketStickyServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            Log.e(TAG, "onCreate: HomeActivity else****************");
            if (mSocketStickyIntent != null && mSocketStickyServiceConnection != null) {
                Log.e(TAG, "onCreate: *************************bind **************");
                bindService(mSocketStickyIntent, mSocketStickyServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Compares the fully qualified class name with each running service entry. It returns true at
     * the first match and false when no entry matches, including when the list is empty.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.e(TAG, "isMyServiceRunning: " + service.service.getClassName());
                Log.i("isMyServiceRunning?", true + "");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", false + "");
        return false;
    }

    /**
     * tvTitle lives inside the toolbar layout; setTitle writes to it later.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (TextView) toolbar.findViewById(R.id.tvTitle);
        setSupportActionBar(toolbar);
    }

    /**
     * Builds the drawer toggle, styles the menu titles and wires up the header. initToolbar must
     * run first, because the toggle is built with the toolbar.
     */
    private void initNavDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        contentFrame = (FrameLayout) findViewById(R.id.contentFrame);
        //        Initing All The Views
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Reloads the header name and picture from stored preferences each time the drawer
                // opens, so a change saved elsewhere appears without recreating the activity.
                updateProfileDetails();
            }
        };

        drawerLayout.addDrawerListener(actionBarDrawerToggle);


        // Matches the toolbar's drawer indicator to the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);
        //        Adding Font To The Menu Items
        Menu m = navigationView.getMenu();


        // Each item gets the font span; applyFontToMenuItem loads the typeface from assets once
        // per item.
        for (int i = 0; i < m.size(); i++) {
            applyFontToMenuItem(m.getItem(i));
        }
        tvUserName = (CustomTextView) navigationView.getHeaderView(0).findViewById(R.id.driverNameTv);
        ivUserImage = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.driverImageIv);

        // A tap on the header opens the profile screen without a back stack entry. This path does
        // not check "ride_request", while the drawer item path does.
        navigationView.getHeaderView(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileFragment profileFragment = new ProfileFragment();
                replaceFragment(profileFragment, "ProfileFragment", false);
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });

    }

    /**
     * Wraps the whole title, from index 0 to its length, in a CustomTypefaceSpan carrying the
     * asset font. The inclusive flags extend the span to text inserted at either end.
     */
    private void applyFontToMenuItem(MenuItem mi) {
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/SF-UI-Text-Regular_0.otf");
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }


    /**
     * Reads "profileImg" and "name" from sp and passes the image value to LoadImage together with
     * R.drawable.user_img_dummy. sp, tvUserName and ivUserImage must all be set before this runs.
     */
    private void updateProfileDetails() {
        LoadImage.imageLoaderCached(ivUserImage, sp.getPrefData("profileImg"), R.drawable.user_img_dummy);
        tvUserName.setText(sp.getPrefData("name"));
    }

    /**
     * Pops one back stack entry if there is any. Otherwise, the first press shows a toast and sets
     * doubleBackToExitPressedOnce, and a second press within 3.5 seconds sends the task to the
     * background. The activity is not finished, so onDestroy and its offDuty do not run.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Log.i("MainActivity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("MainActivity", "nothing on backstack, calling super");


            if (doubleBackToExitPressedOnce) {
                moveTaskToBack(true);
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            // A fresh Handler rather than the reconnect handler, so removeCallBacks does not
            // cancel this reset.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 3500);

        }
    }

    /**
     * Drawer clicks change screens only while "ride_request" is "0"; during a new request, every
     * item, including logout, just shows a toast. Each chosen screen replaces the content without
     * a back stack entry, and the drawer closes either way.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        Fragment fragment = null;
        String navFragment = "";

        if (sp.getPrefData("ride_request").equals("0")) {
            switch (item.getItemId()) {
                case R.id.nav_dashboard:
                    fragment = new DashboardFragment();
                    navFragment = "DashboardFragment";
                    break;
                case R.id.nav_my_rides:
                    fragment = new MyRides();
                    navFragment = "MyRides";
                    break;
                case R.id.nav_faq:
                    fragment = new FAQFragment();
                    navFragment = "FAQ";

                    break;
                case R.id.nav_outstation_pooling:
                    fragment = new OutstationPoolingFragment();
                    navFragment = "OutstationPooling";
                    break;
                case R.id.nav_help:
                    fragment = new HelpFragment();
                    navFragment = "Help";
                    break;
                case R.id.nav_profile:
                    fragment = new ProfileFragment();
                    navFragment = "ProfileFragment";
                    break;
                case R.id.nav_abt_us:
                    fragment = new AboutUsFragment();
                    navFragment = "AboutUs";
                    break;
                case R.id.nav_contact_us:
                    fragment = new ContactUsFragment();
                    navFragment = "ContactUs";
                    break;
                // Logout leaves fragment null, so nothing is replaced; the confirmation dialog
                // decides what happens next.
                case R.id.nav_logout:
                    confirmLogout();
                    break;
            }
        } else {
            CommonUtils.displayToastMsg(this, "New Request in Progress");
        }

        if (fragment != null) {
            replaceFragment(fragment, navFragment, false);
        }

        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Uses a plain commit, which throws once the activity has saved its state. The catch records
     * this in the req-details flag, which callFragWithDelay and onResume read. The method does
     * nothing once the activity is finishing.
     */
    public void replaceFragment(Fragment fragment, String tag, boolean addtobackstack) {
        if (!isFinishing()) {
            Log.e(TAG, "replaceFragment: ********");
            try {
                // Every fragment passed here must implement SocketDataParser. The cast sits inside
                // the try, so a failed cast is caught like a failed commit. dataParser is assigned
                // before the commit, so it points at the new fragment even when the commit throws.
                this.dataParser = (SocketDataParser) fragment;
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.contentFrame, fragment, tag);
                if (addtobackstack)
                    fragmentTransaction.addToBackStack(tag);

                // commit only schedules the transaction, and the fragment is attached on a later
                // pass of the main thread. callFragWithDelay therefore waits 500 ms before calling
                // parseResponse on it.
                fragmentTransaction.commit(); // save the changes
            } catch (Exception e) {
                mIsllegalStateExpDueToOnSaveInstanceStateOnReqDetailsKey = true;
                Log.e(TAG, "replaceFragment: exceptin block catch******************" + e);
                e.printStackTrace();
                Log.e(TAG, "replaceFragment: " + e);
            }
        }

    }

    /**
     * Performs the same replace as replaceFragment but with commitAllowingStateLoss, which does
     * not throw because of saved state. It has no try block and sets no flag, so other exceptions
     * reach the caller. In callFragWithDelay, the delayed run then hands the message to
     * dataParser.
     */
    private void replaceFragmentWithStateLost(Fragment fragment, String tag, boolean addtobackstack) {
        this.dataParser = (SocketDataParser) fragment;
        Log.e(TAG, "replaceFragmentWithStateLost: " + tag + "Fragment tag " + fragment);
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.contentFrame, fragment, tag);
        if (addtobackstack)
            fragmentTransaction.addToBackStack(tag);

        fragmentTransaction.commitAllowingStateLoss(); // save the changes
    }

    /**
     * Sets the toolbar title. A selectedMenu of 0 leaves the drawer's checked item unchanged; any
     * other value must be a menu item id.
     */
    public void setTitle(String title, int selectedMenu) {
        tvTitle.setText(title);
        if (selectedMenu != 0)
            navigationView.setCheckedItem(selectedMenu);
    }


    /**
     * Binds a second socket service and the location service, with mConnection and mLocConnection
     * as their connections.
     */
    public void startBackgroundService() {
        Intent iSocketInBackground = new Intent(this, SocketBindedService.class);
        bindService(iSocketInBackground, mConnection, Context.BIND_AUTO_CREATE);
        Intent iLocationInBackground = new Intent(this, LocationService.class);
        bindService(iLocationInBackground, mLocConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called from onCreate before any screen is shown. SpInstance.sp_instance is cleared before
     * getInstance is called with this activity. The reconnect handler is created on the main
     * thread. "ride_request" is reset to "0", so the drawer works after a restart even if a
     * request was pending.
     */
    public void initialRequirement() {
        // Setting Driver Status To Free
        SpInstance.sp_instance = null;
        handler = new Handler();
        sp = SpInstance.getInstance(this);
        sp.setPrefData("ride_request", "0");
    }


    /*********************
     * ConnectionHandler *
     *********************/
    public void start_socket_connection_Service() {
        // Posts a self-repeating runnable to the activity's handler with no initial delay. Each
        // run stops if handlerFlag is true; otherwise, when bound, it asks the sticky service to
        // connect, shows a toast, and posts itself again INTERVAL ms later. removeCallBacks clears
        // any pending run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (handlerFlag) {
                    handler.removeCallbacks(this);
                    Log.e("ConnectionHandler", "stoped service");
                } else {
                    if (mBound) {
                        mSocketStickyService.connectWebSocket();
                        CommonUtils.displayToastMsg(HomeActivity.this, "Connecting, Please wait...");
                    }
                    // Posts again even when not bound, so the loop keeps polling until a binding
                    // sets mBound.
                    handler.postDelayed(this, INTERVAL);
                }
            }
        }, 0);
    }

    /**
     * <p>
     * Socket Operations Encoding data
     **********************************************************************/
    public void sendData_from_MainActivity_with_progress(String msg) {
        // Passes 1 as the second argument of sendDataToServer, while the without_progress variant
        // below passes 0. With no binding, both variants drop the message.
        if (mBound) {
            mSocketStickyService.sendDataToServer(msg, 1);
            Log.e(TAG, "sendData_from_MainActivity_with_progress: " + msg);
        }
    }

    public void sendData_from_MainActivity_without_progress(String msg) {
        if (mBound) {
            mSocketStickyService.sendDataToServer(msg, 0);
        }
    }

    /**
     * LocationUpdateInterface callback, registered with LocationService in mLocConnection. Each
     * update goes out through the sticky socket via the without_progress path and is dropped while
     * mBound is false.
     */
    @Override
    public void updateLoc(String msg) {
        Log.e(TAG, "updateLoc:HomeActivity ");
        sendData_from_MainActivity_without_progress(msg);

    }

    /**
     * Binding for SocketBindedService, made by startBackgroundService. It connects the service's
     * port with this activity and starts the reconnect loop. The loop's first run is queued on the
     * main thread, so it executes after this method has set mBound. If handlerFlag is still true
     * from an earlier "socket_connected", that first run ends the loop at once.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService
            // instance
            SocketBindedService.LocalBinder binder = (SocketBindedService.LocalBinder) service;
            Log.e(TAG, "onServiceConnected: Socket ");
            mService = binder.getService();
            mService.connect_to_port(HomeActivity.this);
            start_socket_connection_Service();
            mBound = true;
            Log.e("SOCKET_SERVICE_BOUNDED", mBound + "");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.e(TAG, "onServiceDisconnected: ");
            mBound = false;
            Log.e("SOCKET_SERVICE_BOUNDED", mBound + "");
        }
    };

    /**
     * Hands this activity to LocationService through callback, so its updates reach updateLoc.
     */
    private ServiceConnection mLocConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService
            // instance
            LocationService.LocalBinder binder = (LocationService.LocalBinder) service;
            locService = binder.getService();
            locService.callback(HomeActivity.this);
            locBound = true;
            Log.e("LOC_SERVICE_BOUNDED", locBound + "");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

            locBound = false;
            Log.e("LOC_SERVICE_BOUNDED", locBound + "");

        }
    };

    /**
     * Runs offDuty, so destroying the activity takes the driver offline. The reconnect loop stops
     * and, if bound, the sticky service is disconnected, stopped and unbound.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: Home**");
        offDuty();
        HOME_ACTIVITY = null;
    }


    /**
     * Hands this activity to the sticky service again through initCallBack. It then replays any
     * screen change that was parked while state was saved: first the info message, then the
     * driver-assigned dialog, then the parked request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: *********Home" + mSocketStickyService + "");
        if (mSocketStickyService != null) {
            mSocketStickyService.initCallBack(this);
        }
        KeyBoardUtils.hideKeyWordIfAppisOpenedFromBackground(this);
        // Paired with activityPaused in onPause; pushAppToForground reads
        // MyApplication.isActivityVisible to decide whether to start this activity.
        MyApplication.activityResumed();

        if (mIllegalStateExpOccuredDueToOnSaveInstanceState) {
            navigate_to_home(this.mMsgToShowAfterOnRestoreInstanceState, "Info");
            mIllegalStateExpOccuredDueToOnSaveInstanceState = false;
        }
        if (mIllegalStateExpForDriverAssigned) {
            showDriverAssignedFragment(mBundleShowAfterOnRestoreInstaceState);
            mIllegalStateExpForDriverAssigned = false;
        }

        // The flag is cleared before the replay. callFragWithDelay clears it again and sets it
        // once more if the replace fails, so the message stays parked for the next resume. A null
        // message means nothing was parked, and nothing is replayed.
        if (mIsllegalStateExpDueToOnSaveInstanceStateOnReqDetailsKey) {
            mIsllegalStateExpDueToOnSaveInstanceStateOnReqDetailsKey = false;
            Log.e(TAG, "onResume: mResOfReqDetailsResAfterRestoreInstanceState" + mResOfReqDetailsResAfterRestoreInstanceState);
            if (mResOfReqDetailsResAfterRestoreInstanceState != null) {
                callFragWithDelay(mResOfReqDetailsResAfterRestoreInstanceState, mFragOfReqDetailsAfterRestoreInstanceState);
            }
        }

        if (mIllegalStateExpOccuredDueToOnSaveInstanceState) {
            navigate_to_home(this.mMsgToShowAfterOnRestoreInstanceState, "Info");
            mIllegalStateExpOccuredDueToOnSaveInstanceState = false;
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause: ***********Home");
        // Counterpart of MyApplication.activityResumed in onResume.
        MyApplication.activityPaused();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop: ************Home*");
    }

    /**
     * Below Android M, the permission counts as granted. From M on, a missing grant triggers a
     * runtime request under PACE_APP_REORDER_TASK_PERMISSION, and the flag stays false until
     * onRequestPermissionsResult sets it.
     */
    private void hasTaskReOrderPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.REORDER_TASKS) == PackageManager.PERMISSION_GRANTED) {
                mIsTaskReorderPermission = true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, PACE_APP_REORDER_TASK_PERMISSION);
                mIsTaskReorderPermission = false;
            }
        } else {
            mIsTaskReorderPermission = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PACE_APP_REORDER_TASK_PERMISSION:
                // An empty result array, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mIsTaskReorderPermission = true;
                } else {
                    Log.i(TAG, "onRequestPermissionsResult: Permission is denied");
                    mIsTaskReorderPermission = false;
                }
                break;
        }
    }

    @Override
    public void socketresponse(String data) {
        // Every message must be a JSON object with a string "key". A parse failure, or a missing
        // field read with a get method, throws JSONException, which is only printed. Cases that
        // end with return have fully handled the message; the others break and fall through to
        // dataParser.parseResponse at the end.
        try {
            Log.e("WebSocket_Response", data);
            Log.e(TAG, "socketresponse: " + data);
            JSONObject jsonResponse = new JSONObject(data);

            // Unknown keys reach the default case and are still passed to dataParser.
            switch (jsonResponse.getString("key")) {
                case "socket_connected":
                    Toast.makeText(this, "Driver is online", Toast.LENGTH_LONG).show();
                    // On connect, this stops the loop and clears conectionFlag so the next
                    // disconnect may start a new loop. It also clears offline_online so loops are
                    // allowed again after an earlier offDuty, and removes every pending run on the
                    // handler. Unlike the disconnect cases, it breaks, so dataParser also sees it.
                    handlerFlag = true;
                    conectionFlag = 0;
                    offline_online = 0;
                    removeCallBacks();
                    break;

                case "socket_disconnected":
                    Toast.makeText(this, "Driver is offline", Toast.LENGTH_LONG).show();
                    // conectionFlag stays 1 from the first disconnect until the next
                    // "socket_connected", so repeated disconnects start only one loop.
                    // offline_online is 1 after offDuty; then no loop starts, but conectionFlag
                    // still becomes 1. Example: for disconnect, disconnect, connected, the first
                    // message starts a loop, the second only logs, and the third stops the loop.
                    if (conectionFlag == 0) {
                        handlerFlag = false;
                        conectionFlag = 1;
                        if (offline_online == 0) {
                            start_socket_connection_Service();
                            Log.e("ConnectionHandler", "started service");
                        }
                    } else {
                        Log.e("ConnectionHandler", "Already started  connection service");
                    }
                    // Returns, so the disconnect and timeout keys never reach dataParser.
                    return;

                // Unlike socket_disconnected, this case and the timeout case bring the app to the
                // front; like it, they start no second loop and none after offDuty.
                case "socket_disconnected_status_code_1006":
                    handlerFlag = false;
                    pushAppToForground();
                    if (conectionFlag == 0 && offline_online == 0) {
                        conectionFlag = 1;
                        start_socket_connection_Service();
                    }
                    return;

                case "Connection timed out":
                    handlerFlag = false;
                    pushAppToForground();
                    if (conectionFlag == 0 && offline_online == 0) {
                        conectionFlag = 1;
                        start_socket_connection_Service();
                    }
                    return;

                // The dialog appears only when "status" is present and true, and the optional
                // fields become arguments of OutstationRideDetailsFragment. The app is brought
                // forward whenever "status" is present, even when it is false.
                case "driver_assigned":
                    JSONObject object = jsonResponse.getJSONObject("response");
                    if (object.has("status")) {
                        pushAppToForground();
                        Bundle bundle = new Bundle();
                        boolean status = object.getBoolean("status");
                        if (status) {
                            if (object.has("message"))
                                bundle.putString("arg_msg", object.getString("message"));
                            if (object.has("cus_pickup_add"))
                                bundle.putString("arg_out_pick_up_loc", object.getString("cus_pickup_add"));
                            if (object.has("cus_drop_add"))
                                bundle.putString("arg_out_drop_loc", object.getString("cus_drop_add"));
                            if (object.has("customer_name"))
                                bundle.putString("arg_out_name", object.getString("customer_name"));
                            if (object.has("customer_mobile"))
                                bundle.putString("arg_out_mob", object.getString("customer_mobile"));
                            if (object.has("ride_start_date_time"))
                                bundle.putString("arg_out_ride_start_time", object.getString("ride_start_date_time"));
                            if (object.has("estimated_price"))
                                bundle.putString("arg_ride_estimated_price", object.getString("estimated_price"));
                            if (object.has("estimated_distance"))
                                bundle.putString("arg_ride_estimated_distance", object.getString("estimated_distance"));

                            // showDriverAssignedFragment commits through DialogFragment.show,
                            // which throws after state is saved. The bundle is then parked for
                            // onResume and written out by onSaveInstanceState.
                            try {
                                showDriverAssignedFragment(bundle);
                            } catch (Exception exception) {
                                Log.e(TAG, "socketresponse: exception******** ");
                                exception.printStackTrace();
                                if (bundle != null) {
                                    mBundleShowAfterOnRestoreInstaceState = bundle;  // This one is for showing dialog after 'onResume'
                                    mIllegalStateExpForDriverAssigned = true;
                                }

                            }


                        }

                    }
                    break;


                // getString throws when the response has no "message"; handling then ends in the
                // JSONException catch, before any dashboard change or dataParser call.
                case "pooling_booking":
                    JSONObject poolingObj = jsonResponse.getJSONObject("response");
                    if (!isFinishing()) {
                        navigate_to_home(poolingObj.getString("message"), "Pooling Booking");
                    }
                    break;

                // Opens the completion screen straight away and, through the break, passes this
                // same message at once to the new fragment as dataParser. callFragWithDelay, by
                // contrast, waits 500 ms before handing over data.
                case "ride_completed":
                    replaceFragment(new RideCompleted(), "RideCompleted", false);
                    break;

                // "status" is compared as the string "true". Ride data and the request lock are
                // cleared before the driver acknowledges the cancellation in the dialog.
                case "cancel_request":
                    JSONObject cancelObject = jsonResponse.getJSONObject("response");

                    if (cancelObject.getString("status").equals("true")) {
//                    Removing The Data
                        removeRideData();
                        sp.setPrefData("ride_request", "0");
                        if (!isFinishing()) {
                            // Skipped when the activity is finishing, but the stored ride data has
                            // already been cleared.
                            acknowledgeCancelation(cancelObject.getString("crn"), cancelObject.getString("message"));
                        }
                        Log.e("ActivityFinishing", "true");
                    }

                    break;

                case "driver_response":

                    // detect the ride is on going or else cancel the dialog
                    DriverSearchDialog.cancelFlag = 1;

                    // Whether or not the visible screen handles the message, dataParser receives
                    // it exactly once; the return only prevents a second hand-off at the end.
                    String fragmentName = getVisibleFragment();
                    if (fragmentName.equals("NewRequest") || fragmentName.equals("MyRides")) {
                        dataParser.parseResponse(data);
                        return;
                    }

                    break;

                case "job_already_assigned":
                    String fragName = getVisibleFragment();
                    // On the NewRequest screen, that screen decides what to do. Elsewhere, a
                    // "status" of "false" releases the request lock and returns to the dashboard;
                    // any other status falls through to dataParser.
                    if (fragName.equals("NewRequest")) {
                        dataParser.parseResponse(data);
                        return;
                    } else {
                        JSONObject acceptresponse = jsonResponse.getJSONObject("response");
                        if (acceptresponse.getString("status").equals("false")) {
//                            Navigate To Home
                            sp.setPrefData("ride_request", "0");
                            navigate_to_home(acceptresponse.getString("message"), "Info");
                            return;
                        }
                    }
                    break;

                // Uses the same single hand-off as driver_response: only the NewRequest screen is
                // checked, but every other screen also receives the message at the end.
                case "remove_request":
                    String frgName = getVisibleFragment();
                    if (frgName.equals("NewRequest")) {
                        dataParser.parseResponse(data);
                        return;
                    }

                    break;

                // Off the NewRequest screen, the request lock and stored ride data are cleared
                // whatever the status. Only a "true" status also returns home, shows the message,
                // closes the driver-search dialog, and skips dataParser.
                case "job_canceled":
                    DriverSearchDialog.cancelFlag = 0;
                    String frgTag = getVisibleFragment();
                    if (frgTag.equals("NewRequest")) {
                        Log.e(TAG, "socketresponse: NewRequest");
                        dataParser.parseResponse(data);
                        return;
                    } else {
                        Log.e(TAG, "socketresponse: else**********");
                        JSONObject cancelrequest = jsonResponse.getJSONObject("response");
                        sp.setPrefData("ride_request", "0");
//                            Removing The Data
                        removeRideData();
                        if (cancelrequest.getString("status").equals("true")) {
//                                Navigate To Home
                            navigate_to_home(cancelrequest.getString("message"), "Info");
                            dismissDialog();
                            return;
                        }

                    }
                    break;

                // The first if has no braces, so the second if is its whole body. A local ride
                // ("outstation" equal to "0") opens CustomerDirection through callFragWithDelay
                // unless that screen is already visible. If it is visible, the message falls
                // through to that screen as dataParser.
                case "new_request_details":
                    String detailsFragName = getVisibleFragment();
                    JSONObject requestdetails = jsonResponse.getJSONObject("response");
                    if (requestdetails != null && requestdetails.has("status") &&
                            requestdetails.getBoolean("status")
                            && requestdetails.has("outstation")
                            && !requestdetails.getString("outstation").isEmpty()
                            && requestdetails.getString("outstation").equals("0"))
                        if (!detailsFragName.equals("CustomerDirection")) {
                            callFragWithDelay(data, "CustomerDirection");
                            return;
                        }

                    // An outstation ride ("1") only returns to the dashboard with its message. The
                    // break below then passes the message to the dashboard, which is now
                    // dataParser. Any other value, or a false status, just reaches dataParser.
                    if (requestdetails != null && requestdetails.has("status") &&
                            requestdetails.getBoolean("status")
                            && requestdetails.has("outstation")
                            && !requestdetails.getString("outstation").isEmpty()
                            && requestdetails.getString("outstation").equals("1")) {
                        // Operations for outstation
                        navigate_to_home(requestdetails.getString("message"), "Ride Type:- Outstation");
                    }

                    break;

                // Resumes a ride in progress on the screen that matches its "ride_status":
                // accepted opens CustomerDirection, arrived opens StartRide, and started opens
                // EndRide. Each goes through callFragWithDelay unless that screen is already
                // visible. Any other ride_status, or a "status" other than "true", falls through
                // to dataParser.
                case "ongoing_ride":
                    JSONObject onrideresp = jsonResponse.getJSONObject("response");

                    if (onrideresp.getString("status").equals("true")) {

                        String frag = getVisibleFragment();

                        if (onrideresp.getString("ride_status").equals("accepted")) {
                            if (!frag.equals("CustomerDirection")) {
                                callFragWithDelay(data, "CustomerDirection");
                                return;
                            }
                        } else if (onrideresp.getString("ride_status").equals("arrived")) {
                            if (!frag.equals("StartRide")) {
                                callFragWithDelay(data, "StartRide");
                                return;
                            }
                        } else if (onrideresp.getString("ride_status").equals("started")) {
//                                Storing Ride_Crn
                            StoreData rideStore = SpInstance.getInstance(HomeActivity.this);
                            // Marks the ride as started and stores its crn and customer details.
                            // insertLatLngListIntoDatabase below writes only while this "1" is
                            // stored.
                            rideStore.setPrefData("ride_started", "1");
                            if (onrideresp.has("crn")) {
                                rideStore.setPrefData("ride_crn", onrideresp.getString("crn"));
                            }

                            //Storing Customer Id And Image url
                            if (onrideresp.has("customer_image")) {
                                rideStore.setPrefData("customerImg", onrideresp.getString("customer_image"));

                            }
                            if (onrideresp.has("customer_id")) {
                                rideStore.setPrefData("customerId", onrideresp.getString("customer_id"));

                            }
                            //   call this method to parse the data from start ride and insert into database
                            try {
                                // Inserts the stored "lat" and "lng" as a row. An empty or
                                // non-numeric stored value makes parseDouble throw, and the catch
                                // keeps that from blocking the switch to EndRide.
                                insertLatLngListIntoDatabase(rideStore, Double.parseDouble(rideStore.getPrefData("lat")), Double.parseDouble(rideStore.getPrefData("lng")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (!frag.equals("EndRide")) {
                                callFragWithDelay(data, "EndRide");
                                return;
                            }
                        }
                    }
                    break;

                // Shows the message in an alert only when "status" reads as true; getBoolean
                // throws when it cannot be read as a boolean, ending handling in the JSONException
                // catch. The message then also reaches dataParser.
                case "notification":
                    JSONObject notifyObj = jsonResponse.getJSONObject("response");
                    if (notifyObj != null && notifyObj.has("status") && notifyObj.getBoolean("status")) {
                        if (!isFinishing()) {
                            String message = notifyObj.getString("message");
                            CommonUtils.showAlertDialog(this, message, "Alert Dialog");
                        }
                    }
                    break;

                case "membership_expired":
                    if (jsonResponse.getString("status").equals("true")) {

                    }

                    break;

                // Clears ride data and the request lock, returns to the dashboard with an alert,
                // and returns. A status other than "true" reaches dataParser instead.
                case "ride_canceled":
                    JSONObject canceledObj = jsonResponse.getJSONObject("response");
                    if (canceledObj.getString("status").equals("true")) {
                        // Removing The Data
                        removeRideData();
                        sp.setPrefData("ride_request", "0");
                        // Navigate To Home
                        navigate_to_home(canceledObj.getString("message"), "Alert");
                        return;
                    }
                    break;

                // Closes any open alert and takes the request lock, which blocks drawer
                // navigation. It then opens NewRequest, which also brings the app forward. If
                // NewRequest is already visible, the message goes straight to it.
                case "new_ride_request":
                    if (!isFinishing()) {
                        CommonUtils.dismissAlertDialog();
                    }
                    sp.setPrefData("ride_request", "1");
                    String requestFragName = getVisibleFragment();
                    Log.e(TAG, "socketresponse: " + requestFragName);
                    if (!requestFragName.equals("NewRequest")) {
                        callFragWithDelay(data, "NewRequest");
                        return;
                    }
                    break;

                // Shows a toast when status is "true"; the message then also reaches dataParser.
                case "acknowledged":
                    JSONObject ackObj = jsonResponse.getJSONObject("response");
                    if (ackObj.getString("status").equals("true")) {
                        Toast.makeText(this, "Canceled Successfully", Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
            // Reached by every case that breaks. dataParser is the fragment last handed to a
            // replace, which may not be attached yet if that replace has just run.
            dataParser.parseResponse(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the outstation details dialog with the given arguments. show commits a transaction and
     * throws once state is saved; socketresponse catches this and onResume retries.
     */
    private void showDriverAssignedFragment(Bundle bundle) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Create and show the dialog.

        DialogFragment newFragment = new OutstationRideDetailsFragment();
        newFragment.setArguments(bundle);
        newFragment.show(ft, "OUT_STATION_CUSTOMER_DETAILS_FRAGMENT");
    }

    /**
     * Returns whatever fragment currently occupies contentFrame, or null before the first commit
     * has run.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    /**
     * Opens one of five ride screens by name and, 500 ms later, hands it the raw message through
     * dataParser.parseResponse.
     */
    public void callFragWithDelay(final String request, final String currentFragment) {
        Log.e(TAG, "callFragWithDelay: request" + request);
        Fragment frag = null;
        switch (currentFragment) {
            case "NewRequest":
                frag = new NewRequest();
                // Only a new request brings the app forward and wakes a locked screen.
                this.pushAppToForground();
                break;

            case "StartRide":
                frag = new StartRide();
                break;

            case "CustomerDirection":
                frag = new CustomerDirection();
                break;

            case "EndRide":
                frag = new EndRide();
                break;

            case "RideCompleted":
                frag = new RideCompleted();
                break;
        }


        // NewRequest and CustomerDirection commit with state loss, so they go through even after
        // onSaveInstanceState. The other screens use replaceFragment, which catches a commit
        // failure and sets the req-details flag. The flag and the parked message are cleared
        // first, so that they tell of this replace alone: the screen asked for now replaces
        // whatever an earlier one parked, and a replayed message is replayed once.
        mIsllegalStateExpDueToOnSaveInstanceStateOnReqDetailsKey = false;
        mResOfReqDetailsResAfterRestoreInstanceState = null;
        if (currentFragment.equals("NewRequest")) {
            replaceFragmentWithStateLost(frag, currentFragment, false);
        } else if (currentFragment.equals("CustomerDirection")) {
            replaceFragmentWithStateLost(frag, currentFragment, false);
        } else {
            replaceFragment(frag, currentFragment, false);
        }

        // A fresh Handler, so removeCallBacks on the reconnect handler does not cancel this
        // delivery. The 500 ms gives the scheduled commit time to attach the fragment. Example:
        // new_ride_request at t=0 commits NewRequest, and at t=500 ms NewRequest.parseResponse
        // receives the same JSON.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // If the replace above failed, the message and its screen are parked in the
                // static fields and onResume opens that screen with it. Otherwise it goes to the
                // parser set by the replace above.
                if (mIsllegalStateExpDueToOnSaveInstanceStateOnReqDetailsKey) {
                    Log.e(TAG, "run: if**********" + mIsllegalStateExpDueToOnSaveInstanceStateOnReqDetailsKey);
                    mResOfReqDetailsResAfterRestoreInstanceState = request;
                    mFragOfReqDetailsAfterRestoreInstanceState = currentFragment;
                } else {
                    Log.e(TAG, "run: " + request);
                    Log.e(TAG, "run: " + dataParser);
                    dataParser.parseResponse(request);
                }

            }
        }, 500);
    }

    /**
     * Starts this activity only when MyApplication reports it as not visible. CLEAR_TOP together
     * with SINGLE_TOP reuses an instance already at the top of the task instead of stacking a new
     * one. The lock-screen check runs in either case.
     */
    private void pushAppToForground() {
        if (!MyApplication.isActivityVisible()) {
            Log.e(TAG, "callFragWithDelay:  available********");
            Intent homeIntent = new Intent(this, HomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(homeIntent);
        }

        // When the keyguard is up, window flags let this window show over it, dismiss it and turn
        // the screen on.
        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM.inKeyguardRestrictedInputMode()) {
            Log.e(TAG, "callFragWithDelay: locked *******");
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

    }

    /**
     * Blanks the crn and customer fields written by the "started" case; "ride_started" and
     * "ride_request" are not touched here.
     */
    public void removeRideData() {
        sp.setPrefData("ride_crn", "");
        sp.setPrefData("customerImg", "");
        sp.setPrefData("customerId", "");
    }


    /**************************************************************/
    public void navigate_to_home(String mMsg, String Title) {
        // Empties the back stack, puts the dashboard in the content frame, and shows the message
        // under Title. replaceFragment catches its own commit failures and raises the req-details
        // flag instead, so this catch parks mMsg only when popping or showing the alert throws.
        // The method does nothing once the activity is finishing.
        if (!isFinishing()) {
            Log.e(TAG, "navigate_to_home: ***********");
            try {
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                replaceFragment(new DashboardFragment(), "DashboardFragment", false);
                CommonUtils.showAlertDialog(this, mMsg, Title);
            } catch (Exception exception) {
                mIllegalStateExpOccuredDueToOnSaveInstanceState = true;
                this.mMsgToShowAfterOnRestoreInstanceState = mMsg;
            }

        } else {
            Log.e(TAG, "navigate_to_home: " + isFinishing());
        }

    }

    /**
     * Works like navigate_to_home but shows mMsg as a toast instead of an alert. A parked message
     * is still replayed by onResume as an "Info" alert.
     */
    public void navigate_to_homeWithoutAlert(String mMsg) {
        if (!isFinishing()) {
            Log.e(TAG, "navigate_to_home: ***********");
            try {
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                replaceFragment(new DashboardFragment(), "DashboardFragment", false);
                CommonUtils.displayToastMsg(this, mMsg);
            } catch (Exception exception) {
                mIllegalStateExpOccuredDueToOnSaveInstanceState = true;
                this.mMsgToShowAfterOnRestoreInstanceState = mMsg;
            }

        } else {
            Log.e(TAG, "navigate_to_home: " + isFinishing());
        }

    }

    /**
     * Returns to the dashboard and shows PassRequestDetailsDialogFragment with the message, name
     * and mobile number as arguments. If this throws, only mMsg is parked, so the replay in
     * onResume shows an "Info" alert without the name and mobile number.
     */
    public void navigate_to_homeWithPassFragment(String mMsg, String passName, String passMob) {
        if (!isFinishing()) {
            Log.e(TAG, "navigate_to_home: ***********");
            try {
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                replaceFragment(new DashboardFragment(), "DashboardFragment", false);

                Bundle bundle = new Bundle();
                bundle.putString("arg_out_pass_msg", mMsg);
                bundle.putString("arg_out_pass_name", passName);
                bundle.putString("arg_out_pass_mob", passMob);
                if (!isFinishing()) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    DialogFragment newFragment = new PassRequestDetailsDialogFragment();
                    newFragment.setArguments(bundle);
                    newFragment.show(ft, "PASS_FRAGMENT_NAME");
                }
            } catch (Exception exception) {
                mIllegalStateExpOccuredDueToOnSaveInstanceState = true;
                this.mMsgToShowAfterOnRestoreInstanceState = mMsg;
            }
        } else {
            Log.e(TAG, "navigate_to_home: " + isFinishing());
        }

    }

    /**
     * Uses replaceFragmentWithStateLost, so saved state alone does not make the dashboard replace
     * throw. Other exceptions from that replace, or from the alert, still reach the catch.
     */
    public void navigate_to_homeWithStateLoss(String mMsg, String Title) {
        if (!isFinishing()) {
            Log.e(TAG, "navigate_to_home wITH STATE LOSS: ***********");
            try {
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                replaceFragmentWithStateLost(new DashboardFragment(), "DashboardFragment", false);
                CommonUtils.showAlertDialog(this, mMsg, Title);
            } catch (Exception e) {
                Log.e(TAG, "navigate_to_homeWithStateLoss: " + e);
                mIllegalStateExpOccuredDueToOnSaveInstanceState = true;
                this.mMsgToShowAfterOnRestoreInstanceState = mMsg;
                e.printStackTrace();
            }

        } else {
            Log.e(TAG, "navigate_to_home  wITH STATE LOSS:  else" + isFinishing());
        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes each flag and its payload only when the flag is set; flags that were not written
        // read back as false and null in onRestoreInstanceState.
        super.onSaveInstanceState(outState);
        Log.e(TAG, "onSaveInstanceState: Home**********");
        if (mIllegalStateExpOccuredDueToOnSaveInstanceState) {
            outState.putBoolean(SAVE_INSTANCE_STATE_KEY_ILLEGAL_EXP, mIllegalStateExpOccuredDueToOnSaveInstanceState);
            outState.putString(SAVE_INSTANCE_STATE_KEY_MSG, mMsgToShowAfterOnRestoreInstanceState);

        }

        if (mIllegalStateExpForDriverAssigned) {
            outState.putBoolean(SAVE_INSTANCE_STATE_KEY_ILLEGAL_EXP_FOR_DRIVER_ASSIGNED, mIllegalStateExpForDriverAssigned);
            outState.putBundle(SAVE_INSTANCE_STATE_KEY_ASSIGNED_DRIVER_BUNDLE, mBundleShowAfterOnRestoreInstaceState);

        }
        if (mIsllegalStateExpDueToOnSaveInstanceStateOnReqDetailsKey) {
            outState.putBoolean(SAVE_INSTANCE_STATE_KEY_ILLEGAR_EXP_FOR_REQ_DETAILS,
                    mIsllegalStateExpDueToOnSaveInstanceStateOnReqDetailsKey);
            Log.e(TAG, "onSaveInstanceState: mResOfReqDetailsResAfterRestoreInstanceState " +
                    mResOfReqDetailsResAfterRestoreInstanceState);
            outState.putString(SAVE_INSTANCE_KEY_REQ_DETAILS_BUNDLE, mResOfReqDetailsResAfterRestoreInstanceState);
            outState.putString(SAVE_INSTANCE_KEY_REQ_DETAILS_FRAGMENT, mFragOfReqDetailsAfterRestoreInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart:  Home****************");
    }

    /**
     * Runs after onStart and before onResume, so the flags restored here are replayed by the
     * onResume that follows. Missing keys read as false and null, so the static parked request is
     * also reset when none was saved.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(TAG, "onRestoreInstanceState: Home****************");
        if (savedInstanceState != null) {
            mIllegalStateExpOccuredDueToOnSaveInstanceState = savedInstanceState.getBoolean(SAVE_INSTANCE_STATE_KEY_ILLEGAL_EXP);
            this.mMsgToShowAfterOnRestoreInstanceState = savedInstanceState.getString(SAVE_INSTANCE_STATE_KEY_MSG);

            mIllegalStateExpForDriverAssigned = savedInstanceState.getBoolean(SAVE_INSTANCE_STATE_KEY_ILLEGAL_EXP_FOR_DRIVER_ASSIGNED);
            mBundleShowAfterOnRestoreInstaceState = savedInstanceState.getBundle(SAVE_INSTANCE_STATE_KEY_ASSIGNED_DRIVER_BUNDLE);

            mIsllegalStateExpDueToOnSaveInstanceStateOnReqDetailsKey = savedInstanceState.getBoolean(SAVE_INSTANCE_STATE_KEY_ILLEGAR_EXP_FOR_REQ_DETAILS);
            mResOfReqDetailsResAfterRestoreInstanceState = savedInstanceState.getString(SAVE_INSTANCE_KEY_REQ_DETAILS_BUNDLE);
            mFragOfReqDetailsAfterRestoreInstanceState = savedInstanceState.getString(SAVE_INSTANCE_KEY_REQ_DETAILS_FRAGMENT);
            Log.e(TAG, "onRestoreInstanceState: mResOfReqDetailsResAfterRestoreInstanceState" +
                    mResOfReqDetailsResAfterRestoreInstanceState);
        }

    }

    /**
     * Acknowledge Cancel Ride Dialog
     */

    public void acknowledgeCancelation(final String crn, String msg) {
        // Shows a non-cancelable alert with the message and crn. Ok sends
        // {"case_value":11,"crn":crn} over the socket, then clears the back stack and shows the
        // dashboard tagged "DashBoard". If the socket is not bound, the send is dropped but the
        // screen change still happens.
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle("Alert");
        alertbox.setMessage("" + msg + "  CRN NO" + crn);
        alertbox.setCancelable(false);
        alertbox.setIcon(android.R.drawable.ic_dialog_alert);
        // *click on the Ok button
        alertbox.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        JSONObject object = new JSONObject();
                        try {
                            object.put("case_value", 11);
                            object.put("crn", crn);
                            sendData_from_MainActivity_without_progress(object.toString());
                            // fragmentManager is the support manager, so this pops the stack that
                            // replaceFragment builds when addtobackstack is true.
                            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            DashboardFragment dashboardFragment = new DashboardFragment();
                            replaceFragment(dashboardFragment, "DashBoard", false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        alertbox.create().show();
    }

    /**
     * Input:- None
     * Ouput :- Visiblefragmentname
     * Description:-Get the tag of the current open fragment
     */

    public String getVisibleFragment() {
        // Returns the tag of the first visible fragment in the support manager's list, or a single
        // space when none is visible, so any comparison with a screen tag fails. Callers compare
        // the result with tags given in replaceFragment and callFragWithDelay.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    return fragment.getTag();
                }
            }
        }

        return " ";
    }

    /**
     * Closes the "DriverSearchDialog" fragment if it exists and is shown as a dialog; a missing
     * one is only logged. Any fragment with that tag is cast to DialogFragment.
     */
    public void dismissDialog() {

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("DriverSearchDialog");
        if (fragment != null) {
            DialogFragment df = (DialogFragment) fragment;
            if (df.getShowsDialog()) {
                df.dismiss();
            }

        } else Log.e("dialogFragStatus", "coming null");

    }

    /**
     * Clears every runnable and message on the reconnect handler, which only
     * start_socket_connection_Service posts to. Runnables on separate new Handler() instances,
     * such as the back-press reset and callFragWithDelay's delivery, are not affected. Before
     * initialRequirement runs, the handler is null and nothing is removed.
     */
    public void removeCallBacks() {
        try {
            if (handler != null) {
                this.handler.removeCallbacksAndMessages(null);
                Log.e("handler", "handler callback removed");
            } else
                Log.e("handler", "handler already removed");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    ///////Confirm logout

    public void confirmLogout() {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        alertbox.setTitle("Alert");
        alertbox.setMessage("Are you sure you want to Logout");
        // The positive button is labelled "Cancel" and only dismisses. The negative "Ok" button
        // takes the driver offline through offDuty, then calls sp.logout. Because the dialog is
        // cancelable, tapping outside it also dismisses it.
        alertbox.setCancelable(true);
        // *click on the Cancel button
        alertbox.setPositiveButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
        // *click on the Ok button
        alertbox.setNegativeButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        //Remove Callbacks
                        offDuty();
                        //Disable Information
                        sp.logout();
                    }
                });
        alertbox.create().show();
    }

    /**
     * Writes one row, and only while "ride_started" is "1". crud and the single LatLngTable object
     * are created on first use and reused, so each call overwrites lat and lng on the same object
     * before insert_row. crud is created only while the activity is not finishing.
     */
    private void insertLatLngListIntoDatabase(final StoreData sp, double lats, final double lng) {
        Log.e(TAG, "insertLatLngListIntoDatabase: ");
        if (sp.getPrefData("ride_started").equals("1")) {
            if (crud == null || tableinfo == null) {
                if (crud == null) {
                    Log.e(TAG, "insertLatLngListIntoDatabase: crud == null ******");
                    if (!isFinishing()) {
                        crud = new Crud(getApplicationContext());
                        Log.e(TAG, "insertLatLngListIntoDatabase: crud ref *****" + crud);
                    }

                }

                if (tableinfo == null) {
                    Log.e(TAG, "insertLatLngListIntoDatabase: tableinfo == null");
                    tableinfo = new LatLngTable();
                    Log.e(TAG, "insertLatLngListIntoDatabase: tableinfo obj" + tableinfo);
                }
            }


            // Coordinates are stored in their Double.toString form; for example, 12.5 becomes
            // "12.5".
            tableinfo.lat = String.valueOf(lats);
            Log.e(TAG, "insertLatLngListIntoDatabase: tableinfo.lat  *******" + tableinfo.lat);
            tableinfo.lng = String.valueOf(lng);
            Log.e(TAG, "insertLatLngListIntoDatabase: tableinfo.lng" + tableinfo.lng);
            crud.insert_row(tableinfo);
        }
    }

    /**
     * Sets offline_online to 1 first, so no disconnect message can start a new reconnect loop
     * until a "socket_connected" resets it; then it clears pending loop runs. When bound, the
     * socket is closed, the service stopped and the sticky connection unbound. mBound turning
     * false makes later sends drop their messages.
     */
    public void offDuty() {
        offline_online = 1;
        removeCallBacks();
//        Close The Socket Connection And Unbind The Connection
        if (mBound) {
            // force stopping service
            mSocketStickyService.disconnectSocket();
            // stopService runs before unbindService; the service ends once both its start and this
            // binding have been released.
            stopService(mSocketStickyIntent);
            unbindService(mSocketStickyServiceConnection);
            mBound = false;
        }
    }

    /**
     * On connection, this swaps mSocketStickyService for the running instance from the binder and
     * registers this activity through callback and connect_to_port. It then sets mBound, so sends
     * and the reconnect loop start using that instance. onServiceDisconnected only clears mBound;
     * the field keeps the old instance.
     */
    private ServiceConnection mSocketStickyServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService
            // instance
            Log.e(TAG, "mSocketStickyServiceConnection onServiceConnected: IBinder " + service);
            SocketStickyService.LocalBinder binder = (SocketStickyService.LocalBinder) service;
            Log.e(TAG, "mSocketStickyServiceConnection: Socket ");
            mSocketStickyService = binder.getStickyService();
            mSocketStickyService.callback(HomeActivity.this);
            mSocketStickyService.connect_to_port(HomeActivity.this);
            mBound = true;
            Log.e(TAG, mBound + "");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log.e(TAG, "mSocketStickyServiceConnection: ");
            mBound = false;
            Log.e("SOCKET_SERVICE_BOUNDED", mBound + "");
        }
    };

}
