/*
 * An Android bound service that hands its host a plugin binder for logging in to a wireless
 * hotspot's web page. The host binds, receives mStub from onBind, and calls through it: the
 * identity calls, getSetting for the credential fields to show, Analyze to classify a fetched
 * page, and Connect to log in. Connect expects the caller's map to already hold "username",
 * "password" and a numeric "type", which ConnectBody parses. Analyze returns 0, 1 or 2, and
 * ConnectBody treats 2 differently from any other type. The stub's m_ret carries the last recorded
 * login response from Connect to getResult.
 */
package jp.tallaro.wrtp.okixwirelessplugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.tallaro.wrtp.intf.ICWRTPlugin;

public class CWRTPlugin extends Service {

    /**
     * One stub instance serves every binding, so m_ret persists across Connect calls and across
     * clients.
     */
    private ICWRTPlugin.Stub mStub = new ICWRTPlugin.Stub() {
        private String m_pname="okixwirelessplugin";
        private String m_username;
        private String m_password;
        public String m_ret="";

        public String getID() throws RemoteException{
            return "3";
        }

        public String getName()throws RemoteException{
            return m_pname;
        }

        public String getResult() {
            return m_ret;
        }

        // Maps the hotspot SSID to this plugin's name.
        public Map<String, String> getSSIDmap(){
            Map<String, String> mapRet = new HashMap<String, String>();
            mapRet.put("okix_wireless",m_pname);
            return mapRet;
        }

        // Line breaks are stripped first because "." in matches() does not cross line terminators,
        // so a page split over lines would otherwise never match. For example, a page containing
        // momo.gif and buttonClicked yields 2, momo.gif alone yields 1, and neither yields 0.
        public int Analyze(String strHtml){
            String strOneline = strHtml.replaceAll("[\r\n]+","");
            if(strOneline.matches(".*momo.gif.*")){
                if(strOneline.matches(".*buttonClicked.*")) {
                    return 2;
                }
                return 1;
            }
            return 0;
        }

        // Writes "url" into the caller's own map, then returns -1 before any network work if the
        // username or password is null or empty.
        public int Connect(Map cfg, String url){
            Map<String, String> mapCfg = (Map<String, String>)cfg;
            mapCfg.put("url",url);
            if( mapCfg.get("username")==null ||
                    mapCfg.get("username").isEmpty() ||
                    mapCfg.get("password")==null ||
                    mapCfg.get("password").isEmpty()){
                return -1;
            }

            // The single-thread executor plus the blocking get() make the call synchronous for the
            // caller, for at least ConnectBody's 10-second wait. Calling shutdown right after
            // submit lets the queued task finish and then frees the thread.
            ExecutorService executor = Executors.newFixedThreadPool(1);
            ConnectBody insCon = new ConnectBody();
            insCon.setCfg(mapCfg);
            Future<Integer> response = executor.submit(insCon);
            executor.shutdown();
            int intRet=0;
            try {
                // The task returns 1 when the connectivity check sees 204 and 0 otherwise, and
                // m_ret is copied only on 0. On an interrupt or a task exception, such as a
                // missing "type", intRet stays 0.
                intRet = response.get();
                if(intRet==0){
                    m_ret = insCon.getResult();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            return intRet;
        }

        // Describes two text preferences whose keys, "username" and "password", are the ones
        // Connect checks.
        public List<Map> getSetting() {
            List<Map> lstRet = new ArrayList<Map>();
            Map<String, String> mapTmp = new HashMap<String, String>();
            mapTmp.put("type","EditTextPreference");
            mapTmp.put("label","Username");
            mapTmp.put("key","username");
            lstRet.add(mapTmp);
            mapTmp = new HashMap<String, String>();
            mapTmp.put("type","EditTextPreference");
            mapTmp.put("label","Password");
            mapTmp.put("key","password");
            lstRet.add(mapTmp);
            return lstRet;
        }

    };

    /**
     * Every bind receives the same stub.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.e("TraceLog", "ContentValues : onBind()");
        return mStub;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("TraceLog", "ContentValues : onUnbind()");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        Log.e("TraceLog", "ContentValues : onCreate()");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.e("TraceLog", "ContentValues : onDestroy()");
        super.onDestroy();
    }
}
