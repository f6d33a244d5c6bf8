/*
 * Builds the bank request that draws an amount out of a fixed deposit account into a current
 * account, and turns the bank's reply into a state on the same record. pack logs in, takes the
 * first CurAndFixedInfo of the request, stamps its trade date, and writes a Transaction XML with a
 * P1CMSDP18 header and a body entity naming both accounts, the booklet and deposit sequence
 * numbers, and the amount. recv unwraps the front-end reply and returns only the bank message
 * inside it. parse reads a bank message, throws on a bank-level failure, and otherwise maps the
 * status code onto that first record. It returns the request's own list as the details.
 */
package kd.ebg.aqap.banks.ccb.ccip.services.curandfixed.fixed2cur;

import java.io.InputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ccip.services.CCBHCBankResponse;
import kd.ebg.aqap.banks.ccb.ccip.services.CommonPacker;
import kd.ebg.aqap.banks.ccb.ccip.services.CommonParser;
import kd.ebg.aqap.banks.ccb.ccip.services.LoginUtils;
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

public class CurAndFixedImpl extends AbstractCAFImpl implements ICurAndFixed {

    /**
     * Only use is as the argument to LoginUtils.login at the start of pack.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(CurAndFixedImpl.class);

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        // Login runs on every pack call, before any part of the message is built.
        LoginUtils.login(logger);
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        // Only index 0 is packed, and parse also updates only index 0; an empty list throws
        // IndexOutOfBoundsException here.
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        // A non-empty testServerDate bank parameter replaces today's date. Because valDt feeds the
        // record's trade date and the header TXN_DT, all of them shift together.
        String testServerDate = RequestContextUtils.getBankParameterValue("testServerDate");
        String custid = RequestContextUtils.getBankParameterValue("custid");
        String valDt = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        if (!StringUtils.isEmpty(testServerDate)) {
            valDt = testServerDate;
        }
        // valDt must be eight digits in yyyyMMdd form, or LocalDate.parse throws
        // DateTimeParseException; the trade date is set to midnight of that day.
        curAndFixedInfo.setTranDate(LocalDate.parse(valDt, DateTimeFormatter.ofPattern("yyyyMMdd")).atTime(0, 0));
        Element root = new Element("Transaction");
        Element trantBodyDom = JDomExtUtils.addChild(root, "Transaction_Body");
        Element headr = CommonPacker.packCommonHeader("P1CMSDP18", Sequence.genSequence());
        // The common header's own TXN_DT is removed before the new one is added, so the message
        // carries one TXN_DT holding valDt rather than two.
        headr.removeChild("TXN_DT");
        JDomExtUtils.addChildCDData(headr, "TXN_DT", valDt);
        root.addContent(headr);
        // The batch sequence id goes into the common entity here and is sent again below as
        // Entp_Py_Jrnl_No.
        Element req = CommonPacker.packComEntity("00000882", curAndFixedInfo.getBatchSeqId());
        trantBodyDom.addContent(req);
        JDomExtUtils.addChildCDData(req, "EBnk_SvAr_ID", custid);
        JDomExtUtils.addChildCDData(req, "Entp_Py_Jrnl_No", curAndFixedInfo.getBatchSeqId());
        JDomExtUtils.addChildCDData(req, "Cash_Cst_Trm_AccNo", curAndFixedInfo.getFixedAccNo());
        JDomExtUtils.addChildCDData(req, "Cash_Cst_FixAcc_Nm", curAndFixedInfo.getFixedAccName());
        // The request number is split on a literal pipe, so "A|B" gives BkltNo "A" and
        // Dep_DepSeqNo "B"; a value without a pipe leaves reqNbr one element long and reqNbr[1]
        // throws ArrayIndexOutOfBoundsException.
        String[] reqNbr = curAndFixedInfo.getReqNbrWithoutTag().split("\\|");
        JDomExtUtils.addChildCDData(req, "BkltNo", reqNbr[0]);
        JDomExtUtils.addChildCDData(req, "Dep_DepSeqNo", reqNbr[1]);
        JDomExtUtils.addChildCDData(req, "CcyCd", curAndFixedInfo.getCurrency());
        JDomExtUtils.addChildCDData(req, "Cash_Cst_Crn_AccNo", curAndFixedInfo.getAccNo());
        JDomExtUtils.addChildCDData(req, "Cash_Cst_CrnAcc_Nm", curAndFixedInfo.getAccName());
        JDomExtUtils.addChildCDData(req, "FxDmTfr_Txn_TpCd", "3");
        JDomExtUtils.addChildCDData(req, "Drw_Amt", curAndFixedInfo.getAmount());
        JDomExtUtils.addChildCDData(req, "FxDmTfr_Drw_CgyCd", "1");

        // Serialised with the context charset, the same charset parse uses to read the reply.
        return JDomExtUtils.root2String(root, EBContext.getContext().getCharsetName());
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String s) {
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(s);

        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);


        // On a bank-level failure the record's state is left untouched and the exception text
        // joins response code and message with no separator.
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额银行返回失败。%s。", "CurAndFixedImpl_4", "ebg-aqap-banks-ccb-ccip", new Object[0]),
                    bankResp.getResponseCode() + bankResp.getResponseMessage()));
        } else {
            Element root = JDomExtUtils.string2Root(s, EBContext.getContext().getCharsetName());
            Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
            Element response = JDomExtUtils.getChildElement(body, "response");

            // The status and the two fields read after it come from Transaction_Body/response.
            String status = JDomExtUtils.getChildText(response, "Txn_St_IndCd");
            //利息
            String totalInt = JDomExtUtils.getChildText(response, "ACM_INT_TAMT");
            //建行业务流水号
            String bsnJrnlNo = JDomExtUtils.getChildText(response, "Bsn_Jrnl_No");

            // Only "01" stores the journal number and the ACM_INT_TAMT interest. "03" marks FAIL
            // with the bank's code and message. Any other value, including an absent status, falls
            // to the else branch.
            if ("01".equalsIgnoreCase(status)) {
                // Kept in the record's extra key-value data under "bsnJrnlNo", not in a typed
                // field.
                curAndFixedInfo.put("bsnJrnlNo", bsnJrnlNo);
                curAndFixedInfo.setFixActInt(totalInt);
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUBMITED, "", "", "");
            } else if ("03".equalsIgnoreCase(status)) {
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.FAIL, "", bankResp.getResponseCode(), bankResp.getResponseMessage());
            } else {
                //异常情况不做提交和失败的判断，需要进行查询
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUBMITED, "", bankResp.getResponseCode(), bankResp.getResponseMessage());
            }
        }
        // The details are the request's own list, so the state just set on its first entry is what
        // the caller receives.
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        ebBankCurAndFixedResponse.setDetails(cafInfos);
        return ebBankCurAndFixedResponse;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public String recv(InputStream inputStream) {
        // super.recv reads the stream. An unsuccessful front-end response throws with code and
        // message joined together, so only the embedded bank message is returned.
        CCBHCBankResponse frontResp = CommonParser.getFrontResponse(super.recv(inputStream));
        if (!frontResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%s", "CurAndFixedImpl_5", "ebg-aqap-banks-ccb-ccip", new Object[0]), frontResp.getResponseCode() + frontResp.getResponseMessage()));
        }
        return frontResp.getBankMsg();
    }
}
