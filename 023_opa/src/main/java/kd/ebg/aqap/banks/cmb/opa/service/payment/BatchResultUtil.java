/*
 * Queries the bank for the per-line results of a submitted payment batch and writes them onto the
 * PaymentInfo objects. getBusMod packs an NTAGDINF request with packSearch, sends it and checks
 * the response code. It then walks each returned line, finds the matching payment with
 * selectPaymentInfo, and maps the line's status code to a payment state. Matching compares each
 * payment's bank serial number, left-padded to eight characters, against the line's trxseq.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class BatchResultUtil {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BatchResultUtil.class);

    /**
     * 查询明细
     * @param paymentInfos
     * @return
     * @throws EBServiceException
     */
    public static String packSearch(PaymentInfo[] paymentInfos) throws EBServiceException {
        // 内容体
        JSONObject ntagdinfy1 = new JSONObject();
        // Only the first payment's reqnbr system field is sent, so the array is expected to hold
        // payments of a single batch and must not be empty.
        ntagdinfy1.put("reqnbr", PaymentInfoSysFiled.get(paymentInfos[0], "reqnbr"));
        JSONObject body = new JSONObject();
        body.put("ntagdinfy1", ntagdinfy1);

        // 上送
        String bizCode = "NTAGDINF";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    /**
     * 查询批次明细结果并设置付款状态
     * @param paymentInfos
     * @throws EBServiceException
     */
    public static void getBusMod(PaymentInfo[] paymentInfos) throws EBServiceException {
        // Default mode: states are updated, not just the bank messages.
        getBusMod(paymentInfos,false);
    }
    /**
     * With isAllFail set, each matched payment only receives the bank's error description as its
     * message, and its state is left as it was. Otherwise stscod decides the state.
     */
    public static void getBusMod(PaymentInfo[] paymentInfos,boolean isAllFail) throws EBServiceException {
        String rqstStr = packSearch(paymentInfos);
        logger.info("明细查询发送给银行的最终数据：" + rqstStr);
        String rspStr = PostUtil.sendMsg(rqstStr);
        rspStr = MsgParser.getReceMsg(rspStr, logger);
        // 解析返回的response
        BankResponse response = MsgParser.getResponse(rspStr, logger);
        // A response code other than SUC0000 is raised as an error, and no payment is touched.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。", "BatchResultUtil_7", "ebg-aqap-banks-cmb-opa",
                            new Object[]{}), response.getResponseMessage()));
        }
        JSONObject root = JSONObject.parseObject(rspStr);
        JSONObject resp = root.getJSONObject("response");
        resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");
        JSONObject ntagcdtl = null;
        // The detail lines are read from response.body.ntagcdtly1.
        JSONArray ntagcdtly1 = body.getJSONArray("ntagcdtly1");
        // Each returned line is matched to a payment by trxseq. A line with no matching payment
        // is skipped.
        for (int i = 0; i < ntagcdtly1.size(); i++) {
            ntagcdtl = (JSONObject) ntagcdtly1.get(i);
            String trxseq = ntagcdtl.getString("trxseq");
            // stscod drives the mapping below. S means success and E means failure. A (pending)
            // and I (awaiting review) both map to SUBMITED, with different messages.
            String stscod = ntagcdtl.getString("stscod");
            String errcod = ntagcdtl.getString("errcod");
            String errdsp = ntagcdtl.getString("errdsp");
            PaymentInfo payment = selectPaymentInfo(paymentInfos, trxseq);
            if (payment == null) continue;
            if (isAllFail) { // 全部失败时只记录银行返回的错误描述
                if(payment != null){
                    payment.setBankMsg(errdsp);
                }
            } else if ("S".equals(stscod)) {
                // 交易成功
                EBGBusinessUtils.setPaymentState(payment, PaymentState.SUCCESS,
                        ResManager.loadKDString("交易成功", "BatchResultUtil_1", "ebg-aqap-banks-cmb-opa", new Object[]{}),
                        stscod, errdsp);
            } else if ("E".equals(stscod)) {
                // 交易失败
                EBGBusinessUtils.setPaymentState(payment, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "BatchResultUtil_2", "ebg-aqap-banks-cmb-opa", new Object[]{}),
                        errcod, errdsp);
            } else if ("A".equals(stscod)) {
                // 待处理
                EBGBusinessUtils.setPaymentState(payment, PaymentState.SUBMITED,
                        ResManager.loadKDString("待处理", "BatchResultUtil_3", "ebg-aqap-banks-cmb-opa", new Object[]{}), errcod,
                        errdsp);
            } else if ("I".equals(stscod)) {
                // 待复核
                EBGBusinessUtils.setPaymentState(payment, PaymentState.SUBMITED,
                        ResManager.loadKDString("待复核", "BatchResultUtil_4", "ebg-aqap-banks-cmb-opa", new Object[]{}), errcod,
                        errdsp);
            } else {
                // An unrecognized or missing stscod falls back to UNKNOWN. Only the success branch
                // passes stscod as the bank code; the other branches pass errcod.
                EBGBusinessUtils.setPaymentState(payment, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易状态未知", "BatchResultUtil_5", "ebg-aqap-banks-cmb-opa", new Object[]{}),
                        errcod, errdsp);
            }
        }
    }

    /**
     * Left-pads a number with zeros to eight characters, so "123" becomes "00000123". Strings of
     * eight or more characters, and the empty string, come back unchanged. BusModUtil.getSerialNo
     * has the same logic and is the one that selectPaymentInfo calls.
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

    /**
     * 在payments中选出业务ID对应的paymentInfo
     * @param infos
     * @param bankDetailSeqId
     * @return
     */
    public static PaymentInfo selectPaymentInfo(PaymentInfo[] infos, String bankDetailSeqId) {
        // Linear scan in which the first payment whose padded serial equals the id wins, so with
        // duplicate serials the later payments are never matched. For example, serial "45" pads to
        // "00000045" and matches trxseq "00000045".
        for (int i = 0; i < infos.length; i++) {
            // 按补零后的银行流水号匹配
            String no = BusModUtil.getSerialNo(infos[i].getBankSerialNo());
            if (no.equals(bankDetailSeqId)) {
                return infos[i];
            }
        }
        // A missing match is only logged as a warning. Returning null lets getBusMod skip that
        // line.
        String errorMsg = String.format(
                ResManager.loadKDString("也许返回了意外的付款指令流水号:%s。", "BatchResultUtil_8", "ebg-aqap-banks-cmb-opa", new Object[]{}),
                bankDetailSeqId);
        logger.warn(errorMsg);
        return null;
    }

}
