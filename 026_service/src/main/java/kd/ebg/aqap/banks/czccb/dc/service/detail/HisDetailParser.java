/*
 * parseHisDetail turns one page of a history detail answer into DetailInfo rows. It uses Parser
 * for the return code, throwing unless that code is "000000", then parses the body again to read
 * opRep/opResult/list/row. Account number and name come from the request. Currency falls back to
 * the request's currency, and missing amounts become zero. A successful answer without a list
 * element gives an empty list.
 */
package kd.ebg.aqap.banks.czccb.dc.service.detail;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.czccb.dc.service.Parser;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Reads one page of the history detail answer (CBE010102): opRep/opResult/list/row.
 */
public class HisDetailParser {

    public List<DetailInfo> parseHisDetail(BankDetailRequest rqst, String rspStr) {
        // A null or empty answer is rejected before any parsing.
        if (StringUtils.isEmpty(rspStr)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("返回报文为空", "HisDetailParser_0", "ebg-aqap-banks-czccb-dc", new Object[0]));
        }
        BankResponse response = Parser.parseResponse(rspStr);
        // The comparison ignores case. Any other code, null included, throws with both the code
        // and the bank's message.
        if (!"000000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询历史明细失败，返回码：%1$s 返回码描述：%2$s。", "HisDetailParser_1", "ebg-aqap-banks-czccb-dc", new Object[0]), response.getResponseCode(), response.getResponseMessage()));
        }
        // Parses the body a second time because Parser.parseResponse only returns code and
        // message, not the rows. The same first-'#' rule strips the header.
        Element opResult = JDomUtils.string2Root(rspStr.substring(rspStr.indexOf('#') + 1), "UTF-8").getChild("opRep").getChild("opResult");
        List<DetailInfo> details = new ArrayList<>(16);
        Element list = opResult.getChild("list");
        if (list == null) {
            // A successful page without a list is valid and yields no rows.
            return details;
        }
        for (Element row : list.getChildren("row")) {
            DetailInfo detail = new DetailInfo();
            detail.setAccNo(rqst.getAcnt().getAccNo());
            detail.setAccName(rqst.getAcnt().getAccName());
            // An empty currencyType falls back to the request's bank currency.
            detail.setCurrency(StringUtils.isEmpty(row.getChildTextTrim("currencyType")) ? rqst.getBankCurrency() : row.getChildTextTrim("currencyType"));
            // acctNo, accountName and accountOpenNode describe the counterparty.
            detail.setOppAccNo(row.getChildTextTrim("acctNo"));
            detail.setOppAccName(row.getChildTextTrim("accountName"));
            detail.setOppBankName(row.getChildTextTrim("accountOpenNode"));
            // transferTime runs eight date digits straight into HH:mm:ss with no separator. A
            // value in any other shape throws DateTimeParseException out of this method unwrapped.
            LocalDateTime time = LocalDateTime.parse(row.getChildTextTrim("transferTime"), DateTimeFormatter.ofPattern("yyyyMMddHH:mm:ss"));
            detail.setTransTime(time);
            detail.setTransDate(time.toLocalDate());
            // Both amounts are always set, with a missing one as zero, so callers can test debit
            // or credit with signum without a null check.
            detail.setDebitAmount(amount(row.getChildTextTrim("payAmount")));
            detail.setCreditAmount(amount(row.getChildTextTrim("recAmount")));
            // Balance is set only when present, so it stays unset on rows without one.
            if (StringUtils.isNotEmpty(row.getChildTextTrim("balance"))) {
                detail.setBalance(new BigDecimal(row.getChildTextTrim("balance")));
            }
            detail.setExplanation(row.getChildTextTrim("summary"));
            detail.setBankDetailNo(row.getChildTextTrim("hostFlowNo"));
            details.add(detail);
        }
        return details;
    }

    /**
     * Blank or null text gives BigDecimal.ZERO. Non-numeric text throws NumberFormatException.
     */
    private static BigDecimal amount(String text) {
        return StringUtils.isEmpty(text) ? BigDecimal.ZERO : new BigDecimal(text);
    }
}
