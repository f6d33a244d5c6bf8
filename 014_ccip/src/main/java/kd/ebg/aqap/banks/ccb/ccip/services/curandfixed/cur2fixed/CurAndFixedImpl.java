/*
 * Builds and reads the XML messages for a transfer from a current account to the entry's fixed
 * account, sent through a bank front-end. pack logs in, takes the first entry of the request,
 * fixes its transaction date and writes a Transaction document: a common header plus a body entity
 * filled from that entry. recv checks the front-end envelope and returns the bank message inside
 * it. parse checks the bank result, reads the transaction status and records the outcome on that
 * same first entry. Only element 0 of the request list is read or changed, and the date chosen in
 * pack goes both onto the entry and into the message.
 */
package kd.ebg.aqap.banks.ccb.ccip.services.curandfixed.cur2fixed;

import java.io.InputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ccip.services.CCBHCBankResponse;
import kd.ebg.aqap.banks.ccb.ccip.services.CommonPacker;
import kd.ebg.aqap.banks.ccb.ccip.services.CommonParser;
import kd.ebg.aqap.banks.ccb.ccip.services.LoginUtils;
import kd.ebg.aqap.banks.ccb.ccip.services.curandfixed.utils.PriCafUtil;
import kd.ebg.aqap.banks.ccb.ccip.utils.JDomExtUtils;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * pack builds the outgoing string, recv unwraps the front-end reply, and parse turns a bank
 * message into states on the request's entries.
 */
public class CurAndFixedImpl extends AbstractCAFImpl implements ICurAndFixed {
    /**
     * Only used to pass to LoginUtils.login at the start of pack.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(CurAndFixedImpl.class);

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        // Every pack call begins with a login, before the request is even read.
        LoginUtils.login(logger);
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        // Only the first entry is packed; an empty list makes get(0) throw
        // IndexOutOfBoundsException before any XML is built.
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);

        String custid = RequestContextUtils.getBankParameterValue("custid");
        // A non-empty testServerDate replaces today's date; it must be eight digits in yyyyMMdd
        // form, or LocalDate.parse below throws DateTimeParseException.
        String testServerDate = RequestContextUtils.getBankParameterValue("testServerDate");
        String valDt = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        if (!StringUtils.isEmpty(testServerDate)) {
            valDt = testServerDate;
        }
        // Stored as midnight of valDt, so the entry's date matches the TXN_DT and ValDt sent in
        // the message.
        curAndFixedInfo.setTranDate(LocalDate.parse(valDt, DateTimeFormatter.ofPattern("yyyyMMdd")).atTime(0, 0));

        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");

        // The header gets a fresh sequence number, and its TXN_DT child is dropped and re-added
        // with valDt so the header date follows the test-date override.
        Element headr = CommonPacker.packCommonHeader("P1CMSDP13", Sequence.genSequence());
        headr.removeChild("TXN_DT");
        JDomExtUtils.addChildCDData(headr, "TXN_DT", valDt);
        root.addContent(headr);

        // The batch sequence id is passed to the common entity and is also sent below as
        // Entp_Py_Jrnl_No, so one id ties both parts to the entry.
        Element req = CommonPacker.packComEntity("00000882", curAndFixedInfo.getBatchSeqId());
        body.addContent(req);


        // custid is read from the bank parameters at the start of pack.
        JDomExtUtils.addChildCDData(req, "EBnk_SvAr_ID", custid);
        // 网银企业支付交易流水号
        JDomExtUtils.addChildCDData(req, "Entp_Py_Jrnl_No", curAndFixedInfo.getBatchSeqId());
        //活期账号
        JDomExtUtils.addChildCDData(req, "Cash_Cst_Crn_AccNo", curAndFixedInfo.getAccNo());
        //活期户名
        JDomExtUtils.addChildCDData(req, "Cash_Cst_CrnAcc_Nm", curAndFixedInfo.getAccName());
        // 活期转定期账号
        JDomExtUtils.addChildCDData(req, "Cash_Cst_Trm_AccNo", curAndFixedInfo.getFixedAccNo());
        // 活期转定期户名
        JDomExtUtils.addChildCDData(req, "Cash_Cst_FixAcc_Nm", curAndFixedInfo.getFixedAccName());
        // 币种
        JDomExtUtils.addChildCDData(req, "CcyCd", curAndFixedInfo.getCurrency());
        // 活转定标识
        JDomExtUtils.addChildCDData(req, "UnvsWd_Ind", "1");
        // 利率种类代码
        JDomExtUtils.addChildCDData(req, "IntRt_CgyCd", "7");
        //交易类型
        JDomExtUtils.addChildCDData(req, "FxDmTfr_Txn_TpCd", "2");

        JDomExtUtils.addChildCDData(req, "CshMgt_Dep_TpCd", "1");
        //存款种类代码
        JDomExtUtils.addChildCDData(req, "Dep_Ctlg_ECD", "61");
        // A converted term of "nil" (any case) rejects the deposit term with a service exception,
        // so no message is returned; the conversion is then run again to write Dep_Trm_Cd.
        if ("nil".equalsIgnoreCase(PriCafUtil.convert2BankSaveTerm(curAndFixedInfo.getDepositTermValue()))) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("<Check>不支持的存期</Check>", "CurAndFixedImpl_0", "ebg-aqap-banks-ccb-ccip", new Object[0]));
        }
        //存款期限
        JDomExtUtils.addChildCDData(req, "Dep_Trm_Cd", PriCafUtil.convert2BankSaveTerm(curAndFixedInfo.getDepositTermValue()));
        //存入金额
        JDomExtUtils.addChildCDData(req, "FxDmTfr_Dep_Amt", curAndFixedInfo.getAmount());
        // 起存日期
        JDomExtUtils.addChildCDData(req, "ValDt", valDt);
        //到期自动转存方式
        JDomExtUtils.addChildCDData(req, "Auto_TfrDep_MtdCd", PriCafUtil.getBankNextDepositType(curAndFixedInfo.getNextDepositType()));
        //定期金额支取方式类别代码
        JDomExtUtils.addChildCDData(req, "FxDmTfr_Drw_CgyCd", "1");

        // Serialised with the context charset, the same charset parse uses to read the reply.
        return JDomExtUtils.root2String(root, EBContext.getContext().getCharsetName());
    }


    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String xml) {
        // The bank-level result is checked before the body is touched; on failure the exception
        // text is the response code directly followed by the message.
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(xml);
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        // parse updates the first entry in place, matching the single entry packed.
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额银行返回失败。%s。", "CurAndFixedImpl_4", "ebg-aqap-banks-ccb-ccip", new Object[0]),
                    bankResp.getResponseCode() + bankResp.getResponseMessage()));
        }

        // The XML is parsed again to reach Transaction_Body, then response, where the status and
        // deposit identifiers sit.
        Element root = JDomExtUtils.string2Root(xml, EBContext.getContext().getCharsetName());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");
        String status = JDomExtUtils.getChildText(response, "Txn_St_IndCd");
        String bkltNo = JDomExtUtils.getChildText(response, "BkltNo");
        String depSeqNo = JDomExtUtils.getChildText(response, "Dep_DepSeqNo");
        String bsnJrnlNo = JDomExtUtils.getChildText(response, "Bsn_Jrnl_No");
        // Status "01" records booklet and deposit sequence numbers joined by "|", e.g. BkltNo "A"
        // and Dep_DepSeqNo "2" give "A|2", plus the bank journal number under bsnJrnlNo, and marks
        // the entry submitted.
        if ("01".equalsIgnoreCase(status)) {
            curAndFixedInfo.setReqNbrWithTag(bkltNo + "|" + depSeqNo);
            curAndFixedInfo.put("bsnJrnlNo", bsnJrnlNo);
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUBMITED, "", "", "");
        } else if ("03".equalsIgnoreCase(status)) {
            // "03" marks the entry failed with the bank code and message.
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.FAIL, "", bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {
            // Any other status value, not only "01", also leaves the entry submitted, but with the
            // bank code and message.
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUBMITED, "", bankResp.getResponseCode(), bankResp.getResponseMessage());
        }

        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        // The whole request list is returned as the details, with its first entry already changed.
        ebBankCurAndFixedResponse.setDetails(cafInfos);
        return ebBankCurAndFixedResponse;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Same transaction code that pack puts in the message header.
        return "P1CMSDP13";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public String recv(InputStream inputStream) {
        // super.recv reads the stream; a front-end failure throws with code and message joined,
        // otherwise only the inner bank message goes on to parse.
        CCBHCBankResponse frontResp = CommonParser.getFrontResponse(super.recv(inputStream));
        if (!frontResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("示例前置机返回异常。%s", "CurAndFixedImpl_5", "ebg-aqap-banks-ccb-ccip", new Object[0]),
                    frontResp.getResponseCode() + frontResp.getResponseMessage()));
        }
        return frontResp.getBankMsg();
    }
}
