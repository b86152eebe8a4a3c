/*
 * Sends a JSON object as a POST body over HttpURLConnection and turns the reply into a success or
 * failure call on a TGADRequestListener. TGADConfig's json flag picks the Accept header and how a
 * 200 reply is read: as a JSON object whose non-empty "error" field means failure, or through
 * StreamUtil.parseResponse. The work runs on the calling thread and blocks until the reply is
 * read, so any listener call happens on that thread.
 */
package com.pelnotra.tgsdklib.request;

import android.text.TextUtils;

import com.pelnotra.tgsdklib.TGADConfig;
import com.pelnotra.tgsdklib.utils.StreamUtil;
import com.pelnotra.tgsdklib.utils.TGADUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class JsonPostRequest implements RequestExecutor {

    @Override
    public void warmUp(String requestUrl) {
        try{
            URL url = new URL(requestUrl);
            // openConnection only creates the connection object; no request is sent and nothing is
            // read.
            url.openConnection();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    @Override
    public void postJson(String requestUrl, JSONObject requestObj, TGADRequestListener listener) {
        // Read on each call, so a change to the config flag applies to the next request.
        boolean json = TGADConfig.sharedInstance().json;

        String acceptType = json ? "application/json" : "text/xml";

        DataOutputStream outStream = null;
        InputStream is = null;
        HttpURLConnection conn = null;
        // requestObj must not be null: it is logged before the try, so a null would throw out of
        // the method with no listener call.
        TGADUtil.debug(requestObj.toString());
        try {
            // Open a HTTP connection to the URL
            URL url = new URL(requestUrl);
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("User-Agent", "sgsdk.tgsdklib");
            // The body is always declared as JSON; only the Accept header follows the json flag.
            conn.setRequestProperty("Content-Type", "application/json");

            conn.setRequestProperty("Accept", acceptType);

            conn.setRequestMethod("POST");

            // Allow Outputs
            conn.setDoOutput(true);
            // Allow Inputs
            conn.setDoInput(true);
            // getOutputStream opens the connection and starts the request, so the headers and the
            // method must be set before it.
            outStream = new DataOutputStream(conn.getOutputStream());

            // The JSON is sent as UTF-8 bytes, as the Charset header says.
            outStream.write(requestObj.toString().getBytes("UTF-8"));
            //flushing the stream
            outStream.flush();
            outStream.close();

            // getResponseCode waits for the reply; any code other than 200, such as 201 or 404,
            // becomes a failure with "网络请求错误:" followed by the code.
            int serverResponseCode = conn.getResponseCode();
            if (serverResponseCode == 200) {

                is = conn.getInputStream();
                // Get Response
                String serverResponseMessage = StreamUtil.readString(is);
                TGADUtil.debug(serverResponseMessage);
                // An empty body fails in both modes, with the same parse-error message as an
                // unparseable JSON reply.
                if(!TextUtils.isEmpty(serverResponseMessage)) {
                    if (!json) { //不为json格式
                        listener.onPreloadSuccess(StreamUtil.parseResponse(serverResponseMessage));
                    } else {
                        //json
                        try{
                            JSONObject serverResponseJson = new JSONObject(serverResponseMessage);
                            // A reply without the "error" key reads as an empty error, so it is a
                            // success.
                            if(!TextUtils.isEmpty(serverResponseJson.optString("error"))){
                                listener.onPreloadFailure(serverResponseJson.getString("error"));
                            }else {
                                listener.onPreloadSuccess(serverResponseJson);
                            }
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                            listener.onPreloadFailure("数据解析错误");
                        }
                    }
                }
                else {
                    listener.onPreloadFailure("数据解析错误");
                }
            } else {
                listener.onPreloadFailure("网络请求错误:" + serverResponseCode);
            }

        } catch (IOException e) {
            // Covers a bad URL, a connection or write failure and a read failure, all reported
            // with the same message.
            e.printStackTrace();
            listener.onPreloadFailure("网络请求错误");
        } finally {
            // outStream is already closed on the normal path; closing it again here covers an
            // exception thrown before that line.
            try {
                if(outStream != null) {
                    outStream.close();
                }
                if(is != null){
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // disconnect runs after the streams are closed and releases the connection.
            if(conn != null) {
                conn.disconnect();
            }
        }
    }

}
