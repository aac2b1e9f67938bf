package com.beldetix.service;

interface ITataImService {
	void serverStart();
	void serverStop();
	void addAllImAccount();
	void accountLogin(String name, String passwd, int protocol);
	int sendImMessage(String message, String to, String sender);
	int toggleShowOffline();
	void forceStopService();
	void logOffIm();
	int addBuddy(String accountName, int type, String username, String alias, String group);
	int removeBuddy(String accountname, int type, String username);
	int authorizeAccount(String userName);
	int denyAccount(String userName);
	String getAccountDisplayName(String username, String protocol);
	int accountLogout(String name, int protocol);
	int changeStatus(int status);
	int changeImStatus(String userName, int type, int status);
	int setAccountAlias(String userName, String alias, int type);
	int setBuddyAlias(String accountName, int type, String userName, String alias);
	int setUserIcon(String accountName, int protocol, String fileName);
	int setUserSex(String accountname, int type, int sex);
	void getRemoteFriends();
}
