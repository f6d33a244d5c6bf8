/*
 * Asks the bank for the state of one earlier transfer, identified by its bank detail serial and
 * payer account. The first LIST1 row of the answer becomes the payment state. The static setState
 * holds the result-code mapping that CompanyPayImpl.parseTransfer also calls, so a change there
 * affects the state set right after sending as well as the state set by this query.
 */
package kd.ebg.aqap.banks.ccb.ccip.services.payment.company;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ccip.services.CCBHCBankResponse;
import kd.ebg.aqap.banks.ccb.ccip.services.CommonPacker;
import kd.ebg.aqap.banks.ccb.ccip.services.CommonParser;
import kd.ebg.aqap.banks.ccb.ccip.services.LoginUtils;
import kd.ebg.aqap.banks.ccb.ccip.services.payment.CommonQuerypayImpl;
import kd.ebg.aqap.banks.ccb.ccip.utils.JDomExtUtils;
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
 * 转账结果查询 P1CMSET36, by the payment's serial: CshMgt_Txn_Rslt_Cd 1 paid, 2 failed, 3 in
 * process. A refused query (e.g. no such serial) leaves the payment unknown.
 */
public class CompanyQueryPayImpl extends CommonQuerypayImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CompanyQueryPayImpl.class);

    /**
     * pack reads only the first payment, so each query carries exactly one transfer.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        // Login comes before the sequences and the message are built, as in the sending side.
        LoginUtils.login(logger);
        Element root = new Element("Transaction");
        root.addContent(CommonPacker.packCommonHeader("P1CMSET36", Sequence.genSequence()));
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        Element req = CommonPacker.packComEntity("00000882", Sequence.genSequence());
        JDomExtUtils.addChild(body, req);
        // Serial and payer account are the same two values the transfer sent in these fields;
        // together they name the transfer being asked about.
        JDomExtUtils.addChildCDData(req, "CstPty_Py_Jrnl_No", request.getPaymentInfos().get(0).getBankDetailSeqID());
        JDomExtUtils.addChildCDData(req, "Pyr_Cst_AccNo", request.getPaymentInfos().get(0).getAccNo());
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String rspStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        CCBHCBankResponse bank = CommonParser.getBankPreResponse(rspStr);
        // A refused query gives UNKNOWN, not FAIL: the refusal concerns the query, so the
        // transfer's own outcome stays open.
        if (!bank.isSuccess()) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("查询失败，交易结果未知", "CompanyQueryPayImpl_0", "ebg-aqap-banks-ccb-ccip", new Object[0]),
                    bank.getResponseCode(), bank.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element response = JDomExtUtils.getChildElement(JDomExtUtils.getChildElement(root, "Transaction_Body"), "response");
        // Only the first LIST1 row is read. With no response or no row, the state is UNKNOWN with
        // an empty message and the header's code and text.
        Element row = response == null ? null : response.getChild("LIST1");
        if (row == null) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", bank.getResponseCode(), bank.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        setState(paymentInfos, JDomExtUtils.getChildText(row, "CshMgt_Txn_Rslt_Cd"),
                JDomExtUtils.getChildText(row, "CshMgt_Err_Cd"), JDomExtUtils.getChildText(row, "Err_Inf"));
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * Maps the result code for every payment in the list. "1" gives SUCCESS with the result code
     * and Err_Inf; "2" gives FAIL with CshMgt_Err_Cd and Err_Inf; "3" gives SUBMITED; anything
     * else, null included, gives UNKNOWN. It is package-private so that CompanyPayImpl, in the
     * same package, shares it.
     */
    static void setState(List<PaymentInfo> paymentInfos, String result, String errCode, String errInf) {
        if ("1".equals(result)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS,
                    ResManager.loadKDString("交易成功", "CompanyQueryPayImpl_1", "ebg-aqap-banks-ccb-ccip", new Object[0]), result, errInf);
        } else if ("2".equals(result)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                    ResManager.loadKDString("交易失败", "CompanyQueryPayImpl_2", "ebg-aqap-banks-ccb-ccip", new Object[0]), errCode, errInf);
        } else if ("3".equals(result)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "CompanyQueryPayImpl_3", "ebg-aqap-banks-ccb-ccip", new Object[0]), result, errInf);
        } else {
            // A code outside 1 to 3 is kept as the code of the UNKNOWN state, so the bank's value
            // stays visible.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", result, errInf);
        }
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "P1CMSET36";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("转账结果查询", "CompanyQueryPayImpl_4", "ebg-aqap-banks-ccb-ccip", new Object[0]);
    }
}
