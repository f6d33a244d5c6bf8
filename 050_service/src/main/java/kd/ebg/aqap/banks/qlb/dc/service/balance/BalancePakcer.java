/*
 * Builds the CBE001 request for today's balance. It creates a common head with a fresh sequence
 * number and fills the ReqParam block with the account number and bank currency. It then
 * serializes the tree as GBK, signs that text and hands the signature to QLB_Packer, which wraps
 * it into the outgoing message.
 */
package kd.ebg.aqap.banks.qlb.dc.service.balance;

import kd.ebg.aqap.banks.qlb.dc.service.QLB_Constants;
import kd.ebg.aqap.banks.qlb.dc.service.QLB_Packer;
import kd.ebg.aqap.banks.qlb.dc.service.utils.SignHelper;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 *余额查询_->CBE001
 */
public class BalancePakcer implements QLB_Constants {

    /**
     *当日余额查询_->CBE001
     */
    public static String packTodayBalance(BankBalanceRequest rqst) throws EBServiceException {
        // A new sequence is generated on every call, so two packs of the same request still carry
        // different serials.
        Element root = QLB_Packer.createCommonHead("CBE001", Sequence.genSequence());

        Element ReqParam = root.getChild("opReq").getChild("ReqParam");
        JDomUtils.addChild(ReqParam, "accountNo", rqst.getAcnt().getAccNo());
        JDomUtils.addChild(ReqParam, "currencyType", rqst.getBankCurrency());
        // The receipt number and both reserved fields are sent as empty elements rather than left
        // out.
        JDomUtils.addChild(ReqParam, "ReceiptNo", "");
        JDomUtils.addChild(ReqParam, "ReqReserved1", "");
        JDomUtils.addChild(ReqParam, "ReqReserved2", "");

        // The signature is computed over this exact GBK string, so any change to the tree after
        // this line would not be signed.
        String xmlMsg = JDomUtils.root2String(root, "GBK");
        SignHelper signHelper = new SignHelper();
        String signData = signHelper.sign(xmlMsg);
        return QLB_Packer.packRequestMsg("CBE001", signData);
    }
}
