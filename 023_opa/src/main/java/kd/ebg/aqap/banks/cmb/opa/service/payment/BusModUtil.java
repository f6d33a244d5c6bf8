/*
 * Asks the bank which business modes exist for a business code and returns them as text.
 * packSearch builds a DCLISMOD request that carries the code as buscod. getBusMod sends it, checks
 * for SUC0000, and flattens the ntqmdlstz list into one string. Callers such as
 * RedeemFinancingImpl tell zero, one and several modes apart from that string. getSerialNo is a
 * standalone zero-padding helper used for serial-number matching.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BusModUtil {

    /**
     * 业务模式编号查询组包
     * @param code
     * @throws EBServiceException
     */
    public static String packSearch(String code) throws EBServiceException {
        // The logger is fetched on each call and handed to MsgPacker, which logs the outgoing
        // message.
        EBGLogger logger = EBGLogger.getInstance().getLogger(BusModUtil.class);
        // 内容体
        JSONObject body = new JSONObject();
        body.put("buscod", code);

        String bizCode = "DCLISMOD";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    /**
     * 业务模式编号查询
     * @param code
     * @throws EBServiceException
     */
    public static String getBusMod(String code) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(BusModUtil.class);
        String rqstStr = packSearch(code);
        logger.info("业务模式查询发送给银行的最终数据：" + rqstStr);
        String rspStr = PostUtil.sendMsg(rqstStr);
        // An empty transport reply returns null, unlike an empty mode list, which returns an empty
        // string.
        if (StringUtils.isNotEmpty(rspStr)) {
            rspStr = MsgParser.getReceMsg(rspStr, logger);
            // 解析返回的response
            BankResponse response = MsgParser.getResponse(rspStr, logger);
            // This response code check ignores letter case, unlike the batch and redemption
            // parsers.
            if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
                throw EBExceiptionUtil.serviceException(String
                        .format(ResManager.loadKDString("银行返回异常：%s。", "BusModUtil_1", "ebg-aqap-banks-cmb-opa", new Object[]{}), response.getResponseMessage()));
            }
            JSONObject root = JSONObject.parseObject(rspStr);
            JSONObject resp = root.getJSONObject("response");
            JSONObject body = resp.getJSONObject("body");
            // 业务模式列表，多个时以逗号拼接返回
            JSONArray array = body.getJSONArray("ntqmdlstz");
            // Zero modes give "", one mode gives that busmod alone, and several are joined with
            // commas and no spaces. For example, modes M1 and M2 give "M1,M2", which
            // RedeemFinancingImpl detects by the comma.
            if(array == null || array.size() == 0){
                return "";
            } else if(array != null && array.size() == 1){
                JSONObject object = (JSONObject) array.get(0);
                return object.getString("busmod");
            }else {
                StringBuilder  result = new StringBuilder();
                for (int i = 0; i < array.size() ; i++) {
                    JSONObject object = array.getJSONObject(i);
                    result.append(object.getString("busmod"));
                    if(i < array.size() - 1 ){
                        result.append(',');
                    }
                }
                return result.toString();
            }
        } else {
            return null;
        }
    }

    /**
     * Pads to eight characters with leading zeros, so "7" becomes "00000007". Strings of eight or
     * more characters pass through unchanged.
     */
    public static String getSerialNo(String no) {
        if (no.length() == 1) {
            return "0000000" + no;
        } else if (no.length() == 2) {
            return "000000" + no;
        } else if (no.length() == 3) {
            return "00000" + no;
        } else if (no.length() == 4) {
            return "0000" + no;
        } else if (no.length() == 5) {
            return "000" + no;
        } else if (no.length() == 6) {
            return "00" + no;
        } else if (no.length() == 7) {
            return "0" + no;
        } else {
            return no;
        }
    }

}
