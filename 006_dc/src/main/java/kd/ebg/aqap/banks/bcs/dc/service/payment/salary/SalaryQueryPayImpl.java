/*
 * Queries the results of a salary batch and spreads them over the batch's payments. pack names the
 * batch by the first payment's package id, its bank batch sequence id and its submission date, the
 * same values SalaryPayImpl sent. parse checks the reply header, reads record_num and field_num,
 * and splits serial_record with Records.read into maps from column name to value. It then uses
 * Parser.findPaymentInfo to find the payment each record belongs to. A payment that no record
 * matches keeps the state it had before the query.
 */
package kd.ebg.aqap.banks.bcs.dc.service.payment.salary;

import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bcs.dc.util.Constants;
import kd.ebg.aqap.banks.bcs.dc.util.Packer;
import kd.ebg.aqap.banks.bcs.dc.util.Parser;
import kd.ebg.aqap.banks.bcs.dc.util.Records;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 代发工资结果查询 (300003): the records of a salary batch, matched to the payments by batch
 * number (package id), payee account, name and amount. STAT 9 success, 6 failure, 3 in process.
 */
public class SalaryQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // Equals the submission batch size, so a whole salary batch is queried in one request.
        return 500;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo first = bankPayRequest.getPaymentInfos().get(0);
        // The query has its own new serial. The submission's serial is sent below as orig_req_no.
        Element root = Packer.createCommonHead(Constants.SALARY_QUERY_PAY, Sequence.genSequence(), "0");
        Element body = JDomUtils.getChildElement(root, "body");
        JDomUtils.addChild(body, "batch_no", first.getPackageId());
        JDomUtils.addChild(body, "orig_req_no", first.getBankBatchSeqId());
        // Same yyyyMMdd form as the transfer query. It needs the submit time stored at submission.
        JDomUtils.addChild(body, "tr_acdt", first.getSubmitSuccessTime().format(DateTimeFormatter.BASIC_ISO_DATE));
        String xml = JDomUtils.root2StringWithoutXMLDeclaration(root, Constants.CHARSET);
        return Packer.packRequestMsg(Constants.SALARY_QUERY_PAY, xml);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        BankResponse bankResponse = Parser.parserCommonHead(response);
        // A refused query marks every payment in the batch UNKNOWN and keeps the bank's code and
        // message.
        if (!Constants.SUCCESS_CODE.equals(bankResponse.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "SalaryQueryPayImpl_0", "ebg-aqap-banks-bcs-dc", new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        Element body = Parser.parseRootElement(response).getChild("body");
        String recordNum = body == null ? null : body.getChildTextTrim("record_num");
        String fieldNum = body == null ? null : body.getChildTextTrim("field_num");
        // A missing record count, a missing field count, or a count of zero or less leaves the
        // whole batch UNKNOWN. The conditions short-circuit, so parseInt only runs on non-empty
        // text, and text that is not a number throws.
        if (StringUtils.isEmpty(recordNum) || StringUtils.isEmpty(fieldNum) || Integer.parseInt(recordNum) <= 0) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回的记录数为0，无法确定交易状态", "SalaryQueryPayImpl_1", "ebg-aqap-banks-bcs-dc", new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        // Records.read uses the first field_num values as keys (BATCH_NO, RCV_ACNO, STAT and so
        // on). It returns fewer maps than record_num if the list is shorter than that count
        // promises.
        List<Map<String, String>> records = Records.read(body.getChildTextTrim("serial_record"), Integer.parseInt(recordNum), Integer.parseInt(fieldNum));
        for (Map<String, String> record : records) {
            // Each record is tried against every payment in turn. A null from findPaymentInfo
            // means this payment is not the record's, so the next one is tried.
            for (PaymentInfo info : paymentInfos) {
                PaymentInfo found = Parser.findPaymentInfo(info, record.get("BATCH_NO"), record.get("RCV_ACNO"), record.get("RCV_ACNAME"), record.get("AMT"));
                if (found == null) {
                    continue;
                }
                // A missing STAT gives null and falls through to UNKNOWN, like any value other
                // than 9, 6 or 3.
                String stat = record.get("STAT");
                String errMsg = record.get("ERR_MSG");
                if (Constants.STAT_SUCCESS.equals(stat)) {
                    EBGBusinessUtils.setPaymentState(found, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "SalaryQueryPayImpl_2", "ebg-aqap-banks-bcs-dc", new Object[0]), stat, errMsg);
                } else if (Constants.STAT_FAIL.equals(stat)) {
                    EBGBusinessUtils.setPaymentState(found, PaymentState.FAIL, ResManager.loadKDString("交易失败", "SalaryQueryPayImpl_3", "ebg-aqap-banks-bcs-dc", new Object[0]), stat, errMsg);
                } else if (Constants.STAT_DOING.equals(stat)) {
                    EBGBusinessUtils.setPaymentState(found, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "SalaryQueryPayImpl_4", "ebg-aqap-banks-bcs-dc", new Object[0]), stat, errMsg);
                } else {
                    EBGBusinessUtils.setPaymentState(found, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "SalaryQueryPayImpl_5", "ebg-aqap-banks-bcs-dc", new Object[0]), stat, errMsg);
                }
                // Once a record has updated a payment, the search stops, so one record changes at
                // most one payment.
                break;
            }
        }
        // The whole list is returned, including payments that no record matched.
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return Constants.SALARY_QUERY_PAY;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资结果查询", "SalaryQueryPayImpl_6", "ebg-aqap-banks-bcs-dc", new Object[0]);
    }
}
