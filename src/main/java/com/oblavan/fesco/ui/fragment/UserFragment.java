/*
 * Builds the profile tab: a header that shows either the signed-in user's name, sex icon and
 * avatar or a sign-in prompt, above a list of menu rows that open other screens. onCreate fetches
 * the AppContext first, because onCreateView then calls initView, initEvent and initData in that
 * order, and the last two depend on the found views and on that context. Login state and profile
 * values are read from appContext each time rather than kept in fields, so onResume repeats the
 * header refresh to pick up changes made on other screens. Rows that need an account send a
 * signed-out user to LoginActivity instead.
 */
package com.oblavan.fesco.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.ui.ApplySchoolAgency;
import com.oblavan.fesco.ui.CollectionActivity;
import com.oblavan.fesco.ui.FeedBackActivity;
import com.oblavan.fesco.ui.LoginActivity;
import com.oblavan.fesco.ui.ResumeActivity;
import com.oblavan.fesco.ui.SystemSetActivity;
import com.oblavan.fesco.ui.UserSetActivity;

public class UserFragment extends Fragment {

    private View view;
    private LinearLayout resumeLinear;
    private LinearLayout collectionLinear;
    private LinearLayout schoolAgencyLinear;
    private LinearLayout feedbackLinear;
    private LinearLayout systemSetupLinear;
    private ImageView userImage;
    private LinearLayout userSetUp;
    /**
     * yesLogin and noLogin are alternative headers; initData makes exactly one of them visible.
     */
    private RelativeLayout yesLogin;
    private LinearLayout noLogin;
    private TextView username, schoolText;
    private ImageView sexImage;
    /**
     * Set once in onCreate and read by the header refresh and by every click; it supplies
     * isLogin(), the sharedPreUtil profile store and the avatar loader.
     */
    private AppContext appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application class to be AppContext; doing it here works because
        // onCreate runs before onCreateView, whose helpers use this field.
        appContext = (AppContext) getActivity().getApplication();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        View view = inflater.inflate(R.layout.user_frag, container, false);
        initView(view);
        // Must follow initView, since it registers listeners on the views that call assigns.
        initEvent();
        initData();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0 is handled: with RESULT_OK the string extra "result" is shown as a
        // short toast, and other codes and results are ignored.
        switch( requestCode ) {
            case 0:
                if(resultCode==Activity.RESULT_OK){
                    Bundle bundle = data.getExtras();
                    Toast.makeText(getActivity(), bundle.getString("result"), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void initView(View view) {
        userImage = (ImageView) view.findViewById(R.id.user_frag_image);
        resumeLinear = (LinearLayout) view.findViewById(R.id.user_resume);
        schoolAgencyLinear = (LinearLayout) view.findViewById(R.id.user_school_agency);
        collectionLinear = (LinearLayout) view.findViewById(R.id.user_collection);
        feedbackLinear = (LinearLayout) view.findViewById(R.id.user_feedback);
        systemSetupLinear = (LinearLayout) view.findViewById(R.id.user_setup);
        userSetUp = (LinearLayout) view.findViewById(R.id.user_user_setup);
        yesLogin = (RelativeLayout) view.findViewById(R.id.user_header_yes_login);
        noLogin = (LinearLayout) view.findViewById(R.id.user_header_no_login);
        username = (TextView) view.findViewById(R.id.user_frag_username);
        sexImage = (ImageView) view.findViewById(R.id.user_frag_sex);
        schoolText = (TextView) view.findViewById(R.id.user_frag_school);
    }

    public void initEvent() {
        // Every row shares one listener that dispatches on view id; the signed-in header gets no
        // listener, so only the signed-out header reacts to taps.
        resumeLinear.setOnClickListener(buttonListener);
        collectionLinear.setOnClickListener(buttonListener);
        schoolAgencyLinear.setOnClickListener(buttonListener);
        feedbackLinear.setOnClickListener(buttonListener);
        systemSetupLinear.setOnClickListener(buttonListener);
        userSetUp.setOnClickListener(buttonListener);
        noLogin.setOnClickListener(buttonListener);
    }

    public void initData() {
        if (appContext.isLogin()) {
            yesLogin.setVisibility(View.VISIBLE);
            noLogin.setVisibility(View.GONE);
            username.setText(appContext.sharedPreUtil.getValByKeyFromShared("username"));
            // getValByKeyFromShared returns an empty string for a missing key, so equals is never
            // called on null; a value matching neither option hides the icon.
            if (appContext.sharedPreUtil.getValByKeyFromShared("sex").equals("男")) {
                sexImage.setImageResource(R.drawable.nan);
            } else if (appContext.sharedPreUtil.getValByKeyFromShared("sex").equals("女")) {
                sexImage.setImageResource(R.drawable.nv);
            } else {
                sexImage.setVisibility(View.GONE);
            }
            String imageUrl = appContext.sharedPreUtil.getValByKeyFromShared("avatar");
            if (imageUrl != null && imageUrl.length() != 0) {
                // The URL is attached as the view's tag before getHeadBitmapFromCache is given
                // both the URL and the view.
                userImage.setTag(imageUrl);
                appContext.getHeadBitmapFromCache(imageUrl, userImage, false);
            } else {
                // An empty avatar value, which is also what a missing key yields, falls back to
                // the bundled default image.
                userImage.setImageDrawable(getResources().getDrawable(R.drawable.morentouxiang));
            }
        } else {
            yesLogin.setVisibility(View.GONE);
            noLogin.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Resume, collection, user setup and system setup check isLogin() first and route to
            // login when signed out; school agency and feedback open for anyone. Each launch is
            // followed by appContext.activity_in with the host activity.
            switch (view.getId()) {
                case R.id.user_user_setup:
                    if (!appContext.isLogin()) {
                        goToLogin();
                    } else {
                        Intent intent = new Intent(getActivity(), UserSetActivity.class);
                        startActivity(intent);
                        appContext.activity_in(getActivity());
                    }
                    break;
                case R.id.user_header_no_login:
                    goToLogin();
                    break;
                case R.id.user_resume:
                    if (!appContext.isLogin()) {
                        goToLogin();
                    } else {
                        Intent intent = new Intent(getActivity(), ResumeActivity.class);
                        startActivity(intent);
                        appContext.activity_in(getActivity());
                    }
                    break;
                case R.id.user_school_agency:
                    // Declared at switch scope, so the name intent is taken for the cases below
                    // it, which use intent1 to intent3 instead; the earlier intents live inside
                    // else blocks.
                    Intent intent = new Intent(getActivity(), ApplySchoolAgency.class);
                    startActivity(intent);
                    appContext.activity_in(getActivity());
                    break;
                case R.id.user_collection:
                    if (!appContext.isLogin()) {
                        goToLogin();
                    } else {
                        Intent intent1 = new Intent(getActivity(), CollectionActivity.class);
                        startActivity(intent1);
                        appContext.activity_in(getActivity());
                    }
                    break;
                case R.id.user_feedback:
                    Intent intent2 = new Intent(getActivity(), FeedBackActivity.class);
                    startActivity(intent2);
                    appContext.activity_in(getActivity());
                    break;
                case R.id.user_setup:
                    if (!appContext.isLogin()) {
                        goToLogin();
                    } else {
                        Intent intent3 = new Intent(getActivity(), SystemSetActivity.class);
                        startActivity(intent3);
                        appContext.activity_in(getActivity());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Started without a request code, so no result comes back here; a completed login is noticed
     * when onResume re-reads isLogin().
     */
    public void goToLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        appContext.activity_in(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the logged-in branch is refreshed (a login made from another screen shows the
        // logged-in header here), and a sex value outside the two expected ones leaves the
        // previous icon as it was rather than hiding it.
        if (appContext.isLogin()) {
            yesLogin.setVisibility(View.VISIBLE);
            noLogin.setVisibility(View.GONE);
            username.setText(appContext.sharedPreUtil.getValByKeyFromShared("username"));
            if (appContext.sharedPreUtil.getValByKeyFromShared("sex").equals("男")) {
                sexImage.setImageResource(R.drawable.nan);
                // Visibility is set again because initData hides the icon when the stored value
                // matched neither option.
                sexImage.setVisibility(View.VISIBLE);
            } else if (appContext.sharedPreUtil.getValByKeyFromShared("sex").equals("女")) {
                sexImage.setImageResource(R.drawable.nv);
                sexImage.setVisibility(View.VISIBLE);
            }
            String imageUrl = appContext.sharedPreUtil.getValByKeyFromShared("avatar");
            if (imageUrl != null && imageUrl.length() != 0) {
                userImage.setTag(imageUrl);
                appContext.getHeadBitmapFromCache(imageUrl, userImage, false);
            } else {
                userImage.setImageDrawable(getResources().getDrawable(R.drawable.morentouxiang));
            }
        }
    }
}
