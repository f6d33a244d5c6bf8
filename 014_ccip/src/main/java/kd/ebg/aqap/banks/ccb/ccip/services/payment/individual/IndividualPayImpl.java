/*
 * Sends a whole salary batch in one message. pack builds a file description of every payment,
 * uploads it under the batch serial and sums the amounts. It then sends the upload's file name,
 * MD5, count and total. parse only records whether the bank accepted the batch. The upload happens
 * inside pack, so it happens before the message leaves, and again on every call to pack.
 */
package kd.ebg.aqap.banks.ccb.ccip.services.payment.individual;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ccip.BankBusinessConfig;
import kd.ebg.aqap.banks.ccb.ccip.services.CCBHCBankResponse;
import kd.ebg.aqap.banks.ccb.ccip.services.CommonPacker;
import kd.ebg.aqap.banks.ccb.ccip.services.CommonParser;
import kd.ebg.aqap.banks.ccb.ccip.services.LoginUtils;
import kd.ebg.aqap.banks.ccb.ccip.services.common.FileInfoNode;
import kd.ebg.aqap.banks.ccb.ccip.services.payment.CommonPayImpl;
import kd.ebg.aqap.banks.ccb.ccip.utils.FileUtils;
import kd.ebg.aqap.banks.ccb.ccip.utils.JDomExtUtils;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;

import org.jdom2.Element;

/**
 * 代发工资 P1CLP1051: the batch goes to the front proxy as a file (FileUtils), then this message
 * names the file with the batch serial (Txn_SN = bank batch serial), the entrusted project and the
 * totals; IndividualQueryPayImpl (P1CLP1055) reads the batch's results.
 */
public class IndividualPayImpl extends CommonPayImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(IndividualPayImpl.class);

    @Override
    public int getBatchSize() {
        // A configured size of 0 or less falls back to 200; for example, 50 configured gives
        // batches of 50.
        int size = BankBusinessConfig.getBatchSize();
        return size <= 0 ? 200 : size;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return IndividualQueryPayImpl.class;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        LoginUtils.login(logger);
        List<PaymentInfo> infos = request.getPaymentInfos();
        // The first payment supplies the batch serial and payer account for the whole batch, so
        // every payment in a request is expected to share them.
        PaymentInfo first = infos.get(0);
        FileUtils fileUtils = new FileUtils();
        FileInfoNode node = fileUtils.getFileInfoNodes(infos);
        // The name returned by the upload, not the batch serial, is what goes into File_Nm.
        String uploaded = fileUtils.uploadFile(first.getBankBatchSeqId(), node);
        BigDecimal total = BigDecimal.ZERO;
        // Example: payments of 100.00 and 221.50 give a total of 321.50, sent together with the
        // count 2.
        for (PaymentInfo info : infos) {
            total = total.add(info.getAmount());
        }
        Element root = new Element("Transaction");
        root.addContent(CommonPacker.packCommonHeader("P1CLP1051", Sequence.genSequence()));
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        Element req = CommonPacker.packComEntity("00000883", Sequence.genSequence());
        JDomExtUtils.addChild(body, req);
        JDomExtUtils.addChildCDData(req, "Txn_SN", first.getBankBatchSeqId());
        // custid comes from the bank login's parameters, not from any payment.
        JDomExtUtils.addChildCDData(req, "EBnk_SvAr_ID", RequestContextUtils.getBankParameterValue("custid"));
        JDomExtUtils.addChildCDData(req, "Entrst_Prj_ID", BankBusinessConfig.getPrjofCode(first.getAccNo()));
        JDomExtUtils.addChildCDData(req, "Pyr_Cst_AccNo", first.getAccNo());
        JDomExtUtils.addChildCDData(req, "File_Nm", uploaded);
        // A missing MD5 is sent as an empty element.
        JDomExtUtils.addChildCDData(req, "File_MD5", node.getMd5() == null ? "" : node.getMd5());
        JDomExtUtils.addChildCDData(req, "TDP_Cnt", String.valueOf(infos.size()));
        // setScale(2) has no rounding mode. A total like 321.5 becomes "321.50", but one with a
        // non-zero third decimal, such as 1.005, throws ArithmeticException.
        JDomExtUtils.addChildCDData(req, "TDP_Amt", total.setScale(2).toPlainString());
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /** Accepted: the batch is in the bank's hands (submitted); refused: every payment failed. */
    @Override
    public EBBankPayResponse parse(BankPayRequest request, String rspStr) {
        List<PaymentInfo> infos = request.getPaymentInfos();
        CCBHCBankResponse bank = CommonParser.getBankPreResponse(rspStr);
        // No per-payment data is read here; each item's own outcome comes from the batch query
        // through IndividualQueryPayImpl.
        if (bank.isSuccess()) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行已受理", "IndividualPayImpl_0", "ebg-aqap-banks-ccb-ccip", new Object[0]),
                    bank.getResponseCode(), bank.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.FAIL,
                    ResManager.loadKDString("银行拒绝交易", "IndividualPayImpl_1", "ebg-aqap-banks-ccb-ccip", new Object[0]),
                    bank.getResponseCode(), bank.getResponseMessage());
        }
        return new EBBankPayResponse(infos);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "P1CLP1051";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资", "IndividualPayImpl_2", "ebg-aqap-banks-ccb-ccip", new Object[0]);
    }
}
