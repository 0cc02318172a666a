// Stand-in for com.perples.recosdk.RECOErrorCode (the RECO beacon SDK, not served here).
package com.perples.recosdk;

public enum RECOErrorCode {
	SERVICE_NOT_CONNECTED,
	BLUETOOTH_NOT_ENABLED,
	UNKNOWN
}
