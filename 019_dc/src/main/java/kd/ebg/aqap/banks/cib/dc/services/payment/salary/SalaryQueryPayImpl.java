/*
 * Asks the bank for the results of one payroll batch and spreads them over the batch's payments.
 * pack needs only the first payment's batch ID. parse checks the overall response code and, only
 * when it is 0, passes RSBODY to setDetailStates, which finds each payment's DETAIL by SN. The
 * public static helper can also be called directly with any payment list and body.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment.salary;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Packer;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 代发工资查询 (RPAYOFFINQTRNRQ): the results of a payroll batch by its CLIENTREF (the bank batch
 * sequence ID), one RSBODY/DETAIL per payment: SN, STATUS (0 paid, 1 failed, 2 in process),
 * MESSAGE.
 */
public class SalaryQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/online/FOX4Securities");
    }

    @Override
    public int getBatchSize() {
        // One query covers a whole sent batch of up to 1000 payments.
        return 1000;
    }

    @Override
    public String pack(BankPayRequest request) {
        // A fresh message ID is used each time; the batch is identified by CLIENTREF, not by
        // TRNUID.
        Element trnrq = CIB_DC_Packer.buildTransaction("RPAYOFFINQTRNRQ", Sequence.genSequence());
        Element rqbody = JDomUtils.addChild(trnrq, "RQBODY");
        JDomUtils.addChild(rqbody, "CLIENTREF", request.getPaymentInfos().get(0).getBankBatchSeqId());
        return CIB_DC_Packer.toMessage(trnrq);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String rspStr) {
        List<PaymentInfo> infos = request.getPaymentInfos();
        Element trnrs = CIB_DC_Parser.getTransaction(CIB_DC_Parser.parseString2Root(rspStr), "RPAYOFFINQTRNRS");
        BankResponse status = CIB_DC_Parser.getStatus(trnrs);
        // A non-zero or missing code says nothing about individual payments, so all of them are
        // left unknown rather than failed.
        if (!"0".equals(status.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行处理中，或银行返回未知结果，请联系银行确认交易结果。", "SalaryQueryPayImpl_0", "ebg-aqap-banks-cib-dc", new Object[0]),
                    status.getResponseCode(), status.getResponseMessage());
        } else {
            setDetailStates(infos, trnrs.getChild("RSBODY"));
        }
        return new EBBankPayResponse(infos);
    }

    /**
     * Gives each payment the state of the DETAIL whose SN is its bank detail sequence ID.
     */
    public static void setDetailStates(List<PaymentInfo> infos, Element rsbody) {
        // A missing RSBODY or DETAILS is not an error: every payment then falls into the unmatched
        // branch below.
        Element details = rsbody == null ? null : rsbody.getChild("DETAILS");
        for (PaymentInfo info : infos) {
            Element found = null;
            if (details != null) {
                // The scan does not stop at the first hit, so when SN values repeat, the last
                // matching DETAIL wins.
                for (Element d : details.getChildren("DETAIL")) {
                    if (info.getBankDetailSeqId().equals(d.getChildTextTrim("SN"))) {
                        found = d;
                    }
                }
            }
            // A payment with no matching detail is marked unknown with empty codes, and the loop
            // moves on to the next payment.
            if (found == null) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, ResManager.loadKDString("无法匹配结果明细", "SalaryQueryPayImpl_1", "ebg-aqap-banks-cib-dc", new Object[0]), "", "");
                continue;
            }
            String state = found.getChildTextTrim("STATUS");
            String msg = found.getChildTextTrim("MESSAGE");
            // STATUS 0 is success, 1 is failure and 2 is still processing. For example, a DETAIL
            // with SN 42 and STATUS 1 fails the payment whose detail ID is 42, carrying the bank's
            // MESSAGE. Any other value, including a missing STATUS, is unknown.
            if ("0".equals(state)) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "SalaryQueryPayImpl_2", "ebg-aqap-banks-cib-dc", new Object[0]), state, msg);
            } else if ("1".equals(state)) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, ResManager.loadKDString("交易失败", "SalaryQueryPayImpl_3", "ebg-aqap-banks-cib-dc", new Object[0]), state, msg);
            } else if ("2".equals(state)) {
                EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "SalaryQueryPayImpl_4", "ebg-aqap-banks-cib-dc", new Object[0]), state, msg);
            } else {
                EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "SalaryQueryPayImpl_5", "ebg-aqap-banks-cib-dc", new Object[0]), state, msg);
            }
        }
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Ties this query to payments sent by SalaryPaymentImpl, compared by class name ignoring
        // case.
        return SalaryPaymentImpl.class.getName().equalsIgnoreCase(paymentInfo.getImplClassName());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "RPAYOFFINQTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资查询", "SalaryQueryPayImpl_6", "ebg-aqap-banks-cib-dc", new Object[0]);
    }
}
