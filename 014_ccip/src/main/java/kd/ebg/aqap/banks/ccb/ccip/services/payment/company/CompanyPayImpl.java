/*
 * Sends a single transfer and maps the bank's immediate answer to a payment state. pack and the
 * reviewed-transfer class both build the message through packTransfer, which fills the payer,
 * payee and amount fields from one PaymentInfo. parse and the reviewed class both read the reply
 * through parseTransfer. parseTransfer passes the result code to CompanyQueryPayImpl.setState, so
 * sending and querying map codes the same way.
 */
package kd.ebg.aqap.banks.ccb.ccip.services.payment.company;

import java.math.RoundingMode;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ccip.services.CCBHCBankResponse;
import kd.ebg.aqap.banks.ccb.ccip.services.CommonPacker;
import kd.ebg.aqap.banks.ccb.ccip.services.CommonParser;
import kd.ebg.aqap.banks.ccb.ccip.services.LoginUtils;
import kd.ebg.aqap.banks.ccb.ccip.services.payment.CommonPayImpl;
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
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * 单笔转账 P1CMSET35: one payment per message under its bank detail serial (CstPty_Py_Jrnl_No);
 * the answer's CshMgt_Txn_Rslt_Cd is 1 paid, 2 failed, 3 in process. CompanyQueryPayImpl
 * (P1CMSET36) reads the final state.
 */
public class CompanyPayImpl extends CommonPayImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CompanyPayImpl.class);

    /**
     * packTransfer receives only the first payment of the request, so each request must hold
     * exactly one payment.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyQueryPayImpl.class;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        return packTransfer("P1CMSET35", request.getPaymentInfos().get(0));
    }

    /** The transfer message shared with the reviewed payment (P1CMSETB0). */
    public static String packTransfer(String txCode, PaymentInfo info) {
        // The shared builder logs in itself, so both callers get the login before the sequences
        // and message are made.
        LoginUtils.login(logger);
        Element root = new Element("Transaction");
        // This header takes only the code and a new sequence, unlike the paged detail header.
        root.addContent(CommonPacker.packCommonHeader(txCode, Sequence.genSequence()));
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        Element req = CommonPacker.packComEntity("00000882", Sequence.genSequence());
        JDomExtUtils.addChild(body, req);
        // The bank detail serial is the key the result query later sends to find this transfer.
        JDomExtUtils.addChildCDData(req, "CstPty_Py_Jrnl_No", info.getBankDetailSeqID());
        JDomExtUtils.addChildCDData(req, "Pyr_Cst_AccNo", info.getAccNo());
        JDomExtUtils.addChildCDData(req, "Pyr_AccNm", info.getAccName());
        JDomExtUtils.addChildCDData(req, "RcvPrt_Cst_AccNo", info.getIncomeAccNo());
        JDomExtUtils.addChildCDData(req, "RcvPtAc_Nm", info.getIncomeAccName());
        // A payee bank name or CNAPS number that is not given becomes an empty element rather than
        // a null.
        JDomExtUtils.addChildCDData(req, "RcvPtAc_DepBnk_Nm", StringUtils.isEmpty(info.getIncomeBankName()) ? "" : info.getIncomeBankName());
        JDomExtUtils.addChildCDData(req, "Rcv_Bnk_No", StringUtils.isEmpty(info.getIncomeCnaps()) ? "" : info.getIncomeCnaps());
        // 1 when the payee is at the same bank, otherwise 0.
        JDomExtUtils.addChildCDData(req, "SmBnk_Ind", info.is2SameBank() ? "1" : "0");
        JDomExtUtils.addChildCDData(req, "CcyCd", info.getCurrency());
        // The amount always goes with two decimals, rounded half up: 321 gives "321.00", 12.345
        // gives "12.35" and 12.344 gives "12.34".
        JDomExtUtils.addChildCDData(req, "Rqs_Amt", info.getAmount().setScale(2, RoundingMode.HALF_UP).toPlainString());
        JDomExtUtils.addChildCDData(req, "Rmrk", StringUtils.isEmpty(info.getExplanation()) ? "" : info.getExplanation());
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String rspStr) {
        parseTransfer(request.getPaymentInfos(), rspStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    /** A refused message fails the payment; an accepted one takes the result code's state. */
    public static void parseTransfer(List<PaymentInfo> paymentInfos, String rspStr) {
        CCBHCBankResponse bank = CommonParser.getBankPreResponse(rspStr);
        // A refused message fails every payment in the list with the bank's code and message, and
        // the body is not read.
        if (!bank.isSuccess()) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                    ResManager.loadKDString("银行拒绝交易", "CompanyPayImpl_0", "ebg-aqap-banks-ccb-ccip", new Object[0]),
                    bank.getResponseCode(), bank.getResponseMessage());
            return;
        }
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element response = JDomExtUtils.getChildElement(JDomExtUtils.getChildElement(root, "Transaction_Body"), "response");
        // Result, error code and error text come straight from the response element, not from a
        // LIST1 row as in the query.
        String result = JDomExtUtils.getChildText(response, "CshMgt_Txn_Rslt_Cd");
        String errCode = JDomExtUtils.getChildText(response, "CshMgt_Err_Cd");
        String errInf = JDomExtUtils.getChildText(response, "Err_Inf");
        // Same mapping as the status query: for example, result "3" leaves the payment SUBMITED,
        // and an absent or unrecognised code gives UNKNOWN.
        CompanyQueryPayImpl.setState(paymentInfos, result, errCode, errInf);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "P1CMSET35";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔转账", "CompanyPayImpl_1", "ebg-aqap-banks-ccb-ccip", new Object[0]);
    }
}
