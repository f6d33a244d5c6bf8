/*
 * Turns one page of the bank's detail answer into DetailInfo records for the requested account.
 * The answer is parsed once into a JDOM root, and Parser.parseResponse reads its response code.
 * Only code "0" lets the rows be read. Each transInfo row becomes one DetailInfo, in document
 * order. An answer with no xDataBody or no transList yields an empty list. An unknown flag, or a
 * malformed amount or time, throws and drops the whole page.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.detail;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.services.Parser;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Reads one page of the detail answer: xDataBody/transList/transInfo, dcFlag 1 = debit, 2 = credit.
 */
public class NewDetailParser {

    /**
     * Holds only a static method, so it is never instantiated.
     */
    private NewDetailParser() {
    }

    public static List<DetailInfo> parseTodayDetail(BankDetailRequest rqst, String rspStr) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse response = Parser.parseResponse(root);
        // Any code other than "0" throws with the bank's code and message, so no partial list is
        // returned.
        if (!"0".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("民生银行明细查询失败，返回码:%1$s，信息:%2$s。",
                    "NewDetailParser_0", "ebg-aqap-banks-cmbc-dc", new Object[0]), response.getResponseCode(), response.getResponseMessage()));
        }
        List<DetailInfo> details = new ArrayList<>(16);
        // xDataBody is checked for null before transList is read, so a successful answer without a
        // body ends as an empty list instead of a NullPointerException.
        Element list = root.getChild("xDataBody") == null ? null : root.getChild("xDataBody").getChild("transList");
        if (list == null) {
            return details;
        }
        for (Element row : list.getChildren("transInfo")) {
            DetailInfo detail = new DetailInfo();
            detail.setAccNo(rqst.getAcnt().getAccNo());
            detail.setAccName(rqst.getAcnt().getAccName());
            String currency = row.getChildTextTrim("currency");
            // An empty or missing currency falls back to the request's bank currency.
            detail.setCurrency(StringUtils.isEmpty(currency) ? rqst.getBankCurrency() : currency);
            BigDecimal amount = new BigDecimal(row.getChildTextTrim("amount"));
            String dcFlag = row.getChildTextTrim("dcFlag");
            // The amount goes to one side and zero to the other: amount 100.00 with dcFlag 2 gives
            // debit 0 and credit 100.00. A missing or other flag throws.
            if ("1".equals(dcFlag)) {
                detail.setDebitAmount(amount);
                detail.setCreditAmount(BigDecimal.ZERO);
            } else if ("2".equals(dcFlag)) {
                detail.setDebitAmount(BigDecimal.ZERO);
                detail.setCreditAmount(amount);
            } else {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("无法识别的借贷标志:%s。",
                        "NewDetailParser_1", "ebg-aqap-banks-cmbc-dc", new Object[0]), dcFlag));
            }
            if (StringUtils.isNotEmpty(row.getChildTextTrim("balance"))) {
                detail.setBalance(new BigDecimal(row.getChildTextTrim("balance")));
            }
            // transDate must be yyyy-MM-dd and transTime HH:mm:ss; a missing part or any other
            // shape makes the parse throw.
            LocalDateTime time = LocalDateTime.parse(row.getChildTextTrim("transDate") + " " + row.getChildTextTrim("transTime"),
                    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            detail.setTransDate(time.toLocalDate());
            detail.setTransTime(time);
            detail.setOppAccNo(row.getChildTextTrim("oppAcntNo"));
            detail.setOppAccName(row.getChildTextTrim("oppAcntName"));
            detail.setOppBankName(row.getChildTextTrim("oppBankName"));
            detail.setExplanation(row.getChildTextTrim("explain"));
            String svrId = row.getChildTextTrim("svrId");
            detail.setBankDetailNo(svrId);
            // svrId and transDate are also kept as JSON next to the detail, with svrId doubling as
            // the bank detail number.
            JSONObject json = new JSONObject();
            json.put("svrId", svrId);
            json.put("transDate", row.getChildTextTrim("transDate"));
            detail.setJsonMap(json.toJSONString());
            details.add(detail);
        }
        return details;
    }
}
