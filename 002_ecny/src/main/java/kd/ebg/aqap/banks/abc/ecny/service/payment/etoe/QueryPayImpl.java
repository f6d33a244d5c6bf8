/*
 * Checks the result of an earlier CMRB31 transfer by sending a CMRB32 query and mapping the answer
 * to a final payment state. pack identifies the transaction by the batch sequence id and submit
 * date of the single payment in the request. parse first checks the header code, then reads
 * transStatus, retCode and info from the Dcep block. Only SUCCESS and FAIL give final states, and
 * everything else leaves the payment UNKNOWN.
 */
package kd.ebg.aqap.banks.abc.ecny.service.payment.etoe;

import java.io.OutputStream;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.ecny.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.ecny.service.ABC_DC_Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public void closeOutputStreamQuietly(OutputStream outputStream) {
        IOUtils.closeOutputStreamQuietly(outputStream);
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "zhang san";
    }

    @Override
    public String getBizCode() {
        return "CMRB32";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("金融类交易结果查证。", "QueryPayImpl_0", "ebg-aqap-banks-abc-ecny", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // Unlike the pay message, this header is built without a batch sequence id, so the
        // transaction is named only inside Dcep.
        Element root = ABC_DC_Packer.createABCRoot4New("CMRB32");
        Element dcep = JDomUtils.addChild(root, "Dcep");

        // reqSeqNo repeats the batch sequence id that PayImpl sent in the CMRB31 header, which
        // ties this query to that transfer.
        JDomUtils.addChild(dcep, "reqSeqNo", paymentInfos.get(0).getBankBatchSeqID());
        // vfReqDate is the last submit time formatted as BASIC_ISO_DATE: eight digits of year,
        // month and day with no separators. A payment with no submit time cannot be packed.
        JDomUtils.addChild(dcep, "vfReqDate", paymentInfos.get(0).getLastSubmitTime().format(DateTimeFormatter.BASIC_ISO_DATE));
        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element root = ABC_DC_Parser.parseString2Root(responseStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        String rspCode = rsp.getResponseCode();
        // A non-0000 header means the query itself did not succeed, so the payment stays UNKNOWN
        // and keeps the header's code and message rather than the transaction's.
        if (!"0000".equals(rspCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("同步失败", "QueryPayImpl_1", "ebg-aqap-banks-abc-ecny", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        // From here a 0000 reply must carry a Dcep element; without it the getChildText calls
        // throw NullPointerException.
        Element Dcep = root.getChild("Dcep");
        String transStatus = Dcep.getChildText("transStatus");
        String retCode = Dcep.getChildText("retCode");
        String info = Dcep.getChildText("info");
        // Status text is compared exactly. SUCCESS and FAIL set final states with the bank's
        // retCode and info, while any other value, including a missing transStatus, keeps the
        // payment UNKNOWN.
        if ("SUCCESS".equals(transStatus)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS,
                    ResManager.loadKDString("交易成功", "QueryPayImpl_2", "ebg-aqap-banks-abc-ecny", new Object[0]),
                    retCode, info);
        } else if ("FAIL".equals(transStatus)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                    ResManager.loadKDString("交易失败", "QueryPayImpl_3", "ebg-aqap-banks-abc-ecny", new Object[0]),
                    retCode, info);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易状态未知", "QueryPayImpl_4", "ebg-aqap-banks-abc-ecny", new Object[0]),
                    retCode, info);
        }
        return new EBBankPayResponse(paymentInfos);
    }
}
