/*
 * Hosts the Cocos2d-x game in a landscape activity and passes each lifecycle, back, configuration,
 * activity-result and permission callback to the static SdkHelper. Its public methods (login, pay,
 * statistics and the SDK screens) do nothing but forward to SdkHelper. TalkingData is bound in
 * onCreate and told of each resume and pause. A bright-screen wake lock is held from creation
 * until the first pause, then taken again on each resume and released on each pause, so mWakeLock
 * is null exactly while no lock is held.
 */
package com.velrobex.android.L3K;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;

import com.velrobex.TalkingData;
import com.velrobex.sdk.SdkHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppMainActivity extends Cocos2dxActivity{
	/**
	 * Non-null only while the lock is held: onPause uses this to release at most once, and
	 * onResume to acquire only when nothing is held.
	 */
	PowerManager.WakeLock mWakeLock;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the sensor choose either landscape direction, never portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        
        TalkingData.bindActivity(this);
        
        SdkHelper.onCreate(this, savedInstanceState);
        
        PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held. The first
		// onResume after creation finds the field already set, so it does not take a second lock.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST"); 
		mWakeLock.acquire();
    }

    @Override
    protected void onResume() {
        super.onResume();

        TalkingData.onResume();	
        
        SdkHelper.onResume();
        
        if(mWakeLock == null)
        {
          //点亮屏幕
          PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
          mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "XYTEST"); 
          mWakeLock.acquire();
        }
    }
    
    protected void onPause() {
        super.onPause();
    
        TalkingData.onPause();
        
        SdkHelper.onPause();
        
        if(mWakeLock != null)
        {
          // Releasing and then nulling the field is what lets the next onResume acquire a fresh
          // lock.
          mWakeLock.release();
          mWakeLock = null;
        }
    }
    
    protected void onDestroy() {
        super.onDestroy();
        SdkHelper.onDestroy();
    }
    
    protected void onStart() {
    	super.onStart();
        SdkHelper.onStart();
    }
    
    protected void onStop() {
    	super.onStop();
     
        SdkHelper.onStop();
    }
    
    public void onBackPressed() {
        // Default back handling, such as finishing the activity, runs only when SdkHelper returns
        // false, meaning the SDK did not take the press.
        if (!SdkHelper.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SdkHelper.onConfigurationChanged(newConfig);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to SdkHelper; the Cocos2dxActivity superclass does not see them.
        SdkHelper.onActivityResult(requestCode, resultCode, data);
    }
    
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	SdkHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
    
    public void login() {
        SdkHelper.login();
    }

    public void pay(String orderInfo) {
    	SdkHelper.pay(orderInfo);
    }

    public void openCS() {
        SdkHelper.openCS();
    }

    public void bindAccount() {
        SdkHelper.bindAccount();
    }

    public void openProfile() {
        SdkHelper.openProfile();
    }

    public void openEvent() {
        SdkHelper.openEvent();
    }

    public void openEula() {
        SdkHelper.openEula();
    }
    
    public void logout() {
    	SdkHelper.logout();
    }
    
    public void loginStatistics(){
    	SdkHelper.loginStatistics();
    }
    
    /*
     * 创建角色统计
     * param	String roleInfo		JSON:
     * 										“gameRoleLevelStr”: 0,//玩家等级
	 *										“gameRoleID”: 0,//玩家ID
	 *										“gameRoleName”: "",//玩家名称
	 *										“serverIDStr”: 0,//服务器ID
	 *										“serverName”: "",//服务器名称
     */
    public void CreateRoleStatistics(String roleInfo){
    	SdkHelper.CreateRoleStatistics(roleInfo);
    }
    
    /*
     * 玩家升级统计
     * param	String roleInfo		JSON:
     * 										“gameRoleLevelStr”: 0,//玩家等级
	 *										“gameRoleID”: 0,//玩家ID
	 *										“gameRoleName”: "",//玩家名称
	 *										“serverIDStr”: 0,//服务器ID
	 *										“serverName”: "",//服务器名称
     */
    public void LevelUpStatistics(String roleInfo){
    	SdkHelper.LevelUpStatistics(roleInfo);
    }
    
    //更新记录
    public void UpdataStatistics(){
    	SdkHelper.UpdataStatistics();
    }



}
