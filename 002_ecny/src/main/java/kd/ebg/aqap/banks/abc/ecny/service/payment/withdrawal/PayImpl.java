/*
 * Builds and reads the bank's digital-currency withdrawal messages, which move funds from the
 * corporate wallet to a corporate account. pack takes the first payment of the request and builds
 * an XML message on a root made by ABC_DC_Packer with its bank batch sequence ID. It uses CMRB27
 * when the payee account is at the same bank and CMRB28 when it is at another bank. For CMRB28,
 * the payee's branch number is looked up from the payee bank name through BranchUtil. parse sets
 * one shared state on all payments from the response code in the reply header.
 */
package kd.ebg.aqap.banks.abc.ecny.service.payment.withdrawal;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.ecny.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.ecny.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.ecny.service.payment.BranchUtil;
import kd.ebg.aqap.banks.abc.ecny.service.payment.etoe.QueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.INativeLinkPayable;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayImpl extends AbstractPayImpl implements IPay, INativeLinkPayable {

    @Override
    public void closeOutputStreamQuietly(OutputStream outputStream) {
        IOUtils.closeOutputStreamQuietly(outputStream);
    }

    @Override
    public int getBatchSize() {
        // pack reads only the payment at index 0, so each request carries one payment.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Status queries for these payments go to QueryPayImpl from the etoe package.
        return QueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "chen yu";
    }

    @Override
    public String getBizCode() {
        // Lists the two codes pack may choose between, separated by a slash.
        return "CMRB27/CMRB28";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("数币提现：本行对公钱包转本行对公账户-CMRB27 本行对公钱包转他行对公账户-CMRB28。", "PayImpl_5", "ebg-aqap-banks-abc-ecny");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Returns false for every payment, so this check never selects this class.
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> list = request.getPaymentInfos();
        PaymentInfo paymentInfo = list.get(0);
        // is2SameBank decides between CMRB27 and CMRB28, and only the cross-bank branch adds
        // dbBranchNo and a purpose code.
        if(paymentInfo.is2SameBank()){
            Element root = ABC_DC_Packer.createABCRoot4New("CMRB27", paymentInfo.getBankBatchSeqID());
            Element dcep = JDomUtils.addChild(root, "Dcep");
            // In CMRB27 the db* tags hold the paying wallet and the cr* tags hold the payee
            // account.
            JDomUtils.addChild(dcep, "dbAccNo", paymentInfo.getAccNo());//下钱包编号
            JDomUtils.addChild(dcep, "dbAccName", paymentInfo.getAccName());
            JDomUtils.addChild(dcep, "crAccNo", paymentInfo.getIncomeAccNo());//上公对账户编号
            JDomUtils.addChild(dcep, "crAccName", paymentInfo.getIncomeAccName());
            // The amount is rounded half up to two places, so 0.005 becomes 0.01 and 100 becomes
            // 100.00.
            JDomUtils.addChild(dcep, "transAmt", paymentInfo.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            JDomUtils.addChild(dcep, "curCode", "CNY");
            JDomUtils.addChild(dcep, "transAbs", paymentInfo.getExplanation());
            return ABC_DC_Packer.covert2ABCMessage(root);
        }
        else {
            Element root = ABC_DC_Packer.createABCRoot4New("CMRB28", paymentInfo.getBankBatchSeqID());
            Element dcep = JDomUtils.addChild(root, "Dcep");
            // In CMRB28 the db* tags hold the payee account and the cr* tags hold the payer, which
            // is the reverse of the CMRB27 layout above.
            JDomUtils.addChild(dcep, "dbAccNo", paymentInfo.getIncomeAccNo());
            JDomUtils.addChild(dcep, "dbAccName", paymentInfo.getIncomeAccName());
            // instance() is called before the static getCode lookup, and its return value is not
            // kept.
            BranchUtil.instance();
            // The branch code sent as dbBranchNo comes from the payee bank name, not from a branch
            // number stored on the payment.
            String bankCnapCode = BranchUtil.getCode(paymentInfo.getIncomeBankName());
            JDomUtils.addChild(dcep, "dbBranchNo", bankCnapCode);
            JDomUtils.addChild(dcep, "crAccNo", paymentInfo.getAccNo());
            JDomUtils.addChild(dcep, "crAccName", paymentInfo.getAccName());
            JDomUtils.addChild(dcep, "transAmt", paymentInfo.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            JDomUtils.addChild(dcep, "curCode", "CNY");
            JDomUtils.addChild(dcep, "transAbs", paymentInfo.getExplanation());
            // This fixed purpose code is sent only in the cross-bank CMRB28 message.
            JDomUtils.addChild(dcep, "trxPrps", "TF99");
            return ABC_DC_Packer.covert2ABCMessage(root);
        }
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        List<PaymentInfo> payments = request.getPaymentInfos();
        // The reply is parsed into an XML root, and its header becomes a BankResponse that every
        // later check reads.
        Element responseBody = ABC_DC_Parser.parseString2Root(response);
        BankResponse bankRsp = ABC_DC_Parser.parseHeader(responseBody);
        // A missing or blank response code marks all payments UNKNOWN and returns at once, keeping
        // the bank's code and message.
        if (StringUtils.isEmpty(bankRsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(payments, PaymentState.UNKNOWN, ResManager.loadKDString("银行响应报文不存在RespCode节点或该节点为空。", "PayImpl_1", "ebg-aqap-banks-abc-ecny"), bankRsp.getResponseCode(), bankRsp.getResponseMessage());
            return new EBBankPayResponse(payments);
        }
        // Only 0000 moves the payments to SUBMITED, which means in progress, and it records a
        // blank code and message.
        if ("0000".equals(bankRsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(payments, PaymentState.SUBMITED, ResManager.loadKDString("交易处理中", "PayImpl_2", "ebg-aqap-banks-abc-ecny"), "", "");
        } else {
            // Every other code leaves the payments UNKNOWN rather than failed, and stores the
            // bank's code and message for follow-up.
            EBGBusinessUtils.setPaymentState(payments, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回未知状态。", "PayImpl_3", "ebg-aqap-banks-abc-ecny"), bankRsp.getResponseCode(), bankRsp.getResponseMessage());
        }
        return new EBBankPayResponse(payments);
    }
}
