/*
 * Wraps the shop server's HTTP API for the app: each public request method builds a form or
 * multipart body and sends it to one fixed endpoint. Most calls are queued on a per-instance pool
 * of five worker threads. Text replies and decoded bitmaps come back through the Handler to
 * whichever single listener was last registered, tagged with the caller's request flag. Text
 * requests share one lazily built, pooled static client, while image downloads and postUP each use
 * a throwaway client. Only postUP runs on the caller's thread and returns its result directly.
 */
package com.lorleto.zhongtai.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorleto.zhongtai.tools.AccountUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequest {
    private static final String TAG = "HttpRequest";
    /**
     * Both roots hold the same address, so the WEB_ROOT and WEB_Produce_ROOT split only matters
     * once one of them is changed; every endpoint below is built by plain string concatenation, so
     * each root must keep its trailing slash.
     */
    public static final String WEB_Produce_ROOT ="https://www.shop-server.example/";
    public static final String WEB_ROOT ="https://www.shop-server.example/";
    public static final String URL_USERINFORMATION = WEB_ROOT + "shops/getUserInfo"; // 用户信息
    public static final String URL_CHANGE_HEAD_IMAGE = WEB_ROOT + "shops/editHeadImage"; // 修改个人头像
    /**
     * Unlike the other endpoints, this and the next constant end with a slash and are public, so
     * they act as path prefixes rather than complete request URLs.
     */
    public static final String URL_GET_HEAD_IMAGE = WEB_Produce_ROOT + "atlas/statics/headImg/"; // 获取个人头像
    public static final String URL_GET_SHIMAGE_CODE = WEB_Produce_ROOT + "statics/shopImg/"; // 获取店铺图片
    private static final String URL_SUBMIT = WEB_ROOT + "shops/saveRecommendCars";//提交推荐
    private static final String URL_GET_AUTH_CODE = WEB_ROOT + "shops/getCheckCode"; // 获取验证码
    private static final String URL_REGISTE = WEB_ROOT + "shops/login"; // 注册
    private static final String URL_PAYRESULT = WEB_ROOT + "shops/getPayResult";//轮询获取支付结果
    private static final String URL_RECOMMENDEDRECORD = WEB_Produce_ROOT + "shops/getRecommendCars";//推荐记录
    private static final String URL_COLLECTIONRESULT = WEB_Produce_ROOT + "shops/saveTradeResult";//收款成功或者关闭订单
    private static final String URL_BILLMANAGEMENT = WEB_Produce_ROOT + "shops/getBillPage";//账单管理
    private static final String URL_BILLINGDETAILS = WEB_Produce_ROOT + "shops/getBillDetail";//账单详情
    private static final String URL_BILL = WEB_ROOT + "shops/createBill";//创建账单
    private static final String URL_PERSONALCENTERDATA = WEB_Produce_ROOT + "shops/getRechargeAndConsumeCounts";//个人中心信息
    private static final String URL_EXITSIGN = WEB_Produce_ROOT + "shops/logout";//退出
	/**
	 * Public, static and mutable, so any change is seen by every instance; passing
	 * String.valueOf(OneTimeDataSizeForOnePage) as a size argument sends size=20 in the form body.
	 */
	public static int OneTimeDataSizeForOnePage = 20; // 分页，一次获取数据量

    /**
     * One listener per HttpRequest instance receives every text reply, so requestFlag is the only
     * way to tell which call a reply belongs to.
     */
    public interface OnHttpResponseListener{
        /**
         * @param statusCode http相应码
         * @param requestFlag 项目相应码，在调用请求时赋值，相应时对应返回
         * @param result json结果，一般不用关心是否返回大于0
         * @param object 参数
         */
        public void response(int statusCode, int requestFlag,String result,Object object);
    }
    /**
     * Called only when an image was downloaded and decoded, and its statusCode argument is always
     * 0.
     */
    public interface OnBitmapHttpResponseListener{
        /**
         * @param statusCode http相应码
         * @param requestFlag 项目相应码，在调用请求时赋值，相应时对应返回
         * @param bit bitmap结果，一般不用关心是否返回大于0
         */
        public void response(int statusCode, int requestFlag,Bitmap bit);
    }

    /**
     * Only OK is compared against in this class, in the text request path; the image path compares
     * with a literal 200 instead.
     */
    public static class HttpCode {
        /**
         * OK: 200
         * NOT_FOUND: 404
         * REQUEST_TIMEOUT: 408
         * UNAUTHORIZED: 401
         * INTERNAL_SERVER_ERROR: 500
         * BAD_GATEWAY: 502
         * SERVICE_UNAVAILABLE: 503
         * GATEWAY_TIMEOUT: 504
         */
        public static final int OK = 200;
        public static final int NOT_FOUND = 404;
        public static final int REQUEST_TIMEOUT = 408;
        public static final int UNAUTHORIZED = 401;
        public static final int INTERNAL_SERVER_ERROR = 500;
        public static final int BAD_GATEWAY = 502;
        public static final int SERVICE_UNAVAILABLE = 503;
        public static final int GATEWAY_TIMEOUT = 504;
    }
    /**
     * These two values are applied to the shared client's parameters, but getHttpClient later sets
     * both timeouts on the same client to 6000 ms.
     */
    private static final int SO_TIMEOUT = 10000;//数据包等待超时
    private static final int CONNECTION_TIMEOUT = 50000; //连接超时

    /**
     * Replaced, not added to, by the setter, so a second screen registering on the same instance
     * takes over all later replies.
     */
    OnHttpResponseListener httpResponseListener;
    OnBitmapHttpResponseListener bitMaphttpResponseListener;
    /**
     * Static, so every HttpRequest instance in the process reuses the one client that
     * getHttpClient builds on first use.
     */
    static HttpClient mHttpClient = null;
    /**
     * With five threads, a sixth request submitted while five are still running waits in the
     * executor's queue until a thread is free.
     */
    private int threadNumInPool = 5; // 线程池中线程数量
    private ExecutorService executorService = Executors.newFixedThreadPool(threadNumInPool);
    /**
     * A Handler made with no Looper argument is bound to the Looper of the thread that constructs
     * this object, so listeners run on that thread; building an instance on a thread without a
     * Looper throws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message code 9 is produced only by sendResult; arg1 carries the HTTP status (0 when
            // an exception occurred) and arg2 carries the caller's request flag.
            if(msg.what == 9){
                // sendResult never sets msg.obj, so the listener's object argument arrives as null
                // on this path.
                String data = msg.getData().getString("result"); // 请求失败时为null
                Log.d("handleMessage", "" + data);
                if (httpResponseListener != null) {
                    httpResponseListener.response(msg.arg1, msg.arg2,data,msg.obj);
                }
            }
            else if(msg.what == 10){
                // Message code 10 is produced only by the image tasks, and they post only non-null
                // bitmaps.
                Bitmap bitmap = (Bitmap)msg.obj;
                if (bitMaphttpResponseListener != null) {
                    bitMaphttpResponseListener.response(0, msg.arg2,bitmap);
                }
                if(bitmap != null && bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                System.gc();
            }
        }
    };

    /**
     * Posts the phone number as the mobile field to the check-code endpoint; the reply reaches the
     * text listener under flag what.
     */
    public void getAuthCode(String phone,int what,String role){
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("mobile",phone));
        getHttpRequestTask(what, URL_GET_AUTH_CODE, valuePairs);
    }

    /**
     * Sends the phone number and the received check code to the login endpoint; the parsed reply
     * is left to the listener.
     */
    public void register(String phone,String auth,int what){
        List<NameValuePair> listValuePairs = new ArrayList<NameValuePair>();
        listValuePairs.add(new BasicNameValuePair("mobile",phone)); // 手机号码
        listValuePairs.add(new BasicNameValuePair("checkCode",auth)); // 验证码
        getHttpRequestTask(what, URL_REGISTE, listValuePairs);
    }
    /**
     * Downloads the image at path with a GET and hands the decoded bitmap to the bitmap listener
     * under flag what.
     */
    public void searchPersonheadImage(Context mContext,String path,int what){
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        getHttpRequestBitmapTask(what, path, valuePairs);

    }
    /**
     * With two arguments, Java picks the fixed-arity overload of getHttpRequestBitmapTask before
     * it considers the varargs one.
     */
    public void inforImage(int what,String url){
        getHttpRequestBitmapTask(what, url);

    }
    /**
     * Blocks the calling thread for the whole upload, so it must not run on the main thread. It
     * builds its own client and shuts it down in the finally block, and returns the body as a
     * string only on status 200, otherwise null; IO and protocol errors propagate to the caller.
     */
    public String postUP(File file,String path, HashMap<String, String> map) throws ClientProtocolException,IOException{
        String result = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost post = new HttpPost(path);
        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        // A null file sends only the text fields; otherwise the file goes in the part named file.
        if(file!=null){
            FileBody fileBody = new FileBody(file);
            multipartEntity.addPart("file", fileBody);
        }

        // map must be non-null; each entry becomes its own text/plain UTF-8 part, with the key as
        // the part name.
        Set<String> set = map.keySet();
        for (String key : set) {
            StringBody sbody = new StringBody(map.get(key),"text/plain", Charset.forName("UTF-8"));
            multipartEntity.addPart(key, sbody);
        }
        post.setEntity(multipartEntity);

        try {
            // 发送请求
            HttpResponse httpResponse = httpclient.execute(post);

            // 获取响应输入流
            if(HttpStatus.SC_OK==httpResponse.getStatusLine().getStatusCode()){
                HttpEntity entity = httpResponse.getEntity();
                if (multipartEntity != null) {
                    System.out.println(multipartEntity.getContentLength());
                    result = EntityUtils.toString(entity);
                }
            }
        } finally {
            // Shutting down in finally releases this one-off client's connections whether execute
            // succeeds, returns an error status or throws.
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Must be set before a reply arrives; a reply handled while no listener is set is only logged.
     */
    public void setHttpResponseListener(OnHttpResponseListener httpResponseListener) {
        this.httpResponseListener = httpResponseListener;
    }
    public void setbitmapHttpResponseListener(OnBitmapHttpResponseListener bitMaphttpResponseListener) {
        this.bitMaphttpResponseListener = bitMaphttpResponseListener;
    }

    /**
     * Synchronized so that two pool threads racing on the first request cannot each build a
     * client; after that it returns the cached instance.
     */
    private static synchronized HttpClient getHttpClient() {
        if (mHttpClient != null) {
            return mHttpClient;
        }
        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8"); // 设置编码
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1); // 使用HTTP/1.1协议
        HttpProtocolParams.setUseExpectContinue(httpParams, false); //不使用Expect: 100-Continue握手
        // This value is the wait for a free connection from the pool (2000 ms), separate from the
        // connect and read timeouts.
        ConnManagerParams.setTimeout(httpParams, 2000); // 设置获取连接超时时间
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT); // 设置连接超时
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT); // 设置传输超时时间
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The thread-safe manager is what allows the five pool threads to run requests on the same
        // client at once.
        ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry); // 使用线程安全管理
        mHttpClient = new DefaultHttpClient(clientConnectionManager, httpParams);
        // These calls run after construction and set both the connect and read timeout on the
        // client's parameters to 6000 ms.
        mHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 6000);
        mHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 6000);
        return mHttpClient;
    }

    /**
     * Returns at once after queuing the work; the synchronized modifier only serializes the
     * submission, not the network calls themselves.
     */
    private synchronized void getHttpRequestTask(final int what, final String url, final List<NameValuePair> params) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                HttpPost httpPost = new HttpPost(url);
                try {
                    // A null list sends a POST with no body; every caller in this class passes a
                    // non-null list.
                    if (params != null) {
                        httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                    }
                    // Network and IO exceptions thrown here are turned into a status 0 reply by
                    // the catch blocks below.
                    HttpResponse mHttpResponse = getHttpClient().execute(httpPost);
                    if ((mHttpResponse.getStatusLine().getStatusCode()) == HttpCode.OK) {
                        HttpEntity mHttpEntity = mHttpResponse.getEntity();
                        // Reading the whole entity consumes it, which lets the pooled connection
                        // be reused.
                        String result = EntityUtils.toString(mHttpEntity);
                        if (result != null) {
                            sendResult(what, mHttpResponse.getStatusLine().getStatusCode(), result);
                        }
                    } else {
                        // The error body is never read, so aborting is what returns the connection
                        // to the shared pool; without it the connection would stay leased and,
                        // after enough errors, requests would wait for a free connection.
                        httpPost.abort(); // 释放连接
                        sendResult(what, mHttpResponse.getStatusLine().getStatusCode(), null);
                    }
                } catch (UnsupportedEncodingException e) {
                    // The three narrower exceptions are subclasses of IOException and must be
                    // caught before it; each one reports status 0 with a null result.
                    e.printStackTrace();
                    sendResult(what, 0, null);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    sendResult(what, 0, null);
                } catch (HttpHostConnectException e) {
                    e.printStackTrace();
                    sendResult(what, 0, null);
                } catch (IOException e) {
                    System.out.println(e);
                    e.printStackTrace();
                    sendResult(what, 0, null);
                }

            }
        });
    }
    // 把结果交给handler；请求失败时result为null
    private void sendResult(int what, int statusCode, String result) {
        // For example, a 404 on request flag 7 becomes what=9, arg1=404, arg2=7, and the bundle's
        // result is null.
        Message mess = new Message();
        mess.what = 9;
        mess.arg1 = statusCode;
        mess.arg2 = what;
        Bundle data = new Bundle();
        data.putString("result", result);
        mess.setData(data);
        handler.sendMessage(mess);
    }
    // 获取图片
    private void getHttpRequestBitmapTask(final int what,final String url,final List<NameValuePair>... params) {
        // Image downloads use a new DefaultHttpClient per request instead of the shared pooled
        // client, and they send a GET for the URL alone.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                Bitmap result = null;
                try {
                    HttpResponse response = client.execute(httpGet);
                    // 获取响应状态码为200时，才正常读取
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();//获得服务器传回的HTTP实体对象
                        // A null bitmap from decodeByteArray, when the bytes are not an image, is
                        // treated the same as a failed download.
                        byte[] data = EntityUtils.toByteArray(entity);
                        result = BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                }catch(Exception e){
                    // Any failure is only logged; no message is posted, so the bitmap listener
                    // gets no call for this flag.
                    Log.e(TAG, "获取图片失败： " + e.toString());
                }
                // Placed after the catch so it runs whether the request succeeded or threw an
                // Exception.
                client.getConnectionManager().shutdown();
                if (result != null) {
                    Message mess = new Message();
                    mess.what = 10;
                    mess.arg1 = 0;
                    mess.arg2 = what;
                    mess.obj = result;
                    handler.sendMessage(mess);
                }

            }
        });
    }
    // 获取图片
    private void getHttpRequestBitmapTask(final int what,final String url) {
        // Same download, decode and post sequence as the varargs overload, for callers that pass
        // only a URL.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);
                Bitmap result = null;
                try {
                    HttpResponse response = client.execute(httpGet);
                    // 获取响应状态码为200时，才正常读取
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();//获得服务器传回的HTTP实体对象
                        byte[] data = EntityUtils.toByteArray(entity);
                        result = BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                }catch(Exception e){
                    Log.e(TAG, "获取图片失败： " + e.toString());
                }
                client.getConnectionManager().shutdown();
                if (result != null) {
                    Message mess = new Message();
                    mess.what = 10;
                    mess.arg1 = 0;
                    mess.arg2 = what;
                    mess.obj = result;
                    handler.sendMessage(mess);
                }

            }
        });
    }
    /*
     *创建账单
     */
    public void getBill(Context mContext,int what,String amount,String cardCode,String type,String remark,String cardType){
        // The token and userId are read from AccountUtil at call time, so this call needs a
        // logged-in account stored in mContext's storage; the amount and other values are sent as
        // given, with no checks.
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("token", AccountUtil.getToken(mContext)));
        valuePairs.add(new BasicNameValuePair("userId", AccountUtil.getAccountId(mContext)));
        valuePairs.add(new BasicNameValuePair("amount",amount));
        valuePairs.add(new BasicNameValuePair("cardCode",cardCode));
        valuePairs.add(new BasicNameValuePair("type",type));
        valuePairs.add(new BasicNameValuePair("remark",remark));
        valuePairs.add(new BasicNameValuePair("cardType", cardType));

        getHttpRequestTask(what, URL_BILL, valuePairs);
    }
    /*
    二维码图片
     */
    public void getqrcodeImage(Context mContext,int what,String qrcodePath){
        // The bitmap arrives through the bitmap listener, not the text listener, under flag what.
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("token", AccountUtil.getToken(mContext)));
        valuePairs.add(new BasicNameValuePair("userId", AccountUtil.getAccountId(mContext)));
        getHttpRequestBitmapTask(what, qrcodePath, valuePairs);
    }
    /*
   支付结果
    */
    public void getPayResult(Context mContext,int what,String billCode){
        // Each call sends a single request; polling for a result means calling this method again
        // with the same billCode.
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("token", AccountUtil.getToken(mContext)));
        valuePairs.add(new BasicNameValuePair("userId", AccountUtil.getAccountId(mContext)));
        valuePairs.add(new BasicNameValuePair("billCode", billCode));
        getHttpRequestTask(what, URL_PAYRESULT, valuePairs);
    }
    /*
     收款或者关闭
      */
    public void getCollectionResult(Context mContext,int what,String gatheringFlag,String billCode){
        // gatheringFlag is passed through unchanged, so its meaning is decided by the server.
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("token", AccountUtil.getToken(mContext)));
        valuePairs.add(new BasicNameValuePair("userId", AccountUtil.getAccountId(mContext)));
        valuePairs.add(new BasicNameValuePair("gatheringFlag",gatheringFlag));
        valuePairs.add(new BasicNameValuePair("billCode",billCode));
        getHttpRequestTask(what, URL_COLLECTIONRESULT, valuePairs);
    }
    /*
      账单管理
       */
    public void getBillManagement(Context mContext,int what,String page,String size){



        // page and size are strings and go into the form body as given, for example
        // page=1&size=20.
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("token", AccountUtil.getToken(mContext)));
        valuePairs.add(new BasicNameValuePair("userId", AccountUtil.getAccountId(mContext)));
        valuePairs.add(new BasicNameValuePair("page", page));
        valuePairs.add(new BasicNameValuePair("size", size));

        getHttpRequestTask(what, URL_BILLMANAGEMENT, valuePairs);
    }
    /*
      账单详情
       */
    public void getBillingDetails(Context mContext,int what,String billNo){
        // The billNo parameter is sent under the field name billCode.
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("token", AccountUtil.getToken(mContext)));
        valuePairs.add(new BasicNameValuePair("userId", AccountUtil.getAccountId(mContext)));
        valuePairs.add(new BasicNameValuePair("billCode", billNo));
        getHttpRequestTask(what, URL_BILLINGDETAILS, valuePairs);


    }
    /*
    个人中心数据
     */
     public void getPersonalCenterData(Context mContext,int what,String shopId){
         // shopId is sent together with the account's token and userId.
         List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
         valuePairs.add(new BasicNameValuePair("token", AccountUtil.getToken(mContext)));
         valuePairs.add(new BasicNameValuePair("userId", AccountUtil.getAccountId(mContext)));
         valuePairs.add(new BasicNameValuePair("shopId", shopId));
         getHttpRequestTask(what, URL_PERSONALCENTERDATA, valuePairs);
     }
    /*
    退出登录
     */
    public void getExitsign(Context mContext,int what){
        // Unlike the other account requests, only userId is sent here, without the token.
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("userId", AccountUtil.getAccountId(mContext)));

        getHttpRequestTask(what, URL_EXITSIGN, valuePairs);
    }
    /*
   提交
     */
    public void getSubmit(Context mContext,int what,String company,String managername,String managermobile,String size,String remark){
        // The lower-case parameters are mapped to the camel-case field names managerName and
        // managerMobile.
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("token", AccountUtil.getToken(mContext)));
        valuePairs.add(new BasicNameValuePair("userId", AccountUtil.getAccountId(mContext)));
        valuePairs.add(new BasicNameValuePair("company", company));
        valuePairs.add(new BasicNameValuePair("managerName", managername));
        valuePairs.add(new BasicNameValuePair("managerMobile", managermobile));
        valuePairs.add(new BasicNameValuePair("size", size));
        valuePairs.add(new BasicNameValuePair("remark",remark));
        getHttpRequestTask(what, URL_SUBMIT, valuePairs);


    }
    /*
   推荐记录
     */
    public void getRecommendedRecord(Context mContext,int what,String page, String size){
        // Paged the same way as getBillManagement, with page and size passed through as strings.
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("token", AccountUtil.getToken(mContext)));
        valuePairs.add(new BasicNameValuePair("userId", AccountUtil.getAccountId(mContext)));
        valuePairs.add(new BasicNameValuePair("page", page));
        valuePairs.add(new BasicNameValuePair("size", size));

        getHttpRequestTask(what, URL_RECOMMENDEDRECORD, valuePairs);


    }
    /*
    个人信息
   */
    public void getUserInformation(Context mContext,int what){
        // Sends only the stored token and userId; the user information comes back as the result
        // string of the text listener.
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        valuePairs.add(new BasicNameValuePair("token", AccountUtil.getToken(mContext)));
        valuePairs.add(new BasicNameValuePair("userId", AccountUtil.getAccountId(mContext)));


        getHttpRequestTask(what, URL_USERINFORMATION, valuePairs);
    }
}
