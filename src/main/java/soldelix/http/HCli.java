/*
 * Wraps an AsyncHttpClient to send a GET request and route its outcome by API number. reqHTTP
 * stores the API number, a reference object and an operation code in fields, then sends a GET to
 * the URL given through setURL, or to "localhost" if setURL was never called. On a 200 response
 * the body and the stored values go to Datahandling.reqParsing, and on failure some screens'
 * progress dialogs are closed.
 */
package soldelix.http;

import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import soldelix.parserjson.ParserJson;

import net.pelrolix.fragment.GoodListFragment;
import net.pelrolix.fragment.MissionListFragment;
import net.pelrolix.fragment.PercentFragment;
import net.pelrolix.util.CLog;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class HCli {

	private final boolean DEBUG_FLAG = true;
	private final String DEBUG_TAG = getClass().getSimpleName();
	private final String NEW_LINE = "\n";
	
	private AsyncHttpClient mClient = null; 
	private String mURL;
	private RequestParams mParams = null;
	private StringEntity mEntity = null;
	private ParserJson mJson = null;
	
	private int mApinum = 0;
	TextView mRefView = null;
	Object mRefObj = null;
	
	private int reqOperation = 0;
	
	private String tTestStr = null;
	
	public HCli() {
		this.mClient = new AsyncHttpClient();
		this.mURL	= "localhost";
		
		mParams = new RequestParams();
	}
	
	/**
	 * reqHTTP dereferences mClient, so this instance cannot send requests after this call.
	 */
	public void clearHCLi(){
		mClient = null;
	}
	
	public void setRefObject(Object obj) {
		
		mRefObj = obj;
	}
	
	public Object getRefObject() {
		
		return mRefObj;

	}
	
	public void setReqOperation(int i) {
		
		reqOperation = i;
	}
	
	public int getReqOperation() {
		
		return reqOperation;
	}
	
	public void setApinum(int i) {
		mApinum = i;
	}
	
	public void setURL(String url){ 
		mURL = url; 
	}
	
	public void setParams() {

		mParams.put("type", "themeList");
		mParams.put("session", "1");
		mParams.put("last_index", "0");
		
	}
	
	public int getApinum() {
		return mApinum;
	}
	
	/**
	 * The callbacks read the API number, reference object and operation back through the getters,
	 * so they see whatever the latest reqHTTP call on this instance stored.
	 */
	public void reqHTTP(final int apinum, final Object obj, final int reqOperation) {
		
		setApinum(apinum);
		setRefObject(obj);
		setReqOperation(reqOperation);
		
		mClient.get(mURL, new AsyncHttpResponseHandler() {

			// For API numbers 100, 109 and 34, the stored reference object must be the matching
			// fragment type, or the cast throws ClassCastException.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				if (DEBUG_FLAG) {
							
						CLog.d("kcn", mApinum + ", " + reqOperation + " Request Fail!!! statusCode : " + statusCode);
				}
				
				// 진행 중 다이얼로그를 띄운 화면은 실패 시 닫아준다.
				if(getApinum() == 100) {
					((GoodListFragment)getRefObject()).stopProgressDialogShowing();
				} else if(getApinum() == 109) {
					((MissionListFragment)getRefObject()).stopProgressDialogShowing();
				} else if(getApinum() == 34) {
					((PercentFragment)getRefObject()).stopProgressDialogShowing();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (DEBUG_FLAG) {
						CLog.d("kcn", mApinum + ", " + reqOperation + " Request SUCCESS!!! statusCode : " + statusCode);
						CLog.v("kcn", mApinum + ", " + reqOperation + " Request SUCCESS!!! responseBody : " + new String(responseBody).trim());
						
						CLog.v("JH", "Success API Num : " + apinum);
				}
				
				// Other success codes, such as 204, are logged but never parsed.
				if(statusCode == 200) {
					
					Datahandling datahandling = new Datahandling();
					datahandling.reqParsing(responseBody, getApinum(), getRefObject(), getReqOperation());	
				}
				
			}
		});
		
	}	
}
