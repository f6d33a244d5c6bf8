/*
 * Queries the per-payee results of a salary batch (200201) and sets the state of each PaymentInfo
 * in that batch. pack takes three values from the first payment: the batch number (its package
 * id), the bank serial that SalaryPaymentImpl stored under Constants.JXNSBSERIALNO, and the paying
 * account. This query therefore depends on SalaryPaymentImpl.parse having stored that serial.
 * parse splits serial_record into records of field_num values and compares every payment in the
 * request with each record through Parser.findPaymentInfo, using the batch number, account, name
 * and amount. Each matched payment takes its state from that record's STAT.
 */
package kd.ebg.aqap.banks.jxnsb.cmp.services.payment.Salary;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Constants;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Packer;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 代发工资明细查询（200201）：按批次号和代发时银行返回的流水号查询，记录字段为
 * ACNO|ACNAME|AMT|STAT|ERR_MSG|，STAT：0-成功，1-失败，2-处理中；收款账号、户名、金额和批次号一致的付款取其结果。
 */
public class QrySalPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // Up to 1000 payments per query, the same as the salary batch size.
        return 1000;
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo first = request.getPaymentInfos().get(0);
        Element root = Packer.createCommonHead(Constants.CODE_SalaryDetail, Sequence.genSequence(), "0");
        Element body = root.getChild(Constants.XML_body);
        JDomUtils.addChild(body, "batch_no", first.getPackageId());
        // Only the first payment's serial is sent; SalaryPaymentImpl.parse wrote the same serial
        // onto every payment of the batch.
        JDomUtils.addChild(body, "qry_serial_no", PaymentInfoSysFiled.get(first, Constants.JXNSBSERIALNO));
        JDomUtils.addChild(body, "pay_acno", first.getAccNo());
        String xml = JDomUtils.root2StringWithoutXMLDeclaration(root, Constants.ENCODING);
        return Packer.packRequestMsg(Constants.CODE_SalaryDetail, xml);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        List<PaymentInfo> infos = request.getPaymentInfos();
        BankResponse head = Parser.parserCommonHead(response);
        if (!Constants.BIZ_SUCCESS.equals(head.getResponseCode())) {
            // A failed query marks the whole batch UNKNOWN, because nothing about any payee can be
            // read.
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易结果未知", "QrySalPaymentImpl_0", "ebg-aqap-banks-jxnsb-cmp"), head.getResponseCode(), head.getResponseMessage());
            return new EBBankPayResponse(infos);
        }
        Element body = Parser.parseRootElement(response).getChild(Constants.XML_body);
        String batchNo = body.getChildTextTrim("batch_no");
        // Unlike DetailImpl, a missing or non-numeric count throws NumberFormatException here, and
        // a zero count leaves every payment's state unchanged.
        int records = Integer.parseInt(body.getChildTextTrim(Constants.XML_record_num));
        int fields = Integer.parseInt(body.getChildTextTrim(Constants.XML_field_num));
        String[] v = body.getChildText(Constants.XML_serial_record).replace("\r", "").replace("\n", "").split("\\|", -1);
        // The loop stops at the first record that would run past the array, so a short
        // serial_record drops its trailing records instead of throwing. For example, 3 records of
        // 5 fields need 15 values; with 14 values only records 0 and 1 are read.
        for (int i = 0; i < records && (i + 1) * fields <= v.length; i++) {
            int at = i * fields;
            // Every payment is compared with every record, so n payments and m records take n*m
            // matches; a payment that matches no record keeps its previous state.
            for (PaymentInfo info : infos) {
                if (Parser.findPaymentInfo(info, batchNo, v[at], v[at + 1], v[at + 2]) == null) {
                    continue;
                }
                String stat = v[at + 3];
                String msg = v[at + 4];
                if ("0".equals(stat)) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS,
                            ResManager.loadKDString("交易成功", "QrySalPaymentImpl_1", "ebg-aqap-banks-jxnsb-cmp"), stat, msg);
                } else if ("1".equals(stat)) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL,
                            ResManager.loadKDString("交易失败", "QrySalPaymentImpl_2", "ebg-aqap-banks-jxnsb-cmp"), stat, msg);
                } else if ("2".equals(stat)) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED,
                            ResManager.loadKDString("银行处理中", "QrySalPaymentImpl_3", "ebg-aqap-banks-jxnsb-cmp"), stat, msg);
                } else {
                    // Any unrecognized STAT gives UNKNOWN.
                    EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN,
                            ResManager.loadKDString("交易结果未知", "QrySalPaymentImpl_0", "ebg-aqap-banks-jxnsb-cmp"), stat, msg);
                }
            }
        }
        // Returns the request's list with the states updated in place.
        return new EBBankPayResponse(infos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return Constants.CODE_SalaryDetail;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资明细查询", "QrySalPaymentImpl_4", "ebg-aqap-banks-jxnsb-cmp");
    }
}
