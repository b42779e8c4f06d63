/*
 * Translates UI strings between three language codes and tells registered listeners when the
 * language changes. A JSON table is built on the first get and maps each key to one text per code;
 * get reads it for the current code and falls back to the key itself. set changes the shared
 * current code and then calls get once for each registration, in the order the registrations were
 * made. Keys with no entry are collected in a map, and a timer that is started once logs that map
 * again and again.
 */
package com.obvivio.cn.app.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AT {
    /**
     * Receives the text for the record's key, already translated into the language that set just
     * switched to.
     */
    public static interface OnLanguageChangeListener{
        void change(String text);
    }
    /**
     * Handle returned by register and later passed to unRegister. Its fields are public, so a key
     * or listener changed after registering is the one the next set uses.
     */
    public static class LanguageChangeRegisterRecord{
        public String key;
        public OnLanguageChangeListener listener;
    }

    /**
     * Position matters: buildMultiLangObject stores its first value under index 0 ("tchi"), its
     * second under "schi" and its third under "eng".
     */
    private static final String[] LANG_TYPE = new String[]{"tchi","schi","eng"};
    /**
     * Starts as "tchi", so before any set call get returns the first value given for each entry.
     */
    private static String currentLangCode = LANG_TYPE[0];
    // Read by the timer thread while get adds to it, so it must allow both at once.
    private static final Map<String,String> MISSING_LANG = new ConcurrentHashMap<String,String>();
    /**
     * Holds registrations in the order they were added, and set notifies them in that order.
     */
    private static ArrayList<LanguageChangeRegisterRecord> registerRecord = new ArrayList<LanguageChangeRegisterRecord>();
    /**
     * ArrayList.remove matches by equals, and the record class does not override it, so only the
     * exact instance returned by register is removed. A record that was never registered leaves
     * the list unchanged.
     */
    public static void unRegister(LanguageChangeRegisterRecord record) {
        if(registerRecord==null)return;
        registerRecord.remove(record);
    }
    /**
     * With the key "" the listener always receives "". The "" entry exists, but its value is
     * empty, so get returns the key, which is "".
     */
    public static LanguageChangeRegisterRecord register(OnLanguageChangeListener listener) {
        return register("",listener);
    }
    /**
     * Each call adds a new record, so registering one listener twice makes it fire twice per
     * change. Registering does not call the listener; it first fires on a later set.
     */
    public static LanguageChangeRegisterRecord register(String key,OnLanguageChangeListener listener) {

        if(registerRecord==null){
            registerRecord = new ArrayList<LanguageChangeRegisterRecord>();
        }
        LanguageChangeRegisterRecord record = new LanguageChangeRegisterRecord();
        record.key = key;
        record.listener = listener;
        registerRecord.add(record);
        return record;
    }
    public static String getLangCode() {
        return currentLangCode;
    }
    /**
     * Accepts an internal code or one of three locale tags. For example, "zh-TW" becomes "tchi"
     * and "en-US" becomes "eng".
     */
    public static void set(String langCode) {
        if(langCode==null)return;
        // Passing the code already in use returns before any listener is notified.
        if(currentLangCode.equals(langCode))return;
        // The ^ and $ anchors require a whole-string match, so "eng-GB" does not match here.
        if(langCode.matches("^(tchi|schi|eng)$")){
            currentLangCode = langCode;
        }
        if(langCode.matches("^zh-TW$")){
            currentLangCode = "tchi";
        }
        if(langCode.matches("^zh-CN$")){
            currentLangCode = "schi";
        }
        if(langCode.matches("^en-US$")){
            currentLangCode = "eng";
        }

        // Listeners run on the caller's thread. Each one gets get(record.key) in the new language,
        // and an exception from one is caught and printed so the remaining listeners still run.
        if(registerRecord!=null){
            for(LanguageChangeRegisterRecord record:registerRecord){
                try {
                    record.listener.change(get(record.key));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

    }
    // Falls back to the key itself when no translation is available.
    public static String get(String key) {
        try {
            // Builds the table on the first call and does nothing on later calls.
            buildLang();
            // Both the key and the current language must be present to count as a translation.
            // Every entry built with three values has all three languages. A stored "" is not a
            // translation and gives the key. For example, with "eng", "確定" gives "OK", but with
            // "schi" it gives "確定".
            if(LANG.has(key)&&LANG.optJSONObject(key).has(currentLangCode)) {
                // The key is already known to hold this code, so the optString default is not what
                // handles blanks. The isEmpty check turns a stored "" into the key.
                String text = LANG.optJSONObject(key).optString(currentLangCode,key);
                return text.isEmpty() ? key : text;
            }

            // Each missing key is recorded once. Its value is a ready-to-paste buildLang line that
            // uses the key as the "tchi" text and "" for the other two languages.
            if(!MISSING_LANG.containsKey(key)) {
                MISSING_LANG.put(key,"LANG.put(\""+key+"\", buildMultiLangObject(\""+key+"\", \"\", \"\"));\n");
            }
            // Called on every miss, but it starts the timer only the first time.
            printMissingKey();
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException from building the table gives "" instead of the key.
            return "";
        }
        return key;
    }


    /**
     * Makes sure at most one timer is started. It is set only after scheduling, and only when
     * there was something to print.
     */
    private static boolean isStartPrinting = false;
    // Periodically logs missing keys as ready-to-paste buildLang entries.
    private static void printMissingKey() {

        if(isStartPrinting)return;
        // A call with nothing recorded yet starts no timer, so a later miss can still start it.
        if(MISSING_LANG.size()==0)return;


        // new Timer() creates a non-daemon background thread, and this timer is never cancelled.
        Timer t = new Timer();
        // Runs first after 100 ms and then every 15000 ms. The map is read live on each run, so
        // keys added later are logged as well. Iterating a ConcurrentHashMap does not throw when
        // get adds a key during the loop.
        t.schedule(new TimerTask(){

            @Override
            public void run() {
                for(Map.Entry<String, String> entry : MISSING_LANG.entrySet()) {
                    Log.v("JJ-missing-string",entry.getValue());
                }

            }

        }, 100,15000);

        isStartPrinting =true;
    }

    /**
     * Null until the first get and filled once after that.
     */
    private static JSONObject LANG = null;
    /**
     * Keys are either display text or upper-case constant names. Callers look them up with exactly
     * these strings.
     */
    private static void buildLang() throws JSONException {
        if(LANG!=null)return;

        // LANG is assigned before it is filled, so a later call returns early and does not rebuild
        // it, even if a put below threw.
        LANG = new JSONObject();

        // Lets get("") find an entry. Because every value is empty, the result is "" in all three
        // languages.
        LANG.put("", buildMultiLangObject("", "", ""));
        // Only the first value is filled in, so under "schi" or "eng" get returns the literal
        // "USING_GUILD".
        LANG.put("USING_GUILD", buildMultiLangObject("1) \u900f\u904e\u672c\u61c9\u7528\u767c\u8868\u7684\u7167\u7247\uff0c\u683c\u5f0f\u9700\u70bajpg\u3002\u50cf\u7d20\u5927\u5c0f\u4e0d\u53ef\u5c11\u65bc 640 x 480 \u6216 \u5927\u65bc 1200 X 900\uff0c\u4ee5\u514d\u5f71\u97ff\u7167\u7247\u8cea\u7d20\u3002\n\n2) \u6ce8\u610f! \u300c\u5834\u6240\u7167\u7247\u300d\u53ea\u9650\u4e0a\u8f09\u5834\u6240\u74b0\u5883\u6216\u6280\u5e2b\u96c6\u9ad4\u7167\u7247\uff08\u9069\u5408\u4e0a\u8f09\u4e4b\u5167\u5bb9\u4ea6\u5305\u62ec\u5236\u670d\u3001\u9053\u5177\u7528\u54c1\u3001\u670d\u52d9\u8a2d\u65bd\u3001\u7279\u522b\u5668\u6750\u3001\u50f9\u76ee\u8868\u7b49\u7b49\uff09\uff0c\u6578\u91cf\u96505\u5f35\u4e4b\u5167\uff0c\u5207\u52ff\u5728\u5834\u6240\u9801\u9762\u4e0a\u8f09\u4e0d\u4e4e\u5408\u8981\u6c42\u4e4b\u76f8\u7247\uff0c\u82e5\u7d93\u7ba1\u7406\u54e1\u767c\u73fe\u6216\u88ab\u8209\u5831\uff0c\u5fc5\u5b9a\u6703\u88ab\u5148\u8b66\u544a! \u5f8c\u518d\u72af\u8005\u5fc5\u5b9a\u9396\u6236! \u4e0d\u4f5c\u901a\u77e5\u53ca\u8ce0\u8d18\uff0c\u56e0\u6b64\u656c\u8acb\u5404\u4e0b\u5b88\u898f\u5408\u4f5c\u3002\n\n3) \u6ce8\u610f! \u300c\u56e1\u56e1\u7167\u7247\u300d\u53ea\u9650\u4e0a\u8f09\u56e1\u56e1\u7684\u500b\u4eba\u7167\u7247\uff0c\u6578\u91cf\u96508\u5f35\u4e4b\u5167\u3002\u5207\u52ff\u4e0a\u8f09\u4e0d\u4e4e\u5408\u8981\u6c42\u4e4b\u76f8\u7247\uff0c\u82e5\u7d93\u7ba1\u7406\u54e1\u767c\u73fe\u6216\u88ab\u8209\u5831\uff0c\u5fc5\u5b9a\u6703\u88ab\u5148\u8b66\u544a! \u5f8c\u518d\u72af\u8005\u5fc5\u5b9a\u9396\u6236! \u4e0d\u4f5c\u901a\u77e5\u53ca\u8ce0\u8d18\uff0c\u56e0\u6b64\u656c\u8acb\u5404\u4e0b\u5b88\u898f\u5408\u4f5c\u3002\n\n4) \u672c\u61c9\u7528\u7684\u4e0a\u8f09\u8996\u9891\u529f\u80fd\uff0c\u6a94\u4141\u683c\u5f0f\u5fc5\u9700\u70baMp4 - \u95ca480 x \u9ad8256 = 16:9 \uff0c(20 MB\u70ba\u4e0a\u9650) \u5efa\u8b70\u5728 Google Play \u4e0b\u8f09 Open Camera \u61c9\u7528\u7a0b\u5f0f\uff0c\u65b9\u4fbf\u8abf\u4f4e\u89e3\u50cf\u5ea6\u9304\u5f71\u3002\n\n5) \u672c\u61c9\u7528\u73fe\u6642\u53ef\u65bc\u4efb\u4f55\u570b\u5bb6\u3001\u57ce\u5e02\u4e4b3G / 4G\u7db1\u7d61 \u53ca Wi- Fi\uff0c24\u5c0f\u6642\u4e0a / \u4e0b\u8f09\u53ca\u64cd\u4f5c\uff0c (\u5982\u679c\u570b\u5167\u5b58\u53d6\u6709\u554f\u984c\uff0c\u5247\u9700\u5b89\u88ddVPN\u8df3\u904e\u570b\u5167\u7684\u9632\u706b\u9577\u57ce)\n\n6) \u672c\u61c9\u7528\u7684\u7528\u6236\u5982\u9700\u8981\u628a\u7167\u7247\u6253\u683c\uff0c\u53ef\u55ae\u5f35\u4e0a\u8f09\u76f8\u7247\uff0c\u4e0a\u8f09\u6642\u9644\u6709\u300c\u99ac\u8d5b\u514b\u300d\u5de5\u5177\uff0c\u65b9\u4fbf\u66ff\u76f8\u7247\u6253\u683c\u518d\u4e0a\u8f09\uff0c\u65b9\u4fbf\u53c8\u5feb\u6377\u3002\n\n7\uff09\u300cBANNER\u300d\u5927\u5c0f\u70ba 320 x 128\uff0c\u53ef\u70ba gif \u683c\u5f0f\uff08\u52d5\u756b\u6548\u679c\u53ea\u5728\u4e3b\u7db2\u770b\u5230\uff0c\u5728APP\u4e0d\u6703\u51fa\u73fe\uff09\u3002\n\n8\uff09\u300c\u5fae\u4fe1\u4e8c\u7dad\u78bc\u300d\u4e43\u5fae\u4fe1\u63d0\u4f9b\u7684\u806f\u7d61\u540d\u7247 QR Code\uff0c\u53ef\u4f7f\u7528\u624b\u6a5f\u4e0a\u7684\u7192\u5e55\u622a\u5716\u529f\u80fd\u62cd\u4e0b\uff0c\u7136\u5f8c\u88c1\u5207\u6210\u6b63\u65b9\u5f62\u518d\u4e0a\u8f09\u3002\n\n9\uff09\u5982\u8981\u522a\u9664\u5df2\u4e0a\u8f09\u7684\u76f8\u7247\uff0fBANNER\uff0f\u5fae\u4fe1\u4e8c\u7dad\u78bc\uff0c\u53ef\u4ee5\u5728\u672c\u61c9\u7528\u5167\u9577\u6309\u8a72\u5716\u7247\uff0c\u80fd\u5f15\u767c\u522a\u9664\u76f8\u7247\u7684\u529f\u80fd\u3002\n\n\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\n\nA) \u6bcf\u500b\u5ee3\u544a\u7684\u76f8\u7247\u6709\u6548\u671f\u70ba180\u5929 (\u7531\u4e0a\u7dda\u7576\u5929\u8d77\u8a08\uff0c\u5176\u9593\u53ef\u66f4\u63db\u5168\u5957\u76f8\u7247/ AV\u8996\u9891 / \u53ca\u9304\u97f3\u6a94\uff09\uff0c\u904e\u820a\u7684\u7167\u7247\u6709\u6a5f\u6703\u88ab\u7cfb\u7d71\u522a\u9664\u3002\uff08\u4e0d\u53e6\u884c\u901a\u77e5\uff09\n\nB) \u672c\u7cfb\u7d71\u7d55\u4e0d\u5bb9\u8a31\u7528\u6236\u4e0a\u8f09\u4efb\u4f55\u5c6c\u7db1\u7ad9\u3001\u540d\u6a21\u3001\u540d\u661f\u3001\u7d05\u4eba\u4fcf\u50cf\u3001\u5176\u5b83\u5a92\u9ad4\u7684\u5ba3\u50b3\u4fcf\u50cf\u3001\u4e0d\u96c5\u7167\u7247\u3001\u4e0d\u7b26\u5408\u5ee3\u544a\u520b\u767b\u4e4b\u76f8\u7247\u3001\u6216\u672a\u7d93\u76f8\u4e2d\u4eba\u540c\u610f\u767c\u653e\u7684\u8096\u50cf / \u8996\u983b\u3002\n\nC) \u70ba\u6c42\u9054\u81f4\u76f8\u7247\u53ef\u6709\u6700\u4f73\u3001\u6700\u771f\u5be6\u7684\u6548\u679c\uff0c\u5efa\u8b70\u7528\u6236\u8058\u7528\u5c08\u696d\u651d\u5f71\u5e2b\u6240\u651d\u5236\u7684\u76f8\u7247\uff0c\u5207\u52ff\u904e\u4efd\u8655\u7406\u4fee\u98fe\u76f8\u7247\uff0c\u4ee5\u514d\u6709\u53cd\u6548\u679c\uff0c\u5931\u771f\u5931\u5be6\uff0c\u81ea\u6b3a\u6b3a\u4eba\u3002\n\n(\u4e00\u7d93\u8209\u5831\u53ca\u8b49\u5be6\u9055\u898f\uff0c\u7ba1\u7406\u54e1\u5fc5\u5b9a\u522a\u9664\u9055\u898f\u4e4b\u76f8\u7247 / \u97f3\u8a0a / \u8996\u9891\uff0c \u800c\u4e0d\u6703\u4f5c\u51fa\u4efb\u4f55\u901a\u77e5\u53ca\u88dc\u8cde\uff0c\u656c\u8acb\u5404\u7528\u6236\u81ea\u5f8b\u53ca\u5c0a\u91cd\u6240\u6709\u5728\u6b64\u5ba3\u50b3\u5e73\u53f0\u4e0a\u7684\u5171\u540c\u4f7f\u7528\u8005)\u3002", "", ""));
        // Values are in tchi, schi, eng order. An empty value gives the key for that language.
        LANG.put("確定", buildMultiLangObject("確定", "", "OK"));
        // For keys written in Chinese the first value is the key itself, so the empty "schi" value
        // makes get return that same text under "schi".
        LANG.put("我的場所列表", buildMultiLangObject("我的場所列表", "", "Site list"));
        LANG.put("提示", buildMultiLangObject("提示", "", "Tips"));
        LANG.put("囡囡列表", buildMultiLangObject("囡囡列表", "", "Girl list"));
        LANG.put("操作失敗", buildMultiLangObject("操作失敗", "", "Operation failure"));
        // Both later values are empty, so every language returns the same text, which is the key.
        LANG.put("操作失敗, 請重新登入", buildMultiLangObject("操作失敗, 請重新登入", "", ""));
        LANG.put("電郵地址和確認電郵地址不符", buildMultiLangObject("電郵地址和確認電郵地址不符", "", ""));
        // For a constant-name key with an empty "eng" value, get under "eng" returns the constant
        // itself, here "EMAIL_SENT", not a sentence.
        LANG.put("EMAIL_SENT", buildMultiLangObject("密碼已經發送到你的電郵地址，請查閱你的電郵以取得登入資訊。\n" +
                "\n" +
                "郵件多數是放在「垃圾郵箱」，並有機會會延遲2至5分鐘才收到；若無法接收郵件，請於10分鐘後重新申請。", "", ""));
        LANG.put("SITE_NOT_ENOUGH_TOKEN", buildMultiLangObject("場所沒有足夠的卡", "", "Not enough card"));
        LANG.put("CONFIRM_SITE_ONLINE", buildMultiLangObject("場所「開網」需要繳付「月費」\n" +
                "\n" +
                "費用4000元，包150張囡囡開網用的卡（月費限期內需用完）\n" +
                "\n" +
                "請聯絡客服 ( Wechat: wx_example ) 申請。", "", ""));
        LANG.put("CONFIRM_SITE_ONLINE2", buildMultiLangObject("場所「開網」需要繳付「月費」\n" +
                "\n" +
                "請聯絡客服處理。", "", ""));
        LANG.put("CONFIRM_SITE_OFFLINE", buildMultiLangObject("場所「停網」，將會使所有相關廣告內容暫時隱藏（包括：場所頁面、所有囡囡頁面、所有賽後報告）。\n" +
                "\n" +
                "確定要把場所「停網」嗎？。", "", ""));
        LANG.put("CONFIRM_GIRL_ONLINE", buildMultiLangObject("開網需要使用1張卡\n（限期至第二天23:59止，最多48小時。期滿後自動扣1張卡續約48小時。）\n" +
                "\n" +
                "你確定要用卡「開網」嗎？", "", ""));
        // One of the few constant keys with an "eng" text, so it shows a full English message
        // under "eng" and not the key.
        LANG.put("MONTHLY_FEE_EXPIRED", buildMultiLangObject("月費已過期。\n請聯絡我們的客戶服務部申請續約。\n\n辦工時間 : 星期一至六 下午一時至晚上十時 逢星期日休息\n\n微信號 : wx_example", "", "The monthly fee has been expired, please contact our customer service.\n" +
                "\n" +
                "Working hours: monday to saturday 1pm to 10pm\n" +
                "\n" +
                "Wechat : wx_example "));
        // Uses the same layout as the entry above, with a separate "eng" text.
        LANG.put("AGENT_NOT_ENOUGH_TOKEN", buildMultiLangObject("閣下沒有足夠的卡，請聯絡我們的客戶服務部。\n\n辦工時間 : 星期一至六 下午一時至晚上十時 逢星期日休息\n\n微信號 : wx_example", "", "You have not enough card, please contact our customer service.\n" +
                "\n" +
                "Working hours: monday to saturday 1pm to 10pm\n" +
                "\n" +
                "Wechat : wx_example "));
        // Under "eng" this returns "User already exists"; under "schi" it returns "USER_EXISTS",
        // because that value is empty.
        LANG.put("USER_EXISTS", buildMultiLangObject("使用者已存在", "", "User already exists"));
        LANG.put("囡囡資料", buildMultiLangObject("囡囡資料", "", "Girl detail"));
        LANG.put("場所資料", buildMultiLangObject("場所資料", "", "Site detail"));
        LANG.put("關於", buildMultiLangObject("關於", "", "About"));
        LANG.put("登出", buildMultiLangObject("登出", "", "Logout"));
        LANG.put("已開網", buildMultiLangObject("已開網", "", "Online"));
        LANG.put("卡數", buildMultiLangObject("卡數", "", "Cards"));
        LANG.put("載入中", buildMultiLangObject("載入中", "", "Loading"));
        LANG.put("變更密碼", buildMultiLangObject("變更密碼", "", "Change Password"));
        LANG.put("選擇方法", buildMultiLangObject("選擇方法", "", "Select one"));
        LANG.put("添加相片 (拍攝)", buildMultiLangObject("添加相片 (拍攝)", "", "Add photos from Camera"));
        LANG.put("添加相片 (從相冊)", buildMultiLangObject("添加相片 (從相冊)", "", "Add photos from Gallery"));
        LANG.put("添加相片 (從其他路徑)", buildMultiLangObject("添加相片 (從其他路徑)", "", ""));
        LANG.put("添加影片 (拍攝)", buildMultiLangObject("添加影片 (拍攝)", "", ""));
        LANG.put("添加影片 (從相冊)", buildMultiLangObject("添加影片 (從相冊)", "", ""));
        LANG.put("添加影片 (從其他路徑)", buildMultiLangObject("添加影片 (從其他路徑)", "", ""));
        LANG.put("查看已上載的影片", buildMultiLangObject("查看已上載的影片", "", ""));
        LANG.put("是", buildMultiLangObject("是", "", "Yes"));
        LANG.put("否", buildMultiLangObject("否", "", "No"));
        LANG.put("下載影片", buildMultiLangObject("下載影片", "", "Download video"));
        LANG.put("無法連線到伺服器", buildMultiLangObject("無法連線到伺服器", "", "Connection loss"));
        LANG.put("操作成功", buildMultiLangObject("操作成功", "", "Operation Success"));
        LANG.put("返回", buildMultiLangObject("返回", "", "Back"));
        LANG.put("要刪除圖片", buildMultiLangObject("要刪除圖片", "", ""));
        LANG.put("確定要刪除記錄", buildMultiLangObject("確定要刪除記錄", "", ""));
        LANG.put("關於本應用程式", buildMultiLangObject("關於本應用程式", "", ""));
        // JSONObject.put replaces the value already stored under this key. The values are the same
        // as before, so lookups do not change.
        LANG.put("下載影片", buildMultiLangObject("下載影片", "", "Download video"));
        LANG.put("「名稱(中)」不能留空", buildMultiLangObject("「名稱(中)」不能留空", "", ""));
        LANG.put("「簡稱(中)」不能留空", buildMultiLangObject("「簡稱(中)」不能留空", "", ""));
        LANG.put("「種類」不能留空", buildMultiLangObject("「種類」不能留空", "", ""));
        LANG.put("「地區」不能留空", buildMultiLangObject("「地區」不能留空", "", ""));
        LANG.put("「狀態」不能留空", buildMultiLangObject("「狀態」不能留空", "", ""));
        LANG.put("使用指引", buildMultiLangObject("使用指引", "", ""));
        LANG.put("已停網", buildMultiLangObject("已停網", "", ""));
        LANG.put("剩餘卡數", buildMultiLangObject("剩餘卡數", "", ""));
        LANG.put("額外購買的卡", buildMultiLangObject("本月免費", "", ""));
        LANG.put("月費開始日", buildMultiLangObject("月費開始日", "", ""));
        LANG.put("月費到期日", buildMultiLangObject("月費到期日", "", ""));
        LANG.put("在線囡囡", buildMultiLangObject("在線囡囡", "", ""));
        LANG.put("要刪除微信二維碼", buildMultiLangObject("要刪除微信二維碼", "", ""));
        // Under "tchi" the constant key maps to its message; under the other two codes get returns
        // "USER_NOT_FOUND".
        LANG.put("USER_NOT_FOUND", buildMultiLangObject("帳號錯誤，請重新輸入。\n\n（可輸入電郵或帳號名稱）", "", ""));
        LANG.put("WRONG_PASSWORD", buildMultiLangObject("密碼錯誤，請重新輸入！", "", ""));
        LANG.put("DIALOG_ADD_TOKEN", buildMultiLangObject("請輸入加卡數量", "", ""));
        LANG.put("DIALOG_SEARCH_SITE", buildMultiLangObject("請輸入:場所ID/名稱/代號", "", ""));
        LANG.put("DIALOG_SEARCH_GIRL", buildMultiLangObject("請輸入:囡囡ID/名稱/工號", "", ""));
        LANG.put("尋找我的場所", buildMultiLangObject("尋找我的場所", "", ""));
        LANG.put("找尋本場囡囡", buildMultiLangObject("找尋本場囡囡", "", ""));
        LANG.put("提交", buildMultiLangObject("提交", "", ""));
    }
    
    /**
     * Values beyond the three codes are dropped. With fewer than three values, the missing codes
     * are absent altogether. For example, buildMultiLangObject("a") stores only "tchi", so a
     * lookup under "eng" fails the presence check in get, records the key as missing and returns
     * the key.
     */
    private static JSONObject buildMultiLangObject(String... values) throws JSONException {
        JSONObject obj = new JSONObject();
        for(int i=0;i<values.length;i++) {
            // Keeps the value index inside LANG_TYPE so that extra arguments do not throw.
            if(i<LANG_TYPE.length) {
                obj.put(LANG_TYPE[i], values[i]);
            }
        }
        return obj;
    }
}
