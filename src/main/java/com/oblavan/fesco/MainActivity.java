/*
 * Runs the app's main screen: a ViewPager of four fragments (home, fast job, message, user) kept
 * in step with a bottom tab bar, where changePage sets each tab's icon, text colour and enabled
 * state and moves the pager. onCreate records the screen size and silently logs in with stored
 * credentials. It then builds the pager before the tabs, because initTab finishes with
 * changePage(0), which needs viewPager_main. Last, it registers a receiver for pushed custom
 * messages and asks the server whether a newer version exists. An update goes from checkUpdate
 * through a confirmation dialog and a runtime permission request to downLoadApk. The adapter,
 * fragment list and pager are also stored on the shared AppContext, and silenceLogin refreshes the
 * pages through that adapter reference.
 */
package com.oblavan.fesco;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblavan.fesco.adapter.ViewPageFragmentAdapter;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.app.AppManager;
import com.oblavan.fesco.common.ZyDialog;
import com.oblavan.fesco.common.jpush.ExampleUtil;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;
import com.oblavan.fesco.ui.RegisteredOne;
import com.oblavan.fesco.ui.fragment.FastJobFragment;
import com.oblavan.fesco.ui.fragment.HomeFragment;
import com.oblavan.fesco.ui.fragment.MessageFragment;
import com.oblavan.fesco.ui.fragment.UserFragment;
import com.oblavan.fesco.util.UpdateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
    /**
     * Double-back-to-exit state: quitTime is true for two seconds after a Back press, and quit
     * latches once a second press lands inside that window.
     */
    private boolean quit = false;
    private boolean quitTime = false;

    private ViewPager viewPager_main;
    private ImageView imageThem, imageSecond, imageOur, imageMe;
    private TextView tabTextOne, tabTextTwo, tabTextThree, tabTextFour;
    private LinearLayout themLinear, secondLinear, ourLinear, meLinear;
    private List<Fragment> fragmentsList;
    private List<ImageView> tabList;
    private List<Drawable> tabImageNoList, tabImageYesList;
    private List<TextView> tabTextList;
    private List<LinearLayout> imageLinearList;
    private AppContext appContext;

    private LinearLayout bottomLinear;//底部的layout

    private String updateUrl;
    private String newVersion;

    /**
     * Counts permission-result callbacks; it is only written to the log.
     */
    private int count=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppManager.getAppManager().addActivity(this);
        // The cast must come before getDisplayMetric, login and initViewPager, since all three
        // write into appContext.
        appContext=(AppContext)getApplication();
        getDisplayMetric();
        login();
        initViewPager();
        initTab();

        registerMessageReceiver(); // used for receive msg

        //检查更新
        checkUpdate();
    }

    //检查更新
    public void checkUpdate(){
        // If the package lookup throws, appVersion stays null and no version request is sent.
        String appVersion=null;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            appVersion = pi.versionName;
        }catch (Exception e){}

        if(appVersion!=null){
            Log.i("banbenhao",appVersion+"");
            String url=AppContext.HOSTNAME_PORT+"/get-version";
            HashMap<String,String> haspMap=new HashMap<>();
            haspMap.put("Version",appVersion);
            // The server reply is read as
            // {"data":{"isupdate":...,"update_url":...,"version":...}}. Only isupdate equal to "1"
            // stores the URL and version for downLoadApk and shows the prompt. Malformed JSON and
            // network errors are both dropped silently.
            VolleyUtils.getInstance().volleyPostMethod(url, haspMap, new StringCallBack() {
                @Override
                public void getStringData(String resultString) {
                    Log.i("banbenhao",resultString+"");
                    try {
                        JSONObject jsonObject=new JSONObject(resultString);
                        JSONObject dataObj=jsonObject.getJSONObject("data");
                        if(dataObj.getString("isupdate").equals("1")){
                            updateUrl=dataObj.getString("update_url");
                            newVersion=dataObj.getString("version");
                            showUpdateHint();
                        }
                    }catch (Exception e){}
                }

                @Override
                public void getBitmapData(Bitmap bitmap) {

                }

                @Override
                public void errorMsg(String resultString) {

                }
            });
        }
    }

    /**
     * The No button only closes the dialog. Yes starts the permission check that leads to the
     * download, then closes it.
     */
    public void showUpdateHint(){
        final ZyDialog zyDialog = new ZyDialog(MainActivity.this, R.style.MyDialog, R.layout.update_hint);
        zyDialog.setNoOnclickListener(null,new ZyDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                zyDialog.dismiss();
            }
        });
        zyDialog.setYesOnclickListener(null, new ZyDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                getPower();
                zyDialog.dismiss();
            }
        });
        zyDialog.show();
    }

    /**
     * From API 23, only the permissions not yet granted go in the list. If any are missing, they
     * are requested with code 100 and the download waits for onRequestPermissionsResult. If none
     * are missing, the download starts at once. Below API 23 permissions are granted at install,
     * so it downloads directly.
     */
    public void getPower() {
        List<String> permissionList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE)!=PackageManager.PERMISSION_GRANTED){
                permissionList.add(android.Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
                permissionList.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if(permissionList.size()!=0){
                requestPermissions(permissionList.toArray(new String[permissionList.size()]),100);
            }else {
                downLoadApk();
            }
        } else {
            downLoadApk();
        }
    }

    /**
     * Depends on updateUrl and newVersion having been filled by the checkUpdate callback. The
     * UpdateManager singleton gets this activity first, then the URL and version, then opens its
     * download dialog.
     */
    public void downLoadApk(){
        UpdateManager.getUpdateManager().checkAppUpdate(this, false);
        UpdateManager.getUpdateManager().setUpdateUrl(updateUrl, newVersion,"1");
        UpdateManager.getUpdateManager().showDownloadDialog();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        count++;
        Log.e("test","onRequestPermissionsResult:"+count);
        // An interrupted request delivers empty arrays, and the length check skips that case. Both
        // permissions are checked again instead of reading grantResults, so the download starts
        // only when both are held. If either is refused nothing happens until the user accepts the
        // update prompt again.
        if (requestCode ==100&&grantResults.length>0){
            if (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED
                    ){
                Toast.makeText(this,"成功",Toast.LENGTH_SHORT).show();
                downLoadApk();
            }
        }
    }

    //JPush Code start

    public static boolean isForeground = false;

    /**
     * for receive customer msg from jpush server
     */
    private MessageReceiver mMessageReceiver;
    /**
     * Broadcasts carrying this action are the only ones MessageReceiver handles. The three KEY_
     * constants name the intent extras it reads.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Registered at runtime with high priority, so messages arrive only while this activity
     * exists. onDestroy must unregister the same instance.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * An inner class rather than a static one, so onReceive can call setCostomMsg on the enclosing
     * activity.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                // Builds the toast text line by line. For example, message "hi" with no extras
                // gives "message : hi\n", and a missing message prints as "message : null".
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                // The extras line is added only when ExampleUtil.isEmpty says extras has content.
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
                setCostomMsg(showMsg.toString());
            }
        }
    }

    private void setCostomMsg(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 从缓存里读取信息并静默登陆写入全局变量
     */
    private void login(){
        // The silent login runs only when both a stored mobile and a stored pwd are present.
        String uname=appContext.sharedPreUtil.getValByKeyFromShared("mobile");
        String pword=appContext.sharedPreUtil.getValByKeyFromShared("pwd");
        // With either value missing, nothing changes and the login state stays as AppContext
        // already holds it.
        if(uname.equals("") || pword.equals("")){
        }else{
            // Marks the user logged in and restores the cached token before the server answers, so
            // the pages start in the logged-in state and silenceLogin may undo this later.
            appContext.saveLoginUp();//修改登陆标识
            appContext.TOKEN=appContext.sharedPreUtil.getValByKeyFromShared("token");
            silenceLogin(appContext.sharedPreUtil.getValByKeyFromShared("mobile"),appContext.sharedPreUtil.getValByKeyFromShared("pwd"));
        }
    }

    /*
    * 静默登录
    * uname 手机号
    * pword 用户密码
    * */
    public void silenceLogin(final String uname, final String pword){
        VolleyUtils volleyUtils=VolleyUtils.getInstance();
        HashMap<String,String> mapHashMap=new HashMap<>();
        mapHashMap.put("mobile",uname);
        mapHashMap.put("pwd",pword);
        String url= AppContext.HOSTNAME_PORT+"/auth/login";
        // Three outcomes: a success with a stored cv_name, a success without one, and anything
        // else. errorMsg does nothing, so a network failure keeps the state set by login().
        volleyUtils.volleyPostMethod(url,mapHashMap, new StringCallBack() {
            @Override
            public void getStringData(String resultString) {
                String loginResult=appContext.saveUser(resultString);
                // cv_name is read only after saveUser has handled the reply. On success with
                // cv_name set, the credentials are saved again and the pager adapter is told to
                // rebuild its pages.
                if(loginResult.equals("success") && appContext.sharedPreUtil.getValByKeyFromShared("cv_name").length()!=0){
                    appContext.sharedPreUtil.saveToSharedSmall("mobile",uname);//手机号
                    appContext.sharedPreUtil.saveToSharedSmall("pwd",pword);//密码
                    appContext.viewPageAdapter.notifyDataSetChanged();
                }else if(loginResult.equals("success") && appContext.sharedPreUtil.getValByKeyFromShared("cv_name").length()==0){//登陆成功但是没有填写注册信息
                    Intent intent=new Intent(MainActivity.this, RegisteredOne.class);
                    startActivity(intent);
                }else{
                    // Clearing only the password is enough to stop silent login on the next
                    // launch, because login() needs both values to be non-empty.
                    appContext.sharedPreUtil.saveToSharedSmall("pwd","");//密码
                    appContext.saveLoginDown();//修改登录状态
                    appContext.TOKEN="UnLogin";
                    appContext.viewPageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void getBitmapData(Bitmap bitmap) {

            }

            @Override
            public void errorMsg(String resultString) {

            }
        });
    }

    /**
     * Each list filled here is parallel by index with fragmentsList (0 home, 1 fast job, 2
     * message, 3 user). For every tab, the Yes and No drawables, the icon, the text and the
     * container must share one index.
     */
    public void initTab(){
        bottomLinear= (LinearLayout)findViewById(R.id.main_activity_bottom_linear);//底部的layout

        tabImageNoList=new ArrayList<>();
        tabImageNoList.add(getResources().getDrawable(R.drawable.shouye1));
        tabImageNoList.add(getResources().getDrawable(R.drawable.mp_1));
        tabImageNoList.add(getResources().getDrawable(R.drawable.xiaoxi1));
        tabImageNoList.add(getResources().getDrawable(R.drawable.wode1));

        tabImageYesList=new ArrayList<>();
        tabImageYesList.add(getResources().getDrawable(R.drawable.shouye));
        tabImageYesList.add(getResources().getDrawable(R.drawable.mp));
        tabImageYesList.add(getResources().getDrawable(R.drawable.xiaoxi));
        tabImageYesList.add(getResources().getDrawable(R.drawable.wode));

        imageThem=(ImageView)findViewById(R.id.main_activity_them);
        imageSecond=(ImageView)findViewById(R.id.main_activity_second);
        imageOur=(ImageView)findViewById(R.id.main_activity_our);
        imageMe=(ImageView)findViewById(R.id.main_activity_me);

        tabTextOne=(TextView)findViewById(R.id.main_tab_text_one);
        tabTextTwo=(TextView)findViewById(R.id.main_tab_text_two);
        tabTextThree=(TextView)findViewById(R.id.main_tab_text_three);
        tabTextFour=(TextView)findViewById(R.id.main_tab_text_four);

        imageLinearList=new ArrayList<>();
        themLinear=(LinearLayout)findViewById(R.id.main_activity_them_linear);
        secondLinear=(LinearLayout)findViewById(R.id.main_activity_second_linear);
        ourLinear=(LinearLayout)findViewById(R.id.main_activity_our_linear);
        meLinear=(LinearLayout)findViewById(R.id.main_activity_me_linear);
        imageLinearList.add(themLinear);
        imageLinearList.add(secondLinear);
        imageLinearList.add(ourLinear);
        imageLinearList.add(meLinear);
        // The page index travels as an Integer tag, so a single tabOnClick can find the page. A
        // tag that is not an Integer would make the (int) cast in onClick throw.
        themLinear.setTag(0);
        secondLinear.setTag(1);
        ourLinear.setTag(2);
        meLinear.setTag(3);
        themLinear.setOnClickListener(tabOnClick);
        secondLinear.setOnClickListener(tabOnClick);
        ourLinear.setOnClickListener(tabOnClick);
        meLinear.setOnClickListener(tabOnClick);

        imageThem.setTag(0);
        imageSecond.setTag(1);
        imageOur.setTag(2);
        imageMe.setTag(3);

        tabList=new ArrayList<>();
        tabList.add(imageThem);
        tabList.add(imageSecond);
        tabList.add(imageOur);
        tabList.add(imageMe);

        tabTextList=new ArrayList<>();
        tabTextList.add(tabTextOne);
        tabTextList.add(tabTextTwo);
        tabTextList.add(tabTextThree);
        tabTextList.add(tabTextFour);

        // Draws the first tab as selected. It needs viewPager_main, which initViewPager creates.
        changePage(0);
    }

    private View.OnClickListener tabOnClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changePage((int)v.getTag());
        }
    };

    /**
     * type must be 0 to 3, or the list lookups throw IndexOutOfBoundsException. Every tab is reset
     * to enabled, unselected icon and grey text first, so only one tab ever shows as selected.
     */
    public void changePage(int type){
        for(int i=0;i<tabList.size();i++){
            imageLinearList.get(i).setEnabled(true);
            tabList.get(i).setImageDrawable(tabImageNoList.get(i));
            tabTextList.get(i).setTextColor(getResources().getColor(R.color.grey_929292));
        }
        // A disabled view does not fire its click listener, so tapping the tab that is already
        // selected does nothing.
        imageLinearList.get(type).setEnabled(false);
        tabList.get(type).setImageDrawable(tabImageYesList.get(type));
        tabTextList.get(type).setTextColor(getResources().getColor(R.color.blue_20abff));
        // If the page changes, the pager calls onPageSelected, which calls changePage again with
        // the same index. ViewPager reports a selection only when the page actually changes, so
        // the repeat stops after one extra pass.
        viewPager_main.setCurrentItem(type);
        // For example, type 2 while logged out hides the bottom bar. Any other tab, or tab 2 while
        // logged in, shows it.
        if(type==2 && !(appContext.isLogin())){
            bottomLinear.setVisibility(View.GONE);
        }else{
            bottomLinear.setVisibility(View.VISIBLE);
        }
    }

    private void initViewPager(){
        viewPager_main=(ViewPager)findViewById(R.id.viewPager_main);
        // A limit of 4 with only four pages keeps every fragment alive instead of letting the
        // pager destroy the far ones.
        viewPager_main.setOffscreenPageLimit(4);
        fragmentsList=new ArrayList<>();
        Fragment homeFragment=new HomeFragment();
        Fragment fastJobFragment=new FastJobFragment();
        Fragment messageFragment=new MessageFragment();
        Fragment userFragment=new UserFragment();
        fragmentsList.add(homeFragment);
        fragmentsList.add(fastJobFragment);
        fragmentsList.add(messageFragment);
        fragmentsList.add(userFragment);
        ViewPageFragmentAdapter adapter=new ViewPageFragmentAdapter(getSupportFragmentManager(),fragmentsList);
        // Stored on AppContext so that silenceLogin can call notifyDataSetChanged after the login
        // result arrives.
        appContext.viewPageAdapter=adapter;
        appContext.mainList=fragmentsList;
        appContext.mainViewPage=viewPager_main;
        viewPager_main.setAdapter(adapter);
        viewPager_main.setCurrentItem(0);
        viewPager_main.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes go through changePage so the tab bar follows the pager. The loop below
                // also sets the icons' own enabled state, leaving the selected icon disabled.
                changePage(position);
                for(int i=0;i<tabList.size();i++){
                    tabList.get(i).setEnabled(true);
                    tabList.get(i).setImageDrawable(tabImageNoList.get(i));
                }
                tabList.get(position).setEnabled(false);
                tabList.get(position).setImageDrawable(tabImageYesList.get(position));

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Trace: the first Back press finds quitTime false, so it only sets quitTime, shows the
        // hint and schedules a reset after 2000 ms. A second press before the reset sets quit,
        // clears isLunBoIng and finishes. After the reset the next press counts as a first press
        // again.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if(quitTime){
                quit=true;
            }
            if(quit){
                appContext.isLunBoIng=false;
                MainActivity.this.finish();
            }
            quitTime=true;
            Toast.makeText(MainActivity.this,"再按一次退出",Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    quitTime=false;
                }
            }, 2000);
        }
        return false;
    }

    /**
     * The size is in pixels. It is kept in memory on AppContext and saved as strings in shared
     * preferences, so a 1080×1920 screen stores "1080" and "1920".
     */
    private void getDisplayMetric(){
        DisplayMetrics dm = new DisplayMetrics();
        //取得窗口属性
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //窗口的宽度
        int mScreenWidth = dm.widthPixels;
        //窗口高度
        int mScreenHeight = dm.heightPixels;
        Log.i("屏幕分辨率","屏幕宽度"+mScreenWidth+"屏幕高度"+mScreenHeight);
        appContext.screenWidth=mScreenWidth;
        appContext.screenHeight=mScreenHeight;
        appContext.sharedPreUtil.saveToSharedSmall("screenWidth",mScreenWidth+"");
        appContext.sharedPreUtil.saveToSharedSmall("screenHeight",mScreenHeight+"");
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Without this, getIntent() would keep returning the intent that first launched the
        // activity, not the newest one.
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the single registerMessageReceiver call in onCreate. It must run while
        // mMessageReceiver is still registered, or unregisterReceiver throws.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
