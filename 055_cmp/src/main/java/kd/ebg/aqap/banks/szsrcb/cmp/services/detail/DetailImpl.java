/*
 * Queries an account's transaction lines from the bank and turns the reply into DetailInfo
 * records. pack builds an XML request under trade code 03020101A0007 for the account, currency and
 * date range, and Common.createCommonMsg wraps it. recv passes the raw reply through
 * Common.parseRecvMsg. parse then reads that XML, checks the head's response code and maps each
 * dto element to one detail. getBizCode returns the same trade code that pack sends.
 */
package kd.ebg.aqap.banks.szsrcb.cmp.services.detail;

import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.szsrcb.cmp.services.Common;
import kd.ebg.aqap.banks.szsrcb.cmp.services.Packer;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    /**
     * 账户明细，实时明细。
     * 得到组包后的业务报文，都得是字符串。
     *
     * @param rqst 请求 bankDetailRequest
     * @return String
     * @see BankDetailRequest
     */
    @Override
    public String pack(BankDetailRequest rqst) {
        BankAcnt acnt = rqst.getAcnt();
        // The request serial comes from the current request context, so pack must run inside one.
        String req_no = RequestContextUtils.getRequestContext().getBankRequestSeq();
        String tr_code = "03020101A0007";
        Element ap = Packer.createCommonHead(tr_code, req_no, "0");
        Element body = ap.getChild("body");
        JDomUtils.addChild(body, "acctNo", acnt.getAccNo());
        JDomUtils.addChild(body, "currency", rqst.getBankCurrency());
        JDomUtils.addChild(body, "startDate", LocalDateUtil.formatDate(rqst.getStartDate()));
        JDomUtils.addChild(body, "endDate", LocalDateUtil.formatDate(rqst.getEndDate()));
        // pager and start are sent empty and size is 9999, so the whole date range is requested in
        // one call.
        JDomUtils.addChild(body, "pager", "");
        JDomUtils.addChild(body, "start", "");
        JDomUtils.addChild(body, "size", "9999");
        // The XML is written in the request-context charset without an XML declaration before
        // Common.createCommonMsg wraps it.
        String encoding = RequestContextUtils.getCharset();
        String xmlMsg = JDomUtils.root2StringWithoutXMLDeclaration(ap, encoding);
        return Common.createCommonMsg(xmlMsg);
    }

    /**
     * 解析
     *
     * @param rqst
     * @param rspStr 银行返回的相应字符串。
     * @return EBBankDetailResponse
     * @see EBBankDetailResponse
     */
    @Override
    public EBBankDetailResponse parse(BankDetailRequest rqst, String rspStr) {
        List<DetailInfo> details = new ArrayList<>(16);
        // One request asks for up to 9999 lines (pack), so every answer is the last page.
        setLastPage(true);
        // rspStr is what recv returned, so it has already been through Common.parseRecvMsg. It is
        // decoded with the same context charset that pack used.
        Element ap = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element head = ap.getChild("head");
        Element body = ap.getChild("body");
        BankResponse response = Common.parseBankResponse(head);
        // Only response code 0_0000 counts as success. Any other code fails the whole query, and
        // the error carries the code and message.
        if (!"0_0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询账户明细失败，原因：%1$s,%2$s","DetailImpl_0","ebg-aqap-banks-szsrcb-cmp",new Object[0]),response.getResponseCode(), response.getResponseMessage()));
        }

        Element array = body.getChild("array");
        // body and array are read without null checks, so a success reply must contain both. An
        // array with no dto children gives an empty result.
        List<Element> list = array.getChildren("dto");
        if (list != null && list.size() > 0) {//存在明细
            // One JSON object serves every line: the same three keys are overwritten on each pass
            // and serialized at once, so each detail gets its own string.
            JSONObject receiptJson = new JSONObject();
            for (Element dto : list) {
                DetailInfo detail = new DetailInfo();
                detail.setCurrency(dto.getChildText("currency"));
                String acctNo = dto.getChildTextTrim("acctNo");//账号
                String hostSerialNo = dto.getChildTextTrim("hostSerialNo");//交易流水号
                detail.setAccNo(acctNo);
                // The account name comes from the request, not from the reply.
                detail.setAccName(rqst.getAcnt().getAccName());
                detail.setOppAccNo(dto.getChildText("oppAcctNo"));
                detail.setOppAccName(dto.getChildText("oppAcctName"));
                detail.setOppBankName(dto.getChildText("oppBankName"));
                String balance = dto.getChildText("balance");//余额
                // An empty balance leaves the balance unset rather than zero.
                if (!StringUtils.isEmpty(balance)) {
                    detail.setBalance(new BigDecimal(balance));
                }
                String date = dto.getChildText("trDate");
                detail.setTransDate(LocalDateUtil.parserDate(date));

                String time = dto.getChildText("trTime");
                // trDate (8 digits, yyyyMMdd) and trTime (6 digits, HHmmss) are joined into one
                // 14-digit stamp. A time with fewer digits fails to parse and stops the whole
                // parse.
                detail.setTransTime(LocalDateTime.parse(date + time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));

                String amt = dto.getChildText("amt");
                String drcrFlag = dto.getChildText("drcrFlag");

                // C fills the credit side and D the debit side, with the other side set to
                // ParserUtils.ZERO. Any other flag, including a missing one, aborts the parse.
                if ("C".equals(drcrFlag)) {
                    detail.setCreditAmount(new BigDecimal(amt));//贷方
                    detail.setDebitAmount(ParserUtils.ZERO);
                } else if ("D".equals(drcrFlag)) {
                    detail.setCreditAmount(ParserUtils.ZERO);//贷方
                    detail.setDebitAmount(new BigDecimal(amt));//借方
                } else {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("返回了未知的借贷标志：%s。","DetailImpl_1","ebg-aqap-banks-szsrcb-cmp",new Object[0]),drcrFlag));
                }
                detail.setExplanation(dto.getChildText("summary"));//摘要

                // These are the keys SzsrcbMetaDataImpl.getDetailUniqueRule lists, so this JSON
                // map also supplies the line's uniqueness value.
                receiptJson.put("accNo", acctNo);
                receiptJson.put("date", date);
                receiptJson.put("hostSerialNo", hostSerialNo);
                detail.setJsonMap(receiptJson.toJSONString());//流水号，用于凭证下载
                details.add(detail);
            }
        }

        return new EBBankDetailResponse(details);
    }


    /**
     * 是否支持分页
     *
     * @return true
     */
    public boolean isSupportPage() {
        return true;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "03020101A0007";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public String recv(InputStream inputStream) {
        // The base class reads the stream, and the text is then run through Common.parseRecvMsg,
        // so parse receives that result.
        return Common.parseRecvMsg(super.recv(inputStream));
    }
}
