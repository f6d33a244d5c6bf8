/*
 * Builds the xhj8017 status query for one submitted single payment and turns the bank's
 * '#'-separated answer into a payment state. pack takes the payment's bank batch sequence id and
 * its submit date, or a TEST_TIME bank parameter in place of the date. parse maps the returned
 * state field onto SUCCESS, FAIL, SUBMITED or UNKNOWN for the payments of the request. Because the
 * batch size is 1, each request carries one payment, which is why pack reads only index 0.
 */
package kd.ebg.aqap.banks.hxb.dc.services.payment.company.outterBank;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hxb.dc.utils.HXB_DC_Constants;
import kd.ebg.aqap.banks.hxb.dc.utils.ResponseStrUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 单笔付款结果查询 (xhj8017): asks for one single payment by the serial it was sent with
 * (xhj8017#serial#yyyyMMdd#@@@@); the answer is code#serial#state#message#, where state 0 is
 * success, 1 in process and 2 failure.
 */
public class OutterBankQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay, HXB_DC_Constants {

    @Override
    public int getBatchSize() {
        // pack reads only the first payment, so the batch size must stay 1 for each query to name
        // the payment it asks about.
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo paymentInfo = request.getPaymentInfos().get(0);
        // A non-empty TEST_TIME bank parameter replaces the submit date, so the query can be aimed
        // at a fixed yyyyMMdd day. Otherwise the payment's submit-success time is formatted as
        // eight digits.
        String testTime = EBContext.getContext().getParameter().getBankParameter("TEST_TIME");
        String day = StringUtils.isEmpty(testTime)
                ? paymentInfo.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")) : testTime;
        return getBizCode() + SEPARATOR + paymentInfo.getBankBatchSeqID() + SEPARATOR + day + SEPARATOR + END;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // The raw answer goes through ResponseStrUtil.process before being split on '#'. A null or
        // empty split result raises a service exception instead of setting any state.
        String[] elements = StringUtils.split(ResponseStrUtil.process(responseStr), SEPARATOR);
        if (elements == null || elements.length < 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回报文为空。", "OutterBankQueryPayImpl_0", "ebg-aqap-banks-hxb-dc", new Object[0]));
        }
        String code = elements[0];
        // A return code other than 000000, or a success answer with fewer than three fields (no
        // state), leaves the payments UNKNOWN, so a query error never marks them failed. The last
        // field is kept as the bank message when there are at least two. For example, the answer
        // E1#bad gives bank status E1 and message bad.
        if (!SUCCESS_CODE.equals(code) || elements.length < 3) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "OutterBankQueryPayImpl_1", "ebg-aqap-banks-hxb-dc", new Object[0]), code,
                    elements.length > 1 ? elements[elements.length - 1] : "");
            return new EBBankPayResponse(paymentInfos);
        }
        String state = elements[2];
        // The message field is optional; an answer of 000000#S#0 still settles as success, with an
        // empty message.
        String message = elements.length > 3 ? elements[3] : "";
        if ("0".equals(state)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS,
                    ResManager.loadKDString("交易成功", "OutterBankQueryPayImpl_2", "ebg-aqap-banks-hxb-dc", new Object[0]), state, message);
        } else if ("2".equals(state)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                    ResManager.loadKDString("交易失败", "OutterBankQueryPayImpl_3", "ebg-aqap-banks-hxb-dc", new Object[0]), state, message);
        } else if ("1".equals(state)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "OutterBankQueryPayImpl_4", "ebg-aqap-banks-hxb-dc", new Object[0]), state, message);
        } else {
            // Any other state value, including an empty field, is reported as UNKNOWN, and the raw
            // value is kept as the bank status.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "OutterBankQueryPayImpl_1", "ebg-aqap-banks-hxb-dc", new Object[0]), state, message);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "xhj8017";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔付款结果查询", "OutterBankQueryPayImpl_5", "ebg-aqap-banks-hxb-dc", new Object[0]);
    }
}
