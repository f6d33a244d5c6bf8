/*
 * Queries the outcome of a batch submitted by IndividualPayImpl under code "xhj1002". pack sends
 * the payer account, a query date and the package id, all taken from the first payment. When the
 * reply code is SUCCESS_CODE, parse reads the detail records into a map and looks up each payment
 * by payee account, name and amount. Any other reply code leaves the whole batch UNKNOWN.
 */
package kd.ebg.aqap.banks.hxb.dc.services.payment.individual;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import kd.ebg.aqap.common.utils.BankResponseResult;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 批量对私转账结果查询
 *
 */
public class IndividualQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay, HXB_DC_Constants {

    private static final int BATCH_SIZE = 50;

    @Override
    public int getBatchSize() {
        return BATCH_SIZE;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "xhj1002";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对私转账结果查询。", "IndividualQueryPayImpl_0", "ebg-aqap-banks-hxb-dc", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // All query fields come from the first payment, because the batch shares one package id
        // and payer account.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        StringBuilder sb = new StringBuilder();
        sb.append("xhj1002");
        sb.append('#');
        sb.append(paymentInfo.getAccNo());
        sb.append('#');
        // A non-empty bank parameter TEST_TIME is sent as the query date in place of the real one.
        final String testTime = EBContext.getContext().getParameter().getBankParameter("TEST_TIME");
        if (!StringUtils.isEmpty(testTime)) {
            sb.append(testTime);
        } else {
            // The query date is the submit-success time formatted as yyyyMMdd, so that time must
            // be set before querying.
            sb.append(paymentInfo.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        }
        sb.append('#');
        // The package id is the value IndividualPayImpl.pack sent, and it is how the bank finds
        // the batch.
        sb.append(paymentInfo.getPackageId());
        sb.append('#');
        sb.append(END);
        return sb.toString();
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        responseStr = ResponseStrUtil.process(responseStr);
        String[] elements = StringUtils.split(responseStr, "#");

        if (elements == null || elements.length < 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回报文为空。", "IndividualQueryPayImpl_1", "ebg-aqap-banks-hxb-dc", new Object[0]));
        }

        String responseCode = elements[0];
        // Detail records are read only when the reply code is SUCCESS_CODE.
        if (SUCCESS_CODE.equalsIgnoreCase(responseCode)) {
            Map<String, BankResponseResult> bankResponseMap = getBankResult(elements);
            for (PaymentInfo info : paymentInfos) {
                // same key format as getBankResult: amount with two decimals
                String id = info.getIncomeAccNo() + info.getIncomeAccName() + info.getAmount().setScale(2, RoundingMode.HALF_UP).toString();
                BankResponseResult result = bankResponseMap.get(id);
                // A payment with no matching record cannot be resolved, so it stays UNKNOWN.
                if (null == result) {
                    EBGBusinessUtils.setPaymentState(info,
                            PaymentState.UNKNOWN,
                            ResManager.loadKDString("没找对应该账户的交易，无法确定交易状态。", "IndividualQueryPayImpl_2","ebg-aqap-banks-hxb-dc", new Object[0]),
                            "",
                            "");
                    continue;
                }
                // The status codes set in getBankResult decide the outcome: "0" counts as success,
                // "2" as failed, and anything else falls to UNKNOWN.
                if (result.isSuccess()) {
                    EBGBusinessUtils.setPaymentState(info,
                            PaymentState.SUCCESS,
                            ResManager.loadKDString("交易成功", "IndividualQueryPayImpl_3","ebg-aqap-banks-hxb-dc", new Object[0]),
                            result.getResponseCode(),
                            result.getBankMessage());
                } else if (result.isFailed()) {
                    EBGBusinessUtils.setPaymentState(info,
                            PaymentState.FAIL,
                            ResManager.loadKDString("交易失败", "IndividualQueryPayImpl_4", "ebg-aqap-banks-hxb-dc", new Object[0]),
                            result.getResponseCode(),
                            result.getBankMessage());
                } else {
                    EBGBusinessUtils.setPaymentState(info,
                            PaymentState.UNKNOWN,
                            ResManager.loadKDString("交易结果未知", "IndividualQueryPayImpl_5", "ebg-aqap-banks-hxb-dc", new Object[0]),
                            result.getResponseCode(),
                            result.getBankMessage());
                }
            }
        } else {
            // A reply code other than SUCCESS_CODE marks every payment UNKNOWN and records that
            // code.
            EBGBusinessUtils.setPaymentState(paymentInfos,
                    PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "IndividualQueryPayImpl_5", "ebg-aqap-banks-hxb-dc", new Object[0]),
                    responseCode,
                    "");
        }
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    /**
     * Maps every well-formed detail record to a BankResponseResult keyed by payee account, name
     * and two-decimal amount.
     */
    private static Map<String, BankResponseResult> getBankResult(String[] records) {
        Map<String, BankResponseResult> resultMap = new HashMap<String, BankResponseResult>(16);
        int length = records.length;
        // Records run from index 8 up to, but not including, the last element. For example, 12
        // elements give the records at indices 8, 9 and 10.
        for (int i = 8, limit = length - 1; i < limit; i++) {
            String record = records[i];
            String[] details = StringUtils.split(record, "|");
            // A record with fewer than six '|' fields is skipped, and its payment then stays
            // UNKNOWN.
            if (details.length < 6) {
                continue;
            }
            String seqNO = details[0];
            String incomeNO = details[1];
            String incomeName = details[2];
            String incomeAamout = details[3];
            String status = details[4];
            String statusMsg = details[5];

            // Field 4 is the status code and field 5 is the text passed on as the bank message.
            BankResponseResult result = new BankResponseResult(status);
            result.setBankMessage(statusMsg);
            result.setSuccessCodes(new String[]{"0"});
            result.setFailedCodes(new String[]{"2"});
            // setScale(2) without a rounding mode throws ArithmeticException for more than two
            // decimals, and new BigDecimal throws on non-numeric text. parse does not catch either
            // exception.
            result.setId(incomeNO + incomeName + new BigDecimal(incomeAamout).setScale(2));
            // A later record with the same key replaces the earlier one.
            resultMap.put(result.getId(), result);
        }
        return resultMap;
    }
}
