/*
 * Reads the NTAGCINY query reply and turns each returned ntagcinqz entry into a state on the whole
 * payment array. A response code other than SUC0000 throws. A finished entry (reqsta FIN) is
 * decided by rtnflg: F, R, D and C set FAIL with different messages, and S stores reqnbr on the
 * first payment and passes the array to BatchResultUtil.getBusMod. AUT, NTE and BNK set SUBMITED.
 * Any other reqsta, or FIN with any other rtnflg, sets no state here.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.other;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.payment.BatchResultUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 代发其他查询结果解析
 */
public class QueryPayParser {
    EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);


    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        // The message text is extracted from the raw reply first, then passed to the code-based
        // parsing below.
        String res = MsgParser.getReceMsg(rspStr, logger);
        parseQueryOtherPay(paymentInfos, res);
    }

    public void parseQueryOtherPay(PaymentInfo[] paymentInfos, String res) throws EBServiceException {
        BankResponse response = MsgParser.getResponse(res, logger);
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s。", "QueryPayParser_14", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        }
        // 获取响应主体
        JSONObject root = JSONObject.parseObject(res);
        JSONObject resp = root.getJSONObject("response");
        resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");

        JSONArray ntagcinqz = body.getJSONArray("ntagcinqz");

        // Entries are applied in order and each one writes to the whole array, so a later entry's
        // state is written after an earlier one's.
        for (int i = 0; i < ntagcinqz.size(); i++) {
            JSONObject object = (JSONObject) ntagcinqz.get(i);

            String reqsta = object.getString("reqsta");
            String rtnflg = object.getString("rtnflg");//返回原因代码 C-撤销 S-成功 D-过期不审批 R-否决 F-交易失败
            if ("FIN".equals(reqsta)) {
                if ("F".equals(rtnflg)) {
                    // F means the whole batch failed. The stored code is the rtnflg letter, not a
                    // bank response code.
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnflg, ResManager.loadKDString("整批交易失败", "QueryPayParser_11", "ebg-aqap-banks-cmb-opa", new Object[0]));

                    // When this setting is on, reqnbr is stored on the first payment before
                    // BatchResultUtil.getBusMod is called with the extra true flag.
                    if (BankBusinessConfig.isSalaryFailSearchMsg()) {
                        String reqnbr = object.getString("reqnbr");
                        PaymentInfoSysFiled.set(paymentInfos[0], "reqnbr", reqnbr);
                        BatchResultUtil.getBusMod(paymentInfos, true);
                    }

                } else if ("R".equals(rtnflg)) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnflg, ResManager.loadKDString("交易失败,企业审批否决", "QueryPayParser_4", "ebg-aqap-banks-cmb-opa", new Object[0]));
                } else if ("D".equals(rtnflg)) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnflg, ResManager.loadKDString("交易失败,企业过期不审批", "QueryPayParser_6", "ebg-aqap-banks-cmb-opa", new Object[0]));
                } else if ("C".equals(rtnflg)) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnflg, ResManager.loadKDString("交易失败,企业撤销", "QueryPayParser_5", "ebg-aqap-banks-cmb-opa", new Object[0]));
                } else if ("S".equals(rtnflg)) {
                    // Success sets no state in this method. reqnbr goes onto the first payment
                    // before the array is handed to BatchResultUtil.getBusMod.
                    String reqnbr = object.getString("reqnbr");
                    PaymentInfoSysFiled.set(paymentInfos[0], "reqnbr", reqnbr);
                    BatchResultUtil.getBusMod(paymentInfos);
                }
            }else if ("AUT".equals(reqsta) || "NTE".equals(reqsta) || "BNK".equals(reqsta)){//处理中
                // In-progress entries get an empty first message and keep rtnflg as the code.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", rtnflg, ResManager.loadKDString("银行处理中", "QueryPayParser_8", "ebg-aqap-banks-cmb-opa", new Object[0]));//返回码
            }
        }
    }
}
