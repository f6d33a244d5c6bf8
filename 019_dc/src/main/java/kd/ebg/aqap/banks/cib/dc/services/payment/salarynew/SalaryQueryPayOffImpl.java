/*
 * Builds and reads the settlement-list query for one asynchronous payroll batch. pack sends a
 * single ASYNPAYOFFDTLTRNRQ with a fresh transaction sequence and the batch reference. parse
 * either marks every payment in the request UNKNOWN or passes the answer's RSBODY to the payroll
 * query's shared DETAIL reader, which sets the state of each payment.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment.salarynew;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Packer;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Parser;
import kd.ebg.aqap.banks.cib.dc.services.payment.salary.SalaryQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 代发清算流水下载 (ASYNPAYOFFDTLTRNRQ): the settlement list of a processed asynchronous payroll
 * batch, one RSBODY/DETAILS/DETAIL per payment (SN, STATUS 0/1/2, MESSAGE, as the payroll
 * query reads them). Called by the asynchronous payroll query once the batch is processed.
 */
public class SalaryQueryPayOffImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/online/FOX4Securities");
    }

    @Override
    public int getBatchSize() {
        // At most 1000 payments go into one query request.
        return 1000;
    }

    @Override
    public String pack(BankPayRequest request) {
        Element trnrq = CIB_DC_Packer.buildTransaction("ASYNPAYOFFDTLTRNRQ", Sequence.genSequence());
        Element rqbody = JDomUtils.addChild(trnrq, "RQBODY");
        // Only the first payment's bank batch id is sent, so the answer covers the batch that id
        // names. An empty payment list makes get(0) throw IndexOutOfBoundsException.
        JDomUtils.addChild(rqbody, "CLIENTREF", request.getPaymentInfos().get(0).getBankBatchSeqId());
        return CIB_DC_Packer.toMessage(trnrq);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String rspStr) {
        List<PaymentInfo> infos = request.getPaymentInfos();
        // The answer element name matches the request name built in pack, with RS in place of RQ.
        Element trnrs = CIB_DC_Parser.getTransaction(CIB_DC_Parser.parseString2Root(rspStr), "ASYNPAYOFFDTLTRNRS");
        BankResponse status = CIB_DC_Parser.getStatus(trnrs);
        // Any code other than "0", including a missing (null) code, sets every payment in the
        // request to UNKNOWN. The bank's code and message are kept on each payment.
        if (!"0".equals(status.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行处理中，或银行返回未知结果，请联系银行确认交易结果。", "SalaryQueryPayOffImpl_0", "ebg-aqap-banks-cib-dc", new Object[0]),
                    status.getResponseCode(), status.getResponseMessage());
        } else {
            // On success, per-payment states come from SalaryQueryPayImpl.setDetailStates, so this
            // query and the payroll query map STATUS the same way.
            SalaryQueryPayImpl.setDetailStates(infos, trnrs.getChild("RSBODY"));
        }
        // The same PaymentInfo objects are returned, now carrying the states set above.
        return new EBBankPayResponse(infos);
    }

    /**
     * Called by the asynchronous payroll query only, never chosen for a payment.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Same code as the request element built in pack.
        return "ASYNPAYOFFDTLTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发清算流水下载", "SalaryQueryPayOffImpl_1", "ebg-aqap-banks-cib-dc", new Object[0]);
    }
}
