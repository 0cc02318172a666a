/*
 * Sends a parameter list to a URL over HTTP and returns the response body as a String, or null
 * when the request throws one of the caught exceptions. request picks GET or POST from
 * PelrolixConfig.mMethodType. requestGet puts the UTF-8 encoded parameters in the query string,
 * and requestPost sends them as a form body with 10-second limits. Both pass the response to the
 * shared responseHandler field, which callers set before any request, and each call builds its own
 * DefaultHttpClient.
 */
package soldelix.apiclass;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import net.pelrolix.util.CLog;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HTTP_Network {

    /**
     * Only written into the error log lines, so a failure can be traced back to the caller that
     * set it.
     */
    public int nAPI;
    public ArrayList<Object> mObjList;

    /**
     * Turns each response into the String that the request methods return; neither constructor
     * sets it.
     */
    public ResponseHandler<String> responseHandler;

    public HTTP_Network(){
        nAPI = 0;
    }

    public HTTP_Network(int type){
        nAPI = type;
    }

    public String request(String url, List<? extends NameValuePair> params) {

        // mMethodType is a final POST in PelrolixConfig, so this path reaches requestPost; the
        // trailing null is returned only if neither branch matches.
        if(PelrolixConfig.mMethodType == PelrolixConfig.MethodType.GET)
            return requestGet(url, params);
        else if(PelrolixConfig.mMethodType == PelrolixConfig.MethodType.POST)
            return requestPost(url, params);

        return null;
    }


    public String requestGet(String url, List<? extends NameValuePair> params) {

        HttpClient client = new DefaultHttpClient();

        try {
            // For params a=1 and b="x y" this yields a=1&b=x+y, so the URI becomes url?a=1&b=x+y;
            // the url passed in must not already carry a query.
            String paramString = URLEncodedUtils.format(params, "UTF-8");
            URI uri = new URI(url+"?"+paramString);
            CLog.d("kcn", "Http_Network.requestGet() uri=" + URLDecoder.decode(uri.toString(), "euc-kr"));
            HttpGet httpGet = new HttpGet(uri);
            return client.execute(httpGet, responseHandler);

        } catch (ClientProtocolException e) {
            CLog.e("kcn", "ClientProtocolException   : nAPI:" + nAPI + ", " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            CLog.e("kcn", "ConnectTimeoutException   : nAPI:" + nAPI + ", " + e.getMessage());
            e.printStackTrace();
        } catch (URISyntaxException e) {
            CLog.e("kcn", "IOException   : nAPI:" + nAPI + ", " + e.getMessage());
            e.printStackTrace();
        }
        return null;

    }

    public String requestPost(String url, List<? extends NameValuePair> params) {
            HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httppost = new HttpPost(url);
            UrlEncodedFormEntity results = new UrlEncodedFormEntity(params, "UTF-8");
            httppost.setEntity(results);

            //설정
            httpclient.getParams().setParameter("http.protocol.expect-continue", false);
            // Both limits are in milliseconds: 10 s to connect and 10 s of socket silence while
            // reading. They apply only to this newly built client.
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);

            //보내고 결과 받기
            return httpclient.execute(httppost, responseHandler);
        } catch (ClientProtocolException e) {
            CLog.e("kcn", "ClientProtocolException   : nAPI:" + nAPI + ", " + e.getMessage());
            e.printStackTrace();

        } catch (ConnectTimeoutException e){
            // ConnectTimeoutException extends IOException, so this narrower catch must stay above
            // the IOException one; this branch does not print a stack trace.
            CLog.e("kcn", "ConnectTimeoutException   : nAPI:" + nAPI + ", " + e.getMessage());
        } catch (IOException e) {
            CLog.e("kcn", "IOException   : nAPI:" + nAPI + ", " + e.getMessage());
            e.printStackTrace();
        }
        return null;


    }
}
