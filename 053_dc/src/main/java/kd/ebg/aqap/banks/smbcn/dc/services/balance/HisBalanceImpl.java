/*
 * Fetches daily historical balances for one account over a date range of at most one month. pack
 * validates the range and builds an h2h.001.002 request with begin and end dates, sent to the same
 * path and header as the current-balance query. parse applies the same acceptance and status
 * checks and requires the returned account to match the requested one. It then produces one
 * BalanceInfo for each child of resp that has a balanceDate, stamped at the last second of that
 * day.
 */
package kd.ebg.aqap.banks.smbcn.dc.services.balance;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.smbcn.dc.util.PackerCommon;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {

    public String pack(BankBalanceRequest request) {
        // Counts whole months between the two dates. The range may span at most one month: from the
        // 15th of one month to the 15th of the next passes; to the 16th it is rejected.
        int differMonths = (int) request.getStartDate().until(request.getEndDate(), ChronoUnit.MONTHS);
        // The plusMonths test catches ranges that until still counts as one month. Starting on the
        // 31st of a 31-day month, plusMonths(1) clamps to the last day of the next month, so the
        // end may be no later than that day. An end before the start gives a negative count and is
        // not rejected here.
        if (differMonths > 1 || request.getStartDate().plusMonths(1).isBefore(request.getEndDate())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询起始日期区间不能大于一个月。", "HisBalanceImpl_0", "ebg-aqap-banks-smbcn-dc", new Object[0]));
        }
        Element root = new Element("h2h");
        // getBaseElement returns the request element that the dates are appended to; the account
        // comes from getAcnt(), not from the account list.
        Element req = PackerCommon.getBaseElement(root, "h2h.001.002", request.getAcnt().getAccNo(), request.getBankCurrency());
        // Both dates are sent as yyyy-MM-dd.
        JDomUtils.addChild(req, "beginDate", request.getStartDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        JDomUtils.addChild(req, "endDate", request.getEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));

        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root,encoding);
    }

    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element respInfo = JDomUtils.getChildElement(root, "respInfo");
        String acceptFlag = JDomUtils.getChildText(respInfo, "acceptFlag");
        String respCode = JDomUtils.getChildText(respInfo, "respCode");
        String respMsg = JDomUtils.getChildText(respInfo, "respMsg");
        if ("-1".equals(acceptFlag)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额失败，返回码为：%1$s,返回信息：%2$s", "HisBalanceImpl_1", "ebg-aqap-banks-smbcn-dc", new Object[0]),respCode,respMsg));
        }

        Element resp = JDomUtils.getChildElement(root, "resp");
        String statusFlag = JDomUtils.getChildText(resp, "statusFlag");
        respCode = JDomUtils.getChildText(resp, "respCode");
        respMsg = JDomUtils.getChildText(resp, "respMsg");
        if (!"1".equals(statusFlag)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询历史余额失败，返回码为：%1$s,返回信息：%2$s", "HisBalanceImpl_2", "ebg-aqap-banks-smbcn-dc", new Object[0]),respCode,respMsg));
        }

        // Takes every child of resp, including status and account elements, not only balance rows;
        // the loop below filters them.
        List<Element> row = resp.getChildren();

        // Rejects a resp element that has no child elements at all.
        if(row==null || row.size()< 1){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询历史余额失败，返回体为空，返回码为：%1$s,返回信息：%2$s", "HisBalanceImpl_3", "ebg-aqap-banks-smbcn-dc", new Object[0]),respCode,respMsg));
        }

        Element accPro = JDomUtils.getChildElement(resp, "accPro");
        String Account_num = JDomUtils.getChildText(accPro,"accNo");

        // Rows are built only when accNo is present and equals the requested number; otherwise
        // control falls through to the mismatch error below.
        if(Account_num !=null && request.getAcnt().getAccNo().equals(Account_num)) {
            // Initial capacity 16 is only a sizing hint; the list grows as rows are added.
            List<BalanceInfo> resultList = new ArrayList<>(16);
            for (Element element : row) {
                // Children without a balanceDate, such as statusFlag, respCode or accPro, are
                // skipped, so only balance rows become results.
                if (element.getChild("balanceDate") == null) continue;
                BalanceInfo balance = new BalanceInfo();
                // Texts are trimmed; a missing balance or availablBalance gives null, and the
                // BigDecimal constructor then throws.
                String HisBalance = element.getChildTextTrim("balance");
                String availablBalance = element.getChildTextTrim("availablBalance");
                String balanceDate = element.getChildTextTrim("balanceDate");
                balance.setBankAcnt(request.getAcnt());
                balance.setBankCurrency(request.getBankCurrency());
                balance.setCurrentBalance(new BigDecimal(HisBalance));
                balance.setAvailableBalance(new BigDecimal(availablBalance));
                // Appending "235959" makes each yyyy-MM-dd date an end-of-day time of 23:59:59; a
                // date in any other form throws DateTimeParseException.
                balance.setBalanceDateTime(LocalDateTime.parse(balanceDate + "235959", DateTimeFormatter.ofPattern("yyyy-MM-ddHHmmss")));

                resultList.add(balance);
            }
            // The list may be empty if no child of resp carried a balanceDate.
            return new EBBankBalanceResponse(resultList);
        }

        String resMsg = String.format(ResManager.loadKDString("余额查询失败，查询的账户%1$s和返回结果的账户%2$s不一致。", "HisBalanceImpl_4", "ebg-aqap-banks-smbcn-dc", new Object[0]),request.getAcnt().getAccNo(),Account_num);
        throw EBExceiptionUtil.serviceException(resMsg);
    }

    public LocalDate limitDate() {
        return null;
    }

    public String getDeveloper() {
        return "kingdee";
    }

    /**
     * Same business code that pack writes into the request.
     */
    public String getBizCode() {
        return "h2h.001.002";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Same path and header as the current-balance service.
        String uri = "/corpfe/H2HService/SC_I";
        factory.setUri(uri);
        factory.setHttpHeader("content-type","text/xml; charset=GBK");
        super.configFactory(factory);
    }

    public String getBizDesc() {
        return ResManager.loadKDString("历史余额", "HisBalanceImpl_5", "ebg-aqap-banks-smbcn-dc", new Object[0]);
    }

}
