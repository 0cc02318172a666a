// Stand-in for com.perples.recosdk.RECOServiceConnectListener (the RECO beacon SDK, not served here).
package com.perples.recosdk;

public interface RECOServiceConnectListener {
	void onServiceConnect();

	void onServiceFail(RECOErrorCode errorCode);
}
