/*
 * Builds the single-transfer result query and maps the bank's reply onto the payment's state. pack
 * takes the one payment in the request and sends its bank batch sequence id and the day its
 * submission succeeded, under a newly generated request serial. parse first checks the reply
 * header and only then looks at the body's stat and err_msg. Both methods work on one payment
 * only, which getBatchSize guarantees. The payment must already carry a bank batch sequence id and
 * a submit time from its earlier submission.
 */
package kd.ebg.aqap.banks.bcs.dc.service.payment.company;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bcs.dc.util.Constants;
import kd.ebg.aqap.banks.bcs.dc.util.Packer;
import kd.ebg.aqap.banks.bcs.dc.util.Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 单笔转账结果查询 (200003): the state of a CompanyPayImpl transfer, found by its req_no and day.
 * stat 9 success, 6 failure, 3 in process; anything else, or a refused query, stays unknown.
 */
public class CompanyQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    /**
     * One payment per query. pack reads only get(0), while parse sets the state on the whole list,
     * so a larger batch would give every payment the first payment's result.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        // This query gets its own new serial. The serial of the transfer being asked about goes in
        // orig_req_no below.
        Element root = Packer.createCommonHead(Constants.COMPANY_QUERY_PAY, Sequence.genSequence(), "0");
        Element body = JDomUtils.getChildElement(root, "body");
        JDomUtils.addChild(body, "orig_req_no", paymentInfo.getBankBatchSeqId());
        // BASIC_ISO_DATE writes the date as yyyyMMdd with no separators. The submit time must be
        // set, or calling format on null throws.
        JDomUtils.addChild(body, "tr_acdt", paymentInfo.getSubmitSuccessTime().format(DateTimeFormatter.BASIC_ISO_DATE));
        String xml = JDomUtils.root2StringWithoutXMLDeclaration(root, Constants.CHARSET);
        return Packer.packRequestMsg(Constants.COMPANY_QUERY_PAY, xml);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        BankResponse bankResponse = Parser.parserCommonHead(response);
        // The bank's response code and message are stored as the payment's bank status. A query
        // for a serial the bank does not know therefore ends UNKNOWN but still carries the bank's
        // code, which unknownSerialIsUnknownWithBankCode checks.
        if (!Constants.SUCCESS_CODE.equals(bankResponse.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "CompanyQueryPayImpl_0", "ebg-aqap-banks-bcs-dc", new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        // With no body, stat and errMsg stay null, match none of the constants and fall through to
        // UNKNOWN. getChildTextTrim trims the text, so surrounding spaces in stat do not stop a
        // match.
        Element body = Parser.parseRootElement(response).getChild("body");
        String stat = body == null ? null : body.getChildTextTrim("stat");
        String errMsg = body == null ? null : body.getChildTextTrim("err_msg");
        if (Constants.STAT_SUCCESS.equals(stat)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "CompanyQueryPayImpl_1", "ebg-aqap-banks-bcs-dc", new Object[0]), stat, errMsg);
        } else if (Constants.STAT_FAIL.equals(stat)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "CompanyQueryPayImpl_2", "ebg-aqap-banks-bcs-dc", new Object[0]), stat, errMsg);
        } else if (Constants.STAT_DOING.equals(stat)) {
            // In process maps to SUBMITED rather than UNKNOWN, leaving the payment in the
            // submitted state it had before the query.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "CompanyQueryPayImpl_3", "ebg-aqap-banks-bcs-dc", new Object[0]), stat, errMsg);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "CompanyQueryPayImpl_4", "ebg-aqap-banks-bcs-dc", new Object[0]), stat, errMsg);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The same code is written into the message head and the request prefix in pack.
        return Constants.COMPANY_QUERY_PAY;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔转账结果查询", "CompanyQueryPayImpl_5", "ebg-aqap-banks-bcs-dc", new Object[0]);
    }
}
