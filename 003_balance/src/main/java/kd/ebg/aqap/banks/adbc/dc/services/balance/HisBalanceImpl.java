/*
 * Builds and parses day-by-day history balance queries for one account, sending one request per
 * day from the request's start date to its end date. pack turns the current page number into a day
 * offset, builds an XML body for that date and prefixes the header from Packer. parse works out
 * the same date from the page, then either marks the last page or moves the page on by one, so
 * pack and parse must be called in pairs for each page. Problems are written onto the returned
 * BalanceInfo as errors instead of being thrown.
 */
package kd.ebg.aqap.banks.adbc.dc.services.balance;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.adbc.dc.services.Packer;
import kd.ebg.aqap.banks.adbc.dc.services.Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(HisBalanceImpl.class);

    @Override
    public boolean isSupportPage(BankBalanceRequest request) {
        // Paging is always on: each page is one queried day, and parse decides when the run of
        // pages ends.
        return true;
    }

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        String currentPage = this.getCurrentPage();
        // The page number is a day offset: page 0 queries the start date and page 2 queries two
        // days after it.
        LocalDate searchDate = bankBalanceRequest.getStartDate().plusDays(Long.parseLong(currentPage));
        String body = createBody(bankBalanceRequest.getAcnt().getAccNo(), searchDate);
        String bodyLen = Packer.getLength(body);
        // The header carries the same business code as the body namespace and getBizCode, plus the
        // body length measured by Packer.
        String header = Packer.createHeadMessage("eb.qry.039.1", bodyLen, null);
        String reqMsg = header + body;
        return reqMsg;
    }

    private String createBody(String accountNo, LocalDate date) {
        String encoding = RequestContextUtils.getCharset();
        StringBuilder sbBody = new StringBuilder();
        sbBody.append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>\r\n");
        sbBody.append("<Document xmlns=\"").append("eb.qry.039.1").append("\">\r\n");
        sbBody.append("<InqAccount>");
        sbBody.append("<Account>").append(accountNo).append("</Account>");
        // The bank expects the date as yyyy-MM-dd, and HisBalance replies echo it back in HisDate.
        sbBody.append("<Date>").append(LocalDateUtil.formatDate(date, "yyyy-MM-dd")).append("</Date>");
        sbBody.append("</InqAccount>");
        sbBody.append("</Document>");
        return sbBody.toString();
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest rqst, String rspStr) {
        //确定页数
        String currentPage = this.getCurrentPage();
        // This recomputes the date pack used, so it must run before the page counter moves on
        // below.
        LocalDate searchDate = rqst.getStartDate().plusDays(Long.parseLong(currentPage));
        // With the end date two days after the start, pages 0 and 1 each move the page on, and
        // page 2 lands on the end date and marks the last page, so three requests are sent.
        if (searchDate.isEqual(rqst.getEndDate()) || searchDate.isAfter(rqst.getEndDate())) {
            this.setLastPage(true);
        } else {
            this.setCurrentPage(Integer.parseInt(currentPage) + 1);
        }
        /**处理报文*/
        EBBankBalanceResponse bankBalanceResponse = new EBBankBalanceResponse();
        BankAcnt bankAcnt = rqst.getAcnt();
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBankAcnt(bankAcnt);
        List<BalanceInfo> lists = new ArrayList<>(1);
        lists.add(balanceInfo);
        bankBalanceResponse.setBalances(lists);

        // The page has already moved on, so an empty reply for one day is recorded as an error on
        // this day's entry and later days are still queried.
        if (StringUtils.isEmpty(rspStr)) {
            //	"返回报文为空"
            logger.info("返回报文为空");
            balanceInfo.setError(ResManager.loadKDString("返回报文为空", "TodayBalanceParser_0", "ebg-aqap-banks-adbc-dc", new Object[0]));
            return bankBalanceResponse;//这里只需要返回响应，不需要抛异常处理
        }
        BankResponse bankResponse = Parser.parseResponse(rspStr);
        // Only S0000 counts as success, and the currency is set only on that path.
        if ("S0000".equals(bankResponse.getResponseCode())) {
            getBalance(rspStr, balanceInfo, rqst.getAcnt().getAccNo());
            balanceInfo.setBankCurrency(rqst.getBankCurrency());
        } else {
            // 	本次余额查询返回了正常的返回码：{1}，返回码描述：{2}
            logger.info("本次余额查询返回了正常的返回码：{}; 返回码描述：{}", bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            balanceInfo.setError(String.format(ResManager.loadKDString("本次余额查询返回了正常的返回码：%1$s 返回码描述：%2$s。", "TodayBalanceParser_4",
                    "ebg-aqap-banks-adbc-dc", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage()));
        }
        return bankBalanceResponse;
    }

    /**
     * **报文体**
     * <Document xmlns = "eb.qry.039.1" >
     * <AccountBalance>
     * <Account>此处输入账号</Account>
     * <HisBalance>历史余额</HisBalance>
     * <HisDate>此处输入查询日期</HisDate>
     * </AccountBalance>
     * </Document>
     */
    public void getBalance(String rspStr, BalanceInfo balanceInfo, String accNo) {
        // The header ends at the first "}\r\n", and the text after the brace is kept; if that
        // marker is missing the index is -1 and the whole reply is kept.
        int index = rspStr.indexOf("}\r\n");
        // 去掉头部，获取报文xml
        String body = rspStr.substring(index + 1);
        //xmlns问题
        int xmlnsStart = body.indexOf(" xmlns");
        int valueStart = xmlnsStart < 0 ? -1 : body.indexOf('"', xmlnsStart);
        int xmlnsEnd = valueStart < 0 ? -1 : body.indexOf('"', valueStart + 1);
        // The span runs from the leading space through the closing quote, for example `
        // xmlns="eb.qry.039.1"`.
        String xmlnsDecl = xmlnsEnd < 0 ? "" : body.substring(xmlnsStart, xmlnsEnd + 1);
        // 去掉xmlns声明
        String context = body.replace(xmlnsDecl, "");
        logger.info("context去掉xmlns后========" + context);
        try {
            Element bankData = JDomUtils.string2Root(context, RequestContextUtils.getCharset());
            Element accountBalance = bankData.getChild("AccountBalance");
            String hisBalance = accountBalance.getChildTextTrim("HisBalance");
            String hisDate = accountBalance.getChildTextTrim("HisDate");
            String account = accountBalance.getChildTextTrim("Account");
            // On a mismatch, the method returns before any balance or date is set on the entry.
            if (!accNo.equals(account)) {
                balanceInfo.setError(String.format(ResManager.loadKDString("请求账号%1$s与响应账号%2$s不一致。", "TodayBalanceParser_5",
                        "ebg-aqap-banks-adbc-dc", new Object[0]), accNo, account));
                return;
            }
            // An empty HisBalance leaves both balances unset, but the date below is still stamped.
            if (StringUtils.isNotEmpty(hisBalance)) {
                BigDecimal balance = new BigDecimal(hisBalance);
                balanceInfo.setCurrentBalance(balance);
                balanceInfo.setAvailableBalance(balance);
            }
            // HisDate is expected as yyyy-MM-dd; appending 235959 gives 23:59:59 on that day, so
            // the balance counts as the day's closing balance.
            balanceInfo.setBalanceDateTime(LocalDateTime.parse(hisDate + "235959", DateTimeFormatter.ofPattern("yyyy-MM-ddHHmmss")));
        } catch (Exception e) {
            //"解析余额报文失败。"
            logger.info("解析余额报文失败{}", e.getMessage());
            // A missing AccountBalance element, a non-numeric balance or a malformed date all end
            // up here, as an error on the entry rather than a thrown exception.
            balanceInfo.setError(ResManager.loadKDString("解析余额报文失败。", "TodayBalanceParser_3", "ebg-aqap-banks-adbc-dc", new Object[0]));
        }
    }

    @Override
    public LocalDate limitDate() {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        return "eb.qry.039.1";
    }

    @Override
    public String getBizDesc() {
        return "";
    }
}
