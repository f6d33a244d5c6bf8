/*
 * Builds the salary result query without naming the batch: it asks for all salary orders
 * (businessCode 020106) of the first payment's payer account on the day that payment was
 * submitted. Paging, row matching and states are left to the batch query it extends. The message
 * is signed through GLBPacker like every other request.
 */
package kd.ebg.aqap.banks.glb.dc.services.payment.salary;

import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.glb.dc.services.payment.batch.QryTransferBatchImpl;
import kd.ebg.aqap.banks.glb.dc.services.utils.GLBPacker;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 代发工资结果查询 (CBE020112, business code 020106): lists the salary orders of the payer account
 * on the submit day; the rows are matched like the batch transfer query's.
 */
public class QrySalaryPayImpl extends QryTransferBatchImpl {

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        // beginDate and endDate are the same yyyyMMdd day taken from the submit time; a null
        // submit time throws a NullPointerException here.
        String day = paymentInfo.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        Element root = new Element("ebank");
        JDomUtils.addChild(root, GLBPacker.getHeadPackerData(getBizCode()));
        Element body = new Element("body");
        JDomUtils.addChild(body, "searchPayAccount", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "beginDate", day);
        JDomUtils.addChild(body, "endDate", day);
        // batchNo, orderFlowNo and orderState go out as empty elements, so only the account, the
        // day and the business code narrow the request.
        JDomUtils.addChild(body, "batchNo", "");
        JDomUtils.addChild(body, "orderFlowNo", "");
        // A single page is requested, from position 0, with up to 5000 rows.
        JDomUtils.addChild(body, "turnPageBeginPos", "0");
        JDomUtils.addChild(body, "turnPageShowNum", "5000");
        JDomUtils.addChild(body, "orderState", "");
        JDomUtils.addChild(body, "businessCode", "020106");
        JDomUtils.addChild(root, body);
        return GLBPacker.signedMessage(root);
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资结果查询", "QrySalaryPayImpl_0", "ebg-aqap-banks-glb-dc", new Object[0]);
    }
}
