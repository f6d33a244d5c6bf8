package kd.ebg.aqap.banks.ceb.dc.services.payment.batchindividualpay;

import kd.ebg.aqap.banks.ceb.dc.utils.BankUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;

import org.jdom2.Element;

/**
 * Builds the root of a CEB request for a payer: Transaction with SystemHead (the payer account's
 * CIF number and the operator) and TransHead (transaction code, batch ID, date and time).
 */
public class BatchPayerInfos {

    /**
     * @param paymentInfo the first payment of the batch; its payer account picks the CIF number
     * @param transCode   交易码, e.g. b2e005026
     * @param newBatchID  true: a fresh batch ID (user ID + date + sequence) for a message of its own,
     *                    such as a query; false: the payment's bank batch sequence ID
     */
    public static Element createSysHeader(PaymentInfo paymentInfo, String transCode, boolean newBatchID) throws EBServiceException {
        Element root = new Element("Transaction");
        BankUtils.createSystemHead(root, paymentInfo.getAccNo());
        String batchID = newBatchID ? BankUtils.createBatchID() : paymentInfo.getBankBatchSeqId();
        root.addContent(BankUtils.createTransHead(transCode, batchID));
        return root;
    }
}
