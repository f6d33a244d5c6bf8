/*
 * Queries the result of an other-bank single transfer with transCode CBE020111, posted as UTF-8
 * XML to /corporbank/httpAccess. pack and parse pass the request's payments as an array to the
 * shared query packer and parser. The states the parser sets land on the same PaymentInfo objects
 * that the response then wraps, and a batch size of 1 keeps each query to one payment.
 */
package kd.ebg.aqap.banks.glb.dc.services.payment.otherbank;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.glb.dc.services.utils.GLBTransforQueryPacker;
import kd.ebg.aqap.banks.glb.dc.services.utils.GLBTransforQueryParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 跨行转账结果查询 (CBE020111): looks the transfer up by the web flow number its submit answer gave.
 */
public class QryTransferOtherBankImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> infos = bankPayRequest.getPaymentInfos();
        // toArray with a zero-length array makes a PaymentInfo[] of the list's size; with batch
        // size 1 it holds one element.
        return GLBTransforQueryPacker.packQueryPay(infos.toArray(new PaymentInfo[0]), getBizCode());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rsp) {
        List<PaymentInfo> infos = bankPayRequest.getPaymentInfos();
        // Nothing is returned from the parser; the states it sets on the array's elements show
        // through infos because the array holds the same objects.
        GLBTransforQueryParser.parseQueryPay(infos.toArray(new PaymentInfo[0]), rsp);
        return new EBBankPayResponse(infos);
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/corporbank/httpAccess");
        factory.setHttpHeader("Content-Type", "text/xml; charset=UTF-8");
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "CBE020111";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨行转账结果查询", "QryTransferOtherBankImpl_0", "ebg-aqap-banks-glb-dc", new Object[0]);
    }
}
