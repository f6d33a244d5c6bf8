/*
 * Queries the results of a batch transfer by its bank batch number and sets each payment's state
 * from the matching detail row. pack asks for rows starting at 1, with a size equal to the number
 * of payments in the request; getBatchSize reports 300. parse sets the whole request to UNKNOWN
 * when the response code fails or the body has no array. Otherwise it indexes the returned dto
 * rows by counterparty account plus two-decimal amount, and looks each payment up under the same
 * key. A payment with no matching row keeps the state it had.
 */
package kd.ebg.aqap.banks.bcs.cmp.services.payment.query;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bcs.cmp.utils.Constant;
import kd.ebg.aqap.banks.bcs.cmp.utils.Packer;
import kd.ebg.aqap.banks.bcs.cmp.utils.Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 *  交易状态查询接口
 */
public class SalaryAndBatchPaymentQueryImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public String recv(InputStream inputStream) {
        return Parser.parseRecvMsg(super.recv(inputStream));
    }

    @Override
    public int getBatchSize() {
        return 300;
    }
    /**
     * Transfer codes treated as still in progress. U and C are absent here, so parse sends them to
     * UNKNOWN.
     */
    static String[] submiteds = {"A","P","R","L","W","O"};
    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Only the first payment's bank batch sequence id is sent, so every payment in the request
        // is looked up within that one batch. An empty list throws at get(0).
        PaymentInfo paymentInfo = paymentInfos.get(0);
        Element root = Packer.buildHead("00003020104A0217", Sequence.gen18Sequence());
        Element body = JDomUtils.getChildElement(root, "body");
        JDomUtils.addChild(body,"batchNo",paymentInfo.getBankBatchSeqId());
        // Rows are requested from position 1 up to the request's payment count; for example, 250
        // payments give start 1 and size 250.
        JDomUtils.addChild(body,"start","1");
        JDomUtils.addChild(body,"size",paymentInfos.size()+"");
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
        return Packer.buildCommonMsg(xmlStr);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseXml) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        Element root = JDomUtils.string2Root(responseXml, RequestContextUtils.getCharset());
        BankResponse bankResponse = Parser.parser(root);
        // A failed response code marks every payment UNKNOWN with the bank's code and message.
        if (!Constant.SUCCESS_CODE.equals(bankResponse.getResponseCode())){
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        Element body = root.getChild("body");
        Element array = body.getChild("array");
        // A successful reply without an array element carries no details to match, so all payments
        // become UNKNOWN.
        if (array==null){
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        // Each dto row supplies oppAcctNo, amt and tfrStat.
        List<Element> dtoList = array.getChildren("dto");
        Map<String, String> detailMap = new HashMap<>(8);
        for (Element dto : dtoList) {
            // Details are keyed by counterparty account followed directly by the amount with two
            // decimals, e.g. "6222" + "100.0" gives "6222100.00". If two details share a key, the
            // later one overwrites the earlier.
            String amt = dto.getChildTextTrim("amt");
            detailMap.put(dto.getChildTextTrim("oppAcctNo")+(StringUtils.isEmpty(amt) ? amt : new BigDecimal(amt).setScale(2, RoundingMode.HALF_UP).toPlainString()) , dto.getChildTextTrim("tfrStat"));
        }

        // Readable text for each bank code, stored as the bank message. A code not listed here
        // yields a null message.
        Map<String, String> tfrStatMap = new HashMap<>();
        tfrStatMap.put("A", ResManager.loadKDString("已接收", "SalaryAndBatchPaymentQueryImpl_0", "ebg-aqap-banks-bcs-cmp", new Object[0]));
        tfrStatMap.put("S", ResManager.loadKDString("成功", "SalaryAndBatchPaymentQueryImpl_1", "ebg-aqap-banks-bcs-cmp", new Object[0]));
        tfrStatMap.put("F", ResManager.loadKDString("失败", "SalaryAndBatchPaymentQueryImpl_2", "ebg-aqap-banks-bcs-cmp", new Object[0]));
        tfrStatMap.put("P", ResManager.loadKDString("处理中", "SalaryAndBatchPaymentQueryImpl_3", "ebg-aqap-banks-bcs-cmp", new Object[0]));
        tfrStatMap.put("U", ResManager.loadKDString("未知", "SalaryAndBatchPaymentQueryImpl_4", "ebg-aqap-banks-bcs-cmp", new Object[0]));
        tfrStatMap.put("R", ResManager.loadKDString("预约", "SalaryAndBatchPaymentQueryImpl_5", "ebg-aqap-banks-bcs-cmp", new Object[0]));
        tfrStatMap.put("C", ResManager.loadKDString("撤销", "SalaryAndBatchPaymentQueryImpl_6", "ebg-aqap-banks-bcs-cmp", new Object[0]));
        tfrStatMap.put("L", ResManager.loadKDString("落地", "SalaryAndBatchPaymentQueryImpl_7", "ebg-aqap-banks-bcs-cmp", new Object[0]));
        tfrStatMap.put("W", ResManager.loadKDString("工单", "SalaryAndBatchPaymentQueryImpl_8", "ebg-aqap-banks-bcs-cmp", new Object[0]));
        tfrStatMap.put("O", ResManager.loadKDString("外呼", "SalaryAndBatchPaymentQueryImpl_9", "ebg-aqap-banks-bcs-cmp", new Object[0]));


        for (PaymentInfo paymentInfo : paymentInfos) {
            // The amount is written as plain text with two decimals to match the bank's amt text,
            // so 100.0 looks up "100.00".
            String tfrStat = detailMap.get(paymentInfo.getIncomeAccNo() + paymentInfo.getAmount().setScale(2, RoundingMode.HALF_UP).toPlainString());
            // No row has this account and amount, so the payment is left as it was rather than set
            // to UNKNOWN.
            if (tfrStat == null) {
                continue;
            }
            // S gives SUCCESS and F gives FAIL. A code in submiteds gives SUBMITED, and any other
            // code, such as U or C, gives UNKNOWN. For example, tfrStat L stores SUBMITED with the
            // message text for L from tfrStatMap.
            if ("S".equals(tfrStat)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "SalaryAndBatchPaymentQueryImpl_10", "ebg-aqap-banks-bcs-cmp", new Object[0]), tfrStat, tfrStatMap.get(tfrStat));
            } else if ("F".equals(tfrStat)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败", "SalaryAndBatchPaymentQueryImpl_11", "ebg-aqap-banks-bcs-cmp", new Object[0]), tfrStat, tfrStatMap.get(tfrStat));
            } else if (Arrays.asList(submiteds).contains(tfrStat)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "SalaryAndBatchPaymentQueryImpl_12", "ebg-aqap-banks-bcs-cmp", new Object[0]), tfrStat, tfrStatMap.get(tfrStat));
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "SalaryAndBatchPaymentQueryImpl_13", "ebg-aqap-banks-bcs-cmp", new Object[0]), tfrStat, tfrStatMap.get(tfrStat));
            }
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "00003020104A0217";
    }

    @Override
    public String getBizDesc() {
        // Returns the business code itself as the description, not a localized text.
        return "00003020104A0217";
    }

}
