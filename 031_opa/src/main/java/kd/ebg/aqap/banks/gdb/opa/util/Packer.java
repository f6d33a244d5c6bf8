package kd.ebg.aqap.banks.gdb.opa.util;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.banks.gdb.opa.BankBusinessConfig;
import kd.ebg.aqap.common.core.utils.Sequence;

/**
 * Builds the Header object shared by every request of this version: the app id, a new request
 * serial and the request's date and time.
 */
public class Packer {

    private Packer() {
    }

    public static JSONObject createHeader() {
        LocalDateTime now = LocalDateTime.now();
        JSONObject header = new JSONObject();
        header.put("appId", BankBusinessConfig.getGdbAppId());
        header.put("reqSeqNo", Sequence.gen18Sequence());
        header.put("reqDate", now.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        header.put("reqTime", now.format(DateTimeFormatter.ofPattern("HHmmss")));
        return header;
    }
}
