package com.beldetix.service;

import com.beldetix.models.AccountInfo;

interface ITataSipService {
	void reAddAllAccounts();
	void logOffSip();
	AccountInfo getAccountInfo(int accId);
	void makeCall(String number, int accId);
}
