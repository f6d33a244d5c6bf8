/*
 * Reads the NTAGCINY query reply for a salary batch and sets payment states from batch-level
 * status. After the SUC0000 check, each ntagcinqz entry's reqsta and rtnflg are examined. FIN with
 * F, R, D or C marks every payment FAIL with a matching reason. FIN with S hands the payments to
 * BatchResultUtil.getBusMod. AUT, NTE or BNK marks them SUBMITED. Every other combination leaves
 * states unchanged. selectPaymentInfo is a separate static helper that finds a payment by its
 * transformed bank serial number.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.salary;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.payment.BatchResultUtil;
import kd.ebg.aqap.banks.cmb.opa.service.payment.BusModUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class QueryPayParser {
    /**
     * A per-instance logger used by both parse methods; the static selectPaymentInfo makes its
     * own.
     */
    EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);

    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        // The reply is first passed through getReceMsg, then parsed as JSON.
        String res = MsgParser.getReceMsg(rspStr, logger);
        parse(paymentInfos, res);
    }

    public void parse(PaymentInfo[] paymentInfos, String res) throws EBServiceException {
        BankResponse response = MsgParser.getResponse(res, logger);
        // 1. 这个字段是报文级的。以此判断报文是否被正确执行
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil
                    .serviceException(String.format(
                            ResManager.loadKDString("银行返回异常：%s。", "QueryPayParser_14", "ebg-aqap-banks-cmb-opa",
                                    new Object[0]),
                            response.getResponseMessage()));
        }

        /*
         * this.ntagcinqz0.reqsta || this.ntagcinqz0.rtnflg 0、逐笔状态为FIN、逐笔数量=总数量、业务通过标识为F，整批交易失败
         * 1、逐笔状态为FIN、逐笔数量=总数量、业务通过标识为R，交易失败，企业审批否决交易 2、逐笔状态为FIN、逐笔数量=总数量、业务通过标识为D，交易失败，
         * 企业过期不审批 3、逐笔状态为FIN、逐笔数量=总数量、业务通过标识S为，整批交易成功 4、逐笔状态为FIN、逐笔数量=总数量、业务通过标识C为，交易失败，企业撤销
         * 5、ADA：已添加6、AUT：待认证7、BDA：已删除8、NTE：多级审批中 9、ATA,BNK,BRS,CRA,DBR,EAA,FIN,
         */
        JSONObject root = JSONObject.parseObject(res);
        JSONObject resp = root.getJSONObject("response");
        JSONObject head = resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntagcinqz = body.getJSONArray("ntagcinqz");
        // Each entry is applied to the whole payment array in order, so a later matching entry
        // sets the states again after an earlier one has.
        for (int i = 0; i < ntagcinqz.size(); i++) {
            JSONObject object = (JSONObject) ntagcinqz.get(i);
            String reqsta = object.getString("reqsta");
            String rtnflg = object.getString("rtnflg");
            // A FIN entry whose rtnflg is none of F, R, D, C or S leaves the states unchanged.
            if ("FIN".equals(reqsta)) {
                if ("F".equals(rtnflg)) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                            ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]),
                            rtnflg, ResManager.loadKDString("整批交易失败", "QueryPayParser_11", "ebg-aqap-banks-cmb-opa",
                                    new Object[0]));
                    // The extra getBusMod call, with its true flag, runs only for a whole-batch
                    // failure and only when isSalaryFailSearchMsg is enabled.
                    if (BankBusinessConfig.isSalaryFailSearchMsg()) {
                        BatchResultUtil.getBusMod(paymentInfos, true);
                    }
                } else if ("R".equals(rtnflg)) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                            ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]),
                            rtnflg, ResManager.loadKDString("交易失败,企业审批否决", "QueryPayParser_4", "ebg-aqap-banks-cmb-opa",
                                    new Object[0]));
                } else if ("D".equals(rtnflg)) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                            ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]),
                            rtnflg, ResManager.loadKDString("交易失败,企业过期不审批", "QueryPayParser_6",
                                    "ebg-aqap-banks-cmb-opa", new Object[0]));
                } else if ("C".equals(rtnflg)) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                            ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]),
                            rtnflg, ResManager.loadKDString("交易失败,企业撤销", "QueryPayParser_5",
                                    "ebg-aqap-banks-cmb-opa", new Object[0]));
                } else if ("S".equals(rtnflg)) {
                    // For a successful batch, no state is set here; BatchResultUtil.getBusMod is
                    // called instead, without the flag.
                    BatchResultUtil.getBusMod(paymentInfos);
                }
            } else if ("AUT".equals(reqsta) || "NTE".equals(reqsta) || "BNK".equals(reqsta)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", rtnflg,
                        ResManager.loadKDString("银行处理中", "QueryPayParser_8", "ebg-aqap-banks-cmb-opa", new Object[0]));
            }
        }
    }

    /**
     * Compares each payment's bank serial number, transformed by BusModUtil.getSerialNo (as
     * PayPacker does for trxseq), case-insensitively against bankDetailSeqId. It returns the first
     * match. If nothing matches, it logs a warning and returns null, so callers must handle null.
     */
    public static PaymentInfo selectPaymentInfo(PaymentInfo[] infos, String bankDetailSeqId) {
        EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);
        for (int i = 0; i < infos.length; i++) {
            String no = BusModUtil.getSerialNo(infos[i].getBankSerialNo());
            if (no.equalsIgnoreCase(bankDetailSeqId)) {
                return infos[i];
            }
        }
        String errorMsg = String.format(
                ResManager.loadKDString("也许返回了意外的付款指令流水号:%s。", "QueryPayParser_15", "ebg-aqap-banks-cmb-opa",
                        new Object[0]),
                bankDetailSeqId);
        logger.warn(errorMsg);
        return null;
    }

}
