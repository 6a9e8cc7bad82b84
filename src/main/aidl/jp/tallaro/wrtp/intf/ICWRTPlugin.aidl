package jp.tallaro.wrtp.intf;

// The contract between the host app and its plug-ins
interface ICWRTPlugin {
    String getID();
    String getName();
    String getResult();
    Map getSSIDmap();
    int Analyze(String strHtml);
    int Connect(in Map cfg, String url);
    List getSetting();
}
