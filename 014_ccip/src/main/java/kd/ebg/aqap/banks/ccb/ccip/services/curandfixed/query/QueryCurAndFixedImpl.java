/*
 * Asks the bank for the status of a previously submitted current/fixed transaction and settles the
 * first entry of the request from the answer. pack logs in and sends a one-day query keyed to that
 * entry's fixed account number. recv unwraps the front-end reply. parse scans the returned LIST1
 * rows for the one whose bank journal number equals the value stored on the entry under bsnJrnlNo.
 * A matching row marks the entry as success (with rate and dates), failed or submitted, and a zero
 * record count marks it unknown.
 */
package kd.ebg.aqap.banks.ccb.ccip.services.curandfixed.query;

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
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractQueryCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.IQueryCurAndFixed;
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

public class QueryCurAndFixedImpl extends AbstractQueryCAFImpl implements IQueryCurAndFixed {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryCurAndFixedImpl.class);

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        LoginUtils.login(logger);
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        //5 只取第一个
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        String testServerDate = RequestContextUtils.getBankParameterValue("testServerDate");
        // The transaction date defaults to today's local date in yyyyMMdd form. A non-empty
        // testServerDate bank parameter replaces it as given.
        String txnDate = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        if (!StringUtils.isEmpty(testServerDate)) {
            txnDate = testServerDate;
        }
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");
        //4 头文件
        Element headr = CommonPacker.packCommonHeader("P1CMSDP09", Sequence.genSequence());
        // Whatever TXN_DT the common header holds is removed (JDOM drops the first child of that
        // name) and added again with the chosen date. The new element is placed at the end of the
        // header.
        headr.removeChild("TXN_DT");
        JDomExtUtils.addChildCDData(headr, "TXN_DT", txnDate);
        root.addContent(headr);
        //9 请求实体
        Element req = CommonPacker.packComEntity("00000882", curAndFixedInfo.getBatchSeqId());
        body.addContent(req);
        JDomExtUtils.addChildCDData(req, "FxDmTfr_Txn_TpCd", "1");
        JDomExtUtils.addChildCDData(req, "Txn_St_IndCd", "01");
        String testQryTime = RequestContextUtils.getBankParameterValue("testQryServerDate");
        // Start and end dates are always equal, so the query covers a single day. That day is the
        // entry's transaction date formatted as yyyyMMdd, or the testQryServerDate parameter when
        // it is set.
        if(StringUtils.isEmpty(testQryTime)) {
            String date = PriCafUtil.getDateWzFormat(curAndFixedInfo.getTranDate().toLocalDate(),"yyyyMMdd");
            JDomExtUtils.addChildCDData(req, "Enqr_StDt", date);
            JDomExtUtils.addChildCDData(req, "Enqr_CODt", date);
        }else {
            JDomExtUtils.addChildCDData(req, "Enqr_StDt", testQryTime);
            JDomExtUtils.addChildCDData(req, "Enqr_CODt", testQryTime);
        }

        JDomExtUtils.addChildCDData(req, "Cash_Cst_AccNo", curAndFixedInfo.getFixedAccNo());

        //10 转为document
        return JDomExtUtils.root2String(root, EBContext.getContext().getCharsetName());
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String responseXml) {
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(responseXml);
        //5 只取第一个
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        // A bank-level failure throws with the code and message joined, before any entry state is
        // set.
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额银行返回失败。%s", "QueryCurAndFixedImpl_3",
                            "ebg-aqap-banks-ccb-ccip"), (bankResp.getResponseCode() + bankResp.getResponseMessage())));

        }
        Element root = JDomExtUtils.string2Root(responseXml, EBContext.getContext().getCharsetName());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");
        String recNum = JDomExtUtils.getChildText(response, "Rvl_Rcrd_Num");
        // Only a record count of exactly "0" takes the not-found branch. Any other value goes on
        // to the row scan.
        if (!"0".equalsIgnoreCase(recNum)) {
            int i = 0;
            List<Element> resultList = response.getChildren("LIST1");
            for (; i < resultList.size(); i++) {
                Element list = resultList.get(i);
                String bsn_jrnl_no = list.getChildTextTrim("Bsn_Jrnl_No");
                // Rows are compared without regard to case against the journal number stored under
                // bsnJrnlNo, which WithDrawNotiiImpl.parse sets on status "01". If no row matches,
                // the loop ends and the entry's state is left as it was.
                if (!curAndFixedInfo.get("bsnJrnlNo").equalsIgnoreCase(bsn_jrnl_no)) {
                    continue;
                }
                String rate = list.getChildTextTrim("IntRt");
                String status = list.getChildTextTrim("Txn_St_IndCd");
                String trm_exDat = list.getChildTextTrim("Trm_ExDat");
                String opendate = list.getChildTextTrim("ValDt");
                // Status "01" copies the interest rate, expiry date and value date into the entry
                // and marks it successful. "03" marks it failed with the bank-level code and
                // message, and any other status leaves it submitted.
                if ("01".equalsIgnoreCase(status)) {
                    curAndFixedInfo.setRate(rate);
                    curAndFixedInfo.setEndDate(trm_exDat);
                    curAndFixedInfo.setRateDate(opendate);
                    CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUCCESS, "", "", "");
                } else if ("03".equalsIgnoreCase(status)) {
                    CAFUtil.setState(curAndFixedInfo, CurAndFixedState.FAIL, "",
                            bankResp.getResponseCode(), bankResp.getResponseMessage());
                } else {
                    CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUBMITED, "",
                            bankResp.getResponseCode(), bankResp.getResponseMessage());
                }
                // The first matching row decides the state; later rows with the same journal
                // number are ignored.
                break;
            }
        } else {
            // A zero count marks the entry unknown, with a localized not-found note plus the bank
            // code and message.
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, ResManager.loadKDString("<Check>未查询到该笔业务</Check>", "QueryCurAndFixedImpl_1",
                    "ebg-aqap-banks-ccb-ccip"), bankResp.getResponseCode(), bankResp.getResponseMessage());
        }
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        ebBankCurAndFixedResponse.setDetails(cafInfos);
        return ebBankCurAndFixedResponse;
    }


    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // This is the same transaction code that pack puts in the request header.
        return "P1CMSDP09";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("同步状态", "QueryCurAndFixedImpl_6",
                "ebg-aqap-banks-ccb-ccip");
    }



    @Override
    public String recv(InputStream inputStream) {
        // super.recv reads the raw stream. Only the bank message from a successful front-end reply
        // is returned; a front-end failure throws instead.
        CCBHCBankResponse frontResp = CommonParser.getFrontResponse(super.recv(inputStream));
        if (!frontResp.isSuccess())
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%s", "QueryCurAndFixedImpl_4",
                            "ebg-aqap-banks-ccb-ccip"), (frontResp.getResponseCode() + frontResp.getResponseMessage())));
        return frontResp.getBankMsg();
    }
}
