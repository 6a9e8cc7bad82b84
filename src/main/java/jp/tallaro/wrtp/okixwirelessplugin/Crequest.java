/*
 * A thin wrapper over HttpURLConnection: get and post each open, use and disconnect one connection
 * and return a map with "code" and "content", or "error" from get on failure. Every method works
 * through the shared m_con, so one instance should carry one request at a time, and getUrl or
 * ReadFromBuffer refer to the latest connection.
 */
package jp.tallaro.wrtp.okixwirelessplugin;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Crequest {
    private HttpURLConnection m_con = null;

    Crequest(){
    }

    /**
     * Opens with 4-second connect and read timeouts. On a malformed URL or an I/O error it returns
     * null; callers store that null in m_con and then fail on it, which get catches and post,
     * catching only IOException, does not.
     */
    private HttpURLConnection SetupConnection(String strUrl){
        System.out.println("22222222222");
        try {
            URL url = new URL(strUrl);
            m_con = (HttpURLConnection) url.openConnection();
            m_con.setConnectTimeout(4000);
            m_con.setReadTimeout(4000);
        }catch (IOException e) {
            e.printStackTrace();
            System.out.println("connection error: " + e);
            return null;
        }
        return m_con;
    }

    /**
     * Needs a prior request, otherwise m_con is null.
     */
    public String getUrl(){
        return m_con.getURL().toString();
    }

    public HttpURLConnection getConnection(){
        return m_con;
    }

    /**
     * Reads the input stream for 2xx codes and the error stream otherwise. Lines are joined with
     * no separator, so newlines are lost, and any exception, including a null error stream, yields
     * "".
     */
    public String ReadFromBuffer(){
        String output;


        try {
            BufferedReader br;

            if (200 <= m_con.getResponseCode() && m_con.getResponseCode() <= 299) {
                br = new BufferedReader(new InputStreamReader(m_con.getInputStream()));
            } else {
                br = new BufferedReader(new InputStreamReader(m_con.getErrorStream()));
            }

            StringBuilder sb = new StringBuilder();
            while ((output = br.readLine()) != null) {
                sb.append(output);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds "k1=v1&k2=v2" without encoding and cuts the trailing "&"; an empty map makes
     * substring(0, -1) throw.
     */
    private String Param2String(Map<String, String> mapData){
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : mapData.entrySet()) {
            sb.append(e.getKey() + "=" + e.getValue()).append("&");
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * The "?" is added only for a non-empty strParam, so get(url, "") requests url unchanged; a
     * null strParam throws inside the try-less prefix.
     */
    public Map get(String strUrl, String strParam){
        Map<String, String> mapRet = new HashMap<String, String>();
        if(strParam.length()!=0){
            strUrl += "?"+strParam;
        }
        try{
            m_con = SetupConnection(strUrl);
            m_con.connect();
            mapRet.put("code",String.valueOf(m_con.getResponseCode()));
            mapRet.put("content",ReadFromBuffer());
        } catch (Exception e) {
            e.printStackTrace();
            mapRet.put("error",e.toString());
        }finally {
            if(m_con!=null){
                m_con.disconnect();
            }
        }
        return mapRet;
    }

    /**
     * Resetting m_con keeps the finally block from disconnecting a previous request's connection
     * if setup throws.
     */
    public Map post(String strUrl, String strParam, Map mapHeader){
        Map<String, String> mapRet = new HashMap<String, String>();
        m_con=null;
        try{
            m_con = SetupConnection(strUrl);
            // setDoOutput, the method and the headers must be set before getOutputStream, which
            // opens the connection, so the later connect() changes nothing.
            m_con.setDoOutput(true);
            m_con.setRequestMethod("POST");
            if(mapHeader != null){
                Iterator<Map.Entry<String, String>> iterator = mapHeader.entrySet().iterator();
                while(iterator.hasNext()){
                    Map.Entry<String, String> val = iterator.next();
                    m_con.setRequestProperty(val.getKey(), val.getValue());
                }
            }
            System.out.println("555555555555555");
            OutputStream outs = m_con.getOutputStream();
            System.out.println("666666666666666");
            OutputStreamWriter stwri = new OutputStreamWriter(outs, StandardCharsets.UTF_8);
            System.out.println("77777777777777");
            BufferedWriter outio = new BufferedWriter(stwri);
            System.out.println("8888");

            // The body is written verbatim as UTF-8, so callers must URL-encode values themselves.
            // After an IOException the returned map has no "code".
            outio.write(strParam);
            outio.flush();
            outio.close();

            m_con.connect();

            mapRet.put("code",String.valueOf(m_con.getResponseCode()));
            mapRet.put("content",ReadFromBuffer());

        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(m_con!=null){
                m_con.disconnect();
            }
        }
        return mapRet;
    }
    /**
     * Returns 0 without sending any request.
     */
    public int delete(){
        return 0;
    }
}
