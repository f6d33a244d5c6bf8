/*
 * Turns the bank's reply to a CBE003 or CBE004 transfer into a payment state on the first
 * PaymentInfo. The common head is checked first, and orderState is read from opRep/opResult only
 * when the head code is 0000. Each known order state maps to success, in-process or failure, with
 * localized messages.
 */
package kd.ebg.aqap.banks.qlb.dc.service.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.qlb.dc.service.QLB_Constants;
import kd.ebg.aqap.banks.qlb.dc.service.QLB_Parser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;

public class PayParser implements QLB_Constants {

    public void parsePay(List<PaymentInfo> paymentInfos, String rspStr) throws EBServiceException {
        BankResponse resp = QLB_Parser.parserCommonHead(rspStr);
        // A head code of 0000 only means the request was handled; the transfer's outcome comes
        // from orderState below.
        if ("0000".equals(resp.getResponseCode())) {

            Element root = QLB_Parser.parseRootElement(rspStr);
            Element opResult = root.getChild("opRep").getChild("opResult");

            // getChildTextTrim yields null when orderState is absent, which matches none of the
            // codes and ends in the UNKNOWN branch.
            String orderState = opResult.getChildTextTrim("orderState");

            resp.setResponseCode(orderState);

            if ("90".equals(orderState)) {
                EBGBusinessUtils.setPaymentState(paymentInfos.get(0), PaymentState.SUCCESS,
                        ResManager.loadKDString("交易成功", "PayParser_0", "ebg-aqap-banks-qlb-dc"), orderState,
                        ResManager.loadKDString("交易成功", "PayParser_0", "ebg-aqap-banks-qlb-dc"));

            } else if ("50".equals(orderState)) {
                // Order state 50 means the bank is still processing, so the payment is marked
                // SUBMITED and left for a later query through QueryPay to settle.
                EBGBusinessUtils.setPaymentState(paymentInfos.get(0), PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中", "PayParser_1", "ebg-aqap-banks-qlb-dc"), orderState,
                        ResManager.loadKDString("主机处理中", "PayParser_2", "ebg-aqap-banks-qlb-dc"));
            } else if ("91".equals(orderState)) {
                // Codes 91, 92 and 93 all end as FAIL with the same summary text; only the detail
                // message tells failure, voiding and bank cancellation apart.
                EBGBusinessUtils.setPaymentState(paymentInfos.get(0), PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "PayParser_3", "ebg-aqap-banks-qlb-dc"), orderState,
                        ResManager.loadKDString("交易失败", "PayParser_3", "ebg-aqap-banks-qlb-dc"));
            } else if ("92".equals(orderState)) {
                EBGBusinessUtils.setPaymentState(paymentInfos.get(0), PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "PayParser_3", "ebg-aqap-banks-qlb-dc"), orderState,
                        ResManager.loadKDString("交易作废", "PayParser_4", "ebg-aqap-banks-qlb-dc"));
            } else if ("93".equals(orderState)) {
                EBGBusinessUtils.setPaymentState(paymentInfos.get(0), PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "PayParser_3", "ebg-aqap-banks-qlb-dc"), orderState,
                        ResManager.loadKDString("被银行取消", "PayParser_5", "ebg-aqap-banks-qlb-dc"));
            } else {
                // An unrecognized order state gives UNKNOWN with the head's message rather than a
                // failure, so the payment is not treated as rejected.
                EBGBusinessUtils.setPaymentState(paymentInfos.get(0), PaymentState.UNKNOWN, "", orderState,
                        resp.getResponseMessage());
            }

        } else {
            // A head code other than 0000 leaves the payment UNKNOWN and keeps the bank's own code
            // and message.
            EBGBusinessUtils.setPaymentState(paymentInfos.get(0), PaymentState.UNKNOWN, "", resp.getResponseCode(),
                    resp.getResponseMessage());
        }
    }
}
