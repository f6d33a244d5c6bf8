package kd.ebg.aqap.banks.gdb.opa.util;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * Checks the Header of an answer: the platform's return code must be "000000"; the business
 * result is then read from the Body by the caller.
 */
public class Parser {

    private Parser() {
    }

    public static void parseHeader(JSONObject header, String bizDesc) {
        if (header == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("本次%s业务失败，银行返回报文缺少Header。", "Parser_0", "ebg-aqap-banks-gdb-opa", new Object[0]), bizDesc));
        }
        String sysRetCode = header.getString("sysRetCode");
        if (!"000000".equals(sysRetCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("本次%1$s业务失败，异常返回码:%2$s,异常信息：%3$s", "Parser_1", "ebg-aqap-banks-gdb-opa", new Object[0]), bizDesc, sysRetCode, header.getString("sysRetInfo")));
        }
    }
}
