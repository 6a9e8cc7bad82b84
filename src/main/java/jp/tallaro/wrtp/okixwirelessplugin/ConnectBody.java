/*
 * A Callable that posts the login form, then reports whether the device is online. setCfg must run
 * before call, because call reads "type", "username", "password" and "url" from that map. The
 * response map's text is kept in m_ret for getResult.
 */
package jp.tallaro.wrtp.okixwirelessplugin;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

public class ConnectBody implements Callable<Integer> {
    private Map<String, String> m_mapCfg;
    public String m_ret="";
    public void setCfg(Map<String, String> c){
        m_mapCfg = c;
    }
    public String getResult(){
        return m_ret;
    };
    @Override
    public Integer call() throws Exception{
        // Replaces the process-wide default factory for every later HttpsURLConnection, not just
        // this request's.
        HttpsURLConnection.setDefaultSSLSocketFactory(new NoSSLv3SocketFactory());

        Crequest insReq = new Crequest();
        // A missing or non-numeric "type" throws NumberFormatException here, which surfaces to
        // Connect as an ExecutionException.
        Integer intType = Integer.parseInt(m_mapCfg.get("type"));

        String strUsername = URLEncoder.encode(m_mapCfg.get("username"),"UTF-8");
        String strPassword = URLEncoder.encode(m_mapCfg.get("password"),"UTF-8");
        String strParam = "fname=wba_login&username="+strUsername+"&key="+strPassword;
        // Type 2 posts a different field set and sends the password as "password" rather than
        // "key".
        if(intType==2){
            strParam = "fname=wba_login&buttonClicked=4&err_flag=0&redirect_url=http://www.yahoo.co.jp&username="+strUsername+"&password="+strPassword;
        }
        System.out.println(m_mapCfg.get("url"));
        Map<String, String> mapHeader = new HashMap<String, String>();

        String strUrl = m_mapCfg.get("url");
        if(intType==2){
            strUrl = strUrl.replaceAll("\\?.*$","");
        }
        System.out.println(strUrl);
        Map mapRet = insReq.post(strUrl,strParam,mapHeader);
        System.out.println(mapRet);
        m_ret = mapRet.toString();

        // Online once the connectivity check answers 204
        TimeUnit.SECONDS.sleep(10);
        Map<String, String> mapTmp = insReq.get("http://www.google.com/generate_204","");
        if ("204".equals(mapTmp.get("code"))){
            return 1;
        }
        return 0;
    }
}
