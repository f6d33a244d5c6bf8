/*
 * Sends one request that moves an amount from a term account (the fixed account number and name)
 * to a current account, then reads the bank's answer for it. pack logs in and builds an XML
 * Transaction from the first entry of the request: a common header plus a request entity holding
 * account, currency, booklet and amount fields. recv unwraps the front-end reply and throws if it
 * failed. parse checks the bank-level result and then records the outcome on that same first
 * entry. Only the first CurAndFixedInfo is ever packed or given a state; any other entries are
 * returned unchanged.
 */
package kd.ebg.aqap.banks.ccb.ccip.services.curandfixed.notice2cur;

import java.io.InputStream;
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

public class WithDrawNotiiImpl extends AbstractCAFImpl implements ICurAndFixed {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(WithDrawNotiiImpl.class);


    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        LoginUtils.login(logger);
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        String custid = RequestContextUtils.getBankParameterValue("custid");
        //5 只取第一个
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        //4 头文件
        Element headr = CommonPacker.packCommonHeader("P1CMSDP19", Sequence.genSequence());
        root.addContent(headr);
        //9 请求实体
        Element req = CommonPacker.packComEntity("00000882", curAndFixedInfo.getBatchSeqId());
        body.addContent(req);

        JDomExtUtils.addChildCDData(req, "EBnk_SvAr_ID", custid);
        JDomExtUtils.addChildCDData(req, "Entp_Py_Jrnl_No", curAndFixedInfo.getBatchSeqId());
        JDomExtUtils.addChildCDData(req, "Cash_Cst_Trm_AccNo", curAndFixedInfo.getFixedAccNo());
        JDomExtUtils.addChildCDData(req, "Cash_Cst_FixAcc_Nm", curAndFixedInfo.getFixedAccName());
        JDomExtUtils.addChildCDData(req, "Cash_Cst_Crn_AccNo", curAndFixedInfo.getAccNo());
        JDomExtUtils.addChildCDData(req, "Cash_Cst_CrnAcc_Nm", curAndFixedInfo.getAccName());
        JDomExtUtils.addChildCDData(req, "CcyCd", curAndFixedInfo.getCurrency());
        // The request number must hold the booklet number and the deposit sequence number
        // separated by a pipe. For example, "B01|0003" gives BkltNo B01 and Dep_DepSeqNo 0003,
        // while a value with no pipe makes reqNbr[1] throw ArrayIndexOutOfBoundsException.
        String[] reqNbr = curAndFixedInfo.getReqNbrWithoutTag().split("\\|");
        JDomExtUtils.addChildCDData(req, "BkltNo", reqNbr[0]);
        JDomExtUtils.addChildCDData(req, "Dep_DepSeqNo", reqNbr[1]);
        JDomExtUtils.addChildCDData(req, "FxDmTfr_Drw_CgyCd", "1");
        JDomExtUtils.addChildCDData(req, "Ntc_Set_Dt", "");
        JDomExtUtils.addChildCDData(req, "Ntc_Drw_Dt", "");
        // The method code is "2" when the entry has no notify id (null or empty, per
        // StringUtils.isEmpty) and "1" when it has one.
        JDomExtUtils.addChildCDData(req, "AdvDep_Drw_MtdCd", StringUtils.isEmpty(curAndFixedInfo.getNotifyId()) ? "2" : "1");
        JDomExtUtils.addChildCDData(req, "Ntc_IndCd", "");
        JDomExtUtils.addChildCDData(req, "Ntc_Drw_Amt", curAndFixedInfo.getAmount());
        //10 转为document
        return JDomExtUtils.root2String(root, EBContext.getContext().getCharsetName());
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String responseXml) {
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(responseXml);
        //5 只取第一个
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        // A failed bank-level result stops the whole parse with the code and message joined into
        // the exception text, and no entry state is set.
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额银行返回失败。%s","WithDrawNotiiImpl_2",
                            "ebg-aqap-banks-ccb-ccip"), (bankResp.getResponseCode() + bankResp.getResponseMessage())));

        }
        Element root = JDomExtUtils.string2Root(responseXml, EBContext.getContext().getCharsetName());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");

        String status = JDomExtUtils.getChildText(response, "Txn_St_IndCd");
        String totalInt = JDomExtUtils.getChildText(response, "ACM_INT_TAMT");
        String bsnJrnlNo = JDomExtUtils.getChildText(response, "Bsn_Jrnl_No");
        // Only status "01" stores the bank journal number, under the key bsnJrnlNo, together with
        // the accrued interest. QueryCurAndFixedImpl.parse later matches its result rows against
        // the value under that key.
        if ("01".equalsIgnoreCase(status)) {
            //银行流水号
            curAndFixedInfo.put("bsnJrnlNo", bsnJrnlNo);
            curAndFixedInfo.setFixActInt(totalInt);
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUBMITED, "",
                    "", "");
        } else if ("03".equalsIgnoreCase(status)) {
            // Status "03" marks the entry failed and carries the bank code and message.
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.FAIL, "",
                    bankResp.getResponseCode(), bankResp.getResponseMessage());
        } else {
            // Any other status, including an unexpected one, keeps the entry as submitted rather
            // than failed.
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUBMITED, "",
                    bankResp.getResponseCode(), bankResp.getResponseMessage());
        }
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
        // super.recv reads the raw stream. Only the bank message inside a successful front-end
        // reply is returned; a front-end failure throws instead.
        CCBHCBankResponse frontResp = CommonParser.getFrontResponse(super.recv(inputStream));
        if (!frontResp.isSuccess())
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%s","WithDrawNotiiImpl_3",
                            "ebg-aqap-banks-ccb-ccip"), (frontResp.getResponseCode() + frontResp.getResponseMessage())));
        return frontResp.getBankMsg();
    }
}
