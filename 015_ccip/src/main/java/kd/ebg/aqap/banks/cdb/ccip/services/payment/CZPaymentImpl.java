/*
 * Builds the transfer request for payments whose sub-business type is "pay" and whose payer
 * account passes BankBusinessConfig.isJGAcc, with one payment per request. pack fills a common
 * header and an entity keyed by the bank batch sequence ID, followed by a BsnInf_Grp block. That
 * block combines payer, payee and amount fields with bank parameters read from the request context
 * and per-account values from BankBusinessConfig. Today's date goes into several fields and is
 * also recorded on the payment info. Responses are parsed by PaymentImpl, and result queries
 * default to CZQueryPaymentImpl.
 */
package kd.ebg.aqap.banks.cdb.ccip.services.payment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cdb.ccip.BankBusinessConfig;
import kd.ebg.aqap.banks.cdb.ccip.common.CommonPacker;
import kd.ebg.aqap.banks.cdb.ccip.helper.LoginUtils;
import kd.ebg.aqap.banks.cdb.ccip.util.JDomExtUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

public class CZPaymentImpl extends AbstractPayImpl implements IPay {
    EBGLogger logger = EBGLogger.getInstance().getLogger(CZPaymentImpl.class);

    @Override
    public int getBatchSize() {
        // pack reads only the first PaymentInfo, so a batch size of 1 keeps each payment in its
        // own request.
        return 1;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        // Names the query implementation used by default to check the outcome of payments sent by
        // this class.
        return CZQueryPaymentImpl.class;
    }

    /**
     * 交易码 CDB WEB交易码  	组包方法
     */
    @Override
    public String pack(BankPayRequest bankPayRequest) {
        LoginUtils.getInstance().login();
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        // The header code is the same one getBizCode returns. The entity serial below reuses the
        // payment's bank batch sequence ID rather than drawing a new sequence.
        Element headr = CommonPacker.packCommonHeader("P1G015011", Sequence.genSequence());
        root.addContent(headr);
        Element request = CommonPacker.packComEntity("O0120002", paymentInfo.getBankBatchSeqId());
        body.addContent(request);
        String cstid = RequestContextUtils.getBankParameterValue("cstid");//客户号
        JDomExtUtils.addChildCDData(request, "Cst_ID", cstid);
        JDomExtUtils.addChildCDData(request, "SdSMS_Ind", "0");
        JDomExtUtils.addChildCDData(request, "Cst_Nm", paymentInfo.getAccName());//客户名字
        JDomExtUtils.addChildCDData(request, "Pcs_Tp_ID", "00");
        JDomExtUtils.addChildCDData(request, "WF_FCN_ID", "G0010000");
        JDomExtUtils.addChildCDData(request, "BIZ_SUB_FCN_ID", "G0010002");
        // Formatted once and reused for Pcs_StTm, PymDt and Cst_Dlv_Dt, so all three carry the
        // same yyyyMMdd day.
        String date = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        JDomExtUtils.addChildCDData(request, "Pcs_StTm", date);//开始时间
        JDomExtUtils.addChildCDData(request, "EBnk_SvAr_ID", RequestContextUtils.getBankParameterValue("CoustomerNo"));// 电子银行服务代码
        JDomExtUtils.addChildCDData(request, "TDP_ID", RequestContextUtils.getBankParameterValue("cusopr"));//操作员
        JDomExtUtils.addChildCDData(request, "TDP_Nm", RequestContextUtils.getBankParameterValue("cusname"));//操作员名字
        JDomExtUtils.addChildCDData(request, "Mgr_Ind", "0");
        JDomExtUtils.addChildCDData(request, "AccNo", paymentInfo.getAccNo());
        JDomExtUtils.addChildCDData(request, "CcyCd", paymentInfo.getCurrency());
        // The same amount is written again as Rqs_Amt inside BsnInf_Grp, both times via
        // BigDecimal.toString.
        JDomExtUtils.addChildCDData(request, "Rqs_Amt", paymentInfo.getAmount().toString());
        JDomExtUtils.addChildCDData(request, "P_TPL_NO", "00000000000000000000000000000000000000000000000000");
        Element BsnInf_Grp = JDomExtUtils.addChild(request, "BsnInf_Grp");
        // The customer-side serial is the batch sequence ID, which is kept apart from the bank
        // batch sequence ID used for the entity.
        JDomExtUtils.addChildCDData(BsnInf_Grp, "CstPty_TxnSrlNo", paymentInfo.getBatchSeqId()); //客户方交易流水号
        JDomExtUtils.addChildCDData(BsnInf_Grp, "Hdl_InsID", BankBusinessConfig.getJBJGBHFromAcntNo(paymentInfo.getAccNo()));
        JDomExtUtils.addChildCDData(BsnInf_Grp, "APPROVE_TYPE_CD", "02");

        JDomExtUtils.addChildCDData(BsnInf_Grp, "Aply_Chnl_TpCd", "0025");  //发起渠道类型代码
        JDomExtUtils.addChildCDData(BsnInf_Grp, "Pyr_Cst_AccNo", paymentInfo.getAccNo());
        JDomExtUtils.addChildCDData(BsnInf_Grp, "Pyr_AccNm", paymentInfo.getAccName());
        JDomExtUtils.addChildCDData(BsnInf_Grp, "Pyr_Adr", paymentInfo.getBankName());
        // The contract number configured for the payer account also selects PAY_TYPE_CD below: "1"
        // when a number is configured and "2" when it is empty.
        String xxhtbh = BankBusinessConfig.getXXHTBHFromAcntNo(paymentInfo.getAccNo());
        JDomExtUtils.addChildCDData(BsnInf_Grp, "Cptd_Bsn_Ctr_ID", xxhtbh);
        JDomExtUtils.addChildCDData(BsnInf_Grp, "Rqs_Amt", paymentInfo.getAmount().toString());
        JDomExtUtils.addChildCDData(BsnInf_Grp, "TnCcy_Cd", paymentInfo.getCurrency());
        JDomExtUtils.addChildCDData(BsnInf_Grp, "PAY_TYPE_CD", StringUtils.isEmpty(xxhtbh) ? "2" : "1");//通过协议配置
        JDomExtUtils.addChildCDData(BsnInf_Grp, "PymDt", date);
        // Same-bank transfers send category "01" and put the CNAPS code in RcvPrt_DepBnk_No. Other
        // transfers send "02" and put it in RcvPrt_BnkCD.
        JDomExtUtils.addChildCDData(BsnInf_Grp, "RcvPrt_BkCgyCd", paymentInfo.is2SameBank() ? "01" : "02"); //收款人接收机构类别代码
        JDomExtUtils.addChildCDData(BsnInf_Grp, "RcvPrt_Cst_AccNo", paymentInfo.getIncomeAccNo());
        JDomExtUtils.addChildCDData(BsnInf_Grp, "RcvPrt_DpBkNm", paymentInfo.getIncomeBankName());
        JDomExtUtils.addChildCDData(BsnInf_Grp, "RcvPrt_Adr", paymentInfo.getIncomeBankAddress());
        JDomExtUtils.addChildCDData(BsnInf_Grp, "Use_Nm", paymentInfo.getUseCn());
        // DetailImpl reads a field of this same name from detail records and keeps the text after
        // "KD_" as the KD flag.
        JDomExtUtils.addChildCDData(BsnInf_Grp, "CstPty_Py_Jrnl_No", paymentInfo.getBankDetailSeqId());//KD_+接口行的流水号
        if (paymentInfo.is2SameBank()) {
            JDomExtUtils.addChildCDData(BsnInf_Grp, "RcvPrt_DepBnk_No", paymentInfo.getIncomeCnaps());//cnaps 号
        } else {
            JDomExtUtils.addChildCDData(BsnInf_Grp, "RcvPrt_BnkCD", paymentInfo.getIncomeCnaps());
        }
        JDomExtUtils.addChildCDData(BsnInf_Grp, "RcvPtAc_Nm", paymentInfo.getIncomeAccName());
        JDomExtUtils.addChildCDData(BsnInf_Grp, "ASPD_ECD", "O0120002");
        JDomExtUtils.addChildCDData(BsnInf_Grp, "SChl_No", "000000000000000");
        JDomExtUtils.addChildCDData(BsnInf_Grp, "FwCtl_Node_ID", "000000000000000");
        JDomExtUtils.addChildCDData(BsnInf_Grp, "Cst_ID", RequestContextUtils.getBankParameterValue("cstid"));
        JDomExtUtils.addChildCDData(BsnInf_Grp, "Cst_Nm", paymentInfo.getAccName());    //这里填写的是出账账号的账户名，是一样的
        // The product ID comes from the per-account configuration keyed by the payer account, like
        // Hdl_InsID and Cptd_Bsn_Ctr_ID above.
        JDomExtUtils.addChildCDData(BsnInf_Grp, "PdAr_ID", BankBusinessConfig.getCPHYHFromAccNo(paymentInfo.getAccNo()));
        JDomExtUtils.addChildCDData(BsnInf_Grp, "SvM24Hr_Ind", "0");
        JDomExtUtils.addChildCDData(BsnInf_Grp, "Tmzon_ECD", "08");
        JDomExtUtils.addChildCDData(BsnInf_Grp, "CCstTr_ID", RequestContextUtils.getBankParameterValue("ccsttrid"));
        JDomExtUtils.addChildCDData(BsnInf_Grp, "CCstTrNdID", RequestContextUtils.getBankParameterValue("ccsttrnddid"));
        JDomExtUtils.addChildCDData(BsnInf_Grp, "RvPy_Txn_TpCd", "15");
        JDomExtUtils.addChildCDData(BsnInf_Grp, "Cst_Dlv_Dt", date);//客户送达日期
        // Stores the sent delivery date on the payment info under the same field name, so the
        // saved value matches the one in the request.
        PaymentInfoSysFiled.set(paymentInfo, "Cst_Dlv_Dt", date);
        // The delivery time comes from a separate clock read, to the millisecond, in HHmmssSSS
        // form.
        JDomExtUtils.addChildCDData(BsnInf_Grp, "Cst_Dlv_Tm", LocalDateTime.now().format(DateTimeFormatter.ofPattern("HHmmssSSS")));
        JDomExtUtils.addChildCDData(BsnInf_Grp, "RvPy_ExMd_Cd", "0"); //实时代发标识
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * 解析 返回报文
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // Responses are parsed the same way as regular payments, with a new PaymentImpl created
        // for each call.
        return new PaymentImpl().parse(bankPayRequest, rspStr);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "P1G015011";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("财资户支付转账。", "CZPaymentImpl_0", "ebg-aqap-banks-cdb-ccip", new Object[0]);
    }

    /**
     * 子业务类型为 pay 且付款账号满足 isJGAcc 时由本实现处理
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        String accNo = paymentInfo.getAccNo();
        // Both conditions must hold, and the sub-type comparison ignores case, so "PAY" also
        // matches.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && BankBusinessConfig.isJGAcc(accNo);
    }
}
