/*
 * Builds localized messages for the service's checks, such as an unknown business type, a tenant
 * mismatch, rate limiting, an expired timestamp or a failed signature. Each static method loads a
 * default Chinese text by key from the ebg-aqap-mservice resources through ResManager. Methods
 * taking a parameter fill its single %s with String.format. No state is shared, so call order does
 * not matter.
 */
package kd.ebg.aqap.mservice.lang;

import kd.bos.dataentity.resource.ResManager;

public class MultiLang {
     /**
      * The empty Object array passes nothing to the lookup. Substitution is left to String.format
      * on the returned text, so each translation must keep its %s.
      */
     public static String getUnKnowBizTip(String bizType){
        return String.format(ResManager.loadKDString("未知的业务类型，bizType=%s。","MultiLang_0","ebg-aqap-mservice",new Object[0]),bizType);
    }
    public static String getCustomCheckTip(String customID){
        return String.format(ResManager.loadKDString("业务请求租户号与当前租户【%s】不匹配。","MultiLang_1","ebg-aqap-mservice",new Object[0]),customID);
    }

    public static String getCustomErrorTip(String customID){
        return String.format(ResManager.loadKDString("业务请求租户号【%s】错误","MultiLang_2","ebg-aqap-mservice",new Object[0]),customID);
    }
    /**
     * The returned text is used as is, with no formatting step.
     */
    public static String getDataEmptyTip(){
        return ResManager.loadKDString("data为空","MultiLang_3","ebg-aqap-mservice",new Object[0]);
    }
    public static String getLimitTip(){
        return ResManager.loadKDString("全局限流","MultiLang_4","ebg-aqap-mservice",new Object[0]);
    }
    public static String getSingleLimitTip(){
        return ResManager.loadKDString("单租户限流","MultiLang_5","ebg-aqap-mservice",new Object[0]);
    }
    /**
     * time is inserted as given, so "300000" makes the text end in "300000 ms。".
     */
    public static String getTSOverTimeTip(String time){
        return String.format(ResManager.loadKDString("请求时效：请求时间戳不能超过银企服务器时间或请求间隔太久，%s ms。","MultiLang_6","ebg-aqap-mservice",new Object[0]),time);
    }
    public static String getSignCheckErrorTip(){
        return ResManager.loadKDString("验证签名未通过。","MultiLang_7","ebg-aqap-mservice",new Object[0]);
    }
    public static String getEncryptCheckErrorTip(){
        return ResManager.loadKDString("签名验证通过，报文解密失败。","MultiLang_8","ebg-aqap-mservice",new Object[0]);
    }
    public static String getEmptyCheckTip(String item){
        return String.format(ResManager.loadKDString("%s不能为空值。","MultiLang_9","ebg-aqap-mservice",new Object[0]),item);
    }

}
