/*
 * Localised texts for the business layer, loaded through ResManager by key from the
 * ebg-aqap-framework resources.
 */
package kd.ebg.aqap.business.lang;

import kd.bos.dataentity.resource.ResManager;

/**
 * Texts of the business layer.
 */
public class MultiLang {

    private MultiLang() {
    }

    public static String getBankRequestDataEmptyTip() {
        return ResManager.loadKDString("发往银行的请求报文为空。", "MultiLang_0", "ebg-aqap-framework");
    }
}
