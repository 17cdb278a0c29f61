/*
 * Process-wide holder of the logged-in user, restored at startup from a private shared-preferences
 * file and written back on login. Other classes reach it by casting getApplication() and reading
 * the public user field.
 */
package com.me.app.global;

import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.me.app.model.User;
import com.mob.MobApplication;

public class MyApplication extends MobApplication{

	public User user;

	public SharedPreferences sharedPreferences = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
      	// The preferences must exist before initLoginParams reads them.
      	sharedPreferences = getSharedPreferences("app_share", MODE_PRIVATE);
      	JPushInterface.init(this);
		
        initLoginParams();
	}

	private void initLoginParams(){
		if(user == null){
			user = new User();
		}
		// With nothing stored, id becomes 0 and name, phone and token become null, so isLogin
		// reports false.
		user.setId(sharedPreferences.getLong(Constant.USERID_COOKIE, 0));
		user.setName(sharedPreferences.getString(Constant.USERNAME_COOKIE, null));
		user.setPhone(sharedPreferences.getString(Constant.PHONE_COOKIE, null));
		user.setToken(sharedPreferences.getString(Constant.TOKEN_COOKIE, null));
	}

	public void updateLoginParams(User user){
		this.user = user;
		//状态保存状态
		SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
		prefsPrivateEditor.putLong(Constant.USERID_COOKIE, user.getId());
		prefsPrivateEditor.putString(Constant.USERNAME_COOKIE, user.getName());
		prefsPrivateEditor.putString(Constant.PHONE_COOKIE, user.getPhone());
		prefsPrivateEditor.putString(Constant.TOKEN_COOKIE, user.getToken());
		// commit writes synchronously before returning.
		prefsPrivateEditor.commit();
	}

	public void clearLoginParams(){
		SharedPreferences.Editor prefsPrivateEditor = sharedPreferences.edit();
		// Clears every key in the app_share file, not only the login keys, and leaves user null.
		prefsPrivateEditor.clear();
		prefsPrivateEditor.commit();
		user = null;
	}
	
	public boolean isLogin(){
		if (user != null && user.getToken() != null) {
			return true;
		}
		return false;
	}
	
}
