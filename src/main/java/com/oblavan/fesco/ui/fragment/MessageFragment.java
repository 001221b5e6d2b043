/*
 * Shows the message tab in one of two states, chosen when the view is built. When logged out, it
 * hides the logged-in panel and wires the login and register buttons; when logged in, it shows
 * that panel and wires the delivery-record and recommended-job entries. One click listener serves
 * all four and opens the matching activity, then calls appContext.activity_in. Login state is read
 * only in onCreateView, so the tab switches state only when its view is recreated.
 */
package com.oblavan.fesco.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.oblavan.fesco.R;
import com.oblavan.fesco.app.AppContext;
import com.oblavan.fesco.ui.LoginActivity;
import com.oblavan.fesco.ui.RecommendJobActivity;
import com.oblavan.fesco.ui.RegisterActivity;
import com.oblavan.fesco.ui.SendRecordActivity;

/**
 * 消息页面：投递记录与推荐职位入口
 */
public class MessageFragment extends Fragment{
    private AppContext appContext;
    private LinearLayout sendRecordLinear,recommendLinear;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (AppContext) (getActivity().getApplication());
    }
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_frag,container,false);
        // In the logged-out branch sendRecordLinear and recommendLinear stay null, which is why
        // initView and initEvent run only in the other branch.
        if(!appContext.isLogin()){
            LinearLayout linear = (LinearLayout) view.findViewById(R.id.message_frag_yes_login);
            Button login = (Button) view.findViewById(R.id.login_button);
            Button register = (Button) view.findViewById(R.id.register_button);
            linear.setVisibility(View.GONE);
            login.setOnClickListener(clickListener);
            register.setOnClickListener(clickListener);
        }else {
            initView(view);
            initEvent();
            initData();
        }
        return view;
    }
    private void initView(View view){
        LinearLayout linear = (LinearLayout) view.findViewById(R.id.message_frag_yes_login);
        // The panel is made visible here, whatever visibility the layout gives it.
        linear.setVisibility(View.VISIBLE);
        sendRecordLinear = (LinearLayout) view.findViewById(R.id.message_sendrecord);
        recommendLinear = (LinearLayout) view.findViewById(R.id.message_recommend);
    }
    /**
     * Needs initView first, since it uses the two panels found there.
     */
    public void initEvent(){
        sendRecordLinear.setOnClickListener(clickListener);
        recommendLinear.setOnClickListener(clickListener);
    }
    public void initData(){

    }
    /**
     * Login and register get this listener only when logged out, and the two panels only when
     * logged in.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent i = null;
            switch (view.getId()){
                case R.id.login_button:
                    i = new Intent(getActivity(),LoginActivity.class);
                    startActivity(i);
                    appContext.activity_in(getActivity());
                    break;
                case R.id.register_button:
                    i = new Intent(getActivity(),RegisterActivity.class);
                    startActivity(i);
                    appContext.activity_in(getActivity());
                    break;
                case R.id.message_sendrecord:
                    i = new Intent(getActivity(),SendRecordActivity.class);
                    startActivity(i);
                    appContext.activity_in(getActivity());
                    break;
                case R.id.message_recommend:
                    i = new Intent(getActivity(),RecommendJobActivity.class);
                    startActivity(i);
                    appContext.activity_in(getActivity());
                    break;
            }

        }
    };
}
