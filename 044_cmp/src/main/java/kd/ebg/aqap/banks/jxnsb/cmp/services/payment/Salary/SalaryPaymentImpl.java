/*
 * Submits a salary batch (300002) of up to 1000 payments in one request and stores the bank's
 * returned serial number on each payment for the per-payee query in QrySalPaymentImpl. match
 * selects the sub-business type "pay_for_salary". pack takes the batch-level fields from the first
 * payment and writes one five-field record per payee into serial_record, along with the count and
 * the summed total. parse marks every payment SUBMITED on a success code and UNKNOWN otherwise, so
 * final results come only from the query.
 */
package kd.ebg.aqap.banks.jxnsb.cmp.services.payment.Salary;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Constants;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Packer;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 代发工资（300002）：一次对话完成，收款人记录放在报文体 serial_record 中，每条字段为
 * ACNO|CUR_CODE|ACNAME|AMT|POSTSCRIPT|。银行返回的流水号记入每笔付款，供明细查询（200201）使用。
 */
public class SalaryPaymentImpl extends AbstractPayImpl implements IPay {

    /**
     * The number of values written per payee in pack and sent as field_num; it must match the five
     * fields appended in the loop.
     */
    private static final int FIELD_NUM = 5;

    @Override
    public int getBatchSize() {
        return 1000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QrySalPaymentImpl.class;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> infos = request.getPaymentInfos();
        PaymentInfo first = infos.get(0);
        // The package id is both the head's request sequence and the batch_no that the detail
        // query sends back.
        Element root = Packer.createCommonHead(Constants.CODE_Salary, first.getPackageId(), "0");
        Element body = root.getChild(Constants.XML_body);
        JDomUtils.addChild(body, "batch_no", first.getPackageId());
        // The paying account, currency, name and purpose come from the first payment only, so
        // every payment in the batch is expected to share them.
        JDomUtils.addChild(body, "pay_acno", first.getAccNo());
        JDomUtils.addChild(body, "pay_cur_code", first.getCurrency());
        JDomUtils.addChild(body, "pay_acname", first.getAccName());
        // 0-一次对话完成交易
        JDomUtils.addChild(body, "as_flag", "0");
        // amt is added empty here to keep its place in the body; its text is filled in after the
        // loop has summed the amounts.
        Element amt = JDomUtils.addChild(body, "amt");
        // count and record_num both carry the number of payments, so they always agree.
        JDomUtils.addChild(body, "count", String.valueOf(infos.size()));
        JDomUtils.addChild(body, "purpose", first.getExplanation());
        JDomUtils.addChild(body, Constants.XML_record_num, String.valueOf(infos.size()));
        JDomUtils.addChild(body, Constants.XML_field_num, String.valueOf(FIELD_NUM));
        StringBuilder records = new StringBuilder();
        BigDecimal total = BigDecimal.ZERO;
        for (PaymentInfo info : infos) {
            // An exact BigDecimal sum; for example, 5000.00 and 120.00 give 5120.00.
            total = total.add(info.getAmount());
            // A separator follows every field, including the last, and a null explanation becomes
            // an empty field so each record still has five values.
            records.append(info.getIncomeAccNo()).append(Constants.separator)
                    .append(info.getCurrency()).append(Constants.separator)
                    .append(info.getIncomeAccName()).append(Constants.separator)
                    .append(info.getAmount().toString()).append(Constants.separator)
                    .append(info.getExplanation() == null ? "" : info.getExplanation()).append(Constants.separator);
        }
        amt.setText(total.toString());
        JDomUtils.addChild(body, Constants.XML_serial_record, records.toString());
        String xml = JDomUtils.root2StringWithoutXMLDeclaration(root, Constants.ENCODING);
        return Packer.packRequestMsg(Constants.CODE_Salary, xml);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        List<PaymentInfo> infos = request.getPaymentInfos();
        BankResponse head = Parser.parserCommonHead(response);
        if (!Constants.BIZ_SUCCESS.equals(head.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "SalaryPaymentImpl_0", "ebg-aqap-banks-jxnsb-cmp"), head.getResponseCode(), head.getResponseMessage());
            return new EBBankPayResponse(infos);
        }
        // The serial is read from the reply's head, not its body.
        String serialNo = Parser.parseRootElement(response).getChild(Constants.XML_head).getChildTextTrim(Constants.XML_serial_no);
        for (PaymentInfo info : infos) {
            // Stored on every payment, so QrySalPaymentImpl.pack can read it from whichever
            // payment comes first.
            PaymentInfoSysFiled.set(info, Constants.JXNSBSERIALNO, serialNo);
        }
        // This marks acceptance only; the state stays SUBMITED until the query reports per-payee
        // results.
        EBGBusinessUtils.setPaymentState(infos, PaymentState.SUBMITED,
                ResManager.loadKDString("银行处理中", "SalaryPaymentImpl_1", "ebg-aqap-banks-jxnsb-cmp"), head.getResponseCode(), head.getResponseMessage());
        return new EBBankPayResponse(infos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return Constants.CODE_Salary;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资", "SalaryPaymentImpl_2", "ebg-aqap-banks-jxnsb-cmp");
    }
}
