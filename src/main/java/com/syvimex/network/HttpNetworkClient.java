/*
 * Performs one network request synchronously over Apache HttpClient and hands a Response.Result
 * back to the request's own handler. The constructor builds one thread-safe connection manager for
 * HTTP/1.1, with 10-second connect and read limits and http/https schemes. doConnect checks
 * connectivity, builds a POST form body or a GET query string from the request's parameters,
 * executes it, and maps the HTTP status and the body's ret field to a result code. Failures on the
 * pingback-open and update-order paths loop once more as GET. Every other path breaks out and
 * delivers the result unless the request was interrupted.
 */
package com.syvimex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.syvimex.engine.controller.GameController;
import com.syvimex.utils.DebugLog;

public final class HttpNetworkClient extends NetworkClient
{
    /**
     * Both fields are created once in the constructor and reused by every doConnect call, so
     * connections are pooled across requests.
     */
    private HttpClient httpClient;
    private ClientConnectionManager connectionManager;
    
    public HttpNetworkClient()
    {
        HttpParams httpParams = new BasicHttpParams();
        
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        // This is only the default charset for bodies. The POST form entity below passes UTF-8
        // itself.
        HttpProtocolParams.setContentCharset(httpParams, "ISO-8859-1");
        // The body is sent at once, without waiting for a 100-continue reply.
        HttpProtocolParams.setUseExpectContinue(httpParams, false);
        HttpProtocolParams.setUserAgent(httpParams, "SyvimexSDK - Android - Version : 1.0.48");
        
        // Both values are milliseconds. 10 * 1000 gives a 10-second limit on opening the
        // connection and on each socket read.
        httpParams.setParameter(org.apache.http.params.CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
        httpParams.setParameter(org.apache.http.params.CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);
        
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        
        // The thread-safe manager lets several threads run doConnect on this one client at the
        // same time.
        connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        httpClient = new DefaultHttpClient(connectionManager, httpParams);
    }
    
    @Override
    protected final void doConnect(NetworkRequest request)
    {
        // Every path that breaks out of the loop below assigns this, and only the early returns
        // leave it null. The loop normally runs once. A continue from a catch repeats it after
        // switching the request to GET, and since the retry needs the method to be POST, there is
        // at most one retry.
        Response.Result result = null;
        
        // Check the Network Status
        while(true)
        {
            // Connectivity is checked again on each pass, so a retry fails fast with
            // NETWORK_NOT_AVAILABLE if the device has gone offline.
            ConnectivityManager connectivityManager = (ConnectivityManager) GameController.getInstance().getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isOnline = false;
            if(connectivityManager != null)
            {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                isOnline = networkInfo != null && networkInfo.isAvailable();
            }
            
            // if there is no network
            if(!isOnline)
            {
                result = new Response.Result(NetworkCode.NETWORK_NOT_AVAILABLE, null);
                break;
            }
            
            HttpUriRequest httpRequest = null;
            
            // Log
            DebugLog.info("NetworkClientHttpClientImpl", "---------------Send Http Request---------------");
            DebugLog.info("NetworkClientHttpClientImpl", "RequestURL : " + request.getRequestAddress());
            
            // Construct Http Request
            try
            {
                // Construct post request
                if(request.getRequestMethod() == "POST")
                {
                    // Each parameter becomes one form field, encoded as UTF-8 in the request body.
                    httpRequest = new HttpPost(request.getRequestAddress());
                    List<NameValuePair> postBody = new ArrayList<NameValuePair>();
                    for(Map.Entry<String, String> entry : request.getParamMap().entrySet())
                    {
                        postBody.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                    }
                    ((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(postBody, "UTF-8"));
                }
                // Construct Get Request
                else if(request.getRequestMethod() == "GET")
                {
                    StringBuilder urlBuilder = new StringBuilder();
                    urlBuilder.append(request.getRequestAddress());
                    urlBuilder.append("?");
                    for(Map.Entry<String, String> entry : request.getParamMap().entrySet())
                    {
                        // Values are URL-encoded and keys are appended as they are. For example,
                        // {k=x y} on address U gives "U?k=x+y&".
                        urlBuilder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
                    }
                    // This drops the trailing '&'. With no parameters it drops the '?' instead,
                    // leaving the bare address.
                    urlBuilder.deleteCharAt(urlBuilder.length() - 1);
                    httpRequest = new HttpGet(urlBuilder.toString());
                }
                // Others, throw exception
                else
                {
                    // The generic Exception handler below catches this, so an unknown method ends
                    // as UNKNOWN_HOST_ERROR instead of escaping doConnect.
                    throw new RuntimeException("Unknow Http Request Method : " + request.getRequestMethod());
                }
                
                //If the request is interrupted
                if(request.isInterrupted())
                {
                    // Returning here skips the delivery step at the end, so an interrupted request
                    // gets no callback at all.
                    return;
                }
                
                //Start sync http request
                HttpResponse httpResponse = httpClient.execute(httpRequest);
                
                //If there is no exception, it means reqeust have been sent to server
                //If the request is interrupted
                if(request.isInterrupted())
                {
                    // execute blocked until the response arrived. If the request was interrupted
                    // meanwhile, abort frees the connection without reading the body.
                    httpRequest.abort();
                    return;
                }
                
                // A null response is treated like an unreachable host.
                if(httpResponse != null)
                {
                    StatusLine statusLine = httpResponse.getStatusLine();
                    
                    int statusCode = statusLine.getStatusCode();
                    
                    if(statusCode == HttpStatus.SC_OK)// ok, server return http ok
                    {
                        //Got server's response string
                        String responseStr = EntityUtils.toString(httpResponse.getEntity());
                        
                        // stays the JSON error code unless the response parses
                        int retCode = NetworkCode.PARSE_JSON_ERROR;
                        JSONObject data = null;
                        
                        try
                        {
                            // the body may carry login tokens, so only its size is logged
                            DebugLog.info("NetworkClientHttpClientImpl", "Response length : " + responseStr.length());
                            
                            JSONObject jsonObject = new JSONObject(responseStr);
                            
                            // A missing or non-integer ret throws here, so retCode keeps
                            // PARSE_JSON_ERROR and data stays null.
                            retCode = jsonObject.getInt("ret");
                            
                            // The data object is optional. When it is absent or not an object this
                            // gives null, while retCode still carries the server's code.
                            data = jsonObject.optJSONObject("data");
                        }
                        catch (JSONException e)
                        {
                            String errorCode = "JSON Exception errorCode： 6";
                            String text = "Address ： " + request.getRequestAddress() + " & data : " + responseStr;
                            // A parse failure is also reported through the exception manager, with
                            // the request address and the raw body.
                            GameController.getInstance().exceptionManager.notifyThirdplatformErroeInfo(errorCode, text);
                            DebugLog.error(errorCode, text);
                        }
                        
                        result = new Response.Result(retCode, data);
                    }
                    else
                    {
                        DebugLog.info("NetworkClientHttpClientImpl", "Server return error code : " + statusCode);
                        // Any status other than 200 is not read. Aborting frees the connection,
                        // and the result is UNKNOWN_SERVER_ERROR, which SyvimexRequest treats as
                        // worth a retry.
                        httpRequest.abort();
                        
                        result = new Response.Result(NetworkCode.UNKNOWN_SERVER_ERROR, null);
                    }
                }
                else
                {
                    // This maps the missing response to UNKNOWN_HOST_ERROR, the same code used for
                    // protocol and I/O failures.
                    result = new Response.Result(NetworkCode.UNKNOWN_HOST_ERROR, null);
                }
            }
            catch(ConnectTimeoutException e) // ConnectTimeoutException, it mean request have't been sent
            {
                // ConnectTimeoutException extends InterruptedIOException, which extends
                // IOException. That is why this handler must come before the two broader ones to
                // be reached.
                DebugLog.info("NetworkClientHttpClientImpl", "---------------Request Timed Out---------------");
                
                // we give it another chance by use get method
                String requestAddress = request.getRequestAddress();
                // Only POSTs to these two paths are retried, and only once, because the method
                // becomes GET before the continue. UpdateOrderRequest's address matches the second
                // path.
                if(request.getRequestMethod() == "POST"
                        && (
                           requestAddress.contains("api/pingback/open")
                        || requestAddress.contains("api/pay/update_order")
                        ))
                {
                    DebugLog.debug("NetworkClientHttpClientImpl", "Retry by GET");
                    request.setRequestMethod("GET");
                    continue;
                }
                
                // A timeout on any other request, or on the GET retry itself, ends as
                // NETWORK_TIMED_OUT.
                result = new Response.Result(NetworkCode.NETWORK_TIMED_OUT, null);
            }
            catch(InterruptedIOException e) // if the thread was interrupted
            {
                // Socket read timeouts arrive here too, since SocketTimeoutException is an
                // InterruptedIOException. They get the same GET retry and the same
                // NETWORK_TIMED_OUT code.
                DebugLog.info("NetworkClientHttpClientImpl", "---------------Request Interrupted---------------");
                
                // we give it another chance by use get method
                String requestAddress = request.getRequestAddress();
                if(request.getRequestMethod() == "POST"
                        && (
                        requestAddress.contains("api/pingback/open")
                     || requestAddress.contains("api/pay/update_order")
                        ))
                {
                    DebugLog.debug("NetworkClientHttpClientImpl", "Retry by GET");
                    request.setRequestMethod("GET");
                    continue;
                }
                
                // This is the same outcome as a connect timeout, so callers cannot tell the two
                // apart.
                result = new Response.Result(NetworkCode.NETWORK_TIMED_OUT, null);
            }
            catch (ClientProtocolException e)// HTTP protocol error
            {
                // ClientProtocolException is an IOException, so it is caught here before the
                // general I/O case and is never retried by GET.
                DebugLog.info("NetworkClientHttpClientImpl", "---------------Request Failed---------------\r\n http execute throws ClientProtocolException");
                DebugLog.logException(e);
                
                result = new Response.Result(NetworkCode.UNKNOWN_HOST_ERROR, null);
            }
            catch(IOException e)// other I/O errors
            {
                DebugLog.info("NetworkClientHttpClientImpl", "---------------Request Failed---------------\r\n http execute throws IOException");
                DebugLog.logException(e);
                
                // we give it another chance by use get method
                String requestAddress = request.getRequestAddress();
                if(request.getRequestMethod() == "POST"
                        && (
                        requestAddress.contains("api/pingback/open")
                     || requestAddress.contains("api/pay/update_order")
                        ))
                {
                    DebugLog.debug("NetworkClientHttpClientImpl", "Retry by GET");
                    request.setRequestMethod("GET");
                    continue;
                }
                
                // Any other I/O failure that is not retried reports UNKNOWN_HOST_ERROR.
                result = new Response.Result(NetworkCode.UNKNOWN_HOST_ERROR, null);
            }
            catch (Exception e)// other errors
            {
                // This also receives the RuntimeException thrown above for an unknown request
                // method.
                DebugLog.info("NetworkClientHttpClientImpl", "---------------Request Failed---------------\r\n http execute throws Unknown Exception");
                DebugLog.logException(e);
                
                result = new Response.Result(NetworkCode.UNKNOWN_HOST_ERROR, null);
            }
            // Every handled outcome that did not continue reaches this break, which ends the loop.
            break;
        }
        
        // Send Response To the Caller
        if(request.getResponse() != null && !request.isInterrupted())
        {
            // Interruption is checked again because interrupt can be called from another thread
            // while the request ran. Without a handler the result is dropped.
            request.getResponse().onResponse(result);
        }
    }
}
