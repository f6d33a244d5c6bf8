/*
 * Declares the DFT payment type of this bank version. It shares the batch size, file naming,
 * packing through CITI_DC_CommonPacker.packDomesticPay and status query of the ACH type, but has
 * its own code, description and match. Because its use is not ACH, the packer writes service level
 * URGP rather than NURG for it.
 */
package kd.ebg.aqap.banks.citi.dc.services.payment.dft;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.citi.dc.CitiMetaDataImpl;
import kd.ebg.aqap.banks.citi.dc.services.payment.CITI_DC_CommonPacker;
import kd.ebg.aqap.banks.citi.dc.services.payment.querypay.QueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.bank.AbstractOverseaPayImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Packs one DFT payment into an ISO 20022 pain.001.001.03 file (CITI_DC_CommonPacker), put in the
 * bank's SFTP upload folder; its state comes back in the bank's ACK files.
 */
public class PayImpl extends AbstractOverseaPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // With one payment per batch, the packed file's NbOfTxs is 1 and its CtrlSum equals that
        // single payment's amount.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    /** "<pay_file_name>_<batch seq>.xml", or "<batch seq>.xml" without the prefix. */
    @Override
    protected String getPayFileName(BankPayRequest request) {
        // The name comes from the first payment's batch serial. Prefix KDPAY with serial B1 gives
        // KDPAY_B1.xml; an empty prefix gives B1.xml.
        String batchSeqId = request.getPaymentInfos().get(0).getBankBatchSeqID();
        String prefix = RequestContextUtils.getBankParameterValue(CitiMetaDataImpl.pay_file_name);
        return StringUtils.isNotEmpty(prefix) ? prefix + "_" + batchSeqId + ".xml" : batchSeqId + ".xml";
    }

    @Override
    public String pack(BankPayRequest request) {
        return CITI_DC_CommonPacker.packDomesticPay(request);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "DFT";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("DFT(境内实时转账 DOMESTIC FUNDS TRANSFER)", "PayImpl_1", "ebg-aqap-banks-citi-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // A payment of bank version SWIFT_DC never matches, whatever its use; the use is compared
        // with DFT ignoring case.
        return !"SWIFT_DC".equalsIgnoreCase(paymentInfo.getBankVersionID()) && "DFT".equalsIgnoreCase(paymentInfo.getUseCN());
    }
}
