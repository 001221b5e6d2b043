/*
 * Lets the user pick a city from a grid of buttons built from a hot-city list fetched over the
 * network, and returns the chosen name to the calling screen. onCreate reads an optional "flag"
 * extra, wires the back button, then starts the request. The response is parsed and laid out three
 * buttons per row by show. A tapped button returns its text under "backMsg", together with the
 * same flag, and then finishes.
 */
package com.oblavan.fesco.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.jsonAnalytic.LocationJsonAnalytic;
import com.oblavan.fesco.net.volley.StringCallBack;
import com.oblavan.fesco.net.volley.VolleyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *    城市选择
 *    
 */
public class LocationActivity extends Activity{

	private LinearLayout back, locationLinear;
	private LocationJsonAnalytic locationJsonAnalytic;
	private AppContext appContext;
	private List list = new ArrayList();

	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location);
		appContext = (AppContext) getApplication();
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras returns null when the intent carries no extras, so getString throws; the catch
		// logs it and leaves flag null, and that null is sent back unchanged with the result.
		try {
			flag = bundle.getString("flag");
		} catch (Exception e) {
			Log.i("异常", "location无flag");
		}

		initView();
		initEvent();
		initData();
		
	}

	private void initView() {
		locationLinear = (LinearLayout) findViewById(R.id.location_linear);
		back = (LinearLayout) findViewById(R.id.back);
	}

	private void initEvent() {
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LocationActivity.this.finish();
			}
		});
	}
	
	/**
	 * Rounds the division up: 7 cities with divisor 3 gives 7/3 = 2 with remainder 1, so 3 rows; a
	 * divisor of zero throws ArithmeticException.
	 */
	int ceilDiv(int dividend, int divisor) {
		if (dividend % divisor == 0) {
			return dividend / divisor;
		} else {
			return dividend / divisor + 1;
		}
	}

	private void initData() {

		locationJsonAnalytic = new LocationJsonAnalytic();
		loadNet();

	}

	public void show(List list) {
		// 每行三个城市按钮，不足三个的位置隐藏
		int linearNum = this.ceilDiv(list.size(), 3);
		for (int i = 0; i < linearNum; i++) {
			LinearLayout tempLinear = this.createLocationLinear();
			locationLinear.addView(tempLinear);
			for (int j = 0; j < 3; j++) {
				LinearLayout linear2 = this.createLocationLinear2();
				this.getLayoutInflater();
				View view = LayoutInflater.from(this).inflate(R.layout.location_item, null);
				linear2.addView(view);
				tempLinear.addView(linear2);
				Button button = (Button) view.findViewById(R.id.location_item_button);
				// Indices run row by row: row 2, column 1 is 2*3+1 = 7. With 7 cities the third
				// row gets index 6 plus slots 7 and 8, which have no element.
				int itemIndex = i * 3 + j;
				// list.get past the end throws IndexOutOfBoundsException, and the catch hides that
				// button. INVISIBLE rather than GONE keeps the empty cell taking space, so the
				// buttons of a short last row stay under the columns above.
				try {
					button.setText(list.get(itemIndex).toString());
				} catch (Exception e) {
					button.setVisibility(View.INVISIBLE);
				}
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Log.i("asasd", "" + ((Button) v).getText());
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("backMsg", ((Button) v).getText().toString());
						bundle.putString("flag", flag);
						intent.putExtras(bundle);
						// Result code 0 is the same value as RESULT_CANCELED, so the caller has to
						// look for the backMsg extra to tell a pick from a plain back press.
						LocationActivity.this.setResult(0, intent);
						LocationActivity.this.finish();
					}
				});

			}
		}
	}

	/**
	 * A row spans the full screen width with a top margin of 20 raw pixels; its three cells are
	 * added in show.
	 */
	public LinearLayout createLocationLinear() {
		LinearLayout locationLinear = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppContext.screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = 20;
		locationLinear.setLayoutParams(params);
		return locationLinear;
	}
	
	public LinearLayout createLocationLinear2() {
		LinearLayout locationLinear = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 on each wrap-content cell splits the row's spare width equally among the three
		// cells, and the centre gravity places each button in the middle of its cell.
		params.weight = 1;
		locationLinear.setGravity(Gravity.CENTER);
		locationLinear.setLayoutParams(params);
		return locationLinear;
	}

	public void loadNet() {
		String url = AppContext.HOSTNAME_PORT + "/hot_city/token-" + AppContext.TOKEN;
		VolleyUtils.getInstance().volleyGetMethod(url, new StringCallBack() {
			@Override
			public void errorMsg(String errorString) {
			}

			@Override
			public void getBitmapData(Bitmap bitmap) {
			}

			public void getStringData(String resultString) {
				List list = locationJsonAnalytic.getList(resultString);
				// A null parse result is treated as a failure and shows a "network error" toast;
				// transport errors reach errorMsg, which does nothing, so the grid simply stays
				// empty.
				if (list != null) {
					show(list);
				} else {
					Toast.makeText(LocationActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}

		});

	}
	
	@Override
	public void finish() {
		super.finish();
		// Every exit, whether by the back button or by a city pick, passes through here after
		// super.finish.
		appContext.activity_out(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
