/*
 * Builds and parses paged account-detail queries for this bank's front machine. pack signs in
 * through LoginUtils.login, then writes a Transaction request with the account, a yyyyMMdd date
 * range, the currency and page header fields. parse unwraps the front-machine envelope and then
 * the bank response, and stores the bank's STS_TRACE_ID in the running params. It then moves the
 * page state on and maps each LIST1 record to a DetailInfo. For later pages, pack reads back the
 * trace id that the previous parse stored, so pack and parse must alternate within one context.
 */
package kd.ebg.aqap.banks.cexim.dc.services.detail;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cexim.dc.services.login.LoginUtils;
import kd.ebg.aqap.banks.cexim.dc.util.CEXIMDCBankResponse;
import kd.ebg.aqap.banks.cexim.dc.util.CeximDcConstants;
import kd.ebg.aqap.banks.cexim.dc.util.CommonPacker;
import kd.ebg.aqap.banks.cexim.dc.util.CommonParser;
import kd.ebg.aqap.banks.cexim.dc.util.JDomExtUtils;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

public class DetailImpl extends AbstractDetailImpl implements IDetail,
        IHisDetail {

    /**
     * Page size sent in the system header as the string "100" on every page.
     */
    private static int size = 100;

    /**
     * Returning true makes the framework repeat pack/parse until setPageParam marks the last page.
     */
    @Override
    public boolean isSupportPage() {
        return true;
    }

    /**
     * 交易信息查询
     */
    @Override
    public String pack(BankDetailRequest bankDetailRequest) {
        //签到
        LoginUtils.login();
        Element root = new Element("Transaction");
        // A current page of "0" means the first request: the header then carries page "1" and an
        // empty trace id. Later pages carry the page number and the STS_TRACE_ID that the previous
        // parse stored, e.g. after page 1 of 3 the next pack sends "2".
        String pageNo = getCurrentPage();
        boolean isStartPage = "0".equals(pageNo);
        Element header = CommonPacker.createSystemHead(this.getBizCode(),size+"",isStartPage ? "1" : pageNo,isStartPage ? "":EBContext.getContext().getRunningParams().get("STS_TRACE_ID"));
        root.addContent(header);
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");

        Element request = CommonPacker.packInfoComEntity();
        body.addContent(request);
        // The record count is fixed at "1" to match the single LIST1 group added below.
        JDomExtUtils.addChildCDData(request, "Rvl_Rcrd_Num", "1");
        Element list1 = JDomExtUtils.addChild(request,"LIST1");
        list1.setAttribute("type", "G");
        JDomExtUtils.addChildCDData(list1, "AccNo", bankDetailRequest.getAcnt().getAccNo());//账户
        // Both dates are formatted yyyyMMdd, as the bank expects.
        JDomExtUtils.addChildCDData(request,"StDt", LocalDateUtil.formatDate(bankDetailRequest.getStartDate(),"yyyyMMdd"));//起始日期
        JDomExtUtils.addChildCDData(request,"EdDt",LocalDateUtil.formatDate(bankDetailRequest.getEndDate(),"yyyyMMdd"));//结束日期
        JDomExtUtils.addChildCDData(request, "CcyCd", bankDetailRequest.getBankCurrency());//币种
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String rspStr) {
        // The first layer is the front-machine envelope; a failure there is reported with its code
        // and message joined.
        CEXIMDCBankResponse bankResponse = CommonParser.getFrontResponse(rspStr);
        if(!bankResponse.isSuccess()){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%s", "DetailImpl_0", "ebg-aqap-banks-cexim-dc", new Object[0]), bankResponse.getResponseCode() + bankResponse.getResponseMessage()));
        }
        // From here on rspStr holds only the inner bank message, which all later parsing uses.
        rspStr = bankResponse.getBankMsg();

        CEXIMDCBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额银行返回失败。%s", "DetailImpl_1", "ebg-aqap-banks-cexim-dc", new Object[0]), bankResp.getResponseCode() + bankResp.getResponseMessage()));
        }
        // The trace id is stored before paging so that the next pack can send it with the next
        // page number.
        EBContext.getContext().getRunningParams().put("STS_TRACE_ID",bankResp.getStsTraceId());
        setPageParam(bankResp.getTotalPage());
        List<DetailInfo> result = new ArrayList<>(16);
        Element root = JDomExtUtils.string2Root(rspStr,EBContext.getContext().getCharsetName());
        Element body = JDomExtUtils.getChildElement(root,"Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body,"response");
        String rcrdNum = JDomExtUtils.getChildText(response,"Rvl_Rcrd_Num");
        List<Element> detaiList = response.getChildren("LIST1");
        // When the bank reports "0" records, any LIST1 children are ignored and an empty detail
        // list is returned.
        if(!"0".equalsIgnoreCase(rcrdNum)){
        for(Element node:detaiList){
            DetailInfo info = new DetailInfo();
            String AccNo = JDomExtUtils.getChildText(node,"AccNo");
            String txDt =  JDomExtUtils.getChildText(node,"Txn_Dt");
            String txTm = JDomExtUtils.getChildText(node,"Txn_Tm");
            String dhamount = JDomExtUtils.getChildText(node,"DHAmt");
            String cramount = JDomExtUtils.getChildText(node,"Cr_HpnAm");
            String ExoStm_Py_Rmrk = JDomExtUtils.getChildText(node,"ExoStm_Py_Rmrk");
            String Bnk_Only1_ID_ID = JDomExtUtils.getChildText(node,"Bnk_Only1_ID_ID");
            String CstPty_Py_Jrnl_No = JDomExtUtils.getChildText(node,"CstPty_Py_Jrnl_No");

            // Every record must belong to the requested account; a single mismatch fails the whole
            // page.
            if(!request.getAcnt().getAccNo().equals(AccNo)){
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("请求账号(%1$s)与返回账号(%2$s)不一致", "DetailImpl_2", "ebg-aqap-banks-cexim-dc", new Object[0]), new Object[] { request.getAcnt().getAccNo(), AccNo }));
            }
            // A missing time is replaced by the current clock time as HHmmss, so the 8-digit date
            // plus 6-digit time still gives the 14 characters the pattern needs.
            if(StringUtils.isEmpty(txTm)){
                txTm = LocalDateTime.now().format(DateTimeFormatter.ofPattern("HHmmss"));
            }
            txTm = txDt+""+txTm;
            // The same joined string feeds both date and date-time; a Txn_Dt that is not yyyyMMdd
            // makes the parse throw.
            info.setTransDate(LocalDate.parse(txTm,DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            info.setTransTime(LocalDateTime.parse(txTm,DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            // Amounts are set only when present; non-numeric text throws from the BigDecimal
            // constructor.
            if(!StringUtils.isEmpty(dhamount)){
                info.setDebitAmount(new BigDecimal(dhamount));
            }
            if(!StringUtils.isEmpty(cramount)){
                info.setCreditAmount(new BigDecimal(cramount));
            }
            // Account number and name come from the request header, not from the record.
            info.setAccNo(request.getHeader().getAcnt().getAccNo());
            info.setAccName(request.getHeader().getAcnt().getAccName());

            String currency = JDomExtUtils.getChildText(node,"CcyCd");
            info.setCurrency(currency);//币种

            String orAccNo = JDomExtUtils.getChildText(node,"CntprtAcc");

            info.setOppAccNo(orAccNo);

            String orAccName = JDomExtUtils.getChildText(node,"Cntrprt_AccNm");
            info.setOppAccName(orAccName);

            // A KD_FLAG prefix marks a payment sent by this system; the rest of the string is the
            // detail sequence id. The remark check below runs later, so when both fields carry the
            // flag, the remark wins.
            if(!StringUtils.isEmpty(CstPty_Py_Jrnl_No)&&CstPty_Py_Jrnl_No.startsWith(CeximDcConstants.KD_FLAG)) {
                String bankDetailSeqId = CstPty_Py_Jrnl_No.substring(CeximDcConstants.KD_FLAG.length());
                info.setKdFlag(bankDetailSeqId);
                info.setPayBankDetailSeqID(bankDetailSeqId);
            }
            if(!StringUtils.isEmpty(ExoStm_Py_Rmrk)&&ExoStm_Py_Rmrk.startsWith(CeximDcConstants.KD_FLAG)){
                String bankDetailSeqId = ExoStm_Py_Rmrk.substring(CeximDcConstants.KD_FLAG.length());
                info.setKdFlag(bankDetailSeqId);
                info.setPayBankDetailSeqID(bankDetailSeqId);
            }
            String Smy = JDomExtUtils.getChildText(node,"Smy");
            String cadbankNm = JDomExtUtils.getChildText(node,"CADBank_Nm");
            if(!StringUtils.isEmpty(cadbankNm)){
                info.setOppBankName(cadbankNm);
            }
            String remark = JDomExtUtils.getChildText(node,"Rmrk");
            // Rmrk is preferred as the explanation; Smy is used only when Rmrk is empty.
            if(StringUtils.isEmpty(remark)){
                info.setExplanation(Smy);
            }else{
                info.setExplanation(remark);
            }
            String bal = JDomExtUtils.getChildText(node,"AcBa");
            if(!StringUtils.isEmpty(bal)){
                info.setBalance(new BigDecimal(bal));
            }
            // The whole record element is turned into structured JSON for the matching rules.
            String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(node);

            info.setJsonMap(jsonStr);
            info.setBankDetailNo(Bnk_Only1_ID_ID);
            result.add(info);
        }
        }

        EBBankDetailResponse detailResponse = new EBBankDetailResponse();
        detailResponse.setDetails(result);
        return detailResponse;
    }

    /**
     * Turns the bank's total page count into the next page or the last-page flag. Current "0" is
     * raised to 1 by max, so with total "3" the next page becomes 2. With current 3 and total 3
     * the last page is set, and total "0" ends paging at once. Non-numeric text throws
     * NumberFormatException.
     */
    private void setPageParam(String totalPageStr){
        int currencyPage = Math.max(1, Integer.parseInt(getCurrentPage()));
        int totalPage = Integer.parseInt(totalPageStr);

        if (currencyPage >= totalPage) {
            setLastPage(true);
        } else {
            setCurrentPage(currencyPage + 1);
        }
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        // Also sent as the transaction code in the header built by pack.
        return "P1CMSER65";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询活期账户明细", "DetailImpl_3", "ebg-aqap-banks-cexim-dc", new Object[0]);
    }
}
