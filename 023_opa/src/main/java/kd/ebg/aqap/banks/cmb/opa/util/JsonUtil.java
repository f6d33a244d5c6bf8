package kd.ebg.aqap.banks.cmb.opa.util;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.egf.common.context.RequestContextUtils;

/**
 * The JSON frame of a request: {"request": {"head": {funcode, userid, reqid}, "body": {...}}}.
 */
public class JsonUtil {

    /**
     * @param bizCode 接口名 (funcode), e.g. BB1PAYOP
     * @param reqid   请求流水号, unique per request
     */
    public static JSONObject getHead(String bizCode, String reqid) {
        JSONObject head = new JSONObject();
        head.put("funcode", bizCode);
        head.put("userid", RequestContextUtils.getBankParameterValue("uid"));
        head.put("reqid", reqid);
        return head;
    }

    public static JSONObject getrequest(JSONObject head, JSONObject body) {
        JSONObject request = new JSONObject();
        request.put("head", head);
        request.put("body", body);
        JSONObject root = new JSONObject();
        root.put("request", request);
        return root;
    }
}
