/*
 * Builds the account transaction detail request and parses its response one page at a time, for
 * both current-day and historical queries. pack reads the page counter kept by the base class,
 * sets it to 1 when it is empty or "0", and sends account, currency, date range, page number and
 * page size under the common header. parse checks the header return code and then either marks the
 * last page or advances the counter, so each pack must be followed by its parse for paging to move
 * on. Each DETAIL row becomes a DetailInfo whose account identity comes from the request and whose
 * amount is split by the debit/credit flag.
 */
package kd.ebg.aqap.banks.scnx.dc.services.detail;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.scnx.dc.services.utils.CommonPacker;
import kd.ebg.aqap.banks.scnx.dc.services.utils.CommonParser;
import kd.ebg.aqap.banks.scnx.dc.services.utils.ScnxConstants;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 账户交易明细（TC005），当日与历史明细共用，按 PG_NO 分页，每页 50 笔。
 */
public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    /**
     * Rows requested per page, sent as PG_SIZE in every detail request.
     */
    private static final int PAGE_SIZE = 50;

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The charset in Content-Type is the same request-context charset used to serialize the
        // request and parse the reply, so the declared and actual encodings agree.
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "text/xml;charset=" + RequestContextUtils.getCharset());
        factory.setUri(RequestContextUtils.getBankParameterValue("exchangeUri"));
    }

    @Override
    public boolean isSupportPage() {
        // Paging works through the page counter, which pack reads and parse advances or closes.
        return true;
    }

    @Override
    public String pack(BankDetailRequest request) {
        // The page counter is held as a string by the base class.
        String page = getCurrentPage();
        // 第一页从 1 开始
        if (StringUtils.isEmpty(page) || "0".equals(page)) {
            // A fresh query with no counter therefore sends PG_NO 1, not 0.
            setCurrentPage(1);
        }
        BankAcnt acnt = request.getAcnt();
        Element root = CommonPacker.packHeader(getBizCode());
        Element body = JDomUtils.addChild(root, "BODY");
        JDomUtils.addChild(body, "TX_ACCT_NO", acnt.getAccNo());
        JDomUtils.addChild(body, "CUR_CD", request.getBankCurrency());
        JDomUtils.addChild(body, "BGN_DT", LocalDateUtil.formatDate(request.getStartDate()));
        JDomUtils.addChild(body, "END_DT", LocalDateUtil.formatDate(request.getEndDate()));
        // The counter is read again here rather than reusing page, so the reset above is what gets
        // sent.
        JDomUtils.addChild(body, "PG_NO", getCurrentPage());
        JDomUtils.addChild(body, "PG_SIZE", String.valueOf(PAGE_SIZE));
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse response = CommonParser.parserHead(root);
        // Any non-success code throws with the bank's code and message before the page state is
        // touched.
        if (!ScnxConstants.RETURN_CODE_SUCCESS.equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("明细查询失败，银行返回码：%1$s，银行返回信息：%2$s", "DetailImpl_0", "ebg-aqap-banks-scnx-dc", new Object[0]),
                    response.getResponseCode(), response.getResponseMessage()));
        }
        Element body = root.getChild("BODY");
        // 总页数不大于当前页时为最后一页
        int totalPage = Integer.parseInt(StringUtils.isEmpty(body.getChildTextTrim("TOTAL_PAGE")) ? "0" : body.getChildTextTrim("TOTAL_PAGE"));
        int currentPage = Integer.parseInt(getCurrentPage());
        if (currentPage >= totalPage) {
            setLastPage(true);
        } else {
            setCurrentPage(currentPage + 1);
        }
        List<DetailInfo> details = new ArrayList<>(16);
        Element loop = body.getChild("LOOP");
        // The page state is already updated at this point, so a page without LOOP still ends or
        // advances paging and returns an empty list.
        if (loop == null) {
            return new EBBankDetailResponse(details);
        }
        BankAcnt acnt = request.getAcnt();
        for (Element row : loop.getChildren("DETAIL")) {
            DetailInfo detail = new DetailInfo();
            detail.setAccNo(acnt.getAccNo());
            detail.setAccName(acnt.getAccName());
            detail.setBankName(acnt.getBankName());
            detail.setCurrency(row.getChildTextTrim("CUR_CD"));
            String date = row.getChildTextTrim("SERV_PTY_TX_DT");
            String time = row.getChildTextTrim("TX_TM");
            detail.setTransDate(LocalDateUtil.parserDate(date));
            // A missing TX_TM is treated as midnight. For example, a date plus 093015 parses as
            // 09:30:15 on that day.
            detail.setTransTime(LocalDateTime.parse(date + (StringUtils.isEmpty(time) ? "000000" : time), DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            // TX_AMT must be present and numeric, or the BigDecimal constructor throws and the
            // whole page fails.
            BigDecimal amount = new BigDecimal(row.getChildTextTrim("TX_AMT"));
            String flag = row.getChildTextTrim("DR_CR_FLG");
            // D-借（支出），C-贷（收入）
            if ("D".equals(flag)) {
                // The opposite side is set to zero explicitly, so each detail carries both
                // amounts.
                detail.setDebitAmount(amount);
                detail.setCreditAmount(BigDecimal.ZERO);
            } else if ("C".equals(flag)) {
                detail.setDebitAmount(BigDecimal.ZERO);
                detail.setCreditAmount(amount);
            } else {
                // Any other flag, blank included, aborts the page, and the rows already built on
                // it are dropped.
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回了未知的借贷标志：%s。", "DetailImpl_1", "ebg-aqap-banks-scnx-dc", new Object[0]), flag));
            }
            String balance = row.getChildTextTrim("ACCT_BAL");
            // When ACCT_BAL is blank, the balance is left unset rather than set to zero.
            if (!StringUtils.isEmpty(balance)) {
                detail.setBalance(new BigDecimal(balance));
            }
            detail.setOppAccNo(row.getChildTextTrim("CNTPTY_ACCT_NO"));
            detail.setOppAccName(row.getChildTextTrim("CNTPTY_ACCT_NM"));
            detail.setOppBankName(row.getChildTextTrim("CNTPTY_BNK_NM"));
            detail.setExplanation(row.getChildTextTrim("ABSTRACT"));
            detail.setBankDetailNo(row.getChildTextTrim("KEPACCT_SN"));
            // 唯一性规则取 accNo、SERV_PTY_TX_DT、KEPACCT_SN、ORDR_NUM
            String json = MatchRule.getInstance().getDetailJsonWithStructuredData(row);
            // The row's structured JSON is stored on the detail and also fed, with the account
            // number and the raw transaction date, into the receipt number.
            detail.setJsonMap(json);
            detail.setReceiptNo(MatchRule.getInstance().getReceiptNo(acnt.getAccNo(), date, json));
            details.add(detail);
        }
        return new EBBankDetailResponse(details);
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        return ScnxConstants.TRANS_CODE_DETAIL;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账户交易明细", "DetailImpl_2", "ebg-aqap-banks-scnx-dc", new Object[0]);
    }
}
