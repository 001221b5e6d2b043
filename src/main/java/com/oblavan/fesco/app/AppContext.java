/*
 * Application object that screens reach by casting getApplication(). At startup it creates the
 * preference and hint helpers and the single Volley instance, picks the server address from a
 * saved flag, and records the screen size. Login state is an in-memory flag plus the static TOKEN.
 * saveUser and saveUserRegister parse a server reply, store its fields through SharedPreUtil and
 * raise the flag. Images go through one static LRU cache: a hit is set at once, while a miss is
 * downloaded, cached, and then set only where the target view still matches the url.
 */
package com.oblavan.fesco.app;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblavan.fesco.R;
import com.oblavan.fesco.adapter.ViewPageFragmentAdapter;
import com.oblavan.fesco.common.Hint;
import com.oblavan.fesco.jsonAnalytic.LoginJsonAnalytic;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;
import com.oblavan.fesco.ui.RegisterActivity;
import com.oblavan.fesco.util.SharedPreUtil;

import java.util.List;
import java.util.Map;

/**
 * 全局应用：服务器地址、登录状态、用户信息、图片缓存与界面切换动画
 */
public class AppContext extends Application {

    /**
     * Static and filled only in onCreate, so it is null if read before that runs.
     */
    public static String HOSTNAME_PORT;
    /**
     * Stays "UnLogin" until a login or register reply supplies a token; saveLoginDown does not
     * change it.
     */
    public static String TOKEN = "UnLogin";
    public static int screenWidth;
    public static int screenHeight;
    public static ViewPageFragmentAdapter viewPageAdapter;
    /**
     * Static, so every screen and the image helpers below share one cache.
     */
    public static BitmapCache lruCache = new BitmapCache();

    public SharedPreUtil sharedPreUtil;
    public Hint hint;
    public boolean isLunBoIng;
    public List<Fragment> mainList;
    public ViewPager mainViewPage;

    /**
     * Kept in memory only, so a new process starts logged out even if a token was saved earlier.
     */
    private boolean login = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreUtil = new SharedPreUtil(this);
        hint = new Hint(this);
        // createInstance is skipped when an instance already exists, so a single Volley helper is
        // kept.
        if (VolleyUtils.getInstance() == null) {
            VolleyUtils.createInstance(this);
        }
        // netFlag "1" 为测试库，其余为正式库（FeedBackActivity 切换，下次启动生效）
        HOSTNAME_PORT = getString(sharedPreUtil.getValByKeyFromShared("netFlag").equals("1")
                ? R.string.server_test : R.string.server_release);
        // Pixel size of the display taken once at startup; it is not refreshed later, for example
        // on rotation.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public boolean isLogin() {
        return login;
    }

    //修改登陆标识
    public void saveLoginUp() {
        login = true;
    }

    public void saveLoginDown() {
        login = false;
    }

    /**
     * 保存登录返回的用户信息
     * @return "success" 或要提示的信息
     */
    public String saveUser(String json) {
        Map<String, Object> map = new LoginJsonAnalytic().getData(json);
        // A null parse result goes back to the caller as a network-error message, and nothing is
        // stored.
        if (map == null) {
            return "网络异常";
        }
        // A "fail" status returns the server's msg for display and saves nothing.
        if (map.get("status").equals("fail")) {
            return map.get("msg").toString();
        }
        TOKEN = map.get("token").toString();
        // Each listed key is stored under the same name in preferences; every one must be in the
        // map, because each value goes through toString().
        String[] keys = {"token", "cv_name", "job_id", "username", "school", "major", "sex", "edu", "avatar"};
        for (String key : keys) {
            sharedPreUtil.saveToSharedSmall(key, map.get(key).toString());
        }
        // The flag is raised only after all fields are stored, so isLogin() never reports true
        // with half-saved data.
        saveLoginUp();
        return "success";
    }

    /**
     * 保存注册返回的token
     * @return 成功为 null，失败为要提示的信息
     */
    public Object saveUserRegister(String json) {
        Map<String, Object> map = new LoginJsonAnalytic().getDataRegister(json);
        if (map == null) {
            return "网络异常";
        }
        // Unlike saveUser, here a non-null "msg" means failure, and on success only the token is
        // kept.
        if (map.get("msg") != null) {
            return map.get("msg");
        }
        TOKEN = map.get("token").toString();
        sharedPreUtil.saveToSharedSmall("token", TOKEN);
        saveLoginUp();
        return null;
    }

    public void closeLoading() {
    }

    /**
     * 短信验证码倒计时，每秒在主线程回调一次，直到 "0"
     */
    public void getDownTime(final RegisterActivity.DownTimeInter inter) {
        // A no-argument Handler binds to the calling thread's Looper, so this must be called on a
        // thread that has one, normally the main thread.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            // Each call gets its own counter, so two calls run two independent countdowns. The
            // callback receives "60", "59", … "0": 61 calls over about 60 seconds, then posting
            // stops.
            int time = 60;

            @Override
            public void run() {
                inter.getDownTime(time + "");
                if (time > 0) {
                    time--;
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }

    /**
     * 登录或注册完成后回到请求登录的界面
     */
    public void goToJobDetail(Activity activity) {
        // Only applies the back transition; it does not finish the activity itself.
        activity_out(activity);
    }

    /**
     * overridePendingTransition only has an effect right after startActivity or finish.
     */
    public void activity_in(Activity activity) {
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void activity_in_alpha(Activity activity) {
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    public void activity_out(Activity activity) {
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public void setListViewDividerAndSelector(ListView listView) {
        // Zero divider height removes the gap between rows, and the transparent selector hides the
        // press highlight.
        listView.setDividerHeight(0);
        listView.setSelector(R.color.transparent);
    }

    /**
     * 列表项图片：先取缓存，否则下载，只设置到仍带有该 tag 的 view 上
     */
    public void getBitmapFromCache(final String url, final View rowView) {
        Bitmap bitmap = lruCache.getBitmapFromMemCache(url);
        if (bitmap != null) {
            setTaggedImage(rowView, url, bitmap);
            return;
        }
        // The download returns later, and by then the row may show another url. setTaggedImage
        // therefore looks the view up by tag instead of holding on to it.
        loadBitmap(url, new BitmapBack() {
            @Override
            public void back(Bitmap bitmap) {
                setTaggedImage(rowView, url, bitmap);
            }
        });
    }

    /**
     * 单个 ImageView 图片；anyTag 为 false 时只设置到 tag 仍为 url 的 view 上
     */
    public void getHeadBitmapFromCache(final String url, final ImageView imageView, final boolean anyTag) {
        Bitmap bitmap = lruCache.getBitmapFromMemCache(url);
        // A cached image is set directly without a tag check; anyTag only applies to downloaded
        // images.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        loadBitmap(url, new BitmapBack() {
            @Override
            public void back(Bitmap bitmap) {
                if (anyTag || url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    private void setTaggedImage(View rowView, String url, Bitmap bitmap) {
        // findViewWithTag searches rowView and its descendants for a view whose tag equals url. If
        // the row has been rebound to another url, nothing is set.
        View view = rowView.findViewWithTag(url);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        }
    }

    private interface BitmapBack {
        void back(Bitmap bitmap);
    }

    private void loadBitmap(final String url, final BitmapBack back) {
        // A null or empty url starts no request and the callback never runs, so the view keeps
        // whatever it showed.
        if (url == null || url.length() == 0) {
            return;
        }
        VolleyUtils.getInstance().volleyGetMethodToImage(url, new StringCallBack() {
            @Override
            public void getStringData(String string) {
            }

            @Override
            public void errorMsg(String string) {
            }

            @Override
            public void getBitmapData(Bitmap bitmap) {
                // Only non-null bitmaps are cached and delivered. The string and error callbacks
                // do nothing, so a failed download leaves the view unchanged.
                if (bitmap != null) {
                    lruCache.addBitmapToMemoryCache(url, bitmap);
                    back.back(bitmap);
                }
            }
        });
    }
}
