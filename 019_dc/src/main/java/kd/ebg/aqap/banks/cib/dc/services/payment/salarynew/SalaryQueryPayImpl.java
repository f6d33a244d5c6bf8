/*
 * Checks the overall state of an asynchronous payroll batch. It either marks all the batch's
 * payments from that state or, once the batch is processed, hands the same request to
 * SalaryQueryPayOffImpl for per-payment results. A non-zero response code stops parsing before
 * RSBODY is read.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment.salarynew;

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
 * 异步代发工资查询 (ASYNPAYOFFINQTRNRQ): the state of an asynchronous payroll batch by CLIENTREF
 * (the bank batch sequence ID). BATCHSTATUS 0: processed, the payments' results come from the
 * settlement list (SalaryQueryPayOffImpl); 1: in process; 2: the whole batch failed.
 */
public class SalaryQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/online/FOX4Securities");
    }

    @Override
    public int getBatchSize() {
        // One query covers a batch of up to 1000 payments; only the first payment's batch ID is
        // sent.
        return 1000;
    }

    @Override
    public String pack(BankPayRequest request) {
        // A fresh message ID is used for each query; CLIENTREF carries the batch reference.
        Element trnrq = CIB_DC_Packer.buildTransaction("ASYNPAYOFFINQTRNRQ", Sequence.genSequence());
        Element rqbody = JDomUtils.addChild(trnrq, "RQBODY");
        JDomUtils.addChild(rqbody, "CLIENTREF", request.getPaymentInfos().get(0).getBankBatchSeqId());
        return CIB_DC_Packer.toMessage(trnrq);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String rspStr) {
        List<PaymentInfo> infos = request.getPaymentInfos();
        Element trnrs = CIB_DC_Parser.getTransaction(CIB_DC_Parser.parseString2Root(rspStr), "ASYNPAYOFFINQTRNRS");
        BankResponse status = CIB_DC_Parser.getStatus(trnrs);
        // This returns early, so no batch state is read when the response itself is not code 0;
        // every payment becomes unknown.
        if (!"0".equals(status.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行处理中，或银行返回未知结果，请联系银行确认交易结果。", "SalaryQueryPayImpl_0", "ebg-aqap-banks-cib-dc", new Object[0]),
                    status.getResponseCode(), status.getResponseMessage());
            return new EBBankPayResponse(infos);
        }
        Element rsbody = trnrs.getChild("RSBODY");
        // Both values stay null when RSBODY is missing, which sends the batch to the unknown
        // branch below.
        String batchStatus = rsbody == null ? null : rsbody.getChildTextTrim("BATCHSTATUS");
        String msg = rsbody == null ? null : rsbody.getChildTextTrim("MESSAGE");
        if ("0".equals(batchStatus)) {
            // No state is set in this branch. Whatever doBiz records on the request's PaymentInfo
            // objects is what the response below carries.
            new SalaryQueryPayOffImpl().doBiz(request);
        } else if ("1".equals(batchStatus)) {
            // BATCHSTATUS 1 keeps every payment submitted, and 2 fails the whole batch with the
            // bank's MESSAGE.
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "SalaryQueryPayImpl_1", "ebg-aqap-banks-cib-dc", new Object[0]), batchStatus, msg);
        } else if ("2".equals(batchStatus)) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "SalaryQueryPayImpl_2", "ebg-aqap-banks-cib-dc", new Object[0]), batchStatus, msg);
        } else {
            // A null status is sent as an empty code. For example, a reply without RSBODY gives
            // code "" and a null message.
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "SalaryQueryPayImpl_3", "ebg-aqap-banks-cib-dc", new Object[0]),
                    batchStatus == null ? "" : batchStatus, msg);
        }
        return new EBBankPayResponse(infos);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Claims payments whose implementation class name equals SalaryPaymentImpl's, ignoring
        // case.
        return SalaryPaymentImpl.class.getName().equalsIgnoreCase(paymentInfo.getImplClassName());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "ASYNPAYOFFINQTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("异步代发工资查询", "SalaryQueryPayImpl_4", "ebg-aqap-banks-cib-dc", new Object[0]);
    }
}
