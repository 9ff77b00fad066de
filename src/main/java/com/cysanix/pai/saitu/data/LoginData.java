package com.cysanix.pai.saitu.data;

/**
 * Name and password start null, not empty, unlike the other holders.
 */
public class LoginData {
	public String mUserName = null;
	public String mUserPwd = null;
	public int mLoginType = 0;
	public int mAutoFlag = 0;

	public void setUid (String uid){
		mUserName = uid;
	}
	public void setPwd (String pwd){
		mUserPwd = pwd;
	}
	/**
	 * setType sets the login type returned by getType; setFalg sets the auto flag.
	 */
	public void setType (int flag){mLoginType = flag;}
	//到时候需要分别讨论，什么标准停止自动登录，什么标准只能精短登录  如果需要
	public void setFalg (int tag){mAutoFlag = tag;}

	public String getUid () {
		return mUserName;
	}
	public String getPwd () {
		return mUserPwd;
	}
	public int getType (){return mLoginType;}
	//需要记得类型的地方，看看是类型高还是自动登录为重
	public int getAutoFlag(){return mAutoFlag;}
}
