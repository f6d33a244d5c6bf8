/*
 * Static helpers that read bank replies and match payment results back to requests.
 * parserCommonHead takes the response code and message from the first two "|"-separated fields.
 * parseRootElement keeps the second piece after splitting on "|#" and reads it as GBK XML.
 * findPaymentInfo picks a payment out of a batch by receiving account, account name and amount.
 */
package kd.ebg.aqap.banks.szsrcb.cmp.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Parser implements Constants {


    private static final EBGLogger log = EBGLogger.getInstance().getLogger(Parser.class);

    public Parser() {
    }

    public static BankResponse parserCommonHead(String revMsg) {
        BankResponse response = new BankResponse();
        try {
            String[] strs = StringUtils.split(revMsg, "|");
            // With fewer than two fields, no code and message can be read.
            if (null == strs || strs.length < 2) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回响应信息异常, 银行响应报文：%s", "Parser_0", "ebg-aqap-banks-szsrcb-cmp", new Object[0]), revMsg));
            }
            String respCode = strs[0];
            String respMsg = strs[1];
            response.setResponseCode(respCode);
            response.setResponseMessage(respMsg);
            return response;
        } catch (Exception e) {
            // Every failure in this block, including the too-short reply thrown above, leaves as a
            // service exception under the header-parse message, with the cause attached.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解析报文头出现异常:", "Parser_1", "ebg-aqap-banks-szsrcb-cmp", new Object[0]), e);
        }
    }

    public static Element parseRootElement(String rspMsg) {
        try {
            // The XML part is always decoded as GBK, not the request-context charset.
            return JDomUtils.string2Root(getRespXml(rspMsg), "GBK");
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解析银行返回的报文失败,报文不是XML格式.", "Parser_2", "ebg-aqap-banks-szsrcb-cmp", new Object[0]), e);
        }
    }

    private static String getRespXml(String revMsg) {
        String[] strs = StringUtils.split(revMsg, "|#");
        if (null == strs || strs.length < 2) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回响应信息异常，无XML报文。","Parser_3",
                    "ebg-aqap-banks-szsrcb-cmp", new Object[0]));
        }
        // Only the second piece is kept, and any later pieces are dropped.
        return strs[1];
    }


    public static PaymentInfo findPaymentInfo(PaymentInfo[] paymentInfos, String batchNo, String recAcc, String recAccName, String amount) {
        // paymentInfos must hold at least one element. The batch number is checked against the
        // first payment's bank batch ID, so that test gives the same result on every loop pass.
        String packageId = paymentInfos[0].getBankBatchSeqId();

        for (PaymentInfo pay : paymentInfos) {
            // The amount is compared as BigDecimal.toString text, so scale matters: a payment of
            // 100.00 does not match a bank amount of "100.0".
            if (pay.getIncomeAccNo().equals(recAcc) && pay.getIncomeAccName().equals(recAccName) && pay.getAmount().toString().equals(amount) && packageId.equals(batchNo)) {
                return pay;
            }
        }

        // With no match the result is null, so callers must check for it.
        return null;
    }

}
