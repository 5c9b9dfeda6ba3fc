/*
 * Shows a scale-in welcome image, then reveals a login form prefilled from saved access settings,
 * and opens MainActivity once a server request returns without error. onCreate starts the
 * animation, and its end listener waits two seconds on the shared main-thread handler before
 * swapping the image for the form and possibly logging in at once. The submit button checks the
 * fields, stores them with the two checkbox flags through AccessUtils, and calls performLogin.
 * performLogin runs the request on a worker thread and posts the screen switch back to the
 * handler. Cancel and the back key both go through a confirm dialog before finishing.
 */
package com.prinerel.mes.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinerel.mes.R;
import com.prinerel.mes.common.net.ServiceClient;
import com.prinerel.mes.common.preferences.access.AccessBean;
import com.prinerel.mes.common.preferences.access.AccessUtils;
import com.prinerel.uilib.widget.dialog.SimpleDialog;

/**
 * <br>
 * 功能简述: 用户登录Activity <br>
 * 功能详述: 带有动画效果的用户登录界面 <br>
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private View loginLayout;
	private ImageView img;
	/**
	 * Created in the constructor, so it is bound to the thread that builds the activity, the main
	 * thread. The delayed reveal, the submit work and the switch to MainActivity all run through
	 * it.
	 */
	private Handler handler;
	private EditText usernameEditText;
	private EditText passwordEditText;
	private Button submitBtn;
	private Button cancelBtn;
	private CheckBox rememberPasswordCheckbox;
	private CheckBox autoLoginCheckbox;
	private TextView rememberPasswordCheckboxTag;
	private TextView autoLoginCheckboxTag;
	/**
	 * Public spinner dialog built in onCreate; shown on submit and dismissed at the end of the
	 * same posted runnable.
	 */
	public ProgressDialog progress;
	
	public LoginActivity()
	{
		handler = new Handler();
	}
	
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        
        img = (ImageView)findViewById(R.id.welcome_img);
        loginLayout = findViewById(R.id.login_layout);
        submitBtn = (Button)findViewById(R.id.login_submit_btn);
        cancelBtn = (Button)findViewById(R.id.login_cancel_btn);
        
        progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage("登录中...");
        
		usernameEditText = (EditText) findViewById(R.id.login_username_edittext);
		passwordEditText = (EditText) findViewById(R.id.login_password_edittext);
		rememberPasswordCheckbox = (CheckBox) findViewById(R.id.login_rememberpassword_checkbox);
		autoLoginCheckbox = (CheckBox) findViewById(R.id.login_autologin_checkbox);
		rememberPasswordCheckboxTag = (TextView) findViewById(R.id.login_rememberpassword_checkbox_tag);
		autoLoginCheckboxTag = (TextView) findViewById(R.id.login_autologin_checkbox_tag);
		
		rememberPasswordCheckboxTag.setOnClickListener(this);
		autoLoginCheckboxTag.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
        //启动动画
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Scales from zero to full size about the image centre over 1200 ms; with the 2000 ms
        // delay below, the form appears roughly 3.2 s after onCreate.
        animation.setDuration(1200);
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
            }
            public void onAnimationRepeat(Animation animation)
            {
            }
            public void onAnimationEnd(Animation animation)
            {
            	handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						//动画结束后延时2s, 显示登录
						loginLayout.setVisibility(View.VISIBLE);  
			            img.setVisibility(View.INVISIBLE);
			            
			            // A null bean leaves the form empty with both boxes unchecked. Otherwise
			            // the saved password is filled in first and cleared below only when
			            // neither flag is set.
			            AccessBean ab = AccessUtils.loadBean(LoginActivity.this);
			            if (ab != null)
			            {
				            usernameEditText.setText(ab.getUsername());
				            passwordEditText.setText(ab.getPassword());
				            
				            if (ab.isRememberPassword())
				            {
				            	rememberPasswordCheckbox.setChecked(true);
				            }
				            
				            if (ab.isAutoLogin())
				            {
				            	autoLoginCheckbox.setChecked(true);
				            	// Auto-login starts the request directly, without showing the
				            	// progress dialog.
				            	performLogin();
				            }
				            else if (!ab.isRememberPassword())
				            {
				            	// Without auto-login or remember-password the password is kept only
				            	// for this run, so it is wiped from the field here.
				            	passwordEditText.setText("");
				            }
			            }
					}
            	}, 2000);
            }
        });
        img.startAnimation(animation);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.login_rememberpassword_checkbox_tag:
			{
				// Tapping the text label flips its checkbox, so the label acts as part of the box.
				rememberPasswordCheckbox.setChecked(!rememberPasswordCheckbox.isChecked() ? true : false);
				break;
			}
			case R.id.login_autologin_checkbox_tag:
			{
				autoLoginCheckbox.setChecked(!autoLoginCheckbox.isChecked() ? true : false);
				break;
			}
			case R.id.login_submit_btn:
			{
				// The posted runnable runs on this same main thread and dismisses the dialog at
				// its end. So the spinner covers only the checks and the start of performLogin's
				// thread, not the network request itself.
				progress.show();
				
				handler.post(new Runnable() {
				@Override
				public void run() {
					
					String username = usernameEditText.getText().toString();
					String password = passwordEditText.getText().toString();
					
					// Emptiness is tested on trimmed text, but the untrimmed strings are what get
					// saved. For example, a username of two spaces is rejected, while " bob " is
					// stored with its spaces.
					if ("".equals(username.trim()) || "".equals(password.trim()))
					{
						AlertDialog.Builder ab = new AlertDialog.Builder(LoginActivity.this);
						ab.setNeutralButton("确定", null);
						ab.setMessage("用户名或密码不能为空");
						ab.show();
					}
					else
					{
						// The bean carries the typed password whatever the remember box says; the
						// two flags are what onCreate reads back to decide whether to keep the
						// field and whether to log in at once.
						AccessBean ab = new AccessBean();
						ab.setUsername(username);
						ab.setPassword(password);
						
						if (rememberPasswordCheckbox.isChecked())
						{
							ab.setRememberPassword(true);
						}
						else{
							ab.setRememberPassword(false);
						}
						if (autoLoginCheckbox.isChecked())
						{
							ab.setAutoLogin(true);
						}
						else{
							ab.setAutoLogin(false);
						}
						// Written before the request, so the settings are saved even if the login
						// then fails.
						AccessUtils.writeBean(LoginActivity.this, ab);
						
						LoginActivity.this.performLogin();
					}
		            progress.dismiss();
				}});
				break;
			}
			case R.id.login_cancel_btn:
			{
				exit();
				break;
			}
			default:
				break;
		}
	}
	@Override
	public void onBackPressed() {
		exit();
	}
	
	/**
	 * <br>功能简述: 退出 <br>
	 */
	private void exit()
	{
		// Both the cancel button and the back key land here; only the positive button finishes the
		// activity.
		SimpleDialog dialog = new SimpleDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("是否要关闭？");
		dialog.setPositiveButton("是", new SimpleDialog.OnButtonClickListener(){
			@Override
			public void onClick(SimpleDialog dialog) {
				LoginActivity.this.finish();
			}}
		);
		dialog.setNegativeButton("否", null);
		dialog.show();
	}

	/**
	 * The request runs on the new thread; only the switch to MainActivity is posted back to the
	 * handler. A failed request stays on the login form with ServiceClient's message.
	 */
	private void performLogin()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					// Only a normal return counts as success, and whatever requestData yields is
					// not read. Any exception ends the thread and leaves the login form on screen.
					ServiceClient client = new ServiceClient(LoginActivity.this);
					client.requestData("1234567890");
				}
				catch(Exception e)
				{
					return;
				}
				// startActivity and finish must run on the main thread, hence the post back
				// through the handler made in the constructor.
				LoginActivity.this.handler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					LoginActivity.this.startActivity(intent);
					LoginActivity.this.finish();
				}});
			}
		}.start();
	}
}
